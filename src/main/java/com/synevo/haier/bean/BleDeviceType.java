/*
 * Bluetooth device kinds numbered 1 to 4; getValue returns that number for storage.
 */
package com.synevo.haier.bean;

/**
 * 蓝牙设备类型，保存的是 getValue() 的值
 */
public enum BleDeviceType {
	TYPE1(1), TYPE2(2), TYPE3(3), TYPE4(4);

	private final int value;

	BleDeviceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
