/*
 * Reports whether the ORGANIZATION_TYPE_CD that ACADEMY_MST holds for a RAWID equals the
 * organization code in AppConfig. selectTutorID uses the answer to decide whether to blank the
 * tutor's ID. Either constructor can be used: one shares a caller's DAS3 and Connection through
 * ObjectDAO, the other takes no arguments.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class memberDAO extends ObjectDAO{
	
	public memberDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	
	public memberDAO(){
		
	}
	
	public boolean check_franchiseCd(int rawid) throws Exception {
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();;
		boolean YN = false;
		
		String AppconfigCd = AppConfig.getInstance().getOrgCd();
		
		String sql = 
			"SELECT ORGANIZATION_TYPE_CD " +
			"FROM ACADEMY_MST " + 
			"WHERE RAWID = ? "
		;
		
		dataList.add(rawid);
	
		LinkedList rowset = this.select(sql, dataList);
		
		DASAssistant da = new DASAssistant(rowset);
		bean = (MemberMst)da.getBean(MemberMst.class);
		
		// The comparison is case-sensitive, and a null organization type in the bean throws
		// NullPointerException.
		if( bean.getOrganizationTypeCd().equals(AppconfigCd))
			YN = true;
		
		return YN;
	}

}
