package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds the schedule XML fragments and runs their queries. Each query overwrites the das and sql
 * fields, so one instance should not serve concurrent calls.
 */
public class SQLClassTime {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	private String sql = "";

	/**
	 * 제목 : 체계적 일정<br>
	 * 설명 : 체계적 일정을 XML 로 만든다.<br>
	 *
	 * @param scall_pay_trx_rawid		스말콜 결재 내역 RAWID
	 * @return							체계적 일정 XML
	 */
	public StringBuilder getClassTimeToXML(String scall_pay_trx_rawid) {

		StringBuilder xml = new StringBuilder();
		LinkedList rowset = selectClassTime(scall_pay_trx_rawid);

		LinkedHashMap temp;
		for(int i = 0; i < rowset.size(); i ++) {
			temp = (LinkedHashMap) rowset.get(i);
			// Emits a fragment with no root element. Keys are read in lower case while the query
			// aliases are upper case, so renaming an alias means changing the key here too.
			xml.append("	<CLASSTIME rawid=\"" + temp.get("rawid") + "\" time=\"" + temp.get("call_dt") + "\" week=\"" + temp.get("week_name") + "\" />\n");
		}

		return xml;

	}

	/**
	 * 제목 : 체계적 일정<br>
	 * 설명 : 체계적 일정을 조회한다.<br>
	 *
	 * @param scall_pay_trx_rawid		스말콜 결재 내역 RAWID
	 * @return							체계적 일정 리스트
	 */
	public LinkedList selectClassTime(String scall_pay_trx_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// CALL_DT > SYSDATE compares date and time, so a call later today is still listed. The
			// group query compares whole days and starts from tomorrow. TO_CHAR with 'DAY' follows
			// the session language and is blank-padded to the longest day name.
			sql = "SELECT RAWID, TO_CHAR(CALL_DT, 'YYYY-MM-DD') CALL_DT, \n" +
					"TO_CHAR(CALL_DT, 'DAY') WEEK_NAME \n" +
					"FROM SCALL_TIME_TRX \n" +
					"WHERE SCALL_PAY_TRX_RAWID = ? \n" +
					"AND CALL_DT > SYSDATE AND CHANGE_YN = ? AND START_YN = ? \n" +
					"ORDER BY CALL_DT \n";

			// Bind order follows the placeholders: payment rawid, then CHANGE_YN = 'N', then
			// START_YN = 'Y'.
			dataList.add(scall_pay_trx_rawid);
			dataList.add("N");
			dataList.add("Y");

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			// On failure the error is only logged and an empty list is returned, so callers
			// produce empty XML instead of an exception.
			logger.error(e);
		}
		return rowset;

	}

	/**
	 * 제목 : 체계적 일정<br>
	 * 설명 : 그룹 체계적 일정을 XML 로 만든다.<br>
	 *
	 * @param select_class		스말콜 결재 내역 RAWID
	 * @return					체계적 일정 XML
	 */
	public StringBuilder getGroupClassTimeToXML(String select_class) {

		StringBuilder xml = new StringBuilder();
		LinkedList rowset = selectGroupClassTime(select_class);

		LinkedHashMap temp;
		for(int i = 0; i < rowset.size(); i ++) {
			temp = (LinkedHashMap) rowset.get(i);
			xml.append("	<CLASSTIME rawid=\"" + temp.get("rawid") + "\" time=\"" + temp.get("call_dt") + "\" week=\"" + temp.get("week_name") + "\" />\n");
		}

		return xml;

	}

	/**
	 * 제목 : 체계적 일정<br>
	 * 설명 : 그룹 체계적 일정을 조회한다.<br>
	 *
	 * @param select_class		스말콜 결재 내역 RAWID
	 * @return					체계적 일정 리스트
	 */
	public LinkedList selectGroupClassTime(String select_class) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// These two values are bound first because their placeholders come before the IN list
			// in the SQL text.
			dataList.add("N");
			dataList.add("Y");
			String class_marks = toBindList(select_class, dataList);

			// DISTINCT folds dates shared by several payments into one row. No RAWID is selected.
			sql = "SELECT DISTINCT TO_CHAR(CALL_DT, 'YYYY-MM-DD') CALL_DT, \n" +
					"TO_CHAR(CALL_DT, 'DAY') WEEK_NAME \n" +
					"FROM SCALL_TIME_TRX ST, SCALL_PAY_TRX SP \n" +
					"WHERE ST.SCALL_PAY_TRX_RAWID = SP.RAWID \n" +
					"AND TO_CHAR(ST.CALL_DT, 'YYYY-MM-DD')  > TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND ST.CHANGE_YN = ? AND ST.START_YN = ? \n" +
					"AND SP.RAWID IN (" + class_marks + ") \n" +
					"ORDER BY CALL_DT \n";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;

	}

	/**
	 * 콤마로 구분된 값들을 바인드 변수 자리(?)로 바꾸고 값은 dataList 에 추가한다.
	 */
	private String toBindList(String list, LinkedList<String> dataList) {
		StringBuilder marks = new StringBuilder();
		String[] values = list.split(",");
		for(int i = 0; i < values.length; i ++) {
			marks.append(i == 0 ? "?" : ",?");
			dataList.add(values[i].trim());
		}
		return marks.toString();
	}

}
