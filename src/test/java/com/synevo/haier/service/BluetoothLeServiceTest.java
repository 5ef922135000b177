/*
 * Robolectric tests of BluetoothLeService. On a start command it opens a GATT link to the MAC
 * address stored on HAIERApplication; the tests read that link from the private field
 * mBluetoothGatt. They drive the link through Robolectric's GATT shadows and check the service's
 * effects: status and data broadcasts, the application's connect flag, the notification descriptor
 * and the closing of links. lastBroadcast reads the application's record of sent broadcasts.
 */
package com.synevo.haier.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.devices.SampleGattAttributes;
import com.synevo.haier.application.HAIERApplication;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest extends ServerTestBase {

	/**
	 * The list is searched newest first, so the latest broadcast of the action wins. It gives null
	 * when none was sent.
	 */
	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/** GATT to the picked address; connection → "connected" and notifications on; a value → its bytes; stop → "shutdown". */
	@Test
	public void linksThePickedDevice() {
		HAIERApplication app = (HAIERApplication) context;
		app.setMacAddress("00:11:22:33:44:55");
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
		BluetoothGatt gatt = ReflectionHelpers.getField(service, "mBluetoothGatt");
		assertEquals("00:11:22:33:44:55", gatt.getDevice().getAddress());

		BluetoothGattService heartRate = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		BluetoothGattDescriptor config = new BluetoothGattDescriptor(
				UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE);
		measurement.addDescriptor(config);
		heartRate.addCharacteristic(measurement);
		shadowOf(gatt).addDiscoverableService(heartRate);

		// The shadow device reports the connection through the service's GATT callback.
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		assertEquals("connected", lastBroadcast(BluetoothLeService.ACTION_UPDATE_STATUS).getStringExtra("status"));
		assertTrue(app.isConnect());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

		measurement.setValue(new byte[] { 0, 72 });
		// The callback is called directly, which stands for a notification arriving with the value
		// 0, 72.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		assertArrayEquals(new byte[] { 0, 72 }, lastBroadcast(BluetoothLeService.ACTION_DATA_AVAILABLE).getByteArrayExtra("data"));

		context.sendBroadcast(new Intent(BluetoothLeService.ACTION_STOP).putExtra("chengjian_service", "stop"));
		// The stop request arrives as a broadcast, so the main looper is idled to deliver it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shutdown", lastBroadcast(BluetoothLeService.ACTION_UPDATE_STATUS).getStringExtra("status"));
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(app.isConnect());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** A start for the held link's address reconnects it; a start after another device was picked closes it and links that one. */
	@Test
	public void aNewlyPickedDeviceReplacesTheHeldLink() {
		HAIERApplication app = (HAIERApplication) context;
		app.setMacAddress("00:11:22:33:44:BB");
		ServiceController<BluetoothLeService> controller = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
		BluetoothGatt held = ReflectionHelpers.getField(controller.get(), "mBluetoothGatt");
		// A second start for the same address keeps the same GATT object.
		controller.startCommand(0, 2);
		assertSame(held, ReflectionHelpers.getField(controller.get(), "mBluetoothGatt"));

		app.setMacAddress("00:11:22:33:44:AA");
		controller.startCommand(0, 3);
		BluetoothGatt picked = ReflectionHelpers.getField(controller.get(), "mBluetoothGatt");
		assertEquals("00:11:22:33:44:AA", picked.getDevice().getAddress());
		// After another address is picked, the next start opens a new link and closes the old one.
		assertTrue(shadowOf(held).isClosed());
	}
}
