/*
 * Shows a step, calorie, distance and exercise-time log in a day view and a week view, switched by
 * day_week_checkbox. The day view fills its numbers from the first stored Exercise row. While it
 * shows today, it also updates them from Bluetooth data broadcasts, which are requested on resume
 * and stopped on stop. Choosing a day or week range sends an HTTP query for RateRecord rows, sums
 * them into the same text views and redraws the pie chart with one slice per row. preDayCount,
 * preWeekCount and the checkbox state are shared by the navigation handlers, the toggle listener
 * and the broadcast receiver. The title-bar menu opens goal settings or shares text and a
 * screenshot through the IWXAPI client.
 */
package com.synevo.haier.activity.sports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.synevo.haier.bean.Exercise;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.RateRecord;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.ByteUtils;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Dateutils;
import com.synevo.haier.util.ScreenInfo;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.RoundProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

@ContentView(R.layout.sports_log_layout)
/**
 * 运动日志activity
 * **/
public class SportsLogActivity extends SportsLogBaseActivity{
	
	@ViewInject(R.id.week_sports_layout)
	private LinearLayout week_sports_layout;//周视图界面
	
	@ViewInject(R.id.day_sports_layout)
	private FrameLayout day_sports_layout;//日视图界面
	
	@ViewInject(R.id.day_or_week_textview)
	private TextView day_or_week_textview;//天或者周
	
	@ViewInject(R.id.pre_imageview)
	private ImageView pre_imageview;//前一天
	
	@ViewInject(R.id.next_imageview)
	private ImageView next_imageview;//未来一天
	
	@ViewInject(R.id.date_title)
	private TextView date_title;//时间标题栏
	
	@ViewInject(R.id.roundProgressBar)
	private RoundProgressBar roundProgressBar;
	
	@ViewInject(R.id.pie_chart)
	private PieChartView pie_chart;
	
	@ViewInject(R.id.day_week_checkbox)
	private CheckBox day_week_checkbox;//日视图和周视图切换的复选框
	
	@ViewInject(R.id.calorieTextview)
	private TextView calorieTextview;//卡路里
	
	@ViewInject(R.id.runTimeTextview)
	private TextView runTimeTextview;//运动时间
	
	@ViewInject(R.id.distanceTextview)
	private TextView distanceTextview;//里程
	
	@ViewInject(R.id.comp_bushu_textview)
	private TextView comp_bushu_textview;//完成步数
	
	@ViewInject(R.id.total_run_time_textview)
	private TextView total_run_time_textview;//总运动时间
	
	
	/**
	 * Pie data rebuilt by generateData each time it runs; it is never updated in place.
	 */
	private PieChartData data;	
	/**
	 * Formats dates for the on-screen title, while weekDateFormat formats the begintime and
	 * endtime query parameters.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat weekDateFormat = new SimpleDateFormat("yyyy-MM-dd");//网络传输
	private Date showDayDate;
	/**
	 * Days back from today in the day view; 0 means today, which is the only case where live
	 * Bluetooth data is shown.
	 */
	private int preDayCount=0;//日视图前的天数
	/**
	 * Weeks back in the week view; the next button stops decrementing at 0, so neither counter
	 * goes negative.
	 */
	private int preWeekCount=0;//周视图前7天的数量
	private ProgressDialog mProgressDialog;
	private SharedPreferences share;
	/**
	 * Step goal as text, parsed whenever progress is computed; a non-numeric value makes that
	 * parse throw.
	 */
	private String desBushu = "10000";
	/**
	 * Records from the latest successful fetch, indexed by generateData for slices; onSuccess
	 * replaces a null parse result with an empty list.
	 */
	private ArrayList<RateRecord> rateRecord=new ArrayList<RateRecord>();
	private PopupWindow popupWindow;
	
	@ViewInject(R.id.des_bushu_textview)
	private TextView des_bushu_textview;
	private IWXAPI api;
	private DbUtils dbUtils;
	/**
	 * Captured once, when the class is loaded.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Edge length in pixels of the square thumbnail attached to a shared image.
	 */
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Moves the range back or forward and fetches it. Week ranges span offsets count*7+6 down to
	 * count*7, so count 1 covers offsets 13 to 7. Forward moves stop at the current day or week.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pre_imageview:
				if(day_week_checkbox.isChecked()){
					preWeekCount = preWeekCount+1;
					// The same two offsets feed both the title and the query, so the shown range
					// matches the fetched one.
					date_title.setText(dateFormat.format(Dateutils.getPreDay(preWeekCount*7+6))+"至"+dateFormat.format(Dateutils.getPreDay(preWeekCount*7)));
					getSportsLogFromNet(weekDateFormat.format(Dateutils.getPreDay(preWeekCount*7+6)),weekDateFormat.format(Dateutils.getPreDay(preWeekCount*7)));
				}else{
					preDayCount = preDayCount + 1;
					date_title.setText(dateFormat.format(Dateutils.getPreDay(preDayCount)));
					getSportsLogFromNet(weekDateFormat.format(Dateutils.getPreDay(preDayCount)),weekDateFormat.format(Dateutils.getPreDay(preDayCount)));
				}
				break;
			case R.id.next_imageview:
				if(day_week_checkbox.isChecked()){
					if(preWeekCount > 0){
						preWeekCount = preWeekCount - 1;
						date_title.setText(dateFormat.format(Dateutils.getPreDay(preWeekCount*7+6))+"至"+dateFormat.format(Dateutils.getPreDay(preWeekCount*7)));
						getSportsLogFromNet(weekDateFormat.format(Dateutils.getPreDay(preWeekCount*7+6)),weekDateFormat.format(Dateutils.getPreDay(preWeekCount*7)));
					}
				}else{
					if(preDayCount > 0){
						preDayCount = preDayCount - 1;
						date_title.setText(dateFormat.format(Dateutils.getPreDay(preDayCount)));
						getSportsLogFromNet(weekDateFormat.format(Dateutils.getPreDay(preDayCount)),weekDateFormat.format(Dateutils.getPreDay(preDayCount)));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sports_log_layout);
		super.onCreate(savedInstanceState);
		
		// Local store read by refreshViewDataFromDB for the day view.
		dbUtils = DbUtils.create(this);
		share = getSharedPreferences("setting", Context.MODE_PRIVATE);
		//目标步数
		desBushu = share.getString(Utils.getUser(this)!=null ? Utils.getUser(this).getTelephone()+"_bushu" : "bushu", "10000");
		//注册微信
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
		api.registerApp(Constants.APP_ID);
		initView();
		
		//给day_week_checkbox设置监听
		day_week_checkbox.setChecked(false);
		week_sports_layout.setVisibility(View.GONE);
		day_sports_layout.setVisibility(View.VISIBLE);
		showDayDate = Dateutils.getToday();
		date_title.setText(dateFormat.format(showDayDate));
		day_or_week_textview.setText("日");
		day_week_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle resets the counter of the view it opens, so switching always returns
				// to the current day or the last seven days.
				if(isChecked){
					week_sports_layout.setVisibility(View.VISIBLE);
					day_sports_layout.setVisibility(View.GONE);
					day_or_week_textview.setText("周");
					preWeekCount = 0;
					date_title.setText(dateFormat.format(Dateutils.getPreDay(6))+"-"+dateFormat.format(showDayDate));
					getSportsLogFromNet(weekDateFormat.format(Dateutils.getPreDay(6)),weekDateFormat.format(showDayDate));
				}else{
					week_sports_layout.setVisibility(View.GONE);
					day_sports_layout.setVisibility(View.VISIBLE);
					day_or_week_textview.setText("日");
					preDayCount = 0;
					date_title.setText(dateFormat.format(showDayDate));
					getSportsLogFromNet(weekDateFormat.format(showDayDate),weekDateFormat.format(showDayDate));
				}
			}
		});
	}
	
	/**
	 * 获取网络数据
	 * **/
	private void getSportsLogFromNet(String begin,String end){
		if(Utils.getUser(this)!=null){
			showload();
			// begin and end go into the URL unencoded; in the day view they are the same date.
			String url = "https://203.0.113.10:8010/api/ratelist/get?userid="+Utils.getUser(this).getTelephone()+"&begintime="+begin+"&endtime="+end;
			// Only the part before "?" is logged, which keeps the user id in the query out of the
			// log.
			Log.i("tag", "refreshHeartBeatReport ===url == "+url.split("\\?")[0]);
			HttpClient.get(SportsLogActivity.this, url, new HttpCallback() {
				
				@Override
				public void onSuccess(HttpResult httpResult) {
					try {
						// The dialog is dismissed first, so a later parse failure caught below
						// still leaves the screen usable.
						dismissDialog();
						Calendar.getInstance();
						Gson gson = new Gson();
						Log.i("tag", "refreshHeartBeatReport ===result gson == "+gson.toJson(httpResult.getResults()));
						// Results arrive as a generic object; they are serialised back to JSON and
						// parsed with a TypeToken to get a typed RateRecord list.
						rateRecord=gson.fromJson(gson.toJson(httpResult.getResults()),new TypeToken<ArrayList<RateRecord>>(){}.getType());
						if(rateRecord == null){ rateRecord = new ArrayList<RateRecord>(); }
						float totalDistance = 0;
						float totalCal = 0;
						String compBuShu = "0";
						String totalRunTime = "0";
						// A status of "100" with at least one row fills totals; any other status
						// or an empty list falls through to the zero values set above.
						if("100".equals(httpResult.getStatus())&&rateRecord.size() > 0){
								float distance = 0;
								float cal = 0;
								String runTimeStr = "0";
							// Distance and calories are summed over all rows, but the completed
							// steps and run time shown come from the last row only. For rows with
							// AVG_RATE 1200 and 800, distance shows "2000米".
							for(RateRecord dayLog:rateRecord){
								distance = Float.valueOf(dayLog.getAVG_RATE());
								cal = Float.valueOf(dayLog.getGOALRATE());
								compBuShu = dayLog.getMAX_RATE();
								runTimeStr = dayLog.getDAYS();
								totalDistance = totalDistance + distance;
								totalCal = totalCal + cal;
							}
							// totalCal is a float, so 4500 shows as 4.5 here, unlike the integer
							// division used for live data.
							calorieTextview.setText(totalCal/1000+"千卡");
							// Seconds to whole minutes: 150 gives 2.
							runTimeTextview.setText(Integer.parseInt(runTimeStr)/60+"分");
							distanceTextview.setText((int)(totalDistance)+"米");
							comp_bushu_textview.setText((int) Float.parseFloat(compBuShu)+"");
							total_run_time_textview.setText("运动时间"+Integer.parseInt(runTimeStr)/60+"分");
						}else{
							
							calorieTextview.setText(totalCal/1000+"千卡");
							runTimeTextview.setText(Integer.parseInt(totalRunTime)/60+"分");
							distanceTextview.setText((int)(totalDistance)+"米");
							comp_bushu_textview.setText(compBuShu+"");
							total_run_time_textview.setText("运动时间"+Integer.parseInt(totalRunTime)/60+"分");
						}
						
						// The chart is redrawn from the new rateRecord in both branches. A parse
						// exception in the loop skips it, along with any text not yet set.
						generateData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				@Override
				public void onError(HttpResult httpResult) {
					dismissDialog();
				}
			});
		}else{
			Toast.makeText(this, "登录用户才可以查看历史运动计录!", Toast.LENGTH_SHORT).show();
		}
		// These run once HttpClient.get returns, whatever the result. They reset the day text from
		// the database and redraw the chart from the previous rateRecord until onSuccess replaces
		// them.
		initDaySportsView();
		initWeekSportsView();
	}

	@SuppressWarnings("deprecation")
	/**
	 * 初始化view
	 * **/
	private void initView() {
		week_sports_layout = (LinearLayout) findViewById(R.id.week_sports_layout);
		day_sports_layout = (FrameLayout) findViewById(R.id.day_sports_layout);
		day_or_week_textview = (TextView) findViewById(R.id.day_or_week_textview);
		pre_imageview = (ImageView) findViewById(R.id.pre_imageview);
		next_imageview = (ImageView) findViewById(R.id.next_imageview);
		date_title = (TextView) findViewById(R.id.date_title);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		pie_chart = (PieChartView) findViewById(R.id.pie_chart);
		day_week_checkbox = (CheckBox) findViewById(R.id.day_week_checkbox);
		calorieTextview = (TextView) findViewById(R.id.calorieTextview);
		runTimeTextview = (TextView) findViewById(R.id.runTimeTextview);
		distanceTextview = (TextView) findViewById(R.id.distanceTextview);
		comp_bushu_textview = (TextView) findViewById(R.id.comp_bushu_textview);
		total_run_time_textview = (TextView) findViewById(R.id.total_run_time_textview);
		pre_imageview.setOnClickListener(listener);
		next_imageview.setOnClickListener(listener);
		des_bushu_textview = (TextView) findViewById(R.id.des_bushu_textview);
		des_bushu_textview.setText("目标步数:"+desBushu);
	}

	
	/**
	 * Creates one cancelable dialog on first use and reuses it for later fetches.
	 */
	private void showload() {
		if (mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(3);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage("正在获取数据中...");
		mProgressDialog.show();
	}
	
	
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 天视图的View初始化
	 * **/
	private void initDaySportsView() {
		refreshViewDataFromDB();
	}
	
	/**
	 * Only acts for a logged-in user and reads the first Exercise row. With no row it shows zeros,
	 * and a DbException leaves the current text unchanged.
	 */
	private void refreshViewDataFromDB() {
		try {
			if(Utils.getUser(this)!=null){
				Exercise exercise = dbUtils.findFirst(Exercise.class);
				if(exercise != null){
					// Stored run time is in seconds and calories are divided by 1000 for display.
					total_run_time_textview.setText(exercise.getRunTime()/60+"分");
					comp_bushu_textview.setText(exercise.getStepNumber()+"");
					runTimeTextview.setText(exercise.getRunTime()/60+"分");
					distanceTextview.setText(exercise.getDistance()+"米");
					calorieTextview.setText(exercise.getCalorie()/1000+"千卡");
				}else{
					total_run_time_textview.setText("运动时间"+0+"分");
					comp_bushu_textview.setText("0");
					runTimeTextview.setText(0+"分");
					distanceTextview.setText("0米");
					calorieTextview.setText("0"+"千卡");
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the goal because the settings screen opened from the popup may have changed it.
		desBushu = share.getString(Utils.getUser(this)!=null ? Utils.getUser(this).getTelephone()+"_bushu" : "bushu", "10000");
		des_bushu_textview.setText("目标步数:"+desBushu);
		// Posts message 1 so the handler broadcasts the request for live data; the receiver
		// registered next receives the replies.
		handle.sendEmptyMessage(1);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume, and asks the data source to stop sending.
		unregisterReceiver(mGattUpdateReceiver);
		sendBroadcast(new Intent("com.synevo.haier.stopSportsData"));
	}
	
	private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }
	
	/**
	 * Handles data broadcasts only while the day view shows today. It reads 18-byte payloads,
	 * where each three-byte field is passed to ByteUtils.bytesToInt in reverse byte order: steps
	 * from bytes 5 to 3, calories from 8 to 6, distance from 11 to 9 and run time from 14 to 12.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
            	if(!day_week_checkbox.isChecked()&&preDayCount == 0){
            		byte[] dataTmp=intent.getByteArrayExtra("data");
            		//运动
                    if(dataTmp.length==18){
                    	if(!day_week_checkbox.isChecked()){
                			byte[] stepNumberByte={dataTmp[5],dataTmp[4],dataTmp[3]};
                			int stepNumber=ByteUtils.bytesToInt(stepNumberByte);
                			comp_bushu_textview.setText(stepNumber+"");
                			try {
								// Percent of goal by integer maths: 2500 steps with a goal of
								// 10000 gives 25. A non-numeric or zero goal throws, and the catch
								// leaves the progress as it was.
								roundProgressBar.setProgress(stepNumber*100/Integer.parseInt(desBushu));
							} catch (Exception e) {
								e.printStackTrace();
							}
                			//热量
                			byte[] calorieByte={dataTmp[8],dataTmp[7],dataTmp[6]};
                			int calorie=ByteUtils.bytesToInt(calorieByte);
                			// Integer division drops the remainder: 4500 shows as 4.
                			calorieTextview.setText(calorie/1000+"千卡");
                			//距离
                			byte[] distanceByte={dataTmp[11],dataTmp[10],dataTmp[9]};
                			int distance=ByteUtils.bytesToInt(distanceByte);
                			distanceTextview.setText(distance+"米");
                			//运动时间
                			byte[] runTimeByte={dataTmp[14],dataTmp[13],dataTmp[12]};
                			int runTime=ByteUtils.bytesToInt(runTimeByte);
                			runTimeTextview.setText(runTime/60+"分");
                			total_run_time_textview.setText("运动时间"+runTime/60+"分");
                			
                			//睡眠时间
                			byte[] sleepTimeByte={dataTmp[12],dataTmp[11]};
                			ByteUtils.bytesToInt(sleepTimeByte);
                		}	
                    } 
            	}
            }
        }
    };
    
    /**
     * Runs on the main thread; what 1 is the only code acted on, and it turns into a broadcast
     * asking for sports data.
     */
    private Handler handle=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				sendBroadcast(new Intent("com.synevo.haier.getSportsData"));
				break;
			default:
				break;
			}
    	};
    };

	/**
	 * 初始化周视图界面
	 * **/
	private void initWeekSportsView() {
		pie_chart.setOnValueTouchListener(new ValueTouchListener());
		generateData();
	}

	/**
	 * Attached so the chart has a selection listener; both callbacks do nothing.
	 */
	private class ValueTouchListener implements PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
		}

		@Override
		public void onValueDeselected() {
		}
	}

	/**
	 * Slice labels, taken by position in rateRecord rather than by each record's date.
	 */
	String[] week = { "一", "二", "三", "四", "五", "六", "日" };

	/** 根据记录生成周视图饼图数据 */
	private void generateData() {
		int numValues = 7;
		List<SliceValue> values = new ArrayList<SliceValue>();
		for (int i = 0; i < numValues; ++i) {
			if(i <rateRecord.size()){
				SliceValue sliceValue = new SliceValue(0,Utils.WEEKCOLORS[i]);
				try {
					sliceValue = new SliceValue(rateRecord != null && rateRecord.size() > 0 && rateRecord.get(i) != null ? Float.valueOf(rateRecord.get(i).getMAX_RATE()):0,Utils.WEEKCOLORS[i]);
				} catch (Exception e) {
					e.printStackTrace();
					sliceValue =  new SliceValue(0, Utils.WEEKCOLORS[i]);
				}
				sliceValue.setLabel(week[i]);
				sliceValue.setSliceSpacing(24);
				values.add(sliceValue);
			}
		}
		data = new PieChartData(values);
		data.setHasLabels(true);
		data.setHasLabelsOutside(false);
		data.setHasCenterCircle(false);
		pie_chart.setPieChartData(data);
	}
	
	/**
	 * Bound through the xUtils annotation. It changes the counters and the title only and starts
	 * no fetch. Its week title uses steps of six days, so count 1 shows offsets 12 to 6.
	 */
	@OnClick({R.id.pre_imageview,R.id.next_imageview,R.id.des_bushu_textview})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.pre_imageview:
			if(day_week_checkbox.isChecked()){
				preWeekCount = preWeekCount+1;
				date_title.setText(dateFormat.format(Dateutils.getPreDay((preWeekCount+1)*6))+"至"+dateFormat.format(Dateutils.getPreDay(preWeekCount*6)));
			}else{
				preDayCount = preDayCount + 1;
				date_title.setText(dateFormat.format(Dateutils.getPreDay(preDayCount)));
			}
			break;
		case R.id.next_imageview:
			if(day_week_checkbox.isChecked()){
				if(preWeekCount > 0){
					// The title is set from the old count before the decrement, so count 2 shows
					// offsets 12 to 6.
					date_title.setText(dateFormat.format(Dateutils.getPreDay(preWeekCount*6))+"至"+dateFormat.format(Dateutils.getPreDay((preWeekCount-1)*6)));
					preWeekCount = preWeekCount - 1;
				}
			}else{
				if(preDayCount > 0){
					preDayCount = preDayCount - 1;
					date_title.setText(dateFormat.format(Dateutils.getPreDay(preDayCount)));
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void rightImageViewOnClick(View view) {
		showPopupWindow(view);
	}

	@Override
	public void leftImageViewOnClick() {
		finish();
	}
	
	/**
	 * Builds a fresh popup on each call from the settings and share rows. Its size is given in dp
	 * and scaled by density, so density 2.0 gives 250 by 160 pixels.
	 */
	private void showPopupWindow(View view) {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = layoutInflater.inflate(R.layout.sports_log_setting_layout_dialog,null);
		LinearLayout setting_layout = (LinearLayout)popView.findViewById(R.id.sports_log_setting_layout);
		LinearLayout share_layout = (LinearLayout)popView.findViewById(R.id.sports_log_share_layout);

		ScreenInfo screenInfo = new ScreenInfo(this);
		Log.i("tag", "screenInfo.getDensity()=="+screenInfo.getDensity());
		popupWindow = new PopupWindow(popView, (int)(125*screenInfo.getDensity()), (int)(80*screenInfo.getDensity()),true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable, so a touch outside the popup
		// dismisses it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang));
		popupWindow.showAsDropDown(view, -20, 0,Gravity.RIGHT);
		setting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Goes to the goal settings screen through the base class startActivity overload;
				// onResume reloads the goal afterwards.
				startActivity(SportsLogActivity.this, DesSettingActivity.class);
			}
		});
		share_layout.setVisibility(View.GONE);
		share_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends two separate timeline requests: the text field, then a screenshot with a
				// scaled thumbnail.
				popupWindow.dismiss();
		        //文字分享
				WXTextObject textObj = new WXTextObject();
		        textObj.text = text;
		         
		        WXMediaMessage textMsg = new WXMediaMessage();
		        textMsg.mediaObject = textObj;
		        textMsg.description = text;
		         
		        SendMessageToWX.Req textReq = new SendMessageToWX.Req();
		        textReq.transaction = buildTransaction("text");
		        textReq.message = textMsg;
		        textReq.scene = SendMessageToWX.Req.WXSceneTimeline;
		        api.sendReq(textReq);
		        
		        //图片分享
		        Bitmap bmp = takeScreenShot(SportsLogActivity.this);
		        savePic(bmp, new File(Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(),"123456.jpg").getAbsolutePath());
		        
		        WXImageObject imgObj = new WXImageObject(bmp);
		         
		        WXMediaMessage msg = new WXMediaMessage();
		        msg.mediaObject = imgObj;
		 
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		        // The full bitmap is recycled once the thumbnail has been made from it.
		        bmp.recycle();
		        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img");
		        req.message = msg;
		        req.scene = SendMessageToWX.Req.WXSceneTimeline;
		        api.sendReq(req);
			}
		});
	}
	
	private String text = "12343566";
	/**
	 * Tags a request with the type followed by the current milliseconds, or the time alone for a
	 * null type.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
	 * Writes the bitmap as PNG, where the quality argument has no effect. IO failures are only
	 * printed, so the caller carries on whether or not the file was written.
	 */
	private static void savePic(Bitmap bitmap, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Activity界面截屏
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// The drawing cache captures the decor view as drawn; it is destroyed after cropping so
		// the cached bitmap is not kept.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap screenBitmap = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap screenShot = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, width, height	- statusBarHeight);
		view.destroyDrawingCache();
		return screenShot;
	}
}
