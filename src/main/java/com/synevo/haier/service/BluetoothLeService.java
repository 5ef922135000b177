/*
 * Keeps one GATT connection to the device address stored in the application and reports on it by
 * broadcast. Each start request either reconnects the existing link or drops it and connects anew;
 * once connected, the service discovers services and, on success, turns on notifications for every
 * characteristic that supports them. Incoming values are rebroadcast as raw bytes, and status
 * changes both update the application's connect flag and go out as a status broadcast. An internal
 * receiver, registered for the service's lifetime, handles stop requests and requests to re-enable
 * notifications.
 */
package com.synevo.haier.service;

import java.util.List;
import java.util.UUID;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.synevo.haier.activity.devices.SampleGattAttributes;
import com.synevo.haier.application.HAIERApplication;

/**
 * 蓝牙服务：连接所选设备，打开通知，广播连接状态和收到的数据
 */
public class BluetoothLeService extends Service {

	public static final String ACTION_UPDATE_STATUS = "com.chengjian.bluetooth.le.UPDATE_STATUS";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String ACTION_STOP = "com.synevo.haier.service.BluetoothLeService.stop";
	public static final String ACTION_NOTIFICATION = "com.synevo.haier.setCharacteristicNotification";

	/**
	 * The single active connection; null when there is none, and every path that drops it goes
	 * through close.
	 */
	private BluetoothGatt mBluetoothGatt;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_STOP);
		filter.addAction(ACTION_NOTIFICATION);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已有到所存设备地址的连接时重连，否则关闭旧连接，连接应用中保存的设备地址
		String address = ((HAIERApplication) getApplication()).getMacAddress();
		// Reuses the link only when it targets the saved address; a changed or cleared address
		// falls to the else branch.
		if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(address)) {
			mBluetoothGatt.connect();
		} else {
			close();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && address != null) {
				// autoConnect false asks for a direct connection attempt now rather than waiting
				// in the background.
				mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
			}
		}
		// Asks the system to recreate the service after it is killed, so onStartCommand runs again
		// and reconnects.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service is driven only by start intents and
		// broadcasts.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// service.
		unregisterReceiver(receiver);
		close();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastStatus("connected", true);
				// Characteristics are known only after discovery finishes, so notifications are
				// enabled later, in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastStatus("disconnected", false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				enableNotifications();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// Sends the characteristic's raw bytes under the data extra; decoding is left to
			// receivers.
			intent.putExtra("data", characteristic.getValue());
			sendBroadcast(intent);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_STOP.equals(intent.getAction())) {
				// A stop action without this exact extra value is ignored.
				if ("stop".equals(intent.getStringExtra("chengjian_service"))) {
					close();
					// Listeners get shutdown as a third status beside connected and disconnected.
					broadcastStatus("shutdown", false);
					stopSelf();
				}
			} else {
				// Any other action reaching this receiver is the notification action, which
				// re-runs enabling on the current connection.
				enableNotifications();
			}
		}
	};

	private void broadcastStatus(String status, boolean connect) {
		((HAIERApplication) getApplication()).setConnect(connect);
		Intent intent = new Intent(ACTION_UPDATE_STATUS);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	/** 打开设备所有可通知特征的通知 */
	private void enableNotifications() {
		List<BluetoothGattService> services = getSupportedGattServices();
		// Null when there is no connection, so a call before connecting does nothing.
		if (services == null) {
			return;
		}
		for (BluetoothGattService service : services) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				// Skips characteristics without the notify bit; indicate-only ones are not
				// switched on.
				if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					setCharacteristicNotification(characteristic, true);
				}
			}
		}
	}

	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			// Nulling the field lets the next start request connect afresh instead of reusing a
			// closed client.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		((HAIERApplication) getApplication()).setConnect(false);
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// This only enables local delivery; the descriptor write below tells the device itself to
		// send updates.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		// Characteristics lacking the client configuration descriptor get local enabling only.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
