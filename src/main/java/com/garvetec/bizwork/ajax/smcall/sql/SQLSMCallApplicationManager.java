/*
 * Books and pays for call classes for an academy against an Oracle database through DAS3, and
 * answers callers with small XML fragments or integer status codes. saveBooking creates an unpaid
 * SCALL_PAY_TRX row together with its user links and ten-minute booking-time rows.
 * checkSampleClass, checkRemainPoint and getFinalInfo check an academy's free sample count and its
 * cash balance, and total a list of transactions. updateBookingApplication marks transactions
 * paid, debits ACADEMY_CASH_MST and writes ACADEMY_CASH_HST; deleteBookingApplication gives the
 * cash back and removes the rows. Every public method stores a fresh DAS3 in the shared das field
 * and reuses the shared sql field, so calls on one instance overwrite each other's values.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLSMCallApplicationManager {

	/**
	 * Holds the SQL text of the current step. Each method overwrites it before each query, so its
	 * value carries no meaning from one call to the next.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Each public method replaces this with a new DAS3. Commit and rollback go through whichever
	 * instance the field holds at that moment.
	 */
	private DAS3 das = null;

	/**
	* 무료 샘플 수강할 수 있는지 여부 체크
	*/
	public StringBuilder checkSampleClass(String academy_rawid, String business_type, String scall_pay_trx_rawid_list) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// The list is split here only to count the requested classes, so "a,b,c" gives 3. The same
		// list is bound again later through toPlaceholders.
		String arr_scall_pay_trx_rawid[] = scall_pay_trx_rawid_list.split(",");

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST "
			    + "WHERE ACADEMY_RAWID = ? "
			    + "AND BUSINESS_TYPE = ?";

			dataList.add(academy_rawid);
			dataList.add(business_type);

			rowset = das.select(null, sql, dataList);

			// If the academy and business type have no master row, the count stays 0. Split always
			// yields at least one element, so every request then takes the over-limit branch.
			int remain_sample_class_count = 0;

			if (rowset.size() > 0) {
				// Rows are read as maps with lowercase column keys, as throughout this class. NVL
				// in the query keeps the value from being null before parseInt.
				remain_sample_class_count = Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_sample_class_count")
				                                                                                            .toString());
			}

			// Asking for exactly the remaining count is allowed. With 2 remaining, 2 ids pass; 3
			// ids go to the else branch, which asks the user to remove 3 - 2 = 1 class.
			if (arr_scall_pay_trx_rawid.length <= remain_sample_class_count) {
				dataList.clear();

				// For each transaction, counts its booking-time rows and divides by CALL_TIME /
				// 10, the number of ten-minute rows one call takes. Example: CALL_TIME 20 and 10
				// booking rows give 10 / 2 = 5, which is above 4, so that transaction is returned
				// and the request is refused.
				sql = "SELECT * " + "\nFROM ( " + "\n    SELECT TRUNC((SPT.END_DT - SPT.START_DT) / 7) PERIOD, "
				    + "\n\t COUNT(TO_CHAR(SBT.CALL_DT, 'YYYY-MM-DD')) / (SPM.CALL_TIME / 10) CALL_COUNT "
				    + "\n    , SPT.START_DT, SPT.END_DT " + "\n    FROM SCALL_PAY_TRX SPT "
				    + "\n\t INNER JOIN SCALL_PRODUCT_MST SPM ON SPM.RAWID = SPT.SCALL_PRODUCT_RAWID "
				    + "\n    INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SPT.RAWID "
				    + "\n    WHERE SPT.RAWID IN (" + toPlaceholders(scall_pay_trx_rawid_list, dataList) + ") " + "\n    GROUP BY SPT.END_DT, SPT.START_DT, SPM.CALL_TIME, SPT.RAWID "
				    + "\n) " + "\nWHERE CALL_COUNT > 4 " + "\n";

				rowset = das.select(null, sql, dataList);

				// Any returned row means at least one transaction is too long; MSG_2 reports how
				// many.
				if (rowset.size() > 0) {
					xml.append("<RESULT>\n");
					xml.append("\t<APP_YN>N</APP_YN>\n");
					// The message text carries escaped HTML markup, so the client can render it
					// from inside the XML element.
					xml.append("\t<MSG_1>* 샘플 수업은 &lt;font color=&apos;red&apos;&gt;2&lt;/font&gt;주만 신청 가능합니다.</MSG_1>\n");
					xml.append("\t<MSG_2>수업기간 2주 초과 클래스 수:" + rowset.size() + " 클래스</MSG_2>\n");
					xml.append("\t<MSG_3>* 신청 가능한 수업기간을 초과하였습니다.</MSG_3>\n");
					xml.append("\t<MSG_4>* 수업기간을 변경하시기 바랍니다.</MSG_4>\n");
					xml.append("</RESULT>\n");
				} else {
					xml.append("<RESULT>\n");
					xml.append("\t<APP_YN>Y</APP_YN>\n");
					xml.append("\t<MSG_1>* 샘플 수업은 &lt;font color=&apos;red&apos;&gt;" + remain_sample_class_count + "&lt;/font&gt; 클래스 신청 가능합니다.</MSG_1>\n");
					xml.append("\t<MSG_2>수강신청 클래스 수 : " + arr_scall_pay_trx_rawid.length + " 클래스</MSG_2>\n");

					// MSG_3 stays empty when the request uses up the remaining count exactly.
					// Otherwise it states the difference: 3 remaining and 1 requested gives 2.
					if (remain_sample_class_count == arr_scall_pay_trx_rawid.length) {
						xml.append("\t<MSG_3></MSG_3>\n");
					} else {
						xml.append("\t<MSG_3>* 샘플 수업은 " + (remain_sample_class_count - arr_scall_pay_trx_rawid.length) + "클래스 더 신청 가능합니다.</MSG_3>\n");
					}

					xml.append("</RESULT>\n");
				}
			} else {
				xml.append("<RESULT>\n");
				xml.append("\t<APP_YN>N</APP_YN>\n");
				xml.append("\t<MSG_1>* 샘플 수업은 &lt;font color=&apos;red&apos;&gt;" + remain_sample_class_count + "&lt;/font&gt;클래스 신청 가능합니다.</MSG_1>\n");
				xml.append("\t<MSG_2>수강신청 클래스 수: " + arr_scall_pay_trx_rawid.length + " 클래스</MSG_2>\n");
				xml.append("\t<MSG_3>* 신청 가능한 클래스 수를 초과하였습니다.</MSG_3>\n");
				xml.append("\t<MSG_4>* " + (arr_scall_pay_trx_rawid.length - remain_sample_class_count) + "개 클래스를 삭제하시기 바랍니다.</MSG_4>\n");
				xml.append("</RESULT>\n");
			}

		} catch (Exception e) {
			// Failures are only logged. The builder is returned with whatever was appended so far,
			// usually nothing, so the caller gets an empty string instead of an exception.
			logger.error(e);
		}

		return xml;
	}

	/**
	* 부족한 포인트 정보 받아오기 & 남은 포인트
	*/
	public StringBuilder checkRemainPoint(String academy_rawid, String business_type, String total_price) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// PAY_YN is Y when the balance covers total_price. LACK_POINT is the balance minus the
			// price, so a shortfall comes out negative: a balance of 3000 and a price of 5000 give
			// N and -2000.
			sql = "SELECT " + "CASE "
			    + "\t WHEN NVL(REMAIN_CASH, 0) >= ? THEN 'Y' "
			    + "\t ELSE 'N' " + "END PAY_YN, " + "NVL(REMAIN_CASH, 0) - ? LACK_POINT, "
			    + "NVL(REMAIN_CASH, 0) REMAIN_POINT " + "FROM ACADEMY_CASH_MST " + "WHERE ACADEMY_RAWID = ? "
			    + "AND BUSINESS_TYPE = ? ";

			// total_price is bound twice because it fills the ? in the CASE and the ? in the
			// subtraction, which come before the two WHERE markers.
			dataList.add(total_price);
			dataList.add(total_price);
			dataList.add(academy_rawid);
			dataList.add(business_type);

			rowset = das.select(null, sql, dataList);

			String pay_yn = "N";
			String lack_point = "";
			String remain_point = "0";

			if (rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				pay_yn = temp.get("pay_yn").toString();
				lack_point = temp.get("lack_point").toString();
				remain_point = temp.get("remain_point").toString();
			} else {
				// With no master row the balance counts as 0 and pay_yn stays N. The full price is
				// reported as lacking, positive here, unlike the negative difference the query
				// returns.
				lack_point = total_price;
			}

			xml.append("<RESULT>\n");
			xml.append("\t<INFO " + "pay_yn=\"" + pay_yn + "\" " + "lack_point=\"" + lack_point + "\" " + "remain_point=\"" + remain_point + "\" "
			    + "app_point=\"" + total_price + "\" />\n");
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	/**
	* 수강신청하기 총 가격과 기한 가져오기
	*/
	public StringBuilder getFinalInfo(String scall_pay_trx_rawid_list) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// An aggregate without GROUP BY always returns exactly one row, so get(0) exists even
			// when no RAWID matches; TOT_PRICE is then null. LIMIT_DT is the database clock plus
			// 4/24 of a day, which is four hours.
			sql = "SELECT SUM(TOT_PRICE) TOT_PRICE, TO_CHAR(SYSDATE + (4/24), 'YYYY-MM-DD HH24:MI') LIMIT_DT " + "FROM SCALL_PAY_TRX "
			    + "WHERE RAWID IN (" + toPlaceholders(scall_pay_trx_rawid_list, dataList) + ") ";

			rowset = das.select(null, sql, dataList);

			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);

			xml.append("<RESULT>\n");
			// The colon in HH24:MI is replaced by an hour unit, and a minute-and-deadline suffix
			// is appended, so the limit reads as a phrase in Korean.
			xml.append("\t<INFO " + "total_price=\"" + temp.get("tot_price") + "\" " + "limit_dt=\"" + temp.get("limit_dt").toString()
			                                                                                     .replace(":", "시") + "분까지" + "\" />\n");
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	/**
	* 예약된 클래스 결제
	*/
	public int updateBookingApplication(String scall_pay_trx_rawid_list, String total_price, String academy_rawid, String business_type,
	                                    String user_type, String user_rawid, String sample_class) {
		// Returns 1 after the commit and -1 when any step throws and the work is rolled back. 0 is
		// only the starting value.
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			sql = "SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT " + "FROM DUAL";

			rowset = das.select(null, sql, null);

			// now_dt is read once from the database clock. It is written as PAY_DT and as every
			// history row's CREATE_DT. deleteBookingApplication later finds the history rows by
			// matching CREATE_DT to PAY_DT, so the two values must stay equal to the second.
			String now_dt = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("now_dt").toString();

			/* SCALL_PAY_TRX 업데이트 */
			LinkedHashMap<Object, String> columnMap = new LinkedHashMap<Object, String>();

			// A Function carries a column name, an SQL expression with ? markers, and the values
			// for those markers in funcList.
			Function func_payDt = new Function();
			func_payDt.columnName = "PAY_DT";
			func_payDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func_payDt.funcList = new LinkedList<Object>();
			func_payDt.funcList.add(now_dt);

			// Paying also makes the transaction visible: saveBooking created it with DISPLAY_YN
			// set to N.
			columnMap.put("PAY_YN", "Y");
			columnMap.put("DISPLAY_YN", "Y");
			columnMap.put("UPDATE_DT+SYSDATE", null);
			columnMap.put(func_payDt, null);

			/*
			 * 샘플 테스트일 경우 SCALL_PAY_TRX TOT_PRICE = 0, SAMPLE_YN = Y
			 */
			if (sample_class.equals("Y")) {
				// For a sample class the transaction price is set to 0 and total_price becomes
				// "0", so the cash deduction below subtracts nothing and the sample count drops
				// instead.
				columnMap.put("TOT_PRICE", "0");
				columnMap.put("SAMPLE_YN", "Y");

				total_price = "0";
			}

			das.update(conn, "SCALL_PAY_TRX", columnMap, "WHERE RAWID IN ("
			    + toPlaceholders(scall_pay_trx_rawid_list, dataList) + ")", dataList);

			/* 남은 콜 포인트 업데이트 */
			LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
			// dataList held the rawid binds for the update above. It is cleared before it is
			// reused for the master row's WHERE binds.
			dataList.clear();

			Function func = new Function();
			func.columnName = "REMAIN_CASH";
			// The deduction is done in SQL against the current balance, with NVL treating a
			// missing balance as 0.
			func.sentence = "NVL(REMAIN_CASH, 0) - ?";
			func.funcList = new LinkedList<Object>();
			func.funcList.add(total_price);

			scallPointMst.put(func, null);

			if (sample_class.equals("Y")) {
				Function func2 = new Function();
				func2.columnName = "REMAIN_SAMPLE_CLASS_COUNT";
				func2.sentence = "NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) - ?";
				func2.funcList = new LinkedList<Object>();
				// Subtracts one sample for each rawid in the list, so "a,b" uses 2.
				func2.funcList.add(scall_pay_trx_rawid_list.split(",").length);

				scallPointMst.put(func2, null);
			}

			scallPointMst.put("CREATE_DT+SYSDATE", null);

			dataList.add(academy_rawid);
			dataList.add(business_type);

			das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? " + "AND BUSINESS_TYPE = ?", dataList);

			dataList.clear();
			LinkedList<LinkedHashMap<Object, Object>> scallPointHstList = new LinkedList<LinkedHashMap<Object, Object>>();

			/* 콜포인트 이력 쌓기 */
			sql = "SELECT REMAIN_CASH, NVL(REMAIN_SAMPLE_CLASS_COUNT, 0) REMAIN_SAMPLE_CLASS_COUNT " + "FROM ACADEMY_CASH_MST "
			    + "WHERE ACADEMY_RAWID = ? " + "AND BUSINESS_TYPE = ?";

			dataList.add(academy_rawid);
			dataList.add(business_type);

			rowset = das.select(null, sql, dataList);

			String remainCallPoint = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_cash").toString();
			String remainSampleCount = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_sample_class_count").toString();

			Function func_createDt = new Function();
			func_createDt.columnName = "CREATE_DT";
			func_createDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func_createDt.funcList = new LinkedList<Object>();
			func_createDt.funcList.add(now_dt);

			String[] scallPayTrxRawid = scall_pay_trx_rawid_list.split(",");

			int tempRemainPoint = Integer.parseInt(remainCallPoint);
			int tempRemainSample = Integer.parseInt(remainSampleCount);

			// Writes one history row per transaction, in list order. Each row records that
			// transaction's TOT_PRICE as USE_CASH and a running REMAIN_CASH: starting from 10000
			// with prices 3000 and 2000, the rows show 7000 and then 5000. For samples the running
			// sample count also drops by one per row.
			for (int i = 0; i < scallPayTrxRawid.length; i++) {
				dataList.clear();

				sql = "SELECT TOT_PRICE FROM SCALL_PAY_TRX WHERE RAWID = ?";

				dataList.add(scallPayTrxRawid[i]);

				// This read goes through conn, so it sees the TOT_PRICE that the update above set
				// to 0 for a sample class.
				rowset = das.select(conn, sql, dataList);

				int tempTotPrice = Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0)).get("tot_price").toString());

				tempRemainPoint -= tempTotPrice;

				LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();
				// The same func_createDt object goes into every row, so all history rows from one
				// payment share CREATE_DT = now_dt.
				scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
				// BUSINESS_TYPE comes from the scall.callclasstype property, not from the
				// business_type argument that keys the master row.
				scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
				scallPointHst.put("ACADEMY_RAWID", academy_rawid);
				scallPointHst.put("CREATE_BY", user_type);
				scallPointHst.put("USER_RAWID", user_rawid);
				scallPointHst.put("USE_CASH", tempTotPrice);
				scallPointHst.put(func_createDt, null);
				scallPointHst.put("REMAIN_CASH", tempRemainPoint);
				scallPointHst.put("SCALL_PAY_TRX_RAWID", scallPayTrxRawid[i]);

				if (sample_class.equals("Y")) {
					tempRemainSample -= 1;
					scallPointHst.put("USE_SAMPLE_CLASS_COUNT", "1");
					// CASH_USE_TYPE_CD tells sample use (SU) apart from paid use (U).
					scallPointHst.put("CASH_USE_TYPE_CD", "SU");
				} else {
					scallPointHst.put("CASH_USE_TYPE_CD", "U");
				}

				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", tempRemainSample);

				scallPointHstList.add(scallPointHst);
			}
			// All history rows are inserted in one batch inside the transaction, before the commit
			// that also covers the two updates.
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
	* 연속신청한 예약 신청 내용 삭제
	*/
	public int deleteContinueBookingApplication(String scall_pay_trx_list, String academy_rawid, String business_type) {
		// Returns 1 when deleteBookingApplication and the parent update both succeed, otherwise 0.
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			LinkedList<String> selectDataList = new LinkedList<String>();

			// The parent rawids must be read before the delete, because the delete removes these
			// very rows.
			sql = "SELECT PARENT_RAWID, TO_CHAR(PAY_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT " +
			      "FROM SCALL_PAY_TRX " +
			      "WHERE RAWID IN (" + toPlaceholders(scall_pay_trx_list, selectDataList) + ") ";

			rowset = das.select(null, sql, selectDataList);
			
			LinkedList<LinkedHashMap<String, String>> updateList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<LinkedList<String>> updateDataList = new LinkedList<LinkedList<String>>();

			conn = das.beginTrans();

			// deleteBookingApplication opens and commits its own transaction on a new DAS3 and
			// sets the das and sql fields again. The batch update and commit below therefore go
			// through that newer DAS3, using the conn opened here.
			if (deleteBookingApplication(scall_pay_trx_list, academy_rawid, business_type) == 1) {
				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					LinkedList<String> dataList = new LinkedList<String>(); 
					LinkedList<Object> tRowset = new LinkedList<Object>();
					
					// A parent with no child transaction left gets CONTINUE_YN = N. The parent
					// rawid already in dataList becomes the bind for WHERE RAWID = ?.
					sql = "SELECT RAWID FROM SCALL_PAY_TRX WHERE PARENT_RAWID = ? ";
					dataList.add(temp.get("parent_rawid").toString());							
					tRowset = das.select(null, sql, dataList);
					
					if (tRowset.size() == 0) {
						LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
						tempMap.put("CONTINUE_YN", "N");
						updateList.add(tempMap);
						
						updateDataList.add(dataList);		
					}			 
				}
				
				// updateList and updateDataList stay aligned by index: each update map has its
				// bind list at the same position.
				das.batchUpdate(conn, "SCALL_PAY_TRX", updateList, "WHERE RAWID = ?", updateDataList);
				
				das.commit(conn);

				iResult = 1;
			} else {
				das.rollback(conn);
			}
		} catch (Exception e) {
			das.rollback(conn);

			logger.error(e);
		}

		return iResult;
	}

	/**
	* 예약된 클래스 삭제
	*/
	public int deleteBookingApplication(String scall_pay_trx_list, String academy_rawid, String business_type) {
		// Returns 1 after the commit and 0 when any step throws and the work is rolled back.
		int iResult = 0;
		Connection conn = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// Only rows whose CALL_CLASS_CD equals the scall.callclasstype property are used for
			// the refund and the parent updates; the final delete uses the same filter. The
			// class-type bind is added after the rawid binds because its ? comes last.
			sql = "SELECT PARENT_RAWID, TO_CHAR(PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT " 
			    + "FROM SCALL_PAY_TRX " + "WHERE RAWID IN ("
			    + toPlaceholders(scall_pay_trx_list, dataList) + ") " + "AND CALL_CLASS_CD = ?";

			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));

			rowset = das.select(null, sql, dataList);

			String temp_pay_dt = "";
			int total_use_point = 0;
			String delHstList = "";

			for (int i = 0; i < rowset.size(); i++) {
				dataList.clear();

				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();

				// History is looked up only when PAY_DT differs from the previous row's value.
				// Rows paid in one updateBookingApplication call share one PAY_DT, so when they
				// come one after another they are refunded once.
				if (!temp_pay_dt.equals(CommonUtil.objectNull(temp.get("pay_dt")))) {
					temp_pay_dt = CommonUtil.objectNull(temp.get("pay_dt"));

					LinkedList<String> dataList2 = new LinkedList<String>();
					// Matches the history rows of any listed transaction that belong to this
					// academy and were written at exactly this PAY_DT, the timestamp
					// updateBookingApplication stored in both places.
					String sql2 = "SELECT RAWID, USE_CASH FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID IN (" + toPlaceholders(scall_pay_trx_list, dataList2)
					    + ") AND ACADEMY_RAWID = ? AND CREATE_DT = TO_DATE(?, 'YYYY-MM-DD, HH24:MI:SS')";

					dataList2.add(academy_rawid);
					dataList2.add(temp_pay_dt);

					LinkedList<Object> hstRowset = das.select(null, sql2, dataList2);

					for (int k = 0; k < hstRowset.size(); k++) {
						LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) hstRowset.get(k);

						// Example: history rows with USE_CASH 3000 and 2000 give total_use_point
						// 5000, and delHstList gains ",rawid" for each row.
						total_use_point += Integer.parseInt(temp2.get("use_cash").toString());
					
						// RAWID LIST APPEND
						delHstList += "," + temp2.get("rawid");
					}
				}

				// Each selected row sets CONTINUE_YN to N on its parent transaction, bound by
				// PARENT_RAWID.
				updateMap.put("CONTINUE_YN", "N");

				dataList.add(CommonUtil.objectNull(temp.get("parent_rawid")));

				das.update(conn, "SCALL_PAY_TRX", updateMap, "WHERE RAWID = ?", dataList);
			}

			// Runs only when some cash was used. A sample payment records USE_CASH 0, so its
			// history rows are kept and no cash is added back.
			if (total_use_point > 0) {
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				LinkedList<String> updateDataList = new LinkedList<String>();

				// Removes the leading comma. delHstList is not empty here, because total_use_point
				// can only become positive after at least one row was appended.
				delHstList = delHstList.substring(1);
				
				Function func_point = new Function();
				func_point.columnName = "REMAIN_CASH";
				// Adds the used cash back to the balance, the reverse of the NVL(REMAIN_CASH, 0) -
				// ? deduction in updateBookingApplication.
				func_point.sentence = "REMAIN_CASH + ?";
				func_point.funcList = new LinkedList<Object>();
				func_point.funcList.add(total_use_point);

				scallPointMst.put(func_point, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);

				updateDataList.add(academy_rawid);
				updateDataList.add(business_type);

				das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? "
				    + "AND BUSINESS_TYPE = ?", updateDataList);
				
				// The collected history rawids are written into the WHERE text, so no bind list is
				// passed.
				das.delete(conn, "ACADEMY_CASH_HST", "WHERE RAWID IN (" + delHstList + ")", null);
			}

			// Child rows in SCALL_USER_PAY_TRX and SCALL_BOOKING_TIME_TRX are removed before the
			// SCALL_PAY_TRX rows they refer to. deleteDataList is cleared between calls because
			// each toPlaceholders call appends a new set of binds.
			LinkedList<String> deleteDataList = new LinkedList<String>();

			das.delete(conn, "SCALL_USER_PAY_TRX", "WHERE SCALL_PAY_TRX_RAWID IN (" + toPlaceholders(scall_pay_trx_list, deleteDataList)
			    + ")", deleteDataList);

			deleteDataList.clear();

			das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID IN ("
			    + toPlaceholders(scall_pay_trx_list, deleteDataList) + ")", deleteDataList);

			deleteDataList.clear();

			das.delete(conn, "SCALL_PAY_TRX", "WHERE CALL_CLASS_CD = '"
			    + AppConfig.getInstance().getProperty("scall.callclasstype") + "'"
			    + " AND RAWID IN (" + toPlaceholders(scall_pay_trx_list, deleteDataList) + ")", deleteDataList);
			
			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			das.rollback(conn);

			logger.error(e);
		}

		return iResult;
	}

	/**
	* 저장된 클래스 정보 가져오기
	*/
	public StringBuilder getSavedBookingInfo(String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Groups by transaction and enrolled user, giving one row per user. Only booking-time
			// rows with START_YN = Y are joined, so TOTAL_COUNT counts calls rather than
			// ten-minute rows. MIN picks one book name per group.
			sql = "SELECT CT.RAWID, CM.CLASS_NAME, UM.RAWID USER_RWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, "
			    + "\nPM.USER_COUNT, MIN(BM.BOOK_NAME) BOOK_NAME, TO_CHAR(CT.START_DT, 'YYYY-MM-DD') START_DT, "
			    + "\nTO_CHAR(CT.END_DT, 'YYYY-MM-DD') END_DT, CT.TOT_PRICE, COUNT(BT.RAWID) TOTAL_COUNT "
			    + "\nFROM SCALL_PAY_TRX CT "
			    + "\nINNER JOIN SCALL_BOOKING_TIME_TRX BT ON BT.START_YN = 'Y' AND BT.SCALL_PAY_TRX_RAWID = CT.RAWID "
			    + "\nINNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID "
			    + "\nINNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
			    + "\nINNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CT.SCALL_PRODUCT_RAWID "
			    + "\nINNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CT.RAWID "
			    + "\nINNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID "
			    + "\nINNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "
			    + "\nWHERE CT.RAWID = ? " + "\nGROUP BY CT.RAWID, CM.CLASS_NAME, UM.RAWID, UM.NAME, UM.USER_ID, PM.USER_COUNT "
			    + "\n, CT.START_DT, CT.END_DT, CT.TOT_PRICE " + "\n";

			dataList.add(scall_pay_trx_rawid);

			rowset = das.select(null, sql, dataList);

			xml.append("<RESULT>\n");

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// Transaction-level fields are taken from the first row only, since every per-user
				// row repeats them.
				if (i == 0) {
					xml.append("\t<SCALL_PAY_TRX_RAWID>" + temp.get("rawid") + "</SCALL_PAY_TRX_RAWID>\n");
					xml.append("\t<CALL_USER_CNT>1:" + temp.get("user_count") + "</CALL_USER_CNT>\n");
					// & is replaced first, so the entities made by the later replacements are not
					// escaped a second time.
					xml.append("\t<BOOK_NAME>" + temp.get("book_name").toString().replaceAll("&", "&amp;")
						                                                    .replaceAll("<", "&lt;")
						                                                    .replaceAll(">", "&gt;")
						                                                    .replaceAll("'", "&apos;")
						                                                    .replaceAll("\"", "&quot;") + "</BOOK_NAME>\n");
					xml.append("\t<START_DT>" + temp.get("start_dt") + "</START_DT>\n");
					xml.append("\t<END_DT>" + temp.get("end_dt") + "</END_DT>\n");
					xml.append("\t<TOTAL_PRICE>" + temp.get("tot_price") + "</TOTAL_PRICE>\n");
					xml.append("\t<TOTAL_COUNT>" + temp.get("total_count") + "</TOTAL_COUNT>\n");
				}

				xml.append("\t<USER_INFO " + "class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;")
					                                                      .replaceAll("<", "&lt;")
					                                                      .replaceAll(">", "&gt;")
					                                                      .replaceAll("'", "&apos;")
					                                                      .replaceAll("\"", "&quot;") + "\" " + "user_name=\"" + temp.get("user_name").toString().replaceAll("&", "&amp;")
					                                                      .replaceAll("<", "&lt;")
					                                                      .replaceAll(">", "&gt;")
					                                                      .replaceAll("'", "&apos;")
					                                                      .replaceAll("\"", "&quot;")
					+ "\" " + "/>\n");
			}

			// Builds one comma-separated list of start times. The inner query gives DAY_CD 01 to
			// 05 a one-character weekday label, adds a marker when CALL_TIME is 40, and for
			// CALL_TYPE_CD V moves minutes 10, 30 and 50 back by ten (10 becomes 00). RN = 1 keeps
			// the earliest time of each day. XMLAGG joins the times with leading commas in DAY_CD
			// order, and SUBSTR from position 2 drops the first comma.
			sql = "SELECT SUBSTR(XMLAGG( XMLELEMENT(  x, ','||CALL_TIME ) ORDER BY DAY_CD).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME "
			    + "\nFROM ( "
			    + "\n    SELECT  "
			    + "\n        CASE "
			    + "\n            WHEN DAY_CD = '01' THEN '월' "
			    + "\n            WHEN DAY_CD = '02' THEN '화' "
			    + "\n            WHEN DAY_CD = '03' THEN '수' "
			    + "\n            WHEN DAY_CD = '04' THEN '목' "
			    + "\n            WHEN DAY_CD = '05' THEN '금' "
			    + "\n        END || HOUR_CD || ':' || MINUTE_CD || DECODE(CALL_TIME, 40, '(40분)', '') CALL_TIME, DAY_CD "
			    + "\n\t\t , ROW_NUMBER() OVER (PARTITION BY DAY_CD ORDER BY DAY_CD, HOUR_CD, MINUTE_CD) RN "
			    + "\n    FROM (  "
			    + "\n        SELECT TM.DAY_CD, TM.HOUR_CD,  "
			    + "\n        CASE  "
			    + "\n            WHEN CP.CALL_TYPE_CD = 'V' AND TM.MINUTE_CD IN ('10', '30', '50') THEN DECODE(TO_CHAR(TM.MINUTE_CD - 10), '0', '00', TO_CHAR(TM.MINUTE_CD - 10))  "
			    + "\n            ELSE TM.MINUTE_CD  " + "\n        END MINUTE_CD,  " + "\n\t\t PM.CALL_TIME "
			    + "\n        FROM SCALL_PAY_TRX CP   "
			    + "\n        INNER JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = CP.RAWID  "
			    + "\n        INNER JOIN SCALL_TIME_MST TM ON TM.TIMEID = BT.SCALL_TIME_TIMEID  "
			    + "\n\t\t INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CP.SCALL_PRODUCT_RAWID " + "\n        WHERE CP.RAWID = ? "
			    + "\n    )  " + "\n    GROUP BY DAY_CD, HOUR_CD, MINUTE_CD, CALL_TIME  "
			    + "\n    ORDER BY DAY_CD, HOUR_CD, MINUTE_CD  " + "\n) " + "\nWHERE RN = 1 " + "\n";

			dataList.clear();

			dataList.add(scall_pay_trx_rawid);

			rowset = das.select(null, sql, dataList);

			// The outer aggregate has no GROUP BY, so it yields one row and one TIME_INFO element.
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				xml.append("\t<TIME_INFO>" + temp.get("call_time") + "</TIME_INFO>\n");
			}

			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	/**
	* 예약된 클래스에 선택된 책 정보 가져오기
	*/
	public StringBuilder getBookAndContentListToXML(String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Lists each distinct book, level and title per call date for the transaction,
			// numbered across the whole result in date order. SUBSTR(SCALL_TIME_TIMEID, 5, 6)
			// reads the minute part of the day-hour-minute timeid, so slots at minutes 10, 30 and
			// 50 are left out.
			sql = "SELECT ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CALL_DT) RN, BOOK_NAME, SM_LEVEL_CD, TITLE "
			    + "\nFROM ( " + "\n\t SELECT DISTINCT BM.BOOK_NAME, BM.SM_LEVEL_CD, CM.TITLE "
			    + "\n\t , TO_CHAR(CB.CALL_DT, 'YYYY-MM-DD') CALL_DT "
			    + "\n\t FROM SCALL_BOOKING_TIME_TRX CB "
			    + "\n\t INNER JOIN CONTENTS_MST CM ON CM.RAWID = CB.CONTENTS_RAWID "
			    + "\n\t INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
			    + "\n\t WHERE CB.SCALL_PAY_TRX_RAWID = ? AND SUBSTR(CB.SCALL_TIME_TIMEID, 5, 6) NOT IN ('10', '30', '50') "
			    + "\n) " + "\nORDER BY CALL_DT " + "\n";

			dataList.add(scall_pay_trx_rawid);

			rowset = das.select(null, sql, dataList);

			xml.append("<RESULT>\n");

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// Book name and title are escaped with & first; rn and sm_level are written as
				// they come.
				xml.append("\t<LIST " + "rn=\"" + temp.get("rn") + "\" " + "book_name=\"" + temp.get("book_name")
				                                                                                  .toString()
				                                                                                  .replaceAll("&", "&amp;")
				                                                                                  .replaceAll("<", "&lt;")
				                                                                                  .replaceAll(">", "&gt;")
				                                                                                  .replaceAll("'", "&apos;")
				                                                                                  .replaceAll("\"", "&quot;") + "\" " + "sm_level=\""
				    + temp.get("sm_level_cd") + "\" " + "title=\"" + temp.get("title")
				                                                                                                                                                             .toString()
				                                                                                                                                                             .replaceAll("&", "&amp;")
				                                                                                                                                                             .replaceAll("<", "&lt;")
				                                                                                                                                                             .replaceAll(">", "&gt;")
				                                                                                                                                                             .replaceAll("'", "&apos;")
				                                                                                                                                                             .replaceAll("\"", "&quot;") + "\" "
				    + "/>\n");
			}

			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	/**
	* 클래스 적용하기
	*/
	public int saveBooking(String academy_rawid, String user_type, String user_rawid, String class_user, String period, String timeids,
	                       String book_content, String call_type, String call_com_cd, String class_minute) {
		// Returns the new SCALL_PAY_TRX rawid on success; -2 when a listed user already holds one
		// of the slots; -3 when the tutor is already booked at one of the generated ten-minute
		// times; and 0 on any exception after rollback.
		int iResult = 0;
		// period must look like "start ~ end". Without the separator, index [1] throws before the
		// try block, so that exception reaches the caller.
		String start_dt = period.split(" ~ ")[0];
		String end_dt = period.split(" ~ ")[1];

		// timeids looks like "tutor^timeid,tutor^timeid" and class_user like
		// "classRawid:userRawid^...". book_content is '^'-separated, and the part of each entry
		// after ':' is a content rawid.
		String arr_timeid[] = timeids.split(",");
		String arr_book_content[] = book_content.split("\\^");
		String arr_class_user[] = class_user.split("\\^");

		String scall_pay_trx_rawid = "";
		LinkedHashMap<String, String> scall_pay_trx_map = new LinkedHashMap<String, String>();
		LinkedList<LinkedHashMap<String, String>> scall_user_pay_trx_list = new LinkedList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> timeidTutorMap = new LinkedHashMap<String, String>();

		Connection conn = null;

		String timeid_list = "";

		// Builds the timeid list and a map from timeid to tutor; a repeated timeid keeps the last
		// tutor. Example: "7^011000,8^031000" gives "011000,031000".
		for (int i = 0; i < arr_timeid.length; i++) {
			timeid_list = timeid_list.concat("," + arr_timeid[i].split("\\^")[1]);
			timeidTutorMap.put(arr_timeid[i].split("\\^")[1], arr_timeid[i].split("\\^")[0]);
		}

		timeid_list = timeid_list.substring(1);

		String user_list = "";

		// Example: "11:501^12:502" gives user_list "501,502". The two users later select a product
		// with USER_COUNT 2.
		for (int i = 0; i < arr_class_user.length; i++) {
			user_list = user_list.concat("," + arr_class_user[i].split(":")[1]);
		}

		user_list = user_list.substring(1);

		try {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();

			LinkedList<String> timeidParams = new LinkedList<String>();
			LinkedList<String> userParams = new LinkedList<String>();
			String timeid_placeholders = toPlaceholders(timeid_list, timeidParams);
			String user_placeholders = toPlaceholders(user_list, userParams);

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			/* SCALL_TIME_TRX DUPLICATE CHECK */
			sql = "SELECT NVL(BT.RAWID, TT.RAWID) RAWID " + "\nFROM SCALL_USER_PAY_TRX UP "
			    + "\nLEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID "
			    + "\nAND BT.DEL_YN = 'N' AND BT.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
			    + "\nAND BT.SCALL_TIME_TIMEID IN (" + timeid_placeholders + ") "
			    + "\nLEFT JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID "
			    + "\nAND TT.SCALL_TIME_TIMEID IN (" + timeid_placeholders + ") AND TT.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
			    + "\nWHERE UP.USER_RAWID IN (" + user_placeholders + ") " + "\nAND (BT.RAWID IS NOT NULL OR TT.RAWID IS NOT NULL) " + "\n";

			// Binds follow the order of the ? markers: the timeid list for the booking join, the
			// same list for the time join, then the users.
			dataList.addAll(timeidParams);
			dataList.addAll(timeidParams);
			dataList.addAll(userParams);

			rowset = das.select(null, sql, dataList);

			if (rowset.size() > 0) {
				das.rollback(conn);

				return -2;
			}

			dataList.clear();

			// Expands the period into one row per day, end - start + 1 days, so dates 6 days apart
			// give 7 rows. Each day is joined to every requested timeid whose first two characters
			// match its weekday number, and days listed in SCALL_OFF_MST are dropped. Each row
			// carries the slot start as YYYY-MM-DD HH:MI:00 and START_YN Y, in time order.
			sql = "SELECT TO_CHAR(BD.BASE_DT, 'YYYY-MM-DD')||' '||TM.HOUR_CD||':'||TM.MINUTE_CD||':00' CALL_DT "
			    + "\n, TM.TIMEID, 'Y' START_YN " + "\nFROM ( "
			    + "\n    SELECT TO_DATE(?) + (LEVEL - 1) BASE_DT FROM DUAL "
			    + "\n    CONNECT BY LEVEL <= (TO_DATE(?) - TO_DATE(?)) + 1 " + "\n) BD "
			    + "\nLEFT JOIN SCALL_TIME_MST TM ON TM.TIMEID IN (" + timeid_placeholders + ") "
			    + "\nLEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT "
			    + "\nWHERE OM.RAWID IS NULL AND TO_CHAR(BD.BASE_DT, 'D') - 1 = SUBSTR(TM.TIMEID, 1, 2) "
			    + "\nORDER BY CALL_DT " + "\n";

			// start_dt fills TO_DATE(?) + LEVEL; end_dt and then start_dt form the CONNECT BY
			// difference; the timeid binds come last.
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(start_dt);
			dataList.addAll(timeidParams);

			rowset = das.select(null, sql, dataList);

			dataList.clear();

			// NEXTVAL in the same query reserves the new SCALL_PAY_TRX rawid and fetches the
			// product. If no product matches, get(0) throws and everything is rolled back.
			sql = "SELECT SEQ_SCALL_PAY_TRX.NEXTVAL SCALL_PAY_TRX_RAWID, RAWID, PRICE, CP_PRICE " + "\nFROM SCALL_PRODUCT_MST "
			    + "\nWHERE CALL_PROD_TYPE_CD = ? AND CALL_TYPE_CD = ? AND USER_COUNT = ? AND CALL_TIME = ? "
			    + "\n";

			dataList.add(AppConfig.getInstance().getProperty("scall.callprodtypecd"));
			dataList.add(call_type);
			dataList.add(Integer.toString(arr_class_user.length));
			// Type P always looks up a 10-minute product, whatever class_minute says.
			dataList.add(call_type.equals("P") ? "10" : class_minute);

			LinkedList<Object> rowset2 = das.select(null, sql, dataList);

			LinkedHashMap<Object, Object> infoMap = (LinkedHashMap<Object, Object>) rowset2.get(0);

			int price = 0;
			int total_price = 0;

			// The price per call is CP_PRICE for type P with company code CP, and PRICE otherwise.
			// The total multiplies it by the number of book_content entries: 5000 × 8 = 40000.
			if (call_type.equals("P") && call_com_cd.equals("CP")) {
				price = Integer.parseInt(infoMap.get("cp_price").toString());
				total_price = Integer.parseInt(infoMap.get("cp_price").toString()) * arr_book_content.length;
			} else {
				price = Integer.parseInt(infoMap.get("price").toString());
				total_price = Integer.parseInt(infoMap.get("price").toString()) * arr_book_content.length;
			}

			scall_pay_trx_rawid = infoMap.get("scall_pay_trx_rawid").toString();

			scall_pay_trx_map.put("RAWID", scall_pay_trx_rawid);

			// Only type P stores the tutor of the first timeid; other types store -1.
			if (!call_type.equals("P")) {
				scall_pay_trx_map.put("SCALL_TUTOR_RAWID", "-1");
			} else {
				scall_pay_trx_map.put("SCALL_TUTOR_RAWID", arr_timeid[0].split("\\^")[0]);
			}

			scall_pay_trx_map.put("SCALL_PRODUCT_RAWID", infoMap.get("rawid").toString());
			scall_pay_trx_map.put("CALL_TYPE_CD", call_type);
			scall_pay_trx_map.put("START_DT", start_dt);
			scall_pay_trx_map.put("END_DT", end_dt);
			scall_pay_trx_map.put("CALL_COUNT", Integer.toString(arr_book_content.length));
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

			if (call_type.equals("P")) {
				dataList.clear();

				dataList.add(arr_class_user[0].split(":")[1]);

				// For type P the first user's phone numbers are copied onto the transaction. A
				// null number makes toString throw, and the booking is rolled back.
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, "SELECT TELNUM, SHELNUM, PARENTNUM FROM USER_MST WHERE RAWID = ?", dataList)
				                                                                        .get(0);

				scall_pay_trx_map.put("TEL_NUMBER", temp.get("telnum").toString());
				scall_pay_trx_map.put("CP_NUMBER", temp.get("shelnum").toString());
				scall_pay_trx_map.put("EMERGENCY_NUMBER", temp.get("parentnum").toString());
			}

			// Integer division: 8 entries give 2, 7 give 1, and 3 give 0.
			scall_pay_trx_map.put("SUPPLEMENTRY_COUNT", Integer.toString(arr_book_content.length / 4));

			// The transaction is inserted unpaid and hidden, with PAY_YN and DISPLAY_YN set to N;
			// updateBookingApplication later sets both to Y.
			das.insert(conn, "SCALL_PAY_TRX", scall_pay_trx_map);

			for (int i = 0; i < arr_class_user.length; i++) {
				LinkedHashMap<String, String> scall_user_pay_map = new LinkedHashMap<String, String>();
				scall_user_pay_map.put("RAWID+SEQ_SCALL_USER_PAY_TRX.NEXTVAL", "");
				scall_user_pay_map.put("SCALL_PAY_TRX_RAWID", scall_pay_trx_rawid);
				scall_user_pay_map.put("CLASS_RAWID", arr_class_user[i].split(":")[0]);
				scall_user_pay_map.put("USER_RAWID", arr_class_user[i].split(":")[1]);
				scall_user_pay_map.put("DEL_YN", "N");
				scall_user_pay_map.put("CREATE_DT+SYSDATE", null);

				scall_user_pay_trx_list.add(scall_user_pay_map);
			}

			das.batchInsert(conn, "SCALL_USER_PAY_TRX", scall_user_pay_trx_list);

			if (call_type.equals("P")) {
				// Type P gets one ten-minute row per slot, matching the 10-minute product chosen
				// above.
				class_minute = "10";
			}

			LinkedList<LinkedHashMap<Object, String>> scallBookingTimeTrx = new LinkedList<LinkedHashMap<Object, String>>();

			// Slot i takes its content from arr_book_content[i]. book_content must therefore have
			// at least as many entries as there are generated slots; otherwise the index throws
			// and everything is rolled back.
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// Creates one row per ten minutes of class time: class_minute 30 gives j = 0, 10
				// and 20.
				for (int j = 0; j < Integer.parseInt(class_minute); j += 10) {
					LinkedHashMap<Object, String> scall_booking_map = new LinkedHashMap<Object, String>();
					LinkedList<Object> rowset3 = new LinkedList<Object>(); 
					LinkedList<String> dataList2 = new LinkedList<String>();

					// Looks for any time or booking row of this slot's tutor at the slot start
					// plus j minutes. A hit aborts the whole booking with -3.
					sql = "SELECT NVL(BT.RAWID, TT.RAWID) RAWID " + "\nFROM DUAL "
					    + "\nLEFT JOIN SCALL_TIME_TRX TT ON TT.SCALL_TUTOR_RAWID = ? AND TT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) "
					    + "\nLEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_TUTOR_RAWID = ? AND BT.CALL_DT = TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') + ((1/24/60) * ?) "
					    + "\nWHERE BT.RAWID IS NOT NULL OR TT.RAWID IS NOT NULL " + "\n";

					dataList2.add(timeidTutorMap.get(temp.get("timeid")));
					dataList2.add(temp.get("call_dt").toString());
					dataList2.add(Integer.toString(j));
					dataList2.add(timeidTutorMap.get(temp.get("timeid")));
					dataList2.add(temp.get("call_dt").toString());
					dataList2.add(Integer.toString(j));

					rowset3 = das.select(null, sql, dataList2);

					if (rowset3.size() > 0) {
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

					// Later rows get the timeid of their own ten-minute step and START_YN N. With
					// minute 40, j 10 gives 50 in the same hour; j 20 sums to 60, so the hour goes
					// up by one and the minute becomes 00. Sums of 70 and 80 become 10 and 20 in
					// the next hour.
					if (j > 0) {
						if (Integer.parseInt(t_minutecd) + j == 60) {
							t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "00";
						} else if (Integer.parseInt(t_minutecd) + j == 70) {
							t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "10";
						} else if (Integer.parseInt(t_minutecd) + j == 80) {
							t_timeid = t_daycd + String.format("%02d", Integer.parseInt(t_hourcd) + 1) + "20";
						} else {
							t_timeid = t_daycd + t_hourcd + (Integer.parseInt(t_minutecd) + j);
						}

						start_yn = "N";
					}

					scall_booking_map.put("RAWID+SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL", null);
					scall_booking_map.put("SCALL_PAY_TRX_RAWID", scall_pay_trx_rawid);
					scall_booking_map.put("SCALL_TIME_TIMEID", t_timeid);
					scall_booking_map.put(func, null);
					scall_booking_map.put("SCALL_TUTOR_RAWID", timeidTutorMap.get(temp.get("timeid")));
					scall_booking_map.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
					scall_booking_map.put("CREATE_DT+SYSDATE", "");
					scall_booking_map.put("CALL_YN", "N");
					scall_booking_map.put("DEL_YN", "N");
					// All ten-minute rows of one slot share that slot's content rawid.
					scall_booking_map.put("CONTENTS_RAWID", arr_book_content[i].split(":")[1]);
					scall_booking_map.put("START_YN", start_yn);

					scallBookingTimeTrx.add(scall_booking_map);
				}
			}

			das.batchInsert(conn, "SCALL_BOOKING_TIME_TRX", scallBookingTimeTrx);

			das.commit(conn);

			// The rawid reserved by NEXTVAL is returned as the success value.
			iResult = Integer.parseInt(infoMap.get("scall_pay_trx_rawid").toString());

		} catch (Exception e) {
			iResult = 0;

			das.rollback(conn);

			logger.error(e);
		}

		return iResult;
	}

	/**
	* 콤마로 구분된 값 목록을 바인드 변수 목록("?, ?, ...")으로 바꾸고 값은 params 에 추가한다.
	*/
	private String toPlaceholders(String valueList, LinkedList<String> params) {
		// Example: " 5, 6,7" returns "?, ?, ?" and appends "5", "6" and "7" to params. Values are
		// appended, not replaced, so callers clear or use a fresh list before each call whose
		// binds must stand alone; a repeated value gives a repeated bind.
		StringBuilder placeholders = new StringBuilder();

		for (String value : valueList.split(",")) {
			if (placeholders.length() > 0) {
				placeholders.append(", ");
			}

			placeholders.append("?");
			params.add(value.trim());
		}

		return placeholders.toString();
	}
}
