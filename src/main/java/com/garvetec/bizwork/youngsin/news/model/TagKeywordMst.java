/*
 * Pairs a tag keyword with its numeric id; an article holds a list of these as its tags.
 */
package com.garvetec.bizwork.youngsin.news.model;

public class TagKeywordMst {
	private int rawid;
	private String keyword;

	public int getRawid() {
		return rawid;
	}

	public void setRawid(int rawid) {
		this.rawid = rawid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
