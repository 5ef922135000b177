package com.synevo.haier.bean;

/**
 * Holds one heart-rate record: user id, maximum, average and goal rates, enabled flag, and add
 * time, update time and days as unparsed strings. Nothing checks that the maximum is at least the
 * average or that the time strings have any format. Unset int fields read as 0.
 */
public class HeartBeatBean{

	private String USER_ID;// 用户ID

	private int MAX_RATE;// 最大心跳

	private int AVG_RATE;// 平均心跳

	private String ADD_TIME;

	private String UPDATE_TIME;

	private boolean ENABLED;// 是否可用

	private int GOALRATE;// 心跳目标值

	private String DAYS;

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public int getMAX_RATE() {
		return MAX_RATE;
	}

	public void setMAX_RATE(int mAX_RATE) {
		MAX_RATE = mAX_RATE;
	}

	public int getAVG_RATE() {
		return AVG_RATE;
	}

	public void setAVG_RATE(int aVG_RATE) {
		AVG_RATE = aVG_RATE;
	}

	public String getADD_TIME() {
		return ADD_TIME;
	}

	public void setADD_TIME(String aDD_TIME) {
		ADD_TIME = aDD_TIME;
	}

	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}

	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}

	public boolean isENABLED() {
		return ENABLED;
	}

	public void setENABLED(boolean eNABLED) {
		ENABLED = eNABLED;
	}

	public int getGOALRATE() {
		return GOALRATE;
	}

	public void setGOALRATE(int gOALRATE) {
		GOALRATE = gOALRATE;
	}

	public String getDAYS() {
		return DAYS;
	}

	public void setDAYS(String dAYS) {
		DAYS = dAYS;
	}
}
