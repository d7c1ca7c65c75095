package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

// Class-lookup, consultation and calendar query methods, which build SQL for academy
// consultations and read the results into request attributes or maps.
public class AcademyClassAction extends ObjectDAO implements Command{
	
	String err_file = "com.mit.smeng.academy.AcademyClassAction.java";
	Logger logger = Logger.getLogger(this.getClass());
	
	
	protected DAS3 das3 = null;
	
	/**
	 * Unlike the other queries, this one passes class_rawid as a bind parameter. On any failure it
	 * logs and returns an empty list.
	 */
	public LinkedList<Object> getClassInfo( String class_rawid ) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			
			String sql = "";
			sql += "SELECT CLASS_NAME, TUTOR_NAME, GRADE_NAME, USER_COUNT, \n LISTAGG(USER_NAME, ' / ') WITHIN GROUP (ORDER BY USER_NAME) USER_NAME \n";
			sql += "FROM ( \nSELECT CM.CLASS_NAME, TM.NAME TUTOR_NAME, CD.DESCRIPTION GRADE_NAME, UM.NAME USER_NAME, \n";
			// A class with no students still yields one row from the LEFT JOINs with a null name,
			// so its count is 0. Otherwise every joined row counts, e.g. three students give 3 and
			// USER_NAME "A / B / C".
			sql += "CASE WHEN UM.NAME IS NULL THEN 0 \n";
			sql += "ELSE COUNT(*) OVER() \n";
			sql += "END USER_COUNT \n";
			sql += "FROM CLASS_MST CM \n";
			sql += "INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID \n";
			sql += "INNER JOIN CODE_MST CD ON CD.CATEGORY='GRADE_CD' AND CD.CODE = CM.GRADE_CD \n";
			sql += "LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n";
			sql += "LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n";
			sql += "WHERE CM.RAWID = ? \n";
			// USER_COUNT is part of the grouping key, so each class collapses to one row as long
			// as every row carries the same count.
			sql += ") GROUP BY CLASS_NAME, TUTOR_NAME, GRADE_NAME, USER_COUNT \n";

			
			dataList.add( class_rawid );

			rowset = das3.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	public void getInfo( ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS2 das ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String class_rawid = req.getParameter("class_rawid");
		try {
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, DEFAULT_STUDY_MADE, DETAIL_STUDY_MADE,GRADE_CD FROM CLASS_MST\t";
			sql += "WHERE RAWID = " + numericParam(class_rawid) + " ";
			das.select("studyInfo", sql, columnMap);
			res.setContentType( "text/text;charset=UTF-8" );
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			PrintWriter out = res.getWriter();
			JSONArray aList = new JSONArray();
			JSONObject result = new JSONObject();
			// Zero matching rows still produce {"Study_Info":[]}. On an exception nothing is
			// written to the response.
			while(das.next("studyInfo")) {
				row = das.getRecord("studyInfo");
				JSONObject obj = new JSONObject();
				obj.put("lc_study_cd", row.getValue("LC_STUDY_CD"));
				// The period is sent as a string, e.g. 7 becomes "7".
				obj.put("homework_display_period", String.valueOf(row.getInt("HOMEWORK_DISPLAY_PERIOD")));
				obj.put("default_study_made", row.getValue("DEFAULT_STUDY_MADE"));
				obj.put("detail_study_made", row.getValue("DETAIL_STUDY_MADE"));
				obj.put("grade_cd", row.getValue("GRADE_CD"));
				aList.add(obj);
			}
			result.put("Study_Info", aList);
			out.write(result.toString());
			out.close();
		}catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "getInfo");
		}
	}
	
	public void consultClassNew( DAS2 das, HttpServletRequest req, String aca_rawid, String user_type, String rawid ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String tutor_where = "";
		String year = req.getParameter("year");
		String month = req.getParameter("month");
		String day = req.getParameter("day");
		Vector<HashMap<String, Object>> data = new Vector<HashMap<String, Object>>();

		try {
			// A null user_type throws here. The catch logs it, and no "data" attribute is set.
			if( user_type.equals("T") ){
				tutor_where = " AND ACT.TUTOR_RAWID = " + numericParam(rawid);
			}
			String aca_id = numericParam(aca_rawid);
			// All three parts pass numericParam before being joined, so an invalid part throws
			// before any SQL runs.
			String counsel_date = numericParam(year) + "-" + numericParam(month) + "-" + numericParam(day);
			// T1 supplies the student count per class, T2 the consultation count per student, and
			// T3 the number of classes that day. All three repeat the same academy, date and tutor
			// filter, so their rows stay aligned when joined on CLASS_RAWID.
			sql 	= "SELECT DISTINCT T2.COUNSEL_DT, CLASS_CNT, ACADEMY_RAWID, T1.CLASS_RAWID, CLASS_NAME, TUTOR_RAWID, TUTOR_NAME, USER_CNT, ";
			sql 	+= "USER_NAME, USER_RAWID, USER_ID, SHELNUM, TELNUM, PARENTNUM, COUNSEL_CNT FROM (";
			sql 	+= "SELECT DISTINCT COUNT(USER_RAWID) OVER (PARTITION BY CLASS_RAWID) USER_CNT, CLASS_RAWID, CLASS_NAME, TUTOR_RAWID, TUTOR_NAME ";
			sql 	+= "FROM (     SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.USER_RAWID, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME,  ";
			sql 	+= "        ACT.NAME USER_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID ";
			sql 	+= "WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ") ) T1 ";
			sql 	+= "JOIN  (SELECT TT.ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, UM.NAME USER_NAME, UM.USER_ID, UM.SHELNUM, UM.TELNUM,  ";
			sql 	+= "   UM.PARENTNUM, COUNT(TT.RAWID) OVER (PARTITION BY USER_RAWID) COUNSEL_CNT, COUNSEL_DT  FROM ( ";
			sql 	+= "SELECT ACT.RAWID, ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.USER_RAWID, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME,  ";
			sql		+= "ACT.NAME USER_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ";
			sql 	+= "LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ") TT LEFT JOIN USER_MST UM ON TT.USER_RAWID = UM.RAWID) T2 ";
			sql 	+= "ON T1.CLASS_RAWID = T2.CLASS_RAWID JOIN ( SELECT DISTINCT COUNT(CLASS_RAWID) OVER (PARTITION BY ACADEMY_RAWID) CLASS_CNT, CLASS_RAWID, COUNSEL_DT FROM ( ";
			sql 	+= "    SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT ";
			sql 	+= "FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID ";
			sql 	+= "WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ")) T3 ";
			sql 	+= "ON T1.CLASS_RAWID = T3.CLASS_RAWID ORDER BY CLASS_NAME ";

			das.select("select_class", sql, columnMap);
			while(das.next("select_class")){
				row = das.getRecord("select_class");
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("counsel_dt", row.getDate("COUNSEL_DT"));
				temp.put("class_cnt", row.getInt("CLASS_CNT"));
				temp.put("academy_rawid", row.getInt("ACADEMY_RAWID"));
				temp.put("class_rawid", row.getInt("CLASS_RAWID"));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("tutor_rawid", row.getInt("TUTOR_RAWID"));
				temp.put("tutor_name", row.getValue("TUTOR_NAME"));
				temp.put("user_cnt", row.getInt("USER_CNT"));
				temp.put("user_rawid", row.getInt("USER_RAWID"));
				temp.put("user_name", row.getValue("USER_NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("shelnum", row.getValue("SHELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("counsel_cnt", row.getInt("COUNSEL_CNT"));

				
				data.add(temp);
			}
			req.setAttribute("data", data);
		} catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "consultClassNew");
		} finally {
			// The caller's DAS2 is closed here on every path, so it must not be used again after
			// this call.
			das.close();
		}

		
	}
	
	public Vector<HashMap<String, String>> enterConsultCalendar( String academy_rawid, String user_type, String user_rawid, String year, String month ){
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			String cal_year = numericParam(year);
			String cal_month = numericParam(month);
			String tutor_where = user_type.equals("T") ? " AND CONSULTANT_RAWID = " + numericParam(user_rawid) : "";
			
			// One generated row per calendar day is left-joined to entrance consultations ('E').
			// COUNT(RAWID) ignores the null join side, so a day with no consultation shows 0. The
			// 'd' weekday number follows the session's NLS territory.
			String sql = "SELECT * FROM ( SELECT CAL_DATE, TO_CHAR(CAL_DATE, 'd') CAL_DAY_WEEK, CONSULT_CNT FROM ( SELECT DISTINCT CAL.CAL_DATE, COUNT(RAWID) OVER (PARTITION BY CAL_DATE) CONSULT_CNT FROM (SELECT "
			+ "TO_DATE('" + cal_year + "-" + cal_month + "-' || LEVEL) CAL_DATE FROM DUAL CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE('" + cal_year + "-" + cal_month + "-01')), 'dd')) CAL LEFT JOIN ( SELECT ACT.RAWID, TO_CHAR(ACT.CREATE_DT, 'yyyy-mm-dd') CONSULT_DT "
			+ "    FROM ACADEMY_CONSULT_TRX ACT     WHERE CONSULT_TYPE_CD = 'E' AND ACADEMY_RAWID = " + numericParam(academy_rawid) + tutor_where + ") AA ON CAL.CAL_DATE = AA.CONSULT_DT) ORDER BY CAL_DATE )"
			;
			das.select("enter_calendar", sql, columnMap);
			while(das.next("enter_calendar")){
				row = das.getRecord("enter_calendar");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("cal_date", row.getDate("CAL_DATE").toString() );
				temp.put("cal_day_week", row.getValue("CAL_DAY_WEEK"));
				temp.put("consult_cnt", Integer.toString(row.getInt("CONSULT_CNT")));

				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, err_file, "enterConsultCalendar(String academy_rawid, String check_yy, String check_mm)" );
		} finally {
			das.close();
		}
		return returnValue;
	}
	
	public Vector<HashMap<String, String>> getEnterName( String academy_rawid, String user_type, String user_rawid, String year, String month ) {
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			String tutor_where = user_type.equals("T") ? "AND CONSULTANT_RAWID = " + numericParam(user_rawid) : "";
			String sql = "SELECT NAME,  "
					+ " CASE "
					+ "     WHEN CONSULTER_TYPE = 'S' THEN '학생' "
					+ "    WHEN CONSULTER_TYPE = 'P' THEN '학부모' END TYPE, TO_CHAR(TO_CHAR(CREATE_DT, 'dd'), '99') CHECK_DT FROM ACADEMY_CONSULT_TRX "
					+ "WHERE CONSULT_TYPE_CD = 'E' AND ACADEMY_RAWID = " + numericParam(academy_rawid) + "AND TO_CHAR(CREATE_DT, 'yyyy-mm') = TO_DATE('" + numericParam(year) + "-" + numericParam(month) + "') "
					+ tutor_where;
			das.select("enter_calendar", sql, columnMap);
			while(das.next("enter_calendar")){
				row = das.getRecord("enter_calendar");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("name", row.getValue("NAME") + " " + row.getValue("TYPE"));
				// TO_CHAR with '99' pads a sign position, so day "05" becomes " 5" and trims to
				// "5".
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				returnValue.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print( e, err_file, "getEnterName(String academy_rawid, String user_type, String user_rawid, String year, String month)" );
		} finally {
			das.close();
		}
		
		
		return returnValue;
	}
	public void consultCalendarNew( DAS2 das, HttpServletRequest req, String aca_rawid, String user_type, String rawid ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(now);
		// Missing or empty year and month fall back to the server's current date. split("-") on a
		// "yyyy-MM-dd" string gives a two-digit month such as "03".
		String year = req.getParameter("year") == null || req.getParameter("year").equals("") ? today.split("-")[0] : req.getParameter("year");
		String month = req.getParameter("month") == null || req.getParameter("month").equals("") ? today.split("-")[1] : req.getParameter("month");
		Vector<HashMap<String, Object>> date = new Vector<HashMap<String, Object>>();
		
		try {
			String cal_year = numericParam(year);
			String cal_month = numericParam(month);
			String aca_id = numericParam(aca_rawid);
			String and_tutor = user_type.equals("T") ? " AND ACT.TUTOR_RAWID =" + numericParam(rawid) : "";
			// CONNECT BY LEVEL makes one row per day of the month, and the LEFT JOINs keep days
			// with no consultation. C_CNT counts distinct classes per day and S_CNT counts
			// distinct users per day.
			sql 	= "SELECT * FROM (SELECT CAL.SET_DATE, TO_CHAR(SET_DATE, 'd') DAYS, TO_CHAR(TO_CHAR(SET_DATE, 'dd'), '99') CHECK_DT, C_CNT, S_CNT FROM "
					+ "(SELECT TO_DATE('" + cal_year+ "-" + cal_month + "-'||LEVEL) SET_DATE FROM DUAL CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE('" + cal_year + "-" + cal_month + "-01')), 'dd')) CAL "
					+ "LEFT JOIN ( SELECT DISTINCT COUNT(CLASS_RAWID) OVER (PARTITION BY COUNSEL_DT) C_CNT, COUNSEL_DT FROM "
					+ "(SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT "
					+ "LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON ACT.TUTOR_RAWID = TM.RAWID "
					+ "WHERE ACT.ACADEMY_RAWID = " + aca_id + and_tutor + ") "
							+ " ) CC ON CAL.SET_DATE  = CC.COUNSEL_DT LEFT JOIN "
					+ "(SELECT DISTINCT COUNT(USER_RAWID) OVER (PARTITION BY COUNSEL_DT) S_CNT, COUNSEL_DT FROM (SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, USER_RAWID, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM "
					+ "ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON ACT.TUTOR_RAWID = TM.RAWID WHERE ACT.ACADEMY_RAWID = "+ aca_id + and_tutor +") ) SS ON CAL.SET_DATE = SS.COUNSEL_DT ) ORDER BY SET_DATE "
					;
			
			das.select("select_date", sql, columnMap);
			while(das.next("select_date")){
			
				row = das.getRecord("select_date");
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("set_date", row.getDate("SET_DATE"));
				// CHECK_DT carries a leading space from the '99' format, so " 5" trims to "5" to
				// match the day keys of the class_name list.
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				temp.put("days", row.getValue("DAYS"));
				temp.put("c_cnt", row.getInt("C_CNT"));
				temp.put("s_cnt", row.getInt("S_CNT"));				

				
				date.add(temp);
			}
			// The attributes are set only after every parameter has passed numericParam, so year
			// and month here are digit strings.
			req.setAttribute("cal", date);
			
			req.setAttribute("year", year);
			req.setAttribute("month", month);

			
			// The same column map is reused for the second query, so the first query's entries are
			// cleared first.
			columnMap.clear();
			
			sql  = "SELECT DISTINCT CM.CLASS_NAME, TO_CHAR(TO_CHAR(ACT.CREATE_DT, 'dd'), '99') CHECK_DT FROM ACADEMY_CONSULT_TRX ACT"
					+ " LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC'"
					+ " WHERE CONSULT_TYPE_CD != 'E' "  
					+ " AND TO_CHAR(ACT.CREATE_DT, 'yyyy-mm') = TO_DATE('" + cal_year + "-" + cal_month + "') AND ACT.ACADEMY_RAWID = " + aca_id;
			
			// Unlike the calendar query above, this tutor filter also requires CONSULTANT_TYPE_CD
			// 'T' and matches on CONSULTANT_RAWID rather than TUTOR_RAWID.
			sql += user_type.equals("T") ? "AND ACT.CONSULTANT_TYPE_CD ='T' AND CONSULTANT_RAWID = " + numericParam(rawid) : "";
			
			Vector<HashMap<String, String>> class_name = new Vector<HashMap<String, String>>();
			das.select("class_name", sql, columnMap);
			while(das.next("class_name")){
				row = das.getRecord("class_name");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				class_name.add(temp);
			}
			req.setAttribute("class_name", class_name);

		} catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "consultWriteNew");
		}finally{
			// Closes the caller's DAS2 on every path, so it cannot be reused after this call.
			das.close();
		}
	}
	
	public void select_class( DAS2 das, HttpServletRequest req ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> class_list = new Vector<HashMap<String, String>>();
		// A missing parameter becomes "", which numericParam rejects. The catch then logs it, and
		// no class_list attribute is set.
		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		
		try {
			sql = "SELECT * FROM( SELECT RAWID,CLASS_NAME FROM CLASS_MST WHERE ACADEMY_RAWID = "+numericParam(aca_rawid)+" AND DEL_YN = 'N' AND CLASS_KIND_CD = 'NC' ORDER BY CLASS_NAME ASC) ";
			das.select("select_class", sql, columnMap);
			while(das.next("select_class")){
				row = das.getRecord("select_class");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				class_list.add(temp);
			}
			req.setAttribute("class_list", class_list);
			// The DAS2 is closed only when every row was read without an exception.
			das.close();
		
		}catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "select_class");
		}
	}
	
	/**
	 * Accepts only one or more ASCII digits, so "", "-1", "1.0" or " 7" throw
	 * IllegalArgumentException, while leading zeros such as "007" pass unchanged. Null is returned
	 * as is and becomes the text "null" once concatenated into SQL.
	 */
	private static String numericParam( String value ) {
		if( value != null && !value.matches("\\d+") ) {
			throw new IllegalArgumentException("Not a numeric value: " + value);
		}
		return value;
	}
	
}
