/*
 * Read-only holder for a year, a month and a date-range string, all fixed by the constructor.
 */
package com.synevo.haier.bean;

/**
 * 综合报告列表的一个月
 */
public class GeneralReportBean {

	private String year;
	private String mon;
	private String time;// 日期范围

	public GeneralReportBean(String year, String mon, String time, String content) {
		this.year = year;
		this.mon = mon;
		this.time = time;
	}

	public String getYear() {
		return year;
	}

	public String getMon() {
		return mon;
	}

	public String getTime() {
		return time;
	}
}
