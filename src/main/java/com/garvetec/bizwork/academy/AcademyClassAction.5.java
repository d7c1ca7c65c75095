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
	

	String err_file = "com.mit.smeng.academy.AcademyClassAction.java";
	
	public int c_class_list(DAS2 das, HttpServletRequest req)  {
		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		String rawid = (req.getParameter("rawid") == null) ? "" : req.getParameter("rawid"); 
		String user_type = (req.getParameter("user_type") == null) ? "" : req.getParameter("user_type");
		String ck_radio = (req.getParameter("ck_radio") == null) ? "" : req.getParameter("ck_radio");
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> class_list = new Vector<HashMap<String, String>>();
		DBRecord row = null;

		try {
			if(user_type.equals("A") || user_type.equals("AT") || ck_radio.equals("all")) {
				sql = "SELECT * "             +
				      "FROM( "                +
				      "SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY 0) RN,"
					  + "C_RAWID,CLASS_NAME,RAWID,NAME,OK_CNT, "                +
				      "CNT,COUNT(C_RAWID) OVER(PARTITION BY 0) C_CNT "          +
				      "FROM ( "                                                 +
				      "SELECT DISTINCT CM.RAWID C_RAWID,TM.RAWID, CM.CLASS_NAME,TM.NAME," 
				      + "COUNT(CULM.USER_RAWID) OVER(PARTITION BY CM.RAWID) CNT,OC.OK_CNT  "             +
				      "FROM CLASS_MST CM  "                                               +
				      "LEFT OUTER JOIN CLASS_USER_LINK_MST CULM ON CM.RAWID = CULM.CLASS_RAWID  "        +
				      "INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID  "                   +
				      "LEFT JOIN (SELECT DISTINCT COUNT(USER_RAWID) OVER(PARTITION BY CLASS_RAWID)"
				      + " OK_CNT,CLASS_RAWID "                                                           +
				      "FROM( "                                                                        +
				      "SELECT DISTINCT USER_RAWID,CLASS_RAWID "            +
				      "FROM ACADEMY_CONSULT_TRX "                                                   +
				      "WHERE TO_CHAR(CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM'))) OC "       +
				      "    ON OC.CLASS_RAWID = CM.RAWID "                                        +
				      "WHERE CM.ACADEMY_RAWID = :aca_rawid AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'"                                                        +
				      ")"
				                                                                                    +
				      "ORDER BY CLASS_NAME) ";
				columnMap.put("aca_rawid", aca_rawid);
			} else if(user_type.equals("T") || ck_radio.equals("mk_cl")) {
				sql = "SELECT * "             +
				      "FROM( "                +
				      "SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY 0) RN,"+
					  "C_RAWID,CLASS_NAME,RAWID,NAME,OK_CNT, "                  +
				      "CNT,COUNT(C_RAWID) OVER(PARTITION BY 0) C_CNT "          +
				      "FROM ( "                                                 +
				      "SELECT DISTINCT CM.RAWID C_RAWID,TM.RAWID, CM.CLASS_NAME,TM.NAME,"
				      + "COUNT(CULM.USER_RAWID) OVER(PARTITION BY CM.RAWID) CNT,OC.OK_CNT  "             +
				      "FROM CLASS_MST CM  "                                               +
				      "LEFT OUTER JOIN CLASS_USER_LINK_MST CULM ON CM.RAWID = CULM.CLASS_RAWID  "        +
				      "INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID  "                   +
				      "LEFT JOIN (SELECT DISTINCT COUNT(USER_RAWID) OVER(PARTITION BY CLASS_RAWID)"
				      + " OK_CNT,CLASS_RAWID "                                                           +
				      "FROM( "                                                                        +
				      "SELECT DISTINCT USER_RAWID,CLASS_RAWID "            +
				      "FROM ACADEMY_CONSULT_TRX "                                                   +
				      "WHERE TO_CHAR(CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM'))) OC "       +
				      "    ON OC.CLASS_RAWID = CM.RAWID "                                        +
				      "WHERE CM.ACADEMY_RAWID = :aca_rawid AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'"                                                        +
				      ")WHERE RAWID = :rawid"                                                    +
				      " ORDER BY CLASS_NAME) "; 
				columnMap.put("aca_rawid", aca_rawid);
				columnMap.put("rawid", rawid);
			} 
			das.select("class_list",sql,columnMap);
			while(das.next("class_list")) {
				row = das.getRecord("class_list");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn",Integer.toString(row.getInt("RN")));
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));				
				temp.put("class_name",row.getValue("CLASS_NAME"));		
				temp.put("name",row.getValue("NAME"));	
				temp.put("ok_cnt",Integer.toString(row.getInt("OK_CNT")));
				temp.put("cnt",Integer.toString(row.getInt("CNT")));
				temp.put("c_cnt",Integer.toString(row.getInt("C_CNT")));				
				class_list.add(temp);
			}
			req.setAttribute("class_list",class_list);
			
			sql = "SELECT * "                                                                        +
			      "FROM( "                                                                           +
			      "SELECT DISTINCT U_RAWID,C_RAWID,NAME,USER_ID,SHELNUM,TELNUM,PARENTNUM,CNT,"
			      + "TO_CHAR(MAX(DECODE(RN, 1, CREATE_DT)) OVER (PARTITION BY U_RAWID),'YYYY-MM-DD') CREATE_DT "
			      + " "                                                                              +
			      "FROM( "                                                                           +
			      "SELECT DISTINCT UM.RAWID U_RAWID,UM.ACADEMY_RAWID, CU.CLASS_RAWID C_RAWID, UM.NAME, UM.USER_ID," 
			      + "UM.SHELNUM,UM.TELNUM,UM.PARENTNUM,AC.CREATE_DT, "                               +
			      "     COUNT(AC.RAWID) OVER (PARTITION BY AC.USER_RAWID,AC.CLASS_RAWID) CNT,"
			      + "ROW_NUMBER() OVER (PARTITION BY CU.CLASS_RAWID,UM.RAWID ORDER BY AC.CREATE_DT DESC) RN "
			      + "     "                                                                          +
			      "FROM CLASS_MST CM "                                                               +
			      "INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID "                  +
			      "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' "          +
			      "LEFT OUTER JOIN ACADEMY_CONSULT_TRX AC ON AC.USER_RAWID = UM.RAWID"
			      + " AND AC.CLASS_RAWID = CM.RAWID "                                                +
			      "WHERE CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N' "                                                     +
			      ")" +
			      "WHERE ACADEMY_RAWID = :aca_rawid "                                             +
			      "ORDER BY C_RAWID,NAME) ";
			
			columnMap.clear();
			columnMap.put("aca_rawid", aca_rawid);
			das.select("c_student",sql,columnMap);
			Vector<HashMap<String, String>> c_student = new Vector<HashMap<String, String>>();
			while(das.next("c_student")) {
				row = das.getRecord("c_student");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("u_rawid",Integer.toString(row.getInt("U_RAWID")));	
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));	
				temp.put("name",row.getValue("NAME"));		
				temp.put("user_id",row.getValue("USER_ID"));		
				temp.put("shelnum",row.getValue("SHELNUM"));		
				temp.put("telnum",row.getValue("TELNUM"));		
				temp.put("parentnum",row.getValue("PARENTNUM"));		
				temp.put("cnt",Integer.toString(row.getInt("CNT")));		
				temp.put("create_dt",row.getValue("CREATE_DT"));		
				c_student.add(temp);
			}
			req.setAttribute("c_student",c_student);
			req.setAttribute("ck_radio",ck_radio);

			das.close();
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.err_file, "c_student");
		}
		
		return 0;
	}

	public int ch_s(DAS2 das, HttpServletRequest req)  {

		String s_name = req.getParameter("s_name");
		String aca_rawid = req.getParameter("aca_rawid");
		String class_rawid = req.getParameter("class_rawid");
		String where = "";
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> name_list = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		if(class_rawid.equals("0")) {
			where = "";
		}
		else if (!class_rawid.equals("0"))
		{
			where = "where c_rawid = :class_rawid";
			columnMap.put("class_rawid", class_rawid);
		}
		try {
			sql = "select * from (select rownum rn,cm.tutor_rawid,tm.name t_name, cm.rawid c_rawid,cm.class_name c_name," + 
					"um.user_id,um.rawid u_rawid,um.name u_name, " + 
				  	"                um.sex_cd,um.address1,um.address2,um.telnum,um.shelnum,um.parentnum " + 
					"from user_mst um inner join class_user_link_mst cul on um.rawid = cul.user_rawid inner join class_mst cm on cul.class_rawid = cm.rawid AND CM.CLASS_KIND_CD = 'NC' "  
					+ "inner join tutor_mst tm on tm.rawid = cm.tutor_rawid " +  
					"where um.academy_rawid = :aca_rawid and um.name like :s_name order by u_name) " + where;
			columnMap.put("aca_rawid", aca_rawid);
			columnMap.put("s_name", "%" + s_name + "%");
			das.select("sel_name",sql,columnMap);

			while(das.next("sel_name")) {
				row = das.getRecord("sel_name");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn",Integer.toString(row.getInt("RN")));
				temp.put("user_id",row.getValue("USER_ID"));
				temp.put("tutor_rawid",Integer.toString(row.getInt("TUTOR_RAWID")));
				temp.put("t_name",row.getValue("T_NAME"));
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));
				temp.put("c_name",row.getValue("C_NAME"));
				temp.put("u_rawid",Integer.toString(row.getInt("U_RAWID")));
				temp.put("u_name",row.getValue("U_NAME"));
				temp.put("sex_cd",row.getValue("SEX_CD"));
				temp.put("address1",row.getValue("ADDRESS1"));
				temp.put("address2",row.getValue("ADDRESS2"));
				temp.put("telnum",row.getValue("TELNUM"));
				temp.put("shelnum",row.getValue("SHELNUM"));
				temp.put("parentnum",row.getValue("PARENTNUM"));
				name_list.add(temp);
			}
			req.setAttribute("name_list",name_list);
			req.setAttribute("class_rawid",class_rawid);
			das.close();
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.err_file, "getHomeworkList");
		}
		return 0;
	}
	public boolean consult_w(HttpServletRequest req, DAS2 das) {

		String academy_rawid = req.getParameter("academy_rawid").equals("") ? "" : req.getParameter("academy_rawid");
		String consultant_type_cd = req.getParameter("consultant_type_cd").equals("") ? "" : req.getParameter("consultant_type_cd");
		String consultant_rawid = req.getParameter("consultant_rawid").equals("") ? "" : req.getParameter("consultant_rawid");
		String consult_type_cd = req.getParameter("consult_type_cd").equals("") ? "" : req.getParameter("consult_type_cd");
		String tutor_rawid = req.getParameter("tutor_rawid").equals("") ? "" : req.getParameter("tutor_rawid");
		String u_rawid = req.getParameter("u_rawid").equals("") ? "" : req.getParameter("u_rawid");
		String class_rawid = req.getParameter("class_rawid").equals("") ? "" : req.getParameter("class_rawid");
		String s_name = req.getParameter("s_name").equals("") ? "" : req.getParameter("s_name");
		String sex_cd = req.getParameter("sex_cd").equals("") ? "" : req.getParameter("sex_cd");
		String address1 = req.getParameter("address1").equals("") ? "" : req.getParameter("address1");
		String address2 = req.getParameter("address2").equals("") ? "" : req.getParameter("address2");
		String telnum = req.getParameter("telnum").equals("") ? "" : req.getParameter("telnum");
		String shelnum = req.getParameter("shelnum").equals("") ? "" : req.getParameter("shelnum");
		String parentnum = req.getParameter("parentnum").equals("") ? "" : req.getParameter("parentnum");
		String consult_note = req.getParameter("consult_note").equals("") ? "" : req.getParameter("consult_note");
		String consulter_type = req.getParameter("consulter_type").equals("") ? "" : req.getParameter("consulter_type");
		boolean returnValue = false;
		ArrayList<String> columnMap = new ArrayList<String>();
		String sql = "";

		sql = "insert into ACADEMY_CONSULT_TRX (RAWID, ACADEMY_RAWID, CONSULTANT_TYPE_CD, CONSULTANT_RAWID, CONSULT_TYPE_CD, TUTOR_RAWID, CLASS_RAWID, USER_RAWID, NAME, SEX_CD, ADDRESS1, ADDRESS2, TELNUM, SHELNUM, PARENTNUM, CONSULT_NOTE, CREATE_DT, CONSULTER_TYPE ) values(seq_ACADEMY_CONSULT_TRX.nextval,"
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, sysdate, ?)";
		columnMap.add(academy_rawid);
		columnMap.add(consultant_type_cd);
		columnMap.add(consultant_rawid);
		columnMap.add(consult_type_cd);
		columnMap.add(tutor_rawid);
		columnMap.add(class_rawid);
		columnMap.add(u_rawid);
		columnMap.add(s_name);
		columnMap.add(sex_cd);
		columnMap.add(address1);
		columnMap.add(address2);
		columnMap.add(telnum);
		columnMap.add(shelnum);
		columnMap.add(parentnum);
		columnMap.add(consult_note);
		columnMap.add(consulter_type);

		try {
			if(das.execute("insert_consult", sql, columnMap) == 1) {
				returnValue = true;
			}
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, err_file, "insert_consult");
		}

		das.close();
		
		return returnValue;
	}

	public boolean delHomework(DAS2 das, HttpServletRequest req) {
		boolean returnValue = true;
		String sql = "";
		String homeworkList = "";
		String[] homeworkTemp = req.getParameterValues("homework_rawid");
		ArrayList<String> columnMap = new ArrayList<String>();
		
		for(int i=0; i<homeworkTemp.length; i++) {
			homeworkList = homeworkList.concat(",?");
			columnMap.add(homeworkTemp[i]);
		}
		homeworkList = homeworkList.substring(1);
		
		try {
			sql = "UPDATE USER_HOMEWORK_TRX SET DEL_YN = 'Y' WHERE RAWID IN (" + homeworkList + ") ";
			if(das.execute("delHomework", sql, columnMap) != 1) {
				returnValue = false;
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "delHomework");
		}

		return returnValue;
	}

	public Vector<HashMap<String, String>> getHomeworkList(DAS2 das, HttpServletRequest req) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> homeworkList = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		String userList = "";
		String[] tempUser = req.getParameterValues("user_rawid");
		
		for(int i=0; i<tempUser.length; i++) {
			userList = userList.concat(",:user_rawid" + i);
			columnMap.put("user_rawid" + i, tempUser[i]);
		}
		userList = userList.substring(1);
		
		try {
			sql = "select * from (select uh.rawid, cm1.class_name, um.name||'['||um.user_id||']' name, cm.name study_name, sm.series_name, uh.title, to_char(uh.create_dt, 'yyyy-mm-dd') create_dt, to_char(uh.subject_dt, 'yyyy-mm-dd') subject_dt, to_char(uh.start_dt, 'yyyy-mm-dd') start_dt, to_char(uh.end_dt, 'yyyy-mm-dd') end_dt from class_user_link_mst cu inner join user_mst um on um.rawid = cu.user_rawid inner join user_homework_trx uh on uh.user_rawid = cu.user_rawid and uh.class_rawid <> cu.class_rawid and uh.create_dt > sysdate - 30 and uh.del_yn = 'N' left join class_mst cm1 on cm1.rawid = uh.class_rawid AND CM1.CLASS_KIND_CD = 'NC' left join series_mst sm on sm.series_cd = uh.sub_category_cd left join code_mst cm on cm.category = 'STUDY_CD' and cm.code = sm.study_cd where cu.user_rawid in (" + userList + ") order by cm1.class_name, um.name, uh.create_dt )";
			
			if(!userList.equals("")) {
				das.select("getHomeworkList", sql, columnMap);
				
				while(das.next("getHomeworkList")) {
					row = das.getRecord("getHomeworkList");
					HashMap<String, String> temp = new HashMap<String, String>();
					
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("class_name", row.getValue("CLASS_NAME"));
					temp.put("name", row.getValue("NAME"));
					temp.put("study_name", row.getValue("STUDY_NAME"));
					temp.put("series_name", row.getValue("SERIES_NAME"));
					temp.put("title", row.getValue("TITLE"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("subject_dt", row.getValue("SUBJECT_DT"));
					temp.put("start_dt", row.getValue("START_DT"));
					temp.put("end_dt", row.getValue("END_DT"));
					
					homeworkList.add(temp);
				}
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "getHomeworkList");
		}
		
		return homeworkList;
	}

	public Vector<HashMap<String, String>> homeworkMgrUserList(DAS2 das, HttpServletRequest req) {
		String sql = "";
		String class_rawid = req.getParameter("class_rawid");
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> userList = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		
		sql = "select * from (select distinct um.rawid, um.name||'['||um.user_id||']' name from class_user_link_mst cu inner join user_mst um on um.rawid = cu.user_rawid where user_rawid in ( " +
			    "    select user_rawid from class_user_link_mst " +
			    "    where class_rawid = :class_rawid) order by name) ";
		columnMap.put("class_rawid", class_rawid);
		
		try {
			das.select("getUserList", sql, columnMap);
			
			while(das.next("getUserList")) {
				row = das.getRecord("getUserList");
				HashMap<String, String> temp = new HashMap<String, String>();				
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
								
				userList.add(temp);
			}
			req.setAttribute("class_rawid", class_rawid);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "homeworkMgrUserList");
		}
		return userList;
	}
	
	public void checkClass(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		sql = "select * from ( "
			+ "select rawid, class_name, sum(sel) sel, sum(desel), sum(sel)+sum(desel) from ( "
			+ "select cm.rawid, cm.class_name, sm.rawid series_rawid, pt.name partner_name, "
			+ "decode(Pt.SELECT_YN, 'Y', 1, 0) sel, decode(Pt.SELECT_YN, 'N', 1, 0) desel from class_series_mst cs "
			+ "inner join class_mst cm on cm.rawid=cs.class_rawid and cm.del_yn='N' AND CM.CLASS_KIND_CD = 'NC' " 
			+ "inner join series_mst sm on sm.del_yn='N' and cs.series_rawid=sm.rawid "
			+ "inner join partner_mst pt on pt.company_cd = sm.company_cd and pt.del_yn='N' and pt.partner_type_cd='SM' "
			+ "where cs.academy_rawid= :academy_rawid ";
		columnMap.put("academy_rawid", academy_rawid);
		if(user_type.equals("T"))
		{
			sql = sql.concat("and cm.tutor_rawid = :user_rawid ");
			columnMap.put("user_rawid", user_rawid);
		}
		sql = sql.concat("group by cm.rawid, cm.class_name, pt.name, pt.select_yn "
			+ "order by cm.class_name, pt.name, pt.select_yn ) "
			+ "group by rawid, class_name ) ");

		try
		{
			das.select("getClassList", sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "checkClass");
		}

	}
	public void init(DAS2 das, int academy_rawid, String class_rawid) {
		String sql = "";
		IHashMap columnData = new IHashMap();
		
		try {
			sql = "SELECT rawid, name FROM tutor_mst WHERE academy_rawid = :academy_rawid AND del_yn = 'N' AND tutor_status_cd = '01' ";
			columnData.put("academy_rawid", academy_rawid);
			das.select("tutor_list", sql, columnData);
			sql = "SELECT * FROM (SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY = 'GRADE_CD' AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";
			columnData.clear();
			das.select("getGrade", sql, columnData);
			
			if(!class_rawid.equals("")) {
				sql = "SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, TUTOR_RAWID, CLASS_NAME," +
							"GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = :class_rawid ";
				columnData.clear();
				columnData.put("class_rawid", class_rawid);
				das.select("studyInfo", sql, columnData);	
			}
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "init");
		}
	}
}
