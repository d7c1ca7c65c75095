/*
 * Holds ids, names, status text, counts and three dates as a mutable bean with plain getters and
 * setters, plus three pattern overloads that turn cpApplyDt, applyDt and stopDt into text. No
 * field has an initializer, so Strings and Dates start null and ints start 0.
 */
package com.garvetec.bizwork.member.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCouponInfo {

	private int	rawid ;
	private int	academyRawid ;
	private String	userId   ;
	private String	name     ;
	private Date	cpApplyDt ;
	private String	cpApplyYn ;
	private String	className ;
	private int		classCnt   ;
	private String	useStatus  ;
	private int		classRawid  ;
	private Date    applyDt	 ;
	private Date    stopDt	 ;
	private String  stopYn  ;
	/**
	 * stopCnt is a String while classCnt is an int; this class does no conversion between them.
	 */
	private String stopCnt ;
	
	public String getStopCnt() {
		return stopCnt;
	}
	public void setStopCnt(String stopCnt) {
		this.stopCnt = stopCnt;
	}
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getCpApplyDt() {
		return cpApplyDt;
	}
	
	/**
	 * Formats cpApplyDt with a fresh SimpleDateFormat but does not check for null, so calling it
	 * before setCpApplyDt throws NullPointerException, and a malformed pattern throws
	 * IllegalArgumentException.
	 */
	public String getCpApplyDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(cpApplyDt);
	}
	
	public void setCpApplyDt(Date cpApplyDt) {
		this.cpApplyDt = cpApplyDt;
	}
	public String getCpApplyYn() {
		return cpApplyYn;
	}
	public void setCpApplyYn(String cpApplyYn) {
		this.cpApplyYn = cpApplyYn;
	}

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getClassCnt() {
		return classCnt;
	}
	public void setClassCnt(int classCnt) {
		this.classCnt = classCnt;
	}
	public String getUseStatus() {
		return useStatus;
	}
	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
	public int getClassRawid() {
		return classRawid;
	}
	public void setClassRawid(int classRawid) {
		this.classRawid = classRawid;
	}
	public String getApplyDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Same precondition as getCpApplyDt(String): applyDt must be set first, or format throws.
		return format.format(applyDt);
	}
	
	public Date getApplyDt() {
		return applyDt;
	}
	/**
	 * The parameter is named startDt but is stored into applyDt, which both getApplyDt overloads
	 * read.
	 */
	public void setApplyDt(Date startDt) {
		this.applyDt = startDt;
	}
	public String getStopDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(stopDt);
	}
	public Date getStopDt() {
		return stopDt;
	}
	public void setStopDt(Date stopDt) {
		this.stopDt = stopDt;
	}
	public String getStopYn() {
		return stopYn;
	}
	public void setStopYn(String stopYn) {
		this.stopYn = stopYn;
	}

}
