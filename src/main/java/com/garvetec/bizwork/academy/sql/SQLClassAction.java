/*
 * Manages academy classes in the database through DAS3: it creates a class row, replaces the
 * class's member and book links, and counts duplicate class names or the partner companies that
 * members reach. Each link method opens a transaction, writes history rows to a TRX or HST table
 * alongside its changes to the MST link table, and then commits and returns 1, or rolls back and
 * returns 0 on any exception. createClass commits the CLASS_MST row first and then hands link
 * building to SQLClassManager, deleting the class row again if that unit of work does not commit.
 * The count methods run one select each and return 0 on error. toIdList and placeholders turn a
 * comma-separated id string into bound parameters for IN lists.
 */
package com.garvetec.bizwork.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLClassAction {
	
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Every public method replaces this with a new DAS3, so calls on one instance share it; sql
	 * likewise holds only the last statement built.
	 */
	private DAS3 das = null;
	private String sql = "";

	/**
	 * Replaces the members of class_rawid with the comma-separated ids in user_list, all in one
	 * transaction. With multiClass "N", listed users who belong to another class first lose all
	 * their NC links. Next, class homework and writing of members who are being dropped are
	 * flagged deleted. Every current link of the class is then logged with work type D and
	 * removed, and each listed id is linked again with work type C. academy_rawid is not read.
	 */
	public int manageClassUserLink(String academy_rawid, String user_type, String user_rawid, String class_rawid, String user_list, String multiClass) {
		int iResult = 0;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<LinkedHashMap<String, String>> mstList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<LinkedHashMap<String, String>> trxList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<String> dataList = new LinkedList<String>();
			
			// 트랜잭션 시작
			conn = das.beginTrans();
			
			// For user_list "5, 8" this gives ["5","8"] and placeholders "?,?"; an empty user_list
			// gives one empty id and "?".
			LinkedList<String> userIds = toIdList(user_list);
			String userPlaceholders = placeholders(userIds.size());
			
			// From here the value "''" marks an empty list, and the check before the final inserts
			// compares against it.
			user_list = user_list.equals("") ? "''" : user_list;
			
			if (multiClass.equals("N")) {
				// 다른 반에 속한 User를 찾아서 Link 정보 삭제
				
				sql = "SELECT DISTINCT CLASS_RAWID, USER_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID IN ("
						+ userPlaceholders + ") AND CLASS_RAWID <> ? ";
				// Binding follows the SQL order: the user ids fill the IN list, then class_rawid
				// fills the final ?.
				dataList.addAll(userIds);
				dataList.add(class_rawid);
				
				rowset = das.select(null, sql, dataList);
				
				if (rowset.size() > 0) {
					
					// Seeded with "0" so each id can be appended after a comma; for users 5 and 8
					// the delete reads USER_RAWID IN (0,5,8).
					String delete_list = "0";
					
					for (int i = 0; i < rowset.size(); i++) {
						@SuppressWarnings ("unchecked")
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset
							.get(i);
						
						LinkedHashMap<String, String> trxMap = new LinkedHashMap<String, String>();
						trxMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", "");
						trxMap.put("CLASS_RAWID", (String) temp
							.get("class_rawid"));
						trxMap.put("USER_RAWID", (String) temp
							.get("user_rawid"));
						trxMap.put("CREATE_DT+SYSDATE", "");
						trxMap.put("CREATE_BY", user_rawid);
						trxMap.put("USER_TYPE_CD", user_type);
						trxMap.put("WORK_TYPE_CD", "D");
						trxMap.put("OH_CODE", "");
						trxList.add(trxMap);
						
						delete_list = delete_list + "," + (String) temp.get("user_rawid");
					}
					
					// One D history row is written per selected pair before the links go. The
					// delete has no class condition, so it also removes the listed users' NC link
					// to class_rawid, which is rebuilt below.
					das.batchInsert(conn, "CLASS_USER_LINK_TRX", trxList);
					das.delete(conn, "CLASS_USER_LINK_MST", "WHERE USER_RAWID IN ("
							+ delete_list + ") AND CLASS_KIND_CD = 'NC' ", null);
				}
			}
			
			// The lists are reused by the next steps, so earlier parameters and rows are cleared
			// here.
			dataList.clear();
			mstList.clear();
			trxList.clear();

			// 반에서 제외되는 회원의 Homework 및 작문 정보 삭제 처리
			String hw_update_sql = "";
			String writing_update_sql = "";
			
			// Parameters in SQL order: the outer CLASS_RAWID, the inner CLASS_RAWID, then the ids
			// for the NOT IN list.
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.addAll(userIds);
			
			// Targets class homework of users who are members now but absent from the new list;
			// with members 3 and 5 and user_list "5", only user 3's rows are flagged.
			hw_update_sql = "UPDATE USER_HOMEWORK_TRX SET DEL_YN = 'Y' WHERE RAWID IN ( "
						+ "\tSELECT RAWID FROM USER_HOMEWORK_TRX "
						+ "\tWHERE CLASS_RAWID = ? AND CLASS_HOMEWORK_TRX_RAWID IS NOT NULL AND "
						+ "\tUSER_RAWID IN ( "
						+ "\t \tSELECT USER_RAWID FROM CLASS_USER_LINK_MST "
						+ "\t \tWHERE CLASS_RAWID = ? AND USER_RAWID NOT IN ("
						+ userPlaceholders
						+ ") "
						+ "\t) )";
			
			writing_update_sql = "UPDATE WRITING_USER_TRX SET DEL_YN = 'Y' WHERE USER_HOMEWORK_RAWID IN ("
						+ "\tSELECT RAWID FROM USER_HOMEWORK_TRX "
						+ "\tWHERE CLASS_RAWID = ? AND CLASS_HOMEWORK_TRX_RAWID IS NOT NULL AND "
						+ "\tUSER_RAWID IN ( "
						+ "\t \tSELECT USER_RAWID FROM CLASS_USER_LINK_MST "
						+ "\t \tWHERE CLASS_RAWID = ? AND USER_RAWID NOT IN ("
						+ userPlaceholders
						+ ") "
						+ "\t) )";
			
			// These updates must run before the class links are deleted below, because their
			// subqueries read the current members from CLASS_USER_LINK_MST.
			das.execute(conn, hw_update_sql, dataList);
			das.execute(conn, writing_update_sql, dataList);
			
			dataList.clear();
			
			//반 삭제 정보 추가
			sql = "SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? ";
			dataList.add(class_rawid);
			// Every current member, kept or not, gets a D history row and loses the link; kept
			// users get a C row again when they are relinked below.
			rowset = das.select(null, sql, dataList);
			if (rowset.size() > 0) {
				for (int i = 0; i < rowset.size(); i++) {
					@SuppressWarnings ("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset
						.get(i);
					
					LinkedHashMap<String, String> trxMap = new LinkedHashMap<String, String>();
					trxMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", "");
					trxMap.put("CLASS_RAWID", class_rawid);
					trxMap.put("USER_RAWID", (String) temp
							.get("user_rawid"));
					trxMap.put("CREATE_DT+SYSDATE", "");
					trxMap.put("CREATE_BY", user_rawid);
					trxMap.put("USER_TYPE_CD", user_type);
					trxMap.put("WORK_TYPE_CD", "D");
					trxMap.put("OH_CODE", "");
					trxList.add(trxMap);
				}
				das.batchInsert(conn, "CLASS_USER_LINK_TRX", trxList);
				das.delete(conn, "CLASS_USER_LINK_MST", "WHERE CLASS_RAWID = ? AND CLASS_KIND_CD = 'NC' ", dataList);
				trxList.clear();
			}
			dataList.clear();

			// These pieces are not trimmed, unlike userIds, so " 8" from "5, 8" is inserted with
			// its space.
			String[] user_lists = user_list.split(",");
			
			sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			dataList.add(class_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			// With the "''" marker no links are created, and the class is left without members.
			if (!user_list.equals("''")) {
				for (int i = 0; i < user_lists.length; i++) {
					LinkedHashMap<String, String> mstMap = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> trxMap = new LinkedHashMap<String, String>();
					
					mstMap.put("RAWID+SEQ_CLASS_USER_LINK_MST.NEXTVAL", "");
					mstMap.put("CLASS_RAWID", class_rawid);
					mstMap.put("USER_RAWID", user_lists[i]);
					mstMap.put("CREATE_DT+SYSDATE", "");
					mstMap.put("OH_CODE", "");
					mstMap.put("CLASS_KIND_CD", "NC");
					
					trxMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", "");
					trxMap.put("CLASS_RAWID", class_rawid);
					trxMap.put("USER_RAWID", user_lists[i]);
					trxMap.put("CREATE_DT+SYSDATE", "");
					trxMap.put("CREATE_BY", user_rawid);
					trxMap.put("USER_TYPE_CD", user_type);
					trxMap.put("WORK_TYPE_CD", "C");
					trxMap.put("OH_CODE", "");
					
					mstList.add(mstMap);
					trxList.add(trxMap);
				}
				
				// MST and TRX rows are built in pairs, so each new link has exactly one C history
				// row.
				das.batchInsert(conn, "CLASS_USER_LINK_MST", mstList);
				das.batchInsert(conn, "CLASS_USER_LINK_TRX", trxList);
			}
			
			//Commit
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			// Any failure after beginTrans undoes every step above and leaves iResult at 0.
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * Replaces the class's book links. book_list and period_list are matched by index, for example
	 * "7;x,9;y" with "2024-01-01~2024-06-30,...". Only the part before ';' is used as the book id.
	 * Each period must contain '~'. A short period list or a missing end date throws, which rolls
	 * back and returns 0. An empty book_list removes every link. The argument order here is
	 * user_rawid then user_type, the reverse of manageClassUserLink.
	 */
	public int manageClassBookLink(String academy_rawid, String user_rawid, String user_type, String class_rawid, String book_list, String period_list) {
		int iResult = 0;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<LinkedHashMap<String, String>> mstList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<LinkedHashMap<String, String>> trxList = new LinkedList<LinkedHashMap<String, String>>();
			LinkedList<String> dataList = new LinkedList<String>();
			
			// 트랜잭션 시작
			conn = das.beginTrans();
			
			// The empty check gives zero books; without it, "".split would yield one empty book
			// and a row would be built for it.
			String[] book_lists = book_list.equals("") ? new String[0] : book_list.split(",");
			String[] period_lists = period_list.split(",");

			for (int i = 0; i < book_lists.length; i++) {
				LinkedHashMap<String, String> mstMap = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> trxMap = new LinkedHashMap<String, String>();
				
				// A sequence value is fetched for each book, so the MST row and its HST row share
				// one rawid, and the HST row points back to it through CLASS_BOOK_LINK_MST_RAWID.
				rowset = das
					.select(
						null,
						"SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL CLASS_BOOK_LINK_MST_RAWID FROM DUAL",
						null);
				@SuppressWarnings ("unchecked")
				String class_book_link_mst_rawid = ((LinkedHashMap<String, String>) rowset
					.get(0)).get("class_book_link_mst_rawid");
				
				mstMap.put("RAWID", class_book_link_mst_rawid);
				mstMap.put("ACADEMY_RAWID", academy_rawid);
				mstMap.put("CLASS_RAWID", class_rawid);
				mstMap.put("BOOK_RAWID", book_lists[i].split(";")[0]);
				mstMap.put("START_DT", period_lists[i].split("~")[0]);
				mstMap.put("END_DT", period_lists[i].split("~")[1]);
				mstMap.put("CREATE_DT+SYSDATE", "");
				mstMap.put("CREATE_BY", user_rawid);
				mstMap.put("USER_TYPE_CD", user_type);
				mstMap.put("WEEKDAYS", "");
				mstMap.put("STUDYTIME_BY_DAYS", "");
				mstMap.put("MAIN_YN", "");
				mstList.add(mstMap);
				
				trxMap.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", "");
				trxMap.put("ACADEMY_RAWID", academy_rawid);
				trxMap.put("CLASS_RAWID", class_rawid);
				trxMap.put("BOOK_RAWID", book_lists[i].split(";")[0]);
				trxMap.put("START_DT", period_lists[i].split("~")[0]);
				trxMap.put("END_DT", period_lists[i].split("~")[1]);
				trxMap.put("CREATE_DT+SYSDATE", "");
				trxMap.put("CREATE_BY", user_rawid);
				trxMap.put("USER_TYPE_CD", user_type);
				trxMap.put("WEEKDAYS", "");
				trxMap.put("STUDYTIME_BY_DAYS", "");
				trxMap.put("MAIN_YN", "");
				trxMap.put("CLASS_BOOK_LINK_MST_RAWID",
					class_book_link_mst_rawid);
				trxList.add(trxMap);
			}
			
			dataList.add(class_rawid);
			
			// Existing links are removed only after all rows are built, inside the same
			// transaction. HST is only appended to, so earlier history stays.
			das.delete(conn, "CLASS_BOOK_LINK_MST", "WHERE CLASS_RAWID = ?",
				dataList);
			das.batchInsert(conn, "CLASS_BOOK_LINK_MST", mstList);
			das.batchInsert(conn, "CLASS_BOOK_LINK_HST", trxList);
			
			//Commit
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * Returns the new class's rawid as an int, or 0. The CLASS_MST row is committed before the
	 * member and book links are built, and deleted again if they are not saved.
	 */
	public int createClass(String academy_rawid, String class_name, String tutor_rawid, String description, String lc_study_cd, String dictation_level_cd, String grade_cd, String user_type, String user_rawid, String multiClass, String user_list, String book_list, String period_list, String viewStudy) {
		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String curri_book_rawid = "";
		Connection conn = null;		
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 트랜잭션 시작
			conn = das.beginTrans();
			
			sql = "/* use:WEB; method-name:"
					+ this.getClass().getName()
					+ " */SELECT PG.PRODUCT_RAWID FROM ACADEMY_MST AM INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD WHERE AM.RAWID = ? ";
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			// get(0) throws when the academy has no product group row; that happens before any
			// commit, so the catch only rolls back.
			@SuppressWarnings ("unchecked")
			String product_rawid = ((LinkedHashMap<String, String>) rowset
				.get(0)).get("product_rawid");
			
			// The rawid is drawn from the sequence before the insert, so it can be returned and
			// passed to the link steps.
			rowset = das.select(null,
				"SELECT CLASS_MST_SEQ.NEXTVAL CLASS_RAWID FROM DUAL", null);
			
			@SuppressWarnings ("unchecked")
			String class_rawid = ((LinkedHashMap<String, String>) rowset
				.get(0)).get("class_rawid");
			
			insertMap.put("RAWID", class_rawid);
			insertMap.put("ACADEMY_RAWID", academy_rawid);
			insertMap.put("TUTOR_RAWID", tutor_rawid);
			insertMap.put("CLASS_NAME", class_name);
			insertMap.put("DESCRIPTION", description);
			insertMap.put("PRODUCT_RAWID", product_rawid);
			insertMap.put("LC_STUDY_CD", lc_study_cd);
			insertMap.put("DICTATION_LEVEL_CD", dictation_level_cd);
			insertMap.put("CREATE_DT+SYSDATE", "");
			insertMap.put("GRADE_CD", grade_cd);
			insertMap.put("UPDATED_BY", user_rawid);
			insertMap.put("USER_TYPE", user_type);
			insertMap.put("UPDATE_DT", "");
			insertMap.put("WORD_RATE_CD", "100");
			insertMap.put("OH_CODE", "");
			insertMap.put("DEL_YN", "N");
			insertMap.put("CLASS_TYPE_CD", "S");
			insertMap.put("CLASS_KIND_CD", "NC");
			insertMap.put("EXPIRE_DT", "");
			insertMap.put("INFO_CURRI_PERIOD", "");
			insertMap.put("HOMEWORK_DISPLAY_PERIOD", viewStudy);
			
			das.insert(conn, "CLASS_MST", insertMap);
			
			//Commit
			das.commit(conn);
			
			iResult = Integer.parseInt(class_rawid);
			dataList.clear();
			dataList.add(academy_rawid);
	
			SQLClassManager classMgr = new SQLClassManager();
			classMgr
				.manageClassUserLink(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
	
			// SQLClassManager's manageClassBookLink takes user_type before user_rawid and also
			// takes a curriculum book rawid, which keeps its initial value in this method.
			classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid,
				class_rawid, book_list, period_list, curri_book_rawid);
			
			classMgr
				.manageUserBookLink(academy_rawid, user_type, user_rawid, class_rawid);
	
			classMgr.manageUserBuyBook(class_rawid, user_type);
			
			// SQLClassManager keeps its own unit of work. The steps above take effect only through
			// commitJOB, which returns -1 when a failed step has rolled back and closed its
			// connection, or the commit failed.
			if(classMgr.commitJOB() != 1) {
				throw new Exception("class " + class_rawid + ": links not saved");
			}
		} catch (Exception e) {
			das.rollback(conn);
			// Once CLASS_MST is committed (iResult holds its rawid), the row is deleted again.
			try {
				if(iResult > 0) {
					dataList.clear();
					dataList.add(Integer.toString(iResult));
					das.delete(null, "CLASS_MST", "WHERE RAWID = ?", dataList);
				}
			} catch (Exception e2) {
				logger.error(e2);
			}
			iResult = 0;
			logger.error(e);
		}
		return iResult;
	}

	/**
	 * Returns how many not-deleted NC classes of the academy already use class_name; 0 means the
	 * name is free, but an error also returns 0.
	 */
	public int checkClassNameDuplication(String class_name, String academy_rawid) {
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT RAWID FROM CLASS_MST WHERE CLASS_NAME = ? AND ACADEMY_RAWID = ? AND CLASS_KIND_CD = ? and del_yn = ? ";
			dataList.add(class_name);
			dataList.add(academy_rawid);
			dataList.add("NC");
			dataList.add("N");
			rowset = das.select(null, sql, dataList);
			
			iResult = rowset.size();
		} catch (Exception e) {
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * Counts the distinct selectable partner companies whose still-valid books reach each member
	 * of the class, across all of that member's classes, and gives the largest of these counts.
	 * An empty class or any error gives 0.
	 */
	public int checkClassUserUseCompanyCount(String class_rawid) {
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "/* use:WEB; method-name:"
					+ this.getClass().getName()
					+ " */SELECT NVL(MAX(CNT), 0) MAX_CNT  FROM (     SELECT CU.USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT     FROM CLASS_USER_LINK_MST CU     INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID     AND CB.END_DT >= SYSDATE     INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID     INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD     AND PM.SELECT_YN = ?     WHERE CU.USER_RAWID IN (         SELECT USER_RAWID FROM CLASS_USER_LINK_MST         WHERE CLASS_RAWID = ?     )     GROUP BY CU.USER_RAWID ) ";
			dataList.add("Y");
			dataList.add(class_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			if (rowset.size() > 0) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, String> rs = (LinkedHashMap<String, String>) rowset.get(0);
				// MAX without GROUP BY always yields one row, and NVL turns the empty case into 0,
				// so max_cnt always parses. For example, members reaching companies {1,2} and {3}
				// give counts 2 and 1, and the result is 2.
				iResult = Integer.parseInt(rs.get("max_cnt"));
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * Gives the same maximum as checkClassUserUseCompanyCount, but over the users named in
	 * user_list rather than a class's members, across every class each of them is in.
	 */
	public int checkUserUseCompanyCount(String user_list) {
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<String> userIds = toIdList(user_list);
			
			// Each id is bound through its own placeholder, so "5,8" gives IN (?,?).
			sql = "SELECT NVL(MAX(CNT), 0) MAX_CNT FROM (     SELECT CU.USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT     FROM CLASS_USER_LINK_MST CU     INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID     AND CB.END_DT >= SYSDATE     INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID     INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD     AND PM.SELECT_YN = 'Y'     WHERE CU.USER_RAWID IN ("+ placeholders(userIds.size()) 
					+ ")     GROUP BY CU.USER_RAWID ) ";
			dataList.addAll(userIds);
			
			rowset = das.select(null, sql, dataList);
			
			if (rowset.size() > 0) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, String> rs = (LinkedHashMap<String, String>) rowset.get(0);
				iResult = Integer.parseInt(rs.get("max_cnt"));
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return iResult;
	}
	
	/**
	 * Splits on commas and trims each piece. String.split drops trailing empty pieces, so "5,8,"
	 * gives [5, 8]. "5,,8" keeps an empty middle id, "" gives one empty id, and "," gives none.
	 */
	private LinkedList<String> toIdList(String list) {
		LinkedList<String> ids = new LinkedList<String>();
		for (String id : list.split(",")) {
			ids.add(id.trim());
		}
		return ids;
	}
	
	/**
	 * Builds a comma-joined run of ? markers to match the bound ids: 3 gives "?,?,?", and 0 gives
	 * an empty string.
	 */
	private String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
