/*
 * Returns the members of a class with status "01" whose names match a search. Each member is shown
 * as NAME[USER_ID] and marked 'CHECKED' when its id is in a comma-separated list of selected
 * users. bindList turns the selected ids into placeholders, and the matches come back as rows from
 * a DAS3 query on the configured database.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSelectUser {
		
	// Logger
	private Logger logger = Logger.getLogger(getClass());
	
	private LinkedList rowset = new LinkedList();
	
	// DAS Object
	private DAS3 das = null;
	
	// String
	private String sql = "";
	
	/**
	 * @함수 유저 리스트 가져오기
	 */
	public LinkedList getUserList(String class_rawid, String selected_user, String search_text)
	{	
		LinkedList<String> dataList = new LinkedList<String>();
		
		//검색어 루틴
		search_text = search_text.equals("") ? "%" : "%"+search_text.replaceAll("%", "")+"%";
		
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<String> selectedList = new LinkedList<String>();
			
			// The LEFT JOIN keeps every member; UM2.RAWID is non-null only for selected users, and
			// DECODE turns that into 'CHECKED'.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
				+ "SELECT UM.RAWID, "
				+ "UM.NAME||'['||UM.USER_ID||']' USER_NAME, "
				+ "DECODE(UM2.RAWID, NULL, '', 'CHECKED') OBJ_EVENT "
				+ "FROM CLASS_USER_LINK_MST CU "
				+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "
				+ "AND UM.USER_STATUS_CD = ? AND UM.NAME LIKE ? "
				+ "LEFT JOIN ( " 
				+ "\t SELECT RAWID FROM USER_MST " 
				+ "\t WHERE RAWID IN ("+bindList(selected_user, selectedList)+") "
				+ ") UM2 ON UM2.RAWID = UM.RAWID "
				+ "WHERE CU.CLASS_RAWID = ? "
				+ "ORDER BY UM.NAME ";
			
			dataList.add("01");			
			dataList.add(search_text);
			// The selected ids go after the status and search text and before the class id,
			// matching where their placeholders sit in the statement.
			dataList.addAll(selectedList);
			dataList.add(class_rawid);
			
			
			rowset = das.select(null, sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	private static String bindList(String values, LinkedList<String> params)
	{
		StringBuilder marks = new StringBuilder();
		// Same splitting as in SQLContentsList: "'7', 8" yields "?,?" and appends 7 and 8.
		for (String value : values.split(",")) {
			value = value.trim();
			if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (marks.length() > 0) marks.append(",");
			marks.append("?");
			params.add(value);
		}
		return marks.toString();
	}
}
