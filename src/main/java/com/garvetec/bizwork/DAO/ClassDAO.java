/*
 * Lists the classes of kind "NC" that are not deleted and that a user may see, ordered by class
 * name, by building the query and its bind values in step.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;

import java.util.LinkedList;

public class ClassDAO {
	
	/* DBManager */
	private DAManager das = null;
	private String sql = "";
	
	/** 클래스 검색 DAO */
	public ClassDAO(DAManager das) {
		this.das = das;
	}
	
	/**
	 * 클래스 검색
	 * @param academy_rawid
	 * @return
	 */
	public Object getClassList(int academy_rawid, String user_type, int user_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		
		sql = "SELECT RAWID, CLASS_NAME FROM CLASS_MST \n";
		// Type "A" or "AT" sees every class of the academy; any other type sees only classes
		// tutored by user_rawid, and academy_rawid is then ignored (type "T", user 7 binds
		// "7","NC","N").
		if(user_type.equals("A")|| user_type.equals("AT")) {
			sql = sql.concat("WHERE ACADEMY_RAWID = ? ");
			dataList.add(Integer.toString(academy_rawid));
		}else {
			sql = sql.concat("WHERE TUTOR_RAWID = ? ");
			dataList.add(Integer.toString(user_rawid));
		}
		sql = sql.concat("AND CLASS_KIND_CD = ? AND DEL_YN = ? \n"
				+ "ORDER BY CLASS_NAME \n");
		
		dataList.add("NC");
		dataList.add("N");
		return das.select(sql, dataList);
	}
	
}
