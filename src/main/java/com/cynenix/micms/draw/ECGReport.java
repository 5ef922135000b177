/*
 * Loads an ECG recording from a file, filters it, draws it into a wave view with a time label, and
 * runs a native rhythm analysis whose results go to a report callback. One shared instance is set
 * up by chaining init, setWaveView and setTimeView, then analysis. Analysis either streams the
 * file in chunks (subsection mode) or reads it whole, draws it, and then analyzes it on a
 * background scheduler. The isLoading and isAnalyzing flags are shared between the background
 * readers and the main-thread observers: the chunk reader stops once isLoading is cleared, and
 * analysis drops its result once isAnalyzing is cleared. Touch gestures pan and zoom the wave, and
 * a time dialog moves the start time through updateWave.
 */
package com.cynenix.micms.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cynenix.micms.connection.process.DataProgress;
import com.cynenix.micms.fragment.DFragmentWaveTimeSet;
import com.cynenix.micms.interfaces.IWaveUpdateListener;
import com.cynenix.micms.interfaces.ReportCallBack;
import com.cynenix.micms.utils.FileUtil;
import com.cynenix.mirhythm.algthm.RTECG;
import com.cynenix.mirhythm.algthm.RTFilter;
import com.cynenix.mirhythm.algthm.SegmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IWaveUpdateListener so the time-set dialog created in init can hand its result back
 * to updateWave.
 */
public class ECGReport implements IWaveUpdateListener {
    /**
     * Samples per second, used to turn sample counts into seconds with integer division, e.g. 1300
     * samples give 10 s.
     */
    private static final int SAMPLE_RATE = 128;
    /**
     * Returned by every builder method instead of this, so chained calls always act on the shared
     * object.
     */
    private static ECGReport mInstance;
    private EcgWaveView mEcgWaveView;
    private TimeTextView mTimeTextView;
    private Activity mActivity;
    private String mECGFileName;
    private Observer<short[]> mReadObserver;
    private Observer<short[]> mSectionReadObserver;
    private Observer<Short> mAnalysisObserver;
    /**
     * In subsection mode, false until the first chunk has drawn the background; later chunks call
     * updateWaveData with false.
     */
    private boolean isBgDraw;
    private boolean isAnalyzing;
    private boolean isLoading;
    private DFragmentWaveTimeSet mDFragmentWaveTimeSet;
    private ReportCallBack mReportCallBack;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetectorCompat;
    /**
     * Averaged values of the RR-interval list from the last analysis, filled on the computation
     * scheduler and passed to finalResult.
     */
    private List<Short> mHRs = new ArrayList<>();
    /**
     * Stays -1 unless analysis emits a health index; the filter in createAnaObservable drops -1.
     */
    private int mResultIndex = -1;
    /**
     * Filled by the native diagnoseReport call and handed unchanged to finalResult.
     */
    private List<SegmentEvent> mSegmentEvents = new ArrayList<>();
    /**
     * Opened for each subsection load and closed by readDataSubsection once reading ends.
     */
    FileInputStream mFileInputStream;

    static {
        // Loads the native rtecg library when the class is first initialized, before any method
        // here runs.
        System.loadLibrary("rtecg");
    }

    /**
     * Creates the instance on the first call; later calls return the same object, whose fields
     * keep their values from earlier loads.
     */
    public static ECGReport getInstance() {
        if (mInstance == null) {
            mInstance = new ECGReport();
        }
        return mInstance;
    }

    /**
     * Must run before analysis, since every observer calls mReportCallBack and
     * mDFragmentWaveTimeSet. Registers this as the dialog's listener so confirmed times reach
     * updateWave.
     */
    public ECGReport init(Activity activity, String ecgFileName, ReportCallBack reportCallBack) {
        mActivity = activity;
        mECGFileName = ecgFileName;
        mDFragmentWaveTimeSet = new DFragmentWaveTimeSet();
        mDFragmentWaveTimeSet.setUpdateListener(this);
        mReportCallBack = reportCallBack;
        return mInstance;
    }

    /**
     * When either view is unset, the read observers still pass data to the callback but skip all
     * drawing.
     */
    public ECGReport setWaveView(EcgWaveView ecgWaveView) {
        mEcgWaveView = ecgWaveView;
        return mInstance;
    }

    public ECGReport setTimeView(TimeTextView timeTextView) {
        mTimeTextView = timeTextView;
        return mInstance;
    }

    /**
     * Observers are built first because readWaveData subscribes them straight away; isSubsection
     * picks chunked streaming or a whole-file read followed by analysis.
     */
    public ECGReport analysis(boolean isSubsection) {
        createObserver(isSubsection);
        readWaveData(isSubsection);
        return mInstance;
    }

    public boolean isAnalyzing() {
        return isAnalyzing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    private void createObserver(boolean isSubsection) {
        if (isSubsection) {
            mSectionReadObserver = new Observer<short[]>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    finishLoad(false);
                }

                @Override
                public void onComplete() {
                    finishLoad(true);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Drops the subscription if no load is active by the time it subscribes.
                    if (!isLoading) d.dispose();
                }

                @Override
                public void onNext(short[] shorts) {
                    // The callback receives every chunk, even when no views are set.
                    mReportCallBack.dataCallback(shorts);
                    if (mEcgWaveView == null || mTimeTextView == null) return;
                    if (!isBgDraw) {
                        drawWaveBg();
                        initListener();
                        firstInitWave(shorts, true);
                        isBgDraw = true;
                    } else {
                        mEcgWaveView.updateWaveData(shorts, false);
                    }
                    // The limit is set from this chunk alone; a full 748800-byte chunk gives
                    // 460800 samples, which is 3600 s.
                    mDFragmentWaveTimeSet.updateLimitTime(shorts.length / SAMPLE_RATE);
                }
            };
        } else {
            mReadObserver = new Observer<short[]>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    finishLoad(false);
                }

                @Override
                public void onComplete() {
                    isLoading = false;
                }

                @Override
                public void onSubscribe(Disposable d) {
                    if (!isLoading) d.dispose();
                }

                @Override
                public void onNext(short[] shorts) {
                    // The whole file arrives in this single emission, so isLoading is cleared at
                    // once; from here the run is tracked by isAnalyzing.
                    onComplete();
                    mReportCallBack.dataCallback(shorts);
                    if (mEcgWaveView == null || mTimeTextView == null) return;
                    drawWaveBg();
                    initWave(shorts);
                    // Analysis starts only after the wave is drawn, and only when both views are
                    // set.
                    createAnaObservable(shorts);
                    mDFragmentWaveTimeSet.updateLimitTime(shorts.length / SAMPLE_RATE);
                }
            };

            mAnalysisObserver = new Observer<Short>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    finishLoad(false);
                }

                @Override
                public void onComplete() {
                    finishLoad(true);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Drops the subscription if analysis was already stopped.
                    if (!isAnalyzing) d.dispose();
                }

                @Override
                public void onNext(Short aShort) {
                    mResultIndex = aShort;
                    // The analysis source never completes on its own, so this direct call is what
                    // reaches finishLoad(true) with the stored index.
                    onComplete();
                }
            };
        }
    }

    private void readWaveData(boolean isSubsection) {
        // Sets up the native filter for 128 Hz before each load; RTFilter.filter is then applied
        // to each chunk or to the whole array.
        RTFilter.initFilter(1, SAMPLE_RATE, 1, 50, 45);
        // Set before any subscription, because each read observer's onSubscribe disposes when
        // isLoading is false.
        isLoading = true;
        // The first chunk of every load draws the background and replaces the wave data.
        isBgDraw = false;
        if (isSubsection) {
            readFileSubsection();
        } else {
            createReadObservable();
        }

    }

    private void readFileSubsection() {
        // The stream is opened on the calling thread; reads happen later on the io scheduler.
        try {
            mFileInputStream = new FileInputStream(mECGFileName);
        } catch (IOException e) {
            e.printStackTrace();
            finishLoad(false);
        }
        Observable.create(new ObservableOnSubscribe<short[]>() {
            @Override
            public void subscribe(ObservableEmitter<short[]> e) {
                try {
                    readDataSubsection(e);
                } catch (IOException ex) {
                    // A read error is forwarded only while loading; after a stop it is dropped.
                    if (isLoading) e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mSectionReadObserver);
    }

    private void readDataSubsection(ObservableEmitter<short[]> e) throws IOException {
        // maxReadLen is 57600 whole frames of 13 bytes, so a full buffer never splits a frame.
        final int WF_BYTE_LEN = 13;
        final int maxReadLen = 748800;
        int available = mFileInputStream.available();
        // The buffer never exceeds the bytes reported available at open, capped at maxReadLen.
        // When none are reported it takes a full chunk, since an empty buffer never reads -1.
        byte[] bytes = new byte[maxReadLen <= available || available == 0 ? maxReadLen : available];
        while (true) {
            // A read may return fewer bytes than the buffer holds; the sample array is sized from
            // readBytes, not from the buffer.
            int readBytes = mFileInputStream.read(bytes);
            if (readBytes == -1 || !isLoading) break;
            byte[] rawSignal = new byte[WF_BYTE_LEN];
            if (readBytes > WF_BYTE_LEN) {
                // Each 13-byte frame yields 8 samples, so 26 bytes read give 16 samples. A read of
                // 13 bytes or fewer emits nothing. A short last frame fills only what is left of
                // data, e.g. 30 bytes give 18 samples.
                short[] data = new short[readBytes * 8 / WF_BYTE_LEN];
                int loopTimes = 0;
                // every 13-byte frame decodes to 8 samples
                for (int i = 0; i < readBytes; i += WF_BYTE_LEN) {
                    System.arraycopy(bytes, i, rawSignal, 0, Math.min(WF_BYTE_LEN, readBytes - i));
                    short[] res = DataProgress.forReportData(rawSignal);
                    // The bound keeps a short final frame from writing past the end of data.
                    for (int j = 0; j < Math.min(8, data.length - loopTimes * 8); j++) {
                        data[loopTimes * 8 + j] = res[j];
                    }
                    loopTimes++;
                }
                // Once disposed, chunks are neither filtered nor emitted, but reading continues
                // until end of file or until isLoading is cleared.
                if (!e.isDisposed()) {
                    RTFilter.filter(data);
                    e.onNext(data);
                }
            }
        }
        // Completion reaches finishLoad(true) on the main thread; the stream is closed afterwards
        // on the io thread.
        e.onComplete();
        mFileInputStream.close();
        System.gc();
    }

    /**
     * There is no subscribeOn here, so the file read and the filter in doOnNext run on the thread
     * that calls analysis.
     */
    private void createReadObservable() {
        System.gc();
        Observable.create(new ObservableOnSubscribe<short[]>() {
            @Override
            public void subscribe(ObservableEmitter<short[]> e) {
                if (new File(mECGFileName).exists()) {
                    short[] datas = FileUtil.readECGData(mECGFileName);
                    e.onNext(datas);
                } else {
                    // A missing file ends in finishLoad(false) through the observer's onError.
                    e.onError(new FileNotFoundException());
                }
            }
        }).doOnNext(new Consumer<short[]>() {
            @Override
            public void accept(short[] shorts) {
                // Filters the array in place, and only while a load is active.
                if (isLoading) RTFilter.filter(shorts);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(mReadObserver);
    }

    private void createAnaObservable(final short[] datas) {
        // Set before subscribing, because the analysis observer disposes when isAnalyzing is
        // false.
        isAnalyzing = true;
        Observable.create(new ObservableOnSubscribe<List<Short>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Short>> e) {
                ArrayList<Short> rRInterval = new ArrayList<>();
                // Cleared first because the same instance is reused across loads.
                mSegmentEvents.clear();
                mHRs.clear();
                final short diagnoseType = 1;
                RTECG.initDiagnose(SAMPLE_RATE, 2.6564f, diagnoseType);
                // The native call fills the interval list and segment events. The lead-off flags
                // are then cleared so the next analysis does not reuse them.
                RTECG.diagnoseReport(datas, FileUtil.isLeadOffs, rRInterval, mSegmentEvents);
                FileUtil.isLeadOffs = null;
                // If analysis was stopped during the native call, the error path ends in
                // finishLoad(false).
                if (isAnalyzing) e.onNext(rRInterval);
                else e.onError(new Exception("Analysis stopped"));
            }
        }).doOnNext(new Consumer<List<Short>>() { //计算心率列表
            @Override
            public void accept(List<Short> shorts) {

                int size = shorts.size();
                if (size > 0) {
                    int temp = 0, avg = 0, stepArg = 0;
                    // The step grows with the interval count to bound the heart-rate list. For
                    // 3335 to 10000 intervals it holds about 1112 to 3334 points, for 10001 to
                    // 100000 about 334 to 3334. A point is emitted after every stepArg values, as
                    // their average.
                    if (size > 100000)
                        stepArg = 300;
                    else if (size > 10000)
                        stepArg = 30;
                    else if (size > 3334)
                        stepArg = 3;
                    else stepArg = 1;

                    // Values left over after the last full step are dropped: 3340 intervals with
                    // step 3 give 1113 points, and the final interval is ignored.
                    for (int i = 0; i < size; i++) {
                        temp += shorts.get(i);
                        if ((i + 1) % stepArg == 0) {
                            // Integer division truncates, e.g. a sum of 227 over step 3 gives 75.
                            avg = temp / stepArg;
                            mHRs.add((short) avg);
                            temp = 0;
                        }
                    }
                }
            }
        }).map(new Function<List<Short>, Short>() {
            @Override
            public Short apply(List<Short> shorts) {
                // The index is read from native state after diagnoseReport; it becomes -1 if
                // analysis was stopped, and the filter then discards it.
                short index = RTECG.getUserHealthIndex();
                return isAnalyzing ? index : -1;
            }
        }).filter(new Predicate<Short>() {
            @Override
            public boolean test(Short aShort) {
                return aShort != -1;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(mAnalysisObserver);
    }

    /**
     * Reports the collected lists and index first, then clears both flags and reattaches touch
     * handling.
     */
    private void finishLoad(boolean isComplete) {
        mReportCallBack.finalResult(isComplete, mHRs, mResultIndex, mSegmentEvents);
        finishLoadData();
        System.gc();
    }

    private void finishLoadData() {
        stopIng();
        initListener();
    }

    private void stopIng() {
        isAnalyzing = false;
        isLoading = false;
    }

    public void stop() {
        FileUtil.stop();
    }

    private void drawWaveBg() {
        // Right and bottom are given the view's width and height, so the rectangle is measured
        // from the view's own origin only when left and top are zero.
        Rect rect = new Rect(mEcgWaveView.getLeft(), mEcgWaveView.getTop(), mEcgWaveView.getWidth(), mEcgWaveView.getHeight());
        mEcgWaveView.setBgRect(rect);
        mEcgWaveView.initParams();
        mEcgWaveView.drawBitmap();
        mEcgWaveView.drawBg();
        mEcgWaveView.invalidate();
        // The label gets the wave's start x, the view width and the seconds per screen, which is
        // points per screen divided by 128.
        mTimeTextView.setPosAndTime((int) mEcgWaveView.getmWaveBody().getStartXPos(), 0f, mEcgWaveView.getWidth(), mEcgWaveView.getPointsOfEachScreen() / SAMPLE_RATE);
    }

    private void initWave(short[] datas) {
        mEcgWaveView.initWaveData(datas);
        drawWave();
    }

    private void firstInitWave(short[] datas, boolean isReInit) {
        // Called with true for the first subsection chunk; later chunks pass false through
        // updateWaveData directly.
        mEcgWaveView.updateWaveData(datas, isReInit);
        drawWave();
    }

    private void drawWave() {
        mEcgWaveView.drawWave();
        mEcgWaveView.invalidate();
    }

    ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float scaleFactor = detector.getScaleFactor();
            // Calling run() rather than start() executes the body on the calling thread, so the
            // zoom and invalidate happen synchronously inside the touch event.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEcgWaveView.zoomIn(scaleFactor, mTimeTextView);
                    mEcgWaveView.invalidate();
                }
            }).run();
            // Returning true marks the event handled, so the next scale factor is measured from
            // this event and not again from the gesture start.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    GestureDetector.OnGestureListener moveGetstureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap asks the wave view to save its current result.
            mEcgWaveView.savePreviousResult();
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

        }

        @Override
        public boolean onScroll(MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs synchronously on the touch thread, as in onScale; the label is updated
                    // along with the move point.
                    mEcgWaveView.setMovePoint(new Point((int) e2.getX(), (int) e2.getY()), mTimeTextView);
                    mEcgWaveView.invalidate();
                }
            }).run();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records where the gesture starts, so that later scroll events move relative to this
            // point.
            mEcgWaveView.setStartPoint(new Point((int) e.getX(), (int) e.getY()));
            mEcgWaveView.invalidate();
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Android calls this for the down, move and up events of the second tap, so each of
            // those events applies another 1.2 zoom.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEcgWaveView.zoomIn(1.2f, mTimeTextView);
                    mEcgWaveView.invalidate();
                }
            }).run();
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }
    };

    /**
     * The detectors are created once and kept, but the touch and click listeners are set again on
     * each call.
     */
    private void initListener() {
        if (mGestureDetectorCompat == null)
            mGestureDetectorCompat = new GestureDetectorCompat(mActivity, moveGetstureListener);
        if (mScaleGestureDetector == null)
            mScaleGestureDetector = new ScaleGestureDetector(mActivity, scaleGestureListener);
        mEcgWaveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // one pointer: drag/tap gestures, two pointers: scaling
                int eventCount = event.getPointerCount();
                switch (eventCount) {
                    case 1:
                        return mGestureDetectorCompat.onTouchEvent(event);
                    case 2:
                        return mScaleGestureDetector.onTouchEvent(event);
                    case 3:
                    default:
                        // Events with three or more pointers are consumed and ignored.
                        return true;
                }
            }
        });
        mTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmed choice in this dialog comes back through updateWave.
                mDFragmentWaveTimeSet.show(mActivity.getFragmentManager(), "ecg_time_set");
            }
        });
    }

    @Override
    public void updateWave(Intent data) {
        // Nothing changes unless the dialog reports a confirmation; the start time is in seconds
        // and defaults to 0.
        boolean isConfirmed = data.getBooleanExtra("dialog_fragment_confirmed", false);
        if (isConfirmed) {
            float second = data.getFloatExtra("start_time", 0);
            mEcgWaveView.setStartTime(second);
            mEcgWaveView.updateTimeView(mTimeTextView);
            mEcgWaveView.invalidate();
        }
    }
}
