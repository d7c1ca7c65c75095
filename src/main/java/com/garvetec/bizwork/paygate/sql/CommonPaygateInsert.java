/*
 * Writes payment gateway records through DAS3. The map overload stores a status record in
 * COMMON_PG_STATUS_TRX only when no row for the same order id exists yet, so a repeated record is
 * skipped. For pay type SC0040 the lookup also matches LGD_CASFLAG. The string overload records a
 * new order in COMMON_PAY_TRX with PAY_YN "N". Both open their own transaction, roll back and log
 * on failure, and return 1 for success or 0.
 */
package com.garvetec.bizwork.paygate.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CommonPaygateInsert {
	private DAS3 das = null;
	Logger logger = Logger.getLogger(this.getClass());

	public int insertCommonPayTrx(LinkedHashMap<String,String> payInfo){
		int iResult = 0;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		Connection conn = null;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn= das.beginTrans();
			
			String LGD_OID 		= payInfo.get("LGD_OID");
			String LGD_CASFLAG 	= payInfo.get("LGD_CASFLAG");
			String LGD_PAYTYPE 	= payInfo.get("LGD_PAYTYPE");

			
			// For SC0040 each LGD_CASFLAG value may get its own row, so one order can hold
			// several; other pay types allow one row per order id.
			if(LGD_PAYTYPE.equals("SC0040")){ //가상계좌일 경우만
				sql = "SELECT RAWID FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? AND LGD_CASFLAG = ? ";
				dataList.add(LGD_OID);
				dataList.add(LGD_CASFLAG);						
			}else{
				sql = "SELECT RAWID FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ";
				dataList.add(LGD_OID);			
			}
			
			rowset = das.select(null, sql,dataList );
						
			if( rowset.size()==0 ){
				// These keys are added to the caller's own payInfo map, and they carry null values
				// where the other keys carry data.
				payInfo.put("RAWID+SEQ_COMMON_PG_STAUTS_TRX.NEXTVAL",null); //RAWID + 삽입
				payInfo.put("CREATE_DT + SYSDATE", null); // CREATE_DT + 삽입
				
				das.insert(conn, "COMMON_PG_STATUS_TRX",payInfo);
				das.commit(conn);
			}
			
			// Also reached when a matching row already existed and nothing was inserted, so a
			// skipped duplicate still returns 1.
			iResult = 1;
		}catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			das.rollback(conn);
		} 
		
		return iResult;
	}
	
	public int insertCommonPayTrx(String product_name,String amount, String lgd_mid,String lgd_oid,String method_name){
		// Starts at 1 and drops to 0 only in the catch block, unlike the map overload, which
		// starts at 0.
		int iResult = 1;
		Connection conn = null;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn= das.beginTrans();
			
			LinkedHashMap<String,String> commonPayTrxMap = new LinkedHashMap<String,String>();
			
			commonPayTrxMap.put("RAWID+SEQ_COMMON_PAY_TRX.NEXTVAL", null);
			commonPayTrxMap.put("PRODUCT_NAME",product_name);
			commonPayTrxMap.put("PAY_AMOUNT", amount);
			commonPayTrxMap.put("CREATE_DT+SYSDATE",null);
			commonPayTrxMap.put("LGD_MID", lgd_mid);
			commonPayTrxMap.put("LGD_OID", lgd_oid);
			commonPayTrxMap.put("PAY_YN", "N");
			// PAY_DT starts as an empty string while PAY_YN is "N".
			commonPayTrxMap.put("PAY_DT", "");
			commonPayTrxMap.put("METHOD_NAME", method_name);
			
			das.insert(conn, "COMMON_PAY_TRX", commonPayTrxMap);
			das.commit(conn);
			
		}catch (Exception e) {
			das.rollback(conn);
			
			logger.error(e);
			iResult = 0;
		}
		
		return iResult;
	}
}
