/*
 * Answers content questions as XML fragments built from database queries. resultVerifyContents
 * reports whether a selected payment covers any class the previous payment lacks.
 * getBookContentToXML describes the given content rawids. getBookContentListToXML wraps the rows
 * of checkClassUseBook, which turns the caret-delimited inputs into comma lists and picks its book
 * source by whether any class has a book link valid today. Every IN list goes through toBindList,
 * which adds bind values in the same order the markers are written into the SQL.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallContentManager {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 제목 : 결재를 비교해서 같은 교재인지 확인<br>
	 *
	 * @param prev_scall_pay_rawid				이전 결재 내역 RAWID
	 * @param select_scall_pay_rawid			현재 결재 내역 RAWID
	 * @return									XML 로 같은 수업인지에 대해서 리턴
	 */
	public StringBuilder resultVerifyContents(String prev_scall_pay_rawid, String select_scall_pay_rawid) {

		StringBuilder xml = new StringBuilder();

		// With an empty previous rawid the answer is N and no query runs. A null argument throws
		// here, outside the try block.
		if(!prev_scall_pay_rawid.equals("")) {
			String sql = "";
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<Object> dataList = new LinkedList<Object>();

			try {
				das = new DAS3(AppConfig.getInstance().getDBName());

				// MINUS leaves the classes of the selected payment that the previous payment
				// lacks, so any row means N. The check runs one way only. Selected {1,2} against
				// previous {1} returns 2 and gives N, but selected {1} against previous {1,2}
				// returns nothing and gives Y.
				sql = "SELECT * \n" +
						"FROM ( \n" +
						"    SELECT UP.CLASS_RAWID FROM \n" +
						"    SCALL_PAY_TRX CP \n" +
						"    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CP.RAWID \n" +
						"    WHERE CP.RAWID = ? \n" +
						"    GROUP BY UP.CLASS_RAWID \n" +
						"    MINUS \n" +
						"    SELECT UP.CLASS_RAWID FROM \n" +
						"    SCALL_PAY_TRX CP \n" +
						"    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CP.RAWID \n" +
						"    WHERE CP.RAWID = ? \n" +
						"    GROUP BY UP.CLASS_RAWID \n" +
						") \n";

				// The selected payment is bound to the first placeholder, the side that MINUS
				// subtracts from.
				dataList.add(select_scall_pay_rawid);
				dataList.add(prev_scall_pay_rawid);

				rowset = das.select(null, sql, dataList);

				if(rowset.size() > 0) {
					xml.append("	<SAME_YN>N</SAME_YN>\n");
				} else {
					xml.append("	<SAME_YN>Y</SAME_YN>\n");
				}

			} catch(Exception e) {
				// After a logged failure nothing is appended, so the caller receives no SAME_YN
				// element.
				logger.error(e);
			}
		} else {
			xml.append("	<SAME_YN>N</SAME_YN>\n");
		}

		return xml;
	}

	/**
	 * 제목 : 컨텐츠별 교재 정보 가져오기<br>
	 * 설명 : 선택한 컨텐츠의 교재명과 제목을 XML 로 만든다.<br>
	 *
	 * @param select_list				컨텐츠 RAWID 리스트
	 * @return							컨텐츠 정보 XML
	 */
	public StringBuilder getBookContentToXML(String select_list) {
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuilder xml = new StringBuilder();
		LinkedHashMap<Object, Object> temp;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			String select_marks = toBindList(select_list, dataList);
			// Contents are matched to books where UNIT_LEVEL equals BOOK_CD. Rows are ordered by
			// book name, then by unit order within a book.
			sql = "SELECT CM.RAWID, BM.BOOK_NAME, CM.TITLE FROM CONTENTS_MST CM INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL WHERE CM.RAWID IN (" + select_marks + ") ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER ";

			rowset = das.select(null, sql, dataList);

			for(int i = 0; i < rowset.size(); i ++) {
				temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("	<CONTENT_INFO book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" contents_rawid=\"" + temp.get("rawid") + "\" title=\"" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" />\n");
			}

		}catch(Exception e) {
			logger.error(e);
			// A failure is rethrown here, so the caller gets an exception rather than partial XML.
			throw new RuntimeException(e);
		}

		return xml;
	}

	/**
	 * 제목 : 컨텐츠 정보 가지고 오기<br>
	 * 설명 : 해당 컨텐츠 RAWID로 컨텐츠 정보를 알아와서 XML로 만든다.<br>
	 *
	 * @param class_user_list					클래스리스트^클래스리스트...
	 * @param book_content_list					교재:컨텐츠^교재:컨텐츠...
	 * @return									교재와 컨텐츠 정보리스트
	 */
	public StringBuilder getBookContentListToXML(String class_user_list, String book_content_list) {

		LinkedList<Object> rowset = checkClassUseBook(class_user_list, book_content_list);
		StringBuilder xml = new StringBuilder();
		LinkedHashMap<Object, Object> temp;

		xml.append("<RESULT>\n");

		for(int i = 0; i < rowset.size(); i ++) {
			temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("	<CONTENT book_rawid=\"" + temp.get("book_rawid") + "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" content_rawid=\"" + temp.get("content_rawid") + "\" content_title=\"" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" />\n");
		}
		xml.append("</RESULT>\n");

		return xml;

	}

	/**
	 * 제목 : 수업별 사용가능한 교재와 컨텐츠<br>
	 * 설명 : 해당 수업내역별 교재 정보와 컨텐츠 정보불러오기<br>
	 *
	 * @param class_user_list                   클래스리스트^클래스리스트...
	 * @param book_content_list					교재:컨텐츠^교재:컨텐츠...
	 * @return									교재 정보와 컨텐츠 정보
	 */
	private LinkedList<Object> checkClassUseBook(String class_user_list, String book_content_list) {

		String class_list = "";
		String book_list = "";
		String content_list = "";
		// Class entries are caret-separated, and only the part before the first colon is kept:
		// "10:a^11:b" gives "10,11". Book and content pairs split on the colon: "3:7^4:8" gives
		// books "3,4" and contents "7,8". A pair without a colon throws at index 1, before the try
		// block.
		String[] class_user_lists = class_user_list.split("\\^");
		String[] book_content_lists = book_content_list.split("\\^");
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		for(int i = 0; i < class_user_lists.length; i ++) {
			class_list = class_list.concat("," + class_user_lists[i].split(":")[0]);
		}

		class_list = class_list.substring(1);
		for(int i = 0; i < book_content_lists.length; i ++) {
			book_list = book_list.concat("," + book_content_lists[i].split(":")[0]);
			content_list = content_list.concat("," + book_content_lists[i].split(":")[1]);
		}

		book_list = book_list.substring(1);
		content_list = content_list.substring(1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			String class_marks = toBindList(class_list, dataList);
			// This query only decides which book source the next query uses, by checking whether
			// any listed class has a book link valid today. Its rows are discarded.
			sql = "SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID IN (" + class_marks + ") AND START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			rowset = das.select(null, sql, dataList);

			// 다음 조회의 바인드 값은 클래스, 교재, 컨텐츠 순서
			dataList.clear();
			// The list is cleared first so the first query's class values do not shift the binds
			// of the second query.
			class_marks = toBindList(class_list, dataList);
			String book_marks = toBindList(book_list, dataList);
			String content_marks = toBindList(content_list, dataList);

			// With no links valid today, books come from the classes' series through SERIES_CD;
			// otherwise they come from the links. Both branches keep only the requested books and
			// contents where UNIT_LEVEL equals BOOK_CD. GROUP BY merges the repeats that arise
			// when several classes reach the same book.
			if(rowset.size() == 0) {
				rowset.clear();

				sql = "SELECT BM.RAWID BOOK_RAWID, BM.BOOK_NAME, \n" +
						"CM.RAWID CONTENT_RAWID, CM.TITLE \n" +
						"FROM ( \n" +
						"    SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD \n" +
						"    FROM CLASS_SERIES_MST CS  \n" +
						"    INNER JOIN SERIES_MST SM ON SM.RAWID = CS.SERIES_RAWID \n" +
						"    INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD \n" +
						"    WHERE CS.CLASS_RAWID IN (" + class_marks + ") \n" +
						") BM, CONTENTS_MST CM \n" +
						"WHERE BM.RAWID IN (" + book_marks + ") AND CM.RAWID IN (" + content_marks + ") \n" +
						"AND CM.UNIT_LEVEL = BM.BOOK_CD \n" +
						"GROUP BY BM.RAWID, BM.BOOK_NAME, CM.RAWID, CM.TITLE, CM.UNIT_ORDER \n" +
						" ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER \n";
			} else {
				rowset.clear();

				sql = "SELECT BM.RAWID BOOK_RAWID, BM.BOOK_NAME, \n" +
						"CM.RAWID CONTENT_RAWID, CM.TITLE \n" +
						"FROM ( \n" +
						"    SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD \n" +
						"    FROM CLASS_BOOK_LINK_MST CB \n" +
						"    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" +
						"    WHERE CB.CLASS_RAWID IN (" + class_marks + ") AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
						"    AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
						") BM, CONTENTS_MST CM \n" +
						"WHERE BM.RAWID IN (" + book_marks + ") AND CM.RAWID IN (" + content_marks + ") \n" +
						"AND CM.UNIT_LEVEL = BM.BOOK_CD \n" +
						"GROUP BY BM.RAWID, BM.BOOK_NAME, CM.RAWID, CM.TITLE, CM.UNIT_ORDER \n" +
						" ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER \n";
			}

			// Both SQL texts place the class, book and content markers in that order, so one bind
			// list serves either branch.
			rowset = das.select(null, sql, dataList);

		}catch(Exception e) {
			// Whichever query fails, the error is passed on, so the caller does not emit an empty
			// RESULT.
			logger.error(e);
			throw new RuntimeException(e);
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
			// Each value is trimmed and paired with one marker: "1, 2" becomes "?,?" with "1" and
			// "2" bound.
			marks.append(i == 0 ? "?" : ",?");
			dataList.add(values[i].trim());
		}
		return marks.toString();
	}

}
