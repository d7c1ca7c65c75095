/*
 * Finds a partner in PARTNER_MST by user ID and password, runs the query through the inherited
 * ObjectDAO select, and maps the row to a PartnerMst with DASAssistant2. Exceptions reach the
 * caller unchanged.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.PartnerMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant2;

import java.util.LinkedList;

public class PartnerMstDAO extends ObjectDAO{

	public PartnerMst selectPartnerMst(String userId, String passwd) throws Exception {
		LinkedList dataList = new LinkedList();;
		String sql = 
			"SELECT " + 
			"RAWID, NAME, COMPANY_CD, USER_ID, PASSWD, TEL_NUMBER, ADDRESS1, ADDRESS2, DESCRIPTION, PARTNER_TYPE_CD, CREATE_DT, DEL_YN, SELECT_YN, FOREIGN_YN, SEARCH_WORD " + 
			"FROM PARTNER_MST " + 
			"WHERE USER_ID = ? AND PASSWD = ? " + 
			"AND DEL_YN = 'N' "
		;
		
		dataList.add(userId);
		dataList.add(passwd);
	
		LinkedList rowset = this.select(sql, dataList);
		
		DASAssistant2 da = new DASAssistant2(rowset, PartnerMst.class);
		
		return (PartnerMst) da.getBean();
		
	}

}
