/*
 * Soft-deletes individual writing entries and lists the entries a delete would cover.
 * getDeleteList takes tagged ids ("C:" for a class entry in WRITING_CLASS_TRX, others for
 * WRITING_USER_TRX) and expands them into the undeleted user rows, whose WU.RAWID values come back
 * without a prefix. deleteWriting takes untagged comma-separated ids and marks those
 * WRITING_USER_TRX rows with DEL_YN = 'Y'.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingDelete {
	private Logger logger = Logger.getLogger(this.getClass());
	
	private DAS3 das = null;
	private String sql = "";
	
	/**
	 * Returns 1 after commit, or 0 after rollback and logging. Example: "5, 9" trims to binds 5
	 * and 9 under "RAWID IN (?,?)". The placeholders and binds are built before beginTrans, so the
	 * transaction spans only the single update.
	 */
	public int deleteWriting(String selected_rawid){
		int iResult = 0;
		Connection conn = null;				//commit, rollback용
		try {
			//작업수행
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedHashMap<String, String> lhUpdateMap = new LinkedHashMap<String, String>();
			LinkedList<String> dataList = new LinkedList<String>();
			StringBuilder placeholders = new StringBuilder();
			String[] rawid_list = selected_rawid.split(",");
			for(int i=0;i<rawid_list.length;i++){
				if(i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				dataList.add(rawid_list[i].trim());
			}
			
			conn = das.beginTrans();
			// Rows are flagged, not removed; getDeleteList and SQLWritingDetail both read only
			// rows with DEL_YN = 'N'.
			lhUpdateMap.put("DEL_YN", "Y");
			das.update(conn, "WRITING_USER_TRX", lhUpdateMap, "WHERE RAWID IN ("+placeholders.toString()+")", dataList);
			
			//작업수행종료
			das.commit(conn);
			
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);			
			logger.error(e);
		}
		
		return iResult;
	}

	/**
	 * Uses the same dummy "0" scheme as getSelectedList, so both IN lists stay non-empty; ids are
	 * not trimmed here. When anything throws, the error is only logged and the still-empty list is
	 * returned.
	 */
	public LinkedList getDeleteList(String selected_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> eachDataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		String common_rawid = "?";
		String each_rawid = "?";
		dataList.add("0");
		eachDataList.add("0");
		String[] rawid_list = selected_rawid.split(",");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		

			for(int i=0;i<rawid_list.length;i++){
				if(rawid_list[i].indexOf("C") != -1){
					//공통글
					common_rawid = common_rawid+",?";
					// Binds the text after the first colon; an id without a colon throws and
					// yields the empty list.
					dataList.add(rawid_list[i].split(":")[1]);
				}else{
					//개별글
					each_rawid = each_rawid+",?";
					eachDataList.add(rawid_list[i].split(":")[1]);
				}
			}
			// common ids are bound before individual ids
			dataList.addAll(eachDataList);
			
			// A class id expands to all of its undeleted user rows, while an individual id yields
			// only that row, and only if it is undeleted. Under UNION ALL the column names come
			// from the first branch, so the second branch's BOOK_NAMES surfaces as BOOK_NAME. Only
			// the individual branch shows '-' for a missing book.
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
			"SELECT * FROM ( " +
			"    SELECT WU.WRITING_CLASS_TRX_RAWID, WU.RAWID, CM.CLASS_NAME, UM.NAME||'['||UM.USER_ID||']' USER_NAME, " +
			"    DECODE(WU.WRITING_TUTOR2_NAME, NULL, WU.WRITING_TUTOR1_NAME, WU.WRITING_TUTOR2_NAME) WRITING_TUTOR_NAME " +
			"    , BM.BOOK_NAME, WU.WRITING_TITLE, '공통' DIV_TYPE " +
			"    FROM WRITING_CLASS_TRX WC " +
			"    INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID AND DEL_YN = 'N' " +
			"    INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID " +
			"    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID " +
			"    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID " +
			"    WHERE WC.RAWID IN ("+ common_rawid +") " +
			"    UNION ALL " +
			"    SELECT WU.WRITING_CLASS_TRX_RAWID, WU.RAWID, CM.CLASS_NAME, UM.NAME||'['||UM.USER_ID||']' USER_NAME, " +
			"    DECODE(WU.WRITING_TUTOR2_NAME, NULL, WU.WRITING_TUTOR1_NAME, WU.WRITING_TUTOR2_NAME) WRITING_TUTOR_NAME " +
			"    , NVL(BM.BOOK_NAME, '-') BOOK_NAMES, WU.WRITING_TITLE, '개별' DIV_TYPE " +
			"    FROM WRITING_USER_TRX WU " +
			"    INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID " +
			"    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID " +
			"    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID " +
			"    WHERE WU.RAWID IN ("+ each_rawid +") AND WU.DEL_YN = 'N' " +
			") ORDER BY WRITING_CLASS_TRX_RAWID, DIV_TYPE, CLASS_NAME, USER_NAME ";
			rowset = das.select(null, sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
}
