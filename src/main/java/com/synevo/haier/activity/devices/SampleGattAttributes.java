/*
 * Maps Bluetooth GATT service and characteristic UUID strings to readable names, filled once in a
 * static block. lookup falls back to the caller's default when a UUID is not in the table.
 */
package com.synevo.haier.activity.devices;

import java.util.HashMap;

/**
 * 标准GATT服务和特征的名称
 */
public class SampleGattAttributes {
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
		attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
		attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Configuration");
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
	}

	/**
	 * Matching is exact string equality, so a UUID must be given in the same lower-case 128-bit
	 * form as the keys to be found.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
