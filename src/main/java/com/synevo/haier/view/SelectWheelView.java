/*
 * Scroll view of fixed-height text rows that acts as a picker: the list is padded with offset
 * blank rows at each end, and the view shows exactly 2*offset+1 rows, so the middle row is the
 * selection. Scroll position maps straight to the selected index, which recolours the rows and
 * notifies the listener; after the finger lifts, a polling task waits for scrolling to stop and
 * snaps to the nearest row. setOffset has to come before setItems, since both the padding and the
 * measured height use it.
 */
package com.synevo.haier.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 选择滚轮：竖直滚动的文字列表，中间一项为选中项；上下各留 offset 个空项
 */
public class SelectWheelView extends ScrollView {

	public interface OnWheelViewListener {
		/**
		 * @param selectedIndex 选中项的位置，包含前面的 offset 个空项
		 */
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * The default of 1 gives three visible rows.
	 */
	private int offset = 1;
	private int selectedIndex = 1;
	private int itemHeight;
	private int initialY;
	private OnWheelViewListener onWheelViewListener;

	/** 手指离开后，滚动停止时对齐到最近的一项 */
	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newY = getScrollY();
			// Still moving: record the position and check again 50 ms later.
			if (initialY != newY) {
				initialY = newY;
				postDelayed(this, 50);
				return;
			}
			int rest = newY % itemHeight;
			if (rest != 0) {
				// Rounds to the nearest row: with 120 px rows, 250 snaps to 240, and 300 also
				// snaps to 240 since 60 is not above half; 301 snaps to 360.
				smoothScrollTo(0, newY - rest + (rest > itemHeight / 2 ? itemHeight : 0));
			}
		}
	};

	public SelectWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// 40 dp in pixels; all scroll arithmetic divides by this value.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Resets to the first real item; the scroll position is not changed here.
		selectedIndex = offset;
		refreshItemView();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/** 选中第 position 项（不含空项） */
	public void setSeletion(final int position) {
		selectedIndex = position + offset;
		refreshItemView();
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout; scrolling down by position rows puts that item
				// in the middle, since offset blanks sit above it.
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Exact height of 2*offset+1 rows; offset 1 with 120 px rows gives 360 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with 120 px rows and scroll 130, (130+60)/120 is 1, so
		// offset+1 is selected.
		int index = offset + (t + itemHeight / 2) / itemHeight;
		// Clamped so the blank padding rows are never selected.
		index = Math.max(offset, Math.min(index, items.size() - offset - 1));
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItemView();
			if (onWheelViewListener != null) {
				// Fires only when the index changes, with an index that counts the leading blanks.
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	}

	@Override
	public void fling(int velocityY) {
		// Divides fling speed by three so the wheel travels fewer rows.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			initialY = getScrollY();
			// Starts polling rather than snapping at once, because a fling may still be moving.
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#2D8CF0") : Color.GRAY);
		}
	}
}
