/*
 * Lists and approves SMS credit purchases recorded in SMS_PAY_TRX. getChargeList builds a monthly
 * list, joined with the academy and product tables, and returns the DAS2 handle that holds the
 * result under the caller's job name. action_smsApprove marks one purchase as paid and adds its
 * CALL_COUNT to the academy's SMS_ACADEMY_MST balance, inserting that row if none is active. Both
 * writes run in one transaction, which commits only when each write affects exactly one row.
 */
package com.garvetec.bizwork.sms;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;

import java.util.ArrayList;

public class SMSAction {

	String f_cd = "";
	
	public SMSAction() { }
	
	/**
	 * viewType picks the status filter: "complete" is not deleted and paid, "ready" is not deleted
	 * and unpaid, "cancel" is deleted, and any other non-null value applies no status filter.
	 * Every view also filters on setMonth, compared with TO_CHAR(CREATE_DT, 'YYYYMM'). On an
	 * exception the error is printed and the handle is still returned, null if the DAS2
	 * constructor itself threw.
	 */
	public static DAS2 getChargeList(String viewType, String setMonth, String jobName, String f_cd) {
		
		DAS2 das = null;
		String sql = "";
		String where = "";
		IHashMap columnMap = new IHashMap();
		columnMap.put("set_month", setMonth);
		columnMap.put("f_cd", f_cd);
	
		if(viewType.equals("complete")) {
			where = "WHERE SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :set_month ";
		} else if(viewType.equals("ready")) {
			where = "WHERE SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :set_month ";
		} else if(viewType.equals("cancel")) {
			where = "WHERE SP.DEL_YN = 'Y' AND TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :set_month ";
		} else {
			where = "WHERE TO_CHAR(SP.CREATE_DT, 'YYYYMM') = :set_month ";
		}
		
		// The CASE maps USER_TYPE 'A' and 'AT' to display labels and gives null for any other
		// type; PAY_YN is passed through only for 'Y' or 'N'.
		sql = "SELECT * /* use:web; location:/com/mit/smeng/sms/SMSAction.java */ " +
				"FROM " +
					"(SELECT SP.RAWID, TO_CHAR(SP.CREATE_DT, 'yyyy-mm-dd') CREATE_DT, TO_CHAR(SP.DEL_DT, 'yyyy-mm-dd') DEL_DT, " +
					"SP.REQ_NAME, AM.NAME, SP.ACADEMY_RAWID, SP2.PRODUCT_NAME, SP2.PRICE, SP.DEL_YN, " +
					"CASE " +
					"	WHEN SP.USER_TYPE = 'A' THEN '학원장' " +
					"	WHEN SP.USER_TYPE = 'AT' THEN '관리자' " +
					"END APP_NAME, " +
					"CASE " +
					"	WHEN SP.PAY_YN = 'Y' THEN 'Y' " +
					"	WHEN SP.PAY_YN = 'N' THEN 'N' " +
					"END PAY_YN " +
					"FROM SMS_PAY_TRX SP " +
					"INNER JOIN ACADEMY_MST AM ON AM.RAWID = SP.ACADEMY_RAWID AND AM.FRANCHISE_CD = :f_cd" +
					" AND AM.ORGANIZATION_TYPE_CD = '" + AppConfig.getInstance().getOrgCd() + "' " + 
					"INNER JOIN SMS_PRODUCT_MST SP2 ON SP2.RAWID = SP.SMS_PRODUCT_RAWID " +
					where +
					"ORDER BY SP.RAWID DESC) ";
		
		try {
			
			das = new DAS2("EN");	
			das.select(jobName, sql, columnMap); // DB 실행
			
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return das; 
	}
	
	/**
	 * Returns 1 after a commit and 0 otherwise. A non-numeric rawid or academy_rawid throws in
	 * parseLong, which leads to a rollback and a return of 0; the finally block closes the handle
	 * on every path, including the early return.
	 */
	public static int action_smsApprove(String rawid, String academy_rawid) {
		
		DAS2 das = null;
		
		String sql = "";
		
		int result = 0;
		
		ArrayList<String> tempMap = new ArrayList<String>();
		IHashMap columnMap = new IHashMap();
		
		try {
			
			das = new DAS2("EN");
			
			int result1 = 0;
			int result2 = 0;
			
			das.beginTrans();
			
			// SQL에 직접 들어가는 RAWID 값은 숫자만 허용
			long rawidNum = Long.parseLong(rawid);
			long academyRawidNum = Long.parseLong(academy_rawid);
			
			//1. SMS_PAY_TRX 업데이트
			sql = 	"UPDATE SMS_PAY_TRX " +
	         		"SET PAY_YN = 'Y' " +
	         		"WHERE RAWID = " + rawidNum;
			
			result1 = das.execute("update_sms_pay_trx", sql, tempMap);
			
			sql = 	"SELECT rawid FROM sms_academy_mst " +
					"WHERE academy_rawid = :academy_rawid " +
					"AND del_yn = 'N' ";
			columnMap.put("academy_rawid", academy_rawid);
			
			das.select("select_sms_academy_mst", sql, columnMap);
			
			// An active balance row is incremented in place; with no such row a new one is
			// inserted from the sequence, starting at the purchase's CALL_COUNT.
			if (das.next("select_sms_academy_mst")) {
				//2. 개인 SMS관리테이블 업데이트 (잔여건수에 SMS_PAY_TRX의 구매건수 업데이트 - 덧셈처리)
				sql = 	"UPDATE SMS_ACADEMY_MST " +
						"SET REMAIN_COUNT = REMAIN_COUNT + " +
											"( " +
											"SELECT CALL_COUNT FROM SMS_PAY_TRX WHERE RAWID = " + rawidNum +
											") " +
						"WHERE ACADEMY_RAWID = " + academyRawidNum +
						" AND DEL_YN = 'N' ";
			} else {
				//2. 개인 SMS관리테이블에 해당 학원에 대한 레코드가 존재하지 않는 경우 INSERT처리
				sql =	"INSERT INTO SMS_ACADEMY_MST " +
						"(RAWID, ACADEMY_RAWID, REMAIN_COUNT, CREATE_DT, DEL_YN) " +
						"SELECT SEQ_SMS_ACADEMY_MST.nextval, " + academyRawidNum + ", CALL_COUNT, SYSDATE, 'N' " +
						"FROM SMS_PAY_TRX " +
						"WHERE RAWID = " + rawidNum;
			}
			
			result2 = das.execute("apply_sms_academy_mst", sql, tempMap);
			
			// An unknown rawid updates 0 rows and the insert-select copies 0 rows, so both results
			// are 0 and the transaction rolls back. Two active balance rows for one academy give
			// result2 = 2, which also rolls back.
			if(result1 == 1 && result2 == 1) {
				das.commit();
				result = 1;
			} else {
				das.rollback();
				result = 0;
			}
			
		} catch (Exception e) {
			try {
				das.rollback();
			} catch (Exception j) {
				System.out.println("Das rollback error !!!");
			}
			System.out.println(e);
			return result;
		} finally {
			if (das != null) {
				das.close();
			}
		}
		
		return result;
	}

}
