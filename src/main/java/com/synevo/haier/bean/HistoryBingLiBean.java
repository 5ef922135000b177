/*
 * Read-only pair of date and time strings fixed at construction.
 */
package com.synevo.haier.bean;

/**
 * 历史病历：日期和时间
 */
public class HistoryBingLiBean {
	private String date;
	private String time;

	public HistoryBingLiBean(String date, String time) {
		this.date = date;
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
