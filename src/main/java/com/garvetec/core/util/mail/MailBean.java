/*
 * Carries the values SendMail reads to build one message: sender, recipients, subject, recipient
 * name and the found ID or password. Every field starts as an empty string, so the getters return
 * "" rather than null unless a setter stores null. filePath, id and passwd are only ever written
 * here.
 */
package com.garvetec.core.util.mail;

public class MailBean {

	private String filePath = "";	// 메일 본문 HTML 경로
	private String from = "";
	private String to = "";
	private String name = "";		// 받는 사람 이름
	private String id = "";			// 메일 계정
	private String passwd = "";		// 메일 비밀번호
	private String title = "";
	private String userId = "";		// 찾은 아이디 또는 비밀번호

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
