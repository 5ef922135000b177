/*
 * Shows a heart-rate report as a combined column and line chart over either the last seven days or
 * the current month, plus maximum, average and goal figures. onCreate reads the type and cycle
 * extras, sizes the chart for 7 or 31 slots, and then fetches daily sport logs for that range; the
 * week/month checkbox resizes and refetches the same way. The network callback stores the parsed
 * logs in sportsDayLogs, which generateData reads through the column and line builders, so the
 * chart follows the latest successful parse. numberOfPoints and numColumns must be set before
 * generateData runs, because both builders and the axis labels loop over them.
 */
package com.synevo.haier.activity.report;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.activity.healthplan.SportsDayLog;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Dateutils;
import com.synevo.haier.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.ComboLineColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

//心率报告
@ContentView(R.layout.heart_beat_report_layout)
public class HeartBeatReportActivity extends ReportBaseActivity {
	
	//周
	public static final String[] week = new String[]{"1","2","3","4","5","6","7"};
	//月
	public static final String[] month = new String[]{"1","2","3","4","5","6","7","8","9","10","11",
														  "12","13","14","15","16","17","18","19","20","21",
														  "22","23","24","25","26","27","28","29","30","31"};
	/**
	 * Draws one green column per slot for the average rate and one line for the maximum rate.
	 */
	@ViewInject(R.id.combo_line_chart)
	private ComboLineColumnChartView combo_line_chart;//组合图形图表视图，线和柱状图
	
	@ViewInject(R.id.static_heart_beat_title_textview)
	private TextView static_heart_beat_title_textview;//静态心率测试时间文本
	
	/**
	 * Rebuilt by every generateData call and handed to the chart view.
	 */
	private ComboLineColumnChartData chartData;//组合图形图表的数据
	private int numberOfLines = 1;//线条数量
	private int maxNumberOfLines = 1;//最大线条数量
	/**
	 * Slots on the x axis: 7 in week mode and 31 in month mode. It is kept equal to numColumns and
	 * must not exceed the length of the week or month label array, which generateData indexes by
	 * slot.
	 */
	private int numberOfPoints = 7;//点的个数
	private int numSubcolumns = 1;
	private int numColumns = numberOfPoints;//柱状图列的个数

	/**
	 * Sized maxNumberOfLines by numberOfPoints and reallocated whenever the slot count changes, so
	 * generateValues never writes past its end.
	 */
	private float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];//二维数组

	private boolean hasAxes = true;//是否将x，y轴显示出来
	private boolean hasAxesNames = true;//轴的名字
	private boolean hasPoints = false;//是否在图上画点
	private boolean hasLines = true;//是否在图上画线
	private boolean isCubic = false;
	private boolean hasLabels = false;//是否有标签
	/**
	 * Formats the date range shown in the title; weekDateFormat formats the request parameters
	 * instead.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	@ViewInject(R.id.day_or_week_textview)
	private TextView day_or_week_textview;
	
	@ViewInject(R.id.week_mon_checkbox)
	private CheckBox week_mon_checkbox;//周月切换的复选框
	
	@ViewInject(R.id.max_heart_textview)
	private TextView max_heart_textview;//最大心率
	
	@ViewInject(R.id.avg_heart_textview)
	private TextView avg_heart_textview;//平均心率
	
	@ViewInject(R.id.goal_heart_textview)
	private TextView goal_heart_textview;//目标达成文本
	
	/**
	 * Both come from the launching intent. For cycle, 1 is week and 2 is month, and the checkbox
	 * later overwrites it.
	 */
	private int type = 1;
	private int cycle = 1;//1周，2月
	
	private ArrayList<SportsDayLog> sportsDayLogs = new ArrayList<SportsDayLog>();
	/**
	 * Recomputed from zero on each successful response.
	 */
	private float maxHearBeat = 0;//最大的心跳
	private float avgHeartBeat = 0;//平均的心跳
	private float totalHeartBeat = 0;
	private DbUtils dbUtils;//数据库
	private SimpleDateFormat weekDateFormat = new SimpleDateFormat("yyyy-MM-dd");//服务器获取数据的格式
	private int preWeekCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection sets the content view from @ContentView and binds the @ViewInject fields, so
		// it must run before any view field is used.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		dbUtils = DbUtils.create(this);
		type = getIntent().getExtras().getInt("type");
		cycle = getIntent().getExtras().getInt("cycle");
		
		setTitle("心率报告");
		setRightImageView(R.drawable.calendar_icon_button_bg);
		setRightImageVisible(View.GONE);
		
		// Tapping a column or point shows its value in a toast.
		combo_line_chart.setOnValueTouchListener(new ValueTouchListener());

		//Generate some random values.
		if(1 == type){
			// Type 1 also fills in the title. Type 2 below sizes the chart the same way but leaves
			// the title unset.
			if(1 == cycle){
				// Seven days in all: six days before today through today.
				static_heart_beat_title_textview.setText(dateFormat.format(Dateutils.getPreDay(6)) + "-" + dateFormat.format(Dateutils.getToday()));
				numberOfPoints = 7;
				numColumns = numberOfPoints;
				// Reallocated so the second dimension matches the new slot count before
				// generateValues fills it.
				randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
				day_or_week_textview.setText("周");
				generateValues();
				generateData();
			}else if(2 == cycle){
				// Calendar.MONTH is zero-based, hence the +1 for display.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				static_heart_beat_title_textview.setText(year + "年" + month + "月");
				// Month mode uses 31 slots whatever the actual length of the month.
				numberOfPoints = 31;
				numColumns = numberOfPoints;
				randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
				day_or_week_textview.setText("月");
				generateValues();
				generateData();
			}
		}else if(2 == type){
			if(1 == cycle){
				numberOfPoints = 7;
				numColumns = numberOfPoints;
				randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
				day_or_week_textview.setText("周");
				generateValues();
				generateData();
			}else if(2 == cycle){
				numberOfPoints = 31;
				numColumns = numberOfPoints;
				randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
				day_or_week_textview.setText("月");
				generateValues();
				generateData();
			}
		}
		// Each switch resets cycle and the slot counts before refetching, because generateData in
		// the callback reads them.
		week_mon_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					preWeekCount += 1;
					cycle = 2;
					numberOfPoints = numColumns = 31;
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					static_heart_beat_title_textview.setText(year + "年" + month + "月");
					// The month range runs from the first day of the month to today. The string
					// from getFirstDayOfMonth is sent as is, while today goes through
					// weekDateFormat.
					refreshHeartBeatReport(Dateutils.getFirstDayOfMonth(), weekDateFormat.format(Dateutils.getToday()));
					day_or_week_textview.setText("月");
				}else{
					cycle = 1;
					numberOfPoints = numColumns = 7;
					static_heart_beat_title_textview.setText(dateFormat.format(Dateutils.getPreDay(6)) + "-" + dateFormat.format(Dateutils.getToday()));
					refreshHeartBeatReport(weekDateFormat.format(Dateutils.getPreDay(6)), weekDateFormat.format(Dateutils.getToday()));
					day_or_week_textview.setText("周");
				}
			}
			
		});
		// Initial fetch for the mode chosen by the extras. The checkbox listener only reacts to
		// later changes, so this call loads the first data.
		refreshHeartBeatReport(2 == cycle ? Dateutils.getFirstDayOfMonth() : weekDateFormat.format(Dateutils.getPreDay(6)), weekDateFormat.format(Dateutils.getToday()));
	}
	
	/**
	 * 刷新心率报告视图
	 */
	private void refreshHeartBeatReport(String begintime,String endtime){
		// Nothing is requested without a logged-in user, so the chart keeps the empty columns
		// built from the initially empty list.
		if(null != Utils.getUser(this)){
			String url = Constants.URL.get_sports_list_day + Utils.getUser(this).getTelephone() + "&begintime=" + begintime + "&endtime=" + endtime;
			// Logs only the text before the first '?', which leaves the query parameters out of
			// the log.
			Log.i("tag", "refreshHeartBeatReport ===url == "+url.split("\\?")[0]);
			HttpClient.get(this, url, new HttpCallback() {
				
				@Override
				public void onSuccess(HttpResult httpResult) {
					try{
						Calendar calendar = Calendar.getInstance();
						Gson gson = new Gson();
						// The results are serialised and parsed again to turn the generic result
						// object into a typed SportsDayLog list.
						sportsDayLogs = gson.fromJson(gson.toJson(httpResult.getResults()), new TypeToken<ArrayList<SportsDayLog>>(){}.getType());
						// Reset first so that a refetch does not add onto the previous range's
						// figures.
						totalHeartBeat = 0;
						maxHearBeat =0;
						// Only status "100" with at least one log updates the text views;
						// otherwise they keep their earlier text, while the chart is still rebuilt
						// below.
						if("100".equals(httpResult.getStatus()) && sportsDayLogs.size() > 0){
							//累加平均心率，并求出最大心率
							for(SportsDayLog bean : sportsDayLogs){
								// Example: avgrate values 70, 80 and 75 give a total of 225, and
								// 225 / 3 shows as 75 bpm. Maxrate values 120 and 135 leave
								// maxHearBeat at 135.
								totalHeartBeat += Float.valueOf(bean.getAvgrate());
								if(maxHearBeat < Float.valueOf(bean.getMaxrate())){
									maxHearBeat = Float.valueOf(bean.getMaxrate());
								}
							}
							max_heart_textview.setText((int)maxHearBeat + " bpm");
							// The cast truncates rather than rounds, so an average of 74.9 shows
							// as 74.
							avg_heart_textview.setText((int)(totalHeartBeat / sportsDayLogs.size()) + " bpm");
							goal_heart_textview.setText(String.valueOf(0)+" bpm");
						}
						// Runs even when the status check fails, so the chart always matches the
						// list just parsed.
						generateData();
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onError(HttpResult httpResult) {
				}
			});
		}
	}
	/**
	 * Generates values for columns and lines, remember to initialise all needed lines and columns before this method.
	 */
	private void generateValues() {
		// Each entry becomes Math.random() * 50 + 5, so it lies from 5 up to, but not including,
		// 55.
		for (int i = 0; i < maxNumberOfLines; ++i) {
			for (int j = 0; j < numberOfPoints; ++j) {
				randomNumbersTab[i][j] = (float) Math.random() * 50f + 5;
			}
		}
	}

	/**
	 * Generates data for combo lina column chart.
	 */
	private void generateData() {
		// Both series are built from sportsDayLogs and the current slot counts.
		chartData = new ComboLineColumnChartData(generateColumnData(), generateLineData());
		if (hasAxes) {
			Axis axisX = new Axis();//x轴
			// Only the y axis draws grid lines.
			Axis axisY = new Axis().setHasLines(true);//y轴
			if (hasAxesNames) {
				axisX.setName("天");//x轴名字
				axisY.setName("心率");//y轴名字
			}
			chartData.setAxisXBottom(axisX);
			chartData.setAxisYLeft(axisY);
		} else {
			chartData.setAxisXBottom(null);
			chartData.setAxisYLeft(null);
		}
		// This replaces the bottom axis set above with one labelled from week or month, so the
		// replacement carries no axis name. Slot i gets week[i] or month[i]; for example, slot 0
		// shows "1".
		if(1 == cycle){//周
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			for (int i = 0; i < numColumns; ++i) {
				for (int j = 0; j < numberOfPoints; ++j) {
					axisValues.add(new AxisValue(i,week[i].toCharArray()));
				}
			}
			chartData.setAxisXBottom(new Axis(axisValues));
		}else if(2 == cycle){//月
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			for (int i = 0; i < numColumns; ++i) {
				for (int j = 0; j < numberOfPoints; ++j) {
					axisValues.add(new AxisValue(i,month[i].toCharArray()));
				}
			}
			chartData.setAxisXBottom(new Axis(axisValues));
		}
		
		combo_line_chart.setComboLineColumnChartData(chartData);//设置组合图形图表的数据
		// Called after the data is set, so the fixed height range applies to the new chart.
		resetViewport();

	}

	/**
	 * Sets the viewport height range to (40,172).
	 */
	private void resetViewport() {
		// Copies the current viewport to keep its horizontal range and fixes only the vertical
		// one. Setting it as the maximum too keeps zoom and scroll within 40 to 172, and values
		// outside that range fall off the view.
		final Viewport v = new Viewport(combo_line_chart.getCurrentViewport());
		v.bottom = 40;
		v.top = 172;
		combo_line_chart.setMaximumViewport(v);
		combo_line_chart.setCurrentViewport(v);
	}

	/**
	 * Generates columns data.
	 */
	private ColumnChartData generateColumnData() {
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;//一列有多少个子列
		// One column per slot. Slot i takes the i-th log by list order, not by its date, so three
		// logs fill slots 0 to 2 and slots 3 to 6 stay empty.
		for (int i = 0; i < numColumns; ++i) {

			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {
				try{
					if(i < sportsDayLogs.size()){
						// A non-numeric avgrate throws and is caught, which leaves that column
						// empty.
						values.add(new SubcolumnValue(Float.valueOf(sportsDayLogs.get(i).getAvgrate()), Utils.COLOR_GREEN));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			columns.add(new Column(values));//每一天
		}

		return new ColumnChartData(columns);
	}

	/**
	 * Generates lines data.
	 */
	private LineChartData generateLineData() {

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numberOfLines; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			// Point j uses the j-th log's maxrate at x = j. Slots beyond the log count get no
			// point, so the line ends at the last log.
			for (int j = 0; j < numberOfPoints; ++j) {
				try{
					if(j < sportsDayLogs.size()){
						values.add(new PointValue(j, Float.valueOf(sportsDayLogs.get(j).getMaxrate())));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			Line line = new Line(values);
			// The colour is chosen by line index from Utils.COLORS.
			line.setColor(Utils.COLORS[i]);
			line.setCubic(isCubic);
			line.setHasLabels(hasLabels);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			lines.add(line);
		}

		return new LineChartData(lines);

	}

	/**
	 * 点击触摸监听
	 */
	private class ValueTouchListener implements ComboLineColumnChartOnValueSelectListener {

		/**
		 * Column taps report the average rate and point taps the maximum, matching what each
		 * series was built from.
		 */
		@Override
		public void onColumnValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
			Toast.makeText(HeartBeatReportActivity.this, "平均心率: " + value.getValue(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPointValueSelected(int lineIndex, int pointIndex, PointValue value) {
			//lineIndex为点击的线，pointIndex为x轴
			Toast.makeText(HeartBeatReportActivity.this, "最高心率: " + value.getY(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onValueDeselected() {
		}

	}
	
	@Override
	public void rightImageViewOnClick(View view) {
		// The right icon is set to GONE in onCreate, so this only runs if it is made visible
		// again.
		initPopWindow(getTestData(),view);
	}
	
	/**
	 * A fixed list of ten month labels for the picker.
	 */
	private String[] getTestData(){
		return new String[]{"2015年09月","2015年08月","2015年07月","2015年06月","2015年05月",
										  "2015年04月","2015年03月","2015年02月","2015年01月","2014年12月"};
	}
	
	/**
	 * 初始化右上角的日期选择下拉框
	 */
	private void initPopWindow(final String[] data,View view){
		LinearLayout ll_content = new LinearLayout(this);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		ll_content.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		// The popup is 320 px wide, and its height wraps rows of 320 by 104 px.
		final PopupWindow popview = new PopupWindow(ll_content , 320, ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int i = 0;i < data.length;i++){
			TextView tv_content = new TextView(this);
			tv_content.setText(data[i]);
			tv_content.setTextSize(18f);
			tv_content.setBackgroundResource(R.drawable.date_select_bg);
			tv_content.setGravity(Gravity.CENTER);
			tv_content.setLayoutParams(new LinearLayout.LayoutParams(320, 104));
			tv_content.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Picking a row only retitles the report and requests no new data.
					static_heart_beat_title_textview.setText(((TextView)v).getText().toString());
					popview.dismiss();
				}
				
			});
			ll_content.addView(tv_content);
		}
		// Outside touches dismiss the popup; the transparent background drawable is set so that
		// this works.
		popview.setOutsideTouchable(true);
		popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Slides the list down from one own-height above into place over 500 ms.
		TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f );
		ani.setDuration(500);
		ll_content.startAnimation(ani);
		// Anchored below the tapped view, shifted 20 px left and aligned with Gravity.RIGHT.
		popview.showAsDropDown(view,-20,0,Gravity.RIGHT);
	}
}
