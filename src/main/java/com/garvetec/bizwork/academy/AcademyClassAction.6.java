package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

// Looks up tutors, grades, classes, series, companies and users for academy and class screens,
// running SQL through the inherited select method or DAS2 and reading parameters from the request.
public class AcademyClassAction extends ObjectDAO implements Command {


	
	public LinkedList<Object> getTutorList(int academy_rawid) throws Exception {
		
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer sb = new StringBuffer();
		
		sb.append(" SELECT rawid, name FROM tutor_mst \n");
		sb.append(" WHERE academy_rawid = ? AND del_yn = ? AND tutor_status_cd = ? \n");
		
		dataList.add(Integer.toString(academy_rawid));
		dataList.add("N");
		dataList.add("01");
		
		LinkedList<Object> rowset = select(sb.toString(), dataList);
		
		return rowset;
	}
	
	
	public LinkedList<Object> getgetGradeList() throws Exception {
		
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer sb = new StringBuffer();
		
		sb.append(" SELECT * FROM ( \n");
		sb.append(" SELECT CODE, DESCRIPTION FROM CODE_MST \n");
		sb.append("  \tWHERE CATEGORY = ? AND USE_YN = ?  \n");
		sb.append(" ORDER BY CODE_ORDER) \n");
		
		dataList.add("GRADE_CD");
		dataList.add("Y");
		
		LinkedList<Object> rowset = select(sb.toString(), dataList);
		
		return rowset;
	}
	
	

	public void chkClassInfo(HttpServletRequest req, DAS2 das){
		
		String sql = "";
		IHashMap columnMap = new IHashMap();
		String series_list = req.getParameter("series_rawid");
		String chk_rawid = req.getParameter("chk_rawid"); 				// student_rawid
		String classList = "";
		String companyList = "";
		String multiClass  = req.getParameter("multiClass") == null ? "N" : req.getParameter("multiClass");
		String user_position = req.getParameter("user_position");			//선생님 학생 여부
		String class_rawid = req.getParameter("class_rawid");
		DBRecord row = null;
		class_rawid = class_rawid.equals("") ? "0" : class_rawid;
		
		
		
		try {
			// 해당학생수강하고 있는 반이름 가져오기(자기반포함)
			if (user_position.equals("L")) {
				sql = "select nvl(cm.class_name, '') class_name from class_user_link_mst cu inner join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' where cu.user_rawid = " + numericId(chk_rawid);
			}else {
				sql = "select distinct nvl(cm.class_name, '') class_name from class_user_link_mst cu "
						+ "inner join class_mst cm on (cm.rawid = cu.class_rawid or cm.rawid = " + numericId(class_rawid) + ") AND CM.CLASS_KIND_CD = 'NC' "
						+ "where cu.class_rawid = " + numericId(class_rawid);
				 if(multiClass.equals("Y")){   
					 sql = sql.concat(" or cu.user_rawid = " + numericId(chk_rawid));
				 }
				}
			das.select("getClassInfo", sql, columnMap);
			while(das.next("getClassInfo")) {
				
				row = das.getRecord("getClassInfo");
				classList = classList.concat("," +row.getValue("CLASS_NAME"));
				
			}
		
			
			
			if (classList.length() > 0) {
				classList = classList.substring(1);
			}
			req.setAttribute("classList", classList.equals("") ? "" : classList );
	
			
			// 해당 학생이 선택한 company나 시리즈가 속해있는 company 
			
			if (user_position.equals("L")) {
				sql = "select distinct nvl(cm.name, '') name from class_user_link_mst cu "
						+ "inner join class_series_mst cs on cs.class_rawid = cu.class_rawid "
						+ "inner join series_mst sm on sm.rawid = cs.series_rawid "
						+ "inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' "
						+ "inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd "
						+ "where cu.user_rawid = " + numericId(chk_rawid);
			}else {
				series_list = series_list.equals("") ? "''" : numericIdList(series_list);
				
				sql = "select distinct name from (";
				sql = sql.concat("select distinct nvl(cm.name, '') name from series_mst sm"
						+ " inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y'"
						+ " inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd "
						+ "where sm.rawid in ("+ series_list +")"
						
						+
						" union all "     //--해당 학생이 선택한 시리즈 테이블이 있을경우에 선택한 회사테이블
						+ "select distinct nvl(cm.name, '') name from class_user_link_mst cu "  
						+ " inner join class_series_mst cs on cs.class_rawid = cu.class_rawid"
						+ " inner join series_mst sm on sm.rawid = cs.series_rawid "
						+ "inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' "
						+ "inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd "
						+ "where cu.class_rawid = " + numericId(class_rawid)); 
						
				if(multiClass.equals("Y")){   //-- 해당 학생이 선택한 시리즈 테이블이 있을경우에 선택한 회사테이블 || 해당 학생의 클래스id 2개 이상일 경우에 속해있는 클래스의 회사
					sql = sql.concat("union all "
									+ "select distinct nvl(cm.name, '') name from class_user_link_mst cu "
									+ " inner join class_series_mst cs on cs.class_rawid = cu.class_rawid"
									+ " inner join series_mst sm on sm.rawid = cs.series_rawid "
									+ "inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' "
									+ "inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd "
									+ "where cu.user_rawid = " + numericId(chk_rawid));
				}
				sql = sql.concat(")");
			} 
			
		

			das.select("getCompanyInfo", sql, columnMap);
			while(das.next("getCompanyInfo")) {
				
				row = das.getRecord("getCompanyInfo");
				companyList = companyList.concat("," + row.getValue("NAME"));
				
			}
			
			companyList = companyList.length() > 0 ? companyList.substring(1) : companyList;
			req.setAttribute("companyList", companyList);
				
				
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"chkClassInfo");
		}
	}

	private static String numericId(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	private static String numericIdList(String value) {
		StringBuilder ids = new StringBuilder();
		for (String part : value.split(",")) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(numericId(part));
		}
		return ids.toString();
	}
	

	public Vector<HashMap<String, String>> getSeriesList(HttpServletRequest req, DAS2 das, int academy_rawid){
		
			Vector<HashMap<String, String>> seriesList = new Vector<HashMap<String, String>>();
			DBRecord row = null;
			IHashMap columnMap = new IHashMap();
			String sql = "";
			String class_rawid = req.getParameter("class_rawid") == null ? "" : req.getParameter("class_rawid");
			String company_code = req.getParameter("company_cd");
			String series_list = "";
			
			String[] tempList = req.getParameterValues("right_rawid"); // 선택한 시리즈 리스트(해당학생)
			

			if (tempList != null) {
				for (int i = 0; i < tempList.length; i++) {
					series_list = series_list.concat("," + tempList[i]);
				}
				series_list = series_list.substring(1);
			}
			
			
			
			
			
			
			try {
				sql = ClassControl.getSeriesList(class_rawid, series_list, company_code, Integer.toString(academy_rawid));
				
			
			
				das.select("getSeriesList", sql, columnMap);
				
				
				while(das.next("getSeriesList")) {
					row = das.getRecord("getSeriesList");
					
					HashMap<String, String> temp = new HashMap<String,String>();
					
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("study_name", row.getValue("STUDY_NAME"));
					temp.put("company_name", row.getValue("COMPANY_NAME"));
					temp.put("series_Name", row.getValue("SERIES_NAME"));
					temp.put("checked", row.getValue("CHK"));
					temp.put("select_yn", row.getValue("SELECT_YN"));
					
					
					seriesList.add(temp);
					
				}
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"getSeriesList");
			}

			return seriesList;
	
	}
	
	public Vector<HashMap<String, String>> company_list(HttpServletRequest req, DAS2 das, String academy_rawid){

			Vector<HashMap<String, String>> companyList = new Vector<HashMap<String, String>>();
			String sql = "";
			DBRecord row = null;
			IHashMap columnMap = new IHashMap();
		
			try {
			sql = "select * from ( "
			  	+ "    select distinct cm.code, cm.name, cm.code_order, pm.select_yn from academy_mst am "
			  	+ "    left join product_group_mst pg on pg.product_group_cd = am.product_group_cd "
			  	+ "    left join product_link_mst pl on pl.product_rawid = pg.product_rawid "
			  	+ "    left join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pl.company_cd "
			  	+ "\t left join partner_mst pm on pm.company_cd = cm.code and pm.del_yn = 'N' "
			  	+ "    where am.rawid = " + academy_rawid
			  	+ "    order by cm.code_order ) ";
			
			
			das.select("getCompanyList", sql, columnMap);
			
			while(das.next("getCompanyList")) {
				row = das.getRecord("getCompanyList");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				temp.put("select_yn", row.getValue("SELECT_YN"));
				
				companyList.add(temp);
			}
				
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"company_list");
			}
			return companyList;		
	}
	
	public void chkSelectSeriesCompanyCount(HttpServletRequest req, DAS2 das) {
		
		String sql = "";
		String class_rawid = req.getParameter("class_rawid");
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		
		String series_list = "";
		String[] tempList = req.getParameterValues("right_rawid");
		

		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				series_list = series_list.concat(tempList[i] + ",");
			}
			series_list = series_list.substring(0, series_list.length()-1);
		}
		
		
		
		try {
			
			sql = ClassControl.countByClass(series_list, class_rawid);
			
			das.select("chkSelCount", sql, columnMap);
			
			if(das.next("chkSelCount")) {
				row = das.getRecord("chkSelCount");
				req.setAttribute("selectCount", Integer.toString(row.getInt("CNT")));
			}else {
				req.setAttribute("selectCount", "0");
			}
			
		
		} catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"chkSelectSeriesCompanyCount");
		}


	}

	
	public Vector<HashMap<String, String>> userSeriesCompany(HttpServletRequest req, DAS2 das, String academy_rawid){
		
		
			String series_list = req.getParameter("series_rawid");  // 선택한 시리즈 리스트
			String user_list = req.getParameter("user_rawid"); 				// student_rawid
			String multiClass = req.getParameter("multiClass") == null ? "" : req.getParameter("multiClass");
			String class_rawid = req.getParameter("class_rawid");
			String selectCount = req.getParameter("selectCount");
		
			String sql = "";
			IHashMap columnMap = new IHashMap();
			Vector<HashMap<String, String>> chk_list = new Vector<HashMap<String, String>>();
			DBRecord row = null;
			
			
			
			try {
				
			sql = ClassControl.userSeriesCompany(series_list, class_rawid, user_list, multiClass);
				
			das.select("chk_user", sql, columnMap);
			
			
			while(das.next("chk_user")) {
				row = das.getRecord("chk_user");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("company_list", !row.getValue("COMPANYNAME").equals("") ? row.getValue("COMPANYNAME").substring(1) : "");
				temp.put("company_cnt", Integer.toString(row.getInt("COMPANYCNT")));
				chk_list.add(temp);
			}
			
			req.setAttribute("selectCount", selectCount);
			req.setAttribute("multiClass", multiClass);
			
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"userSeriesCompany");
			}


			return chk_list;
	
	}
	
	public Vector<HashMap<String, String>> chk_userCompany(HttpServletRequest req, DAS2 das, String academy_rawid){

			String series_list = req.getParameter("series_rawid");  // 선택한 시리즈 리스트
			String user_list = req.getParameter("user_rawid"); 				// student_rawid
			String multiClass = req.getParameter("multiClass") == null ? "" : req.getParameter("multiClass");
			String class_rawid = req.getParameter("class_rawid");
			String searchType = req.getParameter("searchType") == null ? "" : req.getParameter("searchType");
			String search = req.getParameter("search") == null ? "" : req.getParameter("search");
		
			String sql = "";
			IHashMap columnMap = new IHashMap();
			Vector<HashMap<String, String>> chk_list = new Vector<HashMap<String, String>>();  
			DBRecord row = null;
			
			
			
			try {
				
			sql = ClassControl.user_seriesCompany(series_list, class_rawid, user_list, multiClass);
				
			das.select("chk_user", sql, columnMap);
			
			while(das.next("chk_user")) {
				row = das.getRecord("chk_user");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("class_cnt", Integer.toString(row.getInt("CLASS_CNT")));
				temp.put("company_cnt", Integer.toString(row.getInt("COMPANY_CNT")));
				
				
				chk_list.add(temp);
			}
			
			req.setAttribute("multiClass", multiClass);
			req.setAttribute("searchType", searchType);
			req.setAttribute("search", search);
		
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"chk_userCompany");
			}


			return chk_list;
	
	}
	
	public Vector<HashMap<String, String>> studentSelect(DAS2 das, HttpServletRequest req, String academy_rawid){
	
	
			Vector<HashMap<String, String>> user_classInfo = new Vector<HashMap<String, String>>();
			String sql = "";
			IHashMap columnMap = new IHashMap();
			DBRecord row = null;
			
			String class_rawid = req.getParameter("class_rawid") == null ? "" : req.getParameter("class_rawid");
			String userList = req.getParameter("user_rawid") == null ? "" : req.getParameter("user_rawid");
			String multiClass = req.getParameter("multiClass");
			String searchType = req.getParameter("searchType") == null ? "" : req.getParameter("searchType");
			String search = req.getParameter("search") == null ? "" : req.getParameter("search");
			
			try {
				if (!class_rawid.equals("") && (multiClass == null || multiClass.equals(""))) {
					
					sql = ClassControl.userClassCount(class_rawid);
					
					das.select("getClassCount", sql, columnMap);
					if (das.next("getClassCount")) {
						row = das.getRecord("getClassCount");
						if (row.getInt("CNT") > 1) {
							multiClass = "Y";
						}else {
							multiClass = "N";
						}
					}
				}		
			
			
			sql = ClassControl.getUserList(academy_rawid, searchType, search, class_rawid, userList);
			
		
			das.select("company_info", sql, columnMap);
			
			while(das.next("company_info")) {
				row = das.getRecord("company_info");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("class_cnt", Integer.toString(row.getInt("CLASS_CNT")));
				temp.put("company_cnt", Integer.toString(row.getInt("COMPANY_CNT")));
				temp.put("checked", row.getValue("CHECKED"));
				user_classInfo.add(temp);
			}
			req.setAttribute("multiClass", multiClass);
			req.setAttribute("searchType", searchType);
			req.setAttribute("search", search);
		
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"studentSelect");
			}
		
			return user_classInfo;
	}
}
