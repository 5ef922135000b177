/*
 * Runs a serial-port transfer in three stages (INF, then ECG, then step counter) behind a progress
 * dialog, saving each stage's data to its own file. createDialog builds the dialog and fills the
 * static views and paths, so it must be called before show or any setter. show connects on an I/O
 * thread and sends the first start command. From then on, messages on mHandler advance the stages,
 * and update, called as the connection's watcher, appends each received chunk and asks for the
 * next one. isSuccess ends up true only when all three stages have finished.
 */
package com.cynenix.micms.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenix.micms.R;
import com.cynenix.micms.connection.COMConnection;
import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.micms.interfaces.ICOMWatcher;
import com.cynenix.micms.utils.FileUtil;
import com.cynenix.micms.utils.MathUtil;
import com.cynenix.micms.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;

public class CustomProgressDialog extends Dialog implements ICOMWatcher {

    private Context mContext;

    private COMConnection mSerialPortConnection = null;

    /**
     * Last command written to the port; WAIT_RETURN resends it as it is.
     */
    byte[] command = null;

    /**
     * Resend counter for WAIT_RETURN; reset whenever a response, a chunk or a stage change
     * arrives.
     */
    int responseTimes = 0;

    private String mDesSavedFileName;

    private int mFileSize = 0;

    private int mProgress = 0;

    /**
     * Overwritten by every createDialog call; the setters and show act on this instance and not on
     * the receiver.
     */
    private static CustomProgressDialog mInstance = null;

    private static TextView mTitle = null;

    private static TextView mProgressMax = null;

    private static TextView mPercent = null;

    private static ProgressBar mProgressBar = null;

    private static String mDesSavedFilePath = null;

    private static String mFileName = null;

    /**
     * Set by show's connect attempt; READ_DATA refuses to write while it is false.
     */
    private boolean isTransmitting = false;

    /**
     * Set only by endSuccessful, so failure messages that arrive after a successful end are
     * ignored.
     */
    private boolean isSuccess = false;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public static CustomProgressDialog createDialog(Context context, String desSavedFilePath, String fileName) {
        mInstance = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        mInstance.setContentView(R.layout.custom_progress_dialog);
        mInstance.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mTitle = (TextView) mInstance.findViewById(R.id.progress_dialog_title);
        mProgressBar = (ProgressBar) mInstance.findViewById(R.id.progress_dialog_progress);
        mProgressMax = (TextView) mInstance.findViewById(R.id.progress_max);
        mPercent = (TextView) mInstance.findViewById(R.id.current_percent);
        mDesSavedFilePath = desSavedFilePath;
        mFileName = fileName;
        return mInstance;

    }

    /**
     * Clears the previous result, shows the dialog, then connects off the main thread; an empty
     * destination path is filtered out, leaving the dialog open with no transfer started.
     */
    public void show() {
        isSuccess = false;
        //点击外部不消失
        mInstance.setCancelable(true);
        mInstance.setCanceledOnTouchOutside(false);
        super.show();
        Observable.just(mDesSavedFilePath).subscribeOn(Schedulers.io()).
                filter(new AppendOnlyLinkedArrayList.NonThrowingPredicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !StringUtil.isEmpty(s);
                    }
                }).doOnNext(new Consumer<String>() {
            public void accept(String mDesSavedFilePath) {
                mSerialPortConnection = COMConnection.getInstance().init(mContext, mHandler);
            }
        }).subscribe(new Consumer<String>() {
            public void accept(String mDesSavedFilePath) {
                boolean connectSuccess = mSerialPortConnection.connect();
                if (connectSuccess) {
                    isTransmitting = true;
                    mSerialPortConnection.startCOMListener();
                    // The start command is queued to the handler rather than written here, so the
                    // actual write happens later on the handler's thread.
                    customSendMessage(READ_DATA, SP_START_INF, Commands.mSP_StartINFDatasTrans);
                    mSerialPortConnection.addWatcher(CustomProgressDialog.this);
                } else {
                    isTransmitting = false;
                }
            }
        });
    }

    public CustomProgressDialog setCustomTitle(String title) {
        mTitle.setText(title);
        return mInstance;
    }

    public CustomProgressDialog setCustomMax(int max) {
        mProgressBar.setMax(max);
        mProgressMax.setText("0/" + max);
        return mInstance;
    }

    /**
     * Example: progress 1 of max 3 gives 33.333…, which rounds half-up to one decimal and shows
     * "33.3%"; a max of 0 skips the division and shows "0%".
     */
    public void setCustomProgress(int progress) {
        mProgressBar.setProgress(progress);
        int max = mProgressBar.getMax();
        mProgressMax.setText(progress + "/" + max);
        if (max > 0) {
            float percent = new BigDecimal(((float)progress / (float) max *100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            mPercent.setText(percent + "%");
        } else {
            mPercent.setText("0%");
        }
    }

    /**
     * Message codes in what for mHandler; the SP_START_* codes below travel in arg1 and name the
     * current stage.
     */
    final static int WAIT_COMMAND = 4001;
    final static int WAIT_RETURN = 4002;
    final static int INF_FILE_SIZE = 4003;
    final static int INF_DATA = 4004;
    final static int WRITE_DATA = 4005;
    final static int READ_DATA = 4006;
    final static int FILE_END = 4010;

    final static int CMD_FILE_SP= 9001;
    final static int RECV_EX_SP = 9002;
    final static int SEND_EX_SP = 9003;

    final static int SP_START_INF = 4007;
    final static int SP_START_ECG = 4008;
    final static int SP_START_SCRC = 4009;

    /**
     * State machine of the transfer; every step is a message, so each branch runs on the handler's
     * thread in the order the messages were queued.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAIT_COMMAND:
                    if (!isSuccess) {
                        Toast.makeText(mContext, mContext.getString(R.string.sp_error_open_port), Toast.LENGTH_SHORT).show();
                        endFail();
                    }
                    break;
                // Example: with responseTimes at 0, 1 and 2 the command is resent; the fourth
                // WAIT_RETURN finds 3 and fails the transfer.
                case WAIT_RETURN:
                    // retry the last command up to three times
                    if (3 > responseTimes) {
                        mSerialPortConnection.write(command);
                        responseTimes++;
                    } else {
                        endFail();
                    }
                    break;
                // A stage is finished: the next stage's start command is queued, and after the
                // step-counter stage the transfer ends successfully; any other arg1 changes
                // nothing.
                case INF_FILE_SIZE:{
                   responseTimes = 0;
                   if (msg.arg1 == SP_START_INF) {
                       customSendMessage(READ_DATA, SP_START_ECG, Commands.mSP_StartECGDatasTrans);
                   } else if (msg.arg1 == SP_START_ECG) {
                       customSendMessage(READ_DATA, SP_START_SCRC, Commands.mSP_StartStepCounterDatasTrans);
                   } else if (msg.arg1 == SP_START_SCRC) {
                       endSuccessful();
                   }
                   break;
               }
                case INF_DATA:{
                    responseTimes = 0;
                    byte[] inf_data = (byte[])msg.obj;
                    // The stage's size in bytes is read from the payload; progress is counted
                    // against it in update.
                    int fileSize = MathUtil.bytes2Int(inf_data);
                    CustomProgressDialog.this.mFileSize = fileSize;
                    if (fileSize > 0) {
                        CustomProgressDialog.this.mProgress = 0;
                        // The view updates run on the main thread, and file creation and the first
                        // read request run on a computation thread; if createFile throws, no read
                        // command is written and the transfer fails.
                        Observable.just(msg.arg1).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<Integer, String>() {
                            public String apply(Integer integer) throws Exception {
                                CustomProgressDialog.this.setCustomMax(mFileSize);
                                CustomProgressDialog.this.setCustomProgress(mProgress);
                                // Each stage writes to a file named from the base name plus a
                                // suffix chosen by the stage code in arg1.
                                mDesSavedFileName = mFileName + FileUtil.getFileNameSuf(integer);
                                return mDesSavedFileName;
                            }
                        }).observeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                try {
                                    FileUtil.createFile(mDesSavedFilePath, mDesSavedFileName);
                                    command = Commands.mSP_ReadData;
                                    mSerialPortConnection.write(command);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    customSendMessage(FILE_END, 0, null);
                                }
                            }
                        });
                    } else {
                        // A stage reporting zero or a negative size is skipped by treating it as
                        // finished.
                        customSendMessage(INF_FILE_SIZE, msg.arg1, null);
                    }
                    break;
                }
                case READ_DATA:
                    if (isTransmitting) {
                        CustomProgressDialog.this.command = (byte[]) msg.obj;
                        // The stage code is handed to the connection together with the start
                        // command.
                        mSerialPortConnection.setMResponseType(msg.arg1);
                        mSerialPortConnection.write(CustomProgressDialog.this.command);
                    } else {
                        // Connection failed in show, so the dialog is dismissed without any
                        // command being written.
                        Toast.makeText(mContext, mContext.getString(R.string.device_serial_port_connect_fail), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                    break;
                case WRITE_DATA:
                    // Sent once the last chunk of a stage has been written, unless the dialog was
                    // closed meanwhile.
                    if (mSerialPortConnection != null) {
                        CustomProgressDialog.this.command = Commands.mSP_EndDatasTrans;
                        mSerialPortConnection.write(CustomProgressDialog.this.command);
                    }
                    break;
                case FILE_END:
                    if (!isSuccess) {
                        Toast.makeText(mContext, mContext.getString(R.string.sp_error_write), Toast.LENGTH_SHORT).show();
                        endFail();
                    }
                    break;
                // Fails the transfer unless it has already succeeded; no toast is shown here,
                // unlike FILE_END.
                case CMD_FILE_SP:
                    if (!isSuccess) {
                        endFail();
                    }
                    break;
                // Both receive and send errors switch the retried command to the re-read command
                // and go through WAIT_RETURN, sharing its three-resend limit; the arg1 value is
                // not read there.
                case RECV_EX_SP:
                    CustomProgressDialog.this.command = Commands.mSP_ReReadData;
                    customSendMessage(WAIT_RETURN, 0, null);
                    break;
                case SEND_EX_SP:
                    CustomProgressDialog.this.command = Commands.mSP_ReReadData;
                    customSendMessage(WAIT_RETURN, -1, null);
                    break;
            }

        }
    };


    /**
     * True only after the step-counter stage has ended through endSuccessful; a user cancel or any
     * failure leaves it false.
     */
    public boolean importResult() {
        return isSuccess;
    }

    /**
     * Takes a message from the handler's pool and queues it, so the handling runs later and never
     * inside the caller.
     */
    private void customSendMessage(int awhat, int arg1, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = awhat;
        msg.arg1 = arg1;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private void endSuccessful() {
        isSuccess = true;
        endTransfer();
    }

    private void endFail() {
        isSuccess = false;
        endTransfer();
    }

    /**
     * dismiss already closes the connection; the second closeConnection call then finds the field
     * null and does nothing.
     */
    private void endTransfer() {
        responseTimes = 0;
        dismiss();
        closeConnection();
    }

    /**
     * The watcher is removed before disconnecting so no further chunks reach update, and the field
     * is nulled because WRITE_DATA and update check it for null.
     */
    private void closeConnection() {
        if (mSerialPortConnection != null) {
            mSerialPortConnection.removeWatcher(this);
            mSerialPortConnection.disConnect();
        }
        mSerialPortConnection = null;
    }

    /**
     * Every dismissal, including a cancel by the back key since the dialog is cancelable, also
     * closes the connection.
     */
    public void dismiss() {
        super.dismiss();
        closeConnection();
    }

    @Override
    public void update(byte[] bytes) {
        responseTimes = 0;
        Observable.just(bytes).subscribeOn(Schedulers.io()).map(new Function<byte[], Integer>() {
            @Override
            public Integer apply(byte[] bytes) throws Exception {
                FileUtil.writeFile(bytes, mDesSavedFilePath, mDesSavedFileName);
                CustomProgressDialog.this.mProgress += bytes.length;
                return mProgress;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                CustomProgressDialog.this.setCustomProgress(mProgress);
            }
        }).observeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                //如果没有接收完成
                if (integer < mFileSize ) {
                    command = Commands.mSP_ReadData;
                    // A dialog closed while the chunk was written has dropped its connection.
                    COMConnection connection = mSerialPortConnection;
                    if (connection != null) {
                        connection.write(command);
                    }
                } else {
                    customSendMessage(WRITE_DATA, 0, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A chunk that could not be written to the file fails the transfer.
                customSendMessage(FILE_END, 0, null);
            }
        });
    }
}
