/*
 * Holds one per-academy coupon count row with name, area and consultant text, and adds one method
 * that reformats the stored applyDay string for display.
 */
package com.garvetec.bizwork.coupon.model;

public class UseCouponCount {
	private int academyRawid;
	private String academyName;
	private int couponCount;
	private String applyDay;
	private String area;
	private String consultantArea;
	private String consultantName;
	
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public int getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}
	public String getApplyDay() {
		return applyDay;
	}
	
	/**
	 * Cuts applyDay by position into characters 0-3, 4-5 and everything from 6 on, joined with
	 * hyphens, so a YYYYMMDD value becomes YYYY-MM-DD. Anything past the eighth character stays in
	 * the last part; a value shorter than six characters throws StringIndexOutOfBoundsException,
	 * and a null one throws NullPointerException.
	 */
	public String getApplyDayUsePattern() {
		return String.format("%s-%s-%s", applyDay.substring(0,4), applyDay.substring(4,6), applyDay.substring(6));
	}
	public void setApplyDay(String applyDay) {
		this.applyDay = applyDay;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getConsultantArea() {
		return consultantArea;
	}
	public void setConsultantArea(String consultantArea) {
		this.consultantArea = consultantArea;
	}
	public String getConsultantName() {
		return consultantName;
	}
	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
}
