/*
 * Bean for one CONTENTS_MST row, holding its values with one getter and setter per column and no
 * logic of its own. Every setter takes an int, String or Date, all types that
 * DASAssistant.makeBean can fill. So a query row with lower-case keys such as category_cd or
 * link_rawid reaches setCategoryCd and setLinkRawid. A NULL column is skipped, which leaves the
 * field at its Java default: null for String and Date, 0 for int.
 */
package com.garvetec.bizwork.youngsin.news.model;

import java.util.Date;

/**
 * One CONTENTS_MST row, the source contents of a news article.
 */
public class ContentsMst {
	/**
	 * Held as int, so a row without rawid, or with NULL there, reads as 0 and cannot be told apart
	 * from a real 0.
	 */
	private int rawid;
	private String categoryCd;
	private String subCategoryCd;
	private String unitLevel;
	private String unitOrder;
	private String title;
	private String edesc;
	private String kdesc;
	private String url;
	private String textTime;
	private String studyType;
	private String studyDay;
	private String streamUrl;
	private String textEn;
	private String textKr;
	/**
	 * Int like rawid: an absent link value reads as 0, so code testing for "no link" sees 0 rather
	 * than null.
	 */
	private int linkRawid;
	/**
	 * Date fields filled through DASAssistant accept text in "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"
	 * form; any other text is converted to null and the setter is not called, so the field stays
	 * null.
	 */
	private Date createDt;
	private int updateBy;
	private String userTypeCd;
	private Date updateDt;
	private String delYn;
	/**
	 * Int, so it stays 0 when the row has no version column.
	 */
	private int version;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getCategoryCd() {
		return categoryCd;
	}
	public void setCategoryCd(String categoryCd) {
		this.categoryCd = categoryCd;
	}
	public String getSubCategoryCd() {
		return subCategoryCd;
	}
	public void setSubCategoryCd(String subCategoryCd) {
		this.subCategoryCd = subCategoryCd;
	}
	public String getUnitLevel() {
		return unitLevel;
	}
	public void setUnitLevel(String unitLevel) {
		this.unitLevel = unitLevel;
	}
	public String getUnitOrder() {
		return unitOrder;
	}
	public void setUnitOrder(String unitOrder) {
		this.unitOrder = unitOrder;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEdesc() {
		return edesc;
	}
	public void setEdesc(String edesc) {
		this.edesc = edesc;
	}
	public String getKdesc() {
		return kdesc;
	}
	public void setKdesc(String kdesc) {
		this.kdesc = kdesc;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTextTime() {
		return textTime;
	}
	public void setTextTime(String textTime) {
		this.textTime = textTime;
	}
	public String getStudyType() {
		return studyType;
	}
	public void setStudyType(String studyType) {
		this.studyType = studyType;
	}
	public String getStudyDay() {
		return studyDay;
	}
	public void setStudyDay(String studyDay) {
		this.studyDay = studyDay;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	public String getTextEn() {
		return textEn;
	}
	public void setTextEn(String textEn) {
		this.textEn = textEn;
	}
	public String getTextKr() {
		return textKr;
	}
	public void setTextKr(String textKr) {
		this.textKr = textKr;
	}
	public int getLinkRawid() {
		return linkRawid;
	}
	public void setLinkRawid(int linkRawid) {
		this.linkRawid = linkRawid;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public int getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(int updateBy) {
		this.updateBy = updateBy;
	}
	public String getUserTypeCd() {
		return userTypeCd;
	}
	public void setUserTypeCd(String userTypeCd) {
		this.userTypeCd = userTypeCd;
	}
	public Date getUpdateDt() {
		return updateDt;
	}
	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
