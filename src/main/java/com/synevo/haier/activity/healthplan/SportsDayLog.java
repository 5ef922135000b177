/*
 * Plain holder for one day's exercise summary, with every value kept as a String: average and
 * maximum heart rate, the date split into text, year, month and day, and the summed range, step
 * count and calories. Only the two heart-rate getters replace null with "0", so callers can
 * display or parse them without a null check. The other getters return whatever was set, including
 * null.
 */
package com.synevo.haier.activity.healthplan;

/**
 * 
 * @Description 运动日志
 */
public class SportsDayLog {
	private String avgrate;
	private String maxrate;
	private String Datatimestr;
	private String Day;
	private String Month;
	private String SumRange;
	private String SumStepnumber;
	private String Year;
	private String SumCalorie;

	public String getAvgrate() {
		// Null becomes "0", while an empty string is returned as is.
		return avgrate == null ? "0" : avgrate;
	}

	public void setAvgrate(String avgrate) {
		this.avgrate = avgrate;
	}

	public String getMaxrate() {
		return maxrate == null ? "0" : maxrate;
	}

	public void setMaxrate(String maxrate) {
		this.maxrate = maxrate;
	}

	public String getDatatimestr() {
		return Datatimestr;
	}

	public void setDatatimestr(String datatimestr) {
		Datatimestr = datatimestr;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		Day = day;
	}

	public String getMonth() {
		return Month;
	}

	public void setMonth(String month) {
		Month = month;
	}

	public String getSumRange() {
		return SumRange;
	}

	public void setSumRange(String sumRange) {
		SumRange = sumRange;
	}

	public String getSumStepnumber() {
		return SumStepnumber;
	}

	public void setSumStepnumber(String sumStepnumber) {
		SumStepnumber = sumStepnumber;
	}

	public String getYear() {
		return Year;
	}

	public void setYear(String year) {
		Year = year;
	}

	public String getSumCalorie() {
		return SumCalorie;
	}

	public void setSumCalorie(String sumCalorie) {
		SumCalorie = sumCalorie;
	}

}
