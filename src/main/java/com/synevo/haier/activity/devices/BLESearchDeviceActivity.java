/*
 * Scans for nearby Bluetooth LE devices, lists each named device once, and when one is tapped
 * saves it, starts the connection service and opens the home screen. onResume starts each round:
 * it empties the list, runs a sweeping bar animation driven by SCAN messages on mScanHandler, and
 * starts an LE scan whose callback adds devices on the UI thread. The handler reschedules itself
 * every 3 seconds until 45 sweeps, then stops the LE scan and shows the result; onStop, the cancel
 * and disconnect buttons also end scanning, and a list tap stops the LE scan. stopDiscoveryFlag,
 * mScanCount and mScanning are shared by these paths and decide whether the animation loop keeps
 * going.
 */
package com.synevo.haier.activity.devices;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.adapter.DeviceListViewAdapter;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.service.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索附近的设备
 */
@ContentView(R.layout.device_search_layout)
public class BLESearchDeviceActivity extends DeviceBaseActivity {
	@ViewInject(R.id.device_list)
	private ListView deviceListView;

	@ViewInject(R.id.back_imageview)
	private ImageView back_imageview;

	@ViewInject(R.id.image_view)
	private ImageView image_view;
	// 扫描移动条
	@ViewInject(R.id.scan_imageview)
	private ImageView scan_imageview;

	@ViewInject(R.id.device_search_title)
	private TextView device_search_title;

	@ViewInject(R.id.device_search_content)
	private TextView device_search_content;

	@ViewInject(R.id.cancel_button)
	private Button cancel_button;

	@ViewInject(R.id.device_search_connected_textView)
	private TextView device_search_connected;// 已连接

	private DeviceListViewAdapter deviceListViewAdapter;
	private ArrayList<BluetoothDevice> deviceListViewData;
	/**
	 * Index of the tapped row, handed to the adapter so that row is drawn as selected.
	 */
	public int deviceSelectedPosition;

	/**
	 * Measured once in onCreate and used as the off-screen start offset of the left-to-right
	 * sweep.
	 */
	private int mScanWidth;// 扫描移动条宽度
	/**
	 * Number of sweeps in the current round; reset to 0 when the round ends or a STOP message
	 * arrives.
	 */
	private int mScanCount = 0;
	private int mScreenWidth;// 屏幕宽度

	// 扫描持续时间
	private static final long SCAN_PERIOD = 30000;

	private static final String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * True while an LE scan started by scanLeDevice(true) is running, so a list tap only stops a
	 * scan that is active.
	 */
	private boolean mScanning;
	private Handler mHandler = new Handler();
	/**
	 * Message codes for mScanHandler: SCAN runs one animation sweep, STOP clears pending sweeps.
	 */
	private static final int SCAN = 1;// 扫描
	private static final int STOP = 2;
	private int mScanResult = -1;

	private Animation scanAnimation = null;
	/**
	 * While true, queued SCAN messages are ignored; set by every stop path and cleared only in
	 * onResume before a new round.
	 */
	private boolean stopDiscoveryFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injection sets the layout from @ContentView and fills the fields, which must happen
		// before DeviceBaseActivity.onCreate looks up back_imageview.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);

		// An UNSPECIFIED spec of size 0 lets the bar report its natural width before any layout
		// pass has run.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		scan_imageview.measure(w, h);
		mScanWidth = scan_imageview.getMeasuredWidth();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		back_imageview.setVisibility(View.GONE);
		initDeviceListViewData();

		// 当前设备是否支持BLE
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
		}
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prepares the screen for a round and queues the first sweep; the LE scan itself is started
	 * separately by onResume through scanLeDevice(true).
	 */
	private void startDiscovery() {
		if (app.isConnect()) {
			device_search_connected.setVisibility(View.VISIBLE);
		} else {
			device_search_connected.setVisibility(View.GONE);
		}
		deviceListViewData.clear();
		refreshDeviceListView();
		scan();
		device_search_title.setText(getResources().getString(
				R.string.device_search_ing));
		device_search_content.setText("");
	}

	/**
	 * Sets the flag and posts STOP so any SCAN still queued is dropped, then shows either the
	 * no-device image or the count of devices found.
	 */
	private void stopDiscovery() {
		stopDiscoveryFlag = true;
		mScanHandler.sendEmptyMessage(STOP);
		scan_imageview.setVisibility(View.GONE);
		device_search_title.setText(getResources().getString(
				R.string.search_complete));
		if (deviceListViewData.size() <= 0) {
			device_search_content.setText(getResources().getString(
					R.string.no_useful_device));
			image_view.setImageResource(R.drawable.device_search_no_useful);
		} else {
			device_search_content.setText(getResources().getString(
					R.string.useful_device_number, deviceListViewData.size()));
		}
	}

	HAIERApplication app;

	/**
	 * Called from onCreate, so app is assigned here before startDiscovery, the click listener or
	 * the buttons read it.
	 */
	private void initDeviceListViewData() {
		app = (HAIERApplication) getApplication();
		if (app.isConnect()) {
			String deviceName = app.getDeviceName();
			app.getMacAddress();
			device_search_connected.setText(deviceName + " (已连接)");
			device_search_connected.setVisibility(View.VISIBLE);
		} else {
			device_search_connected.setVisibility(View.GONE);
		}
		deviceListViewData = new ArrayList<BluetoothDevice>();
		deviceListViewAdapter = new DeviceListViewAdapter(this,
				deviceListViewData);
		deviceListView.setAdapter(deviceListViewAdapter);
		deviceListView.setOnItemClickListener(deviceListViewListener);
		refreshDeviceListView();
	}

	/**
	 * The adapter was built on this same list, so passing it again and notifying redraws the rows
	 * after every add or clear.
	 */
	private void refreshDeviceListView() {
		if (deviceListViewData != null) {
			deviceListViewAdapter.setData(deviceListViewData);
			deviceListViewAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener deviceListViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// A new device can only be picked after the current connection is dropped.
			if (app.isConnect()) {
				new AlertDialog.Builder(BLESearchDeviceActivity.this)
						.setMessage("当前已有设备连接，应先断开！")
						.setPositiveButton("知道了", null).show();
			} else {
				deviceSelectedPosition = position;
				deviceListViewAdapter
						.setselectedPosition(deviceSelectedPosition);
				deviceListViewAdapter.notifyDataSetChanged();
				BluetoothDevice selectedDevice = deviceListViewData
						.get(position);
				if (selectedDevice != null) {
					// Stops the LE scan before leaving so the callback stops adding devices; the
					// animation loop ends when onStop sets the flag.
					if (mScanning) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
					}
					((HAIERApplication) getApplication())
							.setMacAddress(selectedDevice.getAddress());
					((HAIERApplication) getApplication())
							.setDeviceName(selectedDevice.getName());

					Intent gattServiceIntent = new Intent(
							BLESearchDeviceActivity.this,
							BluetoothLeService.class);
					startService(gattServiceIntent);

					Intent intent = new Intent(BLESearchDeviceActivity.this,
							NewTodayMeActivity.class);
					intent.putExtra("DEVICE_NAME", selectedDevice.getName());
					intent.putExtra("DEVICE_ADDRESS",
							selectedDevice.getAddress());
					// Opens the home screen as a cleared task and closes this one.
					startActivityClearTask(intent);
					finish();
				}
			}
		}
	};

	private void scan() {
		Log.i("tag", "scan=============================");
		image_view.setImageResource(R.drawable.device_search_bg);
		// A delay of 0 runs the first sweep on the handler's next pass instead of inside this
		// call.
		mScanHandler.sendEmptyMessageDelayed(SCAN, 0);
	}

	/**
	 * Created on the main thread, so every sweep and STOP runs on the UI thread and may touch
	 * views directly.
	 */
	Handler mScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("tag", "xxxxxxxxxxxxx  msg.what===" + msg.what);
			if (msg.what == SCAN) {
				// 配置扫描动画
				if (!stopDiscoveryFlag) {
					// Each sweep reschedules itself after 3 s, so 45 sweeps give a round of about
					// 135 s before the scan ends on its own.
					if (mScanCount < 45) {// 达到次数上限后自动结束扫描
						mScanCount++;
						if (scanAnimation != null) {
							// The previous sweep lasts 4 s but the next one comes after 3 s, so it
							// is cut off here before a new one starts.
							scanAnimation.cancel();
						}
						// Odd counts sweep left to right from -mScanWidth to twice the screen
						// width; even counts sweep from the right edge to -mScreenWidth, e.g.
						// count 1 goes right, count 2 goes back.
						if (mScanCount % 2 == 1) {// 从左到右
							scan_imageview
									.setBackgroundResource(R.drawable.scanning);
							scanAnimation = new TranslateAnimation(-mScanWidth,
									mScreenWidth * 2, 0.0f, 0.0f);
						} else {
							scan_imageview
									.setBackgroundResource(R.drawable.scanning_1);
							scanAnimation = new TranslateAnimation(mScreenWidth,
									-mScreenWidth, 0.0f, 0.0f);
						}
						Log.i("tag", "mScanWidth == " + mScanWidth
								+ " ,mScreenWidth ==" + mScreenWidth);
						scanAnimation.setDuration(4000);// 4sec播放完成
						scanAnimation.setFillAfter(false);
						scanAnimation.setFillBefore(true);
						scanAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {

							}

							public void onAnimationRepeat(Animation animation) {

							}

							public void onAnimationEnd(Animation animation) {

							}
						});
						scan_imageview.setAnimation(scanAnimation);
						scanAnimation.startNow();
						scan_imageview.setVisibility(View.VISIBLE);
						mScanHandler.sendEmptyMessageDelayed(SCAN, 3000);
					} else {
						if (scanAnimation != null) {
							scanAnimation.cancel();
						}
						mScanHandler.removeMessages(SCAN);
						mScanCount = 0;
						// 结束扫描
						stopDiscoveryFlag = true;
						// Stops the LE scan and calls stopDiscovery, which posts STOP and shows
						// the final result text.
						scanLeDevice(false);
					}
				}
			} else if (msg.what == STOP) {
				// Resets the counter so the next round starts again from the first sweep.
				mScanCount = 0;
				mScanHandler.removeMessages(SCAN);
				if (scanAnimation != null) {
					scanAnimation.cancel();
				}
			}
		}
	};

	@OnClick(R.id.cancel_button)
	private void cancel(View view) {
		// When the connection service runs, the list is emptied and the home screen instance is
		// closed.
		if ((isServiceRunning(this, "com.synevo.haier.service.BluetoothLeService"))) {
			Log.e("ble", "running");
			deviceListViewData.clear();
			refreshDeviceListView();
			NewTodayMeActivity.newTodayMe_instance.finish();
		} else {
			Log.e("ble", "dead");
		}
		// Turns the Bluetooth radio off, marks the app not connected and closes this screen after
		// 2 s; with a null adapter the screen stays open.
		if (mBluetoothAdapter != null) {
			stopDiscoveryFlag = true;
			stopDiscovery();
			mBluetoothAdapter.disable();
			app.setConnect(false);
			final ProgressDialog progressDialog = ProgressDialog.show(this,
					"提示", "正在停止搜索...");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					finish();
				}
			}, 2000);
		}
	}

	/**
	 * After confirmation, does the same teardown as cancel, also hiding the connected label, and
	 * closes the screen after 3 s.
	 */
	@OnClick(R.id.disconnect_device_button)
	public void disconnectDevice(View view) {
		new AlertDialog.Builder(this).setMessage("确认断开当前设备？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ((isServiceRunning(BLESearchDeviceActivity.this,
								"com.synevo.haier.service.BluetoothLeService"))) {
							Log.e("ble", "running");
							device_search_connected.setVisibility(View.GONE);
							deviceListViewData.clear();
							refreshDeviceListView();
							NewTodayMeActivity.newTodayMe_instance.finish();
						} else {
							Log.e("ble", "dead");
						}
						if (mBluetoothAdapter != null) {
							stopDiscoveryFlag = true;
							stopDiscovery();
							mBluetoothAdapter.disable();
							app.setConnect(false);
							final ProgressDialog progressDialog = ProgressDialog
									.show(BLESearchDeviceActivity.this, "提示",
											"正在断开当前设备...");
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									finish();
								}
							}, 3000);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scanAnimation != null) {
			scanAnimation.cancel();
		}
		// Each return to the foreground starts a fresh round from an empty list.
		stopDiscoveryFlag = false;
		startDiscovery();
		scanLeDevice(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scanAnimation != null) {
			scanAnimation.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (scanAnimation != null) {
			scanAnimation.cancel();
		}
		// Leaving the screen stops both the LE scan and the animation loop.
		stopDiscoveryFlag = true;
		scanLeDevice(false);
	}

	/**
	 * With true, any earlier scan on the same callback is stopped before starting, so a repeated
	 * onResume does not register it twice; with false, the scan stops and the result text is shown
	 * even with a null adapter.
	 */
	private void scanLeDevice(boolean enable) {
		if (enable) {
			if (mBluetoothAdapter == null) {
				return;
			}
			mScanning = true;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);// 停止设备搜索
			}
			stopDiscovery();
		}
	}

	/**
	 * Results are posted to runOnUiThread so the list and adapter are only changed on the UI
	 * thread.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// 设备找到回调
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Devices without a name are skipped, and a device already listed by address
					// is ignored, so one that reports many times appears once.
					if (device != null
							&& !TextUtils.isEmpty(device.getName())
							&& !deviceListViewData.contains(device)) {
						for (BluetoothDevice bd : deviceListViewData) {
							if (device.getAddress().equals(bd.getAddress())) {
								return;
							}
						}
						deviceListViewData.add(device);
						refreshDeviceListView();
						device_search_content.setText(getResources().getString(
								R.string.searched_device_number,
								deviceListViewData.size()));
					}
				}
			});
		}
	};

	private String TAG = "tag";

	/**
	 * Sends a broadcast with the given action and the extra under the key "stop_service".
	 */
	public void brocastStopService(String action, String extra) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("stop_service", extra);
		sendBroadcast(intent);
	}

	/**
	 * Compares the class name of each running service with className; an empty service list
	 * returns false.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen can only be left through cancel, disconnect or
		// a device tap.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
