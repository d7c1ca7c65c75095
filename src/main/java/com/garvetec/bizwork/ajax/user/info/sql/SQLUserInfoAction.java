/*
 * Clears the MOBILE_IDS column of one USER_MST row in its own transaction. It returns 1 after the
 * commit and 0 after any exception, which is rolled back and logged.
 */
package com.garvetec.bizwork.ajax.user.info.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLUserInfoAction {
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced by a new DAS3 on each call, bound to the database named in AppConfig.
	 */
	private DAS3 das = null;
	
	public int updateUserReleaseMobile(String user_rawid) {
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>(); 
    	LinkedList<LinkedHashMap<String, String>> mapList  = new LinkedList<LinkedHashMap<String, String>>();
    	LinkedHashMap<String, String> updateMap  = new LinkedHashMap<String, String>();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// An empty string, not null, is written, and the single "?" in the WHERE clause is
			// bound to user_rawid through dataList.
			updateMap.put("MOBILE_IDS", "");
			dataList.add(user_rawid);
			das.update(conn, "USER_MST", updateMap, "WHERE RAWID = ? ", dataList);
			das.commit(conn);  
			// Set only after commit returns, so any failure before that leaves the result at 0.
			iResult = 1;
		} catch(Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
}
