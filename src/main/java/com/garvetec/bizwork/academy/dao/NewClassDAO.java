/*
 * Reads and writes a class's textbook assignments: which books and curriculum book groups a class
 * uses, how many charged publishers and books are involved, and the class-to-book and
 * student-to-book link rows with their history rows. Most methods build SQL in a StringBuffer with
 * positional '?' markers and append the bind values to a LinkedList in the same order, then run it
 * through the inherited select, execute and delete helpers on the shared das and conn.
 * Comma-separated id lists from requests are inlined into IN (...) clauses, and an empty list is
 * replaced by a placeholder id such as 0 or -1 so the SQL still parses. The delete flows end by
 * handing the removed link or series to deleteHomeWork, which retires the matching homework.
 */
package com.garvetec.bizwork.academy.dao;

import com.garvetec.bizwork.academy.model.NewClassMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.DASAssistant;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Inherits das, conn and the select, execute, delete and rollback helpers from ObjectDAO; apart
 * from the logger and organ_franchise_cd this class adds no state, so every method depends on
 * whichever DAS3 and Connection the instance currently holds.
 */
public class NewClassDAO extends ObjectDAO  {
    private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Leaves das and conn to ObjectDAO's defaults; several getter methods further down assign a
	 * fresh DAS3 to das before they query.
	 */
	public NewClassDAO() {
		super();
	}
	/**
	 * Shares a caller's DAS3 and Connection, so consecutive calls on one instance and the
	 * das.rollback(conn) calls in the catch blocks all act on that one connection.
	 */
	public NewClassDAO(DAS3 das, Connection conn){
        super(das,conn);
    }
	

	/**
	 * Computed once per instance when it is constructed, by joining the configured organization
	 * code and franchise code with an underscore, for example "SR" and "N" give "SR_N".
	 */
	String organ_franchise_cd = AppConfig.getInstance().getOrgCd()+"_"+AppConfig.getInstance().getFranchiseCd();
	/**
	 * Returns the class name and grade label for one class; class_rawid comes from the request and
	 * academy_rawid from the caller, and they are bound in that order because ACADEMY_RAWID is the
	 * first marker in the WHERE clause.
	 */
	public LinkedList classInfo(HttpServletRequest req,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String class_rawid                = CommonUtil.voidNull(req.getParameter("class_rawid"));
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급정보*/");
		query.append("\n SELECT CLASS_NAME, get_code_name('GRADE_CD',GRADE_CD,'') GRADE_NAME  " );
		query.append("\n   FROM CLASS_MST " );
		query.append("\n  WHERE ACADEMY_RAWID = ? AND RAWID = ?");
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Lists the book rawids linked to a class whose book is live (DEL_YN 'N', CW_YN 'Y') and whose
	 * publisher has a PARTNER_CHARGE_MST row with CHARGE_YN 'Y' for the academy's organization
	 * type and franchise. academy_rawid is bound first because its marker sits in the ACADEMY_MST
	 * join, ahead of the class marker in WHERE.
	 */
	public LinkedList curriBookRawid(String class_rawid,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT BM.rawid " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' " );
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		// END_DT is compared with yesterday's date as text, so a link ending today still counts;
		// rows with curri_book_group_rawid -2, the marker value getBookList_aca attaches to
		// directly chosen books, are left out.
		query.append("\n  WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') and cb.curri_book_group_rawid not in (-2)  ");
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}

	/**
	 * Returns the distinct book rawids belonging to the given curriculum book groups through their
	 * non-deleted group links; curriRawid is a comma list placed straight into IN (...), and an
	 * empty string becomes IN (0) so the query yields no rows instead of failing to parse.
	 */
	public LinkedList selectCurriBookRawid(String curriRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n  SELECT DISTINCT BM.RAWID "); 
		query.append("\n  FROM CURRI_BOOK_GROUP_MST CBGM  " ); 
		query.append("\n  INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGRLM ON CBGRLM.CURRI_BOOK_GROUP_RAWID = CBGM.RAWID AND CBGRLM.DEL_YN = 'N' " ); 
		query.append("\n  INNER JOIN BOOK_MST BM ON CBGRLM.BOOK_CD = BM.BOOK_CD  " ); 
		if(curriRawid.equals("")){
			query.append("\n   WHERE CBGM.RAWID IN (0) AND CBGM.DEL_YN = 'N' " ); 
		}else{
			query.append("\n   WHERE CBGM.RAWID IN (" + curriRawid + ") AND CBGM.DEL_YN = 'N' " ); 
		}
		return select(query.toString(),dataList);
	}
	
	/**
	 * Same group-to-book path as selectCurriBookRawid but returns BOOK_CD paired with the group
	 * rawid, so a book shared by two groups comes back once per group.
	 */
	public LinkedList selectCurriBookCd(String curriRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n  SELECT DISTINCT CBGRLM.BOOK_CD ,CBGM.RAWID CURRI_BOOK_GROUP_RAWID "); 
		query.append("\n  FROM CURRI_BOOK_GROUP_MST CBGM  " ); 
		query.append("\n  INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGRLM ON CBGRLM.CURRI_BOOK_GROUP_RAWID = CBGM.RAWID AND CBGRLM.DEL_YN = 'N' " ); 
		query.append("\n  INNER JOIN BOOK_MST BM ON CBGRLM.BOOK_CD = BM.BOOK_CD  " ); 
		if(curriRawid.equals("")){
			query.append("\n   WHERE CBGM.RAWID IN (0) AND CBGM.DEL_YN = 'N' " ); 
		}else{
			query.append("\n   WHERE CBGM.RAWID IN (" + curriRawid + ") AND CBGM.DEL_YN = 'N' " ); 
		}
		return select(query.toString(),dataList);
	}
	
	/**
	 * Uses the same charged-publisher filter as curriBookRawid but returns each matching link's
	 * curri_book_group_rawid; there is no DISTINCT, so a group appears once per linked book.
	 */
	public LinkedList curriInsertBook(String class_rawid,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT cb.curri_book_group_rawid " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' " );
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n  WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') and cb.curri_book_group_rawid not in (-2)  ");
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	
	/**
	 * Returns every active book rawid linked to the class without the publisher-charge filter used
	 * by the neighbouring queries; class_rawid is bound before academy_rawid to match the WHERE
	 * order.
	 */
	public LinkedList classInsertBook(String class_rawid,String academy_rawid,String curriBookRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT BOOK_RAWID  " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n    WHERE CB.CLASS_RAWID = ? AND CB.ACADEMY_RAWID = ? AND END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')  " );
		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * CNT is the number of distinct charged publishers and BOOK_CNT the number of matching link
	 * rows for the class; unlike curriBookRawid this keeps links with group rawid -2.
	 */
	public LinkedList companyCnt(String class_rawid,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT COUNT(DISTINCT PM.COMPANY_CD) CNT,  COUNT(*) BOOK_CNT " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' " );
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n  WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	
	/**
	 * Adds two counts with UNION ALL and SUM: the first branch counts the class's charged books
	 * whose rawid is in classBookRawid, the second its charged links whose group is in
	 * curriBookGroupRawid. A publisher present in both branches is counted twice; for example
	 * branch results (CNT 2, BOOK_CNT 3) and (1, 2) give CNT 3 and BOOK_CNT 5.
	 */
	public LinkedList companyCnt(String class_rawid,String academy_rawid,String classBookRawid,String curriBookGroupRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT SUM(CNT) CNT , SUM(BOOK_CNT) BOOK_CNT FROM ( " );
		
		query.append("\n SELECT COUNT(DISTINCT PM.COMPANY_CD) CNT,  COUNT(*) BOOK_CNT " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' AND  BM.RAWID IN( ");  
		// An empty classBookRawid becomes IN(0) and an empty curriBookGroupRawid below becomes
		// IN(-1), so each branch then counts nothing instead of breaking the SQL.
		if(!classBookRawid.equals("")){
			query.append(classBookRawid);
		}else{
			query.append(0);
		}
		query.append(")");

		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n  WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
		query.append("\n UNION ALL ");
		query.append("\n SELECT COUNT(DISTINCT PM.COMPANY_CD) CNT,  COUNT(*) BOOK_CNT " );
		query.append("\n   FROM CLASS_BOOK_LINK_MST CB " );
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' " );
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n  WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') AND CB.CURRI_BOOK_GROUP_RAWID IN ( "); 
		if(!curriBookGroupRawid.equals("")){
			query.append(	curriBookGroupRawid);
		}else{
			query.append(	-1);
		}
		query.append("   )");
		
		query.append(")");

		// Each UNION ALL branch has its own academy and class markers, so the pair is bound twice
		// in the same academy-then-class order.
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * For one class returns company_cnt, the distinct publishers, and book_cnt, the distinct book
	 * names, among the listed books still active in the academy. The inner queries group by
	 * company or name per class before counting, so books A (publisher X, name N1), B (X, N2) and
	 * C (Y, N2) give company_cnt 2 and book_cnt 2. The left joins return null counts for a class
	 * with no such books.
	 */
	public LinkedList companyAndBookCnt(String class_rawid,String academy_rawid,String classBookRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String comma = ",";
		
		// An empty list becomes "0", which matches no book, keeping the two IN(...) clauses valid.
		if(classBookRawid.equals("")) classBookRawid = "0";
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"유료 사용출판사수*/");
		query.append("\n SELECT company_cnt CNT , book_cnt BOOK_CNT  ");
		query.append("\n  from class_mst cm  ");
		query.append("\n   left join (select count(company_cd) company_cnt ,class_rawid from ( ");
		query.append("\n  select company_cd, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
		query.append("\n   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
		query.append("\n    and  A.BOOK_RAWID=b.rawid and a.book_rawid in("+classBookRawid+") ");
		query.append("\n   and a.academy_rawid = ?");
		query.append("\n    group by company_cd, class_rawid ");
		query.append("\n   ) group by class_rawid) cnt1 on cnt1.class_rawid=cm.rawid ");
		query.append("\n    left join (select count(book_name) book_cnt ,class_rawid from ( ");
		query.append("\n   select book_name, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
		query.append("\n   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')  ");
		query.append("\n   and  A.BOOK_RAWID=b.rawid and a.book_rawid in("+classBookRawid+")");
		query.append("\n   and a.academy_rawid = ?");
		query.append("\n   group by book_name, class_rawid ");
		query.append("\n   ) group by class_rawid) cnt2 on cnt2.class_rawid = cm.rawid ");
		query.append("\n   where cm.academy_rawid = ? ");
		query.append("\n   and cm.rawid in (?) ");
		// Three academy binds feed the two subqueries and the outer WHERE in text order; the class
		// goes last and fills the single-value cm.rawid in (?).
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Counts class membership rows of kind 'NC' for the class, which the code treats as the number
	 * of students in it.
	 */
	public LinkedList userCnt(String class_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급에 속한 학생수*/");
		query.append("\n SELECT COUNT(*) CNT FROM CLASS_USER_LINK_MST  " );
		query.append("\n  WHERE CLASS_RAWID = ? AND CLASS_KIND_CD = 'NC' ");
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Builds the class's book list as NewClassMst objects. The CB source holds the active links
	 * (NEW_YN 'N') and, when bookListView is "All", unsaved candidates (NEW_YN 'Y', RAWID 0) from
	 * the chosen groups and single books. Each row is joined to book and series details, the group
	 * image, homework weekdays, the homework title range and, for study zone AN, the periodical
	 * homework schedule, then sorted with new candidates first.
	 */
	public ArrayList<NewClassMst> bookList(String class_rawid,String academy_rawid,String curri_book_group_mst_rawid,String insert_book_rawid,String bookListView,String study_zone_cd) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(64);
		// Empty id lists become "0" so the IN clauses in the "All" branch stay valid and simply
		// match nothing.
		if(curri_book_group_mst_rawid.equals(""))curri_book_group_mst_rawid = "0";
		if(insert_book_rawid.equals(""))insert_book_rawid="0";
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"도서목록(중복제거)*/");
		query.append("\n SELECT BM.RAWID, REPLACE(BM.STUDY_TYPE,'''','`') STUDY_TYPE, BM.COMPANY_NAME, " );
		// For study zone AN the series name stands in for the book name and the level is blank;
		// elsewhere single quotes in names are turned into backquotes.
		query.append("\n\t\tCASE WHEN STUDY_ZONE_CD= 'AN' THEN BM.SERIES_NAME ELSE REPLACE(BM.BOOK_NAME,'''','`') END BOOK_NAME, ");
		query.append("\n        CASE WHEN STUDY_ZONE_CD= 'AN' THEN '' ELSE GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') END LEVEL_CD,  " );
		query.append("\n        CB.START_DT, CB.END_DT, BM.COMPANY_CD, CHT.TITLE,"); 
		query.append("\n        CASE WHEN IMG.STUDY_ZONE_CD = 'AN' THEN HWP.HW_WEEKDAYS ELSE SUBJECT_DAY END SUBJECT_DAY, "); 
		query.append("\n        CASE WHEN IMG.STUDY_ZONE_CD = 'AN' THEN TO_CHAR(HWP.START_DT,'YYYY-MM-DD') ELSE CHT.CREATE_DT END CREATE_DT, " );
		query.append("\n        CASE WHEN IMG.STUDY_ZONE_CD = 'AN' THEN TO_CHAR(HWP.END_DT,'YYYY-MM-DD') ELSE MAX_SUBJECT_DT END MAX_SUBJECT_DT, ");
		query.append("\n        UNIT_CNT, CB.RAWID CLASS_BOOK_LINK_MST_RAWID,  ");
		query.append("\n         CASE WHEN STUDY_ZONE_CD= 'AN'  THEN 0 ELSE BM.TOTAL_UNIT END TOTAL_UNIT, ");
		query.append("\n        BM.BOOK_CD, NEW_YN, CB.CURRI_BOOK_GROUP_RAWID,  " );
		// A group rawid of 0 marks a book added on its own, whose image name is built from the
		// publisher and series codes plus ".jpg"; books that came from a group use the group's
		// image.
		query.append("\n        DECODE(CB.CURRI_BOOK_GROUP_RAWID,0,BM.COMPANY_CD||'_'||BM.SERIES_CD||'.jpg',IMG.IMAGE_NAME) IMAGE_NAME, IMG.USE_DEFAULT_IMAGE_YN,IMG.STUDY_ZONE_CD, BM.SERIES_RAWID ");
		query.append("\n   FROM (  SELECT RAWID, BOOK_RAWID,  TO_CHAR(START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(END_DT,'YYYY-MM-DD') END_DT, CURRI_BOOK_GROUP_RAWID, 'N' NEW_YN,CB.CREATE_DT   ");
		query.append("\n  \t\t     FROM CLASS_BOOK_LINK_MST CB ");
		query.append("\n\t\t    WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
		// Candidate rows get start today and end 120 days later, matching the period that
		// insertCurriClassBook stores when the same books are actually saved.
		if(bookListView.equals("All")){
			query.append("\n\t\t    UNION   ");
			query.append("\n \t\t\t(SELECT 0 RAWID, A.BOOK_RAWID,TO_CHAR(sysdate,'YYYY-MM-DD') START_DT, TO_CHAR(sysdate+120,'YYYY-MM-DD') END_DT,a.CURRI_BOOK_GROUP_RAWID,'Y' NEW_YN,SYSDATE CREATE_DT  ");
			query.append("\n               FROM ( ");
			query.append("\n\t\t   \t\t\t SELECT BM.RAWID BOOK_RAWID,CBGLM.CURRI_BOOK_GROUP_RAWID ");
			query.append("\n\t\t     \t\t   FROM BOOK_MST BM ");
			query.append("\n\t\t    \t INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGLM ON CBGLM.CURRI_BOOK_GROUP_RAWID IN ("+curri_book_group_mst_rawid+") AND BM.BOOK_CD = CBGLM.BOOK_CD AND CBGLM.DEL_YN = 'N'");
			query.append("\n\t\t              WHERE  BM.DEL_YN = 'N'  AND BM.CW_YN ='Y'");
			query.append("\n                      UNION  ");
			query.append("\n                     SELECT BM.RAWID BOOK_RAWID, 0 CURRI_BOOK_GROUP_RAWID  ");
			query.append("\n                       FROM BOOK_MST BM   ");
			query.append("\n                      WHERE BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' ");
			query.append("\n                        AND BM.RAWID IN ("+insert_book_rawid+"))a, ");
			query.append("\n                     (SELECT RAWID, BOOK_RAWID, CURRI_BOOK_GROUP_RAWID ");
			query.append("\n                        FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                       WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')) b        ");
			// Outer join with an IS NULL test keeps only candidates the class has not linked yet,
			// so an already assigned book is never listed twice as new.
			query.append("\n   \t\t\t WHERE  A.BOOK_RAWID=B.BOOK_RAWID(+) AND B.BOOK_RAWID IS NULL ) ");
			dataList.add(class_rawid);
		}
		query.append("\n\t\t) CB ");
		query.append("\n   INNER JOIN ( ");
		query.append("\n               SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, get_code_name('STUDY_CD',SM.STUDY_CD,'N')  STUDY_TYPE, PM.NAME COMPANY_NAME,  PM.COMPANY_CD, " );
		query.append("\n                      BM.TOTAL_UNIT, BM.BOOK_CD, BM.SERIES_CD, SM.RAWID SERIES_RAWID, SM.SERIES_NAME ");
		query.append("\n                 FROM BOOK_MST BM ");
		query.append("\n           INNER JOIN SERIES_MST SM ON SM.SERIES_CD=BM.SERIES_CD AND SM.DEL_YN = 'N'  AND SM.REG_YN = 'Y' ");
		query.append("\n           INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "); 
		query.append("\n                WHERE BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' ");
		query.append("\n              ) BM ON BM.RAWID = CB.BOOK_RAWID "); 
		query.append("\n   LEFT JOIN ( ");
		query.append("\n              SELECT CBGLM.CURRI_BOOK_GROUP_RAWID,CBGLM.RAWID,CBGLM.BOOK_CD,CBGM.IMAGE_NAME,CBGLM.USE_DEFAULT_IMAGE_YN,CBGM.STUDY_ZONE_CD ");
		query.append("\n                FROM CURRI_BOOK_GROUP_LINK_MST CBGLM "); 
		query.append("\n          INNER JOIN CURRI_BOOK_GROUP_MST CBGM ON CBGM.RAWID = CBGLM.CURRI_BOOK_GROUP_RAWID "); 
		query.append("\n               WHERE CBGLM.DEL_YN = 'N' ");
		query.append("\n             ) IMG ON IMG.CURRI_BOOK_GROUP_RAWID = CB.CURRI_BOOK_GROUP_RAWID  AND IMG.BOOK_CD = BM.BOOK_CD ");
		query.append("\n   LEFT JOIN ( ");
		// Builds a comma list of weekday abbreviations on which common homework for each link
		// falls; rows are deduplicated and ordered by weekday number before LISTAGG runs.
		query.append("\n               SELECT DISTINCT CLASS_BOOK_LINK_MST_RAWID,LISTAGG(DY,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CLASS_BOOK_LINK_MST_RAWID)  SUBJECT_DAY ");
		query.append("\n                 FROM ( "); 
		query.append("\n                       SELECT DISTINCT CLASS_BOOK_LINK_MST_RAWID,TO_CHAR(SUBJECT_DT,'DY') DY, TO_CHAR(SUBJECT_DT, 'D')  ord");
		query.append("\n                         FROM CLASS_HOMEWORK_TRX "); 
		query.append("\n                        WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? AND COMMON_HOMEWORK_YN = 'Y' AND DEL_YN = 'N' ORDER BY CLASS_BOOK_LINK_MST_RAWID, ord ");
		query.append("\n                 ) ");
		query.append("\n               ) SD ON CB.RAWID = SD.CLASS_BOOK_LINK_MST_RAWID ");
		query.append("\n   LEFT JOIN ( ");
		// For each link, the titles of the homework rows holding the lowest and highest content
		// rawid are joined and the comma turned into '~', giving a range such as "Unit 1~Unit 9",
		// along with the creation date, latest subject date and homework row count.
		query.append("\n               SELECT DISTINCT REPLACE(LISTAGG(TITLE,',') OVER(PARTITION BY A.CLASS_BOOK_LINK_MST_RAWID),',','~') TITLE, A.CLASS_BOOK_LINK_MST_RAWID,TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(MAX_SUBJECT_DT,'YYYY-MM-DD') MAX_SUBJECT_DT, B.UNIT_CNT ");
		query.append("\n           \t     FROM CLASS_HOMEWORK_TRX A ");
		query.append("\n           INNER JOIN (SELECT class_book_link_mst_rawid,MIN(CONTENTS_RAWID) MIN_CONTENTS_RAWID , MAX(CONTENTS_RAWID) MAX_CONTENTS_RAWID, MAX(SUBJECT_DT) MAX_SUBJECT_DT,COUNT(*) UNIT_CNT ");
		query.append("\n                         FROM CLASS_HOMEWORK_TRX ");
		query.append("\n                        WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? AND COMMON_HOMEWORK_YN = 'Y' AND DEL_YN = 'N' ");
		query.append("\n                     GROUP BY CLASS_BOOK_LINK_MST_RAWID ) B ON A.CONTENTS_RAWID IN (MIN_CONTENTS_RAWID,MAX_CONTENTS_RAWID) ");
		query.append("\n                WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? AND COMMON_HOMEWORK_YN = 'Y' ");
		query.append("\n               ) CHT ON CB.RAWID = CHT.CLASS_BOOK_LINK_MST_RAWID ");
		query.append("\n   LEFT JOIN HW_PERIODICAL_TRX HWP ON HWP.SERIES_RAWID = BM.SERIES_RAWID AND HWP.DEL_YN = 'N' AND HWP.CLASS_RAWID = ?");
		query.append("\n \t\tORDER BY NEW_YN DESC,STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD ");
		// Bind order follows marker order: the CB link filter, then two class/academy pairs for
		// the homework subqueries, one more pair for CHT, then the periodical join. In "All" mode
		// class_rawid is added before this, and since both early markers take class_rawid the
		// shift leaves every value in place.
		dataList.add(class_rawid);
		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		LinkedList rowset = select(query.toString(),dataList);
		// DASAssistant maps the raw rows to NewClassMst instances, presumably by column name, so
		// renaming an alias in the SELECT changes which field gets filled.
		DASAssistant da = new DASAssistant(rowset);
   		return da.getList(NewClassMst.class);
	}
	
	/**
	 * Lists the content units of one book with their per-book unit count, an icon-prefixed title
	 * and PAST_SET_YN, which is 'O' when a student of the class has a homework submission for that
	 * unit dated within roughly the last month and 'X' otherwise. The caller's dataList must hold
	 * class_rawid then the book rawid, matching the two markers.
	 */
	public ArrayList<NewClassMst> classHomework(LinkedList dataList,String and,String andValue) throws Exception {
		StringBuffer query = new StringBuffer(32);
		if(andValue.equals(""))andValue="0";
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"도서단원목록*/");
		query.append("\n SELECT COUNT(*) OVER (PARTITION BY  BM.RAWID) TOTAL_UNIT,CM.RAWID, '<img src=''/images/sub/homework2/set_homework/icon/'||CM.STUDY_TYPE||'.gif''> '||CM.TITLE STEP2_TITLE, DECODE(PL.SUBJECT_DT, NULL, 'X', 'O') PAST_SET_YN, CM.UNIT_ORDER " ); 
		query.append("\n   FROM BOOK_MST BM " ); 
		query.append("\n  INNER JOIN CONTENTS_MST CM ON CM.UNIT_LEVEL = BM.BOOK_CD AND CM.DEL_YN = 'N' "); 
		query.append("\n   LEFT JOIN (     SELECT CONTENTS_RAWID, MAX(SUBJECT_DT) SUBJECT_DT     " );
		query.append("\n                     FROM USER_HOMEWORK_TRX "); 
		query.append("\n                    WHERE CLASS_RAWID = ? AND SUBJECT_DT > TO_CHAR(ADD_MONTHS(SYSDATE, -1) + 1, 'YYYY-MM-DD')     GROUP BY CONTENTS_RAWID ) PL ON PL.CONTENTS_RAWID = CM.RAWID "); 
		query.append("\n  WHERE BM.RAWID = ? "); 
		// and is an SQL operator such as IN or NOT IN placed before the andValue list; an empty
		// andValue was turned into "0" above so the clause parses, and with an empty operator the
		// clause is skipped.
		if(!and.equals("")){
			query.append("\n    AND CM.RAWID "+and+" ("+andValue+") "); 
		}
		query.append("\n  ORDER BY CM.UNIT_ORDER "); 
		
		LinkedList rowset = select(query.toString(),dataList);
		DASAssistant da = new DASAssistant(rowset);
   		return da.getList(NewClassMst.class);
	}
	
	/**
	 * Returns the recommended start and end units set on curriculum group links for a book, with
	 * their titles and the number of content units between them inclusive; the caller's dataList
	 * supplies one value, the book rawid.
	 */
	public LinkedList initUnit(LinkedList dataList) throws Exception {
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"권장단원*/");
		query.append("\n SELECT DISTINCT CBGLM.START_UNIT_ORDER ,CM.TITLE START_TITLE, CBGLM.END_UNIT_ORDER ,CM2.TITLE END_TITLE, " );
		query.append("\n         (SELECT COUNT(*) FROM CONTENTS_MST WHERE UNIT_LEVEL = BM.BOOK_CD AND UNIT_ORDER BETWEEN CM.UNIT_ORDER AND CM2.UNIT_ORDER ) CNT  "); 
		query.append("\n   FROM BOOK_MST BM  "); 
		// The group filter sits after "--", an SQL line comment that ends at the "\n" starting the
		// next appended line, so only the BM.RAWID marker below takes a bind value.
		query.append("\n  INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGLM ON CBGLM.BOOK_CD = BM.BOOK_CD --AND CBGLM.CURRI_BOOK_GROUP_RAWID = ? "); 
		query.append("\n  INNER JOIN CONTENTS_MST CM ON CM.UNIT_LEVEL = BM.BOOK_CD AND CM.DEL_YN = 'N' AND CM.UNIT_ORDER = CBGLM.START_UNIT_ORDER     "); 
		query.append("\n  INNER JOIN CONTENTS_MST CM2 ON CM2.UNIT_LEVEL = BM.BOOK_CD AND CM2.DEL_YN = 'N' AND CM2.UNIT_ORDER = CBGLM.END_UNIT_ORDER "); 
		query.append("\n  WHERE BM.RAWID = ? "); 

		return select(query.toString(),dataList);
	}

	
	
	/**
	 * Sets the same start and end date on every checked link; each chk_rawid value is split on '_'
	 * into link rawid, series rawid and study zone. For a three-part value ending in AN the
	 * class's series row is updated as well. The return value is the result of the last execute
	 * only.
	 */
	public int periodSave(HttpServletRequest req,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		int iResult = 0;
		String class_book_link_mst_rawid[]      = req.getParameterValues("chk_rawid");
		String txt_start_dt                     = CommonUtil.voidNull(req.getParameter("txt_start_dt"));
		String txt_end_dt                       = CommonUtil.voidNull(req.getParameter("txt_end_dt"));
		String class_rawid                       = CommonUtil.voidNull(req.getParameter("class_rawid"));
		StringBuffer query = new StringBuffer(32);
		String studyZoneCd[];
		// When no box is checked the parameter array is null, nothing runs and 0 is returned.
		if(class_book_link_mst_rawid != null){		
			for(int i = 0 ; i < class_book_link_mst_rawid.length ; i++){
				studyZoneCd = class_book_link_mst_rawid[i].split("_");
				for(int j = 0;(studyZoneCd.length == 3 && j < studyZoneCd.length);j++){
					if(studyZoneCd[2].equals("AN")){
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급시리즈 사용기간설정*/");
						query.append("\n UPDATE CLASS_SERIES_MST SET START_DT = ? , END_DT = ? WHERE SERIES_RAWID = ? " ); 
						query.append("\n    AND ACADEMY_RAWID = ? AND CLASS_RAWID = ? ");
						dataList.clear();
						dataList.add(txt_start_dt);
						dataList.add(txt_end_dt);
						dataList.add(studyZoneCd[1]);
						dataList.add(academy_rawid);
						dataList.add(class_rawid);
						iResult = execute(query.toString(),dataList);
					}
				}
				// The CLASS_BOOK_LINK_MST update runs for every value, using its first part; a
				// value with no '_' uses the whole string as the link rawid.
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"사용기간설정*/");
				query.append("\n UPDATE CLASS_BOOK_LINK_MST SET START_DT = ? , END_DT = ? WHERE RAWID = ? " ); 
				dataList.clear();
				dataList.add(txt_start_dt);
				dataList.add(txt_end_dt);
				dataList.add(studyZoneCd[0]);
				
				iResult = execute(query.toString(),dataList);
			}
		}
		return iResult;
	}
	
	
	/**
	 * Returns curriculum levels with their book groups packed into BOOK_INFO, where each group's
	 * fields are joined with '^' and groups with ','; RN numbers the rows within each level name.
	 * The bind list is built in marker order: academy twice when given, then category, then
	 * optional curriculum and level codes, then the configured org/franchise code when no academy
	 * is given.
	 */
	public LinkedList curriBookList(String curri_category_cd,String academy_rawid,String curri_level_cd,String level_cd) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		// Franchise code "WO" always uses category "ST", whatever the caller passed.
		if(AppConfig.getInstance().getFranchiseCd().equals("WO")){
			curri_category_cd = "ST";
		}
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"커리큘럼 도서목록*/");
		query.append("\n SELECT A.*, ROW_NUMBER() OVER (PARTITION BY LEVEL_NAME ORDER BY DISP_ORDER) RN ");
		query.append("\n   FROM ( SELECT  DISTINCT CLM.NAME LEVEL_NAME, CLM.DISP_ORDER,CBGM.CURRI_LEVEL_CD, CLM.STUDY_MONTH, CLM.GRADE,"); 
		query.append("\n\t\t          LISTAGG(STUDY_ZONE_CD||'^'||CBGM.NAME||'^'||CBGM.IMAGE_NAME||'^'||CBGM.RAWID||'^'||CBGM.RECOMMEND_YN||'^'||PM.NAME||'^'||CM2.NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD,CBGM.DISP_ORDER) BOOK_INFO, "); 
		query.append("\n\t\t          LISTAGG(CBGM.RAWID,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD,CBGM.DISP_ORDER) CURRI_BOOK_GROUP_MST_RAWID ");
		query.append("\n\t\t    FROM CURRI_BOOK_GROUP_MST CBGM ");
		query.append("\n\t  INNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD AND CLM.DEL_YN = 'N' ");
		query.append("\n\t  INNER JOIN CODE_MST CM ON CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD=CM.CODE ");
		query.append("\n\t   LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CW_LEVEL_CD=CM2.CODE ");
		query.append("\n       LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CBGM.COMPANY_CD ");
			// With an academy, groups must match that academy's organization/franchise pair and be
			// linked through its product group to a non-deleted series; both markers in this block
			// take academy_rawid.
			if(!academy_rawid.equals("")){
				query.append("\n      INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND ORGANIZATION_TYPE_CD||'_'||FRANCHISE_CD = CBGM.ORGAN_FRANCHISE_CD ");
				dataList.add(academy_rawid);
				query.append("\n /*홍길동 수석님 요청으로 추가함-제품으로 등록된 도서만 나와야 함,2012.06.07(김영희)*/ ");
				query.append("\n  INNER JOIN (SELECT CB.CURRI_BOOK_GROUP_RAWID ");
				query.append("\n                FROM ACADEMY_MST AM ");
				query.append("\n          INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
				query.append("\n          INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
				query.append("\n\t\t  INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");  
				query.append("\n\t\t  INNER JOIN SERIES_MST SM ON SM.DEL_YN = 'N' AND SM.RAWID = PL.SERIES_RAWID ");
				query.append("\n \t\t  INNER JOIN BOOK_MST BM ON SM.SERIES_CD = BM.SERIES_CD ");
				query.append("\n          INNER JOIN CURRI_BOOK_GROUP_LINK_MST CB ON CB.BOOK_CD = BM.BOOK_CD ");
				query.append("\n               WHERE AM.RAWID = ? ");
				query.append("\n            GROUP BY CB.CURRI_BOOK_GROUP_RAWID) PRO ON PRO.CURRI_BOOK_GROUP_RAWID=CBGM.RAWID ");
				query.append("\n /*홍길동 수석님 요청으로 추가함*/ ");
				dataList.add(academy_rawid);
			}
			query.append("\n\t\t   WHERE CBGM.CURRI_CATEGORY_CD = ?  AND CBGM.DEL_YN = 'N' AND CBGM.STUDY_ZONE_CD NOT IN ('AN','AM')");
			dataList.add(curri_category_cd);
			
			if(!curri_level_cd.equals("")){
				query.append("\n\t\t   AND CBGM.CURRI_LEVEL_CD = ? ");
				dataList.add(curri_level_cd);
			}
			if(!level_cd.equals("")){
				query.append("\n\t\t   AND CLM.LEVEL_CD = ? ");
				dataList.add(level_cd);	
			}
			// Without an academy the groups are matched to the configured code instead; when the
			// custom.temporg property is "Y" the organization part is replaced by "Y2", so
			// franchise "N" gives "Y2_N".
			if(academy_rawid.equals("")){
				query.append("\n  AND CBGM.ORGAN_FRANCHISE_CD = ? " );
				if(AppConfig.getInstance().getProperty("custom.temporg").equals("Y")){
					dataList.add("Y2"+"_"+AppConfig.getInstance().getFranchiseCd());
				}else{
					dataList.add(AppConfig.getInstance().getOrgCd() +"_"+AppConfig.getInstance().getFranchiseCd());
				}
			}
		query.append("\n\t\tORDER BY CLM.DISP_ORDER ");
		query.append("\n\t\t) A ");
		query.append("\n  ORDER BY DISP_ORDER ");
		// Logs the SQL with bind values mapped in through CommonUtil.mappingKey, so the debug line
		// shows the exact statement the DAO runs.
		logger.debug(CommonUtil.mappingKey(query.toString(), dataList));
		return select(query.toString(),dataList);
	}

	/**
	 * Lists the study zones used by the requested category's live groups, excluding AN and AM. CNT
	 * puts AP, AM, SL and SV in bucket 'A' and the rest in 'B', and ROW_CNT counts how many zones
	 * fall in each bucket.
	 */
	public LinkedList studyZone(HttpServletRequest req) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String curri_category_cd   = CommonUtil.voidNull(req.getParameter("curri_category_cd"));		
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학습영역코드*/");
		query.append("\n SELECT CODE, NAME, CODE_ORDER,CNT,COUNT(*) OVER (PARTITION BY CNT)  ROW_CNT  FROM ( ");
		query.append("\n \tSELECT DISTINCT CM.CODE,CM.NAME,CM.CODE_ORDER,CASE WHEN CM.CODE IN ('AP','AM','SL','SV') THEN 'A' ELSE 'B' END CNT ");
		query.append("\n   \t  FROM CURRI_BOOK_GROUP_MST CBGM ");
		query.append("\n  \t INNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD AND CLM.DEL_YN = 'N' ");
		query.append("\n     INNER JOIN CODE_MST CM ON CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD=CM.CODE ");
		query.append("\n     WHERE CBGM.CURRI_CATEGORY_CD = ? AND CBGM.DEL_YN = 'N' AND CBGM.STUDY_ZONE_CD NOT IN ('AN','AM') ");
		query.append("\n ) ");
		query.append("\n     ORDER BY CODE_ORDER ");
		dataList.add(curri_category_cd);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Lists live book groups of one study zone, ordered by display order; like curriBookList it
	 * filters by the academy's organization/franchise pair when an academy is given and otherwise
	 * by the configured code, and franchise "WO" forces category "ST".
	 */
	public LinkedList appleList(HttpServletRequest req,String academy_rawid,String study_zone_cd) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String curri_category_cd   = CommonUtil.voidNull(req.getParameter("curri_category_cd"));
		if(AppConfig.getInstance().getFranchiseCd().equals("WO")){
			curri_category_cd = "ST";
		}
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"Apple 도서목록*/");
		query.append("\n\t SELECT\tCBGM.NAME,CBGM.IMAGE_NAME,CBGM.RAWID,CBGM.RAWID CURRI_BOOK_GROUP_MST_RAWID ");
		query.append("\n       FROM CURRI_BOOK_GROUP_MST CBGM ");
		query.append("\n INNER JOIN CODE_MST CM ON CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD=CM.CODE ");
		if(!academy_rawid.equals("")){
			query.append("\n      INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND ORGANIZATION_TYPE_CD||'_'||FRANCHISE_CD = CBGM.ORGAN_FRANCHISE_CD ");
			dataList.add(academy_rawid);
		}
		// The category test follows "--" and ends at the next "\n", so it is an SQL comment and
		// only the study zone is bound here.
		query.append("\n\t\t   WHERE CBGM.DEL_YN = 'N' AND CBGM.STUDY_ZONE_CD = ? --CBGM.CURRI_CATEGORY_CD = ? ");
		dataList.add(study_zone_cd);
		if(academy_rawid.equals("")){
			query.append("\n  AND CBGM.ORGAN_FRANCHISE_CD = ? " );
			if(AppConfig.getInstance().getProperty("custom.temporg").equals("Y")){
				dataList.add("Y2"+"_"+AppConfig.getInstance().getFranchiseCd());
			}else{
				dataList.add(AppConfig.getInstance().getOrgCd() +"_"+AppConfig.getInstance().getFranchiseCd());
			}
		}
		query.append("\n\t\tORDER BY CBGM.DISP_ORDER ");
		return select(query.toString(),dataList);
	}
	
	/**
	 * Returns every group in category 'ET' whose name starts with "Apple Movie" plus at least one
	 * more character, since '_' is a single-character wildcard in LIKE; the statement has no
	 * markers, so select gets a null bind list.
	 */
	public ArrayList<NewClassMst> AppleMovieList(HttpServletRequest req,String study_zone_cd) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"Apple 도서목록*/");
		query.append("\n SELECT * FROM CURRI_BOOK_GROUP_MST WHERE NAME like 'Apple Movie_%%' AND CURRI_CATEGORY_CD = 'ET' ");
		
		LinkedList rowset = select(query.toString(),null);
		DASAssistant da = new DASAssistant(rowset);
   		return da.getList(NewClassMst.class);
	}
	
	/**
	 * Returns the selected groups for display. With no study zone each row is a book of a group
	 * with publisher, level and category names; with a study zone each row is the group itself.
	 * Either way only groups tied to the academy's product group through the PRO subquery are
	 * returned.
	 */
	public LinkedList curriInsertList(HttpServletRequest req,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String curri_book_group_mst_rawid   = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
		String study_zone_cd   = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
		String curriBookRawid   = CommonUtil.voidNull(req.getParameter("curriBookRawid"));
		String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
		
		// curriBookRawid is appended to the group list, for example groups "5,7" and "9" give
		// "5,7,9" and an empty group list gives "9"; toNumberList then keeps only integer tokens
		// before the list is placed in IN (...).
		if(!curriBookRawid.equals("")){
			if(!curri_book_group_mst_rawid.equals("")){
				curri_book_group_mst_rawid = curri_book_group_mst_rawid+","+curriBookRawid;
			}else{
				curri_book_group_mst_rawid = curri_book_group_mst_rawid+curriBookRawid;
			}
		}
		curri_book_group_mst_rawid = toNumberList(curri_book_group_mst_rawid);
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"선택도서목록*/");
		if(study_zone_cd.equals("")){
			query.append("\n SELECT CBGM.RAWID, BM.RAWID BOOK_RAWID , BM.BOOK_NAME, PM.NAME COMPANY_NAME ,'' STUDY_NAME ,CLM.NAME LEVEL_NAME, CLM.CURRI_CATEGORY_CD, CBGM.STUDY_ZONE_CD , IMAGE_NAME, "); 
			query.append("\n        GET_CODE_NAME('CATEGORY_CD',PRO.CATEGORY_CD,'N') CATEGORY_NM, GET_CODE_NAME('CW_LEVEL_CD', BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,BM.SERIES_CD ");
			query.append("\n  \t\t,CASE WHEN CM2.CODE IN ('AP','AM','SL','SV') THEN 'A' ELSE 'B' END CNT  ");
			query.append("\n   FROM CURRI_BOOK_GROUP_MST CBGM ");
			query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = 'STUDY_CD' AND CM.CODE = CBGM.STUDY_CD");
			query.append("\n INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD= CM2.CODE ");
			query.append("\n INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGRLM ON CBGRLM.CURRI_BOOK_GROUP_RAWID = CBGM.RAWID AND CBGRLM.DEL_YN = 'N'");
			query.append("\n INNER JOIN BOOK_MST BM ON CBGRLM.BOOK_CD = BM.BOOK_CD ");
			query.append("\n  LEFT JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD ");
		}else{
			query.append("\n SELECT CBGM.RAWID, IMAGE_NAME,CBGM.NAME,PM.NAME COMPANY_NM, CBGM.CURRI_CATEGORY_CD, CBGM.STUDY_ZONE_CD ");
			query.append("\n   FROM CURRI_BOOK_GROUP_MST CBGM ");	
		}
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = CBGM.COMPANY_CD ");
			// PRO ties each group to the academy's product group through series and books, and
			// also supplies the series CATEGORY_CD used for CATEGORY_NM in the detailed branch.
			query.append("\n INNER JOIN (SELECT CB.CURRI_BOOK_GROUP_RAWID ,SM.CATEGORY_CD ");
			query.append("\n               FROM ACADEMY_MST AM ");
			query.append("\n         INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n         INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
			query.append("\n         INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");  
			query.append("\n         INNER JOIN SERIES_MST SM ON SM.DEL_YN = 'N' AND SM.RAWID = PL.SERIES_RAWID "); 
			query.append("\n          LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD ");
			query.append("\n          LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD ");
			query.append("\n         INNER JOIN BOOK_MST BM ON SM.SERIES_CD = BM.SERIES_CD ");
			query.append("\n         INNER JOIN CURRI_BOOK_GROUP_LINK_MST CB ON CB.BOOK_CD = BM.BOOK_CD ");
			query.append("\n              WHERE AM.RAWID = ? ");
			query.append("\n    GROUP BY CB.CURRI_BOOK_GROUP_RAWID,SM.CATEGORY_CD) PRO ON PRO.CURRI_BOOK_GROUP_RAWID=CBGM.RAWID ");			
		
		query.append("\n  WHERE CBGM.RAWID IN ("+curri_book_group_mst_rawid+") AND CBGM.DEL_YN = 'N' ");
		// The sort key comes from the request and is appended only when every comma-separated part
		// passes isOrderByList.
		if(!sortKey.equals("") && isOrderByList(sortKey)) query.append("\n ORDER BY "+sortKey);
		// The only marker is AM.RAWID inside PRO, so academy_rawid is the single bind value on
		// both branches.
		dataList.add(academy_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Counts the distinct charged publishers and the book rows reached through the given groups
	 * for this academy; an empty list becomes "0", giving zero counts.
	 */
	public LinkedList curriInsertCnt(HttpServletRequest req,String academy_rawid,String curri_book_group_mst_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		if(curri_book_group_mst_rawid.equals(""))curri_book_group_mst_rawid = "0";
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"선택도서수*/");
		query.append("\n SELECT COUNT(DISTINCT COMPANY_CD) COMPANY_CNT, COUNT(*) BOOK_CNT FROM ( ");
		query.append("\n SELECT CBGM.RAWID, BM.COMPANY_CD ");
		query.append("\n   FROM CURRI_BOOK_GROUP_MST CBGM ");
		query.append("\n  INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGLM ON CBGLM.CURRI_BOOK_GROUP_RAWID=CBGM.RAWID AND CBGLM.DEL_YN = 'N' ");
		query.append("\n  INNER JOIN BOOK_MST BM ON BM.BOOK_CD=CBGLM.BOOK_CD ");
		query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
		query.append("\n  INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n  INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n  WHERE CBGM.RAWID IN ("+curri_book_group_mst_rawid+") AND CBGM.DEL_YN = 'N' ");
		query.append("\n ) ");
		dataList.add(academy_rawid);
		return select(query.toString(),dataList);
	}
	
	
	/**
	 * Counts publishers that the chosen groups would add to the class: charged publishers of the
	 * groups' live books minus those the class already uses through its active links. The outer
	 * join with IS NULL keeps only publishers absent from the class; binds are academy for each
	 * side, then the class.
	 */
	public LinkedList companySelectCnt(HttpServletRequest req,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String curri_book_group_mst_rawid   = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
		// toNumberList drops non-numeric tokens and returns "0" for an empty list before the ids
		// go into IN (...).
		curri_book_group_mst_rawid = toNumberList(curri_book_group_mst_rawid);
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"선택도서중 초과 비교 출판사수*/");
		query.append("\n SELECT COUNT(DISTINCT A.COMPANY_CD) COMPANY_CNT ");
		query.append("\n   FROM ( ");
		query.append("\n        SELECT * FROM (   ");
		query.append("\n                       SELECT PM.COMPANY_CD, PM.NAME,CBGLM.CURRI_BOOK_GROUP_RAWID ");
		query.append("\n                         FROM BOOK_MST BM ");
		query.append("\n                   INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGLM ON CBGLM.CURRI_BOOK_GROUP_RAWID IN ("+curri_book_group_mst_rawid+") AND BM.BOOK_CD = CBGLM.BOOK_CD AND CBGLM.DEL_YN = 'N' ");
		query.append("\n                   INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
		query.append("\n                   INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n                   INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n                        WHERE BM.DEL_YN = 'N' AND BM.CW_YN ='Y' ");
		query.append("\n        ) ");
		query.append("\n  )a, ");
		query.append("\n  (    SELECT DISTINCT PM.COMPANY_CD, PM.NAME ");
        query.append("\n         FROM CLASS_BOOK_LINK_MST CB ");
        query.append("\n   INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID  AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y'  ");
        query.append("\n   INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD  ");
        query.append("\n   INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' "); 
		query.append("\n   INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
		query.append("\n        WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')) b ");
		query.append("\n  WHERE A.COMPANY_CD=B.COMPANY_CD(+) AND B.COMPANY_CD IS NULL ");
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	
	/**
	 * Returns the highest number of distinct charged publishers any student of the class would
	 * have across all the classes they belong to, counting their current books plus every
	 * publisher of the candidate groups and single books. NVL turns a class with no matching rows
	 * into 0.
	 */
	public int checkCompanyCount(HttpServletRequest req,String academy_rawid) throws Exception {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		String sql = "";
		int returnInt = 0;
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String inset_group_mst_rawid   = "";
		if(req.getParameterValues("curriBookGroupRawid") != null){
			inset_group_mst_rawid      = CommonUtil.getCommaListInt(req.getParameterValues("curriBookGroupRawid"));
		}String curri_book_group_mst_rawid   = CommonUtil.getCommaListInt(req.getParameterValues("insertBookRawid"));
		
		// Placeholder 0 keeps both IN lists valid when the request carried no group or book ids.
		if(inset_group_mst_rawid.equals(""))inset_group_mst_rawid = "0";
		if(curri_book_group_mst_rawid.equals(""))curri_book_group_mst_rawid = "0";
		
		sql = "SELECT NVL(MAX(CNT), 0) MAX_CNT \n"
			+ "FROM ( \n"
			+ "    SELECT USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT \n"
			+ "    FROM ( \n"
			+ "        SELECT CLASS_RAWID, USER_RAWID \n"
			+ "        FROM CLASS_USER_LINK_MST \n"
			+ "        WHERE USER_RAWID IN ( \n"
			+ "            SELECT USER_RAWID FROM CLASS_USER_LINK_MST \n"
			+ "            WHERE CLASS_RAWID = ? \n"
			+ "        ) \n"
			+ "    ) CU  \n"
			+ "    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n"
			+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID OR (BM.COMPANY_CD IN (SELECT DISTINCT COMPANY_CD FROM CURRI_BOOK_GROUP_LINK_MST CBGLM \n"
			+ "                                                                              INNER JOIN BOOK_MST BM ON CBGLM.BOOK_CD = BM.BOOK_CD \n"
			+ "                                                                              WHERE CBGLM.CURRI_BOOK_GROUP_RAWID IN ("+inset_group_mst_rawid+") \n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   UNION \n"
			+ "                                                                             SELECT DISTINCT COMPANY_CD \n"
			+ "                                                                               FROM  BOOK_MST BM \n"
			+ "                                                                              WHERE BM.RAWID IN ("+curri_book_group_mst_rawid+"))) \n"
			+ "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
			+ "    INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n"
			+ "    INNER JOIN ACADEMY_MST AM ON  PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? \n"
			+ "    AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
			+ "    GROUP BY USER_RAWID \n"
			+ ") \n";

		dataList.add(class_rawid);
		dataList.add(academy_rawid);
		rowset = select(sql,dataList);
		// Result keys are read in lower case, as elsewhere in this class, so the MAX_CNT alias is
		// looked up as "max_cnt".
		if(rowset.size() != 0){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
			returnInt = Integer.parseInt(temp.get("max_cnt").toString());
		}
		return returnInt;
	}
	
	/**
	 * Saves a class's book choices in stages: optional series rows for study zone AN, group books
	 * and single books inserted into CLASS_BOOK_LINK_MST with a 120-day period, date changes from
	 * book_list/period_list applied with history rows, then the student links rebuilt. Any
	 * exception ends in das.rollback(conn) and a return of 0.
	 */
	public int insertCurriClassBook(HttpServletRequest req,String user_rawid,String user_type,String academy_rawid,String Book,String book_list,String period_list) {
		int iResult = 0;
		StringBuffer query = new StringBuffer(64);
		LinkedList dataList = new LinkedList();
		String insert_book_rawid;
		String class_series_YN = "NO";
		String class_book_YN = "NO";
		
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String inset_group_mst_rawid   = "";
		// Only Book "Curribook" reads group ids; for other values inset_group_mst_rawid stays
		// empty and the group insert below is skipped.
		if(Book.equals("Curribook")){
			if(req.getParameterValues("curriBookGroupRawid") != null){
				inset_group_mst_rawid      = CommonUtil.getCommaListInt(req.getParameterValues("curriBookGroupRawid"));
				// 그룹 156 포함여부 체크
				if(inset_group_mst_rawid.matches(".*156.*")){
					String[] array = new String[inset_group_mst_rawid.length()];
					array = inset_group_mst_rawid.split(",");
				
					for(int i =0;i<array.length;i++){
						if(array[i].equals("156")){
							class_series_YN = "OK";
							// 156은 그룹 목록에서 제외
							inset_group_mst_rawid = CommonUtil.removeValue(inset_group_mst_rawid, array[i]);
							break;
						}
					}
					if(!inset_group_mst_rawid.isEmpty()){
						class_book_YN = "OK";
					}
					
				}
				
			}
		}
		insert_book_rawid   = CommonUtil.getCommaListInt(req.getParameterValues("insertBookRawid"));
		String txt_start_dt                     = CommonUtil.voidNull(req.getParameter("txt_start_dt"));
		String txt_end_dt                       = CommonUtil.voidNull(req.getParameter("txt_end_dt"));
		String[] db_seriesRawid                     = req.getParameterValues("db_seriesRawid");
		String[] db_studyZoneCd                     = req.getParameterValues("db_studyZoneCd");
		if(insert_book_rawid.equals(""))insert_book_rawid="0";
		
		try{
			if(class_series_YN.equals("OK")){
				// db_studyZoneCd and db_seriesRawid are parallel arrays, so the same index picks a
				// series and its zone; only entries marked AN are handled here.
				for(int i  = 0 ; i < db_studyZoneCd.length; i++){
					if(db_studyZoneCd[i].equals("AN")){
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급시리즈 확인*/");
						query.append("\n  SELECT RAWID FROM CLASS_SERIES_MST WHERE SERIES_RAWID=? AND ACADEMY_RAWID = ? AND CLASS_RAWID = ? ");
						dataList.clear();
						dataList.add(db_seriesRawid[i]);
						dataList.add(academy_rawid);
						dataList.add(class_rawid);
						LinkedList rowset = select(query.toString(),dataList);
						// An existing series row for this class only gets its dates replaced; with
						// no other groups chosen the method returns right after, skipping the
						// class-book stages.
						if(rowset.size() > 0){
							query.setLength(0);
							query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급시리즈 사용기간 저장*/");
							query.append("\n UPDATE CLASS_SERIES_MST SET START_DT = ?, END_DT = ? ");
							query.append("\n  WHERE SERIES_RAWID = ? " ); 
							query.append("\n    AND ACADEMY_RAWID = ? AND CLASS_RAWID = ? ");
							dataList.clear();
							dataList.add(txt_start_dt);
							dataList.add(txt_end_dt);
							dataList.add(db_seriesRawid[i]);
							dataList.add(academy_rawid);
							dataList.add(class_rawid);
							iResult = 0;
							iResult = execute(query.toString(),dataList);
							if(class_book_YN.equals("NO")){
								return iResult;
							}
						}else{
							// A new series row is followed by a student history row per class
							// member and a full rebuild of USER_BOOK_LINK_MST for the class from
							// its series rows, all using the fixed book rawid 13581.
							query.setLength(0);
							query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급시리즈 신규등록*/");
							query.append("\n INSERT INTO CLASS_SERIES_MST (RAWID,ACADEMY_RAWID,CLASS_RAWID,CREATE_DT,CREATED_BY,CREATE_TYPE_CD,SERIES_RAWID,START_DT,END_DT) ");
							query.append("\n  (SELECT SEQ_CLASS_SERIES_MST.NEXTVAL,?,?,SYSDATE,?,?,?,?,? FROM DUAL ) "); 
							dataList.clear();
							dataList.add(academy_rawid);
							dataList.add(class_rawid);
							dataList.add(user_rawid);
							dataList.add(user_type);
							dataList.add(db_seriesRawid[i]);
							dataList.add(txt_start_dt);
							dataList.add(txt_end_dt);
							iResult = 0;
							iResult = execute(query.toString(),dataList);
							query.setLength(0);
							query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
							query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,MODIFY_TYPE) "); 
							query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CM.ACADEMY_RAWID, CM.CLASS_RAWID,CU.USER_RAWID,13581 BOOK_RAWID,CM.START_DT,CM.END_DT,SYSDATE,?,?,'C' "); 
							query.append("\n    FROM CLASS_USER_LINK_MST CU "); 
							query.append("\n   INNER JOIN CLASS_SERIES_MST CM ON CM.CLASS_RAWID = CU.CLASS_RAWID "); 
							query.append("\n   WHERE CU.CLASS_RAWID = ? ) "); 
							dataList = new LinkedList();
							dataList.add(user_rawid);
							dataList.add(user_type);
							dataList.add(class_rawid);
							iResult = execute(query.toString(),dataList);
							dataList = new LinkedList();
							dataList.add(class_rawid);
							
							// Deletes every student link of the class before the insert below
							// recreates them, so the insert does not add duplicates of links that
							// already exist.
							delete("USER_BOOK_LINK_MST","WHERE CLASS_RAWID = ?", dataList);
							
							query.setLength(0);
							query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학생 도서 테이블 등록*/");
							query.append("\n INSERT INTO USER_BOOK_LINK_MST (RAWID,CLASS_BOOK_LINK_MST_RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD) ");
							query.append("\n (SELECT SEQ_USER_BOOK_LINK_MST.NEXTVAL, CM.RAWID,CM.ACADEMY_RAWID, CM.CLASS_RAWID,CU.USER_RAWID,13581 BOOK_RAWID,CM.START_DT,CM.END_DT ,SYSDATE,?,?  "); 
							query.append("\n    FROM CLASS_USER_LINK_MST CU "); 
							query.append("\n   INNER JOIN CLASS_SERIES_MST CM ON CM.CLASS_RAWID = CU.CLASS_RAWID "); 
							query.append("\n   WHERE CU.CLASS_RAWID = ?) "); 
							dataList = new LinkedList();
							dataList.add(user_rawid);
							dataList.add(user_type);
							dataList.add(class_rawid);
							iResult = execute(query.toString(),dataList);
							
							if(class_book_YN.equals("NO")){
								return iResult;
							}
						}
					}
				}
			}
			dataList = new LinkedList();
			// Inserts one link per book of each chosen group, tagged with the group rawid and
			// running from now for 120 days.
			if(!inset_group_mst_rawid.equals("")){
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급도서등록*/");
				query.append("\n INSERT INTO CLASS_BOOK_LINK_MST (RAWID,ACADEMY_RAWID,CLASS_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,CURRI_BOOK_GROUP_RAWID) "); 
				query.append("\n (SELECT SEQ_CLASS_BOOK_LINK_MST.nextVal, ?, ?, A.BOOK_RAWID, SYSDATE, SYSDATE+120 ,SYSDATE,?,?,A.CURRI_BOOK_GROUP_RAWID  "); 
				query.append("\n    FROM ( "); 
				query.append("\n          SELECT BM.RAWID BOOK_RAWID, CBGLM.CURRI_BOOK_GROUP_RAWID "); 
				query.append("\n            FROM CURRI_BOOK_GROUP_LINK_MST CBGLM "); 
				query.append("\n           INNER JOIN BOOK_MST BM ON CBGLM.BOOK_CD = BM.BOOK_CD "); 
				query.append("\n           WHERE CBGLM.CURRI_BOOK_GROUP_RAWID IN ("+inset_group_mst_rawid+") AND CBGLM.DEL_YN = 'N'"); 
				query.append("\n          ) A "); 
				query.append("\n  ) "); 
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
				dataList.add(user_rawid);
				dataList.add(user_type);
				iResult = execute(query.toString(),dataList);
			}
			// Single books are stored with group rawid 0, which bookList later uses to build their
			// image name; the "0" placeholder is checked here so it is not inserted as a book.
			if(!insert_book_rawid.equals("") && !insert_book_rawid.equals("0")){
			dataList = new LinkedList();
			query.setLength(0);
			query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학급도서등록*/");
			query.append("\n INSERT INTO CLASS_BOOK_LINK_MST (RAWID,ACADEMY_RAWID,CLASS_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,CURRI_BOOK_GROUP_RAWID) "); 
			query.append("\n (SELECT SEQ_CLASS_BOOK_LINK_MST.nextVal, ?, ?, A.BOOK_RAWID, SYSDATE, SYSDATE+120 ,SYSDATE,?,?,A.CURRI_BOOK_GROUP_RAWID  "); 
			query.append("\n    FROM ( "); 
			query.append("\n          SELECT BM.RAWID BOOK_RAWID, 0 CURRI_BOOK_GROUP_RAWID FROM BOOK_MST BM WHERE BM.RAWID IN ("+insert_book_rawid+") "); 
			query.append("\n          ) A "); 
			query.append("\n  ) "); 
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(user_rawid);
			dataList.add(user_type);
			iResult = execute(query.toString(),dataList);
        	}
			dataList.clear();

			// Applies period edits: book_list and period_list are parallel comma lists, each
			// period written as "start~end", matched to the class's current links by book rawid.
			try {
				String sql = "";
				String arrBookList[] = book_list.split(",");
				String arrPeriodList[] = period_list.split(",");
				
				LinkedHashMap<String, LinkedHashMap<String,String>> saveListMap = new LinkedHashMap<String, LinkedHashMap<String,String>>();
				LinkedList<LinkedHashMap<Object, Object>> cblhList = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedHashMap<Object, Object>> cblmUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
				LinkedList<LinkedList<String>> cblmUpdateDataList = new LinkedList<LinkedList<String>>();
				// Replaces the inherited das with a new DAS3 instance, which the rest of this
				// method and later calls on this object then use.
				das = new DAS3("EN");
				
				sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				dataList.add(class_rawid);
				LinkedList rowset = das.select(null,sql, dataList);
				// Indexes the class's current links by book rawid; a book linked twice keeps only
				// the last row read.
				for(int i=0; i<rowset.size(); i++){
					LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
					LinkedHashMap<String, String> resultData = new LinkedHashMap<String, String>();
					
					resultData.put("rawid", temp.get("rawid").toString());
					resultData.put("start_dt", temp.get("start_dt").toString());
					resultData.put("end_dt", temp.get("end_dt").toString());
					resultData.put("weekdays", CommonUtil.objectNull(temp.get("weekdays")));
					resultData.put("studytime_by_days", CommonUtil.objectNull(temp.get("studytime_by_days")));
					resultData.put("main_yn", CommonUtil.objectNull(temp.get("main_yn")));
					
					saveListMap.put(temp.get("book_rawid").toString(), resultData);
					
				}
				
				// An empty book_list splits into a single empty string, which this test treats as
				// "no edits" while still running the history insert below.
				if(!arrBookList[0].equals("")){
					for(int i=0; i<arrBookList.length; i++){
						String start_dt = arrPeriodList[i].split("~")[0];
						String end_dt = arrPeriodList[i].split("~")[1];
						LinkedHashMap<Object, Object> cblmUpdateMap = new LinkedHashMap<Object, Object>();
						LinkedList<String> updateDataList = new LinkedList<String>();
						LinkedHashMap<String, String> resultData = saveListMap.get(arrBookList[i]);
						LinkedHashMap<Object, Object> cblhMap = new LinkedHashMap<Object, Object>();
						
					// A row is queued only when its start or end date differs from the stored one,
					// so resubmitting unchanged periods writes nothing.
					if(CommonUtil.compareDate(start_dt, resultData.get("start_dt"))!=0 || CommonUtil.compareDate(end_dt, resultData.get("end_dt"))!=0	){
							cblmUpdateMap.put("START_DT", start_dt);
							cblmUpdateMap.put("END_DT", end_dt);
							updateDataList.add(resultData.get("rawid"));
							
							cblmUpdateList.add(cblmUpdateMap);
							cblmUpdateDataList.add(updateDataList);
							
							// The RAWID and CREATE_DT entries put a database expression into the
							// key with a null value instead of a bound value; all other entries
							// are bound values.
							cblhMap.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
							cblhMap.put("ACADEMY_RAWID", academy_rawid);
							cblhMap.put("CLASS_RAWID", class_rawid);
							cblhMap.put("BOOK_RAWID", arrBookList[i]);
							cblhMap.put("START_DT",start_dt);
							cblhMap.put("END_DT", end_dt);
							cblhMap.put("CREATE_DT+SYSDATE", null);
							cblhMap.put("CREATE_BY", user_rawid);
							cblhMap.put("USER_TYPE_CD", user_type);
							cblhMap.put("WEEKDAYS", "");
							cblhMap.put("STUDYTIME_BY_DAYS", "");
							cblhMap.put("MAIN_YN", "");
							cblhMap.put("CLASS_BOOK_LINK_MST_RAWID", resultData.get("rawid"));
							cblhMap.put("ACTION_CD", "U");
							
							cblhList.add(cblhMap);
						}
					}
					// Each update map is paired with the one-element list at the same position in
					// cblmUpdateDataList, which fills the WHERE RAWID marker.
					das.batchUpdate(conn, "CLASS_BOOK_LINK_MST", cblmUpdateList, "WHERE RAWID = ?", cblmUpdateDataList);
				}
				
				das.batchInsert(conn, "CLASS_BOOK_LINK_HST", cblhList);
				
			}catch (Exception e) {
				das.rollback(conn);
				logger.error(e);
				throw e;
			}
			
			
			// The student rebuild runs only when the last execute result above equals 1; it copies
			// every class link to the students' history and recreates USER_BOOK_LINK_MST from
			// CLASS_BOOK_LINK_MST.
			if(iResult == 1){
				dataList.clear();
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,MODIFY_TYPE) "); 
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,CB.BOOK_RAWID,CB.START_DT,CB.END_DT,SYSDATE,?,?,'C' "); 
				query.append("\n    FROM CLASS_USER_LINK_MST CU "); 
				query.append("\n   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "); 
				query.append("\n   WHERE CU.CLASS_RAWID = ? ) "); 
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_rawid);
				iResult = execute(query.toString(),dataList);
				dataList = new LinkedList();
				dataList.add(class_rawid);
				delete("USER_BOOK_LINK_MST","WHERE CLASS_RAWID = ?", dataList);
				
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"학생 도서 테이블 등록*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_MST (RAWID,CLASS_BOOK_LINK_MST_RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD) ");
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_MST.nextVal, CB.RAWID,CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,CB.BOOK_RAWID,CB.START_DT,CB.END_DT ,SYSDATE,?,?  "); 
				query.append("\n    FROM CLASS_USER_LINK_MST CU "); 
				query.append("\n   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "); 
				query.append("\n   WHERE CU.CLASS_RAWID = ?) "); 
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_rawid);
				iResult = execute(query.toString(),dataList);
			}
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
			iResult = 0;
		}
		return iResult;
	}
	
	
	
	
	/**
	 * Removes one link or series chosen by del_rawid. For a book outside zone AN it writes class
	 * and student history rows with action 'D', deletes the link and its student links, then
	 * retires the homework. For zone AN it records the series removal in CLASS_SERIES_TRX, deletes
	 * the series and student rows, then retires the periodical schedule. Returns deleteHomeWork's
	 * result, or 0 after a rollback.
	 */
	public int deleteCurriClassBook(HttpServletRequest req,String user_rawid,String user_type,String academy_rawid) {
		int iResult = 0;
		StringBuffer query = new StringBuffer(32);
		LinkedList dataList = new LinkedList();
		
		String class_book_link_mst_rawid   = CommonUtil.voidNull(req.getParameter("del_rawid")); 
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
		String series_rawid  = CommonUtil.voidNull(req.getParameter("series_rawid"));
		
		try{
			// History rows are selected from the link row itself, so they must be written before
			// the deletes below remove it.
			if(!class_book_link_mst_rawid.equals("") && !study_zone_cd.equals("AN")){
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO CLASS_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,CLASS_BOOK_LINK_MST_RAWID, ACTION_CD) ");
				query.append("\n (SELECT SEQ_CLASS_BOOK_LINK_HST.nextVal, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID,START_DT, END_DT,SYSDATE,?,?,RAWID, 'D' ");
				query.append("\n           FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ) ");
				
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = execute(query.toString(),dataList);
				
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,MODIFY_TYPE) ");
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,CB.BOOK_RAWID,CB.START_DT,CB.END_DT,SYSDATE,?,?,'D' ");
				query.append("\n    FROM CLASS_USER_LINK_MST CU ");
				query.append("\n   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID ");
				query.append("\n   WHERE CB.RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = 0;
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				
				delete("CLASS_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
				delete("USER_BOOK_LINK_MST","WHERE CLASS_BOOK_LINK_MST_RAWID = ?", dataList);
				iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
			}else if(study_zone_cd.equals("AN")){
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO CLASS_SERIES_TRX (RAWID,ACADEMY_RAWID,CLASS_RAWID,CREATE_DT,SERIES_RAWID,CREATE_TYPE_CD) ");
				query.append("\n (SELECT SEQ_CLASS_SERIES_TRX.nextVal,ACADEMY_RAWID,CLASS_RAWID,SYSDATE,?,? ");
				query.append("\n           FROM CLASS_SERIES_MST CM WHERE RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(series_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				delete("CLASS_SERIES_MST","WHERE RAWID = ?", dataList);
				
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,USER_TYPE_CD,MODIFY_TYPE) ");
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,13581,CB.START_DT,CB.END_DT,SYSDATE,?,'D' ");
				query.append("\n    FROM CLASS_USER_LINK_MST CU ");
				query.append("\n   INNER JOIN CLASS_SERIES_MST CB ON CB.RAWID = CU.RAWID ");
				query.append("\n   WHERE CU.RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = 0;
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				delete("USER_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
				iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
		}
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
			iResult = 0;
		}
		
		return iResult;
	}
	
	/**
	 * Deletes each checked item with the same steps as deleteCurriClassBook, after splitting its
	 * chk_rawid value on '_' into link rawid, series rawid and study zone. Returns the result of
	 * the last item processed, or 0 when nothing is checked.
	 */
	public int deleteChkCurriClassBook(HttpServletRequest req,String user_rawid,String user_type,String academy_rawid) {
		int iResult = 0;
		StringBuffer query = new StringBuffer(32);
		LinkedList dataList = new LinkedList();
		
		String class_rawid   = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String chk_rawid[]      = req.getParameterValues("chk_rawid");
		if(chk_rawid == null) return iResult;
		
		for(int i = 0 ; i < chk_rawid.length ; i++){
			String tmpCd[] = chk_rawid[i].split("_");
			String class_book_link_mst_rawid = "";
			String series_rawid="";
			String study_zone_cd = "";
			// A two-part value leaves the zone empty, so it takes the book branch; a value with
			// any other number of parts leaves every field empty and matches neither branch.
			if(tmpCd.length == 3){
				class_book_link_mst_rawid = tmpCd[0];
				series_rawid = tmpCd[1];
				study_zone_cd = tmpCd[2];
			}else if(tmpCd.length == 2){
				class_book_link_mst_rawid = tmpCd[0];
				series_rawid = tmpCd[1];
			}
			
			// Each item has its own try, so a failed item is rolled back and the loop carries on
			// with the next one.
			try{
				if(!class_book_link_mst_rawid.equals("") && !study_zone_cd.equals("AN")){
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
					query.append("\n INSERT INTO CLASS_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,CLASS_BOOK_LINK_MST_RAWID, ACTION_CD) ");
					query.append("\n (SELECT SEQ_CLASS_BOOK_LINK_HST.nextVal, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID,START_DT, END_DT,SYSDATE,?,?,RAWID, 'D' ");
					query.append("\n           FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ) ");
					
					dataList = new LinkedList();
					dataList.add(user_rawid);
					dataList.add(user_type);
					dataList.add(class_book_link_mst_rawid);
					iResult = execute(query.toString(),dataList);
					
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
					query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,MODIFY_TYPE) ");
					query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,CB.BOOK_RAWID,CB.START_DT,CB.END_DT,SYSDATE,?,?,'D' ");
					query.append("\n    FROM CLASS_USER_LINK_MST CU ");
					query.append("\n   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID ");
					query.append("\n   WHERE CB.RAWID = ? ) ");
					dataList = new LinkedList();
					dataList.add(user_rawid);
					dataList.add(user_type);
					dataList.add(class_book_link_mst_rawid);
					iResult = 0;
					iResult = execute(query.toString(),dataList);
					
					dataList = new LinkedList();
					dataList.add(class_book_link_mst_rawid);
					delete("CLASS_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
					delete("USER_BOOK_LINK_MST","WHERE CLASS_BOOK_LINK_MST_RAWID = ?", dataList);
					iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
				}else if(study_zone_cd.equals("AN")){
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
					query.append("\n INSERT INTO CLASS_SERIES_TRX (RAWID,ACADEMY_RAWID,CLASS_RAWID,CREATE_DT,SERIES_RAWID,CREATE_TYPE_CD) ");
					query.append("\n (SELECT SEQ_CLASS_SERIES_TRX.nextVal,ACADEMY_RAWID,CLASS_RAWID,SYSDATE,?,? ");
					query.append("\n           FROM CLASS_SERIES_MST CM WHERE RAWID = ? ) ");
					dataList = new LinkedList();
					dataList.add(series_rawid);
					dataList.add(user_type);
					dataList.add(class_book_link_mst_rawid);
					iResult = execute(query.toString(),dataList);
					
					dataList = new LinkedList();
					dataList.add(class_book_link_mst_rawid);
					delete("CLASS_SERIES_MST","WHERE RAWID = ?", dataList);
					
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
					query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,USER_TYPE_CD,MODIFY_TYPE) ");
					query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,13581,CB.START_DT,CB.END_DT,SYSDATE,?,'D' ");
					query.append("\n    FROM CLASS_USER_LINK_MST CU ");
					query.append("\n   INNER JOIN CLASS_SERIES_MST CB ON CB.RAWID = CU.RAWID ");
					query.append("\n   WHERE CU.RAWID = ? ) ");
					dataList = new LinkedList();
					dataList.add(user_type);
					dataList.add(class_book_link_mst_rawid);
					iResult = 0;
					iResult = execute(query.toString(),dataList);
					
					dataList = new LinkedList();
					dataList.add(class_book_link_mst_rawid);
					delete("USER_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
					iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
			}
				
			}catch(Exception e){
				das.rollback(conn);
			}
		}
	return iResult;
	}
	/**
	 * Deletes the class's links to the books in delete_book_list, looking up each link's series
	 * and study zone first and then running the same branch logic as deleteCurriClassBook for
	 * every link found. One try covers the whole loop, so the first failure rolls back and skips
	 * the rest.
	 */
	public int newDeleteChkCurriClassBook(HttpServletRequest req,String user_rawid,String user_type,String academy_rawid,String delete_book_list) {
		int iResult = 0;
		StringBuffer query = new StringBuffer(32);
		LinkedList dataList = new LinkedList();
		String class_rawid   = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String book_rawid      = CommonUtil.voidNull(req.getParameter("class_rawid")); 
		
		String sql = "";
		
		
		String class_book_link_mst_rawid = "";
		String series_rawid="";
		String study_zone_cd = "";
		
		try{
			
			sql = "\n SELECT SM.RAWID SEREIS_RAWID ,CB.RAWID CLASS_BOOK_LINK_MST_RAWID ,CBG.STUDY_ZONE_CD\n"
					+ " FROM CLASS_BOOK_LINK_MST CB \n"
					+ " INNER JOIN BOOK_MST BM ON CB.BOOK_RAWID = BM.RAWID \n"
					+ " INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ " LEFT JOIN CURRI_BOOK_GROUP_MST CBG ON CBG.RAWID = CB.CURRI_BOOK_GROUP_RAWID \n"
					+ " WHERE CB.BOOK_RAWID IN("+delete_book_list+") AND CB.CLASS_RAWID = ? ";
			
			// Only the class is bound; the book list is inlined into IN(...) above it.
			dataList.add(class_rawid);
			
			LinkedList rowset = das.select(null, sql, dataList);
			
			for(int j = 0; j < rowset.size(); j++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(j);
				class_book_link_mst_rawid = temp.get("class_book_link_mst_rawid").toString();
				series_rawid = temp.get("sereis_rawid").toString();
				// The group comes from a left join, so the zone may be null; objectNull reads it
				// without calling toString on a null value.
				study_zone_cd = CommonUtil.objectNull(temp.get("study_zone_cd"));
			
			
			if(!class_book_link_mst_rawid.equals("") && !study_zone_cd.equals("AN")){
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO CLASS_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,CLASS_BOOK_LINK_MST_RAWID, ACTION_CD) ");
				query.append("\n (SELECT SEQ_CLASS_BOOK_LINK_HST.nextVal, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID,START_DT, END_DT,SYSDATE,?,?,RAWID, 'D' ");
				query.append("\n           FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ) ");
				
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = execute(query.toString(),dataList);
				
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,CREATE_BY,USER_TYPE_CD,MODIFY_TYPE) ");
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,CB.BOOK_RAWID,CB.START_DT,CB.END_DT,SYSDATE,?,?,'D' ");
				query.append("\n    FROM CLASS_USER_LINK_MST CU ");
				query.append("\n   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID ");
				query.append("\n   WHERE CB.RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(user_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = 0;
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				delete("CLASS_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
				delete("USER_BOOK_LINK_MST","WHERE CLASS_BOOK_LINK_MST_RAWID = ?", dataList);
				iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
			}else if(study_zone_cd.equals("AN")){
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO CLASS_SERIES_TRX (RAWID,ACADEMY_RAWID,CLASS_RAWID,CREATE_DT,SERIES_RAWID,CREATE_TYPE_CD) ");
				query.append("\n (SELECT SEQ_CLASS_SERIES_TRX.nextVal,ACADEMY_RAWID,CLASS_RAWID,SYSDATE,?,? ");
				query.append("\n           FROM CLASS_SERIES_MST CM WHERE RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(series_rawid);
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				delete("CLASS_SERIES_MST","WHERE RAWID = ?", dataList);
				
				query.setLength(0);
				query.append("/* use:WEB; method-name:" + this.getClass().getName() +"History에 입력*/");
				query.append("\n INSERT INTO USER_BOOK_LINK_HST (RAWID,ACADEMY_RAWID,CLASS_RAWID,USER_RAWID,BOOK_RAWID,START_DT,END_DT,CREATE_DT,USER_TYPE_CD,MODIFY_TYPE) ");
				query.append("\n (SELECT SEQ_USER_BOOK_LINK_HST.nextVal, CB.ACADEMY_RAWID, CB.CLASS_RAWID,CU.USER_RAWID,13581,CB.START_DT,CB.END_DT,SYSDATE,?,'D' ");
				query.append("\n    FROM CLASS_USER_LINK_MST CU ");
				query.append("\n   INNER JOIN CLASS_SERIES_MST CB ON CB.RAWID = CU.RAWID ");
				query.append("\n   WHERE CU.RAWID = ? ) ");
				dataList = new LinkedList();
				dataList.add(user_type);
				dataList.add(class_book_link_mst_rawid);
				iResult = 0;
				iResult = execute(query.toString(),dataList);
				
				dataList = new LinkedList();
				dataList.add(class_book_link_mst_rawid);
				delete("USER_BOOK_LINK_MST","WHERE RAWID = ?", dataList);
				iResult = deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
				}
			}
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
		}
		
	return iResult;
	}
	
        /**
         * Soft-deletes homework with DEL_YN 'Y' instead of removing rows. For a book link outside
         * zone AN it first marks students' unsubmitted homework (SUBJECT_DT null) from the class's
         * common homework on that link, then the common homework itself. Otherwise it marks the
         * class's periodical homework schedule for the series. Returns the last execute result, or
         * 0 after a rollback.
         */
        public int deleteHomeWork(String class_book_link_mst_rawid,String class_rawid,String study_zone_cd,String series_rawid) {
	int iResult = 0;
	StringBuffer query = new StringBuffer(32);
	LinkedList dataList = new LinkedList();
	try{
		if(!class_book_link_mst_rawid.equals("") && !study_zone_cd.equals("AN")){
			query.setLength(0);
			query.append("/* use:WEB; method-name:" + this.getClass().getName() +"완료안된 사용자숙제 삭제*/");
			query.append("\n UPDATE USER_HOMEWORK_TRX SET DEL_YN = 'Y' ");
			query.append("\n  WHERE RAWID IN ( ");
			query.append("\n\t\t\t\t\tSELECT UH.RAWID FROM CLASS_HOMEWORK_TRX CH ");
			query.append("\n\t\t\t\t\t INNER JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID=CH.CLASS_RAWID AND UH.CLASS_HOMEWORK_TRX_RAWID = CH.RAWID ");
			query.append("\n\t\t\t\t\t   AND UH.CLASS_BOOK_LINK_MST_RAWID = CH.CLASS_BOOK_LINK_MST_RAWID AND UH.SUBJECT_DT IS NULL");
			query.append("\n\t\t\t         WHERE CH.CLASS_RAWID = ? AND COMMON_HOMEWORK_YN = 'Y'  AND CH.CLASS_BOOK_LINK_MST_RAWID = ? ");
			query.append("\n ) ");
			dataList = new LinkedList();
			dataList.add(class_rawid);
			dataList.add(class_book_link_mst_rawid);
			iResult = 0;
			iResult = execute(query.toString(),dataList);
			// The second update takes the same class and link markers in the same order, so
			// dataList is reused unchanged.
			query.setLength(0);
			query.append("/* use:WEB; method-name:" + this.getClass().getName() +"공통숙제 삭제*/");
			query.append("\n UPDATE CLASS_HOMEWORK_TRX SET DEL_YN = 'Y' ");
			query.append("\n  WHERE RAWID IN ( ");
			query.append("\n \t\t\t\t\tSELECT RAWID FROM CLASS_HOMEWORK_TRX ");
			query.append("\n\t\t\t\t     WHERE CLASS_RAWID = ? AND COMMON_HOMEWORK_YN = 'Y' AND CLASS_BOOK_LINK_MST_RAWID = ? ");
			query.append("\n ) ");
			iResult = 0;
			iResult = execute(query.toString(),dataList);
		}else{
			dataList = new LinkedList();
			dataList.add(class_rawid);
			dataList.add(series_rawid);
			query.setLength(0);
			query.append("/* use:WEB; method-name:" + this.getClass().getName() +"정기간행물 숙제예약 삭제*/");
			query.append("\n UPDATE HW_PERIODICAL_TRX SET DEL_YN = 'Y' ");
			query.append("\n  WHERE CLASS_RAWID = ? AND SERIES_RAWID = ?  ");
			iResult = 0;
			iResult = execute(query.toString(),dataList);
		}
	}catch(Exception e){
		das.rollback(conn);
	}
return iResult;
}
	
	/**
	 * Returns details of the listed books that belong to the academy's product series; an empty
	 * list becomes IN(0), which the RAWID > 0 test means returns no rows.
	 */
	public LinkedList insertBookList(String class_rawid,String academy_rawid,String accrueClassBookRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);

		query.append("\n SELECT BM.RAWID, BM.BOOK_NAME , BM.COMPANY_NAME, BM.STUDY_NAME, BM.LEVEL_NAME, BM.SERIES_NAME, BM.SERIES_CD ");
		query.append("\n     FROM (SELECT BM.RAWID, BM.BOOK_NAME, PM.NAME COMPANY_NAME, GET_CODE_NAME('STUDY_CD',SM.STUDY_CD,'N') STUDY_NAME, ");
		query.append("\n  \t\t\tGET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_NAME, SM.SERIES_NAME,BM.SERIES_CD, PM.COMPANY_CD  ");
		query.append("\n  \t\t\tFROM ACADEMY_MST AM ");
		query.append("\n  \tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
		query.append("\n  \tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID ");
		query.append("\n  \tINNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
		query.append("\n  \tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
		query.append("\n  \tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD");
		query.append("\n               WHERE AM.RAWID = ?) BM ");
		query.append("\n    WHERE BM.RAWID > 0 ");
		if(accrueClassBookRawid.equals("")){
			query.append("\n    AND BM.RAWID IN(0)");
		}else{
			query.append("\n    AND BM.RAWID IN("+accrueClassBookRawid+")");
		}
		
		dataList.add(academy_rawid);
		return select(query.toString(),dataList);
	}
	
	
	/**
	 * Counts distinct publishers and books among the given book rawids; an empty list becomes "0",
	 * giving zero for both.
	 */
	public LinkedList companyBookCnt(String selectCurriBookRawid)throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		if(selectCurriBookRawid.equals("")) selectCurriBookRawid = "0";
		query.append("\n SELECT COUNT(distinct COMPANY_CD) COMPANY_CNT, COUNT(rawid)BOOK_CNT  FROM BOOK_MST WHERE RAWID IN ("+selectCurriBookRawid+")");
		
		return select(query.toString(),dataList);
	}
	
	/**
	 * Lists the academy's product books for a search screen, or with a non-empty cnt wraps the
	 * same query to count distinct publisher names and rows. Study, level and publisher filters
	 * apply only when and is "NOT IN". The book rawid filter uses and as its operator against the
	 * merged insert list and applies only when classBookRawid is given.
	 */
	public LinkedList companyBookList(HttpServletRequest req,String class_rawid,String academy_rawid,String and,String cnt,String compayList,String curriBookRawid1,String classBookRawid)throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		String company_cd   = CommonUtil.voidNull(req.getParameter("company_cd"));
		String cw_level_cd  = CommonUtil.voidNull(req.getParameter("cw_level_cd"));
		String study_cd     = CommonUtil.voidNull(req.getParameter("study_cd"));
		String insert_book_rawid     = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
		String classBookRawid1     = CommonUtil.voidNull(req.getParameter("classBookRawid"));
		// Merges the caller's classBookRawid into the request value, for example "3,4" and "8"
		// give "3,4,8".
		if(!classBookRawid.equals("")){
			if(classBookRawid1.equals(""))classBookRawid1 = classBookRawid;
			else classBookRawid1 = classBookRawid1 + "," + classBookRawid;
		}
		String curriBookRawid     = CommonUtil.voidNull(req.getParameter("curriBookRawid"));
	
		if(!curriBookRawid1.equals(""))curriBookRawid = curriBookRawid1;
		String book_name     = CommonUtil.voidNull(req.getParameter("book_name"));
		// In list mode the class books are added to insert_book_rawid, so the IN/NOT IN filter
		// below also covers books already on the class.
		if(cnt.equals("") && !classBookRawid1.equals("")){
			if(!insert_book_rawid.equals(""))insert_book_rawid = insert_book_rawid+","+classBookRawid1;
			else insert_book_rawid = insert_book_rawid+classBookRawid1;
		}
		if(!cnt.equals("")){
			query.append("\n SELECT  COUNT(DISTINCT COMPANY_NAME) COMPANY_CNT, COUNT(*) BOOK_CNT FROM ( ");
		}
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"영역별 전체도서목록*/");
		query.append("\n SELECT BM.RAWID,BM.RAWID BOOK_RAWID, BM.BOOK_NAME , BM.COMPANY_NAME, BM.STUDY_NAME, BM.LEVEL_NAME, BM.SERIES_NAME, BM.SERIES_CD, BM.COMPANY_CD||'_'||BM.SERIES_CD||'.jpg' IMAGE_NAME ");
		query.append("\n   FROM (SELECT BM.RAWID, BM.BOOK_NAME, PM.NAME COMPANY_NAME, GET_CODE_NAME('STUDY_CD',SM.STUDY_CD,'N') STUDY_NAME, ");
		query.append("\n                     GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_NAME, SM.SERIES_NAME,BM.SERIES_CD, PM.COMPANY_CD     ");
		query.append("\n                FROM ACADEMY_MST AM ");
		query.append("\n               INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
		query.append("\n               INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID ");
		query.append("\n               INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
		if((!study_cd.equals("")) && and.equals("NOT IN")){
			// For org/franchise "SR_N" some study codes map to wider sets, such as SB also taking
			// LA and WM, or SC also taking the listed LG series; unmapped codes, and every other
			// org/franchise, bind the study code as a single value.
			if((AppConfig.getInstance().getOrgCd()+"_"+AppConfig.getInstance().getFranchiseCd()).equals("SR_N")){
				if(study_cd.equals("SB")){ 
					query.append("\n                                        AND SM.STUDY_CD IN ('SB','LA','WM') ");
				}else if(study_cd.equals("OT")){
					if(AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N")){
						if(InetAddress.getLocalHost().getHostAddress().equals("203.0.113.10")){
							query.append("\n                                    AND SM.STUDY_CD IN ('TL','TP', 'TF', 'TI', 'EU', 'NT') ");
						}else{
							query.append("\n                                    AND SM.STUDY_CD IN ('TL','TP', 'TF', 'TI', 'EU', 'NT') ");
						}
					}else{
						query.append("\n                                        AND SM.STUDY_CD IN ('TL','TP', 'TF', 'TI', 'EU', 'NT') ");
					}
				}else if(study_cd.equals("DC")){
					query.append("\n                                        AND SM.STUDY_CD IN ('DC','AM') ");
				} else if(study_cd.equals("SC")){
					query.append("\n                                        AND (SM.STUDY_CD = 'SC' or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLC01','CJLC02','CJLC03','CJLC04','CJLC05','CJLC06'))) ");
				}else if(study_cd.equals("SP")){
					query.append("\n                                        AND (SM.STUDY_CD = 'SP' or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLP')) ");
				}else if(study_cd.equals("GR")){
					query.append("\n                                        AND (SM.STUDY_CD = 'GR' or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLG')) ");
					
				}else if(study_cd.equals("RC")){
					query.append("\n                                        AND (SM.STUDY_CD = 'RC' or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLR01','CJLR02','CJLR03'))) ");
				}else if(study_cd.equals("SS")){
					query.append("\n                                        AND (SM.STUDY_CD = 'SS' or ( SM.STUDY_CD IN ('BA','CJ','SA'))) ");
				} else if(study_cd.equals("LL")){
					query.append("\n                                        AND (SM.STUDY_CD = 'LL' and SM.SERIES_CD IN ('SMNG','SMNG2','SMNG3','SMLL10','SMLL20')) ");
				}else{
					query.append("\n                                        AND SM.STUDY_CD = ? ");
					dataList.add(study_cd);
				}
			}else{
				query.append("\n                                        AND SM.STUDY_CD = ? ");
				dataList.add(study_cd);	
			}
		}
	
		query.append("\n               INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
		
		if(!cw_level_cd.equals("") && and.equals("NOT IN")){
			query.append("\n                                         AND BM.CW_LEVEL_CD = ? ");
			dataList.add(cw_level_cd);
		}
		
		query.append("\n               INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
		// Count mode keeps only publishers charged for the academy's organization type and
		// franchise; list mode shows all publishers.
		if(!cnt.equals("")){
		query.append("\n INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD ");
		}
			if(!company_cd.equals("") && and.equals("NOT IN")){
				query.append("\n                                         AND PM.COMPANY_CD = ? ");
				dataList.add(company_cd);
			}
		query.append("\n               WHERE AM.RAWID = ?) BM ");
		query.append("\n    WHERE BM.RAWID > 0 ");
		if(!classBookRawid.equals("")){
			query.append("\n    AND BM.RAWID "+and+" ("+toNumberList(insert_book_rawid)+") ");
		}
		if(!book_name.equals("")){
			// Single quotes in the search text are doubled before it is placed inside the LIKE
			// literal, so "O'Neil" becomes O''Neil.
			query.append("\n    AND BM.BOOK_NAME LIKE '%"+book_name.replace("'", "''")+"%' ");
		}
		if(!cnt.equals("")){
			query.append("\n ) ");
		}
		// Optional study, level and publisher values were added in text order above; the academy
		// marker comes last in the SQL text, so it is bound last.
		dataList.add(academy_rawid);
		return select(query.toString(),dataList);
	}
	/**
	 * Counts publishers that the requested single books would add to the class: charged publishers
	 * of those academy product books minus the class's current charged publishers, found with an
	 * outer join and IS NULL.
	 */
	public LinkedList companyBookCnt(HttpServletRequest req,String class_rawid,String academy_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String insert_book_rawid     = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
		insert_book_rawid = toNumberList(insert_book_rawid);
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"영역별  초과출판사 비교수*/");
		query.append("\n  SELECT COUNT(DISTINCT A.COMPANY_CD) COMPANY_CNT ");
		query.append("\n    FROM ( ");
		query.append("\n         SELECT BM.RAWID,PM.NAME COMPANY_NAME, PM.COMPANY_CD ");
		query.append("\n           FROM ACADEMY_MST AM ");
		query.append("\n     INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
		query.append("\n     INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID ");
		query.append("\n     INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
		query.append("\n     INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
		query.append("\n     INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD  ");
		query.append("\n     INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD ");
		query.append("\n          WHERE AM.RAWID = ? AND BM.RAWID IN ("+insert_book_rawid+") ");
		query.append("\n  )a, ");
		query.append("\n  (    SELECT DISTINCT PM.COMPANY_CD, PM.NAME ");
        query.append("\n         FROM CLASS_BOOK_LINK_MST CB ");
        query.append("\n   INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID  AND BM.DEL_YN = 'N'  AND BM.CW_YN ='Y' ");
        query.append("\n   INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
        query.append("\n   INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' ");
        query.append("\n   INNER JOIN ACADEMY_MST AM ON PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD AND AM.RAWID = ? " );
        query.append("\n        WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')) b ");
        query.append("\n  WHERE A.COMPANY_CD=B.COMPANY_CD(+) AND B.COMPANY_CD IS NULL ");
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Returns the series code of the first book of a group by link display order and then book
	 * display order; ROWNUM < 2 is applied after the inner ORDER BY, so it keeps that top row.
	 */
	public LinkedList preview(HttpServletRequest req) throws Exception {
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String curri_book_group_rawid   = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
	
	
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"미리보기*/");
		query.append("\n SELECT * FROM ( ");
		query.append("\n\t\t  SELECT BM.SERIES_CD  FROM CURRI_BOOK_GROUP_LINK_MST CB, BOOK_MST BM ");
		query.append("\n\t\t   WHERE CB.CURRI_BOOK_GROUP_RAWID = ? AND CB.DEL_YN = 'N' ");
		query.append("\n\t\t     AND CB.BOOK_CD=BM.BOOK_CD AND BM.DEL_YN = 'N'  ");
		query.append("\n \t\tORDER BY CB.DISP_ORDER,BM.DISP_ORDER ");
		query.append("\n\t\t  ) ");
		query.append("\n\t\t  WHERE ROWNUM  < 2 ");
		dataList.add(curri_book_group_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Returns the class's series period and the periodical homework schedule for the series of the
	 * given book; the (+) joins keep the series row even when no schedule exists, leaving the
	 * schedule columns null.
	 */
	public LinkedList classHomeworkAN(String book_rawid, HttpServletRequest req,String academy_rawid) throws Exception {
		StringBuffer query = new StringBuffer(32);
		LinkedList dataList = new LinkedList();
		String class_rawid   = CommonUtil.voidNull(req.getParameter("class_rawid"));
		
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"정기간행물 예약 정보*/");
		query.append("\n SELECT CS.START_DT CS_START_DT, CS.END_DT CS_END_DT, TO_CHAR(HP.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(HP.END_DT,'YYYY-MM-DD') END_DT, HP.RAWID,HP.HW_WEEKDAYS, HP.HW_PERIOD ,SM.RAWID SERIES_RAWID ");
		query.append("\n   FROM CLASS_SERIES_MST CS, HW_PERIODICAL_TRX HP,BOOK_MST BM, SERIES_MST SM ");
		query.append("\n  WHERE CS.SERIES_RAWID=HP.SERIES_RAWID(+) ");
		query.append("\n    AND CS.CLASS_RAWID = HP.CLASS_RAWID(+) ");
		query.append("\n    AND CS.SERIES_RAWID = SM.RAWID ");
		query.append("\n    AND BM.SERIES_CD=SM.SERIES_CD ");
		query.append("\n    AND BM.RAWID = ? ");
		query.append("\n    AND CS.ACADEMY_RAWID = ? AND CS.CLASS_RAWID = ? ");
		dataList.add(book_rawid);
		dataList.add(academy_rawid);
		dataList.add(class_rawid);
		return select(query.toString(),dataList);
	}
	
	/**
	 * Returns content units of a book whose creation weekday number, from TO_CHAR(...,'D'), is
	 * among the checked week values; the caller's dataList must supply the class rawid then the
	 * book rawid.
	 */
	public LinkedList contentsAN(HttpServletRequest req,LinkedList dataList) throws Exception {
		StringBuffer query = new StringBuffer(32);
		
		String week      = CommonUtil.getCommaListInt(req.getParameterValues("week"));
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"정기간행물 출제예정단원 목록*/");
		query.append("\n SELECT CM.RAWID ");
		query.append("\n   FROM BOOK_MST BM ");
		query.append("\n  INNER JOIN CONTENTS_MST CM ON CM.UNIT_LEVEL = BM.BOOK_CD AND CM.DEL_YN = 'N' ");
		query.append("\n   LEFT JOIN (     SELECT CONTENTS_RAWID, MAX(SUBJECT_DT) SUBJECT_DT     "); 
		query.append("\n                     FROM USER_HOMEWORK_TRX "); 
		query.append("\n                    WHERE CLASS_RAWID = ? AND SUBJECT_DT > TO_CHAR(ADD_MONTHS(SYSDATE, -1) + 1, 'YYYY-MM-DD')     GROUP BY CONTENTS_RAWID ) PL ON PL.CONTENTS_RAWID = CM.RAWID ");  
		query.append("\n  WHERE BM.RAWID = ? AND TO_CHAR(CM.CREATE_DT,'D')  IN ("+week+") ");
		return select(query.toString(),dataList);
	}
	
	public int seriesDt(HttpServletRequest req,String book_rawid,String academy_rawid,String class_rawid) throws Exception {
		LinkedList dataList = new LinkedList();
		int iResult = 0;
		StringBuffer query = new StringBuffer(32);
		query.append("/* use:WEB; method-name:" + this.getClass().getName() +"정기간행물 숙제출제기간 저장*/");
		return iResult;
	}
	
	/**
	 * Returns details for the chosen books with this class's active period, or today to 120 days
	 * ahead for books with no active link, each tagged with group rawid -2. Errors are logged and
	 * an empty list is returned.
	 */
	public LinkedList<Object> getBookList_aca(HttpServletRequest req, HttpServletResponse res,String select_book_rawid,String class_rawid) {
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		String sql = "";
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("\n SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, PM.COMPANY_CD,");
			query.append("\n BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, CM2.NAME BUY_ESSENTIAL, ");
			query.append("\n NVL(TO_CHAR(CB.START_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE, 'YYYY-MM-DD')) START_DT,");
			query.append("\n NVL(TO_CHAR(CB.END_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE + ? , 'YYYY-MM-DD')) END_DT,-2 CURRI_BOOK_GROUP_RAWID");
			query.append("\n FROM BOOK_MST BM");
			query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD");
			query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD");
			query.append("\n INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD");
			query.append("\n INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD");
			query.append("\n LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID");
			query.append("\n AND CB.CLASS_RAWID = ?");
			query.append("\n AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD')");
			query.append("\n WHERE BM.RAWID IN ("+select_book_rawid+")");
			
			// Binds in text order: the day offset, the two code categories, then the class for the
			// link join.
			dataList.add("120");
			dataList.add("STUDY_CD");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			dataList.add(class_rawid);
			
			rowset = select(query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists the academy's non-deleted 'NC' classes with their grade label and RN, the count of
	 * active book links per class; for user_type "T" only classes whose tutor has user_id are
	 * returned. Errors are logged and an empty list is returned.
	 */
	public LinkedList<Object> getClassUseBook(String academy_rawid, String user_type, String user_id) {
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("\n SELECT DISTINCT COUNT(CBLM.BOOK_RAWID) OVER (PARTITION BY CM.RAWID  ) RN, COM.DESCRIPTION, CM.CLASS_NAME  ,CM.RAWID  ");
			query.append("\n FROM CLASS_MST CM ");
			query.append("\n LEFT JOIN CLASS_BOOK_LINK_MST CBLM ON CBLM.CLASS_RAWID = CM.RAWID AND CBLM.ACADEMY_RAWID = ? AND CBLM.END_DT > SYSDATE ");
			query.append("\n LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID ");
			query.append("\n LEFT JOIN CODE_MST COM ON CM.GRADE_CD = COM.CODE AND COM.CATEGORY = 'GRADE_CD' ");
			query.append("\n WHERE CM.CLASS_KIND_CD = ? AND CM.DEL_YN = ? AND CM.ACADEMY_RAWID = ? ");
			if(user_type.equals("T")) {
				query.append(" \n AND TM.USER_ID = ?    ");
			}
			
			query.append("\n ORDER BY COM.DESCRIPTION ");
			
			
			// The academy is bound first for the link join and again for the class filter; the
			// tutor id is added only when its marker was appended.
			dataList.add(academy_rawid);
			dataList.add("NC");
			dataList.add("N");
			dataList.add(academy_rawid);
			if(user_type.equals("T")) {
				dataList.add(user_id);
			}
			rowset = select(query.toString(),dataList);
			logger.debug("sql >>" + CommonUtil.mappingKey(query.toString(),dataList));
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns curriculum names for a comma-separated rawid list, ordered by rawid; the ids are
	 * passed through CommonUtil.getCommaList and inlined, so no values are bound.
	 */
	public LinkedList<Object> getGradeInfo(String curri_mst_rawid){
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		String sql = "";
		 
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			query.append("\n  SELECT   rawid,  curri_name ");
			query.append("\n  FROM curri_mst    WHERE rawid IN (" + CommonUtil.getCommaList(curri_mst_rawid.split(",")) + ")  ");
			query.append("\n  ORDER BY rawid ");
			rowset = select(query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Same approach as getGradeInfo, but the ids are split on '/', and it returns the distinct
	 * GLEVEL_CD codes with names in code order.
	 */
	public LinkedList<Object> getGrade_info(String curri_rawid){
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
	
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			query.append("\n  SELECT DISTINCT CBLM.CURRI_RAWID, CBLM.GLEVEL_CD , CM.NAME ,CM.CODE_ORDER  ");
			query.append("\n  FROM  CURRI_BOOK_LINK_MST CBLM ");
			query.append("\n  INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GLEVEL_CD' AND CBLM.GLEVEL_CD = CM.CODE ");
			query.append("\n  WHERE CURRI_RAWID IN (" + CommonUtil.getCommaList(curri_rawid.split("/")) + ")  ");
			query.append("\n  ORDER BY CM.CODE_ORDER  ");
			rowset = select(query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Returns the live, registered-series books linked to one curriculum with their study type,
	 * publisher and purchase label; IN (?) binds curriMstRawid as a single value, so it takes one
	 * curriculum rather than a list.
	 */
	public LinkedList<Object> getCurriBookList(String curriMstRawid){
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		String sql = "";
	
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("\n  select BM.RAWID, CM.NAME STUDY_TYPE, BM.COMPANY_CD,  ");
			query.append("\n  \t\tPM.NAME COMPANY_NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD  ");
			query.append("\n  \t\tfrom book_mst bm  ");
			query.append("\n  \t\tINNER JOIN SERIES_MST SM ON sm.series_cd = bm.series_cd AND SM.DEL_YN = 'N'   ");
			query.append("\n  \t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD  ");
			query.append("\n  \t\tINNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = SM.CATEGORY_CD  ");
			query.append("\n  \t\tINNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'BOOK_BUY_ESSENTIAL_CD' AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD ");
			query.append("\n  \t\tAND SM.REG_YN = 'Y' where bm.rawid in( ");
			query.append("\n  \t\t\t\tSELECT  book_mst.rawid  ");
			query.append("\n  \t\t\t\t\tFROM curri_book_link_mst  ");
			query.append("\n  \t\t\t\t\tINNER JOIN book_mst ON book_mst.rawid = curri_book_link_mst.book_rawid AND book_mst.del_yn = 'N' and book_mst.cw_yn = 'Y' ");
			query.append("\n  \t\t\t\t\tLEFT OUTER JOIN series_mst ON series_mst.series_cd = book_mst.series_cd and series_mst.del_yn = 'N' and series_mst.REG_YN = 'Y'  ");
			query.append("\n  \t\t\t\t\tLEFT JOIN partition_category_mst ON partition_category_mst.category_cd = series_mst.category_cd ");
			query.append("\n  \t\t\t\t\tLEFT JOIN group_partition_mst ON group_partition_mst.partition_cd = partition_category_mst.partition_cd ");
			query.append("\n  \t\t\t\t\tLEFT JOIN level_group_mst ON level_group_mst.cw_level_cd = book_mst.cw_level_cd ");
			query.append("\n  \t\t\t\t\tWHERE curri_book_link_mst.curri_rawid IN (?)  ");
			query.append("\n  \t\t\t\tGROUP BY book_mst.rawid )\t");
			query.append("\n  ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD  ");
			dataList.add(curriMstRawid);

			rowset = select(query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	public String searchAcademyMakeCurri(String academy_rawid) {
		return null;
	}
	
	/**
	 * Keeps only comma-separated tokens that are whole integers, trimming spaces, and returns "0"
	 * when none are left: " 12, x,-3,,7" gives "12,-3,7" and "abc" gives "0". The result is what
	 * several methods place directly inside IN (...).
	 */
	private static String toNumberList(String value) {
		StringBuilder sb = new StringBuilder();
		for (String token : value.split(",")) {
			String t = token.trim();
			if (t.matches("-?\\d+")) {
				if (sb.length() > 0) sb.append(",");
				sb.append(t);
			}
		}
		return sb.length() == 0 ? "0" : sb.toString();
	}
	
	/**
	 * Accepts a comma list where each item is a column name, optionally qualified by one alias, or
	 * a column number, each optionally followed by ASC or DESC. "BM.BOOK_NAME desc, 2" passes,
	 * while "NAME;X" fails; split with -1 keeps trailing empty items, so "A," fails too.
	 */
	private static boolean isOrderByList(String value) {
		for (String item : value.split(",", -1)) {
			if (!item.trim().matches("(?i)([A-Za-z_][\\w$#]*(\\.[A-Za-z_][\\w$#]*)?|\\d+)(\\s+(ASC|DESC))?")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns one row per day of the requested month with year, month, day, weekday number, the
	 * calendar row the day falls on and today's date. year and month are joined into the YYYYMM
	 * text bound three times, and CONNECT BY generates days from the first until LAST_DAY of that
	 * month. Errors are logged and an empty list is returned.
	 */
	public LinkedList counselingMonth(HttpServletRequest req) {
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		String year   = CommonUtil.voidNull(req.getParameter("year"));
		String month   = CommonUtil.voidNull(req.getParameter("month"));
		try{
			query.append("/* use:WEB; method-name:" + this.getClass().getName() +"월별캘린더*/");
			query.append("\n SELECT YYYY,MM,DD,DAY_OF_WEEK_NUM,WEEK_OF_MONTH_BY_ROW, TO_DAYS ");
			query.append("\n           , TO_CHAR(SYSDATE , 'YYYYMMDD') AS NOW_DAY");
			query.append("\n   FROM ( ");
			query.append("\n         SELECT TO_CHAR(DAYS, 'YYYY') YYYY ,TO_CHAR(DAYS, 'MM') MM ,TO_CHAR(DAYS, 'DD') DD ,TO_CHAR(DAYS, 'D') DAY_OF_WEEK_NUM, ");
			// Week row = CEIL((day + weekday number of the 1st - 1) / 7); if the 1st has weekday
			// number 4, day 5 gives (5+4-1)/7 = 8/7, which rounds up to row 2.
			query.append("\n                CEIL((TO_NUMBER(TO_CHAR(DAYS, 'DD'))+TO_NUMBER(TO_CHAR(TRUNC(DAYS, 'MM'),'D'))-1)/7) WEEK_OF_MONTH_BY_ROW, ");
			query.append("\n                TO_CHAR(DAYS,'YYYYMMDD') TO_DAYS ");
			query.append("\n           FROM ( ");
			query.append("\n                SELECT TRUNC(TO_DATE(?, 'YYYYMM'))+LEVEL-1 DAYS ");
			query.append("\n                  FROM DUAL ");
			query.append("\n               CONNECT BY TRUNC(TO_DATE(?, 'YYYYMM'),'MM')+LEVEL-1 <= LAST_DAY(TO_DATE(?, 'YYYYMM')) ");
			query.append("\n                ) ");
			query.append("\n         )DT ");
			dataList.add(year+month);
			dataList.add(year+month);
			dataList.add(year+month);
			query.append("\n GROUP BY YYYY,MM,DD,DAY_OF_WEEK_NUM,WEEK_OF_MONTH_BY_ROW, TO_DAYS ");
			query.append("\n ORDER BY TO_DAYS, WEEK_OF_MONTH_BY_ROW ");
			rowset = select(query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
   		return rowset;
	}
}
