/*
 * Lets the user choose to search for a device now or skip, keeping Bluetooth switched on while the
 * screen is shown. onResume turns the radio on when it is off and shows a progress dialog for a
 * fixed 4 s. Searching asks through a custom dialog when Bluetooth is off, then opens the search
 * screen. Skipping and back both pick the next screen by whether a user is stored.
 */
package com.synevo.haier.activity.devices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.kangfu.KangFuZhiShiActivity;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.util.Utils;

/**
 * 准备连接设备(立即搜索/暂不搜索)
 *
 */
@ContentView(R.layout.device_connect_layout)
@SuppressWarnings("deprecation")
public class ConnectDevicesActivity extends BaseActivity{
	@ViewInject(R.id.connect_immediately_button)
	private Button connect_immediately_button;
	
	@ViewInject(R.id.connect_not_immediately_button)
	private Button connect_not_immediately_button;

	private BluetoothAdapter bluetoothAdapter;  
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injection sets the layout from @ContentView and fills the annotated buttons.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * 如果在本页停留时，手机蓝牙关闭，自动打开
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// enable() returns at once, so the dialog is closed after 4 s whether or not the radio has
		// finished turning on.
		if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();
			final ProgressDialog progressDialog = ProgressDialog.show(ConnectDevicesActivity.this, "提示：蓝牙已关闭", "正在自动打开蓝牙...");
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            public void run() {
	                progressDialog.dismiss();
	            }
	        }, 4000);
		}
	}
	
	//连接设备前手机蓝牙是否打开
	@OnClick(R.id.connect_immediately_button)
	private void connectImmediately(View view) {
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			dialog = new AlertDialog.Builder(ConnectDevicesActivity.this).create();
			dialog.setView(getLayoutInflater().inflate(R.layout.is_open_bluetooth_dialog, null));
			dialog.show();
			// The window content is replaced after show(), and the buttons are then looked up on
			// the window so they belong to the layout that is displayed.
			Window window = dialog.getWindow();
			window.setContentView(R.layout.is_open_bluetooth_dialog);
			Button openBluetooth = (Button) window.findViewById(R.id.ok);
			Button notOpenBluetooth = (Button) window.findViewById(R.id.not_ok);
			
			openBluetooth.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The search screen is opened right away, without waiting for the radio to
					// finish turning on.
					if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
						bluetoothAdapter.cancelDiscovery();
						bluetoothAdapter.enable();
					}
					dialog.cancel();
					startActivity(ConnectDevicesActivity.this, BLESearchDeviceActivity.class);
				}
			});
			
			notOpenBluetooth.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}else{
			// Reached when Bluetooth is already on or no adapter exists.
			startActivity(ConnectDevicesActivity.this, BLESearchDeviceActivity.class);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the home screen for a stored user, otherwise to login, as a cleared task
		// before this screen closes.
		if(Utils.getUser(ConnectDevicesActivity.this) != null){
			startActivityClearTask(ConnectDevicesActivity.this, NewTodayMeActivity.class);
		}else{
			startActivityClearTask(ConnectDevicesActivity.this, LoginActivity.class);
		}
		super.onBackPressed();
	}
	
	@OnClick(R.id.connect_not_immediately_button)
	private void connectNotImmediately(View view) {
		// Unlike back, a missing user leads to KangFuZhiShiActivity rather than login.
		if(Utils.getUser(ConnectDevicesActivity.this) != null){
			startActivityClearTask(ConnectDevicesActivity.this, NewTodayMeActivity.class);
		}else{
			startActivityClearTask(ConnectDevicesActivity.this, KangFuZhiShiActivity.class);
		}
	}
}
