/*
 * Loads the web menu entries linked to one administrator, ordered by display order, as
 * AdminMenuMst objects.
 */
package com.garvetec.bizwork.admin.dao;

import com.garvetec.bizwork.member.model.AdminMenuMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.DASAssistant;

import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AdminMenuDAO {
	
	private	Logger log		= Logger.getLogger(this.getClass());
	
	/*
	 * 운영자 메뉴 리스트를 반환
	 * */
	public ArrayList<AdminMenuMst> selectAdminMenuList(int adminRawid){
		// Stays null when the query or mapping throws, so callers receive null rather than an
		// empty list on failure.
		ArrayList<AdminMenuMst> menuList = null;
		// Holds the single positional value for the ? in the ADMIN_MENU_LINK_MST subquery.
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		// Only menus linked to the administrator through ADMIN_MENU_LINK_MST and flagged WEB_YN
		// 'Y' are returned.
		String sql = "SELECT  RAWID, " +
				"                MENU_GROUP, " +
				"                MENU_NAME, " +
				"                MENU_CLASS, " +
				"                WEB_URL, " +
				"                DESCRIPTION, " +
				"                DISPLAY_ORDER, " +
				"                DEPTH, " +
				"                CREATE_DT, " +
				"                CREATE_BY, " +
				"                WEB_YN " +
				"  FROM ADMIN_MENU_MST " +
				" WHERE RAWID IN " +
				"       (" +
				"       SELECT ADMIN_MENU_RAWID " +
				"         FROM ADMIN_MENU_LINK_MST " +
				"        WHERE ADMIN_RAWID = ? " +
				"       ) " +
				"   AND WEB_YN = 'Y' " +
				"ORDER BY DISPLAY_ORDER ASC ";
		dataList.add(adminRawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try{
			
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant da = new DASAssistant(rowset);
			// DASAssistant turns the selected rowset into a list of AdminMenuMst objects.
			menuList = da.getList(AdminMenuMst.class);
		}catch(Exception e){
			// The error is only logged and is not rethrown.
			log.error(e);
		}
		
		return menuList;
	}

}
