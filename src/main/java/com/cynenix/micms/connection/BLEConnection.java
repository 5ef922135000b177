/*
 * Drives one BLE ECG device through a bound Android service and turns its broadcasts into JSON
 * status reports and a live wave on a SurfaceView. connect starts and binds BluetoothLeService and
 * registers a receiver. Each broadcast then starts the next step: connect, service discovery,
 * enabling notifications, a state query, and the command responses. Every command written is kept
 * in mCommands, so its response can be checked by DataProgress and resent on failure. The checked
 * code reaches mHandler, which updates the shared SuccessResult and reports it through
 * ConnectCallBack. Samples arrive through update, are queued in mToDrawData and drained by one
 * background thread that thins them for drawing, reports recording time and keeps a 512-sample
 * window for saving detected events.
 */
package com.cynenix.micms.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.cynenix.micms.R;
import com.cynenix.micms.assist.SampleAssist;
import com.cynenix.micms.bean.CallResult;
import com.cynenix.micms.bean.SuccessResult;
import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.micms.connection.filters.UuidAndBroadcastFilter;
import com.cynenix.micms.connection.process.DataProgress;
import com.cynenix.micms.connection.services.BluetoothLeService;
import com.cynenix.micms.draw.DrawRealTimeWave;
import com.cynenix.micms.draw.EcgWaveView;
import com.cynenix.micms.greendao.AbNormalECGPiece;
import com.cynenix.micms.interfaces.ConnectCallBack;
import com.cynenix.micms.interfaces.IBLEConnection;
import com.cynenix.micms.interfaces.IBLEWatcher;
import com.cynenix.micms.utils.MathUtil;
import com.cynenix.micms.utils.StringUtil;
import com.cynenix.micms.utils.WindowUtil;
import com.cynenix.mirhythm.algthm.RTECG;
import com.cynenix.mirhythm.algthm.RTFilter;
import com.cynenix.mirhythm.algthm.SegmentEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implements the app-facing connection interface and the service's watcher interface, so the
 * service can push samples into update. The service adds this object as a watcher only when a
 * SurfaceView was set before it binds.
 */
public class BLEConnection implements IBLEConnection, IBLEWatcher {

    static {
        // RTFilter and RTECG, called in init, are backed by this native library, so it is loaded
        // once when the class is first used.
        System.loadLibrary("rtecg");
    }

    /**
     * volatile so the double-checked lock in getInstance never publishes a partly constructed
     * instance.
     */
    private static volatile IBLEConnection mInstance;
    private BluetoothLeService mBluetoothLeService;
    private IBLEWatcher mIBLEWatcher;

    /**
     * mTotalDataCount counts samples since its last reset and triggers the time report every
     * mSampleRate samples. mStepCount holds the latest step value broadcast by the service, and is
     * 0 before any arrives.
     */
    private int mTotalDataCount, mStepCount;

    private ConnectCallBack mConnectCallBack;
    /**
     * Counts resends after a failed command response (code 201). It allows two resends, then
     * reports an error and goes back to 0. Any other result code also sets it to 0.
     */
    private static int reTryTimes;
    private String mDeviceAddress;

    private Context mContext;

    private CallResult mCallResult;
    private SuccessResult mSuccessResult;

    /**
     * Set in setSurfaceView. Until then it is 0, and surfaceCreated divides the view width by it.
     */
    private int smallGridNum = 0;

    /**
     * mScale is view pixels per small grid. mNumberPoint, set to mSampleRate / (mSpeed * mScale)
     * when the surface is created, sizes each max/min batch; 5 is used until then.
     */
    private float mScale = 0f;
    private float mSpeed = 25;

    /**
     * mNumCalCount numbers the batches of the current sweep, starting at 1. mLastCalSumPoint is
     * the number of samples consumed in that sweep. Working from these running totals keeps a
     * fractional mNumberPoint from drifting.
     */
    protected int mNumCalCount = 1;
    protected int mLastCalSumPoint = 0;
    private float mNumberPoint = 5f;

    private int mSampleRate = 128;
    private List<Short> mRealDrawList = new ArrayList<>();

    private List<Short> mPieceData = new ArrayList<>();
    /**
     * Computed when the object is built, from the initial mSampleRate: 128 * 4 = 512 samples.
     */
    private int mPieceLen = mSampleRate * 4;
    /**
     * Set by handler message 3 when an event is accepted, and cleared by drawECGWave once it has
     * saved the window. While it is true, no further events are reported.
     */
    private boolean isPieceProgressing = false;

    private SurfaceView mECGSurfaceView;
    private DrawRealTimeWave mRealDrawWave = null;

    /**
     * True from onServiceConnected until unBindService. It guards the one-time unbind and
     * unregister, and the draw thread stops when it turns false.
     */
    private boolean isBound = false;
    private boolean isConnecting = false;
    /**
     * True while the device streams samples. update discards samples otherwise, and disConnect
     * uses this flag to stop transmission before closing.
     */
    private boolean isReceivingData = false;
    private boolean isAbnormalEnable = false;
    private boolean isAbnormalDetect = false;

    private List<Short> mEcgWaveDrawData = new ArrayList<>();
    /**
     * Hand-off between update on the service side and the draw thread. A concurrent deque is used
     * because the producer and consumer run on different threads.
     */
    private final LinkedBlockingDeque<Short> mToDrawData = new LinkedBlockingDeque<>();
    private Thread mDrawThread;

    /**
     * The last command written. progressCommands checks each response against it, and code 201
     * resends it, so it must be assigned before every writeCommands call.
     */
    private byte[] mCommands = Commands.mBLE_QueryState;

    private BluetoothGattCharacteristic mBatteryCharacter = null;
    private BluetoothGattCharacteristic mWritableCharacter = null;

    /**
     * The four device-info characteristics, read one at a time: the head is the read in flight.
     * mDeviceInfoCharaList collects the ones read successfully, so the queue can be refilled
     * afterwards.
     */
    private Queue<BluetoothGattCharacteristic> mDeviceInfoCharacters = new LinkedBlockingDeque<>();
    private List<BluetoothGattCharacteristic> mDeviceInfoCharaList = new LinkedList<>();

    /**
     * Filled by displayGattServices with the ECG data, command and step characteristics, and then
     * handed to setCharacteristicNotifications.
     */
    private Queue<BluetoothGattCharacteristic> mNotifyCharacters = new LinkedList<>();

    private String mUserFlag;

    private SegmentEvent mSegmentEvent;
    private SampleAssist mSampleAssist;

    /**
     * mSampleTimeOfDevice is the device's elapsed sample count from the state response divided by
     * mSampleRate. mDataCount counts samples drawn while sampling. mSampleTimeForShow is
     * mDataCount / mSampleRate plus mSampleTimeOfDevice.
     */
    private int mSampleTimeOfDevice;
    private long mSampleTimeForShow;
    private long mDataCount;
    /**
     * Event type of the latest SegmentEvent. The handler only reports types below 22, and each
     * saved piece carries this value.
     */
    private int mEventType;

    private BLEConnection() {
    }

    /**
     * Double-checked locking on the class object; writeCommands also uses that same lock.
     */
    public static IBLEConnection getInstance() {
        if (mInstance == null) {
            synchronized (BLEConnection.class) {
                if (mInstance == null) {
                    mInstance = new BLEConnection();
                }
            }
        }
        return mInstance;
    }

    @Override
    public IBLEConnection init(Context context, ConnectCallBack connectCallBack) {
        mContext = context;
        mConnectCallBack = connectCallBack;

        mCallResult = new CallResult();
        mSuccessResult = new SuccessResult();

        RTFilter.initFilter(1, mSampleRate, 1, 50, 45);

        RTECG.initDiagnose(mSampleRate, 2.6564f, (short) 1);

        return this;
    }

    @Override
    public IBLEConnection addWatcher(IBLEWatcher watcher) {
        // Holds one watcher, and a later call replaces it. It is only registered with the service
        // if set before the service binds.
        this.mIBLEWatcher = watcher;
        return this;
    }

    @Override
    public IBLEConnection setSurfaceView(SurfaceView surfaceView) {
        WindowUtil windowUtil = new WindowUtil(mContext);
        smallGridNum = windowUtil.getSmallGridNum(mContext);
        mECGSurfaceView = surfaceView;
        surfaceHolderListener();
        return this;
    }

    @Override
    public void connect(String deviceAddress) {
        if (StringUtil.isEmpty(deviceAddress)) {
            return;
        }
        mDeviceAddress = deviceAddress;

        Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
        mContext.startService(gattServiceIntent);
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void enableAbnormalShow(String userFlag) {
        isAbnormalEnable = true;
        mSegmentEvent = new SegmentEvent();
        mUserFlag = userFlag;
        mSampleAssist = new SampleAssist(mContext, userFlag, mDeviceAddress);
    }

    @Override
    public void startSampling() {
        mCommands = Commands.userSignCommand();
        writeCommands(mCommands);
    }

    @Override
    public void showAbNormalEcg() {
        if (mSampleAssist != null) {
            mSampleAssist.showWarnList();
        }
    }

    @Override
    public IBLEConnection stopSampling() {
        mCommands = Commands.mBLE_Record_Off;
        writeCommands(mCommands);
        return this;
    }

    @Override
    public void clearAbNormalEcg(String userFlag, String mac) {
        if (mSampleAssist != null && isAbnormalEnable) {
            mSampleAssist.setUserFlag(userFlag);
            mSampleAssist.setDeviceAddress(mac);
            mSampleAssist.clearPiece();
        }

        isAbnormalEnable = false;
    }

    @Override
    public void disConnect() {
        if (isReceivingData) {
            mCommands = Commands.mBLE_Trans_Off;
            writeCommands(mCommands);
        } else {
            closeService();
        }
    }

    private void closeService() {
        // Disconnects only if SuccessResult says connected. The service is unbound and the
        // callback reports connected false, and only then is the service cleared. The reference is
        // dropped last, so the read methods become no-ops.
        if (mSuccessResult.isConnected()) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
            mSuccessResult.setConnected(false);
        }

        unBindService();
        callBack(0, "");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.removeAll();
        }
        mBluetoothLeService = null;
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Watchers are added before connecting, so the first samples already reach them. If
            // initialize fails, the service is unbound and an error is reported. Otherwise connect
            // starts the broadcast chain.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (mECGSurfaceView != null) {
                mBluetoothLeService.addWatcher(BLEConnection.this);
            }

            if (mIBLEWatcher != null) {
                mBluetoothLeService.addWatcher(mIBLEWatcher);
            }

            isBound = true;
            // Stays true until the CONNECTED broadcast. A DISCONNECTED broadcast while it is true
            // counts as a failed attempt and is retried.
            isConnecting = true;

            if (!mBluetoothLeService.initialize()) {
                isConnecting = false;
                unBindService();
                callBack(-1, mContext.getString(R.string.init_ble_fail));
            } else {
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system lost the service. Binding again through the same connection runs
            // onServiceConnected, which reconnects to mDeviceAddress.
            isBound = false;
            Intent serviceIntent = new Intent(mContext, BluetoothLeService.class);
            mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    @Override
    public void unBindService() {
        if (isBound) {
            mContext.unbindService(mServiceConnection);
            mBluetoothLeService.removeWatcher(this);
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

        if (mRealDrawWave != null) {
            mRealDrawWave.recycleBgBitmap();
        }

        isBGDrawn = false;
        isBound = false;
    }

    @Override
    public void readRSSI() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.readRemoteRssi();
        }
    }

    @Override
    public void readBattery() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.readCharacteristic(mBatteryCharacter);
        }
    }

    @Override
    public void readDeviceInfo() {
        if (mBluetoothLeService != null && 4 == mDeviceInfoCharacters.size()) {
            mDeviceInfoCharaList.clear();
            mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
        }
    }

    @Override
    public void queryDeviceState() {
        mCommands = Commands.mBLE_QueryState;
        writeCommands(mCommands);
    }

    @Override
    public int readStepCount() {
        return mStepCount;
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynenix.bluenrg.ACTION_GATT_CONNECTED".equals(action)) {
                isConnecting = false;
                mSuccessResult.setConnected(true);
                // The result arrives as the SERVICES_DISCOVERED broadcast.
                mBluetoothLeService.discoverServices();

            } else if ("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED".equals(action)) {
                mSuccessResult.setConnected(false);

                // A disconnect during the connect attempt: the connection is retried while the
                // service exists. If connect returns false, the service is unbound and an error is
                // reported.
                if (isConnecting) {
                    if (mBluetoothLeService == null) {
                        isConnecting = false;
                        unBindService();
                        callBack(-1, mContext.getString(R.string.init_ble_fail));
                    } else {
                        isConnecting = mBluetoothLeService.connect(mDeviceAddress);
                        if (!isConnecting) {
                            unBindService();
                            callBack(-1, mContext.getString(R.string.init_ble_fail));
                        }
                    }

                } else {
                    // Any other disconnect ends the link: the app watcher is removed, the service
                    // unbound, and connected false reported.
                    if (mIBLEWatcher != null) {
                        mBluetoothLeService.removeWatcher(mIBLEWatcher);
                    }
                    unBindService();
                    callBack(0, "");
                }

            } else if ("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // When every required characteristic is present, message 1 enables notifications.
                // Otherwise an error is reported and the service stays bound.
                if (displayGattServices(mBluetoothLeService.getSupportedGattServices())) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    callBack(-1, mContext.getString(R.string.find_ble_service_fail));
                }

            } else if ("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED".equals(action)) {
                // Once notifications are on, the first command sent is the state query.
                queryDeviceState();

            } else if ("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE".equals(action)) {
                byte[] response = intent.getByteArrayExtra("ble_commands_response");
                // The response is checked against mCommands, the command it answers. The result
                // code travels in arg1 and the raw bytes in obj.
                int isRight = DataProgress.progressCommands(response, mCommands);

                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = isRight;
                msg.obj = response;
                mHandler.sendMessage(msg);

            } else if ("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE".equals(action)) {
                mStepCount = intent.getIntExtra("ble_step_data", 0);

            } else if ("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL".equals(action)) {
                mSuccessResult.setBatteryLevel(intent.getByteExtra("devices_battery_level", (byte) 100));
                callBack(0, "");

            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS".equals(action)) {
                String info = new String(intent.getByteArrayExtra("device_info"));
                // Reads go one at a time in queue order, so the head tells which field this value
                // belongs to.
                UUID uuid = mDeviceInfoCharacters.peek().getUuid();
                boolean isWork = true;
                if (uuid.equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_MANUFACTURER_NAME)) {
                    mSuccessResult.setManuaFacturerName(info);
                } else if (uuid.equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_SERIAL_NUMBER)) {
                    mSuccessResult.setSerialNum(info);
                } else if (uuid.equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_HARDWARE_VERSION)) {
                    mSuccessResult.setHardwareVersion(info);
                } else if (uuid.equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_FIRMWARE_VERSION)) {
                    mSuccessResult.setFirmwareVersion(info);
                } else {
                    isWork = false;
                }

                // Only a matched value moves its characteristic from the queue to the list. An
                // unmatched one stays at the head and is read again.
                if (isWork) {
                    mDeviceInfoCharaList.add(mDeviceInfoCharacters.poll());
                }

                // Reads the next characteristic. When the queue is empty, it is refilled from the
                // list and the result reported, so readDeviceInfo only finds four again if all
                // four were read.
                if (mDeviceInfoCharacters.size() > 0) {
                    mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
                } else {
                    mDeviceInfoCharacters.clear();
                    mDeviceInfoCharacters.addAll(mDeviceInfoCharaList);
                    callBack(0, "");
                }

            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL".equals(action)) {
                // A failed read leaves its characteristic at the head, so the same one is read
                // again. The empty-queue case refills the queue just as on success.
                if (mDeviceInfoCharacters.size() > 0) {
                    mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
                } else {
                    mDeviceInfoCharacters.clear();
                    mDeviceInfoCharacters.addAll(mDeviceInfoCharaList);
                    callBack(0, "");
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_RSSI".equals(action)) {
                mSuccessResult.setRssi(intent.getIntExtra("devices_rssi", 0));
                callBack(0, "");
            }
        }
    };

    /**
     * Built without a Looper argument, so it handles messages on the thread that created the
     * singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] response;
            switch (msg.what) {
                case 2:
                    // arg1 holds the result of checking the command response
                    switch (msg.arg1) {
                        // State reply: its status bits set the sampling, stored-record and
                        // transmission state.
                        case 207:
                            response = (byte[]) msg.obj;
                            progressState(response);
                            break;
                        case 202:
                            // The device accepted the sign command, so recording is switched on
                            // with the current time.
                            mCommands = Commands.recordOnCommand(Calendar.getInstance());
                            writeCommands(mCommands);
                            break;
                        case 203:
                            // Recording started: the counters restart, so the shown time counts
                            // from 0 plus the device time.
                            mSuccessResult.setSampling(true);
                            mDataCount = 0;
                            mSampleTimeForShow = 0;
                            callBack(0, "");
                            break;
                        case 204:
                            mDataCount = 0;
                            mSampleTimeOfDevice = 0;
                            mSuccessResult.setSampling(false);
                            callBack(0, "");
                            break;
                        case 205:
                            // Transmission switched on: the draw thread starts and waits for
                            // samples.
                            isReceivingData = true;
                            mSuccessResult.setReceivingData(isReceivingData);
                            startDrawThread();
                            callBack(0, "");
                            break;
                        case 206:
                            // Transmission switched off; this completes the disConnect path.
                            isReceivingData = false;
                            mSuccessResult.setReceivingData(false);
                            closeService();
                            break;
                        case 201:
                            // Failed response: it resends mCommands up to twice, then reports an
                            // error. Returning here skips the reset below.
                            if (reTryTimes < 2) {
                                writeCommands(mCommands);
                                reTryTimes++;
                            } else {
                                reTryTimes = 0;
                                callBack(-1, mContext.getString(R.string.ble_communication_fail));
                            }
                            return;
                    }
                    // Every code other than 201, including unknown ones, clears the retry count.
                    reTryTimes = 0;
                    break;
                case 1:
                    // Message 1, posted after service discovery, enables notifications on all
                    // three collected characteristics.
                    mBluetoothLeService.setCharacteristicNotifications(mNotifyCharacters, true);
                    break;
                case 3:
                    // mSegmentEvent was replaced in update just before this message was posted.
                    mEventType = mSegmentEvent.getEventType();
                    if (!isPieceProgressing && mEventType < 22) {
                        mConnectCallBack.diagnoseResult(mSegmentEvent);
                        isPieceProgressing = true;
                    }
                    break;
            }
        }
    };

    /**
     * Clears any samples left from a previous run before the new thread starts.
     */
    private void startDrawThread() {
        // One draw thread at a time: another 205 or 207 while it runs leaves it drawing.
        if (mDrawThread != null && mDrawThread.isAlive()) {
            return;
        }
        mToDrawData.clear();
        mDrawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps in 500 ms steps until data is flowing and the service is bound.
                while (!isReceivingData || !isBound) {
                    //wait
                    SystemClock.sleep(500);
                }

                // Runs until streaming stops, the service unbinds or there is no view. The thread
                // then ends, and a later call to startDrawThread starts a new one.
                while (isReceivingData && isBound && mECGSurfaceView != null) {
                    // poll returns null on an empty queue, and the loop then tries again at once.
                    Short ecgPoint = mToDrawData.poll();
                    if (ecgPoint == null) {
                        continue;
                    }
                    drawECGWave(ecgPoint);
                }
            }
        });
        mDrawThread.start();
    }

    private void surfaceHolderListener() {
        // Z-order on top with a translucent format places the surface above the window, and its
        // transparent pixels show the layout beneath.
        SurfaceHolder surfaceHolder = mECGSurfaceView.getHolder();
        mECGSurfaceView.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Example: width 1000 and smallGridNum 50 give mScale 20 and mNumberPoint 128 /
                // (25 * 20) = 0.256, so each sample forms its own batch.
                mScale = (float) mECGSurfaceView.getWidth() / smallGridNum;
                mNumberPoint = mSampleRate / (mSpeed * mScale);
                // The drawer exists only from here on, so setGain and drawECGWave need the surface
                // to have been created.
                mRealDrawWave = new DrawRealTimeWave(mContext, mECGSurfaceView);
                mRealDrawWave.reDraw();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Needs mRealDrawWave, which surfaceCreated creates.
     */
    public void setGain(float gainV) {
        mRealDrawWave.setGain(gainV);
        mRealDrawWave.reDraw();
    }

    /**
     * Must list every action the receiver handles; an action missing here never reaches onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_RSSI");
        return intentFilter;
    }

    /**
     * Returns false for a null or empty list, or when the set is incomplete. The two queues are
     * cleared first, so a second discovery does not add duplicates.
     */
    private boolean displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null || gattServices.size() == 0) {
            return false;
        }

        mDeviceInfoCharacters.clear();
        mNotifyCharacters.clear();
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                UUID uuid = gattCharacteristic.getUuid();
                if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_ECG_DATA.equals(uuid)) {
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_WRITEABLE_COMMAND.equals(uuid)) {
                    mWritableCharacter = gattCharacteristic;
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_STEP_DATA.equals(uuid)) {
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_PRESENTATION.equals(uuid)) {
                    mBatteryCharacter = gattCharacteristic;
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_MANUFACTURER_NAME.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_SERIAL_NUMBER.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_HARDWARE_VERSION.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_FIRMWARE_VERSION.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                }

                // Checked after each characteristic, so the scan stops at the first one that
                // completes the set of three, four and the battery characteristic.
                if (3 == mNotifyCharacters.size() && 4 == mDeviceInfoCharacters.size() && mBatteryCharacter != null) {
                    return true;
                }
            }
        }

        return false;
    }

    private void writeCommands(byte[] commands) {
        // Before the services are discovered there is no command characteristic to write to.
        if (mWritableCharacter == null) {
            return;
        }
        // The value is set on the shared characteristic, and the write is serialized on the class
        // lock.
        mWritableCharacter.setValue(commands);
        if (mBluetoothLeService != null) {
            synchronized (BLEConnection.class) {
                mBluetoothLeService.writeCharacteristic(mWritableCharacter);
            }
        }
    }

    /**
     * Reads status bits from byte 4: 0x01 sampling, 0x04 a stored record, 0x02 transmitting.
     * Example: 0x05 means sampling with a record but not transmitting, so Trans_On is sent, and
     * code 205 later starts drawing.
     */
    private void progressState(byte[] commandResponse) {
        if ((commandResponse[4] & 0x01) == 0) {
            mSampleTimeOfDevice = 0;
            mSuccessResult.setSampling(false);
        } else {
            initAutoSamplingState(commandResponse);
            mSuccessResult.setSampling(true);
        }

        if ((commandResponse[4] & 0x04) == 0) {
            mSuccessResult.setExistRecord(false);
        } else {
            mSuccessResult.setExistRecord(true);
        }

        if ((commandResponse[4] & 0x02) == 0) {
            // No report is made yet; the callback waits for the 205 response. When already
            // transmitting, drawing starts and the report is made at once.
            mCommands = Commands.mBLE_Trans_On;
            writeCommands(mCommands);
            isReceivingData = false;
        } else {
            isReceivingData = true;
            startDrawThread();
            mSuccessResult.setReceivingData(isReceivingData);
            callBack(0, "");
        }
    }

    private void initAutoSamplingState(byte[] commandResponse) {
        // Bytes 5 to 8 are combined by MathUtil.bytes2Int and divided by mSampleRate, so 12800
        // gives 100. The counters are reset so the shown time is the device time plus newly
        // counted samples.
        byte[] time = {commandResponse[5], commandResponse[6], commandResponse[7], commandResponse[8]};
        mSampleTimeOfDevice = MathUtil.bytes2Int(time) / mSampleRate;
        mSampleTimeForShow = 0;
        mDataCount = 0;
    }

    private void callBack(int code, String msg) {
        // Code 0 is a report and -1 an error with a message. The same objects are reused, so each
        // JSON string is a snapshot of the current SuccessResult.
        mCallResult.setCode(code);
        mCallResult.setErrorMsg(msg);
        mCallResult.setSuccessResult(mSuccessResult);
        mConnectCallBack.connectResult(JSON.toJSONString(mCallResult));
    }

    private void drawECGWave(short oriDataOfECG) {
        // Runs on the draw thread once per sample: background, counters, thinning, time report,
        // then the event window.
        boolean isSampling;

        // The background is drawn once per binding; unBindService resets isBGDrawn.
        if (!isBGDrawn && mECGSurfaceView != null) {
            mRealDrawWave.reDrawBackground();
            isBGDrawn = true;
        }
        isSampling = mSuccessResult.isSampling();
        mTotalDataCount++;
        if (isSampling) {
            mDataCount++;
        }

        if (mECGSurfaceView != null) {
            Log.i("draw", "绘制波形");

            mEcgWaveDrawData.add(oriDataOfECG);
            // 哪些点需要计算最大最小值，记录该信息
            float pointSumBig = mNumCalCount * (mNumberPoint);
            float pointSumMiddle = pointSumBig * 2f;
            float pointSumSmall;
            /* 进行判断 */
            pointSumSmall = pointSumMiddle - mLastCalSumPoint;
            int pointSum = mEcgWaveDrawData.size();
            // With mNumberPoint 5 the first target is 10 - 0 = 10 samples. Then mLastCalSumPoint
            // is 10 and the count is 2, so the next target is 20 - 10 = 10 again.
            if (pointSum > 0 && pointSum >= pointSumSmall) {

                // Each batch is reduced to its extreme values, which are appended for the next
                // flush.
                List<Short> list = MathUtil.getMaxMinValue(mEcgWaveDrawData);

                mRealDrawList.addAll(list);

                mLastCalSumPoint += pointSum;
                // 小格子自增
                mNumCalCount++;
                // 最后一个格子，归零
                if (mNumCalCount >= (smallGridNum - 5) * 8) {
                    // Example: smallGridNum 50 restarts the sweep after (50 - 5) * 8 = 360
                    // batches.
                    mNumCalCount = 1;
                    mLastCalSumPoint = 0;
                }

                mEcgWaveDrawData.clear();
            }
            /* 绘制到SurfaceView */
            int drawInterval = MathUtil.getRefreshInterval(mSpeed);
            // The view is redrawn only when more points than MathUtil.getRefreshInterval(mSpeed)
            // have built up, so drawing happens in chunks.
            if (mRealDrawList.size() > drawInterval) {
                mRealDrawWave.drawToView(mRealDrawList);
                mRealDrawList.clear();
            }
        }
        Log.i("draw", "检测异常");
        // Example: at 128 total samples while sampling, with mDataCount 1280 and device time 100,
        // the report is 1280 / 128 + 100 = 110.
        int rest = mTotalDataCount % mSampleRate;
        if (rest == 0) {
            if (isSampling) {
                // run() is called directly, so the report executes on the draw thread before this
                // method continues.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSampleTimeForShow = mDataCount / mSampleRate + mSampleTimeOfDevice;
                        mConnectCallBack.recordTime(mSampleTimeForShow);
                    }
                }).run();
            } else {
                // When not sampling, rest is 0 here, so the count starts over.
                mTotalDataCount = rest;
            }
        }

        mPieceData.add(oriDataOfECG);
        int dataSize = mPieceData.size();
        // The window is full on every call once it reaches 512. The first sample after an accepted
        // event therefore saves the last 512 samples.
        if (isSampling && isPieceProgressing && (dataSize % mPieceLen) == 0) {
            Log.i("draw", "保存异常片段");
            short[] piece = MathUtil.convList2Arr(mPieceData);
            // The piece carries the device, user, event type and current date; the id is left
            // null.
            AbNormalECGPiece abNormalECGPiece = new AbNormalECGPiece(null, mDeviceAddress, mUserFlag, mEventType, "", new Date());
            mSampleAssist.savePiece(abNormalECGPiece, piece);
            isPieceProgressing = false;
        }

        // Dropping the oldest sample keeps 511 between calls, and each new sample makes it 512
        // again.
        if (dataSize == mPieceLen) {
            mPieceData.remove(0);
        }
    }

    @Override
    public void update(short data, short heartRate, boolean isRPeak, boolean isLeadOff, int ledColor,
                       boolean isSegmentProgressed, SegmentEvent segmentEvent) {
        // Called by the service for each sample; only data and the segment fields are used here.
        if (isReceivingData) {
            synchronized (mToDrawData) {
                mToDrawData.offer(data);
                // A processed segment while detection is on and sampling resets mTotalDataCount,
                // which shifts the next time report, and posts message 3 to the handler's thread.
                if (isSegmentProgressed && isAbnormalEnable && mSuccessResult.isSampling()) {
                    mTotalDataCount = 0;
                    mSegmentEvent = segmentEvent;
                    mHandler.sendEmptyMessage(3);
                }
            }
        } else {
            // Samples that arrive while not streaming are discarded, together with any still
            // queued.
            mToDrawData.clear();
        }
    }

    /**
     * Whether the grid has been drawn since the last binding.
     */
    private boolean isBGDrawn;

    /**
     * Writes a PNG named after the current milliseconds to the external storage root and returns
     * its absolute path. PNG is lossless, so the quality argument has no effect.
     */
    private String saveViewToImage(View view) throws IOException {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = loadBitmapFromView(view);

        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard, Calendar.getInstance().getTimeInMillis() + ".png");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        String path = file.getAbsolutePath();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
        view.destroyDrawingCache();
        return path;
    }

    private Bitmap loadBitmapFromView(View v) {
        // createBitmap throws for a zero width or height, so the view must already be measured.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    private EcgWaveView mEcgWaveView;

    private void drawWaveBg() {
        // Builds a new off-screen view on each call instead of reusing one.
        mEcgWaveView = new EcgWaveView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.report_wave_height));
        mEcgWaveView.setLayoutParams(lp);
        // Off screen no parent measures or lays the view out, so it is done here: MATCH_PARENT as
        // the screen width, and the report wave height.
        mEcgWaveView.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        mEcgWaveView.layout(0, 0, mEcgWaveView.getMeasuredWidth(), mEcgWaveView.getMeasuredHeight());
        // Right and bottom come from width and height; with layout at 0,0 these equal the view's
        // bounds.
        Rect bg = new Rect(mEcgWaveView.getLeft(), mEcgWaveView.getTop(), mEcgWaveView.getWidth(), mEcgWaveView.getHeight());
        mEcgWaveView.setBgRect(bg);
        mEcgWaveView.initPopWaveParams();
        mEcgWaveView.drawBitmap();
        mEcgWaveView.drawPopWaveBg();
        mEcgWaveView.invalidate();
    }

    public String saveCurrentImage(short[] data) throws IOException {
        // The samples are drawn over a freshly built background, and the image's file path is
        // returned.
        drawWaveBg();
        mEcgWaveView.initWaveData(data);
        mEcgWaveView.drawWave();
        mEcgWaveView.invalidate();
        return saveViewToImage(mEcgWaveView);
    }
}
