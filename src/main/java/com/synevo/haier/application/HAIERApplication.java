/*
 * Application-wide holder for state shared across screens: the device connection flag, address and
 * name, the new-version flag with its download path, target and warning heart rates, and one
 * registered receiver of heart data. Screens read and write it through getters and setters; the
 * values live only in memory, so they reset when the process restarts. updateWristTime only
 * broadcasts an intent for whatever component listens for it.
 */
package com.synevo.haier.application;

import android.app.Application;
import android.content.Intent;

import com.cynenix.mirhythm.algthm.SegmentEvent;

/**
 * 应用：保存设备连接、版本更新和目标心率的状态
 */
public class HAIERApplication extends Application {

	private boolean connect;
	private String macAddress;
	private String deviceName;
	private boolean hasNewVersionFalg;
	private String apkDownloadPath;
	private int targetheartrate;
	private int warnrate;
	private boolean hastargetheartrate;
	/**
	 * Holds a single receiver; setting a new one replaces the previous one, and setting null
	 * leaves none.
	 */
	private DataUpdate dataUpdate;

	/** 心电数据的接收者 */
	public interface DataUpdate {
		/**
		 * Per-sample callback carrying wave and mark values, lead contact, QRS and RR flags, the
		 * current rate and a segment event.
		 */
		void update(short waveValue, short markValue, boolean isLeadOn, boolean isQRS, int rate, boolean isRR,
				SegmentEvent segmentEvent);

		/**
		 * Separate overload for rate-only updates.
		 */
		void update(int heartRate);
	}

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isHasNewVersionFalg() {
		return hasNewVersionFalg;
	}

	public void setHasNewVersionFalg(boolean hasNewVersionFalg) {
		this.hasNewVersionFalg = hasNewVersionFalg;
	}

	public String getApkDownloadPath() {
		return apkDownloadPath;
	}

	public void setApkDownloadPath(String apkDownloadPath) {
		this.apkDownloadPath = apkDownloadPath;
	}

	public void setTargetheartrate(int targetheartrate) {
		this.targetheartrate = targetheartrate;
	}

	public void setWarnrate(int warnrate) {
		this.warnrate = warnrate;
	}

	public void setHastargetheartrate(boolean hastargetheartrate) {
		this.hastargetheartrate = hastargetheartrate;
	}

	public void setDataUpdate(DataUpdate dataUpdate) {
		this.dataUpdate = dataUpdate;
	}

	/** 通知腕带同步时间 */
	public void updateWristTime() {
		// The action string must match the one the receiving component filters on.
		sendBroadcast(new Intent("com.synevo.haier.updateWristTime"));
	}
}
