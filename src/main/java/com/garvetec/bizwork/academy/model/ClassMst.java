/*
 * Carries a flat set of numeric ids, code strings, display names, counts and two timestamps as a
 * mutable bean with only the default constructor. Every private field is read and written only
 * through its public getter and setter pair. These store and return the value with no checking,
 * copying or conversion, so the object holds whatever the last setter call put there.
 */
package com.garvetec.bizwork.academy.model;

import java.util.Date;

public class ClassMst {
	/**
	 * Int ids start at 0 when never set, so a 0 here cannot be told apart from an explicit 0. The
	 * same holds for the other int fields such as updatedBy, classUserCount and bookCnt.
	 */
	private int rawid;
	private int academyRawid;
	private int tutorRawid;
	private String className;
	private String description;
	/**
	 * Kept as an arbitrary String: setDelYn accepts any value, including null, and nothing in the
	 * class restricts it to a fixed set.
	 */
	private String delYn;
	private int productRawid;
	private String lcStudyCd;
	private String dictationLevelCd;
	/**
	 * createDt and updateDt are java.util.Date objects kept by reference, so a caller that mutates
	 * the Date returned by a getter, for example with setTime, changes this object's timestamp
	 * too.
	 */
	private Date createDt;
	private String gradeCd;
	private int updatedBy;
	private String userType;
	private Date updateDt;
	private String wordRateCd;
	private String ohCode;
	private String classTypeCd;
	private String classKindCd;
	/**
	 * Each Name field is stored separately from its matching code or id field (tutorName beside
	 * tutorRawid, gradeName beside gradeCd and so on). Setting one never updates the other, so a
	 * caller that changes a code has to set the name too if the pair is to match.
	 */
	private String tutorName;
	private String lcStudyName;
	private String dictationLevelName;
	private String gradeName;
	private String wordRateName;
	
	private int classUserCount;
	private String userName;
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Declared among the methods rather than with the other fields, which changes nothing at
	 * runtime; like every int field it reads 0 until setBookCnt is called.
	 */
	private int bookCnt;
	public int getBookCnt() {
		return bookCnt;
	}
	public void setBookCnt(int bookCnt) {
		this.bookCnt = bookCnt;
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
	public int getTutorRawid() {
		return tutorRawid;
	}
	public void setTutorRawid(int tutorRawid) {
		this.tutorRawid = tutorRawid;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public int getProductRawid() {
		return productRawid;
	}
	public void setProductRawid(int productRawid) {
		this.productRawid = productRawid;
	}
	public String getLcStudyCd() {
		return lcStudyCd;
	}
	public void setLcStudyCd(String lcStudyCd) {
		this.lcStudyCd = lcStudyCd;
	}
	public String getDictationLevelCd() {
		return dictationLevelCd;
	}
	public void setDictationLevelCd(String dictationLevelCd) {
		this.dictationLevelCd = dictationLevelCd;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getGradeCd() {
		return gradeCd;
	}
	public void setGradeCd(String gradeCd) {
		this.gradeCd = gradeCd;
	}
	public int getUpdatedBy() {
		return updatedBy;
	}
	public void setUpdatedBy(int updatedBy) {
		this.updatedBy = updatedBy;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public Date getUpdateDt() {
		return updateDt;
	}
	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}
	public String getWordRateCd() {
		return wordRateCd;
	}
	public void setWordRateCd(String wordRateCd) {
		this.wordRateCd = wordRateCd;
	}
	public String getOhCode() {
		return ohCode;
	}
	public void setOhCode(String ohCode) {
		this.ohCode = ohCode;
	}
	public String getClassTypeCd() {
		return classTypeCd;
	}
	public void setClassTypeCd(String classTypeCd) {
		this.classTypeCd = classTypeCd;
	}
	public String getClassKindCd() {
		return classKindCd;
	}
	public void setClassKindCd(String classKindCd) {
		this.classKindCd = classKindCd;
	}
	public String getTutorName() {
		return tutorName;
	}
	public void setTutorName(String tutorName) {
		this.tutorName = tutorName;
	}
	public String getLcStudyName() {
		return lcStudyName;
	}
	public void setLcStudyName(String lcStudyName) {
		this.lcStudyName = lcStudyName;
	}
	public String getDictationLevelName() {
		return dictationLevelName;
	}
	public void setDictationLevelName(String dictationLevelName) {
		this.dictationLevelName = dictationLevelName;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public String getWordRateName() {
		return wordRateName;
	}
	public void setWordRateName(String wordRateName) {
		this.wordRateName = wordRateName;
	}
	/**
	 * Returns the count exactly as last set; the class never derives it from other fields.
	 */
	public int getClassUserCount() {
		return classUserCount;
	}
	public void setClassUserCount(int classUserCount) {
		this.classUserCount = classUserCount;
	}
	

}
