/*
 * Main settings screen: each row opens a sub-screen, and the screen also checks for a newer app
 * version, switches Bluetooth on when it is off, and handles logging out. On every resume a
 * handler message triggers a version request. If the server's version is higher than the installed
 * one, the application object records the download path and, a second later, the new-version label
 * is shown. Logging out cancels the alarms stored in the local database, starts LoginActivity with
 * the task cleared and stops BluetoothLeService.
 */
package com.synevo.haier.activity.setting;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.devices.BLESearchDeviceActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.bean.AlarmBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.UpdateAPKBean;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.Utils;

import java.util.List;

/**
 * 设置
 * 
 */
@ContentView(R.layout.setting_activity_layout)
public class SettingActivity extends SettingBaseActivity {

	@ViewInject(value = R.id.user_info_layout)
	private LinearLayout user_info_layout;
	// 蓝牙连接设置
	@ViewInject(value = R.id.bluetooth_connect_setting_layout)
	private LinearLayout bluetooth_connect_setting_layout;
	@ViewInject(value = R.id.bluetooth_matching_layout)
	private LinearLayout bluetooth_matching_layout;

	// 扫描
	@ViewInject(value = R.id.scan_layout)
	private LinearLayout scan_layout;

	// 手环设置
	@ViewInject(value = R.id.wrist_setting_layout)
	private LinearLayout wrist_setting_layout;

	@ViewInject(value = R.id.check_update_layout)
	private LinearLayout check_update_layout;// 检查更新

	@ViewInject(value = R.id.about_us_layout)
	private LinearLayout about_us_layout;

	@ViewInject(value = R.id.help_layout)
	private LinearLayout help_layout;
	@ViewInject(value = R.id.exit_layout)
	private LinearLayout exit_layout;

	@ViewInject(value = R.id.has_new_version_textview)
	private TextView has_new_version_textview;
	/**
	 * This is null on devices without Bluetooth, and every use below checks for that.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private DbUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// Kept for deleteAlarms, which reads the stored AlarmBean rows.
		dbUtils = DbUtils.create(this);
		// enable() only starts switching the radio on and returns before the adapter is ready.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

	}

	/**
	 * Created with the activity, so it is bound to the UI thread's looper. What 100 starts the
	 * update check and what 200 reveals the label, so the label is changed on the thread that owns
	 * the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				checkIsUpdate();
				break;
			case 200:
				has_new_version_textview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		Message msg = new Message();
		msg.what = 100;
		// The check is delayed 100 ms and repeats on each resume, so returning to this screen
		// checks again.
		handler.sendMessageDelayed(msg, 100);
	}

	// 检查是否有更新
	private void checkIsUpdate() {
		String url = "https://203.0.113.10:8010/api/version";
		HttpClient.get(this, url, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				// Only status "100" is acted on; any other status leaves the label hidden.
				if ("100".equals(httpResult.getStatus())) {
					Gson gson = new Gson();
					// The results object is serialised back to JSON and parsed again to turn the
					// generic results into an UpdateAPKBean.
					UpdateAPKBean result = gson.fromJson(gson.toJson(httpResult.getResults()), new TypeToken<UpdateAPKBean>() {
					}.getType());
					String[] now = getVersionName().split("\\."), last = result.getLastVersion().split("\\.");
					int diff = 0;
					// Compares dotted versions segment by segment and stops at the first
					// difference. Non-digits are stripped, the "0" prefix turns an empty segment
					// into 0, and a missing segment counts as 0. For example, installed "1.2"
					// against "1.10" gives 1-1=0 and then 2-10=-8, so diff is negative and an
					// update is offered.
					for (int i = 0; diff == 0 && i < Math.max(now.length, last.length); i++) {
						diff = (i < now.length ? Integer.parseInt("0" + now[i].replaceAll("\\D", "")) : 0)
								- (i < last.length ? Integer.parseInt("0" + last[i].replaceAll("\\D", "")) : 0);
					}
					// Only a strictly newer server version sets the flag; an equal or older one
					// leaves it untouched.
					if (diff < 0) {// 根据后台返回的信息判断是否有新版本更新
						((HAIERApplication) getApplication())
								.setHasNewVersionFalg(true);
						((HAIERApplication) getApplication())
								.setApkDownloadPath(result.getApkUrl());
						Message msg = new Message();
						msg.what = 200;
						// The label is shown through the handler one second after the response.
						handler.sendMessageDelayed(msg, 1000);
					}
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();

			// A single space still compares cleanly: it splits into one segment that strips to
			// empty and parses as 0, so any server version above 0 counts as newer.
			return " ";
		}
	}

	/**
	 * Shown when no stored user exists; confirming clears the task and opens LoginActivity, and
	 * cancelling only closes the dialog.
	 */
	private void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请登录");
		builder.setTitle("请登录");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivityClearTask(SettingActivity.this, LoginActivity.class);
			}

		});

		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@OnClick({ R.id.user_info_layout, R.id.wrist_setting_layout, R.id.bluetooth_connect_setting_layout,
			R.id.scan_layout, R.id.about_us_layout,
			R.id.check_update_layout, R.id.help_layout, R.id.exit_layout,
			R.id.bluetooth_matching_layout })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_layout:
			if (Utils.getUser(this) != null) {
				startActivity(this, SettingUserInfoActivity.class);
			} else {
				alertDialog();
			}
			break;
		case R.id.wrist_setting_layout:
			startActivity(this, SettingWristActivity.class);
			break;
		case R.id.bluetooth_connect_setting_layout:
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
				// Because enable() is asynchronous, a progress dialog covers a fixed 4000 ms wait
				// before the device search opens.
				final ProgressDialog progressDialog = ProgressDialog.show(this,
						"提示：蓝牙已关闭", "正在打开蓝牙...");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						startActivity(new Intent(
								SettingActivity.this,
								BLESearchDeviceActivity.class));
					}
				}, 4000);
			} else {
				// Reached when Bluetooth is already on or there is no adapter at all, and opens
				// the search screen directly.
				startActivity(new Intent(this,
						BLESearchDeviceActivity.class));
			}
			break;
		case R.id.scan_layout:
			startActivity(this, SettingScanActivity.class);
			break;
		case R.id.about_us_layout:
			startActivity(this, SettingAboutUSActivity.class);
			break;
		case R.id.check_update_layout:
			startActivity(this, SettingCheckUpdateActivity.class);
			break;
		case R.id.help_layout:
			startActivity(this, SettingHelpActivity.class);
			break;
		case R.id.exit_layout:
			showExitDialog();
			break;
		}
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Alarms are cancelled before the task is cleared for the login screen, and then
				// BluetoothLeService is stopped.
				deleteAlarms();
				startActivityClearTask(SettingActivity.this, LoginActivity.class);
				stopService(new Intent(SettingActivity.this, BluetoothLeService.class));
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.create().show();
	}

	/**
	 * Cancels each stored alarm's pending broadcast; the database rows themselves are not deleted.
	 */
	private void deleteAlarms() {
		try {
			List<AlarmBean> alarms = dbUtils.findAll(AlarmBean.class);
			if (alarms != null) {
				for (AlarmBean alarm : alarms) {
					Intent intent = new Intent("com.synevo.alarm");
					// FLAG_NO_CREATE returns an existing PendingIntent that matches this action
					// and uses the alarm id as request code, or null if none exists, so alarms
					// that were never scheduled are skipped instead of created.
					PendingIntent sender = PendingIntent.getBroadcast(this, alarm.getAlarmId(), intent, PendingIntent.FLAG_NO_CREATE);
					if (sender != null) {
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						am.cancel(sender);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
