/*
 * Bean for one question row tied to a news article through ktArticleRawid, with plain accessors
 * only. All four int fields read as 0 when the column is missing or NULL, and createDt stays null.
 */
package com.garvetec.bizwork.youngsin.news.model;

import java.util.Date;

/**
 * One question of a news article; questionType tells the kind ('CQ', 'CT').
 */
public class KtArticleQuestionTrx {
	private int rawid;
	/**
	 * Holds the rawid of the owning article row; 0 here means no value was set.
	 */
	private int ktArticleRawid;
	private String questionType;
	private int no;
	private String question;
	private int createBy;
	private Date createDt;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getKtArticleRawid() {
		return ktArticleRawid;
	}
	public void setKtArticleRawid(int ktArticleRawid) {
		this.ktArticleRawid = ktArticleRawid;
	}
	public String getQuestionType() {
		return questionType;
	}
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
}
