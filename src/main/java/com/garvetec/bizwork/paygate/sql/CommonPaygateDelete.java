/*
 * Marks pay transactions as deleted by setting DEL_YN to "Y" on COMMON_PAY_TRX rows matching the
 * order id, in a transaction of its own. It returns 1 after commit and 0 after any exception,
 * which is logged and rolled back.
 */
package com.garvetec.bizwork.paygate.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CommonPaygateDelete {
	private DAS3 das = null; 
	private Logger logger = Logger.getLogger(this.getClass());
	
	public int deleteCommonPayTrx(String LGD_OID){
		int iResult = 0;
		Connection conn = null;
		LinkedHashMap<Object,Object> commonPayTrx = new LinkedHashMap<Object,Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn= das.beginTrans();
			
			commonPayTrx.put("DEL_YN","Y");
			dataList.add(LGD_OID);
			das.update(conn, "COMMON_PAY_TRX", commonPayTrx, "WHERE LGD_OID = ?", dataList);
			das.commit(conn);
			// Set only after the commit, so a failure anywhere earlier leaves the result at 0.
			iResult = 1;
		}catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		} 
		
		return iResult;
	}

}
