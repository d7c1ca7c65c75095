/*
 * Builds XML fragments for AJAX calls about a book's contents and about the lessons recorded under
 * one or more payment transactions. Each public method opens a DAS3 for the configured database,
 * runs one query and escapes the text columns for XML attributes. On an exception it logs and
 * returns whatever was built so far. bindList turns a comma-separated id string into placeholders
 * and appends the matching values to the bind list, so the ids are bound rather than written into
 * the statement.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLContentsList
{
	private DAS3 das = null;//DAS 객체
	private Logger logger = Logger.getLogger(getClass());
	private String sql = "";
	
	/**
	 * @함수 북 코드에 해당하는 컨텐츠 리스트 가져오기
	 */
	public StringBuilder getContentsList(String book_rawid)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		StringBuilder xml = new StringBuilder();
		
		try {
		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// A content belongs to the book when its UNIT_LEVEL equals the book's BOOK_CD. It is
			// kept if it is not deleted or if CALL_STUDY_YN is 'Y', must have text in text_en, and
			// is left out when its study type is GR.
			sql = "SELECT CM.RAWID, CM.TITLE "
					+ "FROM BOOK_MST BM "
					+ "INNER JOIN CONTENTS_MST CM ON CM.UNIT_LEVEL = BM.BOOK_CD "
					+ "AND (CM.DEL_YN = ? OR CM.CALL_STUDY_YN = ?) "
					+ "WHERE BM.RAWID = ? "
					+ "AND LENGTH(text_en) > 0 "
					+ "AND CM.STUDY_TYPE NOT IN (?) "
					+ "ORDER BY CM.UNIT_ORDER ";	
			
			dataList.add("N");
			dataList.add("Y");
			dataList.add(book_rawid);
			dataList.add("GR");	//study type이 GRAMMER 인 경우 제외
			
			rowset = das.select(null, sql, dataList);
			
			// With no rows the builder stays empty and holds no RESULT element at all, the same
			// result a failure gives.
			if(rowset.size() > 0)
			{
				xml.append("<RESULT>\n");
				
				for(int i = 0; i < rowset.size(); i++)
				{
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp =(LinkedHashMap<Object, Object>) rowset.get(i);
					xml.append("\t<CONTENTS rawid=\""+temp.get("rawid")+"\" title=\""+temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" />\n");
				}
				xml.append("</RESULT>\n");
			}
			
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	
	}
	
	/**
	 * @함수 교재 변경 가능 횟수 조회
	 */

	public StringBuilder contentsList(String scall_pay_trx_rawid)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		StringBuilder xml = new StringBuilder();
		
		try {
		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재변경가능횟수*/");
			// COUNT always yields one row, so on success the fragment holds exactly one CONTENTS
			// element, whose cnt is the number of distinct call dates with START_YN 'Y' across the
			// given transactions.
			query.append("\n SELECT COUNT(distinct call_dt) CNT FROM  SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID in ("+bindList(scall_pay_trx_rawid, dataList)+") AND START_YN = 'Y' ");
			rowset = das.select(null, query.toString(),dataList);	
				
			if(rowset.size() > 0)
			{
				xml.append("<RESULT>\n");
				
				for(int i = 0; i < rowset.size(); i++)
				{
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp =(LinkedHashMap<Object, Object>) rowset.get(i);
					xml.append("\t<CONTENTS cnt=\""+temp.get("cnt")+"\"/>\n");
				}
				xml.append("</RESULT>\n");
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
	
	
	private static String bindList(String values, LinkedList<String> params)
	{
		// For "'10', 20" this returns "?,?" and appends 10 and 20 to params. Each value is trimmed
		// and loses one pair of surrounding single quotes; a lone "'" is kept as is. Values are
		// appended in call order, so calls must follow the order of their placeholders in the
		// statement.
		StringBuilder marks = new StringBuilder();
		for (String value : values.split(",")) {
			value = value.trim();
			if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (marks.length() > 0) marks.append(",");
			marks.append("?");
			params.add(value);
		}
		return marks.toString();
	}
	
	/**
	 * @함수 교재보기 목록
	 */
	public StringBuilder changeContents(String scall_pay_trx_rawid)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		StringBuilder xml = new StringBuilder();
		
		try {
		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재보기 목록*/");
			query.append("\n \t SELECT distinct CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE,BM.RAWID BOOK_RAWID,  ");
			// Zero-padded YYYY-MM-DD text sorts like the dates themselves, so STATUS is 'Y' only
			// for calls after today and 'N' for today or earlier.
			query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN 'Y' ");
			query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN 'N' ");
			query.append("\n                 ELSE 'N'  END STATUS       ");
			query.append("\n\t   FROM SCALL_TIME_TRX ST ");
			query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
			query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
			// Transactions with BOOKING_YN 'N' draw their calls from SCALL_TIME_TRX and those with
			// 'Y' from SCALL_BOOKING_TIME_TRX, so each transaction contributes rows from one
			// branch only.
			query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID in ("+bindList(scall_pay_trx_rawid, dataList)+") AND SP.BOOKING_YN = 'N' AND START_YN = 'Y' ");
			query.append("\n  UNION ALL  ");
			query.append("\n \t SELECT distinct CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE,BM.RAWID BOOK_RAWID,  ");
			query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN 'Y' ");
			query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN 'N' ");
			query.append("\n                 ELSE 'N'  END STATUS       ");
			query.append("\n\t   FROM SCALL_BOOKING_TIME_TRX ST ");
			query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
			query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");			
			// bindList runs a second time here and appends the same ids again, matching this
			// second IN list, which comes after the first.
			query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID in ("+bindList(scall_pay_trx_rawid, dataList)+") AND SP.BOOKING_YN = 'Y' AND START_YN = 'Y' ");
			// This ORDER BY sorts the whole UNION ALL result by CALL_DT, not just the second
			// branch.
			query.append("\n   ORDER BY CALL_DT ");

			
			
			rowset = das.select(null, query.toString(),dataList);
			
			if(rowset.size() > 0)
			{
				xml.append("<RESULT>\n");
				
				for(int i = 0; i < rowset.size(); i++)
				{
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp =(LinkedHashMap<Object, Object>) rowset.get(i);
					xml.append("\t<CONTENTS call_dt=\""+temp.get("call_dt")+"\" rawid=\""+temp.get("contents_rawid")+"\" status= \""+temp.get("status")+"\" book_rawid= \""+temp.get("book_rawid") +"\" title=\""+temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")
							+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\"\t/>\n");
				}
				xml.append("</RESULT>\n");
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
}
