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

public class AcademyClassAction extends ObjectDAO implements Command
{
	String err_file = "com.mit.smeng.academy.AcademyClassAction.java";

	public boolean modify_e(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String s_name = req.getParameter("s_name1") == null ? "" : req.getParameter("s_name1");;
		String sex_cd = req.getParameter("sex_cd") == null ? "" : req.getParameter("sex_cd");;
		String address1 = req.getParameter("address1") == null ? "" : req.getParameter("address1");;
		String address2 = req.getParameter("address2") == null ? "" : req.getParameter("address2");;
		String telnum = req.getParameter("telnum") == null ? "" : req.getParameter("telnum");;
		String shelnum = req.getParameter("shelnum") == null ? "" : req.getParameter("shelnum");;
		String parentnum = req.getParameter("parentnum") == null ? "" : req.getParameter("parentnum");;
		String consult_note = req.getParameter("consult_note") == null ? "" : req.getParameter("consult_note");;
		String consulter_type = req.getParameter("consulter_type") == null ? "" : req.getParameter("consulter_type");

		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");;

		boolean returnValue = false;

		ArrayList<String> columnMap = new ArrayList<String>();

		try
		{
			sql = "UPDATE ACADEMY_CONSULT_TRX SET "
				+ "NAME = '" + sqlText(s_name) + "' , "
				+ "SEX_CD = '" + sqlText(sex_cd) + "', "
				+ "ADDRESS1 = '" + sqlText(address1) + "', "
				+ "ADDRESS2 = '" + sqlText(address2) + "', "
				+ "TELNUM = '" + sqlText(telnum) + "',"
				+ "consulter_type='" + sqlText(consulter_type) + "', "
				+ "SHELNUM = '" + sqlText(shelnum) + "', "
				+ "PARENTNUM = '" + sqlText(parentnum) + "',"
				+ "CONSULT_NOTE = '" + sqlText(consult_note) + "' "
				+ "WHERE RAWID = " + sqlNumber(consult_rawid);

			if(das.execute("modify_e", sql, columnMap) == 1)
			{
				returnValue = true;
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "modify_e");
		} 
		return returnValue;
	}

	public int detail_v_e(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");

		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> detail_v_e = new Vector<HashMap<String,String>>();
		
        DBRecord row = null;
		
		try
		{	
			sql = "SELECT "
			 	+ "RN,RAWID,CONSULTANT_TYPE_CD,CONSULTANT_RAWID,NAME,USER_ID,CONSULT_TYPE_CD,S_NAME,SEX_CD,CONSULTER_TYPE "
			 	+ ",      ADDRESS1,ADDRESS2,TELNUM,SHELNUM,PARENTNUM,CONSULT_NOTE,TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT "
				+ "FROM( "
				+ " SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY CREATE_DT DESC) RN"
				+ ",RAWID,CONSULTANT_TYPE_CD,CONSULTANT_RAWID,NAME,      "
				+ " USER_ID,CONSULT_TYPE_CD,S_NAME,SEX_CD,ADDRESS1,ADDRESS2,TELNUM,SHELNUM,PARENTNUM,CONSULT_NOTE,CREATE_DT,CONSULTER_TYPE "
				+ "FROM(" 
				+ "           SELECT ACT.RAWID,ACT.CONSULTANT_TYPE_CD,ACT.CONSULTANT_RAWID,AM.NAME,AM.USER_ID"
				+ ", ACT.CONSULT_TYPE_CD,ACT.NAME S_NAME,ACT.SEX_CD,ACT.ADDRESS1,ACT.ADDRESS2, "
				+ "              ACT.TELNUM,ACT.SHELNUM,ACT.PARENTNUM,ACT.CONSULT_NOTE,ACT.CREATE_DT,ACT.CONSULTER_TYPE "
				+ "           FROM ACADEMY_CONSULT_TRX ACT "
				+ "           INNER JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD = 'A' AND CONSULT_TYPE_CD = 'E' AND ACT.ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ "        UNION ALL "
				+ "          SELECT ACT.RAWID,ACT.CONSULTANT_TYPE_CD,ACT.CONSULTANT_RAWID,TM.NAME,TM.USER_ID"
				+ ", ACT.CONSULT_TYPE_CD,ACT.NAME S_NAME,ACT.SEX_CD,ACT.ADDRESS1,ACT.ADDRESS2, "
				+ "              ACT.TELNUM,ACT.SHELNUM,ACT.PARENTNUM,ACT.CONSULT_NOTE,ACT.CREATE_DT,ACT.CONSULTER_TYPE "
				+ "           FROM ACADEMY_CONSULT_TRX ACT "
				+ "           INNER JOIN TUTOR_MST TM ON ACT.CONSULTANT_RAWID = TM.RAWID AND CONSULTANT_TYPE_CD != 'A' AND CONSULT_TYPE_CD = 'E' AND ACT.ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ ")"
				+ "ORDER BY CREATE_DT DESC "
				+ ")where rawid =  " + sqlNumber(consult_rawid);

			das.select("detail_v_e", sql, columnMap);
			if(das.next("detail_v_e"))
			{
				row = das.getRecord("detail_v_e");

				HashMap<String, String> temp = new HashMap<String, String>();
				
                temp.put("rn", Integer.toString(row.getInt("RN")));
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("consultant_type_cd", row.getValue("CONSULTANT_TYPE_CD"));
				temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("consult_type_cd", row.getValue("CONSULT_TYPE_CD"));
				temp.put("s_name", row.getValue("S_NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("sex_cd", row.getValue("SEX_CD"));
				temp.put("address1", row.getValue("ADDRESS1"));
				temp.put("address2", row.getValue("ADDRESS2"));
				temp.put("telnum", row.getValue("TELNUM"));
				temp.put("shelnum", row.getValue("SHELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("consult_note", row.getValue("CONSULT_NOTE"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("consulter_type", row.getValue("CONSULTER_TYPE"));

				detail_v_e.add(temp);
			}
			req.setAttribute("detail_v_e",detail_v_e);
			req.setAttribute("year",req.getParameter("year"));
			req.setAttribute("month",req.getParameter("month"));
			req.setAttribute("day",req.getParameter("day"));
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "detail_v_e");
		}
		return 0;
	}

	public int list_E(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid)
	{
		String sql = "";

		String consulter_type =  req.getParameter("consulter_type1") == null ? "" : req.getParameter("consulter_type1");
		String s_name =  req.getParameter("s_name") == null ? "" : req.getParameter("s_name");

		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> list_E = new Vector<HashMap<String, String>>();
		
        DBRecord row = null;
		
		try
		{	
			// Tutors only see the consults they held themselves
			String tutor_where = user_type.equals("T") ? "AND CONSULTANT_RAWID = " + sqlNumber(user_rawid) + " " : "";

			sql = "SELECT * "
				+ "FROM ( "
				+ "SELECT * "
			 	+ "FROM ( "
				+ " SELECT ACT.RAWID, ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, " 
				+ "      CASE WHEN ACT.CONSULTANT_TYPE_CD = 'A' THEN AM.NAME ELSE TM.NAME "
				+ " END CONSULTANT_NAME, "
				+ "          ACT.CONSULTANT_RAWID, ACT.NAME, ACT.TELNUM, ACT.SHELNUM, ACT.PARENTNUM, TO_CHAR(ACT.CREATE_DT, 'yyyy-mm-dd') CONSULT_DT, "
				+ " CONSULTER_TYPE, "
				+ "             CASE WHEN CONSULTER_TYPE = 'S' THEN '학생' ELSE '학부모'"
				+ " END CONSULT_TARGET "
				+ "            FROM ACADEMY_CONSULT_TRX ACT "
				+ "           LEFT JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND ACT.CONSULTANT_TYPE_CD = 'A' "
				+ "           LEFT JOIN TUTOR_MST TM ON ACT.CONSULTANT_RAWID = TM.RAWID AND ACT.CONSULTANT_TYPE_CD LIKE '%T%' "
				+ "           WHERE CONSULT_TYPE_CD = 'E' "
				+ "          ) ORDER BY NAME "
				+ " ) WHERE CONSULT_DT = "
				+ "TO_DATE('" + sqlText(req.getParameter("year")) + "-" + sqlText(req.getParameter("month")) + "-" + sqlText(req.getParameter("day")) + "') "
				+ "AND ACADEMY_RAWID = " + sqlNumber(academy_rawid) + " " + tutor_where
				+ "AND NAME LIKE '%" + sqlText(s_name) + "%' "
				+ "AND CONSULTER_TYPE LIKE '%" + sqlText(consulter_type) + "%'";

			das.select("con_list_e", sql, columnMap);
			while(das.next("con_list_e"))
			{
				row = das.getRecord("con_list_e");

				HashMap<String, String> temp = new HashMap<String, String>();
				
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
				temp.put("consultant_type_cd", row.getValue("CONSULTANT_TYPE_CD"));
				temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
				temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("telnum", row.getValue("TELNUM") == null ? row.getValue("SHELNUM") : row.getValue("TELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("consult_dt", row.getValue("CONSULT_DT"));
				temp.put("consult_target", row.getValue("CONSULT_TARGET"));

				list_E.add(temp);
			}
			req.setAttribute("list_E",list_E);
			req.setAttribute("consulter_type",consulter_type);
			req.setAttribute("s_name",s_name);
			req.setAttribute("year",req.getParameter("year"));
			req.setAttribute("month",req.getParameter("month"));
			req.setAttribute("day",req.getParameter("day"));
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "list_E");
		}
		finally
		{
			das.close();
		}
		return 0;
	}
	
	public boolean consult_delete(DAS2 das, HttpServletRequest req)
	{
		boolean returnValue = false;

		String sql = "";
		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");

		ArrayList<String> columnMap = new ArrayList<String>();
		
		try
		{
			sql = "DELETE ACADEMY_CONSULT_TRX WHERE RAWID = " + sqlNumber(consult_rawid);

			if(das.execute("consult_delete", sql, columnMap) == 1)
			{
				returnValue = true;
			}
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "consult_delete");
		}
		return returnValue;
	}

	public boolean consult_modify(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");;
		String consult_type_cd = req.getParameter("consult_type_cd") == null ? "" : req.getParameter("consult_type_cd");;
		String consult_note = req.getParameter("consult_note") == null ? "" : req.getParameter("consult_note");;
		String consulter_type = req.getParameter("consulter_type") == null ? "" : req.getParameter("consulter_type");
		
		boolean returnValue = false;
		
		ArrayList<String> columnMap = new ArrayList<String>();
		
		try
		{
			sql = "update ACADEMY_CONSULT_TRX set consult_type_cd = '" + sqlText(consult_type_cd) + "',consulter_type='" + sqlText(consulter_type) + "' , consult_note = '" + sqlText(consult_note) +  "' where rawid=" + sqlNumber(consult_rawid);

			if(das.execute("update_consult", sql, columnMap) == 1)
			{
				returnValue = true;
			}	
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "update_consult");
		}
		finally
		{
			das.close();
		}

		return returnValue;
	}

	public int consult_detail_v(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String c_rawid = req.getParameter("c_rawid") == null ? "" : req.getParameter("c_rawid");
		String u_rawid = req.getParameter("user_rawid") == null ? "" : req.getParameter("user_rawid");
		String aca_rawid = req.getParameter("academy_rawid") == null ? "" : req.getParameter("academy_rawid");
		
		String start_dt = req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt");
		String end_dt = req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt");

		String consulter_type =  req.getParameter("consulter_type1") == null ? "" : req.getParameter("consulter_type1");
		
		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> detail_v = new Vector<HashMap<String,String>>();
		
        DBRecord row = null;
		
		try
		{	
			sql = "SELECT * FROM("
			 	+ " SELECT DISTINCT RAWID,TUTOR_RAWID,C_RAWID,SEX_CD,ADDRESS1,ADDRESS2,S_NAME,USER_ID,CLASS_NAME,T_NAME," 
				+ "SHELNUM,TELNUM,PARENTNUM,CNT,TO_CHAR(MAX(DECODE(RN, 1, CREATE_DT)) OVER (PARTITION BY RAWID),'YYYY-MM-DD') CREATE_DT "
				+ " FROM("
				+ " SELECT DISTINCT UM.RAWID,CM.TUTOR_RAWID, CU.CLASS_RAWID C_RAWID,UM.SEX_CD,UM.ADDRESS1,UM.ADDRESS2, UM.NAME S_NAME,UM.USER_ID,CM.CLASS_NAME,TM.NAME T_NAME, "  
				+ " UM.ACADEMY_RAWID, UM.SHELNUM,UM.TELNUM,UM.PARENTNUM,AC.CREATE_DT,"    
				+ "      COUNT(AC.RAWID) OVER (PARTITION BY AC.USER_RAWID) CNT,ROW_NUMBER() OVER (PARTITION BY CU.CLASS_RAWID,UM.RAWID ORDER BY AC.CREATE_DT DESC) RN     "
				+ " FROM CLASS_MST CM INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID"
				+ " INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID "  
				+ " LEFT OUTER JOIN ACADEMY_CONSULT_TRX AC ON AC.USER_RAWID = UM.RAWID AND AC.CLASS_RAWID = CM.RAWID AND AC.CLASS_RAWID = " + sqlNumber(c_rawid)
				+ "WHERE CM.CLASS_KIND_CD = 'NC' "
				+ ")"
				+ "WHERE ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ " ORDER BY CREATE_DT"
				+ ") where RAWID = " + sqlNumber(u_rawid) + " AND C_RAWID =  " + sqlNumber(c_rawid);

			das.select("detail_v", sql, columnMap);
			while(das.next("detail_v"))
			{
				row = das.getRecord("detail_v");

				HashMap<String, String> temp = new HashMap<String, String>();

                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("tutor_rawid", Integer.toString(row.getInt("TUTOR_RAWID")));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
                temp.put("sex_cd", row.getValue("SEX_CD"));
                temp.put("address1", row.getValue("ADDRESS1"));
                temp.put("address2", row.getValue("ADDRESS2"));
                temp.put("s_name", row.getValue("S_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("class_name", row.getValue("CLASS_NAME"));
                temp.put("t_name", row.getValue("T_NAME"));
                temp.put("shelnum", row.getValue("SHELNUM"));
                temp.put("telnum", row.getValue("TELNUM"));
                temp.put("parentnum", row.getValue("PARENTNUM"));
                temp.put("cnt", Integer.toString(row.getInt("CNT")));
                temp.put("create_dt", row.getValue("CREATE_DT"));

				detail_v.add(temp);
			}
			req.setAttribute("detail_v",detail_v);
			req.setAttribute("start_dt",start_dt);
			req.setAttribute("end_dt",end_dt);
            
			// Without a mode the consult history is limited to the given date range
			String date_where = req.getParameter("mode") != null && !req.getParameter("mode").equals("") ? "" : " and create_dt between '" + sqlText(start_dt) + "' and '" + sqlText(end_dt) + "' ";
            
			sql = "select * from ( "
				+ "  select * from ( "
				+ "  SELECT RN,RAWID,USER_RAWID,TO_CHAR(CREATE_DT,'YYYY-MM-DD')CREATE_DT,TYPE_CD,CONSULT_TYPE_CD,NAME,CONSULTER_TYPE,CONSULT_NOTE,C_RAWID FROM( "
				+ "    SELECT ROW_NUMBER()OVER(PARTITION BY 0 ORDER BY CREATE_DT DESC) RN,RAWID,USER_RAWID,C_RAWID, "
				+ "     CREATE_DT,TYPE_CD,CONSULT_TYPE_CD,NAME,CONSULTER_TYPE,CONSULT_NOTE FROM( "
				+ "    SELECT ACT.RAWID,ACT.USER_RAWID,ACT.CREATE_DT,CONSULT_TYPE_CD,"
				+ " ACT.CLASS_RAWID C_RAWID,"
				+ " CASE "
				+ "         WHEN CONSULT_TYPE_CD='T' THEN '정기' "
				+ "         WHEN CONSULT_TYPE_CD='E' THEN '입학' "
				+ "        WHEN CONSULT_TYPE_CD='G' THEN '성적' "
				+ "        WHEN CONSULT_TYPE_CD='O' THEN '퇴원' "
				+ "    END TYPE_CD,AM.NAME,ACT.CONSULTER_TYPE, ACT.CONSULT_NOTE "
				+ "     FROM ACADEMY_CONSULT_TRX ACT "
				+ "      INNER JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD = 'A' "
				+ "    UNION ALL "
				+ "     SELECT ACT.RAWID,ACT.USER_RAWID,ACT.CREATE_DT,CONSULT_TYPE_CD, "
				+ " ACT.CLASS_RAWID C_RAWID, "
				+ "   CASE "
				+ "         WHEN CONSULT_TYPE_CD='T' THEN '정기' "
				+ "         WHEN CONSULT_TYPE_CD='E' THEN '입학' "
				+ "        WHEN CONSULT_TYPE_CD='G' THEN '성적' "
				+ "        WHEN CONSULT_TYPE_CD='O' THEN '퇴원' "
				+ "    END TYPE_CD,AM.NAME,ACT.CONSULTER_TYPE, ACT.CONSULT_NOTE "
				+ "     FROM ACADEMY_CONSULT_TRX ACT "
				+ "     INNER JOIN TUTOR_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD != 'A' "
				+ "   )WHERE USER_RAWID =" + sqlNumber(u_rawid)
				+ " ORDER BY CREATE_DT DESC))"
				+ " where consulter_type like '%" + sqlText(consulter_type) + "%' AND C_RAWID =" + sqlNumber(c_rawid)+ date_where
				+ " ORDER BY RN )  ";
            
			columnMap.clear();
			row = null;
			Vector<HashMap<String, String>> detail_v_list = new Vector<HashMap<String,String>>();
            das.select("detail_v_list", sql, columnMap);
			while(das.next("detail_v_list"))
			{
				row = das.getRecord("detail_v_list");

				HashMap<String, String> temp = new HashMap<String, String>();

				temp.put("rn", Integer.toString(row.getInt("RN")));
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("u_rawid", Integer.toString(row.getInt("USER_RAWID")));
                temp.put("create_dt", row.getValue("CREATE_DT"));
                temp.put("type_cd", row.getValue("TYPE_CD"));
				temp.put("type_cd_o", row.getValue("CONSULT_TYPE_CD"));
                temp.put("c_name", row.getValue("NAME"));
                temp.put("consulter_type", row.getValue("CONSULTER_TYPE"));
                temp.put("consult_note", row.getValue("CONSULT_NOTE"));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));

				detail_v_list.add(temp);
			}
			req.setAttribute("detail_v_list",detail_v_list);
			req.setAttribute("consulter_type1",consulter_type);
			
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "detail_v_list");
		}
		return 0;
	}

	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	private static String sqlNumber(String value)
	{
		return Long.toString(Long.parseLong(value.trim()));
	}
}
