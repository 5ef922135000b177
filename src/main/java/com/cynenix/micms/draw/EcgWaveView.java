/*
 * Draws a scrollable, zoomable ECG strip as two cached bitmaps: a background with grid, border, 1
 * mV mark and speed/gain text, and a waveform layer holding only the samples that fit one screen.
 * A caller sets the background rect, calls initParams, then drawBitmap, feeds samples through
 * initWaveData or updateWaveData, and paints with drawBg and drawWave. onDraw then composites both
 * bitmaps, shifting the wave vertically by the drag offset. WaveBody carries the shared geometry
 * and the visible slice, and the IPicture built from it renders each layer. Dragging and zooming
 * change the start time, which re-slices the samples and redraws the wave layer.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cynenix.micms.R;

import java.util.Arrays;

/**
 * @description 心电波形view
 */

public class EcgWaveView extends View {
    private Point startPoint;//当手指开始触摸时的点
    private Point movePoint;//手指拖动时的点


    /***
     * 大格子实例数 (代表心电图上有多少个大格子)
     */
    private float mBigGridNums = 20.0f;

    private float mStartTime = 0.0f;//波形开始时间
    private float mDragStartTime = 0.0f;//手指按下时的波形开始时间
    private WaveBody mWaveBody;//每个波形体实例
    float[] gainArray = {5f, 10f, 20f};

    private IPicture mPicture = null;
    private float mRate = 1.0f;//缩放率
    /**
     * Width of the background rect, set in initParams; the grid count and the points per screen
     * are both derived by dividing this width.
     */
    public int maxWidth;


    private short[] ecgWaveData = null;//画线集合
    private int mSampleRate = 128;

    private Bitmap waveBitmapCache;
    private Bitmap bgBitmapCache;
    private Canvas waveCanvasCache;
    private Canvas bgcanvasCache;
    private Matrix bgMatrix;
    private Matrix waveMatrix;
    private int mWaveLen;//心电图波形长度
    private Rect bgRect;
    private Rect waveRect;
    private int mPointsOfEachScreen;//每屏的点数

    private float leadXPos;
    private int leadYPos;
    /**
     * Current drag offset in pixels from the gesture's start point; savePreviousResult folds it
     * into oldsx and oldsy and then zeroes it.
     */
    private int sx, sy;
    private int oldsx, oldsy;
    /**
     * Each EcgWaveView keeps its own grid size, so setting up one view does not change another.
     */
    private float mBigGridSize;

    /**
     * Must be called before initParams, which reads this rect's size for the grid and the wave
     * area.
     */
    public void setBgRect(Rect rect) {
        this.bgRect = rect;
    }


    public EcgWaveView(Context context, Rect rect) {
        super(context);
    }

    public EcgWaveView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    public EcgWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcgWaveView(Context context) {
        super(context);
    }

    /**
     * Order matters: setWaveBody builds mPicture, which setColor then fills, and both need bgRect
     * to be set already.
     */
    public void initParams() {
        mWaveBody = new WaveBody();
        bgMatrix = new Matrix();
        waveMatrix = new Matrix();
        maxWidth = bgRect.width();
        // A new recording starts empty at time 0: its samples are not appended to an earlier
        // one's, and the start scrolled to there may lie past its end.
        ecgWaveData = null;
        mStartTime = 0;
        setWaveBody();
        setColor();
    }

    /**
     * Resets the grid count to 20 before initParams, undoing any change made by zoomIn.
     */
    public void initPopWaveParams() {
        mBigGridNums = 20f;
        initParams();
    }

    /**
     * Needs initParams first, because both bitmaps are sized to waveRect; any old bitmaps are
     * recycled, and the canvases are rebound to the new ones.
     */
    public void drawBitmap() {
        if (bgBitmapCache != null) {
            bgBitmapCache.recycle();
            bgBitmapCache = null;
        }

        if (waveBitmapCache != null) {
            waveBitmapCache.recycle();
            waveBitmapCache = null;
        }

        bgBitmapCache = Bitmap.createBitmap(waveRect.width(), waveRect.height(), Bitmap.Config.ARGB_4444);
        waveBitmapCache = Bitmap.createBitmap(waveRect.width(), waveRect.height(), Bitmap.Config.ARGB_4444);

        bgcanvasCache = new Canvas(bgBitmapCache);
        waveCanvasCache = new Canvas(waveBitmapCache);
    }

    /***
     * 设置颜色值
     */
    private void setColor() {
        mPicture.waveFormColor = getContext().getResources().getColor(R.color.wave_color);
        mPicture.gridColor = getContext().getResources().getColor(R.color.wave_biggrid);
        mPicture.leadNameColor = getContext().getResources().getColor(R.color.wave_lead_name);
        mPicture.roundColor = getContext().getResources().getColor(R.color.wave_biggrid);
        mPicture.calibratorColor = Color.BLACK;
        mPicture.gainColor = Color.WHITE;
    }

    /***
     * 绘制单根波形图
     */
    public void drawWave() {
        // Clearing the bitmap first keeps the previous slice from showing under the new one.
        waveBitmapCache.eraseColor(Color.TRANSPARENT);
        waveCanvasCache.drawColor(Color.TRANSPARENT);
        mPicture.drawWaveForm(waveCanvasCache, mPicture.waveFormColor);
    }


    /**
     * Replaces the samples and shows the slice at the current start time; mStartTime is 0 after
     * initParams, so a fresh load shows the first screen.
     */
    public void initWaveData(short[] waveData) {
        ecgWaveData = waveData;
        mWaveLen = ecgWaveData.length;
        mWaveBody.setSampleTime(mWaveLen);
        setWaveData(mWaveBody, mStartTime);
    }

    /**
     * Appends the new samples by copying into a longer array, e.g. 300 held plus 128 new gives
     * 428; the visible slice is rebuilt only when b is true.
     */
    public void updateWaveData(short[] mWaveData, boolean b) {
        short[] data = ecgWaveData;
        if (data != null) {
            int len = data.length;
            int len2 = mWaveData.length;
            ecgWaveData = Arrays.copyOf(data, len + len2);
            System.arraycopy(mWaveData, 0, ecgWaveData, len, len2);
        } else {
            ecgWaveData = mWaveData;
        }
        mWaveLen = ecgWaveData.length;

        if (b) {
            setWaveData(mWaveBody, mStartTime);
        }
    }

    /***
     * 绘制背景图
     */
    public void drawBg() {
        // CLEAR mode wipes the old grid and text, which drawColor with its default mode would
        // leave in place.
        bgcanvasCache.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mPicture.drawBgGrid(bgcanvasCache, mPicture.gridColor);

        mPicture.drawRoundRect(bgcanvasCache, mPicture.gridColor);

        mPicture.drawOnemVLable(bgcanvasCache, mPicture.waveFormColor,
                mWaveBody.getmGain());

        // The label reads speed value and unit, then gain value and unit, with both values
        // truncated to ints.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getContext().getString(R.string.surface_view_speed))
                .append((int) (mWaveBody.getmSpeed())).append(getContext().getString(R.string.surface_view_speed_unit))
                .append(getContext().getString(R.string.surface_view_gain))
                .append((int) (mWaveBody.getmGain())).append(getContext().getString(R.string.surface_view_gain_unit));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPicture.drawGainAndSpeed(bgcanvasCache,
                buffer.toString(),
                dm.density);

    }

    /***
     * 绘制弹窗波形背景图
     */
    public void drawPopWaveBg() {

        // Draws grid, border and 1 mV mark onto the background canvas without clearing it first
        // and without the speed and gain text.
        mPicture.drawBgGrid(bgcanvasCache, mPicture.gridColor);

        mPicture.drawRoundRect(bgcanvasCache, mPicture.gridColor);


        mPicture.drawOnemVLable(bgcanvasCache, mPicture.waveFormColor,
                mWaveBody.getmGain());

    }

    /**
     * Called when a drag begins; saving the start time here lets setMovePoint measure each move
     * from the gesture's origin.
     */
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
        mDragStartTime = mStartTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            if (bgBitmapCache != null) {
                bgMatrix.reset();
                canvas.drawBitmap(bgBitmapCache, bgMatrix, mPicture.paint);
            }
            if (waveBitmapCache != null) {
                waveMatrix.reset();
                // Only the vertical drag offset moves the wave bitmap; horizontal dragging works
                // by re-slicing the samples instead.
                waveMatrix.postTranslate(0, oldsy + sy);
                canvas.drawBitmap(waveBitmapCache, waveMatrix, mPicture.paint);
            }
        }
    }

    private void setWaveBody() {
        // Example: a 1000 px wide rect with 20 grids gives 50 px per big grid; one grid is left as
        // a margin before the wave starts at leadXPos.
        mBigGridSize = (float) bgRect.width() / (float) mBigGridNums;
        mWaveBody.setmBigGridSize(mBigGridSize);
        waveRect = new Rect(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
        mWaveBody.setWaveRect(waveRect);
        mWaveBody.setSampleRate(mSampleRate);
        mWaveBody.setmSpeed(25f);
        mWaveBody.setmGain(10f);
        leadXPos = waveRect.left + mBigGridSize;
        leadYPos = waveRect.top + waveRect.height() / 2;
        mWaveBody.setStartXPos(leadXPos);// start point x
        mWaveBody.setStartYPos(leadYPos);// start point y
        // mPicture is created only after the body has its grid size, rate, speed and gain, because
        // its constructor derives its scales from them; points per screen need those scales, so
        // they come last.
        mPicture = new PictureImpl(getContext(), mWaveBody);
        setPointsOfEachScreen();
    }

    private void setWaveData(WaveBody wave, float startTime) {

        // Start index in samples, e.g. 1.5 s at 128 Hz gives index 192.
        int starPos = (int) (mSampleRate * startTime);

        if (starPos < 0) {
            starPos = 0;
        }

        // Only this slice is cut to the data; the field keeps a full screen, so data that grows
        // later fills the screen again.
        int pointsOfEachScreen = mPointsOfEachScreen;
        if (pointsOfEachScreen > mWaveLen) {
            pointsOfEachScreen = mWaveLen;
        }

        // Trace: with 300 samples, 486 points per screen and start index 128, the slice shrinks to
        // 300, then to 300 - 128 = 172 because 128 + 300 passes the end.
        int endPointNums = pointsOfEachScreen + starPos;
        if (endPointNums > mWaveLen) {
            pointsOfEachScreen = mWaveLen - starPos;
        }

        short[] waveData = new short[pointsOfEachScreen];
        for (int i = 0; i < pointsOfEachScreen; i++) {
            waveData[i] = ecgWaveData[i + starPos];
        }
        wave.setWaveDataLists(waveData);
    }

    /***
     * 外部调用的方法
     *
     * @param rate 缩放率,大于1为放大,小于1为缩小
     */
    public void zoomIn(float rate, TimeTextView timeTextView) {
        mRate = rate;

        // Zooming in is refused once a big grid exceeds 90 px, and zooming out once it falls under
        // about 25 px; a refused step keeps the rate at 1, so nothing changes.
        if ((mRate > 1.0) && ((mBigGridSize - (90.0f * 1)) > 0.0001f)) {
            mRate = 1.0f;
        } else if ((mRate < 1.0)
                && (mBigGridSize - (25.0f * 1)) < 0.0001f) {
            mRate = 1.0f;
        }

        mBigGridSize = (float) (mBigGridSize * mRate);

        if (mStartTime < 0) {
            mStartTime = 0;
        }

        // Start time is multiplied by the same rate as the grid size, and the grid count is
        // recomputed so the grid still spans maxWidth.
        mStartTime = (float) (mStartTime * mRate);
        mBigGridNums = (float) (maxWidth) / (mBigGridSize);
        mWaveBody.setmBigGridSize(mBigGridSize);
        leadXPos = waveRect.left + mBigGridSize;
        mWaveBody.setStartXPos(leadXPos);
        // The scales are recomputed only after the body gets the new grid size, because both read
        // it; points per screen then need the new x scale, and setStartTime needs that count to
        // clamp.
        mPicture.setGainScale(mWaveBody.getmGain());
        mPicture.setmXScale(mWaveBody.getmSpeed());
        setPointsOfEachScreen();
        setStartTime(mStartTime);

        updateTimeView(timeTextView);
        drawBg();
    }

    /****
     * 手指拖动时重新调用此方法
     *
     * @param point 手指拖动时的点
     */
    public void setMovePoint(Point point, TimeTextView timeTextView) {

        movePoint = point;

        // Both offsets count from the point where the gesture began, not from the previous move.
        sx = movePoint.x - startPoint.x;

        sy = movePoint.y - startPoint.y;

        // Converts the horizontal drag from pixels to samples and then to seconds: at 1.953125 px
        // per sample, a 100 px drag is 51 samples, and 51 / 128 ≈ 0.398 s.
        int mSpeed = (int) (Math.abs(sx) / mPicture.mScaleX);

        float time = (float) mSpeed / (float) mSampleRate;

        // Dragging left shows later data. sx counts from where the finger went down, so it is
        // applied to the start time of that moment, not added again on every move.
        if (sx < 0) {
            mStartTime = mDragStartTime + time;
        } else {
            mStartTime = mDragStartTime - time;
        }

        setStartTime(mStartTime);
        updateTimeView(timeTextView);
    }

    /****
     * 更新心电图的时间刻度(几点几..到几点几..)
     */
    public void updateTimeView(TimeTextView timeTextView) {
        if (mStartTime < 0) {
            mStartTime = 0;
        }

        // 整数除法,时长按整秒计
        float endTime = mStartTime + mPointsOfEachScreen / mSampleRate;

        // The end is capped at the recording length in whole seconds: e.g. 486 points at 128 Hz
        // add 3 s, and 1000 samples cap the end at 7 s.
        if (endTime > mWaveLen / mSampleRate) {
            endTime = mWaveLen / mSampleRate;
        }

        timeTextView.setPosAndTime((int) (leadXPos), // x
                mStartTime,// startTime
                maxWidth,
                endTime); // endTime
    }

    /****
     * 重新设置起始点的时间
     *
     * @param time 时间
     */
    public void setStartTime(float time) {
        float startTime = time;

        // Needs ecgWaveData to be set. diff is the last start index that still fills a screen:
        // 1000 samples and 486 per screen allow starts up to index 514, about 4.016 s.
        int diff = ecgWaveData.length - mPointsOfEachScreen;

        // A recording shorter than one screen is always shown from time 0, and any clamped start
        // also zeroes sx.
        if (diff < 0) {
            startTime = 0;
            sx = 0;
        } else if (mSampleRate * startTime > diff) {
            startTime = (float) (diff) / (float) mSampleRate;
            sx = 0;
        }

        // When the total vertical offset would pass half the wave height, only the new part sy is
        // dropped, so the earlier offset in oldsy stays.
        int br = mWaveBody.getWaveRect().height() / 2;
        //向上或向下不能超过半个view高度
        if (Math.abs(sy + oldsy) > br) {
            sy = 0;
        }

        mStartTime = startTime;
        setWaveData(mWaveBody, startTime);
        drawWave();
    }

    /**
     * Call at the end of a gesture, so the next drag adds to the offset already applied instead of
     * replacing it.
     */
    public void savePreviousResult() {
        oldsx += sx;
        oldsy += sy;

        sx = 0;
        sy = 0;
    }


    /****
     * 每屏的点数
     */
    private void setPointsOfEachScreen() {
        // Screen width minus the one-grid margin, divided by pixels per sample: (1000 - 50) /
        // 1.953125 truncates to 486.
        mPointsOfEachScreen = (int) ((maxWidth - mBigGridSize) / mPicture.mScaleX);
    }

    public int getPointsOfEachScreen() {
        return mPointsOfEachScreen;
    }


    public WaveBody getmWaveBody() {
        return mWaveBody;
    }

    public float getmStartTime() {
        return mStartTime;
    }

    public int getmWaveLen() {
        return mWaveLen;
    }
}
