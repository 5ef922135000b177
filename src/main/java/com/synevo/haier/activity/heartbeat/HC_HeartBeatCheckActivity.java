/*
 * Live heart rate check: a broadcast receiver takes device data packets, pulls out the rate and,
 * for longer packets, step, calorie, distance and time counters. Each valid rate is recorded,
 * coloured against the target range saved in settings and redrawn on a chart that shows the target
 * midpoint as a flat line and the latest rates as a filled line. The finish button passes the
 * counters, the plan extras and both rate lists to the end screen and closes this one. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.synevo.haier.activity.heartbeat;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.ByteUtils;
import com.synevo.haier.util.Utils;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 心率检测：实时心率与目标心率范围对比，并画出最近的心率曲线
 */
@ContentView(R.layout.hc_heart_beat_check_layout)
public class HC_HeartBeatCheckActivity extends HeartBeatBaseActivity {

	@ViewInject(R.id.goal_heart_beat_textview)
	private TextView goal_heart_beat_textview;

	@ViewInject(R.id.real_time_heart_beat_value_textview)
	private TextView real_time_heart_beat_value_textview;

	@ViewInject(R.id.hc_ecg_chartview)
	private LineChartView hc_ecg_chartview;

	@ViewInject(R.id.start_check_button)
	private Button start_check_button;

	/**
	 * Chart window: showDataList holds at most this many recent rates, while allDataList keeps
	 * every recorded rate.
	 */
	private int numberOfPoints = 21;
	private ArrayList<Integer> showDataList = new ArrayList<Integer>();
	private ArrayList<Integer> allDataList = new ArrayList<Integer>();

	/**
	 * Target range read from preferences in onCreate; both default to 0 when unset, in which case
	 * every accepted rate counts as above the range.
	 */
	private int safeLowHeartBeat;
	private int safeHighHeartBeat;
	/**
	 * Activity counters, set only from 18-byte packets and forwarded unchanged at finish; they
	 * stay 0 if no such packet arrives.
	 */
	private int stepNumber;
	private int runTime;
	private int calorie;
	private int distance;

	private String content_explain;
	private String sport_plan_id;
	private String DoheartRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle("心率检测");
		setRightImageVisible(View.INVISIBLE);
		content_explain = getIntent().getStringExtra("content_explain");
		sport_plan_id = getIntent().getStringExtra("sport_plan_id");
		DoheartRate = getIntent().getStringExtra("DoheartRate");
		// 开始界面保存的目标心率范围
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		safeLowHeartBeat = settings.getInt("hc_heartbeat_setting_safe_low_value", 0);
		safeHighHeartBeat = settings.getInt("hc_heartbeat_setting_safe_high_value", 0);
		goal_heart_beat_textview.setText("目标心率    " + safeLowHeartBeat + " - " + safeHighHeartBeat + "bpm");
		// A resting rate passed in the intent becomes the first recorded point whenever it is
		// above 0, since only the receiver applies the under-40 filter.
		int heartnum = getIntent().getIntExtra("heartnum", 0);// 静息心率
		if (heartnum > 0) {
			showRate(heartnum);
		}
		// Automatic viewport calculation is off so the fixed viewport set in drawLine keeps the
		// axes steady between updates.
		hc_ecg_chartview.setViewportCalculationEnabled(false);
		drawLine();
		// Listens only for data-available broadcasts; a receiver registered this way runs on the
		// main thread, so it can update views directly.
		registerReceiver(mGattUpdateReceiver, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(mGattUpdateReceiver);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] data = intent.getByteArrayExtra("data");
			int rate = 0;
			// A 2-byte packet carries the rate in its second byte.
			if (data != null && data.length == 2) {
				rate = ByteUtils.byteToInt(data[1]);
			}
			if (data != null && data.length == 18) {
				// In an 18-byte packet each counter takes three bytes that are passed to
				// bytesToInt in reverse order (bytes 5, 4, 3 for steps), and the rate sits at
				// index 15.
				stepNumber = ByteUtils.bytesToInt(new byte[] { data[5], data[4], data[3] });
				calorie = ByteUtils.bytesToInt(new byte[] { data[8], data[7], data[6] });
				distance = ByteUtils.bytesToInt(new byte[] { data[11], data[10], data[9] });
				runTime = ByteUtils.bytesToInt(new byte[] { data[14], data[13], data[12] });
				rate = ByteUtils.byteToInt(data[15]);
			}
			// Rates under 40, including null packets or packets of any other length that leave
			// rate at 0, only show 0 and are neither recorded nor drawn.
			if (rate < 40) {// 无效心率
				real_time_heart_beat_value_textview.setText("0");
			} else {
				showRate(rate);
				drawLine();
			}
		}
	};

	/** 记录并显示心率：低于目标蓝色，高于目标红色，范围内绿色 */
	private void showRate(int rate) {
		// allDataList keeps growing; showDataList drops its oldest entry once it holds
		// numberOfPoints, so with 21 points a 22nd rate removes the first before being appended.
		allDataList.add(rate);
		if (showDataList.size() >= numberOfPoints) {
			showDataList.remove(0);
		}
		showDataList.add(rate);
		real_time_heart_beat_value_textview.setText(String.valueOf(rate));
		// Both bounds count as in range: for a range of 100 to 140, 100 and 140 show green, 99
		// blue and 141 red.
		if (rate < safeLowHeartBeat) {
			real_time_heart_beat_value_textview.setTextColor(Color.BLUE);
		} else if (rate > safeHighHeartBeat) {
			real_time_heart_beat_value_textview.setTextColor(Color.RED);
		} else {
			real_time_heart_beat_value_textview.setTextColor(Utils.COLOR_GREEN);
		}
	}

	/** 第一条线为目标中间值，第二条为最近的心率 */
	private void drawLine() {
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> target = new ArrayList<PointValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int i = 0; i < numberOfPoints; i++) {
			// Integer division gives the midpoint: a range of 100 to 135 draws at 117.
			target.add(new PointValue(i, (safeLowHeartBeat + safeHighHeartBeat) / 2));
		}
		for (int i = 0; i < showDataList.size(); i++) {
			// Rates sit at x 0 up to size minus 1, so once the window is full the newest rate is
			// always at x 20.
			values.add(new PointValue(i, showDataList.get(i)));
		}
		lines.add(new Line(target).setColor(Utils.COLORS[0]).setHasPoints(false));
		lines.add(new Line(values).setColor(Utils.COLORS[1]).setHasPoints(false).setFilled(true));
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		// Builds 27 Y-axis labels from 40 to 170 in steps of 5.
		for (int i = 0; i < 27; i++) {
			axisValues.add(new AxisValue(40 + i * 5));
		}
		LineChartData data = new LineChartData(lines);
		data.setAxisYLeft(new Axis(axisValues).setHasLines(true).setName("心率"));
		// A negative infinite base value makes the rate line's fill reach the bottom of the chart
		// rather than stopping at 0.
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		hc_ecg_chartview.setLineChartData(data);
		// Viewport takes left, top, right, bottom: x from 0 to 20 fits the 21 points and y from 40
		// to 180 covers the labelled axis.
		Viewport v = new Viewport(0, 180, 20, 40);
		hc_ecg_chartview.setMaximumViewport(v);
		hc_ecg_chartview.setCurrentViewport(v);
	}

	@OnClick(R.id.start_check_button)
	private void finishCheck(View view) {
		Intent intent = new Intent(this, HC_HeartBeatCheckEndActivity.class);
		intent.putExtra("stepNumber", stepNumber);
		intent.putExtra("runTime", runTime);
		intent.putExtra("calorie", calorie);
		intent.putExtra("distance", distance);
		// Plan extras are forwarded only when non-empty, so the end screen sees them as absent
		// rather than empty.
		if (!TextUtils.isEmpty(content_explain)) {
			intent.putExtra("content_explain", content_explain);
		}
		if (!TextUtils.isEmpty(sport_plan_id)) {
			intent.putExtra("sport_plan_id", sport_plan_id);
		}
		if (!TextUtils.isEmpty(DoheartRate)) {
			intent.putExtra("DoheartRate", DoheartRate);
		}
		intent.putIntegerArrayListExtra("showDataList", showDataList);
		intent.putIntegerArrayListExtra("allDataList", allDataList);
		startActivity(intent);
		// Finishing also leads to onDestroy, which unregisters the receiver.
		finish();
	}
}
