/*
 * Sets up three numeric wheels for year, month and day and keeps the day wheel's range matched to
 * the chosen month. Positions are indexes: the year index is the year minus 1900 and the month
 * index is the 0-based month, while the day wheel is rebuilt whenever the year or month changes.
 * screenheight has to be set before initDateTimePicker for the text size to apply.
 */
package com.synevo.haier.view.time;

import java.util.Calendar;

import android.view.View;

import com.dalvemex.activity.R;

/**
 * 日期选择：驱动 view 中 year、month、day 三个滚轮（布局 timepicker）
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	public int screenheight;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
	}

	/**
	 * @param month 从 0 开始的月份
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCurrentItem(month);
		// Must run before choosing a day, so the day wheel has an adapter sized to the month.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// 年或月改变时，更新当月的天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Added after the initial positions are set, so setting them does not fire updateDays.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		// 根据屏幕高度设置字体大小
		int textSize = screenheight / 25;
		// Zero when screenheight was never set, in which case wheel text sizes are left alone;
		// 1920 px gives 76.
		if (textSize > 0) {
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
		}
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time, so only the year, the month and day 1 are set; for 2024
		// and month index 1 the maximum is 29.
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/** 选中的日期，格式 yyyy-MM-dd */
	public String getTime() {
		// Indexes become numbers: 124, 1 and 8 give 2024-02-09.
		return String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
