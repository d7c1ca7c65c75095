/*
 * Returns an academy's class list and its active grade codes as one JSON string for AJAX callers.
 * execute resolves the academy from the session, preferring SessionInfo when it is present, and
 * then calls classList and gradeList. Each helper opens its own DAS3 and runs one parameterized
 * SELECT that returns rows as maps. Selected columns from each row are copied into JSON arrays,
 * and the text goes back through ActionForward.setReturnStr rather than being written to the
 * response here.
 */
package com.garvetec.bizwork.common;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetAcademyInfo implements Command {

	/**
	 * Both query helpers log their exceptions through this logger.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * fileName is used only in the console message printed when UTF-8 is rejected.
	 */
	String fileName = "com.smeng.common.GetAcademyInfo.java";

	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		try {
			// The encoding must be set before any getParameter call for the parameters to decode
			// as UTF-8.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out
					.println("utf-8 is not supported!!");
			System.out
					.println("Error File Name --> "+fileName);
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
		}
		
		HttpSession session = req.getSession();

		// When sessionInfo is present, it overrides all three plain session attributes. Otherwise
		// their raw values stand, and they may be null.
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		String method = req.getParameter("method");

		String user_rawid = (String) session.getAttribute("rawid");
		String user_type = (String) session.getAttribute("user_type");
		String academy_rawid = (String) session.getAttribute("academy_rawid");

		if( sessionInfo != null ){
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
		}
		
		// returnURL starts empty, so the check below always replaces it with the configured
		// template path.
		String returnURL = "";

		if (returnURL.equals("")) {
			returnURL = AppConfig.getInstance().getTemplatePath();

		}

		//리턴용적용
		LinkedList<Object> classlist 	= new LinkedList<>();
		LinkedList<Object> gradelist	= new LinkedList<>();	
		// Without method, the request forwards to the template path. Both branches build the same JSON, for example
		// {"classList":[{"rawid":..,"class_name":..}],"gradeList":[{"code":..,"description":..}]}.
		if("getAcademyInfo".equals(method)){

			// Both helpers catch their own exceptions, so a failed query yields an empty array in
			// the JSON rather than an error.
			classlist = classList(req, res, academy_rawid);
			gradelist = gradeList(req, res);
			
			try{
				JSONObject result = new JSONObject();
				
				JSONArray aList = new JSONArray();
				JSONArray bList = new JSONArray();
				
				for (int i =0; i < classlist.size(); i++ ){
					LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)classlist.get(i);
					JSONObject obj = new JSONObject();
					obj.put("rawid", temp.get("rawid"));
					obj.put("class_name", temp.get("class_name"));
					aList.add(obj);
				}
				

				//#3. 수강학년 LIST					
				for ( int i =0; i < gradelist.size(); i++ ){
					LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)gradelist.get(i);
					JSONObject obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("description", temp.get("description"));
					bList.add(obj);
				}
				
				result.put("classList", aList);
				result.put("gradeList", bList);
				
				
				// Returning here, with the JSON in returnStr, skips the template URL that is set
				// at the end.
				forward.setRedirect(false);
				forward.setReturnStr(result.toString());
				
				return forward;

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if("getAcademyInfo2014".equals(method)){
			// This branch builds exactly the same JSON as getAcademyInfo, so callers get one
			// result under either method value.
			classlist = classList(req, res, academy_rawid);
			gradelist = gradeList(req, res);

			try{
				JSONObject result = new JSONObject();

				JSONArray aList = new JSONArray();
				JSONArray bList = new JSONArray();

				for (int i =0; i < classlist.size(); i++ ){
					LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)classlist.get(i);
					JSONObject obj = new JSONObject();
					obj.put("rawid", temp.get("rawid"));
					obj.put("class_name", temp.get("class_name"));
					aList.add(obj);
				}

				//#3. 수강학년 LIST
				for ( int i =0; i < gradelist.size(); i++ ){
					LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)gradelist.get(i);
					JSONObject obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("description", temp.get("description"));
					bList.add(obj);
				}

				result.put("classList", aList);
				result.put("gradeList", bList);


				forward.setRedirect(false);
				forward.setReturnStr(result.toString());

				return forward;

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		forward.setURL(returnURL);
		forward.setRedirect(false);
		return forward;
	}

	/**수강학년 리스트
	 * gradeList
	 * @param req
	 * @param res
	 * @return
	 */
	private LinkedList<Object> gradeList(HttpServletRequest req, HttpServletResponse res) {

		LinkedList<Object> rowset       = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		
		String sql = "";		
		DAS3 das = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Tab characters separate the clauses so the concatenated SQL stays valid.
			sql = "SELECT CODE, DESCRIPTION"+
				  "\tFROM CODE_MST"+
				  "\tWHERE CATEGORY = ?"+
				  "\tAND USE_YN = ?\t"; 

			// Values bind in placeholder order, giving CATEGORY = 'GRADE_CD' and USE_YN = 'Y'.
			dataList.add("GRADE_CD");
			dataList.add( "Y" );

			// If construction or the select throws, rowset keeps its initial empty list and that
			// is what the caller receives.
			rowset = das.select(null, sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	public LinkedList<Object> classList( HttpServletRequest req, HttpServletResponse res, String academy_rawid ){
		LinkedList rowset       = new LinkedList<>();

		LinkedList<String> dataList = new LinkedList<>();

		StringBuffer query = new StringBuffer( 32 );
		
		DAS3 das = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append( "/* use:WEB; method-name:" + getClass().getName() + " 학급목록*/" );
			
			query.append("\n       SELECT RAWID, CLASS_NAME    ");

			query.append("\n        FROM CLASS_MST   ");

			// Only classes of kind 'NC' that belong to the one bound academy are selected, and the
			// results are sorted by class name.
			query.append("\n       WHERE academy_rawid = ? and CLASS_KIND_CD = 'NC' ");

			dataList.add( academy_rawid ); 
				
			query.append("\n    ORDER BY CLASS_NAME ");

			// On any exception the empty list created above is returned.
			rowset = das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;

	}
}
