/*
 * Serves member-management screens and AJAX calls, open only to account types A, AT and T. It
 * reads the session's user fields, sets UTF-8 request encoding, rejects other account types and
 * replaces an unsafe returnURL with the template path. It then branches on the "method" parameter.
 * Screen methods put DAO or SQL results into request attributes and forward to returnURL. The JSON
 * methods (regExcelStudent, search_list, view_student_list) build a response string and return at
 * once through setReturnStr. A method that matches no branch gets the plain forward at the end.
 */
package com.garvetec.bizwork.lms.membershipManage;

import com.garvetec.bizwork.homework2.sql.LmsInquiryHomeworkSql;
import com.garvetec.bizwork.member.MembershipManageDAO;
import com.garvetec.bizwork.util.ExcelHandler;
import com.garvetec.bizwork.util.StringUtil;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.ServerTime;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LmsMembershipManageAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		
		AppConfig appConfig	= AppConfig.getInstance();

		DAS3 das = null;
		
		// If opening DAS3 fails, the error is only logged and the request is still served.
		try {
			String db = appConfig.getDBName();
			das = new DAS3(db);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
		}
		
		HttpSession session		= req.getSession();
		
		String user_rawid		= (String)session.getAttribute("rawid");
		String academy_rawid	= (String)session.getAttribute("academy_rawid");
		String user_type		= (String)session.getAttribute("user_type");
		String s_user_id		= (String)session.getAttribute("user_id");
		
		try {
			// The encoding only affects parameters read after it is set, so it is set before
			// method and returnURL are read.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
			return forward;
		}

		//접속자 검증
		if(user_type==null || user_type.equals("")){
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}else{
			// The comparison is exact and case-sensitive, so a type such as "at" or "S" ends on
			// the error page.
			if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")){//A, AT, T 계정만 접근 가능
				req.setAttribute("ERROR_MSG", "현재 계정으로 사용할 수 없는 메뉴입니다.");
				req.setAttribute("ACTION", "self.close();");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
		}

		// method goes through voidNull before any of the method.equals calls below are made on it.
		String method		= CommonUtil.voidNull(req.getParameter("method"));
		String returnURL	= CommonUtil.voidNull(req.getParameter("returnURL"));

		// Any returnURL that is empty or contains "..", "%", or WEB-INF/META-INF in any case
		// becomes the template path.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
				|| returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0){
			returnURL	= appConfig.getTemplatePath();
		}
		
		
		LmsMembershipManageDAO lmsMemberDao = new LmsMembershipManageDAO();
		MembershipManageDAO memberDao		= new MembershipManageDAO();
		
		LmsInquiryHomeworkSql LmsInquiryHwSql 		= new LmsInquiryHomeworkSql();
		ExcelHandler  excel = new ExcelHandler();
		
		
		if(method.equals("studentList")){
			
			req.setAttribute("classStudentList", lmsMemberDao.classStudentList(req, res, academy_rawid, user_type, user_rawid));
			
		}else if(method.equals("registMembership")){//회원생성
			
			req.setAttribute("area", memberDao.policy());
			req.setAttribute("grade", memberDao.grade());
			req.setAttribute("year", memberDao.getYear());
			
		}else if(method.equals("regExcelStudent")){//엑셀파일 넣고 나서 처리
			
			LinkedList<Object> excelContentList = new LinkedList<Object>();
			
			// readXls gets the request, the response and the upload directory path. listCount is
			// read from a request attribute after it returns and copied unchanged into the JSON.
			excelContentList	= excel.readXls(req,res,"uploadFile/excel_upload/");
			
			Object listCount = req.getAttribute("listCount");
			
			
			// 엑셀에서 온 데이터를 Json Array로 변환 하는 작업
	    	try{
	    		JSONObject result = new JSONObject();
	    	    
	    	    JSONArray aList = new JSONArray();
	    	    
	    	    for (int i=0; i<excelContentList.size();i++)
	    	    {
	    	    	// resultYn on each row decides its JSON form. An "N" row carries every field
	    	    	// plus its Chk flag but no resultYn key. A "Y" row carries only resultYn "Y",
	    	    	// and any other value becomes "EXCEL_ERROR". Rows N, Y, X therefore give a
	    	    	// full record, {resultYn:Y} and {resultYn:EXCEL_ERROR}.
	    	    	LinkedHashMap<Object, Object> temp=(LinkedHashMap<Object, Object>)excelContentList.get(i);
	    	    	
	    	    	JSONObject obj      = new JSONObject();
	    	    	
	    	    	if(temp.get("resultYn").equals("N")){
	    	    		
	    	    		obj.put("num",          temp.get("num"));
	    	    		obj.put("name",         temp.get("name"));
	    	    		obj.put("userId",       temp.get("userId"));
	    	    		obj.put("pwd",          temp.get("pwd"));
	    	    		obj.put("grade",        temp.get("grade"));
	    	    		obj.put("enName",       StringUtil.getNullFormatter2(temp.get("enName") , "noname"));
	    	    		obj.put("email",        StringUtil.getNullFormatter2(temp.get("email") , "nomail@mail.com"));
	    	    		obj.put("birthDt",      temp.get("birthDt"));
	    	    		obj.put("userHp",       StringUtil.getNullFormatter2(temp.get("userHp"), "010-1111-1111"));
	    	    		obj.put("parentHp",     temp.get("parentHp"));
	    	    		obj.put("telNum",       temp.get("telNum"));
		        		
	    	    		obj.put("nameChk",      temp.get("nameChk"));
	    	    		obj.put("userIdChk",    temp.get("userIdChk"));
	    	    		obj.put("pwdChk",       temp.get("pwdChk"));
	    	    		obj.put("gradeChk",     temp.get("gradeChk"));
	    	    		obj.put("enNameChk",    temp.get("enNameChk"));
	    	    		obj.put("emailChk",     temp.get("emailChk"));
	    	    		obj.put("birthDtChk",   temp.get("birthDtChk"));
	    	    		obj.put("userHpChk",    temp.get("userHpChk"));
	    	    		obj.put("parentHpChk",  temp.get("parentHpChk"));
	    	    		obj.put("telNumChk",    temp.get("telNumChk"));
	    	    		
	    	    	}else if(temp.get("resultYn").equals("Y")){
	    	    		
	    	    		obj.put("resultYn",  "Y");
	    	    		
	    	    	}else{
	    	    		
	    	    		obj.put("resultYn",  "EXCEL_ERROR");
	    	    		
	    	    	}
	    	    	
	    	    	
	    	    	aList.add(obj);
	    	    	
	    	    }
	    	    
	    	    // The reply has the form {"excel_list":[...],"listCount":n}. Returning here means
	    	    // returnURL is never used on success.
	    	    result.put("excel_list", aList);
	    	    result.put("listCount", listCount);
	    	    
	    	    forward.setRedirect(false);
	    	    forward.setReturnStr(result.toString());
	    			
	    	    return forward;
	    	    
	           }catch(Exception e){
	        	  e.printStackTrace();
	           }
			
			
		}else if(method.equals("student_list")){
			
			req.setAttribute("area", memberDao.policy());
			req.setAttribute("grade", memberDao.grade());
			req.setAttribute("year", memberDao.getYear());
			
		}else if(method.equals("search_list")){

			String search_name 	= CommonUtil.voidNull(req.getParameter("search_name_val"));
			String userType = CommonUtil.voidNull(req.getParameter("user_type"));

			LinkedList<Object> dataList = new LinkedList<Object>();
			
			try {

				// The request's user_type parameter chooses the query here, not the session's. "T"
				// searches teachers with status and search type; any other value searches students
				// by name alone.
				if(userType.equals("T")){
					String status		= CommonUtil.voidNull(req.getParameter("search_status"));
					String search_type	= CommonUtil.voidNull(req.getParameter("search_type"));

					dataList = lmsMemberDao.teacherList(req, res, academy_rawid, search_name, status, search_type);
				}else{
					dataList = lmsMemberDao.searchStudentList(academy_rawid, search_name);
				}

				JSONObject result = new JSONObject();

				JSONArray aList = new JSONArray();

				for (int i=0; i<dataList.size();i++)
				{
					LinkedHashMap<Object, Object> temp=(LinkedHashMap<Object, Object>)dataList.get(i);

					JSONObject obj = new JSONObject();

					// Each row becomes {rawid, name, user_id, new_gubun} inside
					// {"data_list":[...]}.
					obj.put("rawid", temp.get("rawid"));
					obj.put("name", temp.get("name"));
					obj.put("user_id", temp.get("user_id"));
					obj.put("new_gubun", temp.get("new_gubun"));

					aList.add(obj);

				}

				result.put("data_list", aList);

				forward.setRedirect(false);
				forward.setReturnStr(result.toString());

				return forward;

			}catch(Exception e){
				e.printStackTrace();
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
			

		}else if(method.equals("member_detail")){
			
			String member_rawid = CommonUtil.voidNull(req.getParameter("member_rawid"));
			
			String userType		= CommonUtil.voidNull(req.getParameter("user_type"));
			String month_yn		= CommonUtil.objectNull(session.getAttribute("month_yn"));

			String class_rawid	= CommonUtil.objectNull(req.getParameter("class_rawid"));

			
			// Teachers get only memberDetail. Students also get the area, grade and year lists,
			// and their detail query takes month_yn from the session and class_rawid from the
			// request.
			if(userType.equals("T")){
				
				req.setAttribute("memberDetail", lmsMemberDao.teacherDetail(academy_rawid, member_rawid));
				
			}else{
				
				req.setAttribute("area", memberDao.policy());
				req.setAttribute("grade", memberDao.grade());
				req.setAttribute("year", memberDao.getYear());
				req.setAttribute("memberDetail", lmsMemberDao.studentDetail(academy_rawid, member_rawid, month_yn, class_rawid));
				
			}
			
		}else if(method.equals("student_company")){
			
			String std_rawid = CommonUtil.voidNull(req.getParameter("member_rawid"));//STD Rawid
			
			String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
			
			String now_month = "";
			
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			
			// now_month always holds today's date. base_month holds the requested month, or today
			// when none is given, so the view can compare the two.
			if(base_month.equals("")) base_month = to_date;

			req.setAttribute("studentCompanyList", lmsMemberDao.studentCompanyList(academy_rawid, std_rawid, base_month));
			req.setAttribute("base_month", base_month);
			req.setAttribute("now_month", to_date);
			
		}else if(method.equals("view_student_list")){ //반 인원 조회

			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));

			LinkedList<Object> viewStudentList = new LinkedList<Object>();

			try {

				viewStudentList = lmsMemberDao.viewStudentList(academy_rawid, class_rawid);

				JSONObject result = new JSONObject();

				JSONArray aList = new JSONArray();

				for (int i=0; i<viewStudentList.size();i++)
				{
					LinkedHashMap<Object, Object> temp=(LinkedHashMap<Object, Object>)viewStudentList.get(i);

					JSONObject obj = new JSONObject();

					// Keys are renamed for the client: user_rawid becomes "code" and user_name
					// becomes "name".
					obj.put("code", temp.get("user_rawid"));
					obj.put("user_id", temp.get("user_id"));
					obj.put("name", temp.get("user_name"));

					aList.add(obj);
					
				}

				result.put("data_list", aList);
				
				forward.setRedirect(false);
				forward.setReturnStr(result.toString());
				
				return forward;
				
			}catch(Exception e){
				e.printStackTrace();
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
			
		}
		else if(method.equals("getUserhomeworkHistory")){
			
			String member_rawid		= CommonUtil.voidNull(req.getParameter("member_rawid"));
			String base_month		= CommonUtil.voidNull(req.getParameter("base_month"));
			String class_rawid		= CommonUtil.voidNull(req.getParameter("class_rawid"));
			
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			
			if(base_month.equals("")) base_month = to_date;
			
			req.setAttribute("userClassList", lmsMemberDao.getUserClassList(academy_rawid, member_rawid, class_rawid));
			// The class list is filtered by member_rawid and class_rawid. The homework list uses
			// member_rawid together with the session's own user_type, and base_month is only
			// stored for the view.
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserHomeworkList(req, res, member_rawid, user_type));
			req.setAttribute("base_month", base_month);
			
		}else if(method.equals("checkPossibilityYn")){
			
			String member_rawid		= CommonUtil.voidNull(req.getParameter("member_rawid"));
			String checkYn 			= "";
			
			LinkedList<Object> teacherStatus 			= new LinkedList<Object>();
			LinkedHashMap<Object, Object> temp			= new LinkedHashMap<Object, Object>();
			
			teacherStatus = lmsMemberDao.teacherStatusCheck(academy_rawid, member_rawid);
			
			// No rows gives "N". A row with class_kind_cd "TC" gives "M" and stops the loop, and
			// otherwise the result is "Y". Rows [AA, TC] set "Y" first, then "M" with a break.
			if(teacherStatus.size() > 0){
				
				for(int i = 0; i < teacherStatus.size(); i++){
					
					temp = (LinkedHashMap<Object, Object>)teacherStatus.get(i);
					
					if(temp.get("class_kind_cd").equals("TC")){
						
						checkYn = "M";
						break;
						
					}else{
						
						checkYn = "Y";
						
					}
					
				}
				
			}else{
				
				checkYn = "N";
				
			}
			
			// The value is a JavaScript object literal with an unquoted key, such as {val:'M'},
			// not strict JSON.
			req.setAttribute("retVal", "{val:'" + checkYn + "'}");
			
		}else if(method.equals("getUserStudy")){
			
			String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
			
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			
			if(base_month.equals("")) base_month = to_date;
	
			// The study list is for the logged-in user's own rawid and type, not for a member
			// chosen by parameter.
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserStudyList(req, res, user_rawid, user_type));
			req.setAttribute("base_month", base_month);
		
		}
		
		// This is reached by the screen methods, an unknown method, and an Excel branch that
		// failed.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
