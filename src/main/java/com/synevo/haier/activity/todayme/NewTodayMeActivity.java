/*
 * Runs the home screen: it shows today's plan progress, the next unfinished plan item and a step
 * count, all read from a local xUtils database, and refreshes the plan list from a remote HTTP
 * endpoint. onCreate draws cached rows first and then fetches plans. A successful fetch merges
 * stored status into the new list, rewrites the user's rows and redraws. Completing a plan from
 * the start dialog uploads a medicine or sport record, and a successful upload fetches the plans
 * again. BluetoothLeService broadcasts drive a connection-status bar and live 18-byte data
 * packets, and accelerometer tilt nudges the four shortcut icons.
 */
package com.synevo.haier.activity.todayme;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.PingGuActivity;
import com.synevo.haier.activity.devices.BLESearchDeviceActivity;
import com.synevo.haier.activity.healthplan.HealthPlanActivity;
import com.synevo.haier.activity.heartbeat.HC_HeartBeatStartActivity;
import com.synevo.haier.activity.kangfu.KangFuZhiShiActivity;
import com.synevo.haier.activity.report.GeneralReportActivity;
import com.synevo.haier.activity.setting.SettingActivity;
import com.synevo.haier.activity.sports.SportsLogActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.bean.Exercise;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.ByteUtils;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.CustomImageView;
import com.synevo.haier.view.RoundProgressBar;
import com.synevo.haier.view.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that is also its own accelerometer listener; the layout comes from ContentView and
 * every ViewInject field is filled by ViewUtils.inject before any view is touched.
 */
@ContentView(R.layout.new_todayme_main)
public class NewTodayMeActivity extends TodayBaseActivity implements
		SensorEventListener {
	private SimpleDateFormat dateFormat;
	private DbUtils dbUtils;
	@ViewInject(R.id.roundProgressBar)
	private RoundProgressBar roundProgressBar;

	@ViewInject(R.id.tip_dot_imageview)
	private ImageView tip_dot_imageview;

	@ViewInject(R.id.stepNumberTextview)
	private TextView stepNumberTextview;

	@ViewInject(R.id.name_textview)
	private TextView name_textview;

	@ViewInject(R.id.time_textview)
	private TextView time_textview;

	@ViewInject(R.id.start_button)
	private Button start_button;

	@ViewInject(R.id.rate)
	private TextView rate;

	@ViewInject(R.id.imageview_heartbeat)
	private CustomImageView imageview_heartbeat;
	@ViewInject(R.id.imageview_note)
	private CustomImageView imageview_note;
	@ViewInject(R.id.imageview_shuimian)
	private CustomImageView imageview_shuimian;
	@ViewInject(R.id.imageview_sports)
	private CustomImageView imageview_sports;

	@ViewInject(R.id.id_menu)
	private SlidingMenu id_menu;

	@ViewInject(R.id.toggle_menu)
	private ImageView toggle_menu;

	@ViewInject(R.id.todayme_layout)
	private LinearLayout todayme_layout;
	@ViewInject(R.id.health_plan_layout)
	private LinearLayout health_plan_layout;
	@ViewInject(R.id.health_baogao_layout)
	private LinearLayout health_baogao_layout;
	@ViewInject(R.id.heart_beat_layout)
	private LinearLayout heart_beat_layout;
	@ViewInject(R.id.ziwo_pinggu_layout)
	private LinearLayout ziwo_pinggu_layout;
	@ViewInject(R.id.kangfu_zhshi_layout)
	private LinearLayout kangfu_zhshi_layout;
	@ViewInject(R.id.setting_layout)
	private LinearLayout setting_layout;

	@ViewInject(R.id.face_imageview)
	private ImageView face_imageview;
	@ViewInject(R.id.phone_value_textview)
	private TextView phone_value_textview;
	@ViewInject(R.id.my_account_textview)
	private TextView my_account_textview;

	@ViewInject(R.id.new_today_me_shuju_layout)
	private LinearLayout new_today_me_shuju_layout;

	/**
	 * Latest plan list parsed from the server; it is replaced on each successful response and then
	 * written to the database.
	 */
	private ArrayList<HealthPlanBean> planListViewData;

	private String unknownCharaString;
	private String unknownServiceString;

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";

	private int numSubcolumns = 1;
	private int numColumns = 2;

	/**
	 * 下一个进行的任务
	 */
	@ViewInject(R.id.next_task_layout)
	private LinearLayout next_task_layout;
	@ViewInject(R.id.to_not_comp_task_imageview)
	private CustomImageView to_not_comp_task_imageview;

	/**
	 * First plan for today whose isfinish is not true, chosen by refreshViewDataFromDB; the start
	 * button and the start dialog act on this bean, and when nothing is left unfinished it keeps
	 * the old value while the button is disabled.
	 */
	private HealthPlanBean notCompPlanBean;

	/**
	 * Yields today's date as yyyy-MM-dd, so the queries match only rows whose getday string equals
	 * today.
	 */
	private SimpleDateFormat getDaydateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
	private ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection applies the ContentView layout and binds the annotated fields; it runs before
		// super.onCreate, so the views are already bound when the base class's onCreate runs.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);

		// Publishes this instance through the static field so it can be reached without a
		// reference.
		newTodayMe_instance = this;

		mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		dbUtils = DbUtils.create(this);

		// Start stays disabled until refreshViewDataFromDB finds an unfinished plan for today.
		start_button.setEnabled(false);

		unknownServiceString = getResources().getString(
				R.string.unknown_service);
		unknownCharaString = getResources().getString(
				R.string.unknown_characteristic);
		// Cached rows are drawn at once; refreshPlanListView answers asynchronously and redraws
		// from the new rows.
		refreshViewDataFromDB();
		refreshPlanListView();

		// After 1500 ms the handler's case 1 broadcasts the getIntentData action.
		handle.sendEmptyMessageDelayed(1, 1500);

		((HAIERApplication) getApplication()).updateWristTime();
		// This status receiver is unregistered only in onDestroy, so connection messages still
		// arrive while the activity is stopped.
		registerBroacastReceiver();

		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 刷新计划列表
	 */
	private void refreshPlanListView() {
		// Only a logged-in user fetches; the telephone number is both the Userid query parameter
		// and the userPhone key of stored plans.
		if (Utils.getUser(this) != null) {
			String url = "https://203.0.113.10:8010/api/"
					+ "homerehabilitation/get?Userid="
					+ Utils.getUser(NewTodayMeActivity.this).getTelephone();
			Log.i("tag", "getPlanList ===url == " + url);

			HttpClient.get(this, url, new HttpCallback() {

				@Override
				public void onSuccess(HttpResult httpResult) {
					try {
						Gson mGson = new Gson();
						// Results are turned back into JSON and re-parsed with a TypeToken, which
						// converts the generic result object into a typed HealthPlanBean list.
						planListViewData = mGson.fromJson(
								mGson.toJson(httpResult.getResults()),
								new TypeToken<ArrayList<HealthPlanBean>>() {
								}.getType());
						// Only status "100" counts as success; any other status leaves the
						// database untouched.
						if ("100".equals(httpResult.getStatus())) {
							if (planListViewData != null) {
								// Each fetched plan starts with status 0 and is tagged with the
								// user's phone so the userPhone filters in every query find it.
								for (int i = 0; i < planListViewData.size(); i++) {
									planListViewData.get(i).setStatus(0);
									planListViewData
											.get(i)
											.setUserPhone(
													Utils.getUser(
															NewTodayMeActivity.this)
															.getTelephone());
								}

								List<HealthPlanBean> oldData = dbUtils
										.findAll(Selector
												.from(HealthPlanBean.class)
												.where("userPhone",
														"=",
														Utils.getUser(
																NewTodayMeActivity.this)
																.getTelephone()));
								// Copies status from any stored plan equal to a fetched one, as
								// decided by HealthPlanBean.equals; n fetched and m stored plans
								// take n*m comparisons, and a later match overwrites an earlier
								// one.
								if (oldData != null && planListViewData != null) {
									for (int i = 0; i < planListViewData.size(); i++) {
										for (int j = 0; j < oldData.size(); j++) {
											if (planListViewData.get(i).equals(
													oldData.get(j))) {
												planListViewData
														.get(i)
														.setStatus(
																oldData.get(j)
																		.getStatus());
											}
										}
									}
								}
								// The user's rows are replaced wholesale, so a stored plan absent
								// from the new response disappears; the redraw then reads only the
								// new rows.
								dbUtils.deleteAll(oldData);
								dbUtils.saveAll(planListViewData);
								refreshViewDataFromDB();
							}
						}
					} catch (Exception e) {
						// Parse or database failures are only printed, leaving the screen on its
						// previous data.
						e.printStackTrace();
					}
				}

				@Override
				public void onError(HttpResult httpResult) {

				}
			});
		}

	}

	/***
	 * 以下是广播接收器
	 * 
	 */
	myBroaCastReceiver receiver;

	/**
	 * Status bar shown on disconnect: the layout holds the message text and a spinner.
	 */
	@ViewInject(R.id.new_todayme_main_device_status_linearLayout)
	private LinearLayout deviceStatus_linearLayout;
	@ViewInject(R.id.new_todayme_main_device_disconnected_textView)
	private TextView disConnected_textView;
	@ViewInject(R.id.new_todayme_main_device_disconnected_progress)
	private ProgressBar progressbar;

	/**
	 * Shared by the disconnected and connected branches: a disconnect arms the task, a reconnect
	 * cancels it.
	 */
	Timer timer;
	TimerTask timerTask;
	private Vibrator mVibrator;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Handles ACTION_UPDATE_STATUS broadcasts by their "status" extra: connected, disconnected or
	 * shutdown; any other value does nothing.
	 */
	public class myBroaCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getExtras().getString("status");
			Log.e("status", status);
			if ("connected".equals(status)) {

				// A reconnect cancels the pending stop, shows the reconnected text without the
				// spinner, and hides the whole bar 2000 ms later.
				if (timerTask != null) {
					timerTask.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				disConnected_textView
						.setText(getString(R.string.error_device_reconnected));
				disConnected_textView.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						deviceStatus_linearLayout.setVisibility(View.GONE);
					}
				}, 2000);

			} else if ("disconnected".equals(status)) {

				Log.e("reconnecting", "reconnec");

				// The running check only logs; the service is started either way.
				if (isServiceRunning(NewTodayMeActivity.this,
						"com.synevo.haier.service.BluetoothLeService")) {
					Log.e("blueservice", "running");
				} else {
					Log.e("blueservice", "dead");
				}

				Intent gattServiceIntent = new Intent(NewTodayMeActivity.this,
						BluetoothLeService.class);
				// Starting a service that already runs delivers another start command rather than
				// a second instance.
				startService(gattServiceIntent);

				deviceStatus_linearLayout.setVisibility(View.VISIBLE);
				disConnected_textView.setText(getString(R.string.error_device_disconnected));
				disConnected_textView.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.VISIBLE);

				// Cancelling the old timer first means repeated disconnects restart the 25 s
				// window instead of queuing several stops.
				if (timerTask != null) {
					timerTask.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				// Daemon timer: if no connected status cancels it within 25 * 1000 = 25000 ms,
				// ACTION_STOP is broadcast with "stop".
				timer = new Timer(true);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						mySendBrocast(
								BluetoothLeService.ACTION_STOP,
								"stop");
					}
				};
				timer.schedule(timerTask, 25 * 1000);

			} else if ("shutdown".equals(status)) {
				// Shutdown clears the status bar, vibrates for 500 ms and asks the user to
				// reconnect by hand; the positive button leads to the device search screen.
				Log.e("activity:", "shutdown");
				deviceStatus_linearLayout.setVisibility(View.GONE);
				disConnected_textView.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				mVibrator.vibrate(500);
				new AlertDialog.Builder(NewTodayMeActivity.this)
						.setMessage("蓝牙已断开，请重新手动连接！")
						.setPositiveButton("去连接",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// enable() only starts switching Bluetooth on, so the code
										// waits a fixed 2000 ms behind a progress dialog and
										// checks again: still off shows a retry toast, on opens
										// BLESearchDeviceActivity.
										if (!mBluetoothAdapter.isEnabled()) {
											mBluetoothAdapter.enable();
											final ProgressDialog progressDialog = ProgressDialog
													.show(NewTodayMeActivity.this,
															"提示", "正在打开蓝牙...");
											new Handler()
													.postDelayed(
															new Runnable() { // 打开蓝牙
																@Override
																public void run() {
																	// 隐藏进度框
																	progressDialog
																			.dismiss();
																	if (!mBluetoothAdapter
																			.isEnabled()) {
																		Toast.makeText(
																				NewTodayMeActivity.this,
																				"打开蓝牙失败，重试！",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else { // 蓝牙设备已经打开
																		// 跳转到搜索页面
																		Intent intent = new Intent();
																		intent.setClass(
																				NewTodayMeActivity.this,
																				BLESearchDeviceActivity.class);
																		startActivity(intent);
																	}
																}
															}, 2000);
										} else {
											// 蓝牙设备已经打开
											// 跳转到搜索页面
											Intent intent = new Intent();
											intent.setClass(
													NewTodayMeActivity.this,
													BLESearchDeviceActivity.class);
											startActivity(intent);
										}
									}
								}).setNegativeButton("取消", null).show();

			}
		}
	}

	public static NewTodayMeActivity newTodayMe_instance = null;

	/**
	 * Click handler bound through the OnClick annotation for the start button, the four shortcut
	 * icons, the face image and the next-task arrow.
	 */
	@OnClick({ R.id.start_button, R.id.imageview_heartbeat,
			R.id.imageview_shuimian, R.id.imageview_sports,
			R.id.imageview_note, R.id.face_imageview,
			R.id.to_not_comp_task_imageview })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_button:
			Date today = new Date();
			Date date = null;

			try {
				// The plan time is getday, a dash and dotime parsed with yyyy-MM-dd-HH:mm:ss, e.g.
				// a dotime of "08:30:00" appended after the day; a parse failure is printed and no
				// dialog appears.
				date = simpleDateFormat.parse(notCompPlanBean.getGetday() + "-"
						+ notCompPlanBean.getDotime());
			} catch (ParseException e) {
				e.printStackTrace();
				break;
			}

			// The plan may be run only once its time is strictly in the past; earlier, a toast
			// refuses it.
			if (date.getTime() < today.getTime()) {
				alertStartDialog();
			} else {
				Utils.toast(this, "计划时间未到，不可执行！");
			}
			break;

		case R.id.imageview_heartbeat:
			// 心率
			Intent intent = new Intent(this, HC_HeartBeatStartActivity.class);
			// The heart-rate screen gets an empty device name and the MAC address held by the
			// application object.
			intent.putExtra("DEVICE_NAME", "");
			intent.putExtra("DEVICE_ADDRESS",
					((HAIERApplication) getApplication()).getMacAddress());
			startActivity(intent);
			break;
		case R.id.imageview_shuimian:
			// 睡眠 康复知识
			startActivity(this, KangFuZhiShiActivity.class);
			break;
		case R.id.imageview_sports:
			// 运动
			startActivity(new Intent(this, SportsLogActivity.class));
			break;
		case R.id.imageview_note:
			// 笔记 自我评估
			startActivity(this, PingGuActivity.class);
			break;
		case R.id.face_imageview:
			id_menu.toggle();
			break;
		case R.id.to_not_comp_task_imageview:
			// Opening the plan list hides the dot that marks unfinished plans.
			tip_dot_imageview.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, HealthPlanActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Side-menu handler that acts only while getToggle() is true; otherwise every click here,
	 * toggle_menu included, is ignored.
	 */
	@OnClick({ R.id.todayme_layout, R.id.health_plan_layout,
			R.id.health_baogao_layout, R.id.heart_beat_layout,
			R.id.ziwo_pinggu_layout, R.id.kangfu_zhshi_layout,
			R.id.setting_layout, R.id.toggle_menu })
	private void toActivity(View view) {
		if (id_menu.getToggle()) {
			switch (view.getId()) {
			// This entry does nothing but close the menu below.
			case R.id.todayme_layout:
				break;

			case R.id.health_plan_layout:
				// 我的计划 health_plan_layout
				if (Utils.getUser(this) != null) {
					startActivity(this, HealthPlanActivity.class);
				} else {
					Utils.toast(this,
							"请和自己的康复医生联系或给我们的微信公众号“康复之友”留言");
				}
				// Cases that return skip the closing toggle at the end and leave the menu as it
				// is; cases that break close it.
				return;

			case R.id.health_baogao_layout:
				// 健康报告
				if (Utils.getUser(this) != null) {
					startActivity(this, GeneralReportActivity.class);
				} else {
					Utils.toast(this, "登录用户才有健康报告数据！");
				}
				break;
			case R.id.heart_beat_layout:
				// 心率
				Intent intent = new Intent(this,
						HC_HeartBeatStartActivity.class);
				intent.putExtra("DEVICE_NAME", "");
				intent.putExtra("DEVICE_ADDRESS",
						((HAIERApplication) getApplication()).getMacAddress());
				startActivity(intent);
				break;
			case R.id.ziwo_pinggu_layout:
				// 自我评估
				if (Utils.getUser(this) != null) {
					startActivity(this, PingGuActivity.class);
				} else {
					Utils.toast(this, "登录用户才能进行自我评估！");
				}
				return;
			case R.id.kangfu_zhshi_layout:
				// 康复知识
				startActivity(this, KangFuZhiShiActivity.class);
				return;
			case R.id.setting_layout:
				// 设置页
				startActivity(this, SettingActivity.class);
				break;

			default:
				break;
			}
			id_menu.toggle();// 切换菜单
		}

	}

	// 自定义弹出计划框
	private AlertDialog dialog;

	/**
	 * Replaces any dialog still showing with a full-width dialog that cannot be cancelled by back
	 * or outside taps; the custom layout is set on the window after show(), once the dialog
	 * content has been created.
	 */
	private void alertStartDialog() {
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(NewTodayMeActivity.this).create();

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		// 设置窗口里的内容，宽，高
		window.setContentView(R.layout.start_test_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// 点击文字实现相关操作
		TextView remainTime = (TextView) window.findViewById(R.id.remainTime);
		// Tapping remainTime just closes the dialog without marking the plan.
		remainTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		TextView message = (TextView) window.findViewById(R.id.message);
		Button compButton = (Button) window.findViewById(R.id.comp_button);
		if (notCompPlanBean != null)
			message.setText(notCompPlanBean.getPlanName());

		compButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (notCompPlanBean != null) {

					// Type 2 uploads a medicine record and type 1 a sport record; any other type
					// is only flagged locally.
					if (notCompPlanBean.getType() == 2) {
						uploadMedicialLog(notCompPlanBean);
					}
					if (notCompPlanBean.getType() == 1) {
						uploadSportLog(notCompPlanBean);
					}

					// Only the in-memory bean is flagged; the progress ring changes once an upload
					// succeeds and the plans are fetched and stored again.
					notCompPlanBean.setIsfinish(true);
				}
			}
		});
	}

	/**
	 * 运动数据上传
	 * 
	 * @param healthPlanBean
	 *            健康计划
	 */

	private void uploadSportLog(HealthPlanBean healthPlanBean) {

		String url = "https://203.0.113.10:8010/api/" + "sportrecord/add";
		HashMap<String, Object> requestParams = new HashMap<String, Object>();

		// Reached only through the start button, which refreshViewDataFromDB enables only for a
		// logged-in user.
		requestParams.put("userid", Utils.getUser(this).getTelephone());
		// The sport record carries zero metrics and a null borg, and is linked to the plan by
		// plantid = recordId.
		requestParams.put("avgrate", "0");
		requestParams.put("maxrate", "0");
		requestParams.put("range", "0");
		requestParams.put("calorie", "0");
		requestParams.put("sporttime", "0");
		requestParams.put("borg", null);
		requestParams.put("motion", " ");
		requestParams.put("movement", "1");
		requestParams.put("plantid", healthPlanBean.getRecordId());

		HttpClient.post(this, url, requestParams, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				// Success reloads the plans so the server's finished state reaches the database
				// and the screen.
				refreshPlanListView();
			}

			@Override
			public void onError(HttpResult httpResult) {
				Utils.toast(NewTodayMeActivity.this, "运动计录上传失败!");

			}
		});
	}

	/**
	 * 用药日志上传
	 * 
	 * @param healthPlanBean
	 *            健康计划
	 */

	private void uploadMedicialLog(HealthPlanBean healthPlanBean) {

		String url = "https://203.0.113.10:8010/api/" + "medicinerecord/add";
		HashMap<String, Object> requestParams = new HashMap<String, Object>();

		requestParams.put("userid", Utils.getUser(this).getTelephone());
		requestParams.put("medicineName", healthPlanBean.getPlanName());
		requestParams.put("doses", healthPlanBean.getDosage());
		requestParams.put("intime", "");
		requestParams.put("starttime", healthPlanBean.getDotime());
		// endtime is the current time in yyyy-MM-dd-HH:mm:ss, while starttime is the plan's raw
		// dotime string.
		requestParams.put("endtime", simpleDateFormat.format(new Date()));
		requestParams.put("isfinished", true);
		requestParams.put("plantid", healthPlanBean.getRecordId());

		HttpClient.post(this, url, requestParams, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				Log.i("tag", "uploadMedicialLog   success");
				refreshPlanListView();

			}

			@Override
			public void onError(HttpResult httpResult) {
				Log.i("tag", "uploadMedicialLog   error" + httpResult.getErrmsg());

			}
		});
	}

	// 声明传感器服务
	private SensorManager mSensorMgr = null;

	// 声明加速器传感器。
	Sensor mSensor = null;

	// 加速器数值 X、Y、Z
	private float mGX = 0.0F;
	private float mGY = 0.0F;
	private float mGZ = 0.0F;

	// 移动
	private float mPosX = 200F;
	private float mPosY = 0F;

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	boolean mRunning = false;

	// 加速器传感器改变的时候触发
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0..2] are the accelerometer's x, y and z readings in m/s².
		mGX = event.values[0];
		mGY = event.values[1];
		mGZ = event.values[2];

		mPosX -= mGX * 2f;
		mPosY += mGY * 2f;

		// Each axis uses a dead zone of ±1; readings between -1 and 1 leave the icons still, and x
		// and y are tested separately, so a diagonal tilt moves the icons both ways.
		if (mGX > 1) {

			imageview_heartbeat.moveToLeft();
			imageview_note.moveToLeft();
			imageview_shuimian.moveToLeft();
			imageview_sports.moveToLeft();
		} else if (mGX < -1) {

			imageview_heartbeat.moveToRight();
			imageview_note.moveToRight();
			imageview_shuimian.moveToRight();
			imageview_sports.moveToRight();

		}
		if (mGY > 1) {

			imageview_heartbeat.moveToBotton();
			imageview_note.moveToBotton();
			imageview_shuimian.moveToBotton();
			imageview_sports.moveToBotton();
		} else if (mGY < -1) {

			imageview_heartbeat.moveToTop();
			imageview_note.moveToTop();
			imageview_shuimian.moveToTop();
			imageview_sports.moveToTop();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a logged-in user sends the app to the home screen and keeps this activity;
		// without a user it finishes. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Utils.getUser(this) != null) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当activity 可见的时候调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Game-rate sensor updates; the listener is removed in onStop.
		mSensorMgr.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
		// The data receiver lives from here to onStop, unlike the status receiver kept from
		// onCreate to onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		// 从缓存中加载数据
		refreshViewDataFromDB();
		if (Utils.getUser(this) != null) {
			phone_value_textview.setText(Utils.getUser(this).getTelephone());
			new_today_me_shuju_layout.setVisibility(View.VISIBLE);
			next_task_layout.setVisibility(View.VISIBLE);

			if (Utils.getUser(NewTodayMeActivity.this).isGender()) {
				face_imageview.setImageResource(R.drawable.man_face);
			} else {
				face_imageview.setImageResource(R.drawable.woman_face);
			}
		} else {
			// Logged out: the dot and next task are hidden and the phone text and account label
			// both open the login screen.
			tip_dot_imageview.setVisibility(View.GONE);
			next_task_layout.setVisibility(View.GONE);

			phone_value_textview.setText("点击登录");
			phone_value_textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivityClearTask(NewTodayMeActivity.this,
							LoginActivity.class);
				}
			});
			my_account_textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivityClearTask(NewTodayMeActivity.this,
							LoginActivity.class);
				}
			});

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSensorMgr.unregisterListener(this);
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Only ACTION_DATA_AVAILABLE is matched, so mGattUpdateReceiver sees nothing else.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	/**
	 * 设置 计划进度视图数据的缓存
	 */
	private void refreshViewDataFromDB() {

		try {
			// Every query is limited to the current user's phone and to rows whose getday is
			// today.
			if (Utils.getUser(this) != null) {

				// 从数据库中查看当前计划的完成程度
				// 已完成的计划数／所有计划数
				List<HealthPlanBean> compHealthPlan = dbUtils
						.findAll(Selector
								.from(HealthPlanBean.class)
								.where("userPhone",
										"=",
										Utils.getUser(NewTodayMeActivity.this)
												.getTelephone())
								.and(WhereBuilder.b("isfinish", "=", true))
								.and(WhereBuilder
										.b("getday", "=", getDaydateFormat
												.format(new Date()))));

				int compPlanSize;
				// A null result counts as 0; otherwise the count comes from running the same query
				// again.
				if (compHealthPlan == null) {
					compPlanSize = 0;
				} else {
					compPlanSize = dbUtils
							.findAll(Selector
									.from(HealthPlanBean.class)
									.where("userPhone",
											"=",
											Utils.getUser(
													NewTodayMeActivity.this)
													.getTelephone())
									.and(WhereBuilder.b("isfinish", "=", true))
									.and(WhereBuilder.b("getday", "=",
											getDaydateFormat
													.format(new Date()))))
							.size();
				}

				int totalPlanSize;
				List<HealthPlanBean> totalHealthPlan = dbUtils
						.findAll(Selector
								.from(HealthPlanBean.class)
								.where("userPhone",
										"=",
										Utils.getUser(NewTodayMeActivity.this)
												.getTelephone())
								.and(WhereBuilder
										.b("getday", "=", getDaydateFormat
												.format(new Date()))));
				if (totalHealthPlan == null) {
					totalPlanSize = 0;
				} else {
					totalPlanSize = dbUtils
							.findAll(Selector
									.from(HealthPlanBean.class)
									.where("userPhone",
											"=",
											Utils.getUser(
													NewTodayMeActivity.this)
													.getTelephone())
									.and(WhereBuilder.b("getday", "=",
											getDaydateFormat
													.format(new Date()))))
							.size();
				}

				// Integer percentage, e.g. 2 of 3 done gives 200 / 3 = 66; with no plans the ring
				// keeps its last value while rate shows "0/0".
				if (totalPlanSize != 0) {
					roundProgressBar.setProgress(compPlanSize * 100
							/ totalPlanSize);
				}
				rate.setText(compPlanSize + "/" + totalPlanSize);

				// 从数据库中查询最近计划
				List<HealthPlanBean> notCompHealthPlan = dbUtils
						.findAll(Selector
								.from(HealthPlanBean.class)
								.where("userPhone",
										"=",
										Utils.getUser(NewTodayMeActivity.this)
												.getTelephone())
								.and(WhereBuilder.b("isfinish", "!=", true))
								.and(WhereBuilder
										.b("getday", "=", getDaydateFormat
												.format(new Date()))));
				if (notCompHealthPlan != null && notCompHealthPlan.size() > 0) {
					// 从计划列表中查到第一个未完成任务
					notCompPlanBean = notCompHealthPlan.get(0);

					String time = notCompPlanBean.getDotime();
					// Drops the last three characters, e.g. "08:30:00" becomes "08:30"; strings of
					// three characters or fewer are shown as they are.
					if (!TextUtils.isEmpty(time) && time.length() > 3) {
						time = time.substring(0, time.length() - 3);
					}
					time_textview.setText(time);
					time_textview.setVisibility(View.VISIBLE);

					name_textview.setText(notCompPlanBean.getPlanName());

					start_button.setEnabled(true);

					tip_dot_imageview.setVisibility(View.VISIBLE);
				} else {
					// 所有任务完成
					time_textview.setText("");
					time_textview.setVisibility(View.GONE);

					name_textview.setText("训练都已完成");

					start_button.setEnabled(false);
					tip_dot_imageview.setVisibility(View.INVISIBLE);
				}

				// 从缓存中加载数据
				Exercise exercise = dbUtils.findFirst(Exercise.class);
				if (exercise != null) {
					stepNumberTextview.setText(exercise.getStepNumber() + "");
				} else {
					stepNumberTextview.setText("0");
				}
			} // end 用户不为空
			else {
				rate.setText("0/0");
				stepNumberTextview.setText("0");
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the values as strings under MAX_RATE, AVG_RATE, DAYS and GOALRATE, in that order
	 * steps, distance, run time and calories; success does nothing and failure shows a toast.
	 */
	private void uploadDayTotals(int stepCount, int distance, int runTime,
			int calorie) {
		if (Utils.getUser(this) == null) {
			return;
		}

		String url = "https://203.0.113.10:8010/api/" + "rateinfo/add";
		HashMap<String, Object> requestParams = new HashMap<String, Object>();

		requestParams.put("USER_ID", Utils.getUser(this).getTelephone());
		requestParams.put("MAX_RATE", stepCount + "");
		requestParams.put("AVG_RATE", distance + "");
		requestParams.put("DAYS", runTime + "");
		requestParams.put("GOALRATE", calorie + "");

		HttpClient.post(NewTodayMeActivity.this, url, requestParams,
				new HttpCallback() {
					@Override
					public void onSuccess(HttpResult httpResult) {
					}

					@Override
					public void onError(HttpResult httpResult) {
						Utils.toast(NewTodayMeActivity.this, "心率上传失败!");
					}
				});
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// Every byte is logged as an int before any length check.
				byte[] packet = intent.getByteArrayExtra("data");
				if (packet != null && packet.length > 0) {
					for (byte b : packet) {
						Log.i("tag", "data2 =" + ByteUtils.byteToInt(b));
					}
				}
				// Only 18-byte packets are parsed: bytes 3-5 steps, 6-8 calories, 9-11 distance,
				// 12-13 run time, 14-15 sleep time, each group passed to ByteUtils.bytesToInt with
				// the highest index first.
				if (packet != null && packet.length == 18) {

					// 计步
					byte[] b_bushu = new byte[] { packet[5], packet[4],
							packet[3] };
					int count = ByteUtils.bytesToInt(b_bushu);
					// The step text is set straight from the packet; no Exercise row is written
					// here.
					stepNumberTextview.setText(count + "");

					// 卡路里
					byte[] b_calory = new byte[] { packet[8], packet[7],
							packet[6] };
					int calory = ByteUtils.bytesToInt(b_calory);

					// 距离
					byte[] b_distance = new byte[] { packet[11], packet[10],
							packet[9] };
					int distance = ByteUtils.bytesToInt(b_distance);

					// 活动时间
					byte[] b_runTime = new byte[] { packet[13], packet[12] };
					int runTime = ByteUtils.bytesToInt(b_runTime);

					byte[] b_sleepTime = new byte[] { packet[15], packet[14] };
					int sleepTime = ByteUtils.bytesToInt(b_sleepTime);

					// Uploads only when steps, distance, run time or sleep time is positive;
					// calories alone never trigger it, and sleep time itself is not sent.
					if (count > 0 || distance > 0 || runTime > 0
							|| sleepTime > 0) {
						uploadDayTotals(count, distance, runTime, calory);
					}

				}

			}
		}
	};

	/**
	 * Creates and registers a new status receiver on each call; onCreate calls it once and
	 * onDestroy removes it.
	 */
	public void registerBroacastReceiver() {
		receiver = new myBroaCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_UPDATE_STATUS);
		registerReceiver(receiver, filter);
	}

	public void unregisterBroacastReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Compares each running service's class name with the given name and returns true on the first
	 * match; on newer Android releases getRunningServices lists only the caller's own services.
	 */
	public static boolean isServiceRunning(Context mContext,
			String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(
					serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Broadcasts the given action with the status under the "chengjian_service" extra; the
	 * disconnect timer uses it to send the stop request.
	 */
	public void mySendBrocast(String name, String status) {
		Intent intent = new Intent();
		intent.setAction(name);
		intent.putExtra("chengjian_service", status);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroacastReceiver();
	}

	/**
	 * Parses plan times and formats upload end times; as an instance field it is set at
	 * construction, before onCreate uses it.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH:mm:ss");

	/**
	 * Message 1 broadcasts getIntentData and is posted 1500 ms after onCreate; message 2
	 * broadcasts updateWristTime; other codes do nothing.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				NewTodayMeActivity.this.sendBroadcast(new Intent(
						"com.synevo.haier.getIntentData"));
				break;
			case 2:

				NewTodayMeActivity.this.sendBroadcast(new Intent(
						"com.synevo.haier.updateWristTime"));

				break;

			default:
				break;
			}
		};
	};

}
