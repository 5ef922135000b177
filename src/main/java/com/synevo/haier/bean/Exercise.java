/*
 * Maps one day's activity and body readings to the "exercise" table through xUtils database
 * annotations. Each field is stored in the column named in its @Column. date is the primary key,
 * so the table holds at most one row per date string; userPhone is not part of the key. The class
 * has no logic, only getters and setters over the fields.
 */
package com.synevo.haier.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The table name is what the database layer reads and writes; changing it points the class at a
 * different table.
 */
@Table(name = "exercise")
public class Exercise {

	@Column(column = "userPhone")
	private String userPhone;
	@Column(column = "stepNumber")
	private int stepNumber;
	@Column(column = "distance")
	private int distance;
	@Column(column = "runTime")
	private int runTime;
	@Column(column = "calorie")
	private int calorie;// 卡路里
	@Column(column = "date")
	@Id
	private String date;
	@Column(column = "Sleep")
	private int Sleep;
	@Column(column = "DSleep")
	private int DSleep;
	@Column(column = "StaticHrp")
	private int StaticHrp;
	@Column(column = "StaticArp")
	private int StaticArp;
	
	@Column(column = "SportsHrp")
	private int SportsHrp;
	@Column(column = "SportsArp")
	private int SportsArp;

	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getRunTime() {
		return runTime;
	}

	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSleep() {
		return Sleep;
	}

	public void setSleep(int sleep) {
		Sleep = sleep;
	}

	public int getDSleep() {
		return DSleep;
	}

	public void setDSleep(int dSleep) {
		DSleep = dSleep;
	}

	public int getStaticHrp() {
		return StaticHrp;
	}

	public void setStaticHrp(int staticHrp) {
		StaticHrp = staticHrp;
	}

	public int getStaticArp() {
		return StaticArp;
	}

	public void setStaticArp(int staticArp) {
		StaticArp = staticArp;
	}

	public int getSportsHrp() {
		return SportsHrp;
	}

	public void setSportsHrp(int sportsHrp) {
		SportsHrp = sportsHrp;
	}

	public int getSportsArp() {
		return SportsArp;
	}

	public void setSportsArp(int sportsArp) {
		SportsArp = sportsArp;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

}
