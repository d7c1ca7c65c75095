/*
 * Handles the class-management screens and AJAX calls for logged-in academy staff. It reads the
 * caller's identity from the session, rejects anyone whose user type is not A, AT or T, and picks
 * one branch by the "method" parameter. Each branch calls LmsClassManageDAO or the coupon and
 * class helpers, scoped by the session's academy_rawid. Results go into request attributes or a
 * JSON return string. Most branches end by forwarding to a sanitised returnURL; the exceptions are
 * the error pages and the early JSON return of selectBoxClassList.
 */
package com.garvetec.bizwork.lms.classManage;

import com.garvetec.bizwork.academy.sql.SQLClassManager;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.bizwork.member.MembershipManageDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A single Command whose execute method serves every class-management request, using the "method"
 * parameter as the action selector.
 */
public class LmsClassManageAction implements Command {
	
	/**
	 * Unchecked warnings are suppressed because DAO rows come back as Object and are cast to
	 * LinkedHashMap, and the json-simple put/add calls are raw.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(HttpServletRequest req,HttpServletResponse res) {
		// One ActionForward is filled in and returned on every path; setRedirect(false) means a
		// server-side forward that keeps the request attributes set here.
		ActionForward forward = new ActionForward();
		AppConfig config = AppConfig.getInstance();
		// 세션으로 접속한 사용자의 정보를 받음
		HttpSession session = req.getSession();
		// academy_rawid from the session scopes every DAO and coupon call below, so a request can
		// only act within the caller's own academy as the session records it.
		String user_rawid = (String) session.getAttribute("rawid");
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String s_user_id = (String) session.getAttribute("user_id");
		try {
			// The encoding must be set before any getParameter call, otherwise Korean parameter
			// text is decoded with the container default; if it fails, the error page closes the
			// window.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
			return forward;
		}
		// Gate order: a missing or empty user_type gets the login message; any other type outside
		// A, AT and T, for example "S", gets the error page with ERROR_MSG instead of RESULT_MSG.
		if (user_type == null || user_type.equals("")) {
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		} else if(!(user_type.equals("A")||user_type.equals("AT")||user_type.equals("T"))) {
			req.setAttribute("ERROR_MSG", "현재 계정으로 사용할 수 없는 메뉴입니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		// 기본값 선언
		String method = CommonUtil.voidNull(req.getParameter("method"));
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		// A client-supplied returnURL is replaced by the template path when it is empty or
		// contains "..", "%", "WEB-INF" or "META-INF" in any letter case. For example,
		// "/lms/../WEB-INF/a.jsp" becomes the template path, so the final forward cannot climb
		// directories or reach those folders.
		if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
				|| returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
			returnURL = config.getTemplatePath();// returnURL의 기본 Path주소는 templates폴더 
		}
		LmsClassManageDAO dao = new LmsClassManageDAO();
		new MembershipManageDAO();
		// 클래스 관리
		if (method.equals("init2013")) {
			String class_rawid =CommonUtil.voidNull(req.getParameter("class_rawid"));
			String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
			String cmd_tmp = CommonUtil.voidNull(req.getParameter("cmd_tmp"));			
			req.setAttribute("gradeList", dao.grade());  	 	
			req.setAttribute("tutor_list", dao.getTutorList(academy_rawid));
			// cmd값은 리스트에서 값을 넘겨줌. cmd의 S는 리스트에서 다시 수정으로 들어갈때 또는 추가로 들어갈때, U는 리스트에서 수정으로 들어갈때 
			if (cmd.equals("U")||cmd_tmp.equals("S")) {
				req.setAttribute("classInfo", dao.getClassInfo(class_rawid));
			}			
		} else if (method.equals("classList2013")) {
			//클래스정보
			String class_rawid= CommonUtil.objectNull(req.getParameter("class_rawid"));
			String class_order = CommonUtil.objectNull(req.getParameter("class_order"));
			String class_order_by = "";
			String db_class_rawid = "";
			//저장 및 클래스 리턴셋
			LinkedList<Object> classList = new LinkedList<Object>();
			LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
			// Only fixed literals reach the ORDER BY fragment: "s_date" gives newest first, then
			// name, then grade; "s_name" gives name only; any other value, including empty, gives
			// grade code.
			if (class_order.equals("s_date")) {
				class_order_by = "CM.CREATE_DT DESC, CM.CLASS_NAME,  CM.GRADE_CD ";
			} else if (class_order.equals("s_name")) {
				class_order_by = "CM.CLASS_NAME  ";
			} else {
				class_order_by = "CM.GRADE_CD ";
			}
			classList = dao.classList2013(req, res, academy_rawid, class_rawid, class_order_by, user_type, s_user_id);
			// When the caller named no class, the first row's rawid becomes the default selection;
			// db_class_rawid stays "" if the list is empty or a class_rawid was passed.
			if (classList.size() > 0 && class_rawid.equals("")) {
				dataMap = (LinkedHashMap<String, String>) classList.get(0);
				db_class_rawid = dataMap.get("rawid");
			}
			req.setAttribute("classList", classList);
			req.setAttribute("db_class_rawid", db_class_rawid);
		} else if (method.equals("check_classname")) { // 중복체크 
			String class_name = req.getParameter("class_name");
			String same_yn = "";			
			// A count above zero means the name already exists in this academy, giving
			// {"resultValue":"Y"}. The string is set as the return string, but execution still
			// reaches the final setURL below.
			int resultValue = dao.checkClassNameDuplication(class_name, academy_rawid);
			if(resultValue > 0){
				same_yn = "Y"; 
			}else{
				same_yn = "N";
			}
			JSONObject result = new JSONObject();
			result.put("resultValue", same_yn);
			forward.setReturnStr(result.toString());
		} else if (method.equals("save_class2013")) {
			String class_name = req.getParameter("class_name"); //클래스 이름
			String tutor_rawid = req.getParameter("tutor_rawid"); // 클래스 담당선생님
			String user_list = req.getParameter("add_rawid");  // 학생들
			String book_rawid = req.getParameter("book_rawid");  // book들
			String period_list = req.getParameter("period_list"); // 기간 목록     
			String multiClass = req.getParameter("multiClass");  //다중학습
			String gradeList = req.getParameter("gradeList"); //학년 코드값
			String description = req.getParameter("description"); // 클래스 설명 
			String cmd = req.getParameter("cmd"); // 타이틀구분값(추가/수정)값
			String dictation_level = CommonUtil.objectNull(req.getParameter("dictation_level")); //단어레벨
			String lc_study_cd =  CommonUtil.objectNull(req.getParameter("lc_study_cd")); // 단어플러스/단어듣기/리스닝
			String viewStudy =  CommonUtil.objectNull(req.getParameter("viewStudy")); //라벨용 
			SQLCouponCheck couponChk = new SQLCouponCheck();
			int iResult = 0;			
			// Academies on coupons must first charge coupons for the listed users, books and
			// periods, and the class is created only if that returns a positive value. Other
			// academies skip this with iResult 1.
			if (couponChk.checkCouponAcademy(academy_rawid)) {		//쿠폰 체크
				SQLSetCoupon setCoupon = new SQLSetCoupon();				
			    iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type,"", user_list, book_rawid, period_list);
			    
			} else {
				iResult = 1;  
			}
			if (iResult > 0) {
				iResult = dao.createClass(academy_rawid, class_name, tutor_rawid, description, lc_study_cd, dictation_level, gradeList, user_type, user_rawid, multiClass, user_list, book_rawid, period_list, viewStudy);
			}
			// The reply is a JavaScript-style object literal holding createClass's return value,
			// for example 57 gives {class_rawid:'57'}. If the coupon step returned zero or less,
			// that value is reported instead.
			String class_rawid = "{class_rawid:'"+iResult+"'}";
			req.setAttribute("retVal", class_rawid);
		} else if (method.equals("user_step1")) {
			String class_rawid = req.getParameter("class_rawid");
			req.setAttribute("classInfo", dao.getClassInfo(class_rawid));
		} else if (method.equals("class_modify2014")) {  //수정만 가능  
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));			 
			String class_name = CommonUtil.objectNull(req.getParameter("class_name"));
			String tutor = CommonUtil.objectNull(req.getParameter("tutor_rawid"));
			String grade = CommonUtil.objectNull(req.getParameter("gradeList"));			
			String description = CommonUtil.objectNull(req.getParameter("description"));
			String checkYn = "";
			// Only name, tutor, grade and description are updated here; a positive row count gives
			// {val:'Y'} and anything else {val:'N'}.
			int result = dao.class_modify2014(academy_rawid, class_rawid, class_name, tutor, grade, description);
			if (result > 0) {
				checkYn = "{val:'Y'}";		
			}else {
				checkYn = "{val:'N'}";
			}			
			req.setAttribute("retVal", checkYn);
		} else if (method.equals("classInfo2013")) {
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
			// month_yn comes from the session, not the request, and is passed into the class info
			// query.
			String month_yn = CommonUtil.objectNull(session.getAttribute("month_yn"));
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<Object> rowset2 = new LinkedList<Object>();
			req.setAttribute("classInfo",dao.sqlClassInfo2014(req, res, academy_rawid, class_rawid, month_yn));		
			req.setAttribute("classBookInfo", dao.sqlClassBookInfo2014(req, res, academy_rawid, class_rawid));
		} else if (method.equals("getCalendar")) {
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
			String  start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
			// start_dt is echoed back alongside the calendar rows so the view knows which period
			// it received.
			req.setAttribute("classCalendarInfo", dao.getCalendar(req, res, class_rawid, academy_rawid, start_dt));
			req.setAttribute("start_dt", start_dt);
		} else if (method.equals("academy_user_list2013")) {		
			String search_text = "";
			String search_grade = "";
			String search_class = "";
			String selected_user_list = CommonUtil.objectNull(req.getParameter("selected_user_list"));
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
			String right_user_list = CommonUtil.objectNull(req.getParameter("right_user_list"));
			String obj_event = CommonUtil.objectNull(req.getParameter("obj_event"));
			String multiYn = ""; 
			String init_rightList = "";
			String ord_by = CommonUtil.voidNull(req.getParameter("ord_by"));
			String ord_sc = CommonUtil.voidNull(req.getParameter("ord_sc"));
			LinkedList<Object> rowset = new LinkedList<Object>();
			// search_text is wrapped for a LIKE-style match, for example "kim" becomes "%kim%";
			// empty parameters leave each filter as "".
			if (!(req.getParameter("search_text")).equals("")) {
				search_text = "%" + req.getParameter("search_text") + "%";
			}
			if (!(req.getParameter("search_grade")).equals("")) {
				search_grade = req.getParameter("search_grade");
			}		
			if (!(req.getParameter("search_class")).equals("")) {
				search_class = req.getParameter("search_class");
			}
			// obj_event "Y" uses the first left-list query and also loads the class's initial
			// right-side list; otherwise the _1 variant runs and init_rightList stays "".
			if (obj_event.equals("Y")) {
				rowset = dao.getLeftUserList_aca2013(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade, ord_by, ord_sc);
				init_rightList = dao.getInit_rigntList(class_rawid);			
			} else {
				rowset = dao.getLeftUserList_aca2013_1(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade, ord_by, ord_sc);
			}

			multiYn = dao.getMultiClass(class_rawid, right_user_list);
			req.setAttribute("left_userlist", rowset);
			req.setAttribute("multiYn", multiYn);
			req.setAttribute("init_rightList", init_rightList);
		} else if (method.equals("right_list2013")) { //선택된 user 우측으로 돌림
			String user_list = req.getParameter("user_list");
			String class_rawid = req.getParameter("class_rawid");
			String select_book_rawid  = req.getParameter("select_book_rawid");
			String multi_yn = req.getParameter("multi_yn");
			LinkedList<Object> rowset = new LinkedList<Object>();
			rowset = dao.getRightUserList_aca2013(academy_rawid, user_list, class_rawid, select_book_rawid, multi_yn);
			req.setAttribute("right_userlist", rowset);
		} else if (method.equals("class_user_update2_2014")) {      
			String multiClass = req.getParameter("multiClass");  
			String user_list = req.getParameter("user_rawid");
			String cmd = req.getParameter("cmd");
			String class_rawid = req.getParameter("class_rawid");
			SQLCouponCheck couponChk = new SQLCouponCheck();
			SQLClassManager classManager = new SQLClassManager();
			StringBuilder sb = new StringBuilder(); 
			int iResult = 1; 
			// A cash academy is checked before a coupon academy, so only one charging method runs;
			// an academy with neither keeps iResult 1 and goes straight to linking.
			if (couponChk.checkCashAcademy(academy_rawid)) { 
				SQLSetCoupon setCoupon = new SQLSetCoupon();
				iResult = setCoupon.setUsersCash2013(academy_rawid, user_rawid, user_type, class_rawid,  user_list, "", "", "");
			} else if (couponChk.checkCouponAcademy(academy_rawid)) {
				SQLSetCoupon setCoupon = new SQLSetCoupon();
				iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid,  user_list, "", "");
			}
			if (iResult > 0) {
				//학급학생연결
				classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
				//학생수업연결
				classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
				//XML형식의 String생성
				sb.append("<RESULT>\n");
				if (classManager.commitJOB() == 1) {
					sb.append("\t<CODE>1</CODE>\n");
					sb.append("\t<CLASS_RAWID>" + class_rawid + "</CLASS_RAWID>\n");
				} else {
					sb.append("\t<CODE>0</CODE>\n");
					iResult = 0;
				}
				sb.append("</RESULT>\n");
			}
			// On success, an edit (cmd "U") answers {val:'Y'}; any other cmd forwards to the
			// result page, with the original returnURL kept in LOCATION.
			if (iResult == 1) {
				if (cmd.equals("U")) {
					req.setAttribute("retVal","{val:'Y'}");
				} else {	
					req.setAttribute("LOCATION", returnURL);
					returnURL = "/common/resultNaction.jsp";
				}
			}
		} else if (method.equals("right_list")) {
			String user_list = req.getParameter("user_list");
			String class_rawid = req.getParameter("class_rawid");
			String select_book_rawid  = req.getParameter("select_book_rawid");
			String multi_yn = req.getParameter("multi_yn");
			LinkedList<Object> rowset = new LinkedList<Object>();
			rowset = dao.getRightUserList_aca(academy_rawid, user_list, class_rawid, select_book_rawid, multi_yn);
			req.setAttribute("right_userlist", rowset);
		} else if (method.equals("enquiry")) {
			String enquiryType = req.getParameter("enquiryType");
			String class_rawid = req.getParameter("class_rawid");
			String subject_dt = req.getParameter("subject_dt");
			req.setAttribute("rowset", dao.enquiry(academy_rawid, enquiryType,class_rawid, subject_dt));
			req.setAttribute("enquiryType", req.getParameter("enquiryType"));
		} else if (method.equals("del_class")) {
			String class_rawid = req.getParameter("class_rawid");
			// deleteClass receives the caller's rawid and type along with the class; a positive
			// result picks the success message.
			int result = dao.deleteClass(academy_rawid, class_rawid, user_rawid, user_type);
			if (result > 0) {
				req.setAttribute("RESULT_MSG", "학급이 삭제 되었습니다.");		
			} else {
				req.setAttribute("RESULT_MSG", "학급 삭제 중 오류가 발생하였습니다.");
			}
			// LOCATION must take returnURL before returnURL is overwritten with the result page,
			// or the page would loop back to itself.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
		} else if (method.equals("selectBoxClassList")) {
			LinkedList<Object> classlist = new LinkedList<Object>();
			LinkedList<Object> gradelist = new LinkedList<Object>();
			String grade_code =  CommonUtil.objectNull(req.getParameter("search_grade"));
			// Only firstYn "Y" adds the grade list to the JSON, so later refreshes send just the
			// class options.
			String firstYn = CommonUtil.objectNull(req.getParameter("firstYn")); // Y일때만 gradeList 생성
			classlist = dao.selectBoxClassList(academy_rawid, grade_code);
			gradelist = dao.grade(); 
			try{
				JSONObject result = new JSONObject();
				JSONArray aList = new JSONArray();
				JSONArray bList = new JSONArray();
				// Each class row is reduced to rawid and class_name for the select box options.
				for(int i=0; i<classlist.size(); i++){
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) classlist.get(i);
					JSONObject obj = new JSONObject();
					obj.put("rawid", temp.get("rawid"));
					obj.put("class_name", temp.get("class_name"));
					aList.add(obj);
				}
				if(firstYn.equals("Y")){
					for(int i=0; i<gradelist.size(); i++){
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) gradelist.get(i);
						JSONObject obj = new JSONObject();
						obj.put("code", temp.get("code"));
						obj.put("description", temp.get("description"));
						bList.add(obj);
					}
					result.put("gradeList", bList);
				}
				result.put("classList", aList);				
				forward.setRedirect(false);
				forward.setReturnStr(result.toString());
				// Returning here stops the JSON reply from being followed by a page forward; if
				// building the JSON throws, the trace is printed and control falls through to the
				// forward below.
				return forward;
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
		// The shared exit: every branch that has not already returned forwards to returnURL, which
		// is either the sanitised parameter or the result page set above.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
