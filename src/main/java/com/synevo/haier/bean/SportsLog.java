package com.synevo.haier.bean;

/**
 * Holds one sports session: user id, maximum and average heart rate, distance, duration, sport
 * type code and name, calorie, timestamps and an enabled flag. It is a plain holder with no logic.
 * Unlike Exercise, which keeps calorie as an int, this class keeps it as a String, so any
 * arithmetic on it needs parsing first.
 */
public class SportsLog {
	
	private String USER_ID;// 用户ID
	
	private int MAX_RATE;// 最大心跳
	
	private int AVG_RATE;// 平均心跳
	
	private int DISTANCE;// 运动距离
	
	private int SPORT_TIME;// 运动时长
	
	private String SPORT_TYPE;// 运动类型
	
	private String SPORT_TYPE_NAME;// 运动类型名
	
	/**
	 * A String here, so it may be null or non-numeric; callers must parse it before summing.
	 */
	private String CALORIE;// 卡路里
	
	/**
	 * Timestamps are kept as raw strings, and nothing here parses them or compares one with
	 * another.
	 */
	private String ADD_TIME;
	
	private String UPDATE_TIME;
	
	private boolean ENABLED;// 是否可用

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

	public int getDISTANCE() {
		return DISTANCE;
	}

	public void setDISTANCE(int dISTANCE) {
		DISTANCE = dISTANCE;
	}

	public int getSPORT_TIME() {
		return SPORT_TIME;
	}

	public void setSPORT_TIME(int sPORT_TIME) {
		SPORT_TIME = sPORT_TIME;
	}

	public String getSPORT_TYPE() {
		return SPORT_TYPE;
	}

	public void setSPORT_TYPE(String sPORT_TYPE) {
		SPORT_TYPE = sPORT_TYPE;
	}

	public String getSPORT_TYPE_NAME() {
		return SPORT_TYPE_NAME;
	}

	public void setSPORT_TYPE_NAME(String sPORT_TYPE_NAME) {
		SPORT_TYPE_NAME = sPORT_TYPE_NAME;
	}

	public String getCALORIE() {
		return CALORIE;
	}

	public void setCALORIE(String cALORIE) {
		CALORIE = cALORIE;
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

}
