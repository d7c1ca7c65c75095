/*
 * Books a continuing course from an earlier SCALL_PAY_TRX row. It reads that payment's academy,
 * call company and product call time, rebuilds the class:student, tutor^time and :content strings
 * that SQLSMCallApplicationManager.saveBooking parses, and then links the two payments. Only a
 * positive id from saveBooking opens a transaction here, which sets PARENT_RAWID on the new row
 * and CONTINUE_YN on the earlier one. The das and sql fields are reassigned on every call.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 연강(연속 수강) 신청 임시저장
 */
public class SQLSMCallContinueManage {

	private String sql = "";
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;

	/**
	 * 이전 수강(scall_pay_trx_rawid)과 같은 학원, 클래스/학생, 강사로 새 수강을 예약(SQLSMCallApplicationManager.saveBooking)하고
	 * 새 수강의 PARENT_RAWID 에 이전 수강을, 이전 수강의 CONTINUE_YN 에 Y 를 넣는다.
	 * timeid 는 요일/시간 고유번호, select_content_rawid 는 컨텐츠 고유번호의 쉼표 목록이다.
	 * 새 SCALL_PAY_TRX 고유번호를 돌려주고, 실패하면 0 이하(saveBooking 의 -2, -3 포함)
	 */
	public int saveContinueApp(String scall_pay_trx_rawid, String select_content_rawid, String timeid, String period, String call_type,
	                           String user_rawid, String user_type, String call_time) {
		int iResult = 0;
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			LinkedList<String> dataList = new LinkedList<String>();
			dataList.add(scall_pay_trx_rawid);

			sql = "SELECT CP.ACADEMY_RAWID, CP.CALL_COM_CD, PM.CALL_TIME FROM SCALL_PAY_TRX CP "
			    + "\nINNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = CP.SCALL_PRODUCT_RAWID WHERE CP.RAWID = ? ";
			// get(0) throws when the earlier payment id matches no row, and the catch then returns
			// 0.
			LinkedHashMap<Object, Object> payInfo = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);

			// 클래스:학생^클래스:학생
			String class_user = "";
			LinkedList<Object> rowset = das.select(null, "SELECT CLASS_RAWID, USER_RAWID FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// Each pair gets a leading '^' that substring(1) drops later, so rows (10,5) and
				// (10,6) give '10:5^10:6'. With no rows, substring(1) on the empty string throws
				// and the result is 0.
				class_user = class_user.concat("^" + temp.get("class_rawid") + ":" + temp.get("user_rawid"));
			}

			// 강사^시간 (이전 수강에서 그 시간을 맡은 강사, 그 시간이 없으면 이전 수강의 강사)
			String timeids = "";
			String[] arr_timeid = timeid.split(",");
			for (int i = 0; i < arr_timeid.length; i++) {
				LinkedList<String> timeDataList = new LinkedList<String>();
				timeDataList.add(scall_pay_trx_rawid);
				timeDataList.add(arr_timeid[i].trim());

				// The ORDER BY puts a tutor who had this exact time first and other unchanged
				// times after it, so get(0) falls back to a tutor of the earlier course.
				rowset = das.select(null, "SELECT SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? AND CHANGE_YN = 'N' ORDER BY CASE WHEN SCALL_TIME_TIMEID = ? THEN 0 ELSE 1 END ", timeDataList);
				timeids = timeids.concat("," + ((LinkedHashMap<Object, Object>) rowset.get(0)).get("scall_tutor_rawid") + "^" + arr_timeid[i].trim());
			}

			// 교재:컨텐츠^교재:컨텐츠 (saveBooking 은 컨텐츠만 읽는다)
			String book_content = "";
			String[] arr_content = select_content_rawid.split(",");
			for (int i = 0; i < arr_content.length; i++) {
				// The book part is left empty, so contents 12,13 become ':12^:13'.
				book_content = book_content.concat("^:" + arr_content[i].trim());
			}

			if (call_time.equals("")) {
				call_time = CommonUtil.objectNull(payInfo.get("call_time"));
			}

			iResult = new SQLSMCallApplicationManager().saveBooking(payInfo.get("academy_rawid").toString(), user_type, user_rawid, class_user.substring(1), period,
			                                                        timeids.substring(1), book_content.substring(1), call_type, CommonUtil.objectNull(payInfo.get("call_com_cd")), call_time);

			// A zero or negative result skips the linking, so the earlier payment keeps its
			// CONTINUE_YN.
			if (iResult > 0) {
				conn = das.beginTrans();

				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
				LinkedList<String> updateDataList = new LinkedList<String>();
				updateMap.put("PARENT_RAWID", scall_pay_trx_rawid);
				// The bind is the new payment id from saveBooking, so PARENT_RAWID goes on the new
				// row; the next update reuses dataList, which holds the earlier id.
				updateDataList.add(Integer.toString(iResult));
				das.update(conn, "SCALL_PAY_TRX", updateMap, "WHERE RAWID = ?", updateDataList);

				updateMap = new LinkedHashMap<String, String>();
				updateMap.put("CONTINUE_YN", "Y");
				das.update(conn, "SCALL_PAY_TRX", updateMap, "WHERE RAWID = ?", dataList);

				das.commit(conn);
			}
		} catch (Exception e) {
			das.rollback(conn);
			// The rollback covers only the two linking updates on conn.
			iResult = 0;

			logger.error(e);
		}

		return iResult;
	}
}
