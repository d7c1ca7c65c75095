/*
 * Checks whether a user is linked to any paid call pass whose end date is not yet past, answering
 * false both when no row matches and when the query fails.
 */
package com.garvetec.bizwork.smcall.dao;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CallUserPayTrxDAO {
	
private Logger log = Logger.getLogger(this.getClass());
	
	 /**
	  * 수강정보 존재유무 조회
	 */
	public boolean selectCallUserPayTrxUseYn(int userRawid){
		boolean result = false;
		
		
		LinkedList dataList = new LinkedList();
		String sql = "SELECT CP.RAWID ";
		sql +=  "FROM CALL_USER_PAY_TRX CU ";
		sql +=  "INNER JOIN CALL_PAY_TRX CP ON CP.RAWID = CU.CALL_PAY_TRX_RAWID ";
		sql +=  "	AND CP.PAY_YN = 'Y' AND CP.END_DT >= SYSDATE ";        //수강정보수강만료되었는지 채크가 들어가면서 일시정지/수강만료시 삭제된학생은 포함/제외 되는건지 확인 필요.
		sql +=  "WHERE CU.USER_RAWID = ? ";
		
		dataList.add(userRawid); 
	
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try{			
			LinkedList rowset =  das.select(null,sql,dataList);
			// Only whether a row exists matters; the selected RAWID is never read.
			result = !rowset.isEmpty();
		}catch (Exception e) {
			log.error(e);
		}		
		return result;
	}	 
}
