/*
 * Shows the result screen at the end of a heart-rate check. onCreate reads the workout values, two
 * sample lists and DoheartRate from the extras. It works out the maximum and integer average of
 * allDataList and derives a target heart rate from DoheartRate and per-user preferences. A line
 * chart then shows a flat target line next to up to 21 samples from showDataList. The target must
 * be set before initView, because drawLine reads targetAverageHeartBeat. The to_borg button sends
 * the summary on to BorgIndexActivity.
 */
package com.synevo.haier.activity.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.util.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

@ContentView(R.layout.hc_heart_beat_check_end_layout)
public class HC_HeartBeatCheckEndActivity extends HeartBeatCheckActivity{
	private static int START = 100;
	
	private static int STOP = 101;
	
	@ViewInject(R.id.hc_ecg_chartview)
	private LineChartView hc_ecg_chartview;
	
	@ViewInject(R.id.to_borg_button)
	private Button to_borg_button;
	
	@ViewInject(R.id.max_heart_beat_layout)
	private LinearLayout max_heart_beat_layout;
	
	@ViewInject(R.id.average_heart_beat_layout)
	private LinearLayout average_heart_beat_layout;
	
	@ViewInject(R.id.max_heart_beat_value_textview)
	private TextView max_heart_beat_value_textview;
	
	@ViewInject(R.id.average_heart_beat_value_textview)
	private TextView average_heart_beat_value_textview;
	
	
	@ViewInject(R.id.goal_heart_beat_textview)
	private TextView goal_heart_beat_textview;
	
	private int numberOfLines = 2;
	private int maxNumberOfLines = 4;
	/**
	 * 21 points fill x positions 0 to 20, the same horizontal range resetViewport fixes.
	 */
	private int numberOfPoints = 21;

	private boolean drawSingleLine = false;
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = false;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = true;
	private boolean hasLabels = false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	
	private boolean stopFlag = false;
	private boolean checkingFlag = false;//心率检测是否已经开始
	private ArrayList<Integer> showDataList = new ArrayList<Integer>();
	private ArrayList<Integer> allDataList = new ArrayList<Integer>();
	
	private LineChartData data;
	
	//记录结束时的最大心率
	private int maxHeartBeat = 0;
	
	//记录结束时的平均心率
	private int averageHeartBeat = 0;
	private int totalHeartBeat = 0;
	
	private SharedPreferences settings;
	/**
	 * Target mode read from preferences; 1 and 2 set a goal, and any other value leaves the goal
	 * text unchanged and the target at 0.
	 */
	private int selected = 1;
	private int desHeartBeat = 0; 
	private int safeLowHeartBeat = 0;
	private int safeHighHeartBeat = 0;
	private int targetAverageHeartBeat = 0;
	
	private int stepNumber;
	private int runTime;
	private int calorie;
	private int distance;
	
	private String content_explain;
	private String DoheartRate;
	//运动计划ID
	private String sport_plan_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// settings must be assigned before initHeartBeatValue, which reads every goal value from
		// it.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		setTitle("心率检测");
		setRightImageVisible(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			stepNumber = bundle.getInt("stepNumber",0);
			runTime = bundle.getInt("runTime",0);
			calorie = bundle.getInt("calorie", 0);
			distance = bundle.getInt("distance", 0);
			content_explain = bundle.getString("content_explain");
			sport_plan_id = bundle.getString("sport_plan_id");
			// getIntegerArrayList returns null for a missing key, which is why both lists are
			// null-checked before use.
			showDataList = bundle.getIntegerArrayList("showDataList");
			allDataList = bundle.getIntegerArrayList("allDataList");
			DoheartRate = bundle.getString("DoheartRate");
		}
		initHeartBeatValue();
		// Averages with integer division, for example samples 80, 90, 95 give max 95, total 265,
		// average 88. The size check keeps the division from running on an empty list; with no
		// samples both values stay 0 and their text views are left as they are.
		if(allDataList!=null && allDataList.size()>0){
			for(int i =0;i<allDataList.size();i++){
				if(maxHeartBeat<allDataList.get(i)){
					maxHeartBeat = allDataList.get(i);
				}
				totalHeartBeat += allDataList.get(i);
			}
			averageHeartBeat = totalHeartBeat/allDataList.size();
			max_heart_beat_value_textview.setText(maxHeartBeat+"");
			average_heart_beat_value_textview.setText(averageHeartBeat+"");
		}
		initView();
	}
	
	private void initHeartBeatValue(){
		// Each preference key starts with the user's telephone, so every user keeps separate
		// settings; with no user the key has no prefix.
		selected = settings.getInt((Utils.getUser(this) ==null ? "":Utils.getUser(this).getTelephone()) +"_hc_heartbeat_setting_selected",1);
		desHeartBeat = settings.getInt((Utils.getUser(this) ==null ? "":Utils.getUser(this).getTelephone()) +"_hc_heartbeat_setting_des_value",0);
		safeLowHeartBeat = settings.getInt((Utils.getUser(this) ==null ? "":Utils.getUser(this).getTelephone()) +"_hc_heartbeat_setting_safe_low_value",0);
		safeHighHeartBeat = settings.getInt((Utils.getUser(this) ==null ? "":Utils.getUser(this).getTelephone()) +"_hc_heartbeat_setting_safe_high_value",0);
		// DoheartRate must be integer text, or parseInt throws NumberFormatException. For "120"
		// the range shown is 120 - 130 and the target is (120+130)/2 = 125.
		if(selected == 1 && !TextUtils.isEmpty(DoheartRate)){
			goal_heart_beat_textview.setText("目标心率    "+DoheartRate+" - "+(Integer.parseInt(DoheartRate)+10)+"bpm");
			targetAverageHeartBeat = (Integer.parseInt(DoheartRate)+(Integer.parseInt(DoheartRate)+10))/2;
		}else if(selected == 2){
			if(DoheartRate!= null && !"".equals(DoheartRate)){
				goal_heart_beat_textview.setText("目标心率    "+DoheartRate+" - "+(Integer.parseInt(DoheartRate)+10)+"bpm");
				targetAverageHeartBeat = (Integer.parseInt(DoheartRate)+(Integer.parseInt(DoheartRate)+10))/2;
			}else{
				// Without DoheartRate in mode 2, the saved safe bounds are used, for example 100
				// and 140 give a target of 120.
				goal_heart_beat_textview.setText("目标心率    "+safeLowHeartBeat+" 到 "+safeHighHeartBeat+"bpm");
				targetAverageHeartBeat = (safeLowHeartBeat+safeHighHeartBeat)/2;
			}
		}
	}
	
	private void initView(){
		// Tapping a plotted point shows its heart-rate value in a toast.
		hc_ecg_chartview.setOnValueTouchListener(new LineChartOnValueSelectListener() {
			
			@Override
			public void onValueDeselected() {}
			
			@Override
			public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
				Toast.makeText(HC_HeartBeatCheckEndActivity.this, "心率: " + value.getY(), Toast.LENGTH_SHORT).show();
			}
		});
		generateValues();
		generateData();
		// Disable viewport recalculations.
		hc_ecg_chartview.setViewportCalculationEnabled(false);
		resetViewport();
	}
	
	private void generateValues() {
	}

	/**
	 * Restores the style flags to single-line defaults and reapplies the viewport. It does not
	 * rebuild the chart data, so drawLine must run again for the flags to show.
	 */
	private void reset() {
		numberOfLines = 1;

		hasAxes = true;
		hasAxesNames = true;
		hasLines = true;
		hasPoints = false;
		shape = ValueShape.CIRCLE;
		isFilled = true;
		hasLabels = false;
		isCubic = false;
		hasLabelForSelected = false;

		hc_ecg_chartview.setValueSelectionEnabled(hasLabelForSelected);

		resetViewport();
	}
	
	/**
	 * Copies the current maximum viewport and overwrites all four bounds. Setting both the maximum
	 * and the current viewport to the same window means the visible area is the whole allowed
	 * range: y from 40 to 180, x from 0 to 20.
	 */
	private void resetViewport() {
		// Reset viewport height range to (40,180)
		final Viewport v = new Viewport(hc_ecg_chartview.getMaximumViewport());
		v.bottom =40f;
		v.top = 180f;
		v.left = 0;
		v.right = 20;
		hc_ecg_chartview.setMaximumViewport(v);
		hc_ecg_chartview.setCurrentViewport(v);
	}

	private void generateData() {
		if (drawSingleLine) {
			drawLine(1);
		} else {
			drawLine(numberOfLines);
		}
	}

	/**
	 * The Y axis gets 27 labelled values, 40, 45 and so on up to 40+26*5 = 170. Each line's colour
	 * is taken from Utils.COLORS by its index.
	 */
	private void drawLine(int lineNumbers) {
		List<Line> lines = new ArrayList<Line>();
		List<AxisValue> axisValue = new ArrayList<AxisValue>();
		for( int i = 0 ; i< 27; i++){
			axisValue.add(new AxisValue(40+i*5));
		}
		
		for (int i = 0; i < lineNumbers; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			if(i==0){
				for (int j = 0; j < numberOfPoints; ++j) {
					// A flat line at the target value across all 21 positions. With a target of 0
					// it lies below the visible bottom of 40.
					values.add(new PointValue(j, targetAverageHeartBeat));
				}
			}else{
				if(showDataList!=null && showDataList.size()>0){
					// Plots at most the first 21 samples: 30 samples give points at x 0 to 20, and
					// 5 samples give points at x 0 to 4.
					for (int j = 0; j < ((showDataList.size()<21) ? showDataList.size() : 21); ++j) {
						values.add(new PointValue(j, showDataList.get(j)));
					}
				}
			}
			Line line = new Line(values);
			line.setColor(Utils.COLORS[i]);
			line.setShape(shape);
			line.setCubic(isCubic);
			if(i==0){
				// Only the sample lines use the isFilled flag; the target line is always drawn
				// unfilled.
				line.setFilled(false);
			}else{
				line.setFilled(isFilled);
			}
			line.setHasLabels(hasLabels);
			line.setHasLabelsOnlyForSelected(hasLabelForSelected);//在触摸的时候才显示值
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			
			lines.add(line);
		}

		data = new LineChartData(lines);

		if (hasAxes) {
			Axis axisX = new Axis();
			Axis axisY = new Axis(axisValue).setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("");
				axisY.setName("心率");
			}
			// An X axis object is built, but the bottom axis is set to null in both branches, so
			// no X axis is drawn.
			data.setAxisXBottom(null);
			data.setAxisYLeft(axisY);
		} else {
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}
		// A base value of negative infinity makes the fill under a line run to the lower edge of
		// the chart area.
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		hc_ecg_chartview.setLineChartData(data);
	}

	/**
	 * Needs data to be set by drawLine first. Math.random() times 100 gives target Y values in [0,
	 * 100).
	 */
	private void prepareDataAnimation() {
		for (Line line : data.getLines()) {
			for (PointValue value : line.getValues()) {
				// Only the Y target is randomized; X stays unchanged.
				value.setTarget(value.getX(), (float) Math.random() * 100);
			}
		}
	}
	
	/**
	 * Sends runTime under the "sporttime" key that BorgIndexActivity reads. The max and average
	 * are the values computed in onCreate, or 0 when there were no samples; stepNumber and the
	 * sample lists are not passed on.
	 */
	@OnClick(R.id.to_borg_button)
	private void toBorg(View view){
		Bundle bundle = new Bundle();
		bundle.putInt("avgrate", averageHeartBeat);
		bundle.putInt("maxrate", maxHeartBeat);
		bundle.putInt("distance", distance);
		bundle.putInt("calorie", calorie);
		bundle.putInt("sporttime", runTime);
		if(!TextUtils.isEmpty(content_explain)){
			bundle.putString("content_explain", content_explain);
		}
		if(!TextUtils.isEmpty(sport_plan_id)){
			bundle.putString("sport_plan_id", sport_plan_id);
		}
		startActivity(this,BorgIndexActivity.class,bundle);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
