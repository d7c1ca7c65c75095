/*
 * Reads and writes academy member data for a web layer through the DAS3 data-access class, using
 * Oracle SQL (NVL, DECODE, DUAL, LISTAGG, SYSDATE). registBatch inserts a batch of students and
 * their first status transitions in one transaction. The other methods build a query with '?'
 * placeholders and return the rows that das.select gives back as a LinkedList of row maps. Every
 * method creates its own DAS3 from the configured database name before querying, so the methods
 * need no call order. Bind values go into a LinkedList<String> in exactly the order their
 * placeholders appear in the assembled text, which matters wherever a branch adds a placeholder.
 * The read methods log any exception and return their list as it stood, which is empty when the
 * select did not finish; registBatch returns 1 on commit and 0 after a rollback.
 */
package com.garvetec.bizwork.lms.membershipManage;

import com.garvetec.core.config.AppConfig;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * The warnings are suppressed mainly for the unchecked casts of rowset entries to
 * LinkedHashMap<String, String> that most methods make.
 */
@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class LmsMembershipManageDAO {
	
    /**
     * Instance Variable Section
     */
    private Logger logger = Logger.getLogger(this.getClass());
    // Every public method assigns a new DAS3 here before its queries, so the field holds whichever
    // instance the latest call on this object created.
    private DAS3 das = null;
	
	 /**
     * 회원 정보를 INSERT 해주는 메소드 
     * @param  req
     * @param  academy_code
     * @param  user_type
     * @param  userBatchList
     * @return int
     */
    public int registBatch(HttpServletRequest req,  String academy_code, String user_type, LinkedList<Object>userBatchList) {
    	// Stays 0 unless the commit completes; the catch block sets it to 0 again, so callers see
    	// only 1 for success and 0 for any failure.
    	int result = 0;
        String sql = "";
        LinkedHashMap<String, String> userList;
        // Two lists filled in step: each kept input row adds one USER_MST map and one
        // USER_STATUS_TRX map, both carrying the same new user id.
        LinkedList<LinkedHashMap<String, String>>batchList = new LinkedList<LinkedHashMap<String, String>>();
        LinkedList<LinkedHashMap<String, String>>batchList_trx = new LinkedList<LinkedHashMap<String, String>>();
        Connection conn    = null;
        
        try{
        	// This is the address of the machine running this code, and it is stored as USER_IP on
        	// every inserted user.
        	String localAddres =InetAddress.getLocalHost().getHostAddress();
        	
        	das = new DAS3(AppConfig.getInstance().getDBName()); 
        	// The connection from beginTrans is passed to every select and both batch inserts
        	// below, so the commit or rollback at the end covers both tables together.
        	conn = das.beginTrans();

          	// Each element is cast to a map; an element of another type throws ClassCastException,
          	// and the catch block then rolls back the whole batch.
          	for(int i=0; i<userBatchList.size(); i++){
            	userList = (LinkedHashMap<String, String>) userBatchList.get(i);
            	LinkedList<String>columnMap = new LinkedList<String>();
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> dataMapTrx = new LinkedHashMap<String, String>();
				LinkedList<Object> rowset = new LinkedList<Object>();
				
				// A row is skipped only when both its name and its userId equal these literals. A
				// row with no name or no userId makes equals throw, and the whole batch rolls
				// back.
				if(!userList.get("name").equals("테스트 ") || !userList.get("userId").equals("test12345")) {
				
					//회원아이디 생성
					sql = "SELECT RAWID, USER_MST_SEQ.nextval USER_RAWID FROM ACADEMY_MST WHERE RAWID= ? AND ORGANIZATION_TYPE_CD = ? ";
					// Binds follow the placeholder order, academy id first and then the configured
					// organization type. Each returned row also draws the next USER_MST_SEQ value,
					// which becomes the new user's id.
					columnMap.add(academy_code);
					columnMap.add(AppConfig.getInstance().getOrgCd());
					rowset = das.select(conn, sql, columnMap);
					
					// The loop leaves temp holding the last returned row. When no academy matches,
					// temp stays the empty map created above, and both ids read from it are null.
					for(int j=0; j<rowset.size(); j++){
		            	temp = (LinkedHashMap<String, String>) rowset.get(j);
		    		}
					
					// Values are read with lowercase keys even though the SQL aliases are
					// uppercase, so the row maps from das.select are keyed in lowercase.
					String rawid = temp.get("user_rawid");
					String academy_rawid = temp.get("rawid");
					String grade_name = userList.get("grade");
					String grade_code = "";
					
					// Maps the grade label to a code: the three label prefixes give E1 to E6, M1
					// to M3 and H1 to H3. A label matching none of them leaves grade_code as the
					// empty string.
					if(grade_name.equals("초1")) {
						grade_code = "E1";
					}else if(grade_name.equals("초2")){
						grade_code = "E2";
					}else if(grade_name.equals("초3")){
						grade_code = "E3";
					}else if(grade_name.equals("초4")){
						grade_code = "E4";
					}else if(grade_name.equals("초5")){
						grade_code = "E5";
					}else if(grade_name.equals("초6")){
						grade_code = "E6";
					}else if(grade_name.equals("중1")){
						grade_code = "M1";
					}else if(grade_name.equals("중2")){
						grade_code = "M2";
					}else if(grade_name.equals("중3")){
						grade_code = "M3";
					}else if(grade_name.equals("고1")){
						grade_code = "H1";
					}else if(grade_name.equals("고2")){
						grade_code = "H2";
					}else if(grade_name.equals("고3")){
						grade_code = "H3";
					}
					
					
					// Keys are USER_MST column names. Values come from the input map under its own
					// camel-case keys, for example userHp into SHELNUM and parentHp into
					// PARENTNUM.
					dataMap.put("RAWID", rawid);
					dataMap.put("ACADEMY_RAWID", academy_rawid);
					dataMap.put("NAME", userList.get("name"));
					dataMap.put("USER_ID", userList.get("userId"));
					dataMap.put("PASSWD", userList.get("pwd"));
					dataMap.put("GRADE_CD", grade_code);
					dataMap.put("ENNAME", userList.get("enName"));
					dataMap.put("EMAIL", userList.get("email"));
					dataMap.put("BIRTH_DT", userList.get("birthDt"));
					dataMap.put("SHELNUM", userList.get("userHp"));
					dataMap.put("PARENTNUM", userList.get("parentHp"));
					dataMap.put("TELNUM", userList.get("telNum"));
					// Every new user starts at status 01, which matches the 00 to 01 transition
					// written to USER_STATUS_TRX for the same user.
					dataMap.put("USER_STATUS_CD", "01");
					dataMap.put("DEL_YN", "N");	
					// The key joins a column name and a SQL expression with '+' and carries an
					// empty value; the RAWID key of the status row uses the same shape.
					dataMap.put("CREATE_DT+SYSDATE", "");	
					dataMap.put("USER_IP", localAddres);	
					dataMap.put("USER_TYPE_CD", "S");	
					
					batchList.add(dataMap);
					
					// Unlike the user row, whose id was fetched in advance, the status row's id
					// comes from this sequence expression at insert time.
					dataMapTrx.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", "");
					// Links the status row to the user inserted in the same batch through the
					// shared rawid.
					dataMapTrx.put("USER_RAWID", rawid);
					dataMapTrx.put("FROM_USER_STATUS_CD", "00");
					dataMapTrx.put("TO_USER_STATUS_CD", "01");
					dataMapTrx.put("CREATE_DT+SYSDATE", "");
					// The transition records the caller's user_type, while the user row itself
					// always gets USER_TYPE_CD 'S'.
					dataMapTrx.put("MODIFY_USER_TYPE", user_type);
					
					batchList_trx.add(dataMapTrx);
				}
            }
          	
          	//insert USER_MST
        	das.batchInsert(conn,"USER_MST", batchList);	
        	
        	//Insert USER_STATUS_TRX
        	das.batchInsert(conn,"USER_STATUS_TRX", batchList_trx);	
        
        	// The commit comes only after both batch inserts. If the second insert fails, the
        	// first is undone by the rollback in the catch block.
        	das.commit(conn);
        	result = 1;
        	
        } catch (Exception e){
        	result =0;
            e.printStackTrace();
            // Reached on any exception from the address lookup to the commit, so a partly built or
            // partly inserted batch is discarded.
            das.rollback(conn);
        } 
        return result;
    }
    /**
     * 반별 수강생 수를 불러오는 메소드
     * @param  academy_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> classStudentList(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String user_type, String user_rawid) {
    	// Returns one row per class with its student count, plus a synthetic unassigned row. For
    	// user_type "T" both the class list and the counts are limited to classes whose
    	// TUTOR_RAWID is user_rawid.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String> dataList = new LinkedList<String>(); 
    	das = new DAS3(AppConfig.getInstance().getDBName());
    	try {
    		String sql = "";
    		// The inner UNION ALL adds a row with id -1. CLASS_ORDER gives it 1 and real classes
    		// 2, so it sorts ahead of all class names.
    		sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */\n"
    				+ " SELECT UMC.CLASS_RAWID, UMC.CLASS_NAME  \n "
    				+ "         , NVL(CC.CLASS_CNT,0) AS CLASS_CNT \n "
    				+ "         , CLASS_ORDER \n "
    				+ "FROM ( \n "
    				+ "         SELECT CS.CLASS_RAWID, CS.CLASS_NAME  \n "
    				+ "                  , DECODE(CS.CLASS_RAWID , -1 , 1 , 2 ) AS CLASS_ORDER \n "
    				+ "         FROM ( \n "
    				+ "                 SELECT CM.RAWID AS CLASS_RAWID , CM.CLASS_NAME  \n "
    				+ "                 FROM CLASS_MST CM  \n "
    				+ "                 WHERE CM.ACADEMY_RAWID = ? ";
    		dataList.add(academy_rawid);
    		// The tutor branch adds a placeholder here and another in the count subquery, so
    		// dataList becomes academy, tutor, tutor, academy; for other types it is academy,
    		// academy.
    		if(user_type.equals("T")) {
    			sql+="\n                 AND CM.TUTOR_RAWID = ? ";
    			dataList.add(user_rawid);
    		}
    		sql+="\n                 AND CM.CLASS_KIND_CD = 'NC'  \n "
    				+ "                 AND CM.DEL_YN = 'N'  \n "
    				+ "                 AND CLASS_NAME IS NOT NULL \n "
    				+ "                 UNION ALL  \n "
    				+ "                 SELECT -1 AS CLASS_RAWID , '미편성' AS CLASS_NAME FROM DUAL \n"
    				+ "         )CS \n "
    				+ " )UMC  ";
    		// For tutors the INNER JOIN drops classes that have no counted students. For other
    		// types the LEFT JOIN keeps them, and NVL turns their missing count into 0.
    		if(user_type.equals("T")) {
    			sql+= "\n  INNER JOIN ( ";
    		}else {
    			sql+= "\n  LEFT JOIN ( ";
    		}
    		// In Oracle '' is NULL and DECODE treats two NULLs as equal, so students with no
    		// linked class are counted under -1, matching the unassigned row.
    		sql+= "\n          SELECT CLASS_RAWID, COUNT(CLASS_RAWID) AS CLASS_CNT \n "
    				+ "         FROM ( \n "
    				+ "                SELECT DECODE(CM.RAWID , '' , -1 , CM.RAWID )AS CLASS_RAWID \n "
    				+ "                FROM USER_MST UM \n "
    				+ "                LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID  AND CU.CLASS_KIND_CD = 'NC'  ";
    		// With the INNER JOIN, students without one of the tutor's classes drop out of the
    		// count entirely. No count then exists for -1, and the unassigned row disappears for
    		// tutors.
    		if(user_type.equals("T")) {
    			sql+= "\n             INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N' AND CM.TUTOR_RAWID = ? ";
    			dataList.add(user_rawid);
    		}else {
    			sql+= "\n             LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N'  ";
    		}
    		// Only active students are counted: not deleted, type 'S', and status other than 06.
    		sql+= "\n                WHERE UM.ACADEMY_RAWID = ? \n "
    				+ "                AND UM.DEL_YN = 'N' \n "
    				+ "                AND UM.USER_TYPE_CD = 'S' \n "
    				+ "                AND UM.USER_STATUS_CD <> '06' \n "
    				+ "                )GROUP BY CLASS_RAWID \n "
    				+ " ) CC ON CC.CLASS_RAWID = UMC.CLASS_RAWID  \n "
    				+ " ORDER BY CLASS_ORDER ,CLASS_NAME  ";

    		// This last bind fills the academy placeholder of the count subquery, which appears
    		// after any tutor placeholders.
    		dataList.add(academy_rawid);
    		rowset = das.select(null,sql,dataList);
    	}catch(Exception e) {
    		// A null user_type throws before the select; the error is logged and the empty list is
    		// returned.
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 회원 정보를 불러오는 메소드 
     * @param  academy_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> searchStudentList(String academy_rawid, String std_name) {
    	// Searches an academy's active students by partial name, with class membership resolved in
    	// the inner query.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String> dataList = new LinkedList<String>(); 
    	das = new DAS3(AppConfig.getInstance().getDBName());
    	try {
    		String sql = "";
    		//반편성이 여러개일때 이름만
    		sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */\n"
    				+ " SELECT DISTINCT RAWID, NAME , USER_ID \n "
    				+ " FROM(  \n "
    				+ "       SELECT UM.RAWID AS RAWID, UM.NAME AS NAME  \n "
    				+ "                , UM.USER_ID    \n "
    				+ "                , CM.RAWID AS CLASS_RAWID \n "
    				+ " \n"
    				+ "                , DECODE(CM.CLASS_NAME, '' , '미편성', CM.CLASS_NAME) AS CLASS_NAME \n "
    				+ "       FROM USER_MST UM \n "
    				+ "       LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID  \n "
    				+ "       LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n "
    				+ "       WHERE UM.ACADEMY_RAWID = ? \n "
    				+ "       AND UM.DEL_YN = 'N' \n "
    				+ " \n"
    				+ "       AND UM.USER_TYPE_CD = 'S' \n "
    				+ " \n"
    				+ "       AND UM.USER_STATUS_CD <>  '06' \n "
    				+ "       ) \n "
    				+ " WHERE NAME  LIKE '%' || ? || '%'   \n "
    				+ " ORDER BY NAME ASC  ";
    		
    		// The name is wrapped as '%' || ? || '%', so "Kim" matches any name containing Kim. An
    		// empty name becomes NULL in Oracle, which gives '%%' and matches every non-null name.
    		dataList.add(academy_rawid);
    		dataList.add(std_name);
    		// The outer SELECT DISTINCT drops the class columns, so a student linked to several
    		// classes appears only once.
    		rowset = das.select(null,sql,dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    
    /**
     * 반이 여러개일때 등록된 반들의 리스트를 불러오는 메소드
     * @param academy_rawid
     * @param std_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> studentDetail(String academy_rawid, String std_rawid, String month_yn, String class_rawid){
    	// Returns one detail row for a student, with all their classes joined into one column and
    	// a usage status. month_yn "Y" takes that status from the monthly transaction tables; any
    	// other value takes it from coupon data.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */");
    		query.append("\n  SELECT DISTINCT USER_RAWID, USER_NAME, USER_ID, PASSWD  ");
			query.append("\n          , GRADE_CD, GRADE_NAME  ");
			// LISTAGG over a partition by user gives every joined row the same full list, and the
			// outer DISTINCT then collapses them to one row. Commas are replaced with " / " for
			// display.
			query.append("\n          , REPLACE(LISTAGG( CLASS_TUTOR_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USER_RAWID),',',' / ') CLASS_NAME  ");
			query.append("\n          , ENNAME, EMAIL , BIRTH_DT, SHELNUM, PARENTNUM, TELNUM, CREATE_DT  ");
			query.append("\n          , ADDRESS  ");		
			query.append("\n          , USER_TYPE_CD  ");
			query.append("\n          , COMPANY_CNT  ");
			query.append("\n          , USE_STATUS AS USE_STATUS_CD  ");
    		
    		// USE_STATUS_CD keeps the raw code, and this DECODE turns it into a label. The two
    		// modes map the same codes differently; for example, 02 and 03 get different labels in
    		// each mode.
    		if(month_yn.equals("Y")) {
    			query.append("\n        , DECODE( USE_STATUS,'01','수강','02','수강예정', '03','미수강','04','미수강' ,'05','미수강','06','미수강' ,'07','미수강' ,'08','미수강' ,'09','수강중지예정', '10','퇴원' , '')  AS USE_STATUS  ");
    		}else {
    			query.append("\n        , DECODE( USE_STATUS,'01','수강','02','수강', '03','수강예정','04','미수강' ,'05','미수강','06','미수강' ,'07','미수강','08','수강중지예정', '10','퇴원' , '')  AS USE_STATUS  ");	
    		}
    		query.append("\n FROM (  ");
    		query.append("\n          SELECT UM.RAWID AS USER_RAWID  ");
			query.append("\n                   , UM.NAME AS USER_NAME  ");
    		query.append("\n                   , UM.USER_ID, UM.PASSWD  ");
    		query.append("\n                   , UM.GRADE_CD  ");
    		query.append("\n                   , CM3.DESCRIPTION AS GRADE_NAME  ");
    		query.append("\n                   , CM.RAWID AS CLASS_RAWID  ");
    		query.append("\n                   , CM.CLASS_NAME  ");
    		query.append("\n                   , NVL(TM.NAME, '') AS TUTOR_NAME   ");
    		// class_rawid is written into the SQL as a literal, with single quotes doubled so the
    		// literal stays closed. The class whose id equals it is shown as "Class(Tutor)"
    		// wrapped in <b> tags, and every other class appears unwrapped.
    		query.append("\n                   , DECODE(CM.RAWID , '"+String.valueOf(class_rawid).replace("'", "''")+"' , '<b>' || CM.CLASS_NAME ||'('||NVL(TM.NAME, '')||')</b>' , CM.CLASS_NAME ||'('||NVL(TM.NAME, '')||')' ) AS CLASS_TUTOR_NAME  ");
    		query.append("\n                   , UM.ENNAME, UM.EMAIL, TO_CHAR(UM.BIRTH_DT , 'YYYY-MM-DD') AS BIRTH_DT ");
    		query.append("\n                   , CASE    ");
    		// Formats landline numbers by length and prefix: nine digits starting 02 split 2-3-4,
    		// ten starting 02 split 2-4-4, other ten-digit numbers 3-3-4, and eleven 3-4-4. For
    		// example, 0212345678 becomes 02-1234-5678, and any other length gives NULL.
    		query.append("\n                            WHEN LENGTH(UM.TELNUM) = 9 AND SUBSTR(UM.TELNUM, 1,2) = '02'   ");
    		query.append("\n                                    THEN SUBSTR(UM.TELNUM, 1,2) || '-' || SUBSTR(UM.TELNUM, 3,3) || '-' || SUBSTR(UM.TELNUM, 6,4)  ");
    		query.append("\n                            WHEN LENGTH(UM.TELNUM) = 10 AND SUBSTR(UM.TELNUM, 1,2) = '02'    ");
    		query.append("\n                                    THEN SUBSTR(UM.TELNUM, 1,2) || '-' || SUBSTR(UM.TELNUM, 3,4) || '-' || SUBSTR(UM.TELNUM, 7,4)   ");
    		query.append("\n                            WHEN LENGTH(UM.TELNUM) = 10  ");
    		query.append("\n                                    THEN SUBSTR(UM.TELNUM, 1,3) || '-' || SUBSTR(UM.TELNUM, 4,3) || '-' || SUBSTR(UM.TELNUM, 7,4)  ");
    		query.append("\n                            WHEN LENGTH(UM.TELNUM) = 11  ");
    		query.append("\n                                    THEN SUBSTR(UM.TELNUM, 1,3) || '-' || SUBSTR(UM.TELNUM, 4,4) || '-' || SUBSTR(UM.TELNUM, 8,4)  ");
    		query.append("\n                     END TELNUM  ");
    		query.append("\n                   , CASE  ");
    		// Mobile and parent numbers use only the ten and eleven digit cases, so 01012345678
    		// becomes 010-1234-5678 and other lengths give NULL.
    		query.append("\n                             WHEN LENGTH(UM.SHELNUM) = 10   ");
    		query.append("\n                                     THEN SUBSTR(UM.SHELNUM, 1,3) || '-' || SUBSTR(UM.SHELNUM, 4,3) || '-' || SUBSTR(UM.SHELNUM, 7,4)  ");
    		query.append("\n                             WHEN LENGTH(UM.SHELNUM) = 11   ");
    		query.append("\n                                     THEN SUBSTR(UM.SHELNUM, 1,3) || '-' || SUBSTR(UM.SHELNUM, 4,4) || '-' || SUBSTR(UM.SHELNUM, 8,4)  ");
    		query.append("\n                     END SHELNUM   ");
    		query.append("\n                   , CASE  ");
    		query.append("\n                             WHEN LENGTH(UM.PARENTNUM) = 10  ");
    		query.append("\n                                     THEN SUBSTR(UM.PARENTNUM, 1,3) || '-' || SUBSTR(UM.PARENTNUM, 4,3) || '-' || SUBSTR(UM.PARENTNUM, 7,4)  ");
    		query.append("\n                             WHEN LENGTH(UM.PARENTNUM) = 11   ");
    		query.append("\n                                     THEN SUBSTR(UM.PARENTNUM, 1,3) || '-' || SUBSTR(UM.PARENTNUM, 4,4) || '-' || SUBSTR(UM.PARENTNUM, 8,4) ");
    		query.append("\n                     END PARENTNUM   ");
    		query.append("\n                   , UM.ADDRESS1 ||'  ' || UM.ADDRESS2 AS ADDRESS  ");
    		query.append("\n                   , TO_CHAR(UM.CREATE_DT , 'YYYY-MM-DD') AS CREATE_DT  ");
    		query.append("\n                   , UM.USER_TYPE_CD  ");
    		
    		
    		// The CASE branches are tested in order. User status 05 or 02 gives 10 first; then a
    		// missing apply date gives 03, a passed stop date 06, and a future apply date 02.
    		if(month_yn.equals("Y")) {
    			query.append("\n                   , CASE   ");
        		query.append("\n                           WHEN UM.USER_STATUS_CD = '05' THEN '10'  ");
    			query.append("\n                           WHEN UM.USER_STATUS_CD = '02' THEN '10'  ");
    			query.append("\n                           WHEN UMT.APPLY_DT IS NULL THEN '03'  ");
    			query.append("\n                           WHEN UMT.STOP_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '06'  ");
    			query.append("\n                           WHEN UMT.APPLY_DT > SYSDATE  THEN '02'   "); 
    			// Code 09 needs an apply date that has already passed, STOP_YN 'Y' from the SK
    			// join, and no recent stop in STOP_END; otherwise the next branch gives 01.
    			query.append("\n                           WHEN UMT.APPLY_DT <= SYSDATE   AND NVL(STOP_YN,'N') = 'Y' AND NVL(STOP_CNT,'N') = 'N' THEN '09' ");
    			query.append("\n                           WHEN UMT.APPLY_DT <= SYSDATE   THEN '01'  ");
    			query.append("\n                           WHEN UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD  ");
    			query.append("\n                      END USE_STATUS  ");
    		}else {
    			query.append("\n                   , CASE   ");
        		query.append("\n                           WHEN UM.USER_STATUS_CD = '05' THEN '10'  ");
        		query.append("\n                           WHEN UM.USER_STATUS_CD = '02' THEN '10'  ");
    			// In coupon mode the first matching branch wins: up to five days after the apply
    			// date gives 01, from the sixth day 02, and a future apply date 03. A missing
    			// coupon or flag N gives 04, and flags M and C give 05 and 07.
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN UC.CP_APPLY_DT AND UC.CP_APPLY_DT + 5 THEN '01'  ");
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02'  ");
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03'  ");
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'N' AND UC.CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06'   ");
    			query.append("\n                           WHEN UC.RAWID IS NULL OR UC.CP_APPLY_YN = 'N' THEN '04'  ");
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'M' THEN '05'   ");
    			query.append("\n                           WHEN UC.CP_APPLY_YN = 'C' THEN '07'  ");
    			query.append("\n                      END USE_STATUS  ");
    		}
    		
    		// COMPANY_CNT comes from the CM2 join below and is NULL when the student has no total
    		// rows for the current month.
    		query.append("\n                , CM2.COMPANY_CNT ");
    		query.append("\n           FROM USER_MST UM   ");
    		query.append("\n           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CLASS_KIND_CD ='NC'   ");
    		query.append("\n           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID  AND CM.DEL_YN='N'  ");
    		
    		// USER_MONTH_MST is limited to rows created in the current month. Its transaction row
    		// supplies the APPLY_DT, STOP_DT and WORKED_BY values used by the month-mode CASE.
    		if(month_yn.equals("Y")) {
    			query.append("\n       LEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID AND TO_CHAR(UMM.CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM') ");
    			query.append("\n       LEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID ");
        		query.append("\n       LEFT JOIN (  ");
        		// Counts, per user, the stop-dated transactions of this academy's worker W from
        		// the current month onward. One such row gives 'Y', two give 'M', and any other
        		// count 'N'.
        		query.append("\n                     SELECT CASE WHEN CT = 1 THEN 'Y'  ");
    			query.append("\n                                        WHEN CT = 2 THEN 'M'   ");
    			query.append("\n                                ELSE 'N' END STOP_YN,USER_RAWID   ");
    			query.append("\n                      FROM(    ");
    			query.append("\n                               SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT    ");
    			query.append("\n                               FROM  USER_MONTH_TRX UMT    ");
    			query.append("\n                               WHERE UMT.STOP_DT IS NOT NULL AND TO_CHAR(UMT.CREATE_DT,'YYYY-MM') >= TO_CHAR(SYSDATE,'YYYY-MM') AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?   ");
    			query.append("\n                       )   ");
    			query.append("\n       )SK ON SK.USER_RAWID = UM.RAWID    ");
    			query.append("\n       LEFT JOIN (    ");
    			// STOP_CNT is 'Y' when a stop date plus one day falls between the first of the
    			// current month and today, for the same worker and academy.
    			query.append("\n                     SELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y'   ");
    			query.append("\n                                        ELSE 'N' END STOP_CNT,USER_RAWID   ");
    			query.append("\n                     FROM(    ");
    			query.append("\n                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT   ");
    			query.append("\n                             FROM  USER_MONTH_TRX UMT    ");
    			query.append("\n                             WHERE UMT.STOP_DT IS NOT NULL  ");
    			query.append("\n                             AND UMT.STOP_DT+1 BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01'     ");
    			query.append("\n                             AND TO_CHAR(SYSDATE,'YYYY-MM-DD')  ");
    			query.append("\n                             AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?  ");
    			query.append("\n                     )  ");
    			query.append("\n       )STOP_END ON STOP_END.USER_RAWID = UM.RAWID    ");
    			
    			// These two binds fill the academy placeholders of the SK and STOP_END subqueries,
    			// in that order.
    			dataList.add(academy_rawid);
    			dataList.add(academy_rawid);
    		}else {
    			query.append("\n           LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE =?   ");
    			// In coupon mode the only extra placeholder is the coupon type, which is read from
    			// the coupon.coupontypecd configuration property.
    			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
    		}
    		
    		
    		
    		query.append("\n           LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = UM.ACADEMY_RAWID AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01'  ");
    		query.append("\n           LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = UM.GRADE_CD    ");
    		query.append("\n           LEFT JOIN (   ");
    		// Counts this student's COUPON_MONTHLY_TOTAL_TRX rows for the current YYYYMM month at
    		// this academy.
    		query.append("\n                          SELECT CMT.USER_RAWID, CMT.ACADEMY_RAWID , COUNT(*) AS COMPANY_CNT  , CHECK_MONTH");
    		query.append("\n                          FROM COUPON_MONTHLY_TOTAL_TRX CMT   ");
    		query.append("\n                          WHERE CMT.USER_RAWID = ?    ");
    		query.append("\n                          AND ACADEMY_RAWID =?  ");
    		query.append("\n                          AND CHECK_MONTH = TO_CHAR(SYSDATE , 'YYYYMM')  ");
			query.append("\n                          GROUP BY CMT.USER_RAWID, CMT.ACADEMY_RAWID , CHECK_MONTH ");
    		query.append("\n           )CM2 ON CM2.ACADEMY_RAWID = UM.ACADEMY_RAWID AND CM2.USER_RAWID = UM.RAWID    ");
    		query.append("\n  WHERE UM.ACADEMY_RAWID =?   ");
    		query.append("\n  AND UM.RAWID = ?  ");
    		query.append("\n  AND UM.DEL_YN = 'N'  ");
    		query.append("\n  )");

    		// These binds follow the mode-specific ones. The first two fill the user and academy
    		// placeholders of CM2, and the last two fill the outer academy and student
    		// placeholders.
    		dataList.add(std_rawid);
    		dataList.add(academy_rawid);
    		dataList.add(academy_rawid);
    		dataList.add(std_rawid);
    		
    		rowset = das.select(null,query.toString(),dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    
        
    /**
     * 수강생 참여 기업 정보를 불러오는 메소드
     * @param academy_rawid
     * @param std_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> studentCompanyList(String academy_rawid, String std_rawid, String base_month ){
    	// First reads the academy's coin mode, then returns the student's per-day partner list for
    	// one month from the table that mode selects.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<Object>rowset2 = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	LinkedList<String>columnMap = new LinkedList<String>();
    	LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
    	String sql = "";
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		// COIN_YN is 'M' when PAY_CD is M. It is 'Y' when the SM coupon flag is set and its
    		// start date has passed, and 'N' otherwise.
    		sql = " SELECT  \n"
    				+ "             CASE WHEN PAY_CD = 'M' THEN 'M'  \n"
    				+ "	                  WHEN SM_COUPON_YN = 'Y' AND SM_COUPON_START_DT < SYSDATE THEN 'Y'  \n"
    				+ "	          ELSE 'N'  \n"
    				+ "             END COIN_YN  \n"
    				+ "    FROM ACADEMY_MST WHERE RAWID = ? ";	
    		
    		columnMap.add(academy_rawid);
    		rowset  = das.select(null,sql,columnMap);
    		// temp ends as the last row. If no academy matches, temp stays empty, coin_yn is null,
    		// and the equals call below throws, so an empty list is returned.
    		for(int i=0; i<rowset.size(); i++){
				temp = (LinkedHashMap<String, String>) rowset.get(i);
			}
    		
    		String coin_yn = temp.get("coin_yn");
    		
    		// Modes Y and M run the same query shape, over COUPON_USE_TRX and USER_MONTH_CASH_HST
    		// respectively. Any other value, including 'N', reads the daily partner report.
    		if(coin_yn.equals("Y")) {
    			sql = "/* use:WEB; method-name:" + this.getClass().getName() + "   coin_yn :  "+coin_yn+" */ \n"
        		+ "   SELECT USER_RAWID  \n "
        		+ "            , TO_CHAR(CREATE_DT, 'YYYY-MM-DD') AS  CHECK_DT  \n "
        		+ "            , REPLACE(NOW_TOTAL_USE,',',' / ') AS COMPANY_LIST    \n"  
        		+ "    FROM COUPON_USE_TRX  \n "
        		+ "    WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?   \n"        
        		+ "    AND TO_CHAR(CREATE_DT, 'YYYY-MM') = NVL( TO_CHAR(TO_DATE(SUBSTR(?, 1, 7), 'YYYY-MM') , 'YYYY-MM') ,TO_CHAR(SYSDATE , 'YYYY-MM'))  \n"
        		+ "    AND NOW_TOTAL_USE IS NOT NULL  \n"
        		+ "    ORDER BY CREATE_DT ";
        		
        		dataList.add(academy_rawid);
        		dataList.add(std_rawid);
        		// Only the first seven characters of base_month are parsed as YYYY-MM. When
        		// base_month is null, TO_DATE gives NULL and NVL falls back to the current month.
        		dataList.add(base_month);
    		}else if(coin_yn.equals("M")) {

    			sql = "/* use:WEB; method-name:" + this.getClass().getName()+ "   coin_yn :  "+coin_yn+" */"
    					+ "       SELECT USER_RAWID   \n"
    					+ "      , TO_CHAR(CREATE_DT, 'YYYY-MM-DD') AS CHECK_DT  \n"
    					+ "     , REPLACE(NOW_TOTAL_USE,',',' / ') AS COMPANY_LIST   \n"
    					+ "    FROM USER_MONTH_CASH_HST  \n"
    					+ "    WHERE ACADEMY_RAWID = ? AND USER_RAWID = ?   \n"        
    					+ "    AND TO_CHAR(CREATE_DT, 'YYYY-MM') = NVL( TO_CHAR(TO_DATE(SUBSTR(?, 1, 7), 'YYYY-MM') , 'YYYY-MM') ,TO_CHAR(SYSDATE , 'YYYY-MM'))  \n"
    					+ "    AND NOW_TOTAL_USE IS NOT NULL  \n"
    					+ "    ORDER BY CREATE_DT ";
        		
        		dataList.add(academy_rawid);
        		dataList.add(std_rawid);
        		dataList.add(base_month);    			
    			
    		}else {
        		
            	// The daily report is grouped per check date, and partner names are joined by
            	// XMLAGG in name order. SUBSTR from position 2 removes only the first character of
            	// the joined text.
            	sql = "/* use:WEB; method-name:" + this.getClass().getName()+ "   coin_yn :  "+coin_yn+" */ \n"
           		+" SELECT USER_RAWID, TO_CHAR(UD.CHECK_DT, 'YYYY-MM-DD') CHECK_DT,  \n"
           		+" SUBSTR(XMLAGG( XMLELEMENT(  x, ' / '||PM.NAME ) ORDER BY PM.NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_LIST,  \n"
           		+" COUNT(UD.COMPANY_CD) USE_CNT  \n"
           		+" FROM USER_DAILY_PARTNER_REPORT UD  \n"
           		+" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = UD.COMPANY_CD  \n"
           		+" WHERE UD.CHECK_DT BETWEEN ?||'-01' AND (ADD_MONTHS(TO_DATE(?||'-01', 'YYYY-MM-DD'), 1) -1) AND UD.USER_RAWID = ?  \n"
           		+" GROUP BY USER_RAWID, CHECK_DT ";   
           		
        		// base_month must be YYYY-MM here. Appending '-01' gives the month's first day,
        		// and ADD_MONTHS plus one, minus one day, gives its last day.
        		dataList.add(base_month);
        		dataList.add(base_month);
        		dataList.add(std_rawid);
    		}
    		
    		
    		
    		rowset2  = das.select(null,sql,dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset2;
    }
    
    /**
     * 반에 편성된 수강생 목록을 불러오는 메소드
     * @param  academy_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> viewStudentList(String academy_rawid, String class_rawid) {
    	// Lists an academy's active students whose active NC class equals class_rawid, ordered by
    	// name.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String> dataList = new LinkedList<String>(); 
    	try {
    		String sql = "";
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		// A student without an active NC class gets -1, so passing "-1" as class_rawid returns
    		// the unassigned students.
    		sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */\n"
    				+ "  SELECT USER_RAWID, USER_ID , USER_NAME , CLASS_RAWID  \n "
    				+ "  FROM (  \n "
    				+ " 	 SELECT  \n "
    				+ "                 UM.RAWID AS USER_RAWID \n "
    				+ " 				, UM.USER_ID \n "
    				+ " 				, UM.NAME AS USER_NAME \n"
    				+ " 			  , DECODE(CM.RAWID , '' , -1 , CM.RAWID) AS CLASS_RAWID\n"
    				+ " 	 FROM USER_MST UM \n "
    				+ "	     LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CLASS_KIND_CD ='NC' \n "
    				+ " 	 LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN ='N' \n"
    				+ " 	 WHERE UM.ACADEMY_RAWID = ? \n "
    				+ " 	 AND UM.DEL_YN = 'N' \n "
    				+ " 	 AND UM.USER_TYPE_CD = 'S' \n "
    				+ "       	AND UM.USER_STATUS_CD <> '06' \n"
    				+ "  ) WHERE CLASS_RAWID = ?  \n "
    				+ "  ORDER BY USER_NAME ASC  ";
    		
    		dataList.add(academy_rawid);
    		dataList.add(class_rawid);
    		
    		rowset = das.select(null,sql,dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 강사 정보를 불러오는 메소드 
     * @param  req
     * @param  academy_rawid
     * @param  search_name
     * @param  status
     * @param  search_type
     * @return LinkedList<Object>
     */
    public LinkedList<Object> teacherList(HttpServletRequest req, HttpServletResponse res,String academy_rawid, String search_name, String status, String search_type) {
    	// Lists an academy's tutors that are not deleted, with an optional name filter and a
    	// status filter chosen from status and search_type.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String> dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
    		query.append("\n   SELECT RAWID ");
    		query.append("\n            , NAME ");
    		query.append("\n            , USER_ID ");
    		query.append("\n            , TUTOR_STATUS_CD");
    		query.append("\n            , TUTOR_AUTH_CD ");
    		// NEW_GUBUN is 'NEW' when CREATE_DT compares greater than the YYYY-MM-DD text of seven
    		// days ago, and empty otherwise.
    		query.append("\n            , CASE WHEN TO_CHAR(SYSDATE-7,'YYYY-MM-DD') < CREATE_DT THEN 'NEW' ELSE '' END NEW_GUBUN");
    		query.append("\n   FROM TUTOR_MST ");
    		query.append("\n   WHERE ACADEMY_RAWID = ? ");
    		query.append("\n   AND DEL_YN='N'  ");
    		dataList.add(academy_rawid);
    		
    		// An empty search_name adds neither the condition nor its bind. A null value throws
    		// and is logged, and the empty list is returned.
    		if(!search_name.equals("")) {
    			query.append("\n   AND NAME LIKE '%' || ? || '%'      ");
    			dataList.add(search_name);
    		}
    		// An empty status, ALL, or search_type "name" allows statuses 00, 01 and 02, and 00
    		// allows 00 and 02. Any other status binds exactly; for example, status 01 with
    		// search_type "id" keeps only 01.
    		if(status.equals("")||status.equals("ALL")||search_type.equals("name")) { 
    		query.append("\n   AND TUTOR_STATUS_CD  IN ( '00' ,'01' ,'02') ");
    		}else if(status.equals("00")) {
    		query.append("\n   AND TUTOR_STATUS_CD IN ('00' , '02')   ");
    		}else {
    		query.append("\n   AND TUTOR_STATUS_CD = ?   ");
    		dataList.add(status);
    		}
    		query.append("\n   ORDER BY NAME ASC ");
    		
    		rowset = das.select(null, query.toString(), dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 강사 정보를 자세히 확인할때 불러오는 데이터 
     * @param academy_rawid
     * @param member_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> teacherDetail(String academy_rawid, String member_rawid){
    	// Returns one detail row for a tutor who is not deleted, including status and role labels
    	// and the names of the active NC classes that tutor teaches.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
    		query.append("\n   SELECT DISTINCT TM.RAWID, TM.NAME ");
    		query.append("\n            , TM.USER_ID, TM.PASSWD  ");
    		query.append("\n            , TM.EMAIL ");
    		query.append("\n                   , CASE  ");
    		// Mobile numbers with ten digits split 3-3-4 and those with eleven split 3-4-4; any
    		// other length gives NULL.
    		query.append("\n                            WHEN LENGTH(TM.SHELNUM) = 10 ");
    		query.append("\n                                    THEN SUBSTR(TM.SHELNUM, 1,3) || '-' || SUBSTR(TM.SHELNUM, 4,3) || '-' || SUBSTR(TM.SHELNUM, 7,4) ");
    		query.append("\n                            WHEN LENGTH(SHELNUM) = 11  ");
    		query.append("\n                                     THEN SUBSTR(TM.SHELNUM, 1,3) || '-' || SUBSTR(TM.SHELNUM, 4,4) || '-' || SUBSTR(TM.SHELNUM, 8,4) ");
    		query.append("\n                     END SHELNUM ");
    		query.append("\n            , TM.TUTOR_STATUS_CD ");
    		// Statuses 00 and 02 share one label, and any unlisted status or role code gives NULL.
    		query.append("\n            , DECODE(TM.TUTOR_STATUS_CD, '01', '승인', '00', '대기/삭제' , '02', '대기/삭제') AS TUTOR_STATUS");
    		query.append("\n            , TM.TUTOR_AUTH_CD ");
    		query.append("\n            , DECODE(TM.TUTOR_AUTH_CD, '00', '강사', '01', '관리자') AS TUTOR_AUTH ");
    		// The window LISTAGG gives each joined class row the full list separated by '/', and
    		// DISTINCT reduces the result to one row per tutor.
    		query.append("\n            , REPLACE(LISTAGG( CM.CLASS_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY TM.RAWID),',','/') AS CLASS_NAME ");
    		query.append("\n   FROM TUTOR_MST TM ");
    		query.append("\n   LEFT JOIN CLASS_MST CM ON TM.ACADEMY_RAWID = CM.ACADEMY_RAWID  AND TM.RAWID = CM.TUTOR_RAWID AND CM.DEL_YN='N' AND CM.CLASS_KIND_CD = 'NC'");
    		query.append("\n   WHERE TM.ACADEMY_RAWID = ? ");
    		query.append("\n   AND TM.RAWID = ?  ");
    		query.append("\n   AND TM.DEL_YN='N'  ");
    		
    		dataList.add(academy_rawid);
    		dataList.add(member_rawid);
    		
    		rowset = das.select(null, query.toString(), dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 강사의 체크 강의실 여부를 체크하는 데이터 
     * @param academy_rawid
     * @param member_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> teacherStatusCheck(String academy_rawid, String member_rawid){
    	// Returns the non-deleted classes of any kind except VC that member_rawid tutors; an empty
    	// list means there is no such class.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
    		query.append("\n   SELECT RAWID, CLASS_KIND_CD  ");
    		query.append("\n   FROM CLASS_MST  ");
    		query.append("\n   WHERE DEL_YN = 'N'  ");
    		query.append("\n   AND CLASS_KIND_CD != 'VC'  ");
    		query.append("\n   AND TUTOR_RAWID = ? ");
    		
    		
    		// Only the tutor id is bound, since the query has a single placeholder.
    		dataList.add(member_rawid);
    		
    		rowset = das.select(null, query.toString(), dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 반별 수강생 정보 
     * @param academy_rawid
     * @param member_rawid
     * @param class_rawid
     * @return LinkedList<Object>
     */
    public LinkedList<Object> getUserClassList(String academy_rawid, String member_rawid, String class_rawid){
    	// Returns each class link of one student in the academy, without the NC restriction used
    	// elsewhere, with -1 and the unassigned label when no active class matches.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
    		query.append("\n   SELECT UM.RAWID AS USER_RAWID   ");
    		query.append("\n            , UM.USER_ID  ");
    		query.append("\n            , UM.NAME AS USER_NAME  ");
    		query.append("\n            , NVL(CM.RAWID,-1) AS CLASS_RAWID    ");
    		query.append("\n            , NVL(CM.CLASS_NAME,'미편성') AS CLASS_NAME  ");
    		query.append("\n   FROM USER_MST UM   ");
    		query.append("\n   LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID   ");
    		query.append("\n   LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID  AND CM.DEL_YN='N'   ");
    		query.append("\n   WHERE UM.ACADEMY_RAWID = ?   ");
    		query.append("\n   AND UM.RAWID = ? ");
    		// DECODE yields the class id only for the link matching class_rawid and NULL for the
    		// rest. Oracle sorts NULLs last in ascending order, so the requested class comes
    		// first.
    		query.append("\n   ORDER BY DECODE(CU.CLASS_RAWID , ?  ,CU.CLASS_RAWID)  ");
    		
    		dataList.add(academy_rawid);
    		dataList.add(member_rawid);
    		dataList.add(class_rawid);
    		
    		rowset= das.select(null, query.toString(), dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
    /**
     * 학원 코드로 학원 정보를 갖고오는 메소드
     * @param  academy_code
     * @return LinkedList<Object>
     */
    public LinkedList<Object> getAcademyCode(String academy_code){
    	// Looks up an academy by its code among rows that are not deleted, have IS_USED 'A', and
    	// belong to the configured organization type.
    	LinkedList<Object>rowset = new LinkedList<Object>();
    	LinkedList<String>dataList = new LinkedList<String>();
    	StringBuffer query = new StringBuffer(32);
    	
    	try {
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		query.append("\n   SELECT CODE, ACADEMY_TYPE_CD, NAME , RAWID AS ACADEMY_RAWID  ");
    		// The address is returned only when DISPLAY_YN is 'Y'; otherwise DECODE gives '',
    		// which Oracle treats as NULL.
    		query.append("\n            , DECODE(DISPLAY_YN, 'Y', ADDRESS1 || ' ' || ADDRESS2, '') AS ADDRESS  ");
    		query.append("\n   FROM ACADEMY_MST  ");
    		query.append("\n   WHERE DEL_YN = 'N'  ");
    		query.append("\n   AND IS_USED = 'A'  ");
    		query.append("\n   AND CODE = ?   ");
    		query.append("\n   AND ORGANIZATION_TYPE_CD = ? ");
    		
    		dataList.add(academy_code);
    		dataList.add(AppConfig.getInstance().getOrgCd());
    		rowset = das.select(null, query.toString(), dataList);
    	}catch(Exception e) {
    		logger.error(e);
    	}
    	return rowset;
    }
}
