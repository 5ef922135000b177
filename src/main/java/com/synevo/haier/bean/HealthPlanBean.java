/*
 * Serializable record of one plan occurrence, covering both exercise and medication plans. Status
 * and the finished flag are linked: setting status to complete also raises the flag, while other
 * statuses leave it as it was. Two plans count as equal when type, record id, day and time all
 * match, so hash sets and maps treat copies of the same scheduled occurrence as one entry.
 */
package com.synevo.haier.bean;

import com.synevo.haier.util.Constants;

import java.io.Serializable;

/**
 * 康复计划（服务器返回的计划，也存在本地数据库；id 为数据库主键）
 * type: 1 运动, 2 用药; status: Constants.STATUS (0 未开始, 1 进行中, 2 完成)
 */
public class HealthPlanBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not part of equals or hashCode, so a stored copy and an unsaved copy of the same plan
	 * compare equal.
	 */
	private int id;
	private int type;
	private String recordId;
	private int status;
	private boolean isfinish;
	private String getday;// yyyy-MM-dd
	private String Dotime;// HH:mm:ss
	private String planName;
	private String userPhone;
	private String dosage;
	private String starttime;
	private String endtime;
	private String record;
	private String DoheartRate;
	private String remark;
	private String effect;
	private String medicineName;
	private String sportplanId;
	private String warnrate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// Only ever raises the flag: setting another status afterwards leaves isfinish true until
		// setIsfinish(false) is called.
		if (status == Constants.STATUS.STATUS_COMP) // 设为完成即完成
			isfinish = true;
	}

	public boolean isIsfinish() {
		return isfinish;
	}

	public void setIsfinish(boolean isfinish) {
		this.isfinish = isfinish;
	}

	public String getGetday() {
		return getday;
	}

	public String getDotime() {
		return Dotime;
	}

	public void setDotime(String dotime) {
		Dotime = dotime;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getDosage() {
		return dosage;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getRecord() {
		return record;
	}

	public String getDoheartRate() {
		return DoheartRate;
	}

	public String getRemark() {
		return remark;
	}

	public String getEffect() {
		return effect;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public String getSportplanId() {
		return sportplanId;
	}

	public String getWarnrate() {
		return warnrate;
	}

	// 同一计划：同一类型、记录号、日期和时间
	@Override
	public boolean equals(Object o) {
		// Also rejects null, since instanceof is false for null.
		if (!(o instanceof HealthPlanBean)) {
			return false;
		}
		HealthPlanBean p = (HealthPlanBean) o;
		return type == p.type && java.util.Objects.equals(recordId, p.recordId)
				&& java.util.Objects.equals(getday, p.getday) && java.util.Objects.equals(Dotime, p.Dotime);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal plans always get equal hash
		// codes.
		return java.util.Objects.hash(type, recordId, getday, Dotime);
	}
}
