package com.garvetec.bizwork.bean;

/**
 * Class values a ClassManageDAO works on (the class name checked for duplicates, and its academy).
 */
public class ClassBean {
	private String class_name;
	private int academy_rawid;
	
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public int getAcademy_rawid() {
		return academy_rawid;
	}
	public void setAcademy_rawid(int academy_rawid) {
		this.academy_rawid = academy_rawid;
	}
}
