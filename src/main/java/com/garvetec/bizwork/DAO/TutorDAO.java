/*
 * Lists tutors that are not deleted, as RAWID and NAME ordered by name, limited by the caller's
 * type.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.bean.TutorBean;

import java.util.LinkedList;

public class TutorDAO {
	
	private DAManager das = null;
	private TutorBean tutorBean = new TutorBean();
	
	/** 튜터의 초기 데이터 셋 */
	public TutorDAO(DAManager das, TutorBean tutorBean) {
		this.das = das;
		this.tutorBean = tutorBean;
	}
	
	/**
	 * 학원장과 튜터에 따른 분류하여 튜터 셀렉트 돌리기
	 */
	public Object getTutorListBySelect(int user_rawid, String user_type) {
		Object rowset = new Object();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		sql = "SELECT RAWID, NAME FROM TUTOR_MST \n"
				+"WHERE DEL_YN = ? ";
		dataList.add("N");
		// "AT" and "A" users get every tutor of the academy whose rawid is user_rawid; any other
		// type gets only the tutor whose own RAWID is user_rawid. The bind order is always "N" and
		// then user_rawid.
		if(user_type.equals("AT") || user_type.equals("A")) {
			sql = sql.concat("AND ACADEMY_RAWID = ? \n");
		}else {
			sql = sql.concat("AND RAWID = ? \n");
		}
		sql = sql.concat("ORDER BY NAME \n");
		dataList.add(Integer.toString(user_rawid));
		rowset = das.select(sql, dataList);
		return rowset;
	}
}
