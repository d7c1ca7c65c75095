/*
 * Reads homework records through DAS3 and returns either a small XML fragment or lists of row maps
 * for user and class homework screens. Every method opens a new DAS3 on the configured database
 * name, builds one SQL string into the shared sql field, binds values by position from a
 * LinkedList, and calls das.select. The list queries share one pattern: they number rows with
 * ROW_NUMBER over a date in descending order, keep about the last seven days, and then append a
 * WHERE on RN whose form depends on limit_cnt. Any exception is logged, and the method returns
 * whatever it had built so far, usually an empty result.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SQLHomeworkInfo {
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Each method reassigns das and sql before using them, so no state carries from one call to
     * the next; they only hold the most recent call's DAS3 instance and query text.
     */
    private DAS3 das = null;
	private String sql = "";

    /**
     * 유저 숙제의 학습 타입, 학년 코드, 옵션 XML을 묶어서 반환하는 메소드
     * @param userhomework_rawid 유저 숙제 rawid
     * @return STUDY-TYPE 결과 XML
     */
	public StringBuilder getUserHomeworkDetailStudy(String userhomework_rawid){
    	// Stays empty when any step below throws, so callers get an empty builder, not null, when
    	// the row is missing, the option XML is malformed or the query fails.
    	StringBuilder user_set = new StringBuilder();
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		DocumentBuilder docBuilder = null;
		Document doc = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql =
				"/* use:WEB; method-name:" + getClass().getName() + " */" +
					"SELECT UH.OPT_HOMEWORK, CM.STUDY_TYPE,CM2.GRADE_CD " +
					"FROM USER_HOMEWORK_TRX UH " +
					"INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID " +
					"INNER JOIN CLASS_MST CM2 ON CM2.RAWID = UH.CLASS_RAWID " +
					"WHERE UH.RAWID = ? ";
			// Binds the single ? in the WHERE clause.
			dataList.add(userhomework_rawid);
			rowset = das.select(null, sql, dataList);
			String study_type = "";
			String grade_cd = "";
			String opt_homework = "";

			// Only the first row is read. An empty result makes get(0) throw and jumps to the
			// catch block. Columns are looked up by lower-case name, and a null column value
			// throws on toString() in the same way.
			study_type = ((LinkedHashMap) rowset.get(0)).get("study_type").toString();
			grade_cd = ((LinkedHashMap) rowset.get(0)).get("grade_cd").toString();
			opt_homework = ((LinkedHashMap) rowset.get(0)).get("opt_homework").toString();

			/*opt_homework XML 파싱 (외부 엔티티 차단)*/
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features stop the parser from resolving external general entities,
			// external parameter entities and an external DTD, so parsing reads nothing beyond the
			// stored option string itself.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = factory.newDocumentBuilder();
			// Parsing also requires opt_homework to be well-formed XML; if it is not, the
			// exception skips every append below and the builder comes back empty.
			doc = docBuilder.parse(new InputSource(new StringReader(opt_homework)));

			NodeList nodeList = null;
			// The option block is found by a tag name built from the study type; for example,
			// study type ABC looks for the first ABC_OPT element. When there is no such element,
			// nodeList stays null.
			if (doc.getElementsByTagName(study_type + "_OPT").item(0) != null) {
				nodeList = doc.getElementsByTagName(study_type + "_OPT").item(0).getChildNodes();
			}

			/*string builder에 결과 추가*/
			user_set.append("<STUDY-TYPE>\n");
			user_set.append("\t<CODE>" + study_type + "</CODE>\n");
			user_set.append("\t<GRADE-CD>" + grade_cd + "</GRADE-CD>\n");
			// The raw option string is appended, not the parsed document. For study type ABC and
			// grade 3 the result is <STUDY-TYPE>, then <CODE>ABC</CODE>, then
			// <GRADE-CD>3</GRADE-CD>, then the option text unchanged, then </STUDY-TYPE>.
			user_set.append(opt_homework);

			user_set.append("</STUDY-TYPE>\n");
		}catch(Exception e){
			logger.error(e);
		}
		return user_set;
	}

    /**
     * 반 숙제의 학습 타입, 학년 코드, 옵션 XML을 묶어서 반환하는 메소드
     * @param classhomework_rawid 반 숙제 rawid
     * @return STUDY-TYPE 결과 XML
     */
    public StringBuilder getClassHomeworkDetailStudy(String classhomework_rawid){
        // Follows the same steps as getUserHomeworkDetailStudy, but the row comes from
        // CLASS_HOMEWORK_TRX keyed by the class homework rawid. The grade still comes from
        // CLASS_MST through CLASS_RAWID.
        StringBuilder user_set = new StringBuilder();
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		DocumentBuilder docBuilder = null;
		Document doc = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql =
				"/* use:WEB; method-name:" + getClass().getName() + " */" +
					"SELECT CH.OPT_HOMEWORK, CM.STUDY_TYPE,CM2.GRADE_CD " +
					"FROM CLASS_HOMEWORK_TRX CH " +
					"INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID " +
					"INNER JOIN CLASS_MST CM2 ON CM2.RAWID = CH.CLASS_RAWID " +
					"WHERE CH.RAWID = ? ";
			dataList.add(classhomework_rawid);
			rowset = das.select(null, sql, dataList);
			String study_type = "";
			String grade_cd = "";
			String opt_homework = "";

			// The same empty-result rule applies: if no class homework matches, get(0) throws and
			// the method returns an empty builder.
			study_type = ((LinkedHashMap) rowset.get(0)).get("study_type").toString();
			grade_cd = ((LinkedHashMap) rowset.get(0)).get("grade_cd").toString();
			opt_homework = ((LinkedHashMap) rowset.get(0)).get("opt_homework").toString();

			/*opt_homework XML 파싱 (외부 엔티티 차단)*/
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = factory.newDocumentBuilder();
			doc = docBuilder.parse(new InputSource(new StringReader(opt_homework)));

			NodeList nodeList = null;
			if (doc.getElementsByTagName(study_type + "_OPT").item(0) != null) {
				nodeList = doc.getElementsByTagName(study_type + "_OPT").item(0).getChildNodes();
			}

			/*string builder에 결과 추가*/
			user_set.append("<STUDY-TYPE>\n");
			user_set.append("\t<CODE>" + study_type + "</CODE>\n");
			user_set.append("\t<GRADE-CD>" + grade_cd + "</GRADE-CD>\n");
			user_set.append(opt_homework);

			user_set.append("</STUDY-TYPE>\n");
		}catch(Exception e){
			logger.error(e);
		}
		return user_set;
    }

	/**
	 * 반의 특정 유저에 대한 최근 7일 숙제 체크 목록을 조회.
	 * limit_cnt가 "0"이면 전체, 아니면 최근 limit_cnt 건만 조회
	 */
	public LinkedList getUserCheckList(String academy_rawid, String class_rawid, String user_rawid, String limit_cnt) {
		// Returned empty when limit_cnt is null, because equals then throws, or when the query
		// fails.
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

		try{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The innermost query collects this user's homework in the class whose subject date
			// falls within the bound day count. It keeps only books reached from the academy's
			// product group that still have a class-book link ending today or later. The middle
			// level numbers rows newest CREATE_DT first, and CHECK_YN becomes O for Y and X for
			// anything else.
			sql =
				"/* use:WEB; method-name:" + getClass().getName() + " */" +
					"SELECT RAWID, BOOK_NAME BOOK_NAME2, TITLE TITLE2, PROGRESS, CHECK_YN, " +
					" TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, OBJ_EVENT FROM ( " +
					"	SELECT RAWID, BOOK_NAME, TITLE, PROGRESS, CHECK_YN, CREATE_DT, OBJ_EVENT, " +
					"	ROW_NUMBER() OVER (ORDER BY CREATE_DT DESC) RN " +
					"	FROM ( " +
				"    	SELECT DISTINCT UH.RAWID, BM.BOOK_NAME, CM.TITLE, UH.PROGRESS, " +
					"     DECODE(UH.CHECK_YN, 'Y', 'O', 'X') CHECK_YN, UH.CREATE_DT, " +
					" 	 DECODE(CB.RAWID, NULL, 'DISABLED', '') OBJ_EVENT " +
					"    	FROM USER_HOMEWORK_TRX UH " +
					"    	INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID " +
					"    	INNER JOIN ( " +
					"        	SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD " +
					"        	FROM ACADEMY_MST AM " +
					"        	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " +
					"        	INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " +
					"        	INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? " +
					"        	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? " +
					"        	WHERE AM.RAWID = ? " +
				"    	) BM ON BM.BOOK_CD = CM.UNIT_LEVEL " +
					"    	INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID " +
					"    	AND CB.END_DT >= SYSDATE " +
				"    	WHERE UH.USER_RAWID = ? AND UH.CLASS_RAWID = ? " +
				"    	AND UH.SUBJECT_DT >= SYSDATE - ? " +
				"	) ) ";
			// RN starts at 1 for the newest row. So limit_cnt 5 keeps rows 1 to 5, while 0 becomes
			// RN > 0 and keeps every row.
			if(limit_cnt.equals("0"))
				sql = sql.concat("WHERE RN > ? ");
			else
				sql = sql.concat("WHERE RN <= ? ");

			// Bind order must follow the ? markers from top to bottom: series DEL_YN, book DEL_YN,
			// academy, user, class, the day count 7, then the RN limit. User is bound before class
			// because the WHERE clause names USER_RAWID first.
			dataList.add("N");
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			dataList.add(class_rawid);
			dataList.add("7");
			dataList.add(limit_cnt);
			rowset = das.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 유저의 id를 이용해서 유저의 숙제 리스트를 보여줌
	 */
	public LinkedList getUserHomeworkList(String academy_rawid, String class_rawid, String user_rawid, String limit_cnt) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Lists only the user's own homework. Rows with CLASS_HOMEWORK_TRX_RAWID set are
			// excluded, as are rows whose DEL_YN differs from the bound N. Rows are numbered by
			// SUBJECT_DT descending rather than by creation date.
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
				"SELECT RAWID, BOOK_NAME, TITLE, SUBJECT_DT, OBJ_EVENT,"
				+ "CONTENTS_RAWID, BOOK_RAWID FROM ( "
				+ "	SELECT RAWID, BOOK_NAME, TITLE, SUBJECT_DT, OBJ_EVENT, "
				+ "	ROW_NUMBER() OVER (ORDER BY SUBJECT_DT DESC) RN, CONTENTS_RAWID, BOOK_RAWID FROM ( "
				+ "	    SELECT DISTINCT UH.RAWID, BM.BOOK_NAME, CM.TITLE, "
				+ " 	    TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT,"
				+ " 	    CASE "
				+ " 	        WHEN CB.END_DT IS NULL THEN 'DISABLED'"
				+ " 	    END OBJ_EVENT, CM.RAWID CONTENTS_RAWID, BM.RAWID BOOK_RAWID"
				+ "	    	FROM USER_HOMEWORK_TRX UH "
				+ "	    	INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID "
				+ "	    	INNER JOIN ( "
				+ "	        	SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD "
				+ "	        	FROM ACADEMY_MST AM "
				+ "	        	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "	        	INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
				+ "	        	INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "
				+ "	        	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "
				+ "	        	WHERE AM.RAWID = ? "
				+ "	    	) BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
				+ "		 INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID "
				+ "		 AND CB.END_DT >= SYSDATE "
				+ "	    WHERE UH.CLASS_RAWID = ? AND UH.USER_RAWID = ? AND UH.DEL_YN = ? AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL "
				+ "	    AND UH.SUBJECT_DT >= (SYSDATE - ?) "
				+ "	) ) ";

			// Uses the same limit rule as getUserCheckList. The ORDER BY RN appended afterwards
			// returns the newest subject dates first, since the outer WHERE alone fixes no order.
			if (limit_cnt.equals("0"))
				sql = sql.concat("WHERE RN > ? ");
			else
				sql = sql.concat("WHERE RN <= ? ");
			sql = sql.concat("ORDER BY RN ");

			// Class is bound before user here, the reverse of getUserCheckList, because this WHERE
			// clause names CLASS_RAWID first. The third N is the homework DEL_YN.
			dataList.add("N");
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(user_rawid);
			dataList.add("N");
			dataList.add("7");
			dataList.add(limit_cnt);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 반의 출석부(숙제별 평균 진행률과 체크율)를 조회하는 메소드
	 * class_homework_trx, user_homework_trx, class_book_link_mst 테이블을 함께 비교
	 */
	public LinkedList getClassCheckList(String academy_rawid, String class_rawid, String limit_cnt) {
		LinkedList dataList = new LinkedList();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Groups user homework rows by the class homework they belong to, giving one row per
			// recent class homework with total progress, user count and the count of CHECK_YN = Y.
			// The outer query truncates averages to whole numbers. For example, progress 100, 50
			// and 0 over 3 users gives 150 / 3 = 50, and checks Y, Y, N give TRUNC(2 / 3 * 100) =
			// 66.
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
				"SELECT RAWID, BOOK_NAME BOOK_NAME2, TITLE TITLE2, CREATE_DT CREATE_DT2, TRUNC(SUM_PROGRESS / HW_CNT) AVG_PROGRESS,  "
				+ "TRUNC(CHECK_CNT / HW_CNT * 100) AVG_CHECK, OBJ_EVENT, RN FROM ( "
				+ "    SELECT CH.RAWID, CH.BOOK_NAME, CH.TITLE, CH.CREATE_DT,"
				+ "    SUM(UH.PROGRESS) SUM_PROGRESS, COUNT(UH.USER_RAWID) HW_CNT,"
				+ "    SUM( "
				+ "            CASE"
				+ "                WHEN UH.CHECK_YN = 'Y' THEN 1"
				+ "                ELSE 0"
				+ "            END"
				+ "          ) CHECK_CNT, "
				+ " OBJ_EVENT, "
				+ "    ROW_NUMBER() OVER (ORDER BY CH.CREATE_DT DESC) RN"
				+ "    FROM USER_HOMEWORK_TRX UH"
				+ "    INNER JOIN ( "
				+ "        SELECT CH.RAWID, BM.BOOK_NAME, CM.TITLE,"
				+ "        CB.END_DT BOOK_END_DT, TO_CHAR(CH.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, CH.SUBJECT_DT, "
				+ "		 CASE "
				+ "			 WHEN CB.RAWID IS NULL THEN 'DISABLED' "
				+ "		 END OBJ_EVENT "
				+ "        FROM CLASS_HOMEWORK_TRX CH "
				+ "        INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
				+ "        INNER JOIN ( "
				+ "            SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD "
				+ "            FROM ACADEMY_MST AM "
				+ "            INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "            INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
				+ "            INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "
				+ "            INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "
				+ "            WHERE AM.RAWID = ? "
				+ "        ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
				+ "        INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID "
				+ "		 AND CB.END_DT >= SYSDATE "
				+ "        WHERE CH.CLASS_RAWID = ? "
				+ "        AND CH.SUBJECT_DT >= SYSDATE - ?"
				+ "    ) CH ON CH.RAWID = UH.CLASS_HOMEWORK_TRX_RAWID "
				+ "    WHERE UH.CLASS_RAWID = ? AND UH.DEL_YN = ? "
				+ "    AND UH.SUBJECT_DT >= SYSDATE - ? "
				+ "    GROUP BY CH.RAWID, CH.BOOK_NAME, CH.TITLE, CH.CREATE_DT, CH.SUBJECT_DT, OBJ_EVENT"
				+ ") ";
			// RN is assigned after grouping, so the limit counts class homework entries, newest
			// creation date first, not individual user rows.
			if(limit_cnt.equals("0"))
				sql = sql.concat("WHERE RN > ? ");
			else
				sql = sql.concat("WHERE RN <= ? ");

			// Nine binds in marker order: series and book DEL_YN, then academy, class and 7 days
			// for the class homework subquery. Next come class, user homework DEL_YN and 7 days
			// again for the filter on user rows, and finally the RN limit. class_rawid appears
			// twice because both the class homework and each user row are filtered by class.
			dataList.add("N");
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add("7");
			dataList.add(class_rawid);
			dataList.add("N");
			dataList.add("7");
			dataList.add(limit_cnt);
			rowset = das.select(null,sql,dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 반의 id를 이용해서 반의 숙제 리스트를 보여줌
	 */
	public LinkedList getClassHomeworkList(String academy_rawid, String class_rawid, String limit_cnt) {
		LinkedList dataList = new LinkedList();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// An empty limit is treated as 0, which means no limit. A null limit throws here, and
			// the method returns an empty list.
			limit_cnt =  limit_cnt.equals("") ? "0" : limit_cnt;

			// Unlike the other lists, series and book are not filtered on DEL_YN, and the
			// seven-day window is written into the SQL. As a result only academy, class, homework
			// DEL_YN and the limit are bound.
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
				"SELECT RAWID, TITLE, BOOK_NAME, SUBJECT_DT, OBJ_EVENT ,BOOK_RAWID, CONTENTS_RAWID FROM ( "
				+ "	SELECT RAWID, TITLE, BOOK_NAME, SUBJECT_DT, OBJ_EVENT, "
				+ "	ROW_NUMBER() OVER(ORDER BY SUBJECT_DT DESC) RN, BOOK_RAWID, CONTENTS_RAWID FROM ( "
				+ "	    SELECT DISTINCT CH.RAWID, CM.TITLE, BM.BOOK_NAME, "
				+ "	    TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, "
				+ "		CASE "
				+ "			WHEN CB.END_DT IS NULL THEN 'DISABLED' "
				+ "		END OBJ_EVENT, BM.RAWID BOOK_RAWID, CH.CONTENTS_RAWID"
				+ "	    FROM CLASS_HOMEWORK_TRX CH "
				+ "	    INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID "
				+ "	    INNER JOIN ( "
				+ "	        SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD "
				+ "	        FROM ACADEMY_MST AM "
				+ "	        INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "	        INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
				+ "	        INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID "
				+ "	        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD "
				+ "	        WHERE AM.RAWID = ? "
				+ "	    ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
				+ "		 INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID "
				+ "		 AND CB.END_DT >= SYSDATE "
				+ "	    WHERE CH.CLASS_RAWID = ? AND CH.DEL_YN = ? "
				+ "		 AND CH.SUBJECT_DT >= (SYSDATE - 7) "
				+ "	) "
				+ "	ORDER BY RN ) ";
			// With limit 0 the test is RN >= 0, which every row passes since RN starts at 1.
			// Otherwise RN <= limit keeps the newest entries by SUBJECT_DT.
			if(limit_cnt.equals("0"))
				sql = sql.concat("WHERE RN >= ? ");
			else
				sql = sql.concat("WHERE RN <= ? ");

			// Grouping by every selected column merges identical rows, and the final order puts
			// the oldest subject date first. SUBJECT_DT is a YYYY-MM-DD string here, so text order
			// matches date order.
			sql = sql.concat("GROUP BY RAWID, TITLE, BOOK_NAME, SUBJECT_DT, OBJ_EVENT ,BOOK_RAWID, CONTENTS_RAWID "
				+ " ORDER BY SUBJECT_DT ASC");

			// Four binds in marker order: academy, class, homework DEL_YN, then the limit.
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add("N");
			dataList.add(limit_cnt);
			rowset = das.select(null,sql,dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
}
