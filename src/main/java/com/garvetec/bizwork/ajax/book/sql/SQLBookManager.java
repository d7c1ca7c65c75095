/*
 * Runs the database work for book purchases through DAS3 against the configured database. It has
 * three read queries, each returning rows as a LinkedList of maps, and two transactional updates
 * that mark ACADEMY_BOOK_BUY_TRX orders as sent or as paid. Every method first assigns a new DAS3
 * to the shared das field. Every exception is caught and logged, so reads then return an empty
 * list and writes roll back and return 0. Order ids arrive as one string joined by "','" and are
 * split into separate bind parameters.
 */
package com.garvetec.bizwork.ajax.book.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLBookManager {
	/**
	 * Reassigned by every method before use, so it holds the instance of the most recent call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	public int confirmSend(String lgd_oid_list) {
		int iResult = 1;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedHashMap<Object, Object> academyBookBuyTrx = new LinkedHashMap<Object, Object>();
			
			academyBookBuyTrx.put("SEND_YN", "Y");
			// The key pairs column SEND_DT with SYSDATE and carries no bound value; PAY_DT,
			// CREATE_DT and RAWID use the same column+expression form below.
			academyBookBuyTrx.put("SEND_DT+SYSDATE", null);
			
			LinkedList<String> lgdOidData = new LinkedList<String>();
			StringBuilder placeholders = new StringBuilder();
			
			// A limit of -1 keeps trailing empty pieces, so "A','B','C" gives three ids and "?, ?,
			// ?", and "A','" gives two ids, the second one empty.
			for (String lgdOid : lgd_oid_list.split("','", -1)) {
				if (placeholders.length() > 0) {
					placeholders.append(", ");
				}
				placeholders.append("?");
				lgdOidData.add(lgdOid);
			}
			
			// The number of updated rows becomes the result; if no id matches, it is 0 and the
			// caller shows its error alert.
			iResult = das.update(conn, "ACADEMY_BOOK_BUY_TRX", academyBookBuyTrx, "WHERE LGD_OID IN (" + placeholders + ")" , lgdOidData);
			
			das.commit(conn);
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}
		
		return iResult;
	}
	
	public LinkedList<Object> getSendDetail(String lgd_oid, String company_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The company condition sits in the join, so books of other companies are dropped; the
			// bind order (company, then order id) must match the placeholders.
			sql = "SELECT OS.BOOK_NAME, AB.BUY_COUNT, TO_CHAR(AB.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, \n" 
				    + "TO_CHAR(AB.PAY_DT, 'YYYY-MM-DD') PAY_DT \n"
				  	+ "FROM ACADEMY_BOOK_BUY_TRX AB \n"
				  	+ "INNER JOIN ON_SALE_BOOK_MST OS ON OS.BOOK_RAWID = AB.BOOK_RAWID AND OS.COMPANY_CD = ? \n"
				  	+ "WHERE AB.LGD_OID = ? \n";
			
			dataList.add(company_cd);
			dataList.add(lgd_oid);
			
			// A null connection is passed, so the read runs without a transaction.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	
		return rowset;
	}
	
	public LinkedList<Object> getSendList(String company_cd, String period, String send_status) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT DISTINCT AB.LGD_OID, AM.NAME, AM.ADDRESS1||'<br />'||AM.ADDRESS2 ADDRESS, \n"
				  + "AM.TEL_NUMBER, AM.CELL_NUMBER, DECODE(AB.SEND_YN, 'Y', '발송<br />완료', '미발송') SEND_STATUS, \n"
				  + "AB.SEND_YN, TO_CHAR(AB.SEND_DT, 'YYYY-MM-DD') SEND_DT, \n"
				  + "AB.PAY_MONTH_YN, TO_CHAR(AB.START_DT, 'YYYY-MM-DD')START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD')END_DT \n"
				  + "FROM ACADEMY_BOOK_BUY_TRX AB \n"
				  + "INNER JOIN ON_SALE_BOOK_MST OS ON OS.BOOK_RAWID = AB.BOOK_RAWID \n"
				  + "AND OS.COMPANY_CD = ? \n"
				  + "INNER JOIN ACADEMY_MST AM ON AM.RAWID = AB.ACADEMY_RAWID \n"
				  + "WHERE AB.DEL_YN = ? AND AB.PAY_YN = ? AND AB.SEND_YN LIKE ? \n";
			
			// Company "JH" keeps orders whose START_DT to END_DT window contains the period;
			// others keep orders created within the month starting at the period. Both forms use
			// two placeholders, so the same six parameters fit either branch.
			if (company_cd.equals("JH")) {				
				sql = sql.concat("AND AB.START_DT <= ? AND AB.END_DT >= ? \n");
			} else {
				sql = sql.concat("AND AB.CREATE_DT >= ? AND AB.CREATE_DT < ADD_MONTHS(TO_DATE(?), 1) \n");
			}
			
			dataList.add(company_cd);
			// The fixed values restrict the list to orders that are not deleted and are paid.
			dataList.add("N");
			dataList.add("Y");
			// Surrounding % signs make SEND_YN match whenever it contains the given status.
			dataList.add("%" + send_status + "%");
			dataList.add(period);
			dataList.add(period);
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	
		return rowset;
	}
	
	public int manualConfirm(String lgd_oid_list) {
		int iResult = 1;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			//미확인상태의 요청 입금확인 처리
			LinkedHashMap<Object, Object> academyBookBuyTrx = new LinkedHashMap<Object, Object>();
			LinkedList<String> academyBookBuyTrxUpdateData = new LinkedList<String>();
			
			academyBookBuyTrx.put("PAY_YN", "Y");
			academyBookBuyTrx.put("PAY_DT+SYSDATE", null);
			academyBookBuyTrx.put("MANUAL_CONFIRM_YN", "Y");
			
			StringBuilder placeholders = new StringBuilder();
			
			for (String lgdOid : lgd_oid_list.split("','", -1)) {
				// Builds one "?" per id, as confirmSend does, giving for example "?, ?" for two
				// ids.
				placeholders.append(placeholders.length() > 0 ? ", ?" : "?");
				academyBookBuyTrxUpdateData.add(lgdOid);
			}
			
			//입금 처리할 데이터 호출
			String sql = "SELECT ACADEMY_RAWID, BOOK_RAWID, (BUY_COUNT + RATIO_APPLY_COUNT) ADD_COUNT \n"
						 + "FROM ACADEMY_BOOK_BUY_TRX \n"
						 + "WHERE LGD_OID IN (" + placeholders + ") AND PAY_YN = 'N' AND DEL_YN = 'N' \n"
						 + "FOR UPDATE \n";

			LinkedList<Object> rowset = new LinkedList<Object>();
			// This is a copy because dataList is cleared and refilled for each row below, while
			// the original id list must stay intact for the update.
			LinkedList<String> dataList = new LinkedList<String>(academyBookBuyTrxUpdateData);
			
			// Must run before the update: the update sets PAY_YN to 'Y', and this query only
			// selects PAY_YN = 'N', so afterwards it would find nothing. FOR UPDATE locks the rows
			// until the commit.
			rowset = das.select(conn, sql, dataList);
			
			// The update count is ignored; the method still returns 1 when no rows matched, as
			// long as nothing throws.
			das.update(conn, "ACADEMY_BOOK_BUY_TRX", academyBookBuyTrx, "WHERE LGD_OID IN (" + placeholders + ") AND PAY_YN = 'N' AND DEL_YN = 'N'" , academyBookBuyTrxUpdateData);
			
			//호출한 데이터 ACADEMY_BOOK_MST에 반영
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				//존재한다면 update
				sql = "SELECT RAWID FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = ? AND BOOK_RAWID = ?";
				
				// The academy and book ids serve as parameters for both the existence check and
				// the update's WHERE clause.
				dataList.clear();
				dataList.add(temp.get("academy_rawid").toString());
				dataList.add(temp.get("book_rawid").toString());
				
				LinkedList<Object> rowset2 = das.select(conn, sql, dataList);
				
				LinkedHashMap<Object, Object> academyBookMst = new LinkedHashMap<Object, Object>();
				
				// An existing row has REMAIN_BOOK_COUNT raised by add_count, which is BUY_COUNT +
				// RATIO_APPLY_COUNT; for example, 10 bought plus 2 ratio copies adds 12.
				if (rowset2.size() > 0) {
					Function func = new Function();
					
					func.columnName = "REMAIN_BOOK_COUNT";
					func.sentence = "REMAIN_BOOK_COUNT + ?";
					func.funcList = new LinkedList<Object>();
					
					func.funcList.add(temp.get("add_count"));
					academyBookMst.put(func, null);
					
					das.update(conn, "ACADEMY_BOOK_MST", academyBookMst, "WHERE ACADEMY_RAWID = ? AND BOOK_RAWID = ?" , dataList);					
				} else {
					//ACADEMY_BOOK_MST에 존재하지 않는다면 insert
					academyBookMst.put("RAWID+SEQ_ACADEMY_BOOK_MST.NEXTVAL", null);
					// A new row starts REMAIN_BOOK_COUNT at add_count and takes its RAWID from the
					// sequence.
					academyBookMst.put("ACADEMY_RAWID", temp.get("academy_rawid"));
					academyBookMst.put("BOOK_RAWID", temp.get("book_rawid"));
					academyBookMst.put("REMAIN_BOOK_COUNT", temp.get("add_count"));
					academyBookMst.put("CREATE_DT+SYSDATE", null);
					
					das.insert(conn, "ACADEMY_BOOK_MST", academyBookMst);
				}
			}
			
			// One commit covers the payment flags and every count change; an exception at any step
			// rolls all of them back.
			das.commit(conn);
		} catch (Exception e) {
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	public LinkedList<Object> getBuyBookList(String period, String status, String company_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Window functions supply the per-order values BookManager needs: SUM_PRICE totals
			// PRICE over each LGD_OID, and MERGE counts its rows for rowspan. For example, an
			// order of 3×5000 and 1×8000 gives PRICE 15000 and 8000, SUM_PRICE 23000, MERGE 2. The
			// franchise and organization codes from AppConfig are concatenated into the SQL rather
			// than bound.
			sql = "SELECT AM.NAME||'<br />['||AM.REG_NUMBER||']' ACADEMY_INFO, AM.PRESIDENT, \n" +
						"OS.BOOK_NAME, '['||OS.SERIES_NAME||'] '||OS.BOOK_NAME BOOK_INFO, \n" +
						"AB.BUY_COUNT, AB.RATIO_APPLY_COUNT, (NVL(AB.PRICE, 0) * AB.BUY_COUNT) PRICE,  \n" +
						"SUM(NVL(AB.PRICE, 0) * AB.BUY_COUNT) OVER (PARTITION BY AB.LGD_OID) SUM_PRICE,  \n" +
						"TO_CHAR(AB.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, AB.LGD_OID, AB.PAY_YN, AB.DEL_YN, \n" +
						"DECODE(AB.DEL_YN, 'N', '신청', '삭제') STATUS, \n" +
						"DECODE(AB.SEND_YN, 'N', '미배송', '배송완료') SEND_STATUS, \n" +
						"CASE \n" +
							"\t WHEN AB.PAY_YN = 'Y' AND AB.MANUAL_CONFIRM_YN = 'N' THEN 'PG 정상결제' \n" +
							"\t WHEN AB.PAY_YN = 'Y' AND AB.MANUAL_CONFIRM_YN = 'Y' THEN '수동승인' \n" +
							"\t WHEN AB.DEL_YN = 'Y' THEN '-' \n" +
							"\t WHEN AB.DEL_YN = 'N' AND PAY_YN = 'N' THEN '미결제' \n" +
				    "END PAY_STATUS, \n" +
					"COUNT(AB.RAWID) OVER (PARTITION BY AB.LGD_OID) MERGE, AB.PAY_MONTH_YN, \n" +
					"CASE WHEN AB.PAY_MONTH_YN = 'Y' THEN TO_CHAR(AB.START_DT, 'YYYY-MM-DD') ELSE '-' END START_DT, \n" +
					"CASE WHEN AB.PAY_MONTH_YN = 'Y' THEN TO_CHAR(AB.END_DT, 'YYYY-MM-DD') ELSE '-' END END_DT  \n" +
				"FROM ACADEMY_BOOK_BUY_TRX AB \n" +
				"INNER JOIN ON_SALE_BOOK_MST OS ON OS.BOOK_RAWID = AB.BOOK_RAWID \n" +
				"INNER JOIN ACADEMY_MST AM ON AM.RAWID = AB.ACADEMY_RAWID and AM.FRANCHISE_CD = '" + AppConfig.getInstance().getFranchiseCd() + "' and AM.ORGANIZATION_TYPE_CD = '" +  AppConfig.getInstance().getOrgCd() +"'  \n" +
				"WHERE AB.CREATE_DT >= ? AND AB.CREATE_DT < ADD_MONTHS(TRUNC(TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')), 1) \n" +
				"AND OS.COMPANY_CD LIKE ? AND AB.PAY_YN LIKE ? \n" +
				"ORDER BY AB.CREATE_DT DESC \n";
			
			// period is a year-month; adding "-01" gives the first day as the lower bound, and
			// TRUNC plus ADD_MONTHS on the second value gives the start of the next month as the
			// exclusive upper bound.
			dataList.add(period+"-01");
			dataList.add(period+"-01 23:59:59");
			// The % wrapping lets the company code and status (matched against PAY_YN) match as
			// substrings.
			dataList.add("%" + company_cd + "%");
			dataList.add("%" + status + "%");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	
		return rowset;
	}
}
