/*
 * Builds XML fragments for a screen that lists course payments eligible for extension and proposes
 * a new period for one of them, using parameterized Oracle SQL run through DAS3.
 * getContinueableList groups the rows from selectContinuableList into one LIST element per
 * payment. getEndMonths supplies month options in the YYYY-MM-DD form that the expired-payment
 * query reads as enquiry_month. getWeekTimeInfo chains getTimeInfo, getTutorList, getPayInfo and
 * getPeriod to describe a payment's weekly slots and the next free run of dates. Every query
 * method opens its own DAS3, overwrites the shared das and sql fields, logs any exception and
 * returns what it had built so far.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 수강 연장 목록 관리 SQL
 */
public class SQLSMCallContinueListManage {
	/** DAS */
	private DAS3 das = null;
	/** 로거 */
	private Logger logger = Logger.getLogger(this.getClass());
	/** SQL */
	private String sql = "";
	
	/**
	 * 해당 학원의 최근 3개월 결제 월 목록 조회
	 * @param academy_rawid 학원 고유번호
	 * @return XML 정보
	 */
	public StringBuilder getEndMonths(String academy_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String>	dataList = new LinkedList<String>();
		LinkedList<Object>	rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Groups the academy's payments by creation month, ranks the months newest first and
			// keeps at most three. The value is the month's first day as YYYY-MM-01, and the
			// display text replaces the hyphen with 년 and appends 월.
			sql = "SELECT CREATE_DT||'-01' CREATE_DT, REPLACE(CREATE_DT, '-', '년 ')||'월' DISP_MONTH " +
				"FROM (" +
				"     SELECT CREATE_DT, ROW_NUMBER() OVER (ORDER BY CREATE_DT DESC) RN" +
				"     FROM (" +
				"         SELECT TO_CHAR(CREATE_DT, 'YYYY-MM') CREATE_DT " +
				"         FROM SCALL_PAY_TRX" +
				"         WHERE ACADEMY_RAWID = ?" +
				"     )" + 
				"     GROUP BY CREATE_DT" +
				"     ORDER BY CREATE_DT DESC" +
				" ) WHERE RN <= 3 ";
			
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			LinkedHashMap<Object, Object> temp;
			
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				// Adds one OPTIONS element per month, newest first. The value attribute uses the
				// YYYY-MM-DD form that selectContinuableList passes to TO_DATE.
				xml.append("	<OPTIONS value=\"" + temp.get("create_dt") + "\" disp=\"" + temp.get("disp_month") + "\" />\n");
			}
		} catch(Exception e) {
			// On failure the caller gets the XML built so far, possibly empty, instead of an
			// exception.
			logger.error(e);
		}
		
		return xml;
	}
	
	/**
	 * 해당 결제 고유번호의 튜터 목록 가져오기
	 * @param scall_pay_trx_rawid 결제 정보 고유번호
	 * @return 튜터 고유번호 목록(쉼표 구분)
	 */
	private String getTutorList(String scall_pay_trx_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset;
		
		String tutor_list = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Collects each distinct tutor on the payment's time rows that are not marked as
			// changed.
			sql = "SELECT SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n" +
					"WHERE SCALL_PAY_TRX_RAWID = ? AND CHANGE_YN = ? \n" +
					"GROUP BY SCALL_TUTOR_RAWID \n" +
					"";
			
			dataList.add(scall_pay_trx_rawid);
			dataList.add("N");
			
			rowset = das.select(null, sql, dataList);
			
			LinkedHashMap<Object, Object> temp;
			
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				tutor_list += "," + temp.get("scall_tutor_rawid").toString();
			}
			
			// Drops the leading comma, so ,12,15 becomes 12,15. With no rows the method returns
			// the empty string.
			tutor_list = tutor_list.substring(1);
		} catch(Exception e) {
			logger.error(e);
		}
		
		return tutor_list;
	}
	
	/**
	 * 결제 정보 고유번호에 해당하는 요일/시간 정보 가져오기
	 * @param scall_trx_rawid 결제 정보 고유번호
	 * @return 시간 고유번호, 시간 정보
	 */
	private LinkedList<Object> getTimeInfo(String scall_trx_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Uses only rows with START_YN = Y and CHANGE_YN = N. DISTINCT leaves one row per
			// weekly slot. The TIMEID values are what getPeriod later splits into day, hour and
			// minute parts.
			sql = "SELECT DISTINCT STM.TIMEID, STM.DAY_CD, STM.HOUR_CD||':'||STM.MINUTE_CD TIME_INFO \n" +
					"FROM SCALL_TIME_TRX STT \n" +
					"INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID = STT.SCALL_TIME_TIMEID \n" +
					"WHERE STT.SCALL_PAY_TRX_RAWID = ? AND STT.CHANGE_YN = ? AND STT.START_YN = ?\n" +
					"";
			
			dataList.add(scall_trx_rawid);
			dataList.add("N");
			dataList.add("Y");
			
			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 결제 정보 가져오기(통화 시간, 만료일, 예약한 시간 수)
	 * @param scall_pay_trx_rawid 결제 정보
	 * @return (통화 시간, 만료일, 예약한 시간 수)
	 */
	private LinkedHashMap<Object, Object> getPayInfo(String scall_pay_trx_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// END_DT is the later of today and the payment's expiry. TOTAL_COUNT counts the
			// START_YN = Y time rows over the whole result, because PARTITION BY '' puts every row
			// in one partition. DISTINCT then collapses the identical rows into one.
			sql = "SELECT DISTINCT SPM.CALL_TIME, \n" +
					"CASE \n" +
					"	WHEN SYSDATE > SPT.END_DT THEN TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"	ELSE TO_CHAR(SPT.END_DT, 'YYYY-MM-DD') \n" +
					"END END_DT \n" +
					", COUNT(STT.SCALL_PAY_TRX_RAWID) OVER (PARTITION BY '') TOTAL_COUNT \n" +
					"FROM SCALL_PAY_TRX SPT \n" +
					"INNER JOIN SCALL_PRODUCT_MST SPM ON SPM.RAWID = SPT.SCALL_PRODUCT_RAWID \n" +
					"INNER JOIN SCALL_TIME_TRX STT ON STT.SCALL_PAY_TRX_RAWID = SPT.RAWID AND STT.START_YN = ? \n" +
					"WHERE SPT.RAWID = ? \n" + 
					"";
			
			// The binds follow placeholder order: the START_YN value in the join comes first, then
			// the payment id.
			dataList.add("Y");
			dataList.add(scall_pay_trx_rawid);
			
			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		
		// An empty map makes getWeekTimeInfo stop. It also occurs when the payment has no START_YN
		// = Y time rows, because the inner join then yields nothing.
		if (rowset.isEmpty()) return new LinkedHashMap<Object, Object>();
		
		return (LinkedHashMap<Object, Object>)rowset.get(0);
	}
	
	/**
	 * 시작 시간에 분을 더한 요일/시간 고유번호 만들기
	 */
	private String addMinutes(String day_cd, String hour_cd, String minute_cd, int add) {
		// Converts the time to minutes past midnight, adds the offset and reformats it with a
		// two-digit hour and minute. For example, day 03 at 09:50 plus 10 gives 600 minutes, which
		// becomes 031000.
		int total = Integer.parseInt(hour_cd) * 60 + Integer.parseInt(minute_cd) + add;
		return day_cd + String.format("%02d", total / 60) + String.format("%02d", total % 60);
	}
	
	/**
	 * 시작~종료일 가져오기
	 * @param begin_dt 검색 시작일
	 * @param timeid_list 요일/시간 고유번호 리스트
	 * @param tutor_rawid 튜터 고유번호 리스트
	 * @param call_time 통화 시간
	 * @param total_count 예약한 시간 수
	 * @return (시작 날짜, 종료 날짜)
	 */
	public LinkedHashMap<String, String> getPeriod(String begin_dt, String timeid_list, String tutor_rawid, String call_time, String total_count) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset;
		LinkedHashMap<String, String> periodMap = new LinkedHashMap<String, String>();
		
		String timeid_lists = "";
		
		// A 10-minute call occupies only its start slot. Longer calls expand each start into
		// consecutive 10-minute slot codes.
		if (call_time.equals("10")) {
			timeid_lists = timeid_list;
		} else {
			String[] arrTimeid = timeid_list.split(",");
			
			for (int i = 0; i < arrTimeid.length; i++) {
				// Each code is read as six characters: two for the day, two for the hour and two
				// for the minute.
				String day_cd = arrTimeid[i].substring(0, 2);
				String hour_cd = arrTimeid[i].substring(2, 4);
				String minute_cd = arrTimeid[i].substring(4, 6);
				
				timeid_lists += "," + arrTimeid[i];
				
				// Every length other than 10 takes the start slot and the slot 10 minutes later,
				// so 021330 yields 021330 and 021340.
				timeid_lists += "," + addMinutes(day_cd, hour_cd, minute_cd, 10);
				
				if (call_time.equals("40")) {
					
					// A 40-minute call adds two more slots. From minute 40, the next hour's 00 and
					// 10 are built directly, which gives the same codes addMinutes would.
					// Otherwise 021330 adds 021350 and 021400.
					if (minute_cd.equals("40")) {
						timeid_lists += "," + day_cd+String.format("%02d", Integer.parseInt(hour_cd) + 1)+"00";
						timeid_lists += "," + day_cd+String.format("%02d", Integer.parseInt(hour_cd) + 1)+"10";
					} else {
						timeid_lists += "," + addMinutes(day_cd, hour_cd, minute_cd, 20);
						timeid_lists += "," + addMinutes(day_cd, hour_cd, minute_cd, 30);
					}
				}
			}
			
			timeid_lists = timeid_lists.substring(1);
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Generates the 99 dates after begin_dt (LEVEL runs from 1, so begin_dt itself is
			// excluded). Each date is paired with every tutor and requested slot whose day code
			// equals the date's weekday number minus one.
			sql = "SELECT TO_CHAR(BASE_DATE, 'YYYY-MM-DD') BASE_DATE, TIME_COUNT \n" +
					", ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BASE_DATE) RN \n" +
					"FROM ( \n" +
					"    SELECT DISTINCT BD.BASE_DATE, COUNT(BD.BASE_DATE) OVER (PARTITION BY BD.BASE_DATE) TIME_COUNT \n" +
					"    FROM ( \n" +
					"            SELECT TO_DATE(?, 'YYYY-MM-DD') + LEVEL BASE_DATE \n" +
					"            FROM DUAL \n" +
					"            CONNECT BY LEVEL < 100 \n" +
					"    ) BD \n" +
					"    INNER JOIN ( \n" +
					"        SELECT STM.RAWID, STM2.TIMEID, STM2.DAY_CD, STM2.HOUR_CD, STM2.MINUTE_CD  \n" +
					"        FROM SCALL_TUTOR_MST STM, SCALL_TIME_MST STM2 \n" +
					"";
			
			// The binds must stay in placeholder order: begin_dt, then every slot code, then every
			// tutor id.
			dataList.add(begin_dt);
			
			// IN 목록 값은 바인드 변수로 전달
			String timeid_marks = "";
			for (String timeid : timeid_lists.split(",")) {
				timeid_marks += ",?";
				dataList.add(timeid.trim());
			}
			
			sql += "        WHERE STM2.TIMEID IN (" + timeid_marks.substring(1) + ") \n";
			
			// When tutor ids are given, candidate rows are ordered with those tutors first. An
			// empty string skips both this clause and its binds.
			if (!tutor_rawid.equals("")) {
				String tutor_marks = "";
				for (String rawid : tutor_rawid.split(",")) {
					tutor_marks += ",?";
					dataList.add(rawid.trim());
				}
				
				sql += "        ORDER BY CASE WHEN STM.RAWID IN (" + tutor_marks.substring(1) + ") THEN 1 ELSE 2 END \n";
			}
			
			// A date-tutor-slot pair survives only if the tutor has no exception for the slot, the
			// date is not a day off, and no booking or existing time row holds that tutor, date
			// and slot. The outer query returns one row for each date with any surviving pair, in
			// date order.
			sql += "    ) TB ON TB.DAY_CD = TO_CHAR(BD.BASE_DATE, 'D') - 1 \n" +
					"    LEFT JOIN SCALL_EX_TIME_MST ETM ON ETM.SCALL_TUTOR_RAWID = TB.RAWID \n" +
					"    AND ETM.SCALL_TIME_TIMEID = TB.TIMEID \n" +
					"    LEFT JOIN SCALL_OFF_MST SOM ON SOM.DAY_OFF = BD.BASE_DATE \n" +
					"    LEFT JOIN SCALL_BOOKING_TIME_TRX BTT ON BTT.SCALL_TUTOR_RAWID = TB.RAWID \n" +
					"    AND TO_CHAR(BTT.CALL_DT, 'YYYY-MM-DD') = BD.BASE_DATE AND BTT.SCALL_TIME_TIMEID = TB.TIMEID \n" +
					"    LEFT JOIN SCALL_TIME_TRX STT ON STT.SCALL_TUTOR_RAWID = TB.RAWID \n" +
					"    AND TO_CHAR(STT.CALL_DT, 'YYYY-MM-DD') = BD.BASE_DATE AND STT.SCALL_TIME_TIMEID = TB.TIMEID \n" +
					"    WHERE ETM.RAWID IS NULL AND SOM.RAWID IS NULL AND BTT.RAWID IS NULL AND STT.RAWID IS NULL \n" +
					"    ORDER BY BD.BASE_DATE \n" +
					") \n" +
					"";
			
			rowset = das.select(null, sql, dataList);
			
			// An empty reservation count is treated as zero.
			if (total_count.equals("")) total_count = "0";
			
			// The period runs from the first free date to the total_count-th free date, so a count
			// of 8 ends on the eighth free date. With too few free dates, the map stays empty.
			if (rowset.size() > 0 && rowset.size() >= Integer.parseInt(total_count)) {
				periodMap.put("start_dt", ((LinkedHashMap<Object, Object>)rowset.get(0)).get("base_date").toString());
				periodMap.put("end_dt", ((LinkedHashMap<Object, Object>)rowset.get(Integer.parseInt(total_count) - 1)).get("base_date").toString());
			}
		} catch(Exception e) {
			logger.error(e);
		}
		
		return periodMap;
	}
	
	/**
	 * 해당 수강 정보의 요일/시간 정보 가져오기
	 * @param scall_pay_trx_rawid 결제 정보 고유번호
	 * @return XML 정보
	 */
	public StringBuilder getWeekTimeInfo(String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		
		String scall_tutor_rawid = "";
		String timeid = "";
		
		// Each INFO element describes one weekly slot, and the slot codes are also joined for
		// getPeriod.
		LinkedList<Object> rowset = getTimeInfo(scall_pay_trx_rawid);
		LinkedHashMap<Object, Object> temp, payInfo;
		
		for (int i = 0; i < rowset.size(); i++) {
			temp = (LinkedHashMap<Object, Object>)rowset.get(i);
			
			xml.append("	<INFO day_cd=\"" + temp.get("day_cd") + "\" time_info=\"" + temp.get("time_info") + "\" timeid=\"" + temp.get("timeid") + "\" />\n");
			timeid += "," + temp.get("timeid");
		}
		
		// With no active slot, the XML is empty and no further query runs.
		if (timeid.equals("")) return xml;
		
		timeid = timeid.substring(1);
		
		scall_tutor_rawid = getTutorList(scall_pay_trx_rawid);
		
		payInfo = getPayInfo(scall_pay_trx_rawid);
		
		if (payInfo.isEmpty()) return xml;
		
		// The search starts from the later of today and the expiry, so the proposed period begins
		// after that day.
		LinkedHashMap<String, String> period = getPeriod(payInfo.get("end_dt").toString(), timeid, scall_tutor_rawid, payInfo.get("call_time").toString(), payInfo.get("total_count").toString());
		
		// Each insert goes to the front, so the final order is PERIOD, CALL_TIME, TUTOR,
		// TOTAL_COUNT, then the INFO elements. If getPeriod found no period, its attributes read
		// null.
		xml.insert(0, "	<TOTAL_COUNT>" + payInfo.get("total_count") + "</TOTAL_COUNT>\n");
		xml.insert(0, "	<TUTOR rawid=\"" + scall_tutor_rawid + "\" />\n");
		xml.insert(0, "	<CALL_TIME minute=\"" + payInfo.get("call_time") + "\" />\n");
		xml.insert(0, "	<PERIOD start_dt=\"" + period.get("start_dt") + "\" end_dt=\"" + period.get("end_dt") + "\" />\n");
		
		return xml;
	}
	
	/**
	 * 해당 학원의 학생별로 수강 정보를 가져옵니다.
	 * @param academy_rawid 학원 고유번호
	 * @param selected_scall_pay_trx_rawid 선택한 수강정보 목록
	 * @param end_enquiry 만료된 수강 정보 조회 여부
	 * @param enquiry_month 조회 월
	 * @return XML 정보
	 */
	public StringBuilder getContinueableList(String academy_rawid, String selected_scall_pay_trx_rawid, String end_enquiry, String enquiry_month) {
		StringBuilder xml = new StringBuilder();

		// Every ordering in the query keeps a payment's rows adjacent. That lets the loop emit one
		// LIST per payment whenever the rawid changes.
		LinkedList<Object> rowset = selectContinuableList(academy_rawid, selected_scall_pay_trx_rawid, end_enquiry, enquiry_month);
		
		LinkedHashMap<Object, Object> temp;
		String temp_rawid = "", temp_user_info = "", temp_class_cnt = "", call_time = "";
		
		for (int i = 0; i < rowset.size(); i++) {
			temp = (LinkedHashMap<Object, Object>)rowset.get(i);
			
			// A new rawid writes out the previous payment's LIST, except on the first row, and
			// then starts collecting the new payment.
			if (!temp_rawid.equals(temp.get("rawid"))) {
				if (i > 0) {
					// Escapes & first so the entities added next are not escaped twice. The <br />
					// separators are escaped too and arrive as text.
					temp_user_info = temp_user_info.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
					
					xml.append("	<LIST rawid=\"" + temp_rawid + "\" class_cnt=\"" + temp_class_cnt + "\" user_info=\"" + temp_user_info + "\" call_time=\"" + call_time + "\" />\n");
				}
				
				temp_rawid = (String)temp.get("rawid");
				temp_user_info = (String)temp.get("user_info");
				temp_class_cnt = (String)temp.get("class_cnt");
				call_time = temp.get("call_time").toString();
			} else {
				// Each further student of the same payment is appended after a <br /> separator.
				temp_user_info = temp_user_info.concat("<br />" + temp.get("user_info"));
			}
		}
		
		// The last payment has no rawid change after it, so it is written after the loop, but only
		// if any row was read.
		temp_user_info = temp_user_info.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		
		if (!temp_rawid.equals("")) {
			xml.append("	<LIST rawid=\"" + temp_rawid + "\" class_cnt=\"" + temp_class_cnt + "\" user_info=\"" + temp_user_info + "\" call_time=\"" + call_time + "\" />\n");
		}
		
		return xml;
	}
	
	/**
	 * 해당 학원의 학생별로 수강 정보를 조회합니다.
	 * @param academy_rawid 학원 고유번호
	 * @param selected_scall_pay_trx_rawid 선택한 수강정보 목록
	 * @return (수강 정보 고유번호, 신청한 수업 수(패키지의 경우), 수강한 과목 정보)
	 */
	private LinkedList<Object> selectContinuableList(String academy_rawid, String selected_scall_pay_trx_rawid, String end_enquiry, String enquiry_month) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			String where = "";
			
			// There are three modes. Explicit payment ids ignore the academy and dates.
			// end_enquiry N selects paid, undeleted, unbooked payments expiring within the next
			// seven days. Any other value selects such payments that already expired, from
			// enquiry_month to the end of that month.
			if (selected_scall_pay_trx_rawid.equals("")) {
				if (end_enquiry.equals("N")) {
					where = "PT.ACADEMY_RAWID = ? AND PT.PAY_YN = ? AND PT.DEL_YN = ? AND PT.BOOKING_YN = ? \n" +
							"AND PT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PT.END_DT <= TO_CHAR(SYSDATE + 7, 'YYYY-MM-DD') \n" +
							"ORDER BY PT.RAWID, PT.CREATE_DT, UM.NAME \n" +
							"";
					
					// Binds the academy, PAY_YN = Y, DEL_YN = N and BOOKING_YN = N in placeholder
					// order.
					dataList.add(academy_rawid);
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
				} else {
					where = "PT.ACADEMY_RAWID = ? AND PT.PAY_YN = ? AND PT.DEL_YN = ? AND PT.BOOKING_YN = ? \n" +
							"AND PT.END_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PT.END_DT BETWEEN ? AND LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')) \n" +
							"ORDER BY PT.CREATE_DT, PT.RAWID, UM.NAME \n" +
							"";
					
					dataList.add(academy_rawid);
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					// enquiry_month is bound twice: once as the range start, and once as the date
					// whose LAST_DAY ends the range.
					dataList.add(enquiry_month);
					dataList.add(enquiry_month);
				}
			} else {
				// IN 목록 값은 바인드 변수로 전달
				String rawid_marks = "";
				// Adds one placeholder per comma-separated id, binding each value trimmed.
				for (String rawid : selected_scall_pay_trx_rawid.split(",")) {
					rawid_marks += ",?";
					dataList.add(rawid.trim());
				}
				
				where = "PT.RAWID IN (" + rawid_marks.substring(1) + ") \n" +
						"ORDER BY PT.RAWID, UM.NAME \n";
			}
			
			// CLASS_CNT counts the student rows per payment, and USER_INFO reads [class]name(user
			// id). Every mode also requires CONTINUE_YN = 'N', and the chosen where text brings
			// its own ORDER BY.
			sql = "SELECT PT.RAWID, COUNT(UM.RAWID) OVER (PARTITION BY PT.RAWID) CLASS_CNT, \n" +
					"'['||CM.CLASS_NAME||']'||UM.NAME||'('||UM.USER_ID||')' USER_INFO, PM.CALL_TIME \n" +
					"FROM SCALL_PAY_TRX PT \n" +
					"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" +
					"INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = PT.RAWID \n" +
					"INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n" +
					"INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n" +
					"WHERE CONTINUE_YN = 'N' AND " +
					where +
					"";
			
			// On failure an empty list is returned, and getContinueableList emits nothing.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
}
