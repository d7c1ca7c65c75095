/*
 * Builds BOOK XML lines for the textbooks that every class in a set uses. getBookListXML2 first
 * reads the class rawids of a payment record and joins them into a comma list without repeats.
 * getBookListXML takes such a list directly and wraps the result in a RESULT element. Both pass
 * the list to getBookList, which uses toBindList to build its bind markers; every query method
 * overwrites the das and sql fields.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallBookList {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	private String sql = "";

	/**
	 * 제목 : 수업에서 사용중인 교재<br>
	 * 설명 : 수업에서 사용중인 교재 정보를 xml 로 만든다.<br>
	 *
	 * @param scall_pay_trx_rawid			스말콜 결재 내역 RAWID
	 * @return								교재 xml
	 */
	public StringBuilder getBookListXML2(String scall_pay_trx_rawid) {

		StringBuilder xml = new StringBuilder();

		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String class_list = "";
		LinkedHashMap<Object,Object> temp;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CLASS_RAWID FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? ";
			dataList.add(scall_pay_trx_rawid);

			rowset = das.select(null, sql, dataList);

			for(int i = 0; i < rowset.size(); i ++) {
				temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// Wrapping both sides in commas matches whole ids only. With class_list ",12,3", a
				// second 3 is skipped because ",12,3," contains ",3,". A 1 is still added because
				// ",1," does not occur.
				if((class_list + ",").indexOf("," + temp.get("class_rawid") + ",") == -1) {
					class_list = class_list.concat("," + temp.get("class_rawid"));
				}
			}

			// Drops the leading comma. If the payment has no class rows, class_list is empty and
			// substring(1) throws, so the catch below returns empty XML.
			class_list = class_list.substring(1);
			rowset = getBookList(class_list);

			for(int i = 0; i < rowset.size(); i ++) {
				temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// The ampersand is replaced first so the entities added by later replacements are
				// not escaped again. This method writes sm_level_cd, while getBookListXML writes
				// the level_cd code name.
				xml.append("	<BOOK rawid=\"" + temp.get("rawid") + "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" sm_level_cd=\"" + temp.get("sm_level_cd") + "\" />\n");
			}

		}catch(Exception e) {
			// Failures are only logged, and the caller gets whatever BOOK lines were appended
			// before the error, possibly none.
			logger.error(e);
		}

		return xml;

	}

	/**
	 * 제목 : 수업교재<br>
	 * 설명 : 수업의 교재 정보를 xml 로 만든다.<br>
	 *
	 * @param class_list			클래스 리스트
	 * @return						교재 xml
	 */
	public StringBuilder getBookListXML(String class_list) {

		StringBuilder xml = new StringBuilder();

		LinkedList<Object> rowset = getBookList(class_list);
		LinkedHashMap<Object,Object> temp;

		xml.append("<RESULT>\n");

		for(int i = 0; i < rowset.size(); i ++) {
			temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("	<BOOK rawid=\"" + temp.get("rawid") + "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" level_cd=\"" + temp.get("level_cd") + "\" />\n");
		}

		xml.append("</RESULT>\n");

		return xml;

	}

	/**
	 * 제목 : 수업교재<br>
	 * 설명 : 수업의 교재 정보를 가지고 온다.<br>
	 *
	 * @param class_list			클래스 리스트
	 * @return						교재 리스트
	 */
	private LinkedList getBookList(String class_list) {

		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Values are added in the order their placeholders appear: DEL_YN, CALL_STUDY_YN, the
			// class IN list, and CLASS_CNT last.
			dataList.add("N");
			dataList.add("Y");
			String class_marks = toBindList(class_list, dataList);

			// The inner query counts, for each book, how many of the listed classes link it today.
			// The outer filter keeps only books whose count equals the number of listed classes.
			// For "5,9", a book linked only to 5 has CLASS_CNT 1 and is dropped.
			sql = "SELECT RAWID, BOOK_NAME, TO_NUMBER(SM_LEVEL_CD) SM_LEVEL_CD, LEVEL_CD , CW_LEVEL_CD \n" +
					"FROM ( \n" +
					"    SELECT COUNT(CBL.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, \n" +
					"    BM.SM_LEVEL_CD, BM.CW_LEVEL_CD,GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_CD \n" +
					"    FROM CLASS_BOOK_LINK_MST CBL \n" +
					"    INNER JOIN BOOK_MST BM ON BM.RAWID = CBL.BOOK_RAWID AND BM.DEL_YN = ? \n" +
					"    AND BM.CALL_STUDY_YN = ? \n" +
					"    WHERE CBL.CLASS_RAWID IN (" + class_marks + ") AND  \n" +
					"    CBL.START_DT <= SYSDATE AND CBL.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"    GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.CW_LEVEL_CD \n" +
					") \n" +
					"WHERE CLASS_CNT = ? \n" +
					"ORDER BY SM_LEVEL_CD, BOOK_NAME \n";

			// Uses the same split as toBindList, so this count equals the number of class markers.
			dataList.add(Integer.toString(class_list.split(",").length));

			rowset = das.select(null, sql, dataList);

		}catch(Exception e) {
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
		// Adds one marker per comma-separated value and trims each value: " 5, 7" gives "?,?" and
		// binds "5" and "7". An empty input still gives one marker bound to an empty string.
		for(int i = 0; i < values.length; i ++) {
			marks.append(i == 0 ? "?" : ",?");
			dataList.add(values[i].trim());
		}
		return marks.toString();
	}

}
