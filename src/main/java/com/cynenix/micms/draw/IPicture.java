/*
 * Holds the scales, colours, paint and WaveBody shared by the ECG renderers, while subclasses do
 * the drawing of grid, border, 1 mV mark, speed/gain text and waveform. The constructor computes
 * both scales from the WaveBody at once, so its speed, gain, grid size and sample rate must be set
 * before construction. The setters must be called again whenever these values change.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * @description 心电图绘图类接口
 */

public abstract class IPicture {
    protected float mScaleY = 0.0f;
    protected float mScaleX = 0.0f;
    protected Paint paint = null;
    protected WaveBody mWaveBody;
    protected int waveFormColor = 0, gridColor = 0, leadNameColor = 0,
            roundColor = 0, calibratorColor = 0, canvasColor = 0, gainColor = 0;
    protected float mStrokeWidth = 1.5f;
    protected Context mContext;

    public IPicture(Context context, WaveBody waveBody) {
        mContext = context;
        mWaveBody = waveBody;
        initValue();
    }

    private void initValue() {
        setmXScale(mWaveBody.getmSpeed());
        setGainScale(mWaveBody.getmGain());
        paint = new Paint();
    }

    public void setGainScale(float gain) {
        // Vertical pixels per unit of sample value: gain 10 with a 50 px big grid gives 10 × 10 ×
        // 2.6564 / 1000 = 0.26564.
        mScaleY = (float) ((gain * (mWaveBody.getmBigGridSize() / 5)) * 2.6564f / 1000.0);
    }

    public void setmXScale(float speed) {
        // Horizontal pixels per sample: speed 25, a 50 px big grid and 128 Hz give 25 × 50 / 640 =
        // 1.953125.
        mScaleX = (float) ((speed * mWaveBody.getmBigGridSize()) / (mWaveBody.getSampleRate() * 5));
    }

    protected abstract void drawBgGrid(Canvas canvas, int color);

    public abstract void drawOnemVLable(Canvas canvas, int color, float gain);

    public abstract void drawGainAndSpeed(Canvas canvas, String textGainOrSpeed,
                                          float density);

    protected abstract void drawRoundRect(Canvas canvas, int color);

    protected abstract void drawWaveForm(Canvas canvas, int color);

}
