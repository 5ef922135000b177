/*
 * Draws a background circle, optional percentage text and a progress arc or wedge, reading
 * colours, sizes, max and style from XML attributes with defaults. Every frame is recomputed from
 * progress and max, and setProgress caps the value and requests a redraw from any thread.
 */
package com.synevo.haier.view;

import com.dalvemex.activity.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		// Half the stroke is subtracted so the ring stays inside the view; the centre comes from
		// the width alone and is used for both axes.
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		// Truncated integer percent: progress 30 of max 200 gives 15.
		int percent = (int) (progress * 100f / max);
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// The x offset centres the measured text width, and adding half the text size to the
			// baseline roughly centres it vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		// Stroke width is restored because the text step set it to 0.
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		if (progress != 0) {
			// Starts at 12 o'clock (-90 degrees) and sweeps clockwise by the progress share, so 50
			// of 100 gives 180 degrees; in FILL style useCenter makes a pie wedge, and zero
			// progress skips the arc.
			canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	// 设置进度，超出 max 时取 max
	public synchronized void setProgress(int progress) {
		// Caps at max but not below zero; postInvalidate lets a worker thread call this.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}
}
