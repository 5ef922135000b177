/*
 * An image view that callers can nudge 4 pixels per call in each direction through setFrame. A
 * step counter for each axis limits travel to 25 steps (100 px) left or right and 15 steps (60 px)
 * up or down from where the view started.
 */
package com.synevo.haier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView{
	
	/**
	 * Net horizontal steps from the start, kept between -25 and 25; negative means left.
	 */
	private int moveToHCount = 0;
	private int moveToVCount = 0;

	public CustomImageView(Context context) {
		super(context);
	}
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 向左移动
	public void moveToLeft() {
		moveToHCount--;
		// At -25, one more call gives -26, which is reset to -25 without moving the frame, so the
		// view stops 100 px left of its start.
		if (moveToHCount < -25) {
			moveToHCount = -25;
		}else {
			setFrame(getLeft() - 4, getTop(), getRight() - 4, getBottom());
		}	
	}
	
	// 向右移动
	public void moveToRight() {
		moveToHCount++;
		if (moveToHCount > 25) {
			moveToHCount = 25;
		}else {
			setFrame(getLeft() + 4, getTop(), getRight() + 4, getBottom());
		}	
	}
	
	// 向上移动
	public void moveToTop() {
		// Negative means up, matching the decreasing top edge; the counter stays between -15 and
		// 15.
		moveToVCount--;
		if (moveToVCount < -15) {
			moveToVCount = -15;
		}else {
			setFrame(getLeft(), getTop() - 4, getRight(), getBottom() - 4);
		}	
	}
	
	// 向下移动
	public void moveToBotton() {
		moveToVCount++;
		if (moveToVCount > 15) {
			moveToVCount = 15;
		}else {
			setFrame(getLeft(), getTop() + 4, getRight(), getBottom() + 4);
		}	
	}
}
