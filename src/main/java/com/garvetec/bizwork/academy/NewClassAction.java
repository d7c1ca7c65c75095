/*
 * Routes one servlet request by its "method" parameter to class book-list screens, curriculum and
 * company book selection, saves and deletes of class books, and a multi-step homework wizard.
 * execute first checks for a login, in a way that depends on the org and franchise codes. It then
 * takes the academy, user and user type from the session objects, cleans returnURL, and gets or
 * creates the session-held homeworkMap. That map carries wizard state between requests, from
 * bookList through go_step2 to go_step5 and on to homework_save or writing_save. Most branches put
 * DAO or SQLSimpleSelect results on request attributes and choose the view to forward to. A few
 * branches write a text or JSON body directly instead.
 */
package com.garvetec.bizwork.academy;

import com.garvetec.bizwork.academy.dao.NewClassDAO;
import com.garvetec.bizwork.academy.model.NewClassMst;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.common.NulltoValue;
import com.garvetec.bizwork.homework2.sql.SQLHomeworkSave;
import com.garvetec.bizwork.homework2.sql.SQLWritingSave;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.RequestAssistant;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One instance serves every method value, so all per-request data lives in locals of execute and
 * in homeworkMap, never in fields.
 */
public class NewClassAction implements Command {
	private Logger log = Logger.getLogger(this.getClass());
	private Object String;
	
	
	/**
	 * Returns a non-redirect forward to returnURL. homework_save instead returns early with no URL
	 * after it has written the response body itself.
	 */
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		
		String academy_rawid = "";
		String user_rawid = "";
		String user_type = "";
		
		ActionForward forward = new ActionForward();
		// sessionInfo is null for users who are not logged in through SessionInfo; later code
		// treats that as "use the legacy attributes".
		SessionInfo session = (SessionInfo) req.getSession().getAttribute(
				"sessionInfo");/*	새로운 세션 */
		HttpSession session2 =  req.getSession();/* 원래 세션  */
		RequestAssistant requestA = new RequestAssistant(req);
		
		// With org code AC or N and franchise code N, identity is read from plain session
		// attributes. The page ends only when both the rawid attribute and SessionInfo are
		// missing. In every other setup, SessionInfo is required unless a viewOnly parameter is
		// present.
		if( (AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) || (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N")) ){
				// These values are provisional; the block below replaces them whenever SessionInfo
				// exists.
				academy_rawid = (String) session2.getAttribute("academy_rawid");	// 아카데미 Rawid	
				user_type = (String) session2.getAttribute("user_type");		
				user_rawid = (String) session2.getAttribute("rawid");
				
				if(session2==null || (user_rawid == null && session == null)){
					forward.setRedirect(false);
					forward.setURL("/common/end_session.jsp");
					return forward;
				}
		}else{
			if( req.getParameter("viewOnly") == null && session == null ){	
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}	
		}
		
		// Dispatch below dereferences method without a null check, so every request must carry
		// this parameter.
		String method = req.getParameter("method");	//도우미 method
		String returnURL = CommonUtil.voidNull( req.getParameter("returnURL") );	//리턴되는 주소
		
		// SessionInfo takes priority over the legacy attributes. Its int rawids are turned into
		// strings because the DAO calls take strings.
		if (session != null) {	// 그래서 로그인 완료
			
			academy_rawid = Integer.toString(session.getAttachedRawid());	//아카데미 rawid 
			user_rawid = Integer.toString(session.getUserRawid());			// 사용자 rawid
			user_type = session.getUserType();								// 사용자 타입
		}
			
		// Falls back to the template path for an empty value or for any value containing "..",
		// "%", WEB-INF or META-INF. The last two checks ignore case because of toUpperCase. For
		// example, "../x.jsp" and "/web-inf/a.jsp" are both replaced. Branches below that set
		// returnURL themselves are not subject to this check.
		if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
			returnURL = AppConfig.getInstance().getTemplatePath();
		}
		
		String viewURL = req.getParameter("viewURL");
		LinkedHashMap<String, Object> homeworkMap = null;
		SQLSimpleSelect simpleSQL = new SQLSimpleSelect();
		
		// The map object itself is stored in the session. Later puts and clears therefore persist
		// across requests without setting the attribute again, and all tabs of one session share
		// it.
		if(session2.getAttribute("homeworkMap") != null){
			homeworkMap = (LinkedHashMap<String, Object>) session2.getAttribute("homeworkMap");
		}else{
			homeworkMap = new LinkedHashMap<String, Object>();
			session2.setAttribute("homeworkMap", homeworkMap);
		}
		
		if (method.equals("bookList")) { 	
			
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String curri_book_group_mst_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
			String insert_book_rawid = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
			String bookListView = CommonUtil.voidNull(req.getParameter("bookListView"));
			String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
			String series_rawid = CommonUtil.voidNull(req.getParameter("series_rawid"));
			
			String classBookRawid = CommonUtil.voidNull(req.getParameter("classBookRawid"));
			String curriBookRawid = CommonUtil.voidNull(req.getParameter("curriBookRawid"));
					
			NewClassDAO dao = new NewClassDAO();
			ArrayList<NewClassMst> list = new ArrayList<NewClassMst>();
			try{
				// A DAO failure is only logged, and the JSP then receives the empty list created
				// above.
				list = dao.bookList(class_rawid,academy_rawid,curri_book_group_mst_rawid,insert_book_rawid,bookListView,study_zone_cd);
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("bookList", list);
			
			LinkedList userCnt = new LinkedList();
			try{	
				userCnt = dao.userCnt(class_rawid);
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("userCnt", userCnt);
			
			// Opening a different class resets the wizard. For example, if the map holds
			// class_rawid 12 and the request sends 15, the map is cleared and the block below
			// refills it for 15. The raw parameter is compared here, so a missing class_rawid also
			// clears the map.
			if(	(homeworkMap.get("class_rawid") != null)
				&& (!homeworkMap.get("class_rawid").equals(req.getParameter("class_rawid"))) ) {
				homeworkMap.clear();
			}
			
			if(homeworkMap.get("class_rawid") == null) {
				LinkedList rowset = new LinkedList();
				try{	
					rowset = dao.classInfo(req,academy_rawid);
				}catch(Exception e){
					log.error(e);
				}
				
				// Class fields are stored only when classInfo returns a row. Otherwise class_rawid
				// stays unset and the next bookList call tries the lookup again.
				if(rowset.size() > 0) {
				String class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString();
				String grade_name = ((LinkedHashMap)rowset.get(0)).get("grade_name").toString();
				
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("grade_name", grade_name);
				homeworkMap.put("class_homework_yn", "Y");
				homeworkMap.put("common_homework_yn", "Y");
				homeworkMap.put("class_rawid", class_rawid);
				homeworkMap.put("series_rawid", series_rawid);
				}
			}
			
			// Builds the class roster once per wizard. Rows with user_rawid 3, 7 and 9 give
			// ",3,7,9", and dropping the first character leaves "3,7,9". An empty roster stores
			// "", which this condition treats as unset, so the roster is read again on the next
			// call.
			if( (homeworkMap.get("user_list") == null)
				|| (homeworkMap.get("user_list").equals(""))) {
				LinkedList rowset = new LinkedList();
				// digitsOnly keeps only digits because the id is joined straight into the
				// condition text. For example, "12abc" becomes "12".
				rowset = simpleSQL.getRowset("CLASS_USER_LINK_MST", "USER_RAWID", "CLASS_RAWID = " + digitsOnly(class_rawid), "USER_RAWID", null);
				
				String user_list = "";
				for(int i = 0; i < rowset.size(); i++) {
					user_list += "," + ((LinkedHashMap)rowset.get(i)).get("user_rawid").toString();
				}
				if(!user_list.equals("")) user_list = user_list.substring(1);
				
				homeworkMap.put("user_list", user_list);
			}
			
		} else if (method.equals("newBookList")) { 	
			
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String curri_book_group_mst_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
			String insert_book_rawid = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
			String bookListView = CommonUtil.voidNull(req.getParameter("bookListView"));
			String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
			String series_rawid =  CommonUtil.voidNull(req.getParameter("series_rawid"));
			
			NewClassDAO dao = new NewClassDAO();
			LinkedList bookRawid = new LinkedList();
			
			LinkedList list = new LinkedList();
			try{	
				String classBookRawid = "";
				// Each element is split on "=", and the last character of the second part is
				// dropped. An element printing as {book_rawid=42} yields "42}" and then "42". Here
				// bookRawid is a freshly created list, so the loop does not run and classBookRawid
				// stays "".
				for( Object brawid : bookRawid ){
					String ch = brawid.toString();
					
						String[] splitString = ch.split("=");
						int partLength = splitString[1].length(); 
						classBookRawid += splitString[1].substring(0,partLength-1)+",";
					
				}
				// Removes the trailing comma, so "4,9," becomes "4,9".
				int classBookLength = classBookRawid.length();
				if(classBookLength > 0){
					classBookRawid = classBookRawid.substring(0, classBookLength-1);
				}
				
				// Loads the company book list using NOT IN with an empty exclusion list, and
				// points the view at the company insert page.
				list = dao.companyBookList(req,class_rawid,academy_rawid,"NOT IN","","","","");
				req.setAttribute("companyBookList", list);
				req.setAttribute("insert_book_rawid", classBookRawid);
				returnURL = "/class2/new_book/newCompanyInsertList.jsp?";
			}catch(Exception e){
				log.error(e);
			}
			
		}else if (method.equals("periodSave")) { // 기간 저장 처리
			// Starts with the success message and switches to the error message only when
			// periodSave throws.
			String resultMsg = "저장되었습니다.";
			
			NewClassDAO dao = new NewClassDAO();
			int iResult = 0;
			
			try{	
				iResult = dao.periodSave(req,academy_rawid);
			}catch(Exception e){
				log.error(e);
				resultMsg = "처리 중 오류가 발생하였습니다.";
			}	
			
			req.setAttribute("RESULT_MSG", resultMsg);
			// ACTION holds script text that the result page runs to return to bookList. urlParam
			// encodes each value, so characters such as & or ' in sub or leftmenu stay inside the
			// query value.
			req.setAttribute("ACTION", "location.href='/academy/NewClassAction.sme?method=bookList&" +
									"viewURL=/academy/class/new_book/newBookList.jsp&class_rawid="+urlParam(req.getParameter("class_rawid"))+
									"&sub="+urlParam(req.getParameter("sub"))+"&leftmenu="+urlParam(req.getParameter("leftmenu"))+"'");
			returnURL = "/common/resultNaction.jsp";
			
		}else if (method.equals("classHomework")  ) { // 숙제설정 class homework setting 
			
			// The DAO reads dataList by position: first the class_rawid stored in homeworkMap,
			// then book_rawid. A prior bookList call in the same session is therefore needed to
			// set the class.
			NewClassDAO dao = new NewClassDAO();
			
			LinkedList dataList = new LinkedList();
			
			String book_rawid = CommonUtil.voidNull(req.getParameter("book_rawid"));
			String insert_book_rawid = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
			String curri_book_group_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
			homeworkMap.put("book_rawid", book_rawid);
			dataList.add(homeworkMap.get("class_rawid"));
			dataList.add(book_rawid);
			ArrayList<NewClassMst> list = new ArrayList<NewClassMst>();
			try{	
				list = dao.classHomework(dataList,"","");
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("unitAll", list);
			
			// A fresh list is needed because initUnit expects book_rawid as its only element.
			dataList = new LinkedList();
			dataList.add(book_rawid);
			LinkedList list2 = new LinkedList();
			try{	
				list2 = dao.initUnit(dataList);
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("initUnit", list2);
			
		}else if (method.equals("classHomework1")  ) { // 숙제설정 class homework setting 
			
			NewClassDAO dao = new NewClassDAO();
			
			LinkedList dataList = new LinkedList();
			
			String book_rawid = CommonUtil.voidNull(req.getParameter("book_rawid"));
			String insert_book_rawid = CommonUtil.voidNull(req.getParameter("insert_book_rawid"));
			String curri_book_group_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
			homeworkMap.put("book_rawid", book_rawid);
			dataList.add(homeworkMap.get("class_rawid"));
			dataList.add(book_rawid);
			ArrayList<NewClassMst> list = new ArrayList<NewClassMst>();
			
			// Runs classHomework twice with the same dataList. The NOT IN call gives the units
			// left to choose and the IN call gives the units already picked in insert_book_rawid.
			// selectUnit is an empty list when insert_book_rawid is empty.
			try{	
				list = new ArrayList<NewClassMst>();
				list = dao.classHomework(dataList,"NOT IN",insert_book_rawid);
				
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("classHomework", list);
			
			try{	
				list = new ArrayList<NewClassMst>();
				if(!insert_book_rawid.equals("")){
					list = dao.classHomework(dataList,"IN",insert_book_rawid);
				} 
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("selectUnit", list);
			
			returnURL = "/academy/class/new_book/newClassHomework1.jsp";
		}
		 
		// A separate if chain starts here, so method is tested again. None of the names above
		// match the names below, so at most one branch runs per request.
		if (method.equals("go_step2")) { // 스텝2로 갈때 처리 
			
			// Without a class_rawid parameter, the class stored in the wizard map is used.
			String class_rawid = (req.getParameter("class_rawid") == null) ? (String) homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			String user_list = "";
			String contents_list = "";
			
			// Both homework rawids default to "0" when the parameter is missing, so the view
			// always gets a value.
			String class_homework_rawid = NulltoValue.NVL(req.getParameter("class_homework_rawid"), "0").toString();
			String user_homework_rawid = NulltoValue.NVL(req.getParameter("user_homework_rawid"), "0").toString();
			
			String class_name = "";
			String user_name = "";
			
			LinkedList rowset = new LinkedList();
			
			String [] user_rawids = req.getParameterValues("user_rawid");
			
			// Submitted user_rawid checkboxes start a new wizard. The map is cleared and ["5","8"]
			// is joined as ",5,8" and then "5,8". Without checkboxes, the stored user_list and
			// contents_list are reused.
			if(user_rawids != null){
				homeworkMap.clear();
				for(int i = 0; i < user_rawids.length; i++) {
					user_list += "," + user_rawids[i];
				}
				user_list = user_list.substring(1);
			} else {
				user_list = (String) homeworkMap.get("user_list");
				contents_list = (String) homeworkMap.get("contents_list");
			}
			
			// Runs after a clear or on a first visit. It needs the class lookup to return a row
			// and user_list to be non-null. The label is the first user's name plus a count, so
			// "5,8,11" gives user 5's name followed by "외 2명". When class_name is already in the
			// map, the locals stay "" and the request gets empty names.
			if(homeworkMap.get("class_name") == null){
				
				rowset = simpleSQL.getRowset("CLASS_MST", "CLASS_NAME", "RAWID = " + digitsOnly(class_rawid), "CLASS_NAME", null);
				class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString();
				
				rowset = simpleSQL.getRowset("USER_MST", "NAME||'['||USER_ID||']' NAME", "RAWID = " + digitsOnly(user_list.split(",")[0]), "NAME", null);
				user_name = ((LinkedHashMap)rowset.get(0)).get("name").toString();
				
				if(user_list.split(",").length > 1) {
					user_name = user_name.concat("외 " + (user_list.split(",").length - 1) + "명");
				}
				
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("user_name", user_name);
			}
			
			// The set_class_homework parameter forces Y. Without it, an existing value is kept and
			// N is used only when none is stored.
			if(req.getParameter("set_class_homework") == null) 
			{
				if(homeworkMap.get("class_homework_yn") == null) homeworkMap.put("class_homework_yn", "N");
			} else {
				homeworkMap.put("class_homework_yn", "Y");
			}
			req.setAttribute("class_homework_yn", homeworkMap.get("class_homework_yn"));
			
			// Written back after any clear above, so the map always ends this step holding the
			// class and the users.
			homeworkMap.put("class_rawid", class_rawid);
			homeworkMap.put("user_list", user_list);
			req.setAttribute("class_name", class_name);
			req.setAttribute("user_name", user_name);
			req.setAttribute("class_homework_rawid", class_homework_rawid);
			req.setAttribute("user_homework_rawid", user_homework_rawid);
			req.setAttribute("contents_list", contents_list);
			req.setAttribute("hw_type", req.getParameter("hw_type"));

			req.setAttribute("get_division", simpleSQL.get_division(class_rawid));
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid,""));
			
		} else if (method.equals("go_step3")) { // 스텝3로 갈때 처리 

			// Clearing homework_subject means a subject entered earlier must be entered again in
			// step 5. contents_list is replaced only when del_book_rawid values arrive, for
			// example ["4","9"] becomes "4,9". Otherwise the previous list stays.
			String [] arr_right_list = req.getParameterValues("del_book_rawid");
			String right_list = "";
			
			homeworkMap.remove("homework_subject");
			if(arr_right_list != null) {
				for(int i = 0; i < arr_right_list.length; i++) {
					right_list = right_list + "," + arr_right_list[i];
				}
				right_list = right_list.substring(1);
				
				
				homeworkMap.put("contents_list", right_list);
			}
			
			String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
			String series_rawid = CommonUtil.voidNull(req.getParameter("series_rawid"));
			String set_start_dt = CommonUtil.voidNull(req.getParameter("set_start_dt"));
			String set_end_dt = CommonUtil.voidNull(req.getParameter("set_end_dt"));
			String [] set_hw_weekdays = req.getParameterValues("set_hw_weekdays");
			String hw_periodical_rawid = CommonUtil.voidNull(req.getParameter("hw_periodical_rawid"));
			
			// The selected weekdays are concatenated with no separator, so ["1","3","5"] is stored
			// as "135". An empty selection stores "".
			StringBuffer weekdays = new StringBuffer();
			
			if (set_hw_weekdays != null)
			  for (int i=0; i<set_hw_weekdays.length; i++)
				  weekdays.append(set_hw_weekdays[i]);
			
			String set_hw_period = CommonUtil.voidNull(req.getParameter("set_hw_period"));
			
			homeworkMap.put("study_zone_cd", study_zone_cd);
			homeworkMap.put("series_rawid", series_rawid);
			homeworkMap.put("set_start_dt", set_start_dt);
			homeworkMap.put("set_end_dt", set_end_dt);
			homeworkMap.put("set_hw_weekdays", weekdays.toString());
			
			homeworkMap.put("set_hw_period", set_hw_period);
			homeworkMap.put("hw_periodical_rawid", hw_periodical_rawid);
			
		} else if (method.equals("go_step4")) { // 스텝4로 갈때 처리 
			
			// user_setting is overwritten only when sent, so a step revisited without it keeps the
			// earlier choice.
			if(req.getParameter("user_setting") != null){
				homeworkMap.put("user_setting", req.getParameter("user_setting"));
			}
			
		} else if( method.equals("contentsAN_step4") ) {
			
			if(req.getParameter("user_setting") != null){
				homeworkMap.put("user_setting", req.getParameter("user_setting"));
			}
			// The key is set to "" rather than removed, so later code sees it present but empty.
			homeworkMap.put("homework_subject", "");
			
		} else if (method.equals("go_step5")) {
			
			// result_xml is stored as received. A missing parameter stores null.
			homeworkMap.put("homework_subject", req.getParameter("result_xml"));
			
		} else if (method.equals("homework_save")) { // 숙제 등록 처리
			
			// saveHomework receives the whole wizard map. seriesDt then needs book_rawid and
			// class_rawid in the map; if either is missing, toString throws, and the error is
			// caught and logged. The map is cleared afterwards, so the next wizard starts empty.
			SQLHomeworkSave saveHomework = new SQLHomeworkSave();
			String strMsg = saveHomework.saveHomework(homeworkMap, academy_rawid, user_type, user_rawid, req);
			
			NewClassDAO dao = new NewClassDAO();
			int iResult = 0;
			try{
				String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
				iResult = dao.seriesDt(req,homeworkMap.get("book_rawid").toString(),academy_rawid, homeworkMap.get("class_rawid").toString());
			}catch(Exception e){
				log.error(e);
			}
			homeworkMap.clear();
			
			// The save result text from saveHomework is the whole response body; no JSP is
			// forwarded to.
			try {
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");
				
				PrintWriter out = res.getWriter();
				out.write(strMsg);
				out.close();
			} catch(Exception e) {
				log.error(e);
			}
			
			forward.setRedirect(false);
			return forward;
		} else if(method.equals("writing_save")) {
			// obj_cnt must be an integer string, or parseInt throws. Indexes 0 to obj_cnt-1 are
			// checked, and an index without topicN is skipped, so the five lists stay aligned
			// position by position.
			int obj_cnt = Integer.parseInt(req.getParameter("obj_cnt"));
			
			ArrayList<String> topic = new ArrayList<String>();
			ArrayList<String> subject = new ArrayList<String>();
			ArrayList<String> proofType = new ArrayList<String>();
			ArrayList<String> minLength = new ArrayList<String>();
			ArrayList<String> maxLength = new ArrayList<String>();
			ArrayList<String> user_list = new ArrayList<String>();
			SQLWritingSave writingSave = new SQLWritingSave();
			
			for(int i = 0; i < obj_cnt; i++) {
				if(req.getParameter("topic"+i) != null){
					topic.add(req.getParameter("topic"+i));
					// Only the text before the first space of subject_dtN is kept.
					subject.add( req.getParameter("subject_dt"+i).split(" ")[0] );
					proofType.add(req.getParameter("proof_type"+i));
					minLength.add(req.getParameter("min_text"+i));
					maxLength.add(req.getParameter("max_text"+i));
				}
			}
			
			// The stored user_list is split again on each pass. "3,7" adds "3" and then "7". A
			// missing user_list throws here.
			for(int i = 0; i < homeworkMap.get("user_list").toString().split(",").length; i++) {
				user_list.add( homeworkMap.get("user_list").toString().split(",")[i] );
			}
			
			String returnMsg = writingSave.saveWriting(topic, subject, proofType, minLength, maxLength, user_list, 
										academy_rawid, homeworkMap.get("class_rawid").toString(), user_rawid, req.getParameter("common_homework_yn"));
			
			req.setAttribute("RESULT_MSG",returnMsg);
			req.setAttribute("LOCATION", "/homework2/set_homework/step1.jsp");
			returnURL = "/common/resultNaction.jsp";
		} else if( method.equals("getStudyList") ) {
			// The chosen division is remembered in the wizard map before the study list is
			// filtered by it.
			String division_cd = req.getParameter("div_list");
			String class_rawid = (req.getParameter("class_rawid") == null) ? (String) homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			
			homeworkMap.put("division_cd", division_cd);
			
			req.setAttribute("getStudyList",simpleSQL.getStudyList(class_rawid, division_cd));
			
		} else if( method.equals("AppleMovieList") ){
			NewClassDAO dao = new NewClassDAO();
			ArrayList<NewClassMst> AppleMovieList = new ArrayList<NewClassMst>();
			try{	
				AppleMovieList = dao.AppleMovieList(req,"AM");
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("AppleMovieList", AppleMovieList);
		
		}else if( method.equals("curriList") ){
			NewClassDAO dao = new NewClassDAO();
			LinkedList list = new LinkedList();
			String curri_level_cd = CommonUtil.voidNull(req.getParameter("curri_level_cd"));
			try{
				// The legacy session attribute can be null, so it is turned into "" before the DAO
				// call.
				if(academy_rawid == null) academy_rawid = "";
				list = dao.curriBookList(CommonUtil.voidNull(req.getParameter("curri_category_cd")),academy_rawid,curri_level_cd,"");
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("curriList", list);
			
			LinkedList studyZone = new LinkedList();
			try{
				studyZone = dao.studyZone(req);
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("studyZone", studyZone);
			
			
			// The same appleList query runs twice, once with "AN" and once with "AM", and each
			// result gets its own attribute.
			LinkedList AppleNews = new LinkedList();
			try{
				AppleNews = dao.appleList(req,academy_rawid,"AN");
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("AppleNews", AppleNews);
			
			LinkedList AppleMovie = new LinkedList();
			try{
				AppleMovie = dao.appleList(req, academy_rawid,"AM");
			}catch(Exception e){
				log.error(e);
			}
			req.setAttribute("AppleMovie", AppleMovie);
			
		}else if ( method.equals("curriDeleteList")) {
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String accrueClassBookRawid = CommonUtil.voidNull(req.getParameter("classBookRawid")); //ex)A,B,C,D
			String SelectCurriRawid1 = CommonUtil.voidNull(req.getParameter("SelectCurriRawid"));
			  
			
			String resultSumBookRawid = "";
			String resultSumSelectBookRawid = "";
			NewClassDAO dao = new NewClassDAO();
			LinkedList list = new LinkedList();
			
			LinkedList cnt = new LinkedList();
			LinkedList accure = new LinkedList();
			
			try {
				
				// Merges the class's current books with the newly selected ones. Class "1,2" and
				// selection "5" give "1,2,5". An empty class list gives "5", and an empty
				// selection leaves "1,2".
				resultSumBookRawid = accrueClassBookRawid;
				
				if( resultSumBookRawid.equals("") && !SelectCurriRawid1.equals("") ){
					resultSumBookRawid = SelectCurriRawid1;	
				}else if( !resultSumBookRawid.equals("") && !SelectCurriRawid1.equals("")){
					resultSumBookRawid = resultSumBookRawid+","+SelectCurriRawid1;
				}
				
				list =  dao.insertBookList(class_rawid,academy_rawid,resultSumBookRawid);
				req.setAttribute("curriInsertList", list);
				
				
				// curriInsertCnt counts only the selection, while accrue is computed from the
				// class list before the merge.
				cnt =  dao.companyBookCnt(SelectCurriRawid1);
				req.setAttribute("curriInsertCnt", cnt);
				
				accure = dao.companyAndBookCnt(class_rawid, academy_rawid, accrueClassBookRawid);
				req.setAttribute("accrue",accure);        
				req.setAttribute("paramSelectCurriBookRawid",SelectCurriRawid1);
				
			} catch (Exception e) {
				log.error(e);
			}
			
			returnURL = "/class2/new_book/newCurriInsertList.jsp";
		}
		else if ( method.equals("curriInsertList")) {
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String curri_book_group_mst_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
			String SelectCurriRawid1 = CommonUtil.voidNull(req.getParameter("SelectCurriRawid"));
			String SelectCurriRawid = "";
			String insertClassBookRawid1 = "";
			String selectCurriBookRawid = "";
			String insert_book_rawid ="";
			
			NewClassDAO dao = new NewClassDAO();
			String initBookListRawid = CommonUtil.voidNull(req.getParameter("loadInsertBookList")); //최초 "first"
			String classBookRawid = CommonUtil.voidNull(req.getParameter("classBookRawid"));
			
			String insertCurri_book_group_rawid ="";
			String resultSumBookRawid = classBookRawid;
			String resultSumSelectBookRawid = "";
			
			//insertList 최초 1번seq아닌 db에서 불러와야함
			if(initBookListRawid.equals("first") ){
				try {
					LinkedList<Object> bookRawid = dao.classInsertBook(class_rawid,academy_rawid,insertCurri_book_group_rawid);
					
					if(bookRawid.size()>0){
						for (int i = 0; i < bookRawid.size(); i++) {
							LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) bookRawid.get(i);
							insertClassBookRawid1 += (temp.get("book_rawid").toString())+",";
						}
						int insertLength = insertClassBookRawid1.length();
						insertClassBookRawid1 = insertClassBookRawid1.substring(0, insertLength-1);
						
						req.setAttribute("insertClassBookRawid",insertClassBookRawid1);
					}
					
				} catch (Exception e) {
					log.error(e);
				}
			
			}else{
		        try {
		        	//curri_book_group_mst link테이블 Book_rawid 전체 전달
					LinkedList<Object> bookRawid = dao.selectCurriBookRawid(curri_book_group_mst_rawid);
						for (int i = 0; i < bookRawid.size(); i++) {
							LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) bookRawid.get(i);
							selectCurriBookRawid += (temp.get("rawid").toString())+",";
						}
						int selectLength = selectCurriBookRawid.length();
						if(selectLength > 0){
							selectCurriBookRawid = selectCurriBookRawid.substring(0, selectLength-1);
						}
				
					// If any group book is already in the class list, the whole group list is
					// emptied so the group is not added twice. For example, class "4,9" and group
					// "9,12" match on 9, so the group list becomes "". checkArrB keeps the
					// original ids, so the remaining comparisons still run.
					String[] checkArr = resultSumBookRawid.split(",");
					String[] checkArrB = selectCurriBookRawid.split(",");
						
					String checkRawid = "";
						
					for (int i = 0; i < checkArr.length; i++) {
						for (int j = 0; j < checkArrB.length; j++) {
							if ( checkArr[i].equals(checkArrB[j]) ){
								
								selectCurriBookRawid = "";
								checkRawid += ","+checkArrB[j];
								
							}
						}
					}
					
				  // The single selected rawid is appended after any group books that survived.
				  if(SelectCurriRawid1.length() >0){
					  if(!selectCurriBookRawid.equals("")){
						  selectCurriBookRawid = selectCurriBookRawid+","+SelectCurriRawid1; 
					  }else{
						  selectCurriBookRawid = SelectCurriRawid1;
					  }
				  }
				  	req.setAttribute("paramSelectCurriBookRawid", selectCurriBookRawid);
				  
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LinkedList list = new LinkedList(); 
			try {
				// resultSumSelectBookRawid keeps the list from before the addition, for the accrue
				// count. Class "4,9" with selection "12" gives "4,9" there and "4,9,12" for the
				// insert list. An empty class list with selection "12" gives "" and "12".
				if(initBookListRawid.equals("first")){
					resultSumBookRawid = insertClassBookRawid1;
					resultSumSelectBookRawid = resultSumBookRawid;
				}else{
					if( resultSumBookRawid.equals("") && !selectCurriBookRawid.equals("") ){
						resultSumBookRawid = selectCurriBookRawid;	// 예비그룹 및 예비책장 추가일때 동일
					}
					else if( !resultSumBookRawid.equals("") && !selectCurriBookRawid.equals("")){
						resultSumSelectBookRawid = resultSumBookRawid;
						resultSumBookRawid = resultSumBookRawid+","+selectCurriBookRawid;	// 예비책장 추가시
					}else{
						resultSumSelectBookRawid = resultSumBookRawid;
					}
				}
				
				list =  dao.insertBookList(class_rawid,academy_rawid,resultSumBookRawid);
				
			} catch (Exception e) { 
				log.error(e);
			}
			req.setAttribute("curriInsertList", list);
	
			// The count query runs only when there is a selection to count.
			if(!selectCurriBookRawid.equals("")){
			   try {
				list =  dao.companyBookCnt(selectCurriBookRawid);
			} catch (Exception e) {
				log.error(e);
			}
			}
			req.setAttribute("curriInsertCnt", list);
			
			LinkedList cnt = new LinkedList();
			try {
				cnt = dao.companyAndBookCnt(class_rawid, academy_rawid, resultSumSelectBookRawid);
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("accrue",cnt);
			
			returnURL = "/class2/new_book/newCurriInsertList.jsp";
			
		}else if(method.equals("curriSave")){
			
			// Clears the two insert attributes in the session before saving.
			HttpSession group_session =  req.getSession();
			group_session.setAttribute("inset_group_mst_rawid", "");
			  group_session.setAttribute("insert_book_rawid", "");
			
			  String CurriBook = CommonUtil.voidNull(req.getParameter("CurriBook"));
			  String class_rawid = req.getParameter("class_rawid");
			  String book_list = req.getParameter("book_list");
			  String period_list = req.getParameter("period_list");
			  NewClassDAO dao = new NewClassDAO(); 
			  SQLSetCoupon setCoupon = new SQLSetCoupon();
			  int iResult = 0;
			  int returnInt = 0;
			  String inset_group_mst_rawid = "";
			  if(req.getParameterValues("curriBookGroupRawid") != null){
				  inset_group_mst_rawid = CommonUtil.getCommaListInt(req.getParameterValues("curriBookGroupRawid")); // 그룹RAwid
			  }
			  String insert_book_rawid = "";
			  if(req.getParameterValues("insertBookRawid") != null ){
				  insert_book_rawid = CommonUtil.getCommaListInt(req.getParameterValues("insertBookRawid"));       // 개별 코스북 RawId
			  }
			  
			  String delete_book_list = "";
			  if(req.getParameterValues("delete_book_list") != null ){
				  delete_book_list = CommonUtil.getCommaListInt(req.getParameterValues("delete_book_list")); // 사용도서 삭제
			  }
		
			  // Books are inserted only when setUsersCoupon returns 1. Deletion runs after that
			  // only when delete_book_list is non-empty. The JSON message depends only on the
			  // coupon result.
			  if((iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list)) ==  1){
				  
				  dao.insertCurriClassBook(req,user_rawid,user_type,academy_rawid,CurriBook,book_list,period_list);
				  
				  if(!delete_book_list.equals("")){
					  returnInt = dao.newDeleteChkCurriClassBook(req,user_rawid,user_type,academy_rawid,delete_book_list);		  
				  }
			  }
			  
			  try {
					res.setContentType("text/text;charset=UTF-8");
					res.setCharacterEncoding("UTF-8");
					res.setHeader("Cache-control", "no-cache");
					
					// The client receives a single key spelled "mgs".
					JSONObject result = new JSONObject();
					PrintWriter out = res.getWriter();
					if(iResult==1){
					result.put("mgs","사용도서 수정이 완료되었습니다.");
					}else{
					result.put("mgs","처리 중 오류가 발생하였습니다.");
					}
					
					out.write(result.toString());
					out.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			  
		 }else if (method.equals("deleteCurriClassBook")) { 
		 	NewClassDAO dao = new NewClassDAO();
			int returnInt = 0;
			
			// The DAO takes what it needs from the request. LOCATION sends the result page back to
			// bookList for the same class, with each value encoded.
			returnInt = dao.deleteCurriClassBook(req,user_rawid,user_type,academy_rawid);
			req.setAttribute("LOCATION", "/academy/NewClassAction.sme?method=bookList&" +
					"viewURL=/academy/class/new_book/newBookList.jsp&class_rawid="+urlParam(req.getParameter("class_rawid"))+
					"&sub="+urlParam(req.getParameter("sub"))+"&leftmenu="+urlParam(req.getParameter("leftmenu")));
			
			returnURL = "/common/resultNaction.jsp";
			
		 }else if (method.equals("deleteChkCurriClassBook")  ) {
			 	NewClassDAO dao = new NewClassDAO();
				int returnInt = 0;
				String deleteClassBookRawid = CommonUtil.voidNull(req.getParameter("deleteClassBookRawid"));
				
				// deleteChkCurriClassBook1 below repeats these same steps unchanged.
				// deleteClassBookRawid is read in both, but only the request itself is passed to
				// the DAO.
				returnInt = dao.deleteChkCurriClassBook(req,user_rawid,user_type,academy_rawid);
				
				req.setAttribute("LOCATION", "/academy/NewClassAction.sme?method=bookList&" +
						"viewURL=/academy/class/new_book/newBookList.jsp&class_rawid="+urlParam(req.getParameter("class_rawid"))+
						"&sub="+urlParam(req.getParameter("sub"))+"&leftmenu="+urlParam(req.getParameter("leftmenu")));
				
				returnURL = "/common/resultNaction.jsp";
			}else if (method.equals("deleteChkCurriClassBook1")  ) {
			 	NewClassDAO dao = new NewClassDAO();
				int returnInt = 0;
				String deleteClassBookRawid = CommonUtil.voidNull(req.getParameter("deleteClassBookRawid"));
				
				returnInt = dao.deleteChkCurriClassBook(req,user_rawid,user_type,academy_rawid);
				
				req.setAttribute("LOCATION", "/academy/NewClassAction.sme?method=bookList&" +
						"viewURL=/academy/class/new_book/newBookList.jsp&class_rawid="+urlParam(req.getParameter("class_rawid"))+
						"&sub="+urlParam(req.getParameter("sub"))+"&leftmenu="+urlParam(req.getParameter("leftmenu")));
				
				returnURL = "/common/resultNaction.jsp";
				
			}else if (method.equals("deleteHomeWork")) { 
			 	NewClassDAO dao = new NewClassDAO();
				int returnInt = 0;
				String class_book_link_mst_rawid = CommonUtil.voidNull(req.getParameter("del_rawid"));
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
			    String series_rawid = CommonUtil.voidNull(req.getParameter("series_rawid"));
				
				// Removes the homework link by del_rawid, class, study zone and series, then
				// returns to bookList through the result page.
				returnInt = dao.deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
				
				req.setAttribute("LOCATION", "/academy/NewClassAction.sme?method=bookList&" +
						"viewURL=/academy/class/new_book/newBookList.jsp&class_rawid="+urlParam(req.getParameter("class_rawid"))+
						"&sub="+urlParam(req.getParameter("sub"))+"&leftmenu="+urlParam(req.getParameter("leftmenu")));
				
				returnURL = "/common/resultNaction.jsp";
			
		}else if(method.equals("companyList")) {
				
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				String study_cd = CommonUtil.voidNull(req.getParameter("study_cd"));
				String cw_level_cd = CommonUtil.voidNull(req.getParameter("cw_level_cd"));
				
				// Fills defaults in order. With no study_cd, the first study in the list is used.
				// Its levels are loaded, and with no cw_level_cd the first level is used. The
				// company list is loaded only when both values are known.
				req.setAttribute("getStudyList", simpleSQL.studyList(academy_rawid));
				
				if(study_cd.equals("")){
					LinkedList list = (LinkedList) req.getAttribute("getStudyList");
					if(list.size() > 0) study_cd = (String)((LinkedHashMap)list.get(0)).get("study_cd");
				}
				
				if( !study_cd.equals("") ) req.setAttribute("levelList", simpleSQL.levelList(academy_rawid,study_cd));
					
				if(cw_level_cd.equals("")){
					// levelList is unset when study_cd stayed empty, hence the null check.
					LinkedList list = (LinkedList) req.getAttribute("levelList");
					if(list != null && list.size() > 0) cw_level_cd = (String) ((LinkedHashMap)list.get(0)).get("cw_level_cd");
				}
				
				if( !study_cd.equals("") && !cw_level_cd.equals("") )
					req.setAttribute("companyList", simpleSQL.companyList(academy_rawid,study_cd,cw_level_cd));
				
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				
				returnURL = "/class2/new_book/newCompanySearch.jsp";
				
			}else if(method.equals("companyInsertList")){
				
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				
				String insert_book_rawid = CommonUtil.voidNull(req.getParameter("paramSelectCurriBookRawid"));
				
				String classBookRawid = CommonUtil.voidNull(req.getParameter("classBookRawid"));
				String curri_book_group_mst_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_mst_rawid"));
				
				String selectCurriBookRawid = "";
				
				
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				try {
					// Same merge rule as in curriDeleteList. The merged list is then excluded with
					// NOT IN, so books already in the class or already chosen are not offered
					// again.
					selectCurriBookRawid = classBookRawid;
					if( selectCurriBookRawid.equals("") && !insert_book_rawid.equals("") ){
						selectCurriBookRawid = insert_book_rawid;	// 예비그룹 및 예비책장 추가일때 동일
					}
					else if( !selectCurriBookRawid.equals("") && !insert_book_rawid.equals("")){
						selectCurriBookRawid = selectCurriBookRawid+","+insert_book_rawid;	// 예비책장 추가시
					}
					
					list = dao.companyBookList(req,class_rawid,academy_rawid,"NOT IN","","","",selectCurriBookRawid);
				} catch (Exception e) {
					log.error(e);
				}
				req.setAttribute("companyBookList", list);
				
				returnURL = "/class2/new_book/newCompanyInsertList.jsp";
				
			}else if(method.equals("companyInsertList2")){
				
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				String insert_book_rawid = CommonUtil.voidNull(req.getParameter("paramSelectCurriBookRawid"));
				String classBookRawid = CommonUtil.voidNull(req.getParameter("classBookRawid"));
				
				String resultSumBookRawid ="";
				String selectCurriBookRawid = "";
				
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				list = new LinkedList();
				
				try {
					
					// Same merge rule as above. companyInsertRawid is always set to "" because
					// resultSumBookRawid is never reassigned.
					selectCurriBookRawid = classBookRawid;
					if( selectCurriBookRawid.equals("") && !insert_book_rawid.equals("") ){
						selectCurriBookRawid = insert_book_rawid;	// 예비그룹 및 예비책장 추가일때 동일
					}
					else if( !selectCurriBookRawid.equals("") && !insert_book_rawid.equals("")){
						selectCurriBookRawid = selectCurriBookRawid+","+insert_book_rawid;	// 예비책장 추가시
					}
					
					list =  dao.insertBookList(class_rawid,academy_rawid,selectCurriBookRawid);
					req.setAttribute("companyInsertRawid",resultSumBookRawid);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				req.setAttribute("companyInsertBookList", list);
				
				LinkedList cnt = new LinkedList();
				try {
					// The accrue count uses only the class's current books, and companyInsertCnt
					// is computed only when a selection exists.
					cnt = dao.companyCnt(class_rawid, academy_rawid, classBookRawid, "");
				} catch (Exception e) {
					log.error(e);
				}
				req.setAttribute("accrue",cnt);
				
				list = new LinkedList();
				if(!insert_book_rawid.equals("")){
					try {
						list =  dao.companyBookCnt(insert_book_rawid);
					} catch (Exception e) {
						log.error(e);
					}
				}
				req.setAttribute("companyInsertCnt", list);
			
				returnURL = "/class2/new_book/newCompanyInsertList2.jsp";
				
			}else if (method.equals("get_period_booklist")) {
			
		
				/*** 예습도서 리스트 검색***/
				String select_book_rawid =  req.getParameter("book_rawid");
				if(select_book_rawid.equals("")){
					select_book_rawid = "-1";
				}
				String class_rawid =  req.getParameter("class_rawid");
				NewClassDAO dao = new NewClassDAO();
				LinkedList<Object> rowset = new LinkedList<Object>();
				rowset = dao.getBookList_aca(req, res, select_book_rawid, class_rawid);
				req.setAttribute("select_booklist", rowset);
			}else if (method.equals("preview")) {
				
				// The body is the series_cd of the last row returned, or "" when there are no
				// rows.
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				
				try {
					String series_cd = "";
					list = dao.preview(req);
					res.setContentType("text/text;charset=UTF-8");
					res.setCharacterEncoding("UTF-8");
					res.setHeader("Cache-control", "no-cache");
					
					PrintWriter out = res.getWriter();
					for (int i = 0; i < list.size(); i++) {
						LinkedHashMap temp = (LinkedHashMap) list.get(i);
						series_cd = (String) temp.get("series_cd");
					}
					out.write(series_cd);
					out.close();
				} catch(Exception e) {
					log.error(e);
				}
			}else if (method.equals("classHomeworkAN")) {
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				String book_rawid = CommonUtil.voidNull(req.getParameter("book_rawid"));
				// The book is remembered in the map because contentsAN reads book_rawid from
				// there.
				homeworkMap.put("book_rawid", book_rawid);
				
				try {
					list = dao.classHomeworkAN(book_rawid,req,academy_rawid);
				} catch (Exception e) {
					log.error(e);
				}
				req.setAttribute("classHomeworkAN", list);
			}else  if (method.equals("classHomeworkAN_1")) { 
				NewClassDAO dao = new NewClassDAO();
				int returnInt = 0;
				String class_book_link_mst_rawid = CommonUtil.voidNull(req.getParameter("del_rawid"));
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				String study_zone_cd = CommonUtil.voidNull(req.getParameter("study_zone_cd"));
			    String series_rawid = CommonUtil.voidNull(req.getParameter("series_rawid"));
				
				// Deletes the link and then reloads the same list classHomeworkAN shows, so the
				// view reflects the deletion.
				returnInt = dao.deleteHomeWork(class_book_link_mst_rawid,class_rawid,study_zone_cd,series_rawid);
				

				NewClassDAO homeworkDao = new NewClassDAO();
				LinkedList list = new LinkedList();
				String book_rawid = CommonUtil.voidNull(req.getParameter("book_rawid"));
				homeworkMap.put("book_rawid", book_rawid);
				
				try {
					list = homeworkDao.classHomeworkAN(book_rawid,req,academy_rawid);
				} catch (Exception e) {
					log.error(e);
				}
				req.setAttribute("classHomeworkAN", list);
				
			}else if (method.equals("contentsAN")) {
				NewClassDAO dao = new NewClassDAO();
				LinkedList list = new LinkedList();
				
				LinkedList dataList = new LinkedList();
				// Class and book come from the wizard map, not the request, so classHomeworkAN
				// must have run earlier in the session.
				dataList.add(homeworkMap.get("class_rawid"));
				dataList.add(homeworkMap.get("book_rawid"));
				
				try {
					list = dao.contentsAN(req,dataList);
					res.setContentType("text/text;charset=UTF-8");
					res.setCharacterEncoding("UTF-8");
					res.setHeader("Cache-control", "no-cache");
					
					PrintWriter out = res.getWriter();
					JSONArray jsonArray = new JSONArray();		
					JSONObject jsonObj = new JSONObject();
					StringBuffer rawidList = new StringBuffer();
					
					for (int i = 0; i < list.size(); i++) {
						LinkedHashMap temp = (LinkedHashMap) list.get(i);
						if(i > 0) rawidList.append(",");
						rawidList.append((String) temp.get("rawid"));
					}
					
					// The body is the comma-joined rawids, an underscore, and the row count. Rows
					// 3 and 8 give "3,8_2", and no rows give "_0".
					out.write(rawidList.toString()+"_"+list.size());
					out.close();
				} catch(Exception e) {
					log.error(e);
				}
			}
			
		
		// Every branch that did not return early forwards, not redirects, to returnURL.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;

	}

	// rawid 값이 SQL 조건절에 직접 붙으므로 숫자 외 문자는 제거
	private static String digitsOnly(String value) {
		// null passes through unchanged. Otherwise every non-digit is removed: "12abc" becomes
		// "12", "-5" becomes "5", and "abc" becomes "".
		if (value == null) return null;
		return value.replaceAll("[^0-9]", "");
	}

	// 리턴 주소의 쿼리 파라미터 값 인코딩
	private static String urlParam(String value) {
		try {
			// String.valueOf turns null into the text "null" before encoding. "a b&c" becomes
			// "a+b%26c". Java always supports UTF-8, so the empty fallback is not reached in
			// practice.
			return URLEncoder.encode(java.lang.String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

}
