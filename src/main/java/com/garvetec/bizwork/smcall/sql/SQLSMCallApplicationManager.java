/*
 * Runs the scheduled-call booking workflow on an Oracle database: groups of call classes are
 * created, continued, rescheduled and given content, pending bookings are paid from an academy's
 * cash and sample-class balance, and bookings are deleted with the matching refund. Read methods
 * return rows as LinkedLists of LinkedHashMaps read by lower-case column name, or RESULT XML
 * strings assembled by hand. Write methods take a connection from das.beginTrans, commit when done
 * and roll back in their catch block, returning a status code, a new id or, for updateContent, a
 * book name. Exceptions that reach a method's catch block are logged and not rethrown. Every
 * public method replaces the shared das field with a new DAS3, and comma-separated id lists become
 * bind markers through inPlaceholders.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLSMCallApplicationManager {
	/**
	 * Holds the statement text each method is about to run; methods overwrite it freely, so after
	 * a call it holds only the last statement assigned to it.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Reassigned to a new DAS3 at the start of every public method, so a method that calls another
	 * public method (deleteContinueBookingApplication, selectGroupList) continues on the DAS3 that
	 * the callee created.
	 */
	private DAS3 das = null;

	// 샘플 수업 신청 가능 여부 체크
	public StringBuilder checkSampleClass(String academy_rawid, String business_type, String scall_pay_trx_rawid_list) {
		// Decides whether the listed pay transactions may be booked as sample classes and answers
		// with a RESULT block whose APP_YN is Y or N. Two checks run in order: the number of ids
		// against the academy's remaining sample-class count, then a query for transactions with
		// more than four calls. Example: 3 remaining and ids "11,12" pass the first check; with no
		// long transactions MSG_1 is 3, MSG_2 is 2 and MSG_3 is 1.
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// Runs before the try block, so a null list throws to the caller; an empty string splits
		// into one element and so counts as one class.
		String[] arr_scall_pay_trx_rawid = scall_pay_trx_rawid_list.split(",");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			rowset = das.select(null, sql, dataList);
			
			int remain_sample_class_count = 0;
			// With no cash row the count stays 0, and since the split array has at least one
			// element the request always falls to the rejection branch.
			if (rowset.size() > 0) {
				remain_sample_class_count = Integer.parseInt(((LinkedHashMap<?, ?>)rowset.get(0)).get("remain_sample_class_count").toString());
			}
			// Booking exactly the remaining number is allowed; the second check only runs when the
			// count fits.
			if (arr_scall_pay_trx_rawid.length <= remain_sample_class_count) {
				// Must be cleared because inPlaceholders appends the id values to dataList;
				// leftover academy and business-type values would otherwise be bound to the IN
				// markers.
				dataList.clear();
				// sample class 2주 초과체크
				sql = "SELECT * \n"
					+ "FROM ( \n"
					+ "    SELECT TRUNC((SPT.END_DT - SPT.START_DT) / 7) PERIOD, \n"
					+ "	 COUNT(TO_CHAR(SBT.CALL_DT, 'YYYY-MM-DD')) / (SPM.CALL_TIME / 10) CALL_COUNT \n"
					+ "    , SPT.START_DT, SPT.END_DT \n"
					+ "    FROM SCALL_PAY_TRX SPT \n"
					+ "	 INNER JOIN SCALL_PRODUCT_MST SPM ON SPM.RAWID = SPT.SCALL_PRODUCT_RAWID \n"
					+ "    INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SPT.RAWID AND SBT.DEL_YN = 'N' \n"
					+ "    WHERE SPT.RAWID IN (" + inPlaceholders(scall_pay_trx_rawid_list, dataList) + ") \n"
					+ "    GROUP BY SPT.END_DT, SPT.START_DT, SPM.CALL_TIME, SPT.RAWID \n"
					+ ") \n"
					+ "WHERE CALL_COUNT > 4 \n";
				// The query above groups live booking slots (DEL_YN N) per transaction and divides
				// the slot count by CALL_TIME/10, because each call is stored as one row per ten
				// minutes; a transaction is returned when that call count exceeds 4. Example: a
				// 20-minute product with 10 slot rows gives 10 / 2 = 5 calls and is returned,
				// while 8 rows give 4 and pass.
				rowset = das.select(null, sql, dataList);
				if (rowset.size() > 0) {
					xml.append("<RESULT>\n");
					xml.append("	<APP_YN>N</APP_YN>\n");
					xml.append("	<MSG_1>* 샘플 수업은 &lt;font color=&apos;red&apos;&gt;2&lt;/font&gt;주만 신청 가능합니다.</MSG_1>\n");
					// The count shown is the number of transactions that exceeded the limit, not
					// the number of excess calls.
					xml.append("	<MSG_2>수업기간 2주 초과 클래스 수:" + rowset.size() + " 클래스</MSG_2>\n");
					xml.append("	<MSG_3>* 신청 가능한 수업기간을 초과하였습니다.</MSG_3>\n");
					xml.append("	<MSG_4>* 수업기간을 변경하시기 바랍니다.</MSG_4>\n");
					xml.append("</RESULT>\n");
				}
				else {
					xml.append("<RESULT>\n");
					xml.append("	<APP_YN>Y</APP_YN>\n");
					xml.append("	<MSG_1>" + remain_sample_class_count + "</MSG_1>\n");
					xml.append("	<MSG_2>" + arr_scall_pay_trx_rawid.length + "</MSG_2>\n");
					// MSG_3 holds the sample classes left after this booking and is left empty
					// when the booking uses them all; 3 remaining and 2 requested gives 1.
					if (remain_sample_class_count == arr_scall_pay_trx_rawid.length) {
						xml.append("	<MSG_3></MSG_3>\n");
					}
					else {
						xml.append("	<MSG_3>" + (remain_sample_class_count - arr_scall_pay_trx_rawid.length) + "</MSG_3>\n");
					}
					xml.append("</RESULT>\n");
				}
			}
			else {
				xml.append("<RESULT>\n");
				xml.append("	<APP_YN>N</APP_YN>\n");
				xml.append("	<MSG_1>* 샘플 수업은 &lt;font color=&apos;red&apos;&gt;" + remain_sample_class_count + "&lt;/font&gt;클래스 신청 가능합니다.</MSG_1>\n");
				xml.append("	<MSG_2>수강신청 클래스 수: " + arr_scall_pay_trx_rawid.length + " 클래스</MSG_2>\n");
				xml.append("	<MSG_3>* 신청 가능한 클래스 수를 초과하였습니다.</MSG_3>\n");
				// MSG_4 states how many classes must be removed: 5 requested against 3 remaining
				// gives 2.
				xml.append("	<MSG_4>* " + (arr_scall_pay_trx_rawid.length - remain_sample_class_count) + "개 클래스를 삭제하시기 바랍니다.</MSG_4>\n");
				xml.append("</RESULT>\n");
			}
		} catch (Exception e) {
			// On failure the caller receives whatever XML was appended so far, usually an empty
			// builder.
			logger.error(e);
		}
		return xml;
	}
	
	/**
	 * Reports in one INFO element whether the academy's remaining cash covers total_price. The
	 * comparison and the difference are computed in SQL, so total_price is bound twice ahead of
	 * the two key columns, matching marker order. Example: REMAIN_CASH 5000 and total 7000 give
	 * pay_yn N, lack_point -2000 and remain_point 5000; with 8000 remaining the answer is Y and
	 * 1000.
	 */
	public StringBuilder checkRemainPoint(String academy_rawid, String business_type, String total_price) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CASE " 
				+ "	 WHEN NVL(REMAIN_CASH, 0) >= ? THEN 'Y' "
				+ "	 ELSE 'N' END PAY_YN, NVL(REMAIN_CASH, 0) - ? LACK_POINT, NVL(REMAIN_CASH, 0) REMAIN_POINT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ? ";
			dataList.add(total_price);
			dataList.add(total_price);
			dataList.add(academy_rawid);
			dataList.add(business_type);
			rowset = das.select(null, sql, dataList);
			String pay_yn = "N";
			String lack_point = "";
			String remain_point = "0";
			// Only the first matching cash row is read.
			if (rowset.size() > 0) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(0);
				pay_yn = temp.get("pay_yn").toString();
				lack_point = temp.get("lack_point").toString();
				remain_point = temp.get("remain_point").toString();
			}
			else {
				// Without a cash row pay_yn stays N, remain_point stays 0 and lack_point is the
				// requested total as given, with no minus sign.
				lack_point = total_price;
			}
			xml.append("<RESULT>\n");
			xml.append("	<INFO pay_yn=\"" + pay_yn + "\" lack_point=\"" + lack_point + "\" remain_point=\"" + remain_point + "\" app_point=\"" + total_price + "\" />\n");
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}
	
	/**
	 * Totals TOT_PRICE over the listed transactions and computes a deadline four hours from now,
	 * since 4/24 of a day is added to SYSDATE. The aggregate has no GROUP BY, so Oracle returns
	 * exactly one row even when no id matches, and get(0) always finds a row.
	 */
	public StringBuilder getFinalInfo(String scall_pay_trx_rawid_list) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT SUM(TOT_PRICE) TOT_PRICE, TO_CHAR(SYSDATE + (4/24), 'YYYY-MM-DD HH24:MI') LIMIT_DT FROM SCALL_PAY_TRX WHERE RAWID IN (" + inPlaceholders(scall_pay_trx_rawid_list, dataList) + ") ";
			rowset = das.select(null, sql, dataList);
			LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(0);
			xml.append("<RESULT>\n");
			// The minute-precision time has its colon replaced by 시 and 분까지 appended, so a time
			// part of 14:30 renders as 14시30분까지 after the date.
			xml.append("	<INFO total_price=\"" + temp.get("tot_price") + "\" limit_dt=\"" + temp.get("limit_dt").toString().replace(":", "시") + "분까지" + "\" />\n");
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * Pays for the listed pending transactions in one transaction: live booking slots are copied
	 * into SCALL_TIME_TRX and removed, SCALL_PAY_TRX is marked paid, the academy's cash (and for
	 * sample classes its sample count) is reduced, and one ACADEMY_CASH_HST row is written per
	 * transaction. Returns 1 after commit or -1 after rollback.
	 */
	public int updateBookingApplication(String scall_pay_trx_rawid_list, String total_price, String academy_rawid, String business_type, String user_type, String user_rawid, String sample_class) {
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			// The database clock is read once and the same string is written as PAY_DT and as
			// every history row's CREATE_DT; deleteBookingApplication finds the history rows to
			// refund by matching CREATE_DT to PAY_DT, so both must carry this one value.
			sql = "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL";
			rowset = das.select(null, sql, null);
			String now_dt = ((LinkedHashMap<?, ?>) rowset.get(0)).get("now_dt").toString();
			
			LinkedList<String> payTrxParams = new LinkedList<String>();
			// One marker string and one parameter list serve the insert, delete and update below,
			// because each of those statements binds only the IN list.
			String payTrxIn = inPlaceholders(scall_pay_trx_rawid_list, payTrxParams);
			// insert scall_time_trx
			sql = "INSERT INTO SCALL_TIME_TRX (RAWID,SCALL_PAY_TRX_RAWID,CALL_DT, SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,CHANGE_YN,CREATE_DT,SCALL_EX_TUTOR_YN,START_YN,SCALL_TIME_TIMEID,DEL_YN,CONTENTS_RAWID,BEFORE_TUTOR_RAWID)\n"
				+ "(SELECT SEQ_SCALL_TIME_TRX.NEXTVAL,SCALL_PAY_TRX_RAWID,CALL_DT, SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,'N',SYSDATE,'N',START_YN,SCALL_TIME_TIMEID,DEL_YN,CONTENTS_RAWID,'' \n"
			    + "FROM SCALL_BOOKING_TIME_TRX \n"
			    + "WHERE SCALL_PAY_TRX_RAWID IN (" + payTrxIn + ") AND DEL_YN = 'N') ";
			// The copy must run before the delete; it takes only slots with DEL_YN N and fixes
			// CHANGE_YN and SCALL_EX_TUTOR_YN to N.
			das.execute(conn, sql, payTrxParams);
		    
		    // delete scall_booking_time_trx
			sql = "DELETE SCALL_BOOKING_TIME_TRX \n"
			    + "WHERE SCALL_PAY_TRX_RAWID IN (" + payTrxIn + ") ";
			// Deletes every slot of the transactions, including those flagged DEL_YN Y that the
			// copy skipped.
			das.execute(conn, sql, payTrxParams);
			
			// update scall_pay_trx
			LinkedHashMap<Object, String> columnMap = new LinkedHashMap<Object, String>();
			Function func_payDt = new Function();
			func_payDt.columnName = "PAY_DT";
			func_payDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func_payDt.funcList = new LinkedList<Object>();
			func_payDt.funcList.add(now_dt);
			
			columnMap.put("BOOKING_YN", "N");
			columnMap.put("PAY_YN", "Y");
			columnMap.put("DISPLAY_YN", "Y");
			columnMap.put("UPDATE_DT+SYSDATE", null);
			columnMap.put(func_payDt, null);
			// For sample classes the stored TOT_PRICE and the local total_price both become 0, so
			// the cash debit below subtracts nothing and the TOT_PRICE values read back inside the
			// loop are 0.
			if (sample_class.equals("Y")) {
				columnMap.put("TOT_PRICE", "0");
				columnMap.put("SAMPLE_YN", "Y");
				total_price = "0";
			}
			das.update(conn, "SCALL_PAY_TRX", columnMap, "WHERE RAWID IN (" + payTrxIn + ")", payTrxParams);
			
			LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
			dataList.clear();
			Function func = new Function();
			func.columnName = "REMAIN_CASH";
			func.sentence = "NVL(REMAIN_CASH, 0) - ?";
			func.funcList = new LinkedList<Object>();
			// The debit uses the caller's total_price, while the history rows below use each
			// transaction's own TOT_PRICE.
			func.funcList.add(total_price);
			scallPointMst.put(func, null);
			scallPointMst.put("CREATE_DT+SYSDATE", null);
			if (sample_class.equals("Y")) {
				Function func2 = new Function();
				func2.columnName = "REMAIN_SAMPLE_CLASS_COUNT";
				func2.sentence = "NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) - ?";
				func2.funcList = new LinkedList<Object>();
				// One sample class is consumed per id in the list, so "5,6,7" lowers the count by
				// 3.
				func2.funcList.add(scall_pay_trx_rawid_list.split(",").length);
				scallPointMst.put(func2, null);
			}
			dataList.add(academy_rawid);
			dataList.add(business_type);
			das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
	
			dataList.clear();
			LinkedList<LinkedHashMap<Object, Object>> scallPointHstList = new LinkedList<LinkedHashMap<Object,Object>>();
			sql = "SELECT REMAIN_CASH, NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			// The starting balance and sample count for the history rows come from this read.
			rowset = das.select(null, sql, dataList);
			String remainCallPoint = ((LinkedHashMap<?, ?>) rowset.get(0)).get("remain_cash").toString();
			String remainSampleCount = ((LinkedHashMap<?, ?>) rowset.get(0)).get("remain_sample_class_count").toString();
			
			Function func_createDt = new Function();
			func_createDt.columnName = "CREATE_DT";
			func_createDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func_createDt.funcList = new LinkedList<Object>();
			func_createDt.funcList.add(now_dt);
			
			String[] scallPayTrxRawid = scall_pay_trx_rawid_list.split(",");
			// Running balances: each history row records the balance after its own transaction,
			// taken from the value read above minus the prices so far in list order. Example: a
			// starting value of 10000 and prices 3000 then 2000 give REMAIN_CASH 7000 and then
			// 5000.
			int tempRemainPoint = Integer.parseInt(remainCallPoint);
			int tempRemainSample = Integer.parseInt(remainSampleCount);
			
			for (int i = 0; i < scallPayTrxRawid.length; i++) {
				dataList.clear();
				sql = "SELECT TOT_PRICE FROM SCALL_PAY_TRX WHERE RAWID = ?";
				dataList.add(scallPayTrxRawid[i]);
				rowset = das.select(conn, sql, dataList);
				int tempTotPrice = Integer.parseInt(((LinkedHashMap<?, ?>) rowset.get(0)).get("tot_price").toString());
				
				tempRemainPoint -= tempTotPrice;
				LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();
				scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
				// History rows take BUSINESS_TYPE from the scall.callclasstype property, not from
				// the business_type argument used to select the ACADEMY_CASH_MST row.
				scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
				scallPointHst.put("ACADEMY_RAWID", academy_rawid);
				scallPointHst.put("CREATE_BY", user_type);
				scallPointHst.put("USER_RAWID", user_rawid);
				scallPointHst.put("USE_CASH", tempTotPrice);
				scallPointHst.put(func_createDt, null);
				scallPointHst.put("REMAIN_CASH", tempRemainPoint);
				scallPointHst.put("SCALL_PAY_TRX_RAWID", scallPayTrxRawid[i]);
				scallPointHst.put("CASH_TYPE_CD", "SC");
				// Sample rows record one used sample class each, lower the running count by one
				// and are typed SU; other rows keep the count unchanged and are typed U.
				if (sample_class.equals("Y")) {
					tempRemainSample -= 1;
					scallPointHst.put("USE_SAMPLE_CLASS_COUNT", "1");
					scallPointHst.put("CASH_USE_TYPE_CD", "SU");
				}
				else {
					scallPointHst.put("CASH_USE_TYPE_CD", "U");
				}
				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", tempRemainSample);
				scallPointHstList.add(scallPointHst);
			}
			// All history rows go in one batch before commit, so an exception here reaches the
			// rollback in the catch block together with the earlier statements on conn.
			das.batchInsert(conn, "ACADEMY_CASH_HST", scallPointHstList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Deletes continuation bookings and then clears CONTINUE_YN on any parent transaction left
	 * with no children. Parent ids are read before deleting, since the rows are gone afterwards;
	 * the deletion and refund are delegated to deleteBookingApplication, which runs its own
	 * transaction. Returns 1 on success and 0 when that delegate fails or an exception occurs.
	 */
	public int deleteContinueBookingApplication(String scall_pay_trx_list, String academy_rawid, String business_type) {
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<String> payTrxParams = new LinkedList<String>();
			sql = "SELECT PARENT_RAWID, TO_CHAR(PAY_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM SCALL_PAY_TRX WHERE RAWID IN (" + inPlaceholders(scall_pay_trx_list, payTrxParams) + ") ";
			rowset = das.select(null, sql, payTrxParams);
			LinkedList<LinkedHashMap<String, String>> updateList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<String> updateDataList = new LinkedList<String>();
			// A transaction is opened here, but deleteBookingApplication below commits its own
			// work separately and replaces the das field.
			conn = das.beginTrans();
			
			// Returns 0 without touching the parent rows when the delegate reports anything but 1;
			// the delegate returns 0 only from its catch block, after its own rollback.
			if (deleteBookingApplication(scall_pay_trx_list, academy_rawid, business_type) != 1) return 0;
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> tRowset = new LinkedList<Object>();
				sql = "SELECT RAWID FROM SCALL_PAY_TRX WHERE PARENT_RAWID = ? ";
				dataList.add(temp.get("parent_rawid").toString());
				// Runs after the deletion, so children removed above no longer count; an empty
				// result means the parent has no remaining continuation.
				tRowset = das.select(null, sql, dataList);
				if (tRowset.size() == 0) {
					// update parent_rawid continue_yn => 'N'
					LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
					tempMap.put("CONTINUE_YN", "N");
					// Parent ids go into updateDataList in rowset order as the values for the
					// batch update's RAWID marker.
					updateDataList.add(temp.get("parent_rawid").toString());
				}
			}
			// This batch update and the commit go through the das object that
			// deleteBookingApplication created, using conn from the beginTrans above.
			das.batchUpdate(conn, "SCALL_PAY_TRX", updateList, "WHERE RAWID = ?", updateDataList);
			
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * Deletes the listed transactions of the configured call class and returns 1 after commit or 0
	 * after rollback. For each one it clears CONTINUE_YN on the parent, and for paid ones it
	 * refunds the USE_CASH of their history rows and deletes those rows; finally it deletes user
	 * links, booking slots and the transactions themselves, children before SCALL_PAY_TRX.
	 */
	public int deleteBookingApplication(String scall_pay_trx_list, String academy_rawid, String business_type) {
		int iResult = 0;
		Connection conn = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			LinkedList<String> payTrxParams = new LinkedList<String>();
			String payTrxIn = inPlaceholders(scall_pay_trx_list, payTrxParams);
			// The CALL_CLASS_CD filter limits the parent and refund handling to the configured
			// call class; the final SCALL_PAY_TRX delete applies the same filter.
			sql = "SELECT PARENT_RAWID, TO_CHAR(PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT FROM SCALL_PAY_TRX WHERE RAWID IN (" + payTrxIn + ") AND CALL_CLASS_CD = ?";
			// Marker order is the IN list first and then the class code, so the parameters are
			// copied in that order.
			dataList.addAll(payTrxParams);
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			rowset = das.select(null, sql, dataList);
			
			String temp_pay_dt = "";
			int total_use_point = 0;
			String delHstList = "";
			for (int i = 0; i < rowset.size(); i++) {
				dataList.clear();
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
				// scall_pay_trx delete 대상 시간 가져오기 위해
				if (!temp_pay_dt.equals(CommonUtil.objectNull(temp.get("pay_dt")))) {
					temp_pay_dt = CommonUtil.objectNull(temp.get("pay_dt"));
					LinkedList<String> dataList2 = new LinkedList<String>();
					String sql2 = "SELECT RAWID, USE_CASH FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID IN (" + payTrxIn + ") AND ACADEMY_RAWID = ? AND CREATE_DT = TO_DATE(?, 'YYYY-MM-DD, HH24:MI:SS')";
					dataList2.addAll(payTrxParams);
					dataList2.add(academy_rawid);
					dataList2.add(temp_pay_dt);
					for (Object row : das.select(null, sql2, dataList2)) {
						LinkedHashMap<?, ?> temp2 = (LinkedHashMap<?, ?>) row;
						// Adds each refunded amount and keeps the history ids as a string with a
						// leading comma, such as ",41,42".
						total_use_point += Integer.parseInt(temp2.get("use_cash").toString());
						delHstList += ("," + temp2.get("rawid"));
					}
				}
				
				// Every selected row clears CONTINUE_YN on its parent, one update per row.
				updateMap.put("CONTINUE_YN", "N");
				dataList.add(CommonUtil.objectNull(temp.get("parent_rawid")));
				das.update(conn, "SCALL_PAY_TRX", updateMap, "WHERE RAWID = ?", dataList);
			}
			// updateBookingApplication sets TOT_PRICE to 0 for sample bookings before writing
			// USE_CASH, so their history carries 0; when the total is 0 neither the cash balance
			// nor the history rows are changed.
			if (total_use_point > 0) {
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				LinkedList<String> updateDataList = new LinkedList<String>();
				// Dropping the leading comma is safe here because a positive total means at least
				// one history row was appended.
				delHstList = delHstList.substring(1);
				Function func_point = new Function();
				func_point.columnName = "REMAIN_CASH";
				func_point.sentence = "REMAIN_CASH + ?";
				func_point.funcList = new LinkedList<Object>();
				func_point.funcList.add(total_use_point);
				scallPointMst.put(func_point, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				updateDataList.add(academy_rawid);
				updateDataList.add(business_type);
				das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", updateDataList);
				das.delete(conn, "ACADEMY_CASH_HST", "WHERE RAWID IN (" + delHstList + ")", null);
			}
			// Child rows are removed before SCALL_PAY_TRX; these two deletes use the IN list
			// alone, without the class filter.
			das.delete(conn, "SCALL_USER_PAY_TRX", "WHERE SCALL_PAY_TRX_RAWID IN (" + payTrxIn + ")", payTrxParams);
			das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID IN (" + payTrxIn + ")", payTrxParams);
			das.delete(conn, "SCALL_PAY_TRX", "WHERE CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND RAWID IN (" + payTrxIn + ")", payTrxParams);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Removes the unpaid (PAY_YN N) transactions of each listed group within the academy, all in
	 * one transaction that commits after the last id. Per group the user links and booking slots
	 * go first, then the group is flagged DEL_YN Y, and the transactions last, because every
	 * earlier statement finds its rows through a subquery on those transactions. A group with no
	 * unpaid transactions is left unchanged, including its DEL_YN.
	 */
	public int deleteGroupList(String del_group_rawid, String step, String academy_rawid) {
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, String> map = new LinkedHashMap<Object, String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			String[] delRawid = del_group_rawid.split(",");
			for (int i = 0; i < delRawid.length; i++) {
				// The same two values, group id then academy id, bind the two markers of each of
				// the four statements.
				dataList.clear();
				dataList.add(delRawid[i]);
				dataList.add(academy_rawid);
				// scall_user_pay_trx
				das.delete(conn, "SCALL_USER_PAY_TRX", "WHERE SCALL_PAY_TRX_RAWID IN "
						+ "(SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
		
				// scall_booking_time_trx
				das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID IN "
						+ "(SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
		
				// scall_group_mst delete
				map.put("DEL_YN", "Y");
				// Flags the group only if it still has an unpaid transaction, which is why this
				// runs before the transactions are deleted.
				das.update(conn, "SCALL_GROUP_MST", map, "WHERE RAWID IN "
						+ "(SELECT SCALL_GROUP_RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
				
				// scall_pay_trx
				das.delete(conn, "SCALL_PAY_TRX", "WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N'", dataList);
			}
			
			iResult = 1;
			das.commit(conn);
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Single-group form of deleteGroupList: the same four statements in the same order for one
	 * group id and academy. When menu is S3 the group is also flagged DEL_YN Y by its own id, so
	 * it is marked deleted even when it had no unpaid transaction.
	 */
	public int deleteGroup(String del_group_rawid, String menu, String academy_rawid) {
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, String> map = new LinkedHashMap<Object, String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			dataList.add(del_group_rawid);
			dataList.add(academy_rawid);

			// scall_user_pay_trx
			das.delete(conn, "SCALL_USER_PAY_TRX", "WHERE SCALL_PAY_TRX_RAWID IN "
					+ "(SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
	
			// scall_booking_time_trx
			das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID IN "
					+ "(SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
	
			// scall_group_mst delete
			map.put("DEL_YN", "Y");
			das.update(conn, "SCALL_GROUP_MST", map, "WHERE RAWID IN "
					+ "(SELECT SCALL_GROUP_RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N')", dataList);
			
			// scall_pay_trx
			das.delete(conn, "SCALL_PAY_TRX", "WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND PAY_YN = 'N'", dataList);
			
			if (menu.equals("S3")) {
				das.update(conn, "SCALL_GROUP_MST", map, "WHERE RAWID = ? AND ACADEMY_RAWID = ?", dataList);
			}
			
			iResult = 1;
			das.commit(conn);
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Reads a saved booking for one transaction and returns a two-element list: the class-and-user
	 * rows first, then the rows holding the call-time summary. The first query counts only slots
	 * with START_YN Y, so TOTAL_COUNT is the number of calls rather than ten-minute slots, and MIN
	 * picks a single book name.
	 */
	public LinkedList<Object> getSavedBookingInfo(String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> list = new LinkedList<Object>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CT.RAWID, CM.CLASS_NAME, UM.RAWID USER_RWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n"
			    + "PM.USER_COUNT, MIN(BM.BOOK_NAME) BOOK_NAME, TO_CHAR(CT.START_DT, 'YYYY-MM-DD') START_DT, \n"
			    + "TO_CHAR(CT.END_DT, 'YYYY-MM-DD') END_DT, CT.TOT_PRICE, COUNT(BT.RAWID) TOTAL_COUNT \n" 
			    + "FROM SCALL_PAY_TRX CT \n"
			    + "INNER JOIN SCALL_BOOKING_TIME_TRX BT ON BT.START_YN = 'Y' AND BT.SCALL_PAY_TRX_RAWID = CT.RAWID \n"
			    + "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID \n"
			    + "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
			    + "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CT.SCALL_PRODUCT_RAWID \n"
			    + "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CT.RAWID \n"
			    + "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n"
			    + "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n"
			    + "WHERE CT.RAWID = ? \n"
			    + "GROUP BY CT.RAWID, CM.CLASS_NAME, UM.RAWID, UM.NAME, UM.USER_ID, PM.USER_COUNT \n"
			    + ", CT.START_DT, CT.END_DT, CT.TOT_PRICE \n" 
			    ;
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null, sql, dataList);
			// The raw rows are added before the XML loop, so the list already holds them if the
			// loop throws.
			list.add(rowset);

			xml.append("<RESULT>\n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				// Transaction-wide values come from the first row only; every row, including the
				// first, adds one USER_INFO element for its class and user.
				if (i == 0) {
					xml.append("	<SCALL_PAY_TRX_RAWID>"+ temp.get("rawid") + "</SCALL_PAY_TRX_RAWID>\n");
					xml.append("	<CALL_USER_CNT>1:" + temp.get("user_count") + "</CALL_USER_CNT>\n");
					// & is replaced first; replacing it later would turn the &lt; just produced
					// into &amp;lt;.
					xml.append("	<BOOK_NAME>" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</BOOK_NAME>\n");
					xml.append("	<START_DT>" + temp.get("start_dt") + "</START_DT>\n");
					xml.append("	<END_DT>" + temp.get("end_dt") + "</END_DT>\n");
					xml.append("	<TOTAL_PRICE>" + temp.get("tot_price") + "</TOTAL_PRICE>\n");
					xml.append("	<TOTAL_COUNT>" + temp.get("total_count") + "</TOTAL_COUNT>\n");
				}
				xml.append("	<USER_INFO class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" user_name=\"" + temp.get("user_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" />\n");
			}
			
			// Builds one comma-joined label per weekday, such as 월14:00,수15:20, with (40분)
			// appended for 40-minute products. For call type V, minutes 10, 30 and 50 are moved
			// back ten minutes (30 becomes 20, and 10 becomes 00 through the '0' DECODE).
			// ROW_NUMBER per DAY_CD keeps only the earliest time of each day, XMLAGG joins the
			// labels in DAY_CD order, and SUBSTR from position 2 drops the leading comma.
			sql = "SELECT SUBSTR(XMLAGG( XMLELEMENT(  x, ','||CALL_TIME ) ORDER BY DAY_CD).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME \n"
				+ "FROM ( \n"
				+ "    SELECT  \n"
				+ "        CASE \n"
				+ "            WHEN DAY_CD = '01' THEN '월' \n"
				+ "            WHEN DAY_CD = '02' THEN '화' \n"
				+ "            WHEN DAY_CD = '03' THEN '수' \n"
				+ "            WHEN DAY_CD = '04' THEN '목' \n"
				+ "            WHEN DAY_CD = '05' THEN '금' \n"
				+ "        END || HOUR_CD || ':' || MINUTE_CD || DECODE(CALL_TIME, 40, '(40분)', '') CALL_TIME, DAY_CD \n"
				+ "		 , ROW_NUMBER() OVER (PARTITION BY DAY_CD ORDER BY DAY_CD, HOUR_CD, MINUTE_CD) RN \n"
				+ "    FROM (  \n"
				+ "        SELECT TM.DAY_CD, TM.HOUR_CD,  \n"
				+ "        CASE  \n"
				+ "            WHEN CP.CALL_TYPE_CD = 'V' AND TM.MINUTE_CD IN ('10', '30', '50') THEN DECODE(TO_CHAR(TM.MINUTE_CD - 10), '0', '00', TO_CHAR(TM.MINUTE_CD - 10))  \n"
				+ "            ELSE TM.MINUTE_CD  \n"
				+ "        END MINUTE_CD,  \n"
				+ "		 PM.CALL_TIME \n"
				+ "        FROM SCALL_PAY_TRX CP   \n"
				+ "        INNER JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = CP.RAWID  \n"
				+ "        INNER JOIN SCALL_TIME_MST TM ON TM.TIMEID = BT.SCALL_TIME_TIMEID  \n"
				+ "		 INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CP.SCALL_PRODUCT_RAWID \n"
				+ "        WHERE CP.RAWID = ? \n"
				+ "    )  \n"
				+ "    GROUP BY DAY_CD, HOUR_CD, MINUTE_CD, CALL_TIME  \n"
				+ "    ORDER BY DAY_CD, HOUR_CD, MINUTE_CD  \n"
				+ ") \n"
				+ "WHERE RN = 1 \n";
			
			dataList.clear();
			dataList.add(scall_pay_trx_rawid);
			
			rowset = das.select(null, sql, dataList);
			list.add(rowset);
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				xml.append("	<TIME_INFO>" + temp.get("call_time") + "</TIME_INFO>\n");
			}
			
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
		return list;
	}
	
	// 그룹별 예약정보와 클래스 예약정보 조회
	public LinkedList<Object> groupBookingInfo(String group_rawids) {
		// Loads each requested group's summary and attaches its transactions under the key
		// class_list. The first query returns one row per group: DISTINCT collapses the joined
		// rows after the analytic SUM and LISTAGG have computed the group price and the comma list
		// of pay ids over each group. The LEFT JOIN keeps groups without transactions, whose price
		// and id list are null.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList list = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"그룹예약정보*/");
			query.append("\n     SELECT DISTINCT SG.RAWID,SG.START_DT, SG.END_DT,SG.CALL_CNT,SG.CALL_TIME,SG.CALL_TYPE_CD, ");
			query.append("\n       SUM(SP.TOT_PRICE) OVER(PARTITION BY SG.RAWID) GROUP_PRICE,WMSYS.LISTAGG(SP.RAWID,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY SG.RAWID) PAY_RAWID ");
			query.append("\n       FROM SCALL_GROUP_MST SG ");
			query.append("\n       LEFT JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID ");
			query.append("\n      WHERE SG.RAWID IN (" + inPlaceholders(group_rawids, dataList) + ") ");
			rowset = das.select(null, query.toString(), dataList);
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// The buffer is emptied and reused for the per-group query.
				query.setLength(0);
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"클래스예약정보*/");
				query.append("\n SELECT CP.RAWID PAY_RAWID,TO_CHAR(CP.START_DT, 'YYYY-MM-DD') START_DT, ");
				query.append("\n        TO_CHAR(CP.END_DT, 'YYYY-MM-DD') END_DT, ");
				query.append("\n        SUBSTR(XMLAGG( XMLELEMENT(  x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK, ");
				query.append("\n        CP.TOT_PRICE,SU.USER_RAWID,SU.CLASS_RAWID,UM.NAME USER_NM, CM.CLASS_NAME,UM.USER_ID,PM.USER_COUNT,PM.PRODUCT_NAME ");
			    query.append("\n   FROM SCALL_PAY_TRX CP ");
			    query.append("\n	  LEFT JOIN ( SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
				query.append("\n    FROM SCALL_BOOKING_TIME_TRX BT ");
				query.append("\n  INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
				query.append("\n  INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
				query.append("\n  WHERE BT.START_YN = 'Y' ");
				query.append("\n  GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME) BM2 ON BM2.SCALL_PAY_TRX_RAWID = CP.RAWID ");
				query.append("\n  INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CP.SCALL_PRODUCT_RAWID ");
				query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = CP.RAWID ");
				query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID=SU.USER_RAWID ");
				query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID ");
				query.append("\n  WHERE CP.SCALL_GROUP_RAWID = ? ");
				query.append("\n GROUP BY CP.RAWID,CP.START_DT,CP.END_DT, CP.TOT_PRICE,SU.USER_RAWID,SU.CLASS_RAWID,UM.NAME,CM.CLASS_NAME,UM.USER_ID,PM.USER_COUNT,PM.PRODUCT_NAME ");
			    dataList.clear();
			    // The IN-list values of the first query are no longer needed; the per-group query
			    // binds only the group id.
			    dataList.add(temp.get("rawid").toString());
			    rowset2 = das.select(null, query.toString(), dataList);
				temp.put("class_list", rowset2);
				list.add(temp);
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		return list;
	}

	/**
	 * Lists every user link of a group's transactions, one row per user. USER_CNT counts the links
	 * of the same transaction and RN numbers the rows within it from 1, so rows with RN 1 give one
	 * row per transaction. USER_NAME reads [class]name(id); with no class row the LEFT JOIN leaves
	 * the brackets empty, since Oracle treats null as empty in concatenation. Returns the empty
	 * list on failure.
	 */
	public LinkedList<Object> groupClassList(String group_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"클래스목록*/");
			query.append("\n        SELECT ROW_NUMBER()OVER(PARTITION BY RAWID ORDER BY RAWID ASC) RN,RAWID, USER_NAME, USER_CNT, ");
			query.append("\n             AC_PRICE,CALL_COUNT,TOT_PRICE,PRODUCT_NAME ");
			query.append("\n        FROM (");
			query.append("\n            SELECT SP.RAWID, '['||CM.CLASS_NAME||']'||UM.NAME||'('||UM.USER_ID||')' USER_NAME, ");
			query.append("\n                   SP.AC_PRICE,SP.CALL_COUNT, SP.TOT_PRICE,SP2.PRODUCT_NAME,COUNT(SU.RAWID) OVER(PARTITION BY SP.RAWID) USER_CNT ");
			query.append("\n              FROM SCALL_USER_PAY_TRX SU  ");
		    query.append("\n        INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = SU.SCALL_PAY_TRX_RAWID ");
		    query.append("\n        INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID ");
		    query.append("\n         LEFT JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID ");
		    query.append("\n         LEFT JOIN SCALL_PRODUCT_MST SP2 ON SP2.RAWID = SP.SCALL_PRODUCT_RAWID ");
		    query.append("\n             WHERE SP.SCALL_GROUP_RAWID = ? ");
		    query.append("\n		 	) ");
		    dataList.add(group_rawid);
			rowset = das.select(null, query.toString(), dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns a RESULT list of the distinct book, level and title per call date of one
	 * transaction, numbered from 1 in date order. SUBSTR from position 5 takes the minute part of
	 * a six-character timeid, and slots whose minute part is 10, 30 or 50 are skipped: 011430 is
	 * excluded and 011420 kept. Book name and title are escaped with & first, as in the other XML
	 * builders.
	 */
	public StringBuilder getBookAndContentListToXML(String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CALL_DT) RN, BOOK_NAME, SM_LEVEL_CD, TITLE \n"
				+ "FROM ( \n"
				+ "	 SELECT DISTINCT BM.BOOK_NAME, BM.SM_LEVEL_CD, CM.TITLE \n"
				+ "	 , TO_CHAR(CB.CALL_DT, 'YYYY-MM-DD') CALL_DT \n"
				+ "	 FROM SCALL_BOOKING_TIME_TRX CB \n"
				+ "	 INNER JOIN CONTENTS_MST CM ON CM.RAWID = CB.CONTENTS_RAWID \n"
				+ "	 INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL \n"
				+ "	 WHERE CB.SCALL_PAY_TRX_RAWID = ? AND SUBSTR(CB.SCALL_TIME_TIMEID, 5, 6) NOT IN ('10', '30', '50') \n"
				+ ") \n"
				+ "ORDER BY CALL_DT \n"
				;
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				xml.append("	<LIST rn=\"" + temp.get("rn") + "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" sm_level=\"" + temp.get("sm_level_cd") + "\" title=\"" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * Reschedules every live transaction of a group over the period "start ~ end". Generated slots
	 * are deleted and committed first; then, in a second transaction, remaining slots are flagged
	 * DEL_YN Y, ten-minute slots are rebuilt for each timeid on every matching date not listed in
	 * SCALL_OFF_MST, and the group's CALL_CNT and dates are updated. Returns 1, -3 when a tutor
	 * already has a slot at that minute, or 0 on an exception.
	 */
	public int saveBooking(String period, String step3_group_rawid, String class_minute, String academy_rawid, String user_rawid, String user_type) {
		int iResult = 0;
		// Parsed before the try block, so a period without " ~ " throws
		// ArrayIndexOutOfBoundsException to the caller.
		String start_dt = period.split(" ~ ")[0];
		String end_dt = period.split(" ~ ")[1];
		String scall_pay_trx_rawid = "";
		Connection conn = null;
		
		try {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			sql="SELECT * FROM SCALL_GROUP_MST WHERE RAWID = ? AND ACADEMY_RAWID = ? ";
			dataList.add(step3_group_rawid);
			dataList.add(academy_rawid);
			rowset = das.select(null,sql,dataList);
			LinkedHashMap<?,?> infoMap = (LinkedHashMap<?,?>)rowset.get(0);
			String call_time = infoMap.get("call_time").toString();
			// Timeids come from the part of CALL_TIME after the first ';', with '^' turned into
			// commas; "x;011400^031500" gives "011400,031500".
			String timeids=call_time.split(";")[1].replaceAll("\\^", ",");
			String tutors=infoMap.get("scall_tutor_rawid").toString();
			String call_type=infoMap.get("call_type_cd").toString();
			String product_time=infoMap.get("product_time").toString();
			// For 40-minute products the list comes from SCALL_TIME_TIMEID instead, which
			// saveGroupBooking stores comma-joined.
			if(product_time.equals("40")){
				timeids = infoMap.get("scall_time_timeid").toString();
			}
		    String[] arr_timeid = timeids.split(",");
			String[] arr_tutor = tutors.split(",");
			// Call type P always uses one ten-minute slot per call, whatever class_minute was
			// passed.
			if(call_type.equals("P")) class_minute="10";
			
			// Only slots with START_YN set are deleted; saveGroupBooking inserts its slots without
			// START_YN, and those remain to be flagged below.
			sql="DELETE SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID IN (SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ?) AND START_YN IS NOT NULL ";
			dataList.clear();
			dataList.add(step3_group_rawid);
			das.execute(conn,sql, dataList);

			// The delete is committed on its own, so it stays in effect even if the rebuild below
			// returns -3 or fails.
			das.commit(conn);
			conn = das.beginTrans();
			
			sql="SELECT * FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND DEL_YN = 'N' ";
			dataList.clear();
			dataList.add(step3_group_rawid);
			LinkedList<Object> rowset2 = das.select(null,sql,dataList);
			int call_cnt=0;
			for(int c=0; c<rowset2.size(); c++){
				LinkedHashMap<?,?> classMap = (LinkedHashMap<?,?>)rowset2.get(c);
				scall_pay_trx_rawid = classMap.get("rawid").toString();

				// Slots left after the delete are kept but flagged DEL_YN Y, once per transaction.
				sql="UPDATE SCALL_BOOKING_TIME_TRX SET DEL_YN = 'Y' WHERE SCALL_PAY_TRX_RAWID = ? ";
				dataList.clear();
				dataList.add(scall_pay_trx_rawid);
				das.execute(conn, sql, dataList); // 예약수정시 예약 DEL_YN update

				LinkedList<LinkedHashMap<Object,String>> scallBookingTimeTrx = new LinkedList<LinkedHashMap<Object,String>>();
				for(int b=0; b<arr_timeid.length; b++){
					String timeid = arr_timeid[b];

					String tutor_rawid="";
					// Tutors are matched to timeids by position b; when the stored list is shorter
					// than the timeid list, indexing past its end throws and the second
					// transaction rolls back with 0.
					String[] class_tutor_rawid = classMap.get("class_tutor_rawid").toString().split(",");
					if(class_tutor_rawid.length == arr_timeid.length){ // 시간별로 지정된 강사가 있으면 사용하고, 없으면 그룹 강사 목록에서 클래스 순번의 강사를 사용한다.
						if(!class_tutor_rawid[b].equals("")){
							tutor_rawid = class_tutor_rawid[b];
						}
					}else{
						if(!class_tutor_rawid[b].equals("")){
							tutor_rawid = class_tutor_rawid[b];
						}
					}
					// An empty entry falls back to the group tutor at the transaction's position
					// c, so the second live transaction uses the second tutor of
					// SCALL_TUTOR_RAWID.
					if(tutor_rawid.equals("")){
						tutor_rawid = arr_tutor[c];
					};
					logger.debug("set timeid:" + timeid);
					LinkedList<String> timeidParams = new LinkedList<String>();
					// Generates one row per date from start to end with CONNECT BY (end minus
					// start plus one dates), drops dates listed in SCALL_OFF_MST, and keeps dates
					// whose D weekday number minus one equals the first two characters of the
					// timeid. The leading binds are start, end, start, matching TO_DATE(?) + ...
					// and TO_DATE(?) - TO_DATE(?), followed by the timeid.
					sql="SELECT TO_CHAR(BD.BASE_DT, 'YYYY-MM-DD')||' '||TM.HOUR_CD||':'||TM.MINUTE_CD||':00' CALL_DT  \n"
					    + ", TM.TIMEID, 'Y' START_YN  \n"
					    + "FROM (  \n"
					    + "    SELECT TO_DATE(?) + (LEVEL - 1) BASE_DT FROM DUAL  \n"
					    + "    CONNECT BY LEVEL <= (TO_DATE(?) - TO_DATE(?)) + 1  \n"
					    + ") BD  \n"
					    + "LEFT JOIN SCALL_TIME_MST TM ON TM.TIMEID IN (" + inPlaceholders(timeid, timeidParams) + ")  \n"
					    + "LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT  \n"
					    + "WHERE OM.RAWID IS NULL AND TO_CHAR(BD.BASE_DT, 'D') - 1 = SUBSTR(TM.TIMEID, 1, 2)  \n"
					    + "ORDER BY CALL_DT \n";

					dataList.clear();
					dataList.add(start_dt);
					dataList.add(end_dt);
					dataList.add(start_dt);
					dataList.addAll(timeidParams);
					rowset = das.select(null,sql,dataList);
					
					for(int i=0; i<rowset.size(); i++) {
						LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>)rowset.get(i);

						// One slot per ten minutes of the call: class_minute 20 gives offsets 0
						// and 10, and 40 gives 0, 10, 20 and 30.
						for(int j=0; j<Integer.parseInt(class_minute); j+=10) {
							LinkedHashMap<Object,String> scall_booking_map = new LinkedHashMap<Object,String>();
							LinkedList<Object> rowset3 = new LinkedList<Object>();
							LinkedList<String> dataList2 = new LinkedList<String>();
							
							// A clash is any slot of the same tutor at the same minute in another
							// transaction's bookings, or in SCALL_TIME_TRX for any transaction.
							sql="SELECT BT.RAWID FROM SCALL_BOOKING_TIME_TRX BT WHERE BT.SCALL_TUTOR_RAWID = ? AND BT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) AND BT.SCALL_PAY_TRX_RAWID <> ? \n"
							    + "UNION SELECT TT.RAWID FROM SCALL_TIME_TRX TT WHERE TT.SCALL_TUTOR_RAWID = ? AND TT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) \n";
							dataList2.add(tutor_rawid);
							dataList2.add(temp.get("call_dt").toString());
							dataList2.add(Integer.toString(j));
							dataList2.add(scall_pay_trx_rawid);
							dataList2.add(tutor_rawid);
							dataList2.add(temp.get("call_dt").toString());
							dataList2.add(Integer.toString(j));
							rowset3 = das.select(null, sql, dataList2);
							// The first clash rolls back the second transaction and returns -3;
							// the delete committed earlier is not undone.
							if(rowset3.size()>0){
								das.rollback(conn);
								return -3;
							}
							
							Function func = new Function();
							func.columnName = "CALL_DT";
							func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?)";
							func.funcList = new LinkedList<Object>();
							func.funcList.add(temp.get("call_dt"));
							func.funcList.add(j);
							String t_timeid = temp.get("timeid").toString();
							String t_daycd = t_timeid.substring(0, 2);
							String t_hourcd = t_timeid.substring(2, 4);
							String t_minutecd = t_timeid.substring(4, 6);
							String start_yn = temp.get("start_yn").toString();
							// Follow-on slots get the timeid of their own ten-minute mark and
							// START_YN N. Minutes that reach 60, 70 or 80 roll into the next hour
							// with minute 00, 10 or 20: 011450 with offset 10 becomes 011500,
							// while 011420 with offset 10 becomes 011430 through plain addition.
							if(j>0) {
								if(Integer.parseInt(t_minutecd) + j == 60) {
									t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "00";
								}else if(Integer.parseInt(t_minutecd) + j == 70) {
									t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "10";
								}else if(Integer.parseInt(t_minutecd) + j == 80) {
									t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "20";
								}else {
									t_timeid = t_daycd + t_hourcd + (Integer.parseInt(t_minutecd) + j);
								}
								start_yn = "N";
							}
							// CALL_CNT counts starting slots of the first transaction only, so it
							// is calls per class rather than a total across classes.
							if(c==0&&start_yn.equals("Y")) call_cnt++;
							scall_booking_map.put("RAWID+SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL", null);
							scall_booking_map.put("SCALL_PAY_TRX_RAWID", scall_pay_trx_rawid);
							scall_booking_map.put("SCALL_TIME_TIMEID", t_timeid);
							scall_booking_map.put(func, null);
							scall_booking_map.put("SCALL_TUTOR_RAWID", tutor_rawid);
							scall_booking_map.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
							scall_booking_map.put("CREATE_DT+SYSDATE", "");
							scall_booking_map.put("CALL_YN", "N");		
							scall_booking_map.put("DEL_YN", "N");
							scall_booking_map.put("START_YN", start_yn);			
							scallBookingTimeTrx.add(scall_booking_map);
						}
					}
				}
				// Each transaction's slots are inserted in one batch after all its timeids are
				// processed.
				das.batchInsert(conn, "SCALL_BOOKING_TIME_TRX", scallBookingTimeTrx);
			}
			
			StringBuilder query = new StringBuilder();
			// Writes the calls-per-class count and the new period to the group, then the same
			// period to its live transactions.
			query.append("   UPDATE SCALL_GROUP_MST SET CALL_CNT = ?, START_DT = ?, END_DT = ? WHERE RAWID = ? " );				
			dataList.clear();
			dataList.add(Integer.toString(call_cnt)); // 총 신청한 횟수
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(step3_group_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			query.setLength(0);	
			query.append("   UPDATE SCALL_PAY_TRX SET START_DT = ?, END_DT = ? WHERE SCALL_GROUP_RAWID = ? AND DEL_YN = 'N' " );				
			dataList.clear();
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(step3_group_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			das.commit(conn);
			
			iResult = 1;
		} catch (Exception e) {
			iResult=0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Rebuilds booking slots for a group from request parameters: it inserts a new SCALL_PAY_TRX
	 * row, generates slots for every class and timeid over the period with the tutor assigned to
	 * that class and timeid, checks tutor clashes (-3), and updates SCALL_GROUP_MST with the
	 * booking id, call count, prices and product ids. Returns the group_pay_rawid parameter as an
	 * int on success, 0 on failure.
	 */
	public int resetBooking(HttpServletRequest req, String academy_rawid, String user_rawid, String user_type) {
		// Parameters are read before the try block, so a missing timeids, step3_save, period or
		// scall_tutor_rawid parameter throws NullPointerException to the caller.
		String timeids=req.getParameter("timeids").replaceAll("\\^", ",");
		String step3_save = req.getParameter("step3_save");
		String period=req.getParameter("period");
		String call_type=req.getParameter("call_type_cd");
		String scall_tutor_rawid=req.getParameter("scall_tutor_rawid");
		String step3_group_rawid=req.getParameter("step3_group_rawid");
		String scall_pay_trx_rawid=req.getParameter("group_pay_rawid");
		String[] arr_class = step3_save.split(":");
		String[] arr_tutor = scall_tutor_rawid.split("\\^");
		String class_user="";
		String book_content="";
		String call_com_cd="";
		// An absent class_minute defaults to 20 minutes.
		String class_minute= req.getParameter("class_minute")==null?"20":req.getParameter("class_minute");
		int iResult=0;
		String start_dt=period.split(" ~ ")[0];
		String end_dt=period.split(" ~ ")[1];
		String[] arr_timeid=timeids.split(",");
		LinkedHashMap<String,String> scall_pay_trx_map = new LinkedHashMap<>();
		LinkedHashMap<String,String> timeidTutorMap=new LinkedHashMap<String,String>();
		StringBuilder query=new StringBuilder();
		Connection conn = null;
		int class_cnt = 0; // 현재 클래스rn
		// Builds keys classNo_timeid for the tutor of each time: with 2 classes and 4 tutors, k is
		// 2, so tutors 0 and 1 go to class 1 and tutors 2 and 3 to class 2, each paired with the
		// timeid at the same index. Fewer tutors than classes makes k 0 and i%k throw, outside the
		// try block.
		for(int i=0; i<arr_tutor.length; i++) {
			int k = arr_tutor.length/arr_class.length; // (강사수 / 클래스수) = 강의진행시간 개수
			if(i%k==0) class_cnt++;
			timeidTutorMap.put(class_cnt + "_" + arr_timeid[i],arr_tutor[i]);
		}
		try {
			
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			String user_list = "";
			String price = "";
			String product_rawid = "";
			for(int i=0; i<arr_class.length; i++) {
				String[] arr_user = arr_class[i].split("\\^");
				for(int j=0; j<arr_user.length; j++) {
					// Each user token has the form class_user, and the part after '_' is the user
					// id.
					user_list=user_list.concat("," + arr_user[j].split("_")[1]);
				}

				// One product is looked up per class by configured product type, call type, class
				// size and call minutes (10 for type P); a class size without a product makes
				// get(0) throw and the transaction roll back.
				sql = "SELECT RAWID, PRICE, CP_PRICE \n"
					+ "FROM SCALL_PRODUCT_MST \n"
					+ "WHERE CALL_PROD_TYPE_CD = ? AND CALL_TYPE_CD = ? AND USER_COUNT = ? AND CALL_TIME = ? \n";
				dataList.clear();
				dataList.add(AppConfig.getInstance().getProperty("scall.callprodtypecd"));
				dataList.add(call_type);
				dataList.add(Integer.toString(arr_user.length));
				dataList.add(call_type.equals("P") ? "10" : class_minute);
				
				LinkedList<Object> rowset2 = das.select(null, sql, dataList);
				LinkedHashMap<?, ?> infoMap = (LinkedHashMap<?, ?>) rowset2.get(0);
				
				product_rawid = product_rawid.concat("," + infoMap.get("rawid").toString());
				
				if(call_type.equals("P") && call_com_cd.equals("CP")) {
					price = price.concat("," + infoMap.get("cp_price").toString());
				}else {
					price = price.concat("," + infoMap.get("price").toString());
				}
			}
			// Drops the leading commas; product ids and prices stay comma-joined in class order
			// for the group update.
			user_list=user_list.substring(1);
			product_rawid = product_rawid.substring(1);
			price = price.substring(1);
			LinkedList<String> timeidParams = new LinkedList<String>();

			sql = "SELECT TO_CHAR(BD.BASE_DT, 'YYYY-MM-DD')||' '||TM.HOUR_CD||':'||TM.MINUTE_CD||':00' CALL_DT  \n"
			    + ", TM.TIMEID, 'Y' START_YN  \n"
			    + "FROM (  \n"
			    + "    SELECT TO_DATE(?) + (LEVEL - 1) BASE_DT FROM DUAL  \n"
			    + "    CONNECT BY LEVEL <= (TO_DATE(?) - TO_DATE(?)) + 1  \n"
			    + ") BD  \n"
			    + "LEFT JOIN SCALL_TIME_MST TM ON TM.TIMEID IN (" + inPlaceholders(timeids, timeidParams) + ")  \n"
			    + "LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT  \n"
			    + "WHERE OM.RAWID IS NULL AND TO_CHAR(BD.BASE_DT, 'D') - 1 = SUBSTR(TM.TIMEID, 1, 2)  \n"
			    + "ORDER BY CALL_DT \n";

			dataList.clear();
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(start_dt);
			dataList.addAll(timeidParams);
			rowset = das.select(null,sql,dataList);
			
			// This new transaction row carries zero prices and a product of 0; the slots below are
			// attached to the group_pay_rawid from the request, not to this row.
			scall_pay_trx_map.put("SCALL_PRODUCT_RAWID","0");
			scall_pay_trx_map.put("CALL_TYPE_CD",call_type);
			scall_pay_trx_map.put("START_DT",start_dt);
			scall_pay_trx_map.put("END_DT",end_dt);
			scall_pay_trx_map.put("DEL_YN","N");
			scall_pay_trx_map.put("PAY_YN","N");
			scall_pay_trx_map.put("BOOKING_YN","Y");
			scall_pay_trx_map.put("CALL_COM_CD",call_com_cd);
			scall_pay_trx_map.put("ACADEMY_RAWID",academy_rawid);
			scall_pay_trx_map.put("REQ_USER_RAWID",user_rawid);
			scall_pay_trx_map.put("AC_PRICE", "0");
			scall_pay_trx_map.put("TOT_PRICE", "0");
			scall_pay_trx_map.put("DISPLAY_YN", "N");
			scall_pay_trx_map.put("USER_TYPE_CD", user_type);
			scall_pay_trx_map.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
			scall_pay_trx_map.put("CREATE_DT+SYSDATE", "");
			das.insert(conn, "SCALL_PAY_TRX", scall_pay_trx_map);
			
			// Set after the product lookup, which already used 10 for type P.
			if(call_type.equals("P")) class_minute="10";
			
			query.append("   DELETE SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? ");				
			dataList.clear();
			dataList.add(scall_pay_trx_rawid);

			LinkedList<LinkedHashMap<Object,String>> scallBookingTimeTrx = new LinkedList<LinkedHashMap<Object,String>>();
			int call_cnt=0;
			for(int c=0; c<arr_class.length; c++) {
				for(int i=0; i<rowset.size(); i++) {
					LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>)rowset.get(i);
					
					for(int j=0; j<Integer.parseInt(class_minute); j+=10) {
						// Java adds c+1 before concatenating, so the first class yields keys like
						// 1_011400 that match timeidTutorMap.
						String class_timeid = c+1+"_"+temp.get("timeid");
						LinkedHashMap<Object,String> scall_booking_map = new LinkedHashMap<Object,String>();
						LinkedList<Object> rowset3 = new LinkedList<Object>();
						LinkedList<String> dataList2 = new LinkedList<String>();
						// Returns a row only when the tutor already has a booking slot or a
						// confirmed time at that minute; unlike saveBooking, slots of the same
						// transaction also count as clashes.
						sql="SELECT NVL(BT.RAWID, TT.RAWID) RAWID \n"
							+ "FROM DUAL \n"
							+ "LEFT JOIN SCALL_TIME_TRX TT ON TT.SCALL_TUTOR_RAWID = ? AND TT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) \n"
							+ "LEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_TUTOR_RAWID = ? AND BT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) \n"
							+ "WHERE BT.RAWID IS NOT NULL OR TT.RAWID IS NOT NULL \n";
						dataList2.add(timeidTutorMap.get(class_timeid));
						dataList2.add(temp.get("call_dt").toString());
						dataList2.add(Integer.toString(j));
						dataList2.add(timeidTutorMap.get(class_timeid));
						dataList2.add(temp.get("call_dt").toString());
						dataList2.add(Integer.toString(j));
						rowset3 = das.select(null, sql, dataList2);
						if(rowset3.size()>0){
							das.rollback(conn);
							return -3;
						}
						
						Function func = new Function();
						func.columnName = "CALL_DT";
						func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?)";
						func.funcList = new LinkedList<Object>();
						func.funcList.add(temp.get("call_dt"));
						func.funcList.add(j);
						String t_timeid = temp.get("timeid").toString();
						
						String t_daycd = t_timeid.substring(0, 2);
						String t_hourcd = t_timeid.substring(2, 4);
						String t_minutecd = t_timeid.substring(4, 6);
						String start_yn = temp.get("start_yn").toString();
						if(j>0) {
							if(Integer.parseInt(t_minutecd) + j == 60) {
								t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "00";
							}else if(Integer.parseInt(t_minutecd) + j == 70) {
								t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "10";
							}else if(Integer.parseInt(t_minutecd) + j == 80) {
								t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "20";
							}else {
								t_timeid = t_daycd + t_hourcd + (Integer.parseInt(t_minutecd) + j);
							}
							start_yn = "N";
						}
						// Start slots are counted across all classes here; the group update
						// divides by the class count, so 16 over 2 classes gives 8.
						if(start_yn.equals("Y")) call_cnt++;
						
						scall_booking_map.put("RAWID+SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL", null);
						scall_booking_map.put("SCALL_PAY_TRX_RAWID", scall_pay_trx_rawid);
						scall_booking_map.put("SCALL_TIME_TIMEID", t_timeid);
						scall_booking_map.put(func, null);
						scall_booking_map.put("SCALL_TUTOR_RAWID", timeidTutorMap.get(class_timeid));
						scall_booking_map.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
						scall_booking_map.put("CREATE_DT+SYSDATE", "");
						scall_booking_map.put("CALL_YN", "N");		
						scall_booking_map.put("DEL_YN", "N");
						scall_booking_map.put("START_YN", start_yn);	
						scall_booking_map.put("GROUP_RAWID", step3_group_rawid);
						scallBookingTimeTrx.add(scall_booking_map);
					}
				}
			}
			// All classes' slots go in one batch insert before the group update.
			das.batchInsert(conn, "SCALL_BOOKING_TIME_TRX", scallBookingTimeTrx);
			
			query.setLength(0);
			query.append("   UPDATE SCALL_GROUP_MST SET SCALL_PAY_TRX_RAWID = ?, CALL_CNT = ?, AC_PRICE = ?, SCALL_PRODUCT_RAWID = ? ");				
			query.append("\n WHERE RAWID = ? " );	
					
			query.setLength(0);
			query.append("   UPDATE SCALL_GROUP_MST SET SCALL_PAY_TRX_RAWID = ?, CALL_CNT = ?, AC_PRICE = ?, SCALL_PRODUCT_RAWID = ? ");				
			query.append("\n WHERE RAWID = ? AND ACADEMY_RAWID = ? " );	
			dataList.clear();
			dataList.add(scall_pay_trx_rawid); // 하위 수업신청정보의 scall_pay_trx_rawid값
			dataList.add(Integer.toString(call_cnt/arr_class.length)); // 총 신청한 횟수
			dataList.add(price);
			dataList.add(product_rawid);
			dataList.add(step3_group_rawid);
			dataList.add(academy_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			das.commit(conn);
			
			// Parsed after commit, so a non-numeric group_pay_rawid yields 0 even though the
			// changes are committed.
			iResult=Integer.parseInt(scall_pay_trx_rawid);
			
		} catch (Exception e) {
			iResult=0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	// 콘텐츠 수정
	public String updateContent(String group_rawid, String book_content, String academy_rawid, String user_rawid, String user_type) {
		// Assigns content ids to a group's slots and returns the first book name found, or -1 on
		// failure. book_content holds one content id per call, separated by '^'; its length sets
		// CALL_COUNT, TOT_PRICE as AC_PRICE times that count, and SUPPLEMENTRY_COUNT as that count
		// divided by 4 with integer division (10 calls give 2). Each transaction's live slots are
		// then walked in CALL_DT order.
		String returnBook="";
		String[] arr_book_content = book_content.split("\\^");
		LinkedHashMap<String,String> scall_pay_trx_map = new LinkedHashMap<>();
		Connection conn = null;
		try {			
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<Object> rowset2 = new LinkedList<Object>();
			LinkedList<Object> rowset3 = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			dataList.clear();
			
			StringBuilder query=new StringBuilder();
			query.append("\n UPDATE SCALL_PAY_TRX SET CALL_COUNT = ?, TOT_PRICE = (AC_PRICE*?), SUPPLEMENTRY_COUNT = ? " );	
			query.append("\n WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? " );				
			dataList.add(Integer.toString(arr_book_content.length)); // 총 신청한 횟수
			dataList.add(Integer.toString(arr_book_content.length)); // 총 신청한 횟수
			dataList.add(Integer.toString(arr_book_content.length/4)); // 보강 가능 횟수
			dataList.add(group_rawid);
			dataList.add(academy_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			// 그룹핑 콘텐츠 가져와 수정
			sql = "SELECT RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND ACADEMY_RAWID = ? AND DEL_YN = 'N' ";
			dataList.clear();
			dataList.add(group_rawid);
			dataList.add(academy_rawid);
			rowset3 = das.select(null,sql,dataList);
			for(int c=0; c<rowset3.size(); c++){
				LinkedHashMap<?,?> Map = (LinkedHashMap<?,?>)rowset3.get(c);
				String pay_rawid = Map.get("rawid").toString();

				sql = "SELECT RAWID,START_YN FROM SCALL_BOOKING_TIME_TRX \n"
					+ " WHERE SCALL_PAY_TRX_RAWID = ? AND DEL_YN = 'N' ORDER BY CALL_DT ";

				dataList.clear();
				dataList.add(pay_rawid);
				rowset = das.select(null,sql,dataList);
				String[] booking_rawid = new String[rowset.size()];
				String[] booking_yn = new String[rowset.size()];

				for(int j=0; j<rowset.size(); j++){
					LinkedHashMap<?,?> infoMap = (LinkedHashMap<?,?>)rowset.get(j);
					booking_rawid[j] = infoMap.get("rawid").toString();
					booking_yn[j] = infoMap.get("start_yn").toString();
				}
				// j indexes the content list and advances at every start slot after the first, so
				// follow-on slots share the content of their call: slots Y,N,Y,N receive contents
				// 0,0,1,1. More calls than content ids makes the index run past the array, which
				// throws and rolls back with -1.
				int j=0;

				for(int i=0;i<rowset.size();i++){
					if(i>0){
						if(booking_yn[i].equals("Y")) j++;
					}
					query.setLength(0);
					query.append("\n UPDATE SCALL_BOOKING_TIME_TRX SET CONTENTS_RAWID = ? " );				
					query.append("\n WHERE rawid = ? " );	
					dataList.clear();
					dataList.add(arr_book_content[j]);
					dataList.add(booking_rawid[i]);
					das.execute(conn,query.toString(),dataList);
				}
			}
			// Committed before the book name is read; if that read fails the method returns -1
			// although the content changes are kept.
			das.commit(conn);
			sql = "SELECT BM.BOOK_NAME \n"
				+ "  FROM SCALL_BOOKING_TIME_TRX BT \n"
				+ " INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID \n"
				+ " INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
				+ " INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID AND SP.SCALL_GROUP_RAWID = ? AND SP.ACADEMY_RAWID = ? \n"
				+ " WHERE  BT.START_YN = 'Y' ";
			dataList.clear();
			dataList.add(group_rawid);
			dataList.add(academy_rawid);
			rowset2 = das.select(null, sql, dataList);
			// The query has no ORDER BY, so the name returned is whichever start-slot row comes
			// first.
			LinkedHashMap<?,?> bookMap = (LinkedHashMap<?,?>)rowset2.get(0);
			returnBook = bookMap.get("book_name").toString();
		} catch (Exception e) {
			returnBook = "-1";
			das.rollback(conn);
			logger.error(e);
		}
		return returnBook;
	}
	
	/**
	 * 그룹핑 예약
	 * 
	 */
	public int saveGroupBooking(HttpServletRequest req, String academy_rawid, String user_rawid, String user_type) {
		// Creates a group booking in one transaction and returns the new group id, -2 when a
		// listed user already has a live slot or confirmed time at one of the chosen timeids, or 0
		// on failure. Per class it looks up the product, inserts a SCALL_PAY_TRX row with a fresh
		// id, one SCALL_USER_PAY_TRX row per user and one placeholder booking row per timeid of
		// that class; the SCALL_GROUP_MST row is inserted last with CALL_CNT 0, for saveBooking to
		// fill.
		StringBuilder query=new StringBuilder();
		String step3_timeids=req.getParameter("step3_timeids");
		String call_type=req.getParameter("call_type");
		String call_com_cd=req.getParameter("call_com_cd");
		String class_minute= req.getParameter("class_minute")==null?"20":req.getParameter("class_minute");
		String step3_save = req.getParameter("step3_save");
		String step3_timeid = req.getParameter("step3_timeid");
		String[] arr_class = step3_save.split(":");
		int iResult = 0;
		String[] arr_timeid = step3_timeids.split(",");
		String scall_pay_trx_rawid = "";
		LinkedHashMap<String,String> scall_pay_trx_map = new LinkedHashMap<>();
		LinkedHashMap<Object,String> scall_booking_map = new LinkedHashMap<Object,String>();
		Connection conn = null;
		String timeid_list="";
		String tutor_list="";
		String time_timeid = "";
		// step3_timeids holds tutor^timeid pairs separated by commas: "7^011400,8^031500" gives
		// timeid_list 011400,031500 and tutor_list 7^8. This runs outside the try block, so a pair
		// without '^' throws to the caller.
		for(int i=0; i<arr_timeid.length; i++){
			timeid_list=timeid_list.concat("," + arr_timeid[i].split("\\^")[1]);
			time_timeid=time_timeid.concat("^" + arr_timeid[i].split("\\^")[1]);
			tutor_list=tutor_list.concat("^" + arr_timeid[i].split("\\^")[0]);
		}
		timeid_list=timeid_list.substring(1);
		time_timeid=time_timeid.substring(1);
		tutor_list=tutor_list.substring(1);
		LinkedList<String> timeidParams = new LinkedList<String>();
		String timeidIn = inPlaceholders(timeid_list, timeidParams);
		DAS3 das1=null;
		try {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			String user_list = "";
			String[] productArr = new String[arr_class.length];
			String[] priceArr = new String[arr_class.length];
			// step3_save holds classes separated by ':', users within a class by '^', each user
			// token starting with classId_userId before any '/'; 3_101^3_102:4_201 is two classes
			// with three users.
			for(int i=0; i<arr_class.length; i++) {
				String[] arr_user = arr_class[i].split("\\^");
				for(int j=0; j<arr_user.length; j++) {
					String[] userTemp = arr_user[j].split("/");
					user_list=user_list.concat("," + userTemp[0].split("_")[1]);
				}
			}
			user_list=user_list.substring(1);
	
			// 유저 예약 중복 시간 검색
			LinkedList<String> userParams = new LinkedList<String>();
			// The clash check compares timeids, not dates: any live booking slot or confirmed time
			// at one of the chosen timeids, dated from the current date string onward, for any
			// listed user, blocks the booking. Binds follow marker order: the timeid list twice,
			// then the users.
			sql="SELECT NVL(BT.RAWID, TT.RAWID) RAWID \n"
			    + "FROM SCALL_USER_PAY_TRX UP \n"
			    + "LEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID \n"
			    + "AND BT.DEL_YN = 'N' AND BT.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
			    + "AND BT.SCALL_TIME_TIMEID IN (" + timeidIn + ") \n"
			    + "LEFT JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID \n"
			    + "AND TT.SCALL_TIME_TIMEID IN (" + timeidIn + ") AND TT.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
			    + "WHERE UP.USER_RAWID IN (" + inPlaceholders(user_list, userParams) + ") \n"
			    + "AND (BT.RAWID IS NOT NULL OR TT.RAWID IS NOT NULL) \n";
			dataList.addAll(timeidParams);
			dataList.addAll(timeidParams);
			dataList.addAll(userParams);
			
			rowset = das.select(null, sql, dataList);
	
			// Nothing has been written yet when -2 is returned.
			if(rowset.size()>0){
				das.rollback(conn);
				return -2;
			}
			
			String group_rawid="";
			// The new group id is taken from the sequence before any insert so every transaction
			// row can reference it; it is also the return value.
			sql = "SELECT SEQ_SCALL_GROUP_MST.NEXTVAL GROUP_RAWID FROM DUAL \n";
			rowset = das.select(null,sql,null);
			if(rowset.size()>0) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>)rowset.get(0);
				group_rawid=temp.get("group_rawid").toString();
				iResult=Integer.parseInt(group_rawid);
			}
			int cnt=0;
			int time_cnt=0;
			String group_timeid="";
			String group_tutor="";
			for(int i=0; i<arr_class.length; i++) {
				String[] arr_user = arr_class[i].split("\\^");
				// NEXTVAL in the product query allocates the class's pay transaction id alongside
				// the product fields; only the first returned row is used.
				sql = "SELECT SEQ_SCALL_PAY_TRX.NEXTVAL SCALL_PAY_TRX_RAWID, RAWID, PRICE, CP_PRICE \n"
					+ "FROM SCALL_PRODUCT_MST \n"
					+ "WHERE CALL_PROD_TYPE_CD = ? AND CALL_TYPE_CD = ? AND USER_COUNT = ? AND CALL_TIME = ? \n";
				dataList.clear();
				dataList.add(AppConfig.getInstance().getProperty("scall.callprodtypecd"));
				dataList.add(call_type);
				dataList.add(Integer.toString(arr_user.length));
				dataList.add(call_type.equals("P") ? "10" : class_minute);
				
				LinkedList<Object> rowset2 = das.select(null, sql, dataList);
				LinkedHashMap<?, ?> infoMap = (LinkedHashMap<?, ?>) rowset2.get(0);

				int price = 0;
				int total_price=0;
				// Type P with call_com_cd CP is priced from CP_PRICE, everything else from PRICE;
				// the price goes to AC_PRICE.
				if(call_type.equals("P") && call_com_cd.equals("CP")) {
					price = Integer.parseInt(infoMap.get("cp_price").toString());
				}else {
					price = Integer.parseInt(infoMap.get("price").toString());
				}
				scall_pay_trx_rawid = infoMap.get("scall_pay_trx_rawid").toString();
				// The same map is reused for every class; each iteration overwrites its keys
				// before the insert.
				scall_pay_trx_map.put("RAWID", scall_pay_trx_rawid);
				if(!call_type.equals("P")){
					scall_pay_trx_map.put("SCALL_TUTOR_RAWID", "-1");
				}else{
					scall_pay_trx_map.put("SCALL_TUTOR_RAWID", arr_timeid[i].split("\\^")[0]);
				}
				
				// Timeids are split evenly across classes and time_cnt runs on across classes: 4
				// timeids and 2 classes give class 0 the tutors of entries 0 and 1 and class 1
				// those of entries 2 and 3.
				int class_roof=arr_timeid.length/arr_class.length;
				String class_tutor_rawid="";
				for(int t=0; t<class_roof; t++){
					class_tutor_rawid=class_tutor_rawid.concat("," + arr_timeid[time_cnt].split("\\^")[0]);
					time_cnt++;
				}
				scall_pay_trx_map.put("CLASS_TUTOR_RAWID", class_tutor_rawid.substring(1));
				scall_pay_trx_map.put("SCALL_PRODUCT_RAWID", infoMap.get("rawid").toString());
				scall_pay_trx_map.put("CALL_TYPE_CD", call_type);
				scall_pay_trx_map.put("DEL_YN", "N");
				scall_pay_trx_map.put("PAY_YN", "N");
				scall_pay_trx_map.put("BOOKING_YN", "Y");
				scall_pay_trx_map.put("CALL_COM_CD", call_com_cd);
				scall_pay_trx_map.put("ACADEMY_RAWID", academy_rawid);
				scall_pay_trx_map.put("REQ_USER_RAWID", user_rawid);
				scall_pay_trx_map.put("AC_PRICE", Integer.toString(price));
				// TOT_PRICE starts at 0; updateContent later sets it to AC_PRICE times the number
				// of calls.
				scall_pay_trx_map.put("TOT_PRICE", Integer.toString(total_price));
				scall_pay_trx_map.put("DISPLAY_YN", "N");
				scall_pay_trx_map.put("USER_TYPE_CD", user_type);
				scall_pay_trx_map.put("CALL_CLASS_CD",AppConfig.getInstance().getProperty("scall.callclasstype"));
				scall_pay_trx_map.put("CREATE_DT+SYSDATE", "");
				scall_pay_trx_map.put("SCALL_GROUP_RAWID", group_rawid);
				
				if(call_type.equals("P")){
					dataList.clear();
					String[] tempArr = arr_class[i].split("/");
					dataList.add(tempArr[0].split("_")[1]);
					// For type P the phone numbers come from the first user of the class; a null
					// column makes toString throw and the whole booking roll back.
					LinkedHashMap<?,?> temp = (LinkedHashMap<?,?>)(das.select(null,"SELECT TELNUM, SHELNUM, PARENTNUM FROM USER_MST WHERE RAWID = ?",dataList)).get(0);
					scall_pay_trx_map.put("TEL_NUMBER", temp.get("telnum").toString());
					scall_pay_trx_map.put("CP_NUMBER", temp.get("shelnum").toString());
					scall_pay_trx_map.put("EMERGENCY_NUMBER", temp.get("parentnum").toString());
				}
				
				das.insert(conn, "SCALL_PAY_TRX", scall_pay_trx_map);
				
				for(int j=0; j<arr_user.length; j++) {
					String[] tempArr = arr_user[j].split("/");
					LinkedHashMap<String,String> scall_user_pay_map = new LinkedHashMap<>();
					scall_user_pay_map.put("RAWID+SEQ_SCALL_USER_PAY_TRX.NEXTVAL","");
					scall_user_pay_map.put("SCALL_PAY_TRX_RAWID",scall_pay_trx_rawid);
					scall_user_pay_map.put("CLASS_RAWID",tempArr[0].split("_")[0]);
					scall_user_pay_map.put("USER_RAWID", tempArr[0].split("_")[1]);
					scall_user_pay_map.put("DEL_YN","N");
					scall_user_pay_map.put("CREATE_DT+SYSDATE", null);
					das.insert(conn, "SCALL_USER_PAY_TRX", scall_user_pay_map);
				}
				
				int roof=arr_timeid.length/arr_class.length;
				for(int t=0; t<roof; t++){
					query.setLength(0);
					query.append("\n INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, CALL_YN, CREATE_DT, SCALL_TIME_TIMEID, DEL_YN)" );	
					// Placeholder slots get CALL_DT of SYSDATE plus t seconds (t/24/60/60 of a
					// day) and no START_YN; saveBooking later flags them DEL_YN Y when it builds
					// the real slots.
					query.append("\n  VALUES(SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL, ?, SYSDATE+" + t + "/24/60/60, ?, ?, 'N', SYSDATE, ?, 'N')" );
					dataList.clear();
					dataList.add(scall_pay_trx_rawid);
					dataList.add(arr_timeid[cnt].split("\\^")[0]);
					dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
					dataList.add(arr_timeid[cnt].split("\\^")[1]);
					das.execute(conn,query.toString(),dataList);	
					// Only the first class's tutors and timeids are stored on the group.
					if(i==0){ // 스케쥴표를 위해 한번만 가져옴
						group_tutor=group_tutor.concat("," + arr_timeid[cnt].split("\\^")[0]);
						group_timeid=group_timeid.concat("," + arr_timeid[cnt].split("\\^")[1]);
					}
					cnt++;
				}
			}
			
			query.setLength(0);
			// CALL_CNT starts at 0; GROUP_INFO keeps step3_save, CALL_TIME keeps step3_timeid,
			// which saveBooking splits on ';' and '^', and PRODUCT_TIME keeps class_minute, which
			// saveBooking compares with 40.
			query.append("\n INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID,SCALL_TUTOR_RAWID, CREATE_DT, CALL_CNT, SCALL_TIME_TIMEID, DEL_YN, GROUP_INFO, CALL_TYPE_CD, CALL_TIME, PRODUCT_TIME)" ); // 스케쥴표 시간 조회용 tutor정보
			query.append("\n  VALUES(?, ?, ?, SYSDATE, ?, ?, 'N', ?, ?, ?, ?)" );				
			dataList.clear();
			dataList.add(group_rawid);
			dataList.add(academy_rawid);
			dataList.add(group_tutor.substring(1));
			dataList.add("0");
			dataList.add(group_timeid.substring(1));
			dataList.add(step3_save);
			dataList.add(call_type);
			dataList.add(step3_timeid);
			dataList.add(class_minute);
			das.execute(conn,query.toString(),dataList);
			
			das.commit(conn);
			
		} catch (Exception e) {
			iResult=0;
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}
	
	/**
	 * Creates the continuation of an existing group in one transaction: a new group whose
	 * transactions each point to the matching old transaction through PARENT_RAWID, with user
	 * links and placeholder slots, after which the old group and old transactions get CONTINUE_YN
	 * Y. The flow follows saveGroupBooking, but timeids and per-class tutors come from reqMap's
	 * timeList, and the clash check starts at continue_start_dt instead of today. Returns the new
	 * group id, -2 on a clash or 0 on failure.
	 */
	public int saveGroupContinue(LinkedHashMap<Object, Object> reqMap, String academy_rawid, String user_rawid, String user_type) {
		StringBuilder query=new StringBuilder();
		String step3_timeids=reqMap.get("step3_timeids").toString();
		String call_type=reqMap.get("call_type").toString();
		String call_com_cd=reqMap.get("call_com_cd").toString();
		String class_minute=reqMap.get("class_minute").toString();
		String step3_save = reqMap.get("step3_save").toString();
		String step3_timeid = reqMap.get("step3_timeid").toString();
		String continue_start_dt = reqMap.get("continue_start_dt").toString();
		String step3_group_rawid=reqMap.get("step3_group_rawid").toString();
		String step3_pay_rawid=reqMap.get("step3_pay_rawid").toString();
		String[] arr_pay_rawid = step3_pay_rawid.split(",");
		String[] arr_class = step3_save.split(":");
		int iResult = 0;
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			// timeList's first element holds one map per selected time, keyed by timeid; the value
			// is a comma list with one tutor^timeid entry per class. class_time_info[i] takes map
			// i's value for the i-th selected timeid, so more maps than selected timeids overruns
			// the array.
			LinkedList<LinkedList<Object>> tempRowset = (LinkedList<LinkedList<Object>>)reqMap.get("timeList");
			LinkedList<Object> timeRowset = tempRowset.get(0);
			String selected_time_list=reqMap.get("selected_time_list").toString();
			String[] arr_timeid = selected_time_list.split(",");
			String[] class_time_info = new String[arr_timeid.length];
			for(int i=0; i<timeRowset.size(); i++) {
				LinkedHashMap<?,?> timeMap = (LinkedHashMap<?,?>)timeRowset.get(i);
				class_time_info[i]=timeMap.get(arr_timeid[i]).toString();
			}
			
			String scall_pay_trx_rawid = "";
			LinkedHashMap<String,String> scall_pay_trx_map = new LinkedHashMap<>();
			LinkedHashMap<Object,String> scall_booking_map = new LinkedHashMap<Object,String>();
			
			String timeid_list = "";
			String tutor_list="";
			String time_timeid = "";
			timeid_list = selected_time_list;
			LinkedList<String> timeidParams = new LinkedList<String>();
			String timeidIn = inPlaceholders(timeid_list, timeidParams);
			LinkedList<String> userParams = new LinkedList<String>();
			
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
	
			String user_list = "";
			String[] productArr = new String[arr_class.length];
			String[] priceArr = new String[arr_class.length];
			for(int i=0; i<arr_class.length; i++) {
				String[] arr_user = arr_class[i].split("\\^");
				for(int j=0; j<arr_user.length; j++) {
					String[] userTemp = arr_user[j].split("/");
					user_list=user_list.concat("," + userTemp[0].split("_")[1]);
				}
			}
			user_list=user_list.substring(1);
			
			sql="SELECT NVL(BT.RAWID, TT.RAWID) RAWID \n"
			    + "FROM SCALL_USER_PAY_TRX UP \n"
			    + "LEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID \n"
			    + "AND BT.DEL_YN = 'N' AND BT.CALL_DT > ? \n"
			    + "AND BT.SCALL_TIME_TIMEID IN (" + timeidIn + ") \n"
			    + "LEFT JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID \n"
			    + "AND TT.SCALL_TIME_TIMEID IN (" + timeidIn + ") AND TT.CALL_DT >= ? \n"
			    + "WHERE UP.USER_RAWID IN (" + inPlaceholders(user_list, userParams) + ") \n"
			    + "AND (BT.RAWID IS NOT NULL OR TT.RAWID IS NOT NULL) \n";
			// Binds follow marker order: the start date for booking slots, the timeid list for
			// slots and again for confirmed times, the start date for confirmed times, then the
			// users.
			dataList.add(continue_start_dt);
			dataList.addAll(timeidParams);
			dataList.addAll(timeidParams);
			dataList.add(continue_start_dt);
			dataList.addAll(userParams);
			rowset = das.select(null, sql, dataList);
	
			if(rowset.size()>0){
				das.rollback(conn);
				return -2;
			}
			
			String group_rawid="";
			sql = "SELECT SEQ_SCALL_GROUP_MST.NEXTVAL GROUP_RAWID FROM DUAL \n";
			rowset = das.select(null,sql,null);
			if(rowset.size()>0) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>)rowset.get(0);
				group_rawid=temp.get("group_rawid").toString();
				iResult=Integer.parseInt(group_rawid);
			}
			int cnt=0;
			String group_timeid="";
			String group_tutor="";
			for(int i=0; i<arr_class.length; i++) {
				String[] arr_user = arr_class[i].split("\\^");
				sql = "SELECT SEQ_SCALL_PAY_TRX.NEXTVAL SCALL_PAY_TRX_RAWID, RAWID, PRICE, CP_PRICE \n"
					+ "FROM SCALL_PRODUCT_MST \n"
					+ "WHERE CALL_PROD_TYPE_CD = ? AND CALL_TYPE_CD = ? AND USER_COUNT = ? AND CALL_TIME = ? \n";
				dataList.clear();
				dataList.add(AppConfig.getInstance().getProperty("scall.callprodtypecd"));
				dataList.add(call_type);
				dataList.add(Integer.toString(arr_user.length));
				dataList.add(call_type.equals("P") ? "10" : class_minute);
				
				LinkedList<Object> rowset2 = das.select(null, sql, dataList);
				LinkedHashMap<?, ?> infoMap = (LinkedHashMap<?, ?>) rowset2.get(0);

				int price = 0;
				int total_price=0;
				if(call_type.equals("P") && call_com_cd.equals("CP")) {
					price = Integer.parseInt(infoMap.get("cp_price").toString());
				}else {
					price = Integer.parseInt(infoMap.get("price").toString());
				}
				scall_pay_trx_rawid = infoMap.get("scall_pay_trx_rawid").toString();
				scall_pay_trx_map.put("RAWID", scall_pay_trx_rawid);
				if(!call_type.equals("P")){
					scall_pay_trx_map.put("SCALL_TUTOR_RAWID", "-1");
				}else{
					scall_pay_trx_map.put("SCALL_TUTOR_RAWID", arr_timeid[i].split("\\^")[0]);
				}
				
				scall_pay_trx_map.put("SCALL_PRODUCT_RAWID", infoMap.get("rawid").toString());
				scall_pay_trx_map.put("CALL_TYPE_CD", call_type);
				scall_pay_trx_map.put("DEL_YN", "N");
				scall_pay_trx_map.put("PAY_YN", "N");
				scall_pay_trx_map.put("BOOKING_YN", "Y");
				scall_pay_trx_map.put("CALL_COM_CD", call_com_cd);
				scall_pay_trx_map.put("ACADEMY_RAWID", academy_rawid);
				scall_pay_trx_map.put("REQ_USER_RAWID", user_rawid);
				scall_pay_trx_map.put("AC_PRICE", Integer.toString(price));
				scall_pay_trx_map.put("TOT_PRICE", Integer.toString(total_price));
				scall_pay_trx_map.put("DISPLAY_YN", "N");
				scall_pay_trx_map.put("USER_TYPE_CD", user_type);
				scall_pay_trx_map.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
				scall_pay_trx_map.put("CREATE_DT+SYSDATE", "");
				// The i-th class of step3_save is paired with the i-th id of step3_pay_rawid as
				// its parent, so both lists must give classes in the same order.
				scall_pay_trx_map.put("PARENT_RAWID", arr_pay_rawid[i]);
				scall_pay_trx_map.put("GROUP_INFO", arr_class[i]);
				scall_pay_trx_map.put("SCALL_GROUP_RAWID", group_rawid);
				
				// 강사 정보
				String class_tutor_rawid="";
				// Class i's tutor for each time is entry i of that time's list: with info
				// 7^011400,8^011400 the first class gets tutor 7 and the second tutor 8.
				for(int t=0; t<arr_timeid.length; t++){
					String[] arrTimeInfo = class_time_info[t].split(",");
					class_tutor_rawid=class_tutor_rawid.concat("," + arrTimeInfo[i].split("\\^")[0]);
				}
				
				scall_pay_trx_map.put("CLASS_TUTOR_RAWID", class_tutor_rawid.substring(1));

				if(call_type.equals("P")){
					dataList.clear();
					// For type P the phone numbers come from the first user of the class: 3_101/x
					// gives 101.
					String temp_user_key = arr_class[i].split("_")[1];
					dataList.add(temp_user_key.split("/")[0]);
					LinkedHashMap<?,?> temp = (LinkedHashMap<?,?>)(das.select(null,"SELECT TELNUM, SHELNUM, PARENTNUM FROM USER_MST WHERE RAWID = ?",dataList)).get(0);
					scall_pay_trx_map.put("TEL_NUMBER", temp.get("telnum").toString());
					scall_pay_trx_map.put("CP_NUMBER", temp.get("shelnum").toString());
					scall_pay_trx_map.put("EMERGENCY_NUMBER", temp.get("parentnum").toString());
				}
				
				das.insert(conn, "SCALL_PAY_TRX", scall_pay_trx_map);
				
				for(int j=0; j<arr_user.length; j++) {
					String[] userTemp = arr_user[j].split("/");
					LinkedHashMap<String,String> scall_user_pay_map = new LinkedHashMap<>();
					scall_user_pay_map.put("RAWID+SEQ_SCALL_USER_PAY_TRX.NEXTVAL","");
					scall_user_pay_map.put("SCALL_PAY_TRX_RAWID",scall_pay_trx_rawid);
					scall_user_pay_map.put("CLASS_RAWID",userTemp[0].split("_")[0]);
					scall_user_pay_map.put("USER_RAWID",userTemp[0].split("_")[1]);
					scall_user_pay_map.put("DEL_YN","N");
					scall_user_pay_map.put("CREATE_DT+SYSDATE", null);
					das.insert(conn, "SCALL_USER_PAY_TRX", scall_user_pay_map);
				}
				
				// Every class gets a slot for every selected timeid, unlike saveGroupBooking,
				// which splits the timeids across classes.
				int roof=arr_timeid.length;

				for(int t=0; t<roof; t++){
					String[] arrTimeInfo = class_time_info[t].split(",");
					query.setLength(0);
					query.append("\n INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, CALL_YN, CREATE_DT, SCALL_TIME_TIMEID, DEL_YN)" );	
					query.append("\n  VALUES(SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL, ?, SYSDATE+" + t + "/24/60/60, ?, ?, 'N', SYSDATE, ?, 'N')" );
					dataList.clear();
					dataList.add(scall_pay_trx_rawid);
					dataList.add(arrTimeInfo[i].split("\\^")[0]); // 강사정보
					dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
					dataList.add(arrTimeInfo[i].split("\\^")[1]);
					das.execute(conn,query.toString(),dataList);	
					// group_tutor collects the tutor of every class and time, while group_timeid
					// takes the timeids of the first class only: 2 classes and 2 times give 4
					// tutors and 2 timeids.
					group_tutor=group_tutor.concat("," + arrTimeInfo[i].split("\\^")[0]); // 강사정보 + timeid
					if(i==0) group_timeid=group_timeid.concat("," + arrTimeInfo[i].split("\\^")[1]);
					cnt++;
					
					// The pause adds 200 ms per slot, so 3 classes with 4 times take about 2.4 s
					// longer; an interrupt is printed and the loop continues.
					try {
		                Thread.sleep(200);  // 임시 지연
		            }catch (Exception e){
		                System.out.println("딜레이 함수 오류\n원인:"+e);
		            }
				}
			}
			
			query.setLength(0);
			query.append("\n INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID,SCALL_TUTOR_RAWID, CREATE_DT, CALL_CNT, SCALL_TIME_TIMEID, DEL_YN, GROUP_INFO, CALL_TYPE_CD, CALL_TIME, PARENT_RAWID, PRODUCT_TIME )" ); // 스케쥴표 시간 조회용 tutor정보
			query.append("\n  VALUES(?, ?, ?, SYSDATE, ?, ?, 'N', ?, ?, ?, ?, ?)" );				
			// The continued group stores its timeid list with '^' separators.
			step3_timeid=step3_timeid.replaceAll(",", "^");
			dataList.clear();
			dataList.add(group_rawid);
			dataList.add(academy_rawid);
			dataList.add(group_tutor.substring(1));
			dataList.add("0");
			dataList.add(group_timeid.substring(1));
			dataList.add(step3_save);
			dataList.add(call_type);
			dataList.add(step3_timeid);
			// PARENT_RAWID of the new group is the old group's id.
			dataList.add(step3_group_rawid);
			dataList.add(class_minute);
			das.execute(conn,query.toString(),dataList);
			
			query.setLength(0);
			query.append("\n UPDATE SCALL_GROUP_MST SET CONTINUE_YN = 'Y' WHERE RAWID = ? AND ACADEMY_RAWID = ? " );
			dataList.clear();
			dataList.add(step3_group_rawid);
			dataList.add(academy_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			query.setLength(0);
			dataList.clear();
			// inPlaceholders appends the pay ids to dataList first and academy_rawid is added
			// after, matching the marker order.
			query.append("\n UPDATE SCALL_PAY_TRX SET CONTINUE_YN = 'Y' WHERE RAWID IN ("+inPlaceholders(step3_pay_rawid, dataList)+") AND ACADEMY_RAWID = ? " );
			dataList.add(academy_rawid);
			das.execute(conn,query.toString(),dataList);	
			
			das.commit(conn);
			
		} catch (Exception e) {
			iResult=0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Returns a RESULT list of distinct NC classes whose members have status 01 or 03 and are
	 * linked to pay transactions of the configured call class in the academy. The class comes from
	 * the user's class link, not from the class recorded on SCALL_USER_PAY_TRX, and rows are
	 * ordered by class name.
	 */
	public StringBuilder selectClassList(String academy_rawid, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		StringBuilder xml = new StringBuilder();
	    try {
	    	das = new DAS3(AppConfig.getInstance().getDBName());
	    	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
	    	query.append("        SELECT DISTINCT CM.CLASS_NAME,CM.RAWID    ");
		    query.append("\n        FROM SCALL_PAY_TRX SP   ");
		    query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
		    query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')     "); //01:정회원, 03:주간탈퇴
		    query.append("\n  INNER JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM.RAWID    ");
		    query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = CU1.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "); //NC : 수강 중인 학급
		    query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
		    query.append("\n    ORDER BY CLASS_NAME ");
		    dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
		    dataList.add(academy_rawid);
		    rowset = das.select(null, query.toString(), dataList);
		    xml.append("<RESULT>\n");
		    for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				// & is escaped first so the entities produced by the later replacements stay
				// intact.
				String class_name = temp.get("class_name").toString().replaceAll("&", "&amp;")
					.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
				xml.append("	<CLASS rawid=\"" + temp.get("rawid") + "\" class_name=\"" + class_name + "\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
	    return xml;
	}

	/**
	 * Returns a RESULT list of distinct status 01 or 03 users with pay transactions of the
	 * configured call class in the academy, ordered by name. A non-empty search_class adds a
	 * filter on the class recorded in SCALL_USER_PAY_TRX; its marker follows the two fixed ones
	 * and its value is added in that position. A null search_class throws inside the try, leaving
	 * an empty builder.
	 */
	public StringBuilder selectUserList(String academy_rawid, String search_class, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		StringBuilder xml = new StringBuilder();
	    try {
	    	das = new DAS3(AppConfig.getInstance().getDBName());
	    	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
	    	query.append("        SELECT DISTINCT UM.NAME, UM.RAWID    ");
		    query.append("\n        FROM SCALL_PAY_TRX SP   ");
		    query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
		    query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')");
		    query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
		    dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
		    dataList.add(academy_rawid);
			if(!search_class.equals("")) {
				query.append("\n       AND SU.CLASS_RAWID = ? ");
				dataList.add(search_class);
			}
			
			query.append("\n    ORDER BY NAME ");
		    rowset = das.select(null, query.toString(), dataList);
		    xml.append("<RESULT>\n");
		    for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap<?, ?> temp = (LinkedHashMap<?, ?>) rowset.get(i);
				xml.append("	<USER rawid=\"" + temp.get("rawid") + "\" name=\"" + temp.get("name") + "\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}
	    return xml;
	}

	/**
	 * Lists the academy's paid groups of the configured call class and attaches each group's class
	 * rows under class_list. Each group row carries the summed price, comma-joined pay ids, book
	 * names, the count of start slots in SCALL_TIME_TRX, and GROUP_MOD, which is Y when no
	 * SCALL_TIME_DEL_TRX row exists for its transactions. A search_group value replaces every
	 * group's id in the per-group queries.
	 */
	public LinkedList continueGroupList(HttpServletRequest req, String academy_rawid) {
		LinkedList rowset = new LinkedList();
		LinkedList rowset2 = new LinkedList();
		LinkedList list = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query2 = new StringBuffer(32);
		StringBuffer query = new StringBuffer(32);
		String menu = CommonUtil.voidNull(req.getParameter("menu"));
		String search_class = CommonUtil.voidNull(req.getParameter("search_class"));
		String search_user = CommonUtil.voidNull(req.getParameter("search_user"));
		String search_group = CommonUtil.voidNull(req.getParameter("search_group"));
		String group_list = CommonUtil.voidNull(req.getParameter("group_list"));
		
		try {
			das =new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"연장그룹목록*/");
			query.append("\n SELECT DISTINCT RAWID, START_DT,END_DT,CALL_CNT,CALL_TIME,CALL_TYPE_CD,SCALL_TIME_TIMEID,GROUP_PRICE, ");
			query.append("\n  PAY_RAWID, TO_CHAR(WMSYS.WM_CONCAT(BOOK_NAME) OVER(PARTITION BY RAWID)) BOOK_NAME,TOTAL_COUNT,GROUP_MOD, P_CALL_TIME ");
			query.append("\n FROM ( ");
			query.append("\n  SELECT DISTINCT RAWID, START_DT,END_DT,CALL_CNT,CALL_TIME,CALL_TYPE_CD,SCALL_TIME_TIMEID,GROUP_PRICE,");
			query.append("\n  TO_CHAR(WMSYS.WM_CONCAT(PAY_RAWID) OVER(PARTITION BY RAWID)) PAY_RAWID, BOOK_NAME,TOTAL_COUNT,GROUP_MOD, P_CALL_TIME ");
			query.append("\n  FROM ( ");
			query.append("\n  SELECT DISTINCT SG.RAWID,SG.START_DT, SG.END_DT,SG.CALL_CNT,SG.CALL_TIME,SG.CALL_TYPE_CD, SG.SCALL_TIME_TIMEID, ");
			query.append("\n  SUM(SP.TOT_PRICE) OVER(PARTITION BY SG.RAWID) GROUP_PRICE,TO_CHAR(WMSYS.WM_CONCAT(distinct SP.RAWID) OVER(PARTITION BY SG.RAWID)) PAY_RAWID,getCallBookList(sp.rawid) BOOK_NAME,COUNT(distinct ST.RAWID) OVER(PARTITION BY SG.RAWID)TOTAL_COUNT, ");
			query.append("\n  DECODE(COUNT(STD.MENU) OVER(PARTITION BY SG.RAWID) ,0,'Y','N') GROUP_MOD, SM.CALL_TIME P_CALL_TIME ");
			query.append("\n  FROM SCALL_GROUP_MST SG ");
			query.append("\n  INNER JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID ");
			query.append("\n  INNER JOIN SCALL_PRODUCT_MST SM ON SM.RAWID  = SP.SCALL_PRODUCT_RAWID ");
			// Each fragment begins with a newline, so the -- inside this string comments out only
			// the rest of its own line of SQL.
			query.append("\n  LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID= SP.RAWID AND ST.START_YN = 'Y' --AND ST.CHANGE_YN = 'N' AND ST.CONTENT_YN = 'N' ");
			query.append("\n  LEFT JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_PAY_TRX_RAWID= SP.RAWID ");
			query.append("\n  WHERE SG.ACADEMY_RAWID = ? AND SG.DEL_YN= 'N' AND SP.CALL_CLASS_CD = ? AND SP.PAY_YN = 'Y' ");
			LinkedList<String> groupParams = new LinkedList<String>();
			// The group filter's values are collected in groupParams and appended after academy
			// and class type, because the IN list comes after those markers.
			if(!group_list.equals("") ) {
				query.append("\n  AND SG.RAWID IN (" + inPlaceholders(group_list, groupParams) + ") ");
			}
			// A menu not starting with U keeps groups ending within 7 days (today between END_DT-7
			// and END_DT); a U menu keeps every group not yet ended. An empty menu makes charAt(0)
			// throw, which ends in the catch with an empty list.
			if(menu.charAt(0)!='U') {
				query.append("\n AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN TO_DATE(SG.END_DT)-7 AND TO_DATE(SG.END_DT) ");
			} else { 
				query.append("\n AND TO_CHAR(SYSDATE,'YYYY-MM-DD') <= TO_DATE(SG.END_DT) ");
			}
			query.append("\n\t\t ) ");
			query.append("\n\t\t  ) ");
			query.append("\n\t\t  ORDER BY END_DT ");
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			dataList.addAll(groupParams);
			rowset=das.select(null, query.toString(), dataList);
			
			for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				dataList.clear();
				query.setLength(0);
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"클래스정보*/");	
				query.append("\n  SELECT PAY_RAWID,PRODUCT_NAME,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST, ");
			    query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_RAWID_LIST ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_RAWID_LIST, ");
			    query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||MULTI_YN ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) MULTI_YN_LIST,SUPPLEMENTRY_COUNT, ");
			    query.append("\n  CHANGE_YN, ");
			    query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||SU_CLASS_RAWID ) ORDER BY SU_CLASS_RAWID).EXTRACT('//text()').GetStringVal(), 2) CLASS_RAWID_LIST ");
			    query.append("\n  FROM ( ");
			    query.append("\n  SELECT PAY_RAWID,CLASS_NAME||'^'||NAME||'^'||USER_ID  as USER_NAME,USER_ID, CLASS_RAWID||'_'||USER_RAWID USER_RAWID_LIST, DECODE(CLASS_CNT,1,'N','Y') MULTI_YN,PRODUCT_NAME,SUPPLEMENTRY_COUNT,CHANGE_YN, SU_CLASS_RAWID ");
			    query.append("\n                            FROM ( ");
			    query.append("\n SELECT DISTINCT SP.RAWID PAY_RAWID, ");
			    query.append("\n                               CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
			    query.append("\n                                    WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
			    query.append("\n                                 -- WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
			    query.append("\n                                    ELSE CM.CLASS_NAME END CLASS_NAME, SU.CLASS_RAWID AS SU_CLASS_RAWID,");
			    query.append("\n                               UM.NAME,UM.USER_ID,CU.USER_RAWID,CU.CLASS_RAWID,COUNT(CU.CLASS_RAWID) OVER (PARTITION BY USER_ID,SU.SCALL_PAY_TRX_RAWID) CLASS_CNT,SP2.PRODUCT_NAME,SP.SUPPLEMENTRY_COUNT, ");
			    query.append("\n CASE WHEN SD.RAWID IS NULL THEN 'N' ELSE 'Y' END CHANGE_YN ");
			    query.append("\n                         FROM SCALL_USER_PAY_TRX SU ");
			    query.append("\n                   INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
			    query.append("\n                    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
			    query.append("\n                    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
			    query.append("\n                   INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = SU.SCALL_PAY_TRX_RAWID AND SP.DEL_YN = 'N' ");
			    query.append("\n                    LEFT JOIN SCALL_PRODUCT_MST SP2 ON SP2.RAWID = SP.SCALL_PRODUCT_RAWID ");
			    query.append("\n     LEFT JOIN SCALL_TIME_DEL_TRX SD ON SD.SCALL_PAY_TRX_RAWID=SP.RAWID AND MENU='UA' ");
			    query.append("\n                    WHERE SP.SCALL_GROUP_RAWID = ? ");
				
			    // In this query MULTI_YN is Y when a user is linked to more than one NC class for
			    // the same transaction, CHANGE_YN is Y when a SCALL_TIME_DEL_TRX row with MENU UA
			    // exists, and CLASS_NAME gets a label when the class row is missing or the user
			    // has no NC class link.
			    if(!search_group.equals("")) { dataList.add(search_group);}
				else {dataList.add(temp.get("rawid").toString());}
				if(!search_class.equals("")) {
					query.append("\n                           AND (SU.CLASS_RAWID = ? OR CM.RAWID = ?) ");
					dataList.add(search_class);dataList.add(search_class);
				}
				if(!search_user.equals("")) {
					query.append("\n                           AND SU.USER_RAWID = ? ");
					dataList.add(search_user);
				}
				query.append("\n   ) ");
				query.append("\n   ) ");
				query.append("\n   GROUP BY PAY_RAWID,PRODUCT_NAME,SUPPLEMENTRY_COUNT,CHANGE_YN ");
				
				rowset2=das.select(null,query.toString(),dataList);
				// Only the first class row gets the today flag: Y when the group has a start slot
				// in SCALL_TIME_TRX dated today, otherwise N.
				if(rowset2.size()>0) {
					query.setLength(0);
					dataList.clear();
					query.append(" select * from SCALL_TIME_TRX  ");
					query.append(" where SCALL_PAY_TRX_RAWID = ( select rawid from SCALL_PAY_TRX where SCALL_GROUP_RAWID = ? ) ");
					query.append(" and START_YN = 'Y' and TO_CHAR(CALL_DT, 'YYYY-MM-DD')  = TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
					if(!search_group.equals("")) { dataList.add(search_group);}
					else {dataList.add(temp.get("rawid").toString());}
					@SuppressWarnings("unchecked")
					LinkedHashMap<String, String> linked_temp = (LinkedHashMap<String, String>)rowset2.get(0);
					LinkedList temp1=das.select(null,query.toString(),dataList);		
					if(temp1.size()>0) {
						linked_temp.put("today", "Y");
					} else {
						linked_temp.put("today", "N");
					}
				}
				
				// class_list is set even when empty, so every group row is returned.
				temp.put("class_list", rowset2);
				list.add(temp);
	        }
	    } catch (Exception e) {
	    	logger.error(e);
	    }
	    return list;
    }
	
	/**
	 * Loads the summaries of the listed groups in the order given and attaches their class rows
	 * (class_list) and user rows from groupClassList (pay_list). Dates and call count fall back to
	 * the parent group's values when missing or 0, and book names fall back to the parent
	 * transactions' confirmed rows.
	 */
	public LinkedList selectGroupList(String group_list, String menu, String step) {
		LinkedList rowset = new LinkedList();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		LinkedList<Object> rowset3 = new LinkedList<Object>();
		LinkedList list = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String[] arrGroup = group_list.split(",");
		String orderStr = "";
		// Builds the ORDER BY as DECODE(RAWID, TO_NUMBER(?),0, TO_NUMBER(?),1, ...): for "30,10"
		// group 30 sorts first and group 10 second. This runs before the try block, so a null
		// group_list throws to the caller.
		for(int i=0; i<arrGroup.length; i++) {
			orderStr=orderStr.concat(",TO_NUMBER(?),"+i);
		}
		orderStr="order by decode(RAWID,"+orderStr.substring(1).concat(")");
		try {
			das =new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"그룹신청정보*/");
			query.append("\n  SELECT DISTINCT RAWID,START_DT, CONTINUE_START_DT, END_DT, CALL_CNT,CALL_TIME,CALL_TYPE_CD, SCALL_TUTOR_RAWID,SCALL_TIME_TIMEID, P_CALL_TIME, ");
			query.append("\n  GROUP_PRICE,PAY_RAWID, ");
			query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2)  BOOK_NAME, SUBSTR(XMLAGG( XMLELEMENT( x, ','||CONTINUE_BOOK_NAME ) ORDER BY CONTINUE_BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2)  CONTINUE_BOOK_NAME, ");
			query.append("\n  SUM(DECODE(TOTAL_COUNT,NULL,TIME_TOTAL_COUNT,TOTAL_COUNT)) TOTAL_COUNT,PARENT_RAWID,GROUP_INFO,CLASS_CNT,CALL_COM_CD ");
			query.append("\n  from ( ");
			query.append("\n  SELECT DISTINCT SG.RAWID,DECODE(SG.START_DT,NULL,SG2.START_DT,SG.START_DT) START_DT, SG.START_DT CONTINUE_START_DT, DECODE(SG.END_DT,NULL,SG2.END_DT,SG.END_DT) END_DT, ");
			query.append("\n         DECODE(SG.CALL_CNT,0,SG2.CALL_CNT,SG.CALL_CNT) CALL_CNT,SG.CALL_TIME,SG.CALL_TYPE_CD, SG.SCALL_TUTOR_RAWID,SG.SCALL_TIME_TIMEID, PM.CALL_TIME P_CALL_TIME, ");
			query.append("\n  		 SUM(DISTINCT SP.TOT_PRICE) OVER(PARTITION BY SG.RAWID) GROUP_PRICE,TO_CHAR(WMSYS.WM_CONCAT(DISTINCT SP.RAWID) OVER(PARTITION BY SG.RAWID)) PAY_RAWID, ");
			// S7 takes book names and counts from SCALL_TIME_TRX; other steps take them from
			// booking slots and keep the confirmed count as TIME_TOTAL_COUNT, which the outer SUM
			// uses when TOTAL_COUNT is null.
			if(step.equals("S7")) {
				query.append("\n         DECODE(BM3.BOOK_NAME,NULL, PBM2.BOOK_NAME,BM3.BOOK_NAME) BOOK_NAME, BM3.BOOK_NAME CONTINUE_BOOK_NAME,DECODE(BM3.TOTAL_COUNT,NULL,PBM2.TOTAL_COUNT,BM3.TOTAL_COUNT) TOTAL_COUNT, 0 TIME_TOTAL_COUNT,");
			} else {
			query.append("\n         DECODE(BM2.BOOK_NAME,NULL, PBM2.BOOK_NAME,BM2.BOOK_NAME) BOOK_NAME, BM2.BOOK_NAME CONTINUE_BOOK_NAME,DECODE(BM2.TOTAL_COUNT,NULL,PBM2.TOTAL_COUNT,BM2.TOTAL_COUNT) TOTAL_COUNT, BM3.TOTAL_COUNT TIME_TOTAL_COUNT,");
			}
			query.append("\n  		 SG.PARENT_RAWID,SG.GROUP_INFO,COUNT(SP.RAWID) OVER(PARTITION BY SG.RAWID) CLASS_CNT,SP.CALL_COM_CD ");
			query.append("\n  FROM SCALL_GROUP_MST SG ");
			query.append("\n  LEFT JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID AND SP.DEL_YN = 'N' ");
			query.append("\n  LEFT JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID ");
			query.append("\n  LEFT JOIN ( SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK_NAME ,SCALL_PAY_TRX_RAWID,TOTAL_COUNT ");
			query.append("\n                                 FROM ( ");
			query.append("\n                                           SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
			query.append("\n                                            FROM SCALL_BOOKING_TIME_TRX BT ");
			query.append("\n                                    INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
			query.append("\n                                    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
			query.append("\n                                          WHERE BT.START_YN = 'Y' ");
			query.append("\n                                        GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME ");
			query.append("\n                                 ) GROUP BY SCALL_PAY_TRX_RAWID,TOTAL_COUNT) BM2 ON BM2.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n  LEFT JOIN ( SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK_NAME ,SCALL_PAY_TRX_RAWID,TOTAL_COUNT ");
			query.append("\n                                 FROM ( ");
			query.append("\n                                           SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
			query.append("\n                                            FROM SCALL_TIME_TRX BT ");
			query.append("\n                                    INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
			query.append("\n                                    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
			query.append("\n                                          WHERE BT.START_YN = 'Y' ");
			query.append("\n                                        GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME ");
			query.append("\n                                 ) GROUP BY SCALL_PAY_TRX_RAWID,TOTAL_COUNT) BM3 ON BM3.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n  LEFT JOIN SCALL_GROUP_MST SG2 ON SG2.RAWID = SG.PARENT_RAWID ");
			query.append("\n  LEFT JOIN ( SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK_NAME ,SCALL_PAY_TRX_RAWID,TOTAL_COUNT ");
			query.append("\n                                 FROM ( ");
			query.append("\n                                           SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
			query.append("\n                                            FROM SCALL_TIME_TRX BT ");
			query.append("\n                                    INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
			query.append("\n                                    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
			query.append("\n                                          WHERE BT.START_YN = 'Y' ");
			query.append("\n                                        GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME ");
			query.append("\n                                 ) GROUP BY SCALL_PAY_TRX_RAWID,TOTAL_COUNT) PBM2 ON PBM2.SCALL_PAY_TRX_RAWID = SP.PARENT_RAWID ");
			query.append("\n  WHERE SG.RAWID IN (" + inPlaceholders(group_list, dataList) + ") ");
			query.append("\n ) ");
			query.append("\n GROUP BY RAWID,START_DT, CONTINUE_START_DT, END_DT, CALL_CNT,CALL_TIME,CALL_TYPE_CD, SCALL_TUTOR_RAWID,SCALL_TIME_TIMEID, P_CALL_TIME, GROUP_PRICE,PAY_RAWID,PARENT_RAWID,GROUP_INFO,CLASS_CNT,CALL_COM_CD ");
			query.append(orderStr);
			// The DECODE markers come after the IN list in the statement, so the trimmed ids are
			// added a second time after inPlaceholders' copies.
			for(int i=0; i<arrGroup.length; i++) {
				dataList.add(arrGroup[i].trim());
			}
			
			rowset=das.select(null, query.toString(), dataList);
			
			for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				query.setLength(0);
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"클래스예약정보*/");
				// Per-transaction user names are joined with '/', their class_user keys and class
				// ids with ','.
				query.append("\n SELECT PAY_RAWID,PRODUCT_NAME,SUBSTR(XMLAGG( XMLELEMENT( x, '/'||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST, ");
			    query.append("\n SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_RAWID_LIST ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_RAWID_LIST, ");
	   			query.append("\n SUBSTR(XMLAGG( XMLELEMENT( x, ','||CLASS_RAWID ) ORDER BY CLASS_RAWID).EXTRACT('//text()').GetStringVal(), 2) CLASS_RAWID_LIST ");

			    query.append("\n FROM ( ");
			    query.append("\n SELECT DISTINCT CP.RAWID PAY_RAWID,TO_CHAR(CP.START_DT, 'YYYY-MM-DD') START_DT, ");
				query.append("\n        TO_CHAR(CP.END_DT, 'YYYY-MM-DD') END_DT, ");
				query.append("\n        CP.TOT_PRICE,SU.USER_RAWID,SU.CLASS_RAWID, ");
				query.append("\n '['||CLASS_NAME||']^'||UM.NAME||'^('||USER_ID||')' USER_NAME,CLASS_RAWID||'_'||USER_RAWID USER_RAWID_LIST, ");
				query.append("\n UM.USER_ID,PM.USER_COUNT,PM.PRODUCT_NAME ");
			    query.append("\n   FROM SCALL_PAY_TRX CP ");
			    query.append("\n  LEFT JOIN ( SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
				query.append("\n    FROM SCALL_BOOKING_TIME_TRX BT ");
				query.append("\n  INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
				query.append("\n  INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
				query.append("\n  WHERE BT.START_YN = 'Y' ");
				query.append("\n  GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME) BM2 ON BM2.SCALL_PAY_TRX_RAWID = CP.RAWID ");
				query.append("\n  INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CP.SCALL_PRODUCT_RAWID ");
				query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = CP.RAWID ");
				query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID=SU.USER_RAWID ");
				query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID ");
				query.append("\n  WHERE CP.SCALL_GROUP_RAWID = ? ");
				query.append("\n  ) GROUP BY PAY_RAWID,PRODUCT_NAME ");
			    
			    dataList.clear();
			    dataList.add(temp.get("rawid").toString());
			    rowset2 = das.select(null, query.toString(), dataList);
			    temp.put("class_list", rowset2);
			    
			    // groupClassList replaces the das field, and the next iteration continues on that
			    // new DAS3.
			    rowset3 = groupClassList(temp.get("rawid").toString()); // 시간대 수정 시 수정할 클래스 목록
			    temp.put("pay_list", rowset3);
			    
				list.add(temp);
	        }
	    } catch (Exception e) {
	    	logger.error(e);
	    }
	    return list;
	}

	/** 수업 시간 조회 */		
	public LinkedList selectUACallList(String select_class) {
		// Returns the distinct start calls of the listed transactions from SCALL_TIME_TRX with
		// their product minutes and group tutor list, ordered by call date; the filter compares
		// the formatted call date with SYSDATE.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
	    try {
	    	das = new DAS3(AppConfig.getInstance().getDBName());
	    	query.append("/* use:WEB; method-name:"+this.getClass().getName()+"call시간*/");
	    	query.append("\n  SELECT DISTINCT SP.CALL_COUNT, TO_CHAR(CALL_DT,'YYYY-MM-DD') CALL_DT, SP.END_DT,SP.CALL_TYPE_CD,PM.CALL_TIME,SG.SCALL_TUTOR_RAWID  ");
		    query.append("\n    FROM SCALL_PAY_TRX SP ");
		    query.append("\n   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' AND TO_CHAR(CALL_DT,'YYYY-MM-DD') > SYSDATE ");
		    query.append("\n   INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID ");
		    query.append("\n   INNER JOIN SCALL_GROUP_MST SG ON SG.RAWID = SP.SCALL_GROUP_RAWID ");
		    query.append("\n   WHERE SP.RAWID IN (" + inPlaceholders(select_class, dataList) + ")  ");
		    query.append("\n  ORDER BY CALL_DT ");
		    rowset = das.select(null,query.toString(), dataList);
	    } catch (Exception e) {
	    	logger.error(e);
	    }
	    return rowset;
	}

	public String selectBookList(String scall_pay_trx_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		String contents_rawid="";
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Joins the distinct content ids of one transaction with '^' in content-id order, the
			// same separator updateContent splits on. The aggregate yields one row, so the loop
			// stores a single value.
			sql = " SELECT SUBSTR(XMLAGG( XMLELEMENT( x, '^'||CONTENTS_RAWID ) ORDER BY CONTENTS_RAWID).EXTRACT('//text()').GetStringVal(), 2)  CONTENTS_RAWID \n"
				+ " FROM ( \n"
				+ " SELECT DISTINCT CONTENTS_RAWID \n"
				+ " FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? \n"
				+ " ) ";
			dataList.add(scall_pay_trx_rawid);
			LinkedList<Object> rowset = das.select(null,sql,dataList);
			for(int i=0; i<rowset.size(); i++){
				LinkedHashMap<?,?> temp = (LinkedHashMap<?,?>)rowset.get(i);
				contents_rawid = temp.get("contents_rawid").toString();
			}
		}catch(Exception e){
			logger.error(e);
		}
		return contents_rawid;
	}
	
	// 수업 삭제 및 학원 포인트 환불
	public int deleteCall(String delete_rawid, String academy_rawid, String user_rawid, String user_type) {
		// Cancels one confirmed transaction and refunds it, returning 1 after commit or -1 after
		// rollback. The parent's CONTINUE_YN is cleared, the transaction and its user links are
		// flagged deleted with the same UPDATE_DT, booking slots are deleted, confirmed times are
		// copied into scall_time_del_trx and then deleted, TOT_PRICE is added back to the
		// academy's cash, and a history row records the refund.
		int result = 0;
		Connection conn = null;
		LinkedHashMap<Object,String> map = new LinkedHashMap<Object,String>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		// dataList holds only delete_rawid for every statement up to the refund, each of which has
		// one marker.
		dataList.add(delete_rawid);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			rowset = das.select(null,"SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL", null);
			String now_dt = ((LinkedHashMap<?, ?>) rowset.get(0)).get("now_dt").toString();
			
			//연장시 parent_rawid 그룹 정리
			map.put("CONTINUE_YN","N");
			// result is overwritten by each update and finally set to 1; its intermediate values
			// do not reach the caller.
			result = das.update(conn,"SCALL_PAY_TRX",map,"where rawid = (select parent_rawid from scall_pay_trx where rawid = ?) ",dataList); 
			
			map = new LinkedHashMap<Object,String>();
			Function func_update_dt = new Function();
			func_update_dt.columnName = "UPDATE_DT";
			func_update_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func_update_dt.funcList = new LinkedList<Object>();
			func_update_dt.funcList.add(now_dt);
			
			map.put("DEL_YN", "Y");
			map.put(func_update_dt, null);
			map.put("DEL_RAWID", user_rawid);
			map.put("DEL_USER_TYPE", user_type);
			result = das.update(conn,"SCALL_PAY_TRX",map,"WHERE RAWID = ? ",dataList);
			
			map = new LinkedHashMap<Object,String>();
			map.put("DEL_YN", "Y");
			map.put(func_update_dt, null);
			result = das.update(conn,"SCALL_USER_PAY_TRX",map,"WHERE SCALL_PAY_TRX_RAWID = ? ",dataList);
			das.delete(conn,"SCALL_BOOKING_TIME_TRX","WHERE SCALL_PAY_TRX_RAWID = ? ",dataList); 
				
			// The copy into scall_time_del_trx must run before SCALL_TIME_TRX is deleted, or
			// nothing would be archived.
			query.append("   INSERT INTO scall_time_del_trx (RAWID,SCALL_TIME_TRX_RAWID,SCALL_PAY_TRX_RAWID,SCALL_TIME_TIMEID, CALL_DT,SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,CHANGE_YN,SCALL_EX_TUTOR_YN,START_YN,CONTENTS_RAWID,CREATE_DT) ");				
			query.append("\n SELECT SEQ_SCALL_TIME_DEL_TRX.NEXTVAL,RAWID,SCALL_PAY_TRX_RAWID,SCALL_TIME_TIMEID,CALL_DT,SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,CHANGE_YN,SCALL_EX_TUTOR_YN,START_YN,CONTENTS_RAWID,SYSDATE FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? " );
			das.execute(conn,query.toString(),dataList);	
			das.delete(conn,"SCALL_TIME_TRX","WHERE SCALL_PAY_TRX_RAWID = ? ",dataList); 
			
			dataList.clear();
			String sql = "SELECT TOT_PRICE, SAMPLE_YN FROM SCALL_PAY_TRX WHERE RAWID = ?";
			dataList.add(delete_rawid);
			// The transaction row is only flagged, not deleted, so its TOT_PRICE and SAMPLE_YN can
			// still be read.
			rowset = das.select(conn, sql, dataList);
			String tot_price = ((LinkedHashMap<?, ?>) rowset.get(0)).get("tot_price").toString();
			String sample_yn = CommonUtil.objectNull(((LinkedHashMap<?, ?>) rowset.get(0)).get("sample_yn"));
			
			// 학원 포인트 변경
			LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
			LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();
			Function func = new Function();
			func.columnName = "REMAIN_CASH";
			func.sentence = "REMAIN_CASH + ?";
			func.funcList = new LinkedList<Object>();
			func.funcList.add(tot_price);
			// updateBookingApplication stores TOT_PRICE 0 for sample bookings, so their refund
			// adds 0 cash and returns one sample class; their history row is typed SC with the new
			// sample count, all others CR.
			if (sample_yn.equals("Y")) { // 샘플강의일 시
				Function func2 = new Function();
				func2.columnName = "REMAIN_SAMPLE_CLASS_COUNT";
				// This fragment has no marker, so no funcList is set.
				func2.sentence = "REMAIN_SAMPLE_CLASS_COUNT + 1";
				scallPointMst.put(func2, null);
			}
			scallPointMst.put(func, null);
			scallPointMst.put("CREATE_DT+SYSDATE", null);
			dataList.clear();
			dataList.add(academy_rawid);
			// The cash row is selected with the configured call-class type as BUSINESS_TYPE.
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);	
	
			sql = "SELECT REMAIN_CASH, NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			// Read through conn after the update, so the history row receives the balances the
			// update produced.
			rowset = das.select(conn, sql, dataList);
			String remain_point = ((LinkedHashMap<?, ?>) rowset.get(0)).get("remain_cash").toString();
			String remain_sample_count = ((LinkedHashMap<?, ?>) rowset.get(0)).get("remain_sample_class_count").toString();
			
			// The Function already used for UPDATE_DT is renamed so the same now_dt is written as
			// the history row's CREATE_DT; this must happen after its last use as UPDATE_DT.
			func_update_dt.columnName = "CREATE_DT";
			scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
			scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", user_type);
			scallPointHst.put("USER_RAWID", user_rawid);
			if (sample_yn.equals("Y")) {
				scallPointHst.put("CASH_USE_TYPE_CD", "SC");
				scallPointHst.put("USE_SAMPLE_CLASS_COUNT", "1");
				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", remain_sample_count);
			}
			else {
				scallPointHst.put("CASH_USE_TYPE_CD", "CR");
			}
			scallPointHst.put("USE_CASH", tot_price);
			scallPointHst.put(func_update_dt, null);
			scallPointHst.put("REMAIN_CASH", remain_point);
			scallPointHst.put("SCALL_PAY_TRX_RAWID", delete_rawid);
			das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
			
			das.commit(conn);
			result = 1;
		} catch (Exception e) {
			result = -1;
			das.rollback(conn);
			logger.error(e);
		}
		return result;
	}

	/**
	 * Turns a comma-separated id list into bind markers and appends each trimmed id to params, one
	 * per marker and in the same order; callers must add their other params in the order the
	 * markers appear in the statement. Example: " 5, 9" gives ?,? and adds 5 and 9. Java's split
	 * drops trailing empty items, so "5,9," yields two markers while "5,,9" yields three with an
	 * empty middle value; a null list throws.
	 */
	private String inPlaceholders(String idList, LinkedList<String> params) {
		StringBuilder placeholders = new StringBuilder();
		for (String id : idList.split(",")) {
			if (placeholders.length() > 0) placeholders.append(",");
			placeholders.append("?");
			params.add(id.trim());
		}
		return placeholders.toString();
	}
}
