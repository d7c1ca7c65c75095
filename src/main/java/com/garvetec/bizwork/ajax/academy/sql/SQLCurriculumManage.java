/*
 * Builds XML option lists for a curriculum picker from CODE_MST codes linked to
 * YS_CURRI_BOOKLIST_MST: courses, then levels within a course, then study types within a course
 * and level. It also lists the booklist's books that an academy's product group covers. Each
 * public method calls its private query and wraps every returned row in one element inside
 * <RESULT>. A failed query is logged and yields an empty list, so the XML is only the empty RESULT
 * element.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLCurriculumManage {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	// DB에서 커리큘럼 리스트 가져오기
	private LinkedList selectCurriculumList(String curriType){
		
		// Created outside the try, so a failure here propagates to the caller instead of being
		// logged.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

		// 커리큘럼 관리에서 리스트 불러오기. 코드가 curriType 으로 시작하는 과정만 조회
		String sql = 
			"SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER, CM.DESCRIPTION "+
			"FROM CODE_MST CM "+
			"INNER JOIN YS_CURRI_BOOKLIST_MST BM " +
				"ON CM.CODE = BM.COURSE_CD "+
			"WHERE CM.CATEGORY = 'YS_COURSE' "+
			"AND CM.CODE LIKE ? "+
			"ORDER BY CM.CODE_ORDER ";
		
		// Prefix match: curriType "E" selects every YS_COURSE code starting with E, and any % or _
		// inside curriType also act as LIKE wildcards.
		dataList.add(curriType+"%");
		
		try{
			// DISTINCT is needed because the join repeats a code once for each booklist row that
			// references it.
			rowset = das.select(null, sql, dataList);
		} catch(Exception e){
			log.error(e);
		}
		
		return rowset;
	}
	
	// 가져온 리스트를 xml로 변환하여 반환
	public StringBuilder getCurriculumListToXML(String curriType){
	
		// DB에서 리스트 가져오기
		LinkedList rowset = selectCurriculumList(curriType);
		
		StringBuilder xml = new StringBuilder();
		
		xml.append("<RESULT>\n");
	
		// xml 구조로 DB에서 얻은 데이터를 변환
		for(int i = 0; i < rowset.size(); i++ ){
			
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			
			// Escaping replaces & first so the &lt;, &gt;, &apos; and &quot; entities added
			// afterwards are not escaped again: "A&B <1>" becomes "A&amp;B &lt;1&gt;". The code
			// attribute is written as stored, and a null name throws out of the method.
			xml.append("	<CURRICULUM code=\"" + temp.get("code") + "\" name=\"" + temp.get("name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;") + "\" />\n");
		}
		
		xml.append("</RESULT>\n");
		
		return xml;
	}

	
	// DB에서 레벨 리스트 가져오기
	private LinkedList selectCurriculumLevel(String curriCd){
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

		// YS_CURRI_BOOKLIST_MST에 연결된 Level 값을 가져오기 위해 쿼리 작성
		String sql = 
			"SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER "+
			"FROM CODE_MST CM " +
			"INNER JOIN YS_CURRI_BOOKLIST_MST BM ON CM.CODE = BM.YS_LEVEL_CD AND BM.COURSE_CD = ? " +
			"WHERE CM.CATEGORY = 'YS_LEVEL' "+
			"ORDER BY CM.CODE_ORDER ";
		
		// Levels come only from booklist rows of this course, joined through YS_LEVEL_CD.
		dataList.add(curriCd);
		
		try{
			rowset = das.select(null, sql, dataList);
		} catch(Exception e){
			log.error(e);
		}

		return rowset;
	}
	
	// 가져온 레벨 리스트를 xml로 반환하는 메소드
	public StringBuilder getCurriculumLevelForRegularToXML(String curriCd){
		
		// DB에서 레벨 리스트 가져오기
		LinkedList rowset = selectCurriculumLevel(curriCd);
		
		StringBuilder xml = new StringBuilder();
		
		xml.append("<RESULT>\n");

		// 반환한 데이터를 xml로 변화
		for(int i = 0; i < rowset.size(); i++ ){
			
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			
			xml.append("	<CURRI_LEVEL code=\"" + temp.get("code") + "\" name=\"" + temp.get("name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;") + "\" />\n");
		}
		
		xml.append("</RESULT>\n");

		return xml;
	}
	
	// DB에서 수업방법 리스트 가져오기
	private LinkedList selectCurriculumStduyType(String curriCd, String levelCd){
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

		// 수업방법 리스트 데이터 가져오기 위해 쿼리 작성
		String sql = 
			"SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER "+
			"FROM CODE_MST CM "+
			"INNER JOIN YS_CURRI_BOOKLIST_MST BM "+
				"ON CM.CODE = BM.YS_STUDY_TYPE_CD AND BM.COURSE_Cd = ? AND BM.YS_LEVEL_CD = ?"+
			"WHERE CM.CATEGORY = 'YS_STUDY_TYPE' "+
			"ORDER BY CM.CODE_ORDER ";
		
		// Bind order follows the placeholders: course first, level second.
		dataList.add(curriCd);
		dataList.add(levelCd);
		
		try{
			rowset = das.select(null, sql, dataList);
		} catch(Exception e){
			log.error(e);
		}
		
		return rowset;
	}
	
	// DB에서 가져온 결과를 xml로 변환하여 반환하는 메소드
	public StringBuilder getCurriculumStduyTypeToXML(String curriCd, String levelCd){
		
		// DB에서 수업방법 리스트 가져오기
		LinkedList rowset = selectCurriculumStduyType(curriCd, levelCd);
		
		StringBuilder xml = new StringBuilder();
		
		xml.append("<RESULT>\n");

		// 가져온 결과를 xml로 변환
		for(int i = 0; i < rowset.size(); i++ ){
			
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			
			// Same escaping as in getCurriculumListToXML, for the same reason.
			xml.append("	<CURRI_STUDY code=\"" + temp.get("code") + "\" name=\"" + temp.get("name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;") + "\" />\n");
		}
	
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	// DB에 저장된 교재 리스트를 XML로 변환하여 가져오기
	public StringBuilder getLeftBookListToXML(String academy_rawid, String course_cd, String ys_level_cd, String ys_study_type_cd, String level_order){
		
		StringBuilder xml = new StringBuilder();
		
		// DB에서 책 리스트 가져오기
		LinkedList rowset = getLeftBookList(academy_rawid, course_cd, ys_level_cd, ys_study_type_cd, level_order);
		
		xml.append("<RESULT>\n");

		// 변환한 값을 XML로 저장
		for(int i = 0; i < rowset.size(); i++){
			
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

			// Only company_name and book_name are escaped; the other attributes are written as
			// returned, and a null in either escaped column throws out of the method.
			xml.append("	<BOOK rawid=\"" + temp.get("rawid") + "\" study_name=\"" + temp.get("study_name") + "\" company_name=\""
								+ temp.get("company_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")
								+ "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")
								+ "\" level_cd=\"" + temp.get("level_cd") + "\" company_cd=\"" + temp.get("company_cd") + "\" />\n");
		}
		
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	// 교재리스트 테이블에 연결되어있는 교재 리스트 가져오기
	private LinkedList getLeftBookList(String academy_rawid, String course_cd, String ys_level_cd, String ys_study_type_cd, String level_order){
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		// 정렬 방향은 ASC / DESC 만 허용
		String order = (level_order == null) ? "" : level_order.trim();
		if(!order.equalsIgnoreCase("ASC") && !order.equalsIgnoreCase("DESC")){
			order = "";
		}
		
		// DB에서 교재 리스트 가져오기 위해 쿼리 작성
		String sql =
			"SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, \n" +
			"BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, PM.COMPANY_CD  \n" +
			"FROM ( \n" +
			"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD FROM ACADEMY_MST AM \n" +
			"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
			"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
			"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
			"    WHERE AM.RAWID = ? \n" +
			") SM \n" +
			"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n" +
			"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n" +
			"AND BM.CW_YN = ?  \n" +
			"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD \n" +
			"WHERE  BM.RAWID IN ( \n" +
			"	SELECT BOOK_RAWID \n" +
			"	FROM YS_CURRI_BOOKLIST_MST \n" +
			"	WHERE COURSE_CD = ? \n" +
			((ys_level_cd.isEmpty())? "" : " AND YS_LEVEL_CD = ? ") +
			((ys_study_type_cd.isEmpty())? "" : " AND YS_STUDY_TYPE_CD = ? ") +
			")\n"+
			"ORDER BY CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD "+order+" \n";
		
		// Values must follow the order of ? in the SQL: N and Y for SM.DEL_YN and SM.REG_YN, the
		// academy rawid, STUDY_CD for CM.CATEGORY, N and Y for BM.DEL_YN and BM.CW_YN, then
		// course_cd.
		dataList.add("N");
		dataList.add("Y");
		dataList.add(academy_rawid);
		dataList.add("STUDY_CD");
		dataList.add("N");
		dataList.add("Y");
		dataList.add(course_cd);
		
		// Each value is added only when its filter was put into the SQL, so the values match the
		// placeholders one for one; both arguments must be non-null because isEmpty is called on
		// them.
		if(!ys_level_cd.isEmpty())	dataList.add(ys_level_cd);
		if(!ys_study_type_cd.isEmpty())	dataList.add(ys_study_type_cd);
		
		try{
			// On failure the error is logged and the empty rowset is returned.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e){
			log.error(e);
		}
				
		return rowset;
	}
}
