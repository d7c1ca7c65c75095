/*
 * Looks up one administrator in ADMIN_MST whose user ID and password both match, binding them in
 * that order, and maps the result to an AdminMst through DASAssistant. The query runs on its own
 * DAS3 opened on the configured database name. Any exception is logged and the method returns
 * null.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.AdminMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.DASAssistant;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AdminMstDAO {
	private Logger log = Logger.getLogger(this.getClass());
	
	public AdminMst selectAdminMstInfo(String userId, String passwd){
		
		AdminMst bean = null;
		LinkedList dataList = new LinkedList();
		String sql = "";
		
		sql  = "SELECT " + 
				"RAWID, NAME, USER_ID, PASSWD, DESCRIPTION, CREATE_DT, FRANCHISE_CD, IS_USED, DEL_YN, USER_LEVEL_CD " + 
				"FROM " +
				"ADMIN_MST " +
				"WHERE USER_ID = ? AND PASSWD = ? "; 

		dataList.add(userId);
		dataList.add(passwd);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		LinkedList rowset;
		try {
			rowset = das.select(null, sql, dataList);
			DASAssistant da = new DASAssistant(rowset);
			bean = da.getBean(AdminMst.class);
		} catch (Exception e) {
			// Because the error is only logged, a null return can also mean the query failed.
			log.error(e);
		}
		return bean;
	}

}
