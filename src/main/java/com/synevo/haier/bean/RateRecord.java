/*
 * Daily rate summary filled by Gson, whose uppercase field names must match the JSON keys exactly;
 * every value stays a string.
 */
package com.synevo.haier.bean;

/**
 * 手环一天的统计（ratelist/get）
 */
public class RateRecord {

	private String AVG_RATE;
	private String GOALRATE;
	private String MAX_RATE;
	private String DAYS;

	public String getAVG_RATE() {
		return AVG_RATE;
	}

	public String getGOALRATE() {
		return GOALRATE;
	}

	public String getMAX_RATE() {
		return MAX_RATE;
	}

	public String getDAYS() {
		return DAYS;
	}
}
