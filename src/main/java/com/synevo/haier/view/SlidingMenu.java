/*
 * Horizontal scroller holding a menu and a content pane side by side: a scroll of 0 shows the
 * menu, and a scroll of the menu width hides it. Widths are set once from the screen width during
 * the first measure, layout scrolls to match the open flag, and a lifted finger snaps to whichever
 * side is nearer.
 */
package com.synevo.haier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalvemex.activity.R;

/**
 * 侧滑菜单：第一个子布局（LinearLayout）里放菜单和内容，菜单宽度为屏幕宽度减去 rightPadding
 */
public class SlidingMenu extends HorizontalScrollView {

	private int mMenuWidth;
	private int mMenuRightPadding;
	private boolean once;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Defaults to 50 dp when the attribute is absent.
		mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children must already be inflated: the first child has to be a LinearLayout whose
		// first two children are ViewGroups.
		if (!once) {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
			// Example: a 1080 px screen with 150 px padding gives a 930 px menu, while the content
			// takes the full screen width.
			mMenuWidth = screenWidth - mMenuRightPadding;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = screenWidth;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Re-applies the open state after each layout change, so the menu starts hidden.
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Past halfway toward hidden closes, otherwise opens: with a 930 px menu, scroll 500
			// closes and 400 opens.
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			// Consumes the lift so the base class does not start its own fling over the snap.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(0, 0);
		// The flag flips at once, before the animated scroll finishes.
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/** 菜单是否打开 */
	public boolean getToggle() {
		return isOpen;
	}
}
