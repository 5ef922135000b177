package com.synevo.haier.bean;

/**
 * Holds a health report: an advice text plus counts of sport plans and medicine plans and of how
 * many were done and not done. Nothing here ties the counts together. For example, done plus not
 * done is not checked against the plan count.
 */
public class HealthReportBean {
	
	/**
	 * Free text with no default; it stays null until set.
	 */
	private String advice;
	private int sportplantcount;
	/**
	 * Counts default to 0 when never set, which looks the same as a real count of zero.
	 */
	private int dosportcount;
	private int medicineplantcount;
	private int domedicincount;
	private int nodomedicincount;
	private int nodosportcount;
	
	public String getAdvice() {
		return advice;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
	public int getSportplantcount() {
		return sportplantcount;
	}
	public void setSportplantcount(int sportplantcount) {
		this.sportplantcount = sportplantcount;
	}
	public int getDosportcount() {
		return dosportcount;
	}
	public void setDosportcount(int dosportcount) {
		this.dosportcount = dosportcount;
	}
	public int getMedicineplantcount() {
		return medicineplantcount;
	}
	public void setMedicineplantcount(int medicineplantcount) {
		this.medicineplantcount = medicineplantcount;
	}
	public int getDomedicincount() {
		return domedicincount;
	}
	public void setDomedicincount(int domedicincount) {
		this.domedicincount = domedicincount;
	}
	public int getNodomedicincount() {
		return nodomedicincount;
	}
	public void setNodomedicincount(int nodomedicincount) {
		this.nodomedicincount = nodomedicincount;
	}
	public int getNodosportcount() {
		return nodosportcount;
	}
	public void setNodosportcount(int nodosportcount) {
		this.nodosportcount = nodosportcount;
	}
}
