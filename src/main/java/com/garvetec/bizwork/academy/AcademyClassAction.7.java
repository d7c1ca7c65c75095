package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AcademyClassAction extends ObjectDAO implements Command {

	String returnURL = "";
	
	public void classList(DAS2 das, HttpServletRequest req, String user_type, String rawid, String academy_rawid){
        String sql = "";

        IHashMap columnMap = new IHashMap();
        Vector<HashMap<String,String>> tutorList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> gradeList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> studyList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> dicLevelList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> classInfo = new Vector<HashMap<String,String>>();

        DBRecord row = null;
        
        try {
            sql = "select * from ( " +
            	      "    select rawid, name from tutor_mst ";	
        	
        	if (user_type.equals("T")) {
        		sql = sql.concat( "    where rawid = " + rawid);
        	} else {
        		sql = sql.concat( "    where academy_rawid = " + academy_rawid + " and tutor_status_cd = '01' ");
        	}
        	
        	sql = sql.concat("    order by name ) ");
        	
            das.select("getTutor", sql, columnMap);
			while (das.next("getTutor")) {
				row = das.getRecord("getTutor");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				tutorList.add(temp);
			}
			req.setAttribute("tutorList", tutorList);
			
			// 수강학년  
			sql = "SELECT * FROM ( " +
			    "    SELECT CODE, DESCRIPTION FROM CODE_MST " +
			    "    WHERE CATEGORY = 'GRADE_CD' " +
			    "    ORDER BY CODE_ORDER ) ";
			
			das.select("getGrade", sql, columnMap);
			
			while (das.next("getGrade")) {
				row = das.getRecord("getGrade");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("description", row.getValue("DESCRIPTION"));
				gradeList.add(temp);
			}
			
			req.setAttribute("gradeList", gradeList);
			
			// 받아쓰기 난이도  
			sql = "SELECT * FROM ( " +
					"    SELECT CODE, DESCRIPTION FROM CODE_MST " +
					"    WHERE CATEGORY = 'DICTATION_LEVEL_CD' " +
					"    ORDER BY CODE_ORDER ) ";
			
			das.select("dicLevelList", sql, columnMap);
			
			while (das.next("dicLevelList")) {
				row = das.getRecord("dicLevelList");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("description", row.getValue("DESCRIPTION"));
				dicLevelList.add(temp);
			}
			
			req.setAttribute("dicLevelList", dicLevelList);
			
			// 연습하기 / 자동평가  
			sql = "SELECT * FROM ( " +
					"    SELECT CODE, NAME FROM CODE_MST " +
					"    WHERE CATEGORY = 'LC_STUDY_CD' " +
					"    ORDER BY CODE_ORDER ) ";
			
			das.select("getLcStudy", sql, columnMap);
			
			while (das.next("getLcStudy")) {
				row = das.getRecord("getLcStudy");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				studyList.add(temp);
			}
			
			req.setAttribute("studyList", studyList);
			
            sql = "select * from ( \n" + 
            	    "    select distinct cm.rawid, cm.class_name, um.name, cm1.code study_cd, cm1.name study_name, \n" +
             	    "    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, \n" + 
            	    "    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, \n" + 
            	    "    row_number() over (partition by cm.class_name order by cm.class_name) rn \n" +  
            	    "    from class_mst cm \n" + 
            	    "    left join class_user_link_mst cu on cu.class_rawid = cm.rawid \n" + 
            	    "    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid \n" + 
            	    "    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd \n" + 
            	    "    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd \n" + 
            	    "    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd \n" + 
            	    "    left join tutor_mst tm on tm.academy_rawid = " + academy_rawid + " and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' \n" + 
            	    "    where cm.academy_rawid = " + academy_rawid + " and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' \n";

			if (user_type.equals("T")) {
        		sql = sql.concat( "and tm.rawid = " + rawid);
        	}
			
			sql = sql.concat( "order by cm.class_name, um.name )  \n");

			das.select("getClassList", sql, columnMap);
			
			int tempClassRawid = 0;
			int rCount = 0, userCount = 1;
			String classRawid = "", class_name = "", name = "", 
				   study_cd = "", study_name = "", dic_cd = "", dic_name = "", grade_cd = "", grade_name = "",
				   tutor_rawid = "", tutor_name = "", classDescription = "", homeworkDisplayPeriod = "";

			while( das.next("getClassList") ) {
				row = das.getRecord("getClassList");
				
				if ( tempClassRawid == 0 ) {
					tempClassRawid = row.getInt("RAWID");
					classRawid = Integer.toString(row.getInt("RAWID"));
					class_name = row.getValue("CLASS_NAME");
					name = row.getValue("NAME").equals("") ? "등록된 학생이 없습니다." : userCount + ". " + row.getValue("NAME");
					study_cd = row.getValue("STUDY_CD");
					study_name = row.getValue("STUDY_NAME");
					dic_cd = row.getValue("DIC_CD");
					dic_name = row.getValue("DIC_NAME");
					grade_cd = row.getValue("GRADE_CD");
					grade_name = row.getValue("GRADE_NAME");
					tutor_rawid = Integer.toString(row.getInt("TUTOR_RAWID"));
					tutor_name = row.getValue("TUTOR_NAME");
					classDescription = row.getValue("DESCRIPTION");
					homeworkDisplayPeriod = Integer.toString(row.getInt("HOMEWORK_DISPLAY_PERIOD"));
					rCount++;
					continue ;
				} else if ( tempClassRawid != 0 && ( tempClassRawid != row.getInt("RAWID"))) {
					HashMap<String,String> temp = new HashMap<String,String>();
					temp.put("rawid", classRawid);
					temp.put("class_name", class_name);
					temp.put("name", name);
					temp.put("study_cd", study_cd);
					temp.put("study_name", study_name);
					temp.put("dic_cd", dic_cd);
					temp.put("dic_name", dic_name);
					temp.put("grade_cd", grade_cd);
					temp.put("grade_name", grade_name);
					temp.put("tutor_rawid", tutor_rawid);
					temp.put("tutor_name", tutor_name);
					temp.put("description", classDescription);
					temp.put("homeworkDisplayPeriod", homeworkDisplayPeriod);
					classInfo.add(temp);
					
					userCount = 1;
					
					tempClassRawid = row.getInt("RAWID");
					classRawid = Integer.toString(row.getInt("RAWID"));
					class_name = row.getValue("CLASS_NAME");
					name = row.getValue("NAME").equals("") ? "등록된 학생이 없습니다." : userCount + ". " + row.getValue("NAME");
					study_cd = row.getValue("STUDY_CD");
					study_name = row.getValue("STUDY_NAME");
					dic_cd = row.getValue("DIC_CD");
					dic_name = row.getValue("DIC_NAME");
					grade_cd = row.getValue("GRADE_CD");
					grade_name = row.getValue("GRADE_NAME");
					tutor_rawid = Integer.toString(row.getInt("TUTOR_RAWID"));
					tutor_name = row.getValue("TUTOR_NAME");
					classDescription = row.getValue("DESCRIPTION");			
					homeworkDisplayPeriod = Integer.toString(row.getInt("HOMEWORK_DISPLAY_PERIOD"));
				} else {
					userCount++;
					name = name.concat("<br>" + userCount + ". " + row.getValue("NAME"));
				}
										
				rCount++;
				
			}
			
			if ( rCount > 0 ) {
					HashMap<String,String> temp = new HashMap<String,String>();
					temp.put("rawid", classRawid);
					temp.put("class_name", class_name);
					temp.put("name", name);
					temp.put("study_cd", study_cd);
					temp.put("study_name", study_name);
					temp.put("dic_cd", dic_cd);
					temp.put("dic_name", dic_name);
					temp.put("grade_cd", grade_cd);
					temp.put("grade_name", grade_name);
					temp.put("tutor_rawid", tutor_rawid);
					temp.put("tutor_name", tutor_name);
					temp.put("description", classDescription);			
					temp.put("homeworkDisplayPeriod", homeworkDisplayPeriod);
					classInfo.add(temp);				
			}
			
			req.setAttribute("classInfo", classInfo);
			req.setAttribute("homework_chk", req.getParameter("homework_chk"));
		} catch(Exception e){
            Exception_Error_Print.error_print(e, this.getClass().getName(), "classList");
        }
	}

	public boolean series_modify(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String rawid){
		boolean returnValue = true;
        
	    String sql = "";
	   
	    String seriesList = req.getParameter("series_rawid");
	    String class_rawid = req.getParameter("class_rawid");
	    
	    ArrayList<String> columnMap = new ArrayList<String>();
	
	    try {
			class_rawid = toRawid(class_rawid);
			
			sql = "DELETE FROM CLASS_SERIES_MST "+
				  "WHERE CLASS_RAWID = " + class_rawid;	
			
			das.execute("delClasssSeriesMST", sql, columnMap);
			
			if ( !seriesList.equals("") ) {	
				seriesList = toRawidList(seriesList);
				
				sql = "INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, CREATE_DT, " +
					  "CREATED_BY, CREATE_TYPE_CD, SERIES_RAWID) " +
					  "SELECT SEQ_CLASS_SERIES_MST.NEXTVAL, " + academy_rawid + ", " + class_rawid + ", " +
					  "SYSDATE, " + rawid + ", '" + user_type + "', RAWID " +
					  "FROM SERIES_MST " +
					  "WHERE RAWID IN (" + seriesList + ")";
				
				das.execute("insertClassSeriesMST", sql, columnMap);
				
				sql = "INSERT INTO CLASS_SERIES_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CREATE_DT, " +
					  "CREATED_BY, CREATE_TYPE_CD, SERIES_RAWID) " +
					  "SELECT SEQ_CLASS_SERIES_TRX.NEXTVAL, " + academy_rawid + ", " + class_rawid + ", " +
					  "SYSDATE, " + rawid + ", '" + user_type + "', RAWID " +
					  "FROM SERIES_MST " +
					  "WHERE RAWID IN (" + seriesList + ")";
				
				das.execute("insertClassSeriesTRX", sql, columnMap);
			}
			
		    return returnValue;
		} catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "series_modify");
		    returnValue = false;
		    
		    return returnValue;
		} finally {
			das.close();
		}
	}
	
	public boolean user_modify(DAS2 das, HttpServletRequest req, String academy_rawid, String rawid, String user_type){
		boolean returnValue = true;
	        
	    String sql = "";
	    
	    String multiClass = req.getParameter("multiClass");
	    String userList = req.getParameter("add_rawid");
	    String class_rawid = req.getParameter("class_rawid").replaceAll("\n", "").replaceAll("\r", "");
	    
	    ArrayList<String> columnMap = new ArrayList<String>();
	
	    try {
			class_rawid = toRawid(class_rawid);
			
			if ( userList.equals("") ) {
				sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
					  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
					+ "'D', '' FROM CLASS_USER_LINK_MST WHERE class_rawid = " + class_rawid + "";
				
				das.execute("delClassInfo", sql, columnMap);
				
				sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid + "";
				
				das.execute("delMstTbl",  sql, columnMap);
			} else {
				userList = toRawidList(userList);
				
				if ( multiClass.equals("N") ){
					// 단과반만 실시
					/* 단과반 전용: 기존 단과반 배정 해제 STR */
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'D', '' " +
						  "FROM CLASS_USER_LINK_MST " +
						  "WHERE USER_RAWID IN ( " +
						  "\tSELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
						  "\tWHERE CLASS_RAWID = " + class_rawid + ") AND CLASS_KIND_CD = 'NC' ";
					
					das.execute("insertTrxDel", sql, columnMap);
					
					sql = "DELETE FROM CLASS_USER_LINK_MST WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
						  "WHERE CLASS_RAWID = " + class_rawid + " OR (USER_RAWID IN (" + userList + ") AND CLASS_KIND_CD = 'NC' ) )";	
					
					das.execute("deleteMst", sql, columnMap);
					/* 단과반 전용: 기존 단과반 배정 해제 END */
					
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'C', '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
					
					das.execute("insertTrxCreate", sql, columnMap);
					
					sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
					
					das.execute("insertMst", sql, columnMap);
				} else {
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'D', '' FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid;
					
					das.execute("insertTrxDel", sql, columnMap);
					
					sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid;
					
					das.execute("deleteMst", sql, columnMap);
					
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
							  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
							+ "'C', '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
						
					das.execute("insertTrxCreate", sql, columnMap);
						
					sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, '' FROM USER_MST WHERE RAWID IN (" + userList + ") ";
						
					das.execute("insertMst", sql, columnMap);
				}
			}
			
			returnURL = req.getParameter("returnURL") + "&homework_chk=" + class_rawid;
			
		    return returnValue;
		} catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "user_modify");
		    returnValue = false;
		    
		    return returnValue;
		} finally {
			das.close();
		}
	}	

	private static String toRawid(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	private static String toRawidList(String value) {
		StringBuilder sb = new StringBuilder();
		for (String part : value.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(toRawid(part));
		}
		return sb.toString();
	}

}
