/*
 * Plan reminder record pairing an alarm id with its plan name; only the alarm id is readable here.
 */
package com.synevo.haier.bean;

/**
 * 计划提醒的闹钟（存数据库，退出或刷新计划时取消）
 */
public class AlarmBean {

	private int id;
	private int alarmId;
	private String planName;

	public AlarmBean() {
	}

	public AlarmBean(int alarmId, String planName) {
		this.alarmId = alarmId;
		this.planName = planName;
	}

	public int getAlarmId() {
		return alarmId;
	}
}
