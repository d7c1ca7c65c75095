/*
 * Holds one comment row attached to a parent record, identified by a table name plus that record's
 * rawid, with its recommend, oppose and report counters and its creation time. Besides plain
 * accessors it offers two view helpers that turn the stored text and date into display strings.
 */
package com.garvetec.bizwork.board.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BoardCommentsTrx {
	private int rawid;
	private String parentTable;
	private int parentRawid;
	private String adminPublicYn;
	private String supportYn;
	private String customId;
	private String comments;
	private int recommendCnt;
	private int opposeCnt;
	private int reportCnt;
	private Date createDt;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getParentTable() {
		return parentTable;
	}
	public void setParentTable(String parentTable) {
		this.parentTable = parentTable;
	}
	public int getParentRawid() {
		return parentRawid;
	}
	public void setParentRawid(int parentRawid) {
		this.parentRawid = parentRawid;
	}
	public String getAdminPublicYn() {
		return adminPublicYn;
	}
	public void setAdminPublicYn(String adminPublicYn) {
		this.adminPublicYn = adminPublicYn;
	}
	public String getSupportYn() {
		return supportYn;
	}
	public void setSupportYn(String supportYn) {
		this.supportYn = supportYn;
	}
	public String getCustomId() {
		return customId;
	}
	public void setCustomId(String customId) {
		this.customId = customId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public int getRecommendCnt() {
		return recommendCnt;
	}
	public void setRecommendCnt(int recommendCnt) {
		this.recommendCnt = recommendCnt;
	}
	public int getOpposeCnt() {
		return opposeCnt;
	}
	public void setOpposeCnt(int opposeCnt) {
		this.opposeCnt = opposeCnt;
	}
	public int getReportCnt() {
		return reportCnt;
	}
	public void setReportCnt(int reportCnt) {
		this.reportCnt = reportCnt;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	
	/**
	 * Turns each newline into an HTML line break so multi-line text keeps its shape on a page; for
	 * example "a\nb" becomes "a<br>b". No other characters are escaped here.
	 */
	public String getCommentsChangeBR() {
		return this.comments.replace("\n", "<br>");
	}
	/**
	 * The pattern is parsed before the try block, so only failures of the format call itself, such
	 * as a null createDt, come back as an empty string.
	 */
	public String getCreateDtByPatten(String patten) {
		SimpleDateFormat format = new SimpleDateFormat(patten);
		try {
			return format.format(this.createDt);
		} catch (Exception e) {
			return "";
		}
	}
}
