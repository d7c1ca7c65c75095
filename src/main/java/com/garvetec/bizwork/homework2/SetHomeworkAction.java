/*
 * Runs a multi-step homework setup wizard and its lookup calls from one handler, choosing the work
 * by the "method" request parameter. It first resolves academy id, user id and user type, either
 * from separate session attributes or from a SessionInfo object depending on the configured
 * organization and franchise codes, and forwards to the session-end page when they are missing.
 * Choices made across requests (class, users, contents, option settings) build up in a
 * LinkedHashMap kept in the HTTP session under "homeworkMap". Later branches read keys that
 * earlier ones store, such as class_rawid from go_step2 and contents_list from go_step3, and
 * homework_save clears the map. Most branches put query results into request attributes and
 * forward to returnURL; the class and user list branches write JSON to the response instead.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectClass;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectUser;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.common.NulltoValue;
import com.garvetec.bizwork.homework2.sql.SQLBookInfo;
import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.bizwork.homework2.sql.SQLHomeworkInfo;
import com.garvetec.bizwork.homework2.sql.SQLHomeworkOptionInfo;
import com.garvetec.bizwork.homework2.sql.SQLHomeworkSave;
import com.garvetec.bizwork.homework2.sql.SQLWritingCoupon;
import com.garvetec.bizwork.homework2.sql.SQLWritingInfo;
import com.garvetec.bizwork.homework2.sql.SQLWritingSave;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.net.UnknownHostException;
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
 * Keeps no per-request state in fields, so one instance can serve every call; all wizard state
 * lives in the session map.
 */
public class SetHomeworkAction implements Command {
	/**
	 * Used only by the two JSON-writing branches, which log write failures here instead of
	 * rethrowing them.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * One if-else chain on the method value; a value that matches no branch still reaches the
	 * common tail, which copies cached names and forwards to returnURL. A missing method parameter
	 * makes the first equals call throw NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
	
		ActionForward forward = new ActionForward();		
		// The returned instance is discarded; every later use calls getInstance() again.
		AppConfig.getInstance();
		// May be null; it is consulted only in the non-AC/N configuration branch below.
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		HttpSession session = req.getSession();
		
		String academy_rawid = "";
		String user_rawid = "";
		String user_type = "";
		String method = req.getParameter("method");
		
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		
		// Any empty value, or one containing "..", "%", or WEB-INF or META-INF in any letter case,
		// is replaced by the template path, because returnURL becomes the forward target at the
		// end. For example "/x/../WEB-INF/a.jsp" falls back to the template path, while
		// "/homework2/step2.jsp" is kept.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)	returnURL = AppConfig.getInstance().getTemplatePath();
		
		// Orgs "AC" and "N" with franchise "N" keep identity in three plain session attributes;
		// every other configuration reads it from the SessionInfo object.
		if((AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N"))
		|| (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N"))){
			academy_rawid =(String)session.getAttribute("academy_rawid");
			user_type =  (String) session.getAttribute("user_type");
			user_rawid =  (String)session.getAttribute("rawid");
			
			// user_rawid is not checked here, so it can reach the SQL helpers as null in this
			// configuration.
			if (academy_rawid == null || user_type == null ) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		} else {
			// A request carrying viewOnly may continue without a SessionInfo; academy_rawid,
			// user_rawid and user_type then stay "" for the rest of the request.
			if (req.getParameter("viewOnly") == null && sessionInfo== null ) {	
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
			
			if (sessionInfo != null) {
				// The numeric ids become strings because every SQL helper below takes ids as
				// String.
				academy_rawid =Integer.toString(sessionInfo.getAttachedRawid()); 
				user_rawid = Integer.toString(sessionInfo.getUserRawid());
				user_type =  sessionInfo.getUserType();
			}
		}
		
		LinkedHashMap<String, Object> homeworkMap = null; 
		SQLSimpleSelect simpleSQL = new SQLSimpleSelect();
		
		// The map is the same object held by the session, so the put, remove and clear calls below
		// change session state directly without another setAttribute.
		if(session.getAttribute("homeworkMap") != null )
			homeworkMap = (LinkedHashMap<String, Object>) session.getAttribute("homeworkMap"); 
		else{
			homeworkMap = new LinkedHashMap<String,Object>();
			session.setAttribute("homeworkMap", homeworkMap);
		}
		
		// go_step1 only echoes saved wizard values back to the page. The "user_rawid" attribute
		// gets the whole comma-joined user_list, and hw_type defaults to "HW".
		if(method.equals("go_step1")){
			req.setAttribute("class_homework_yn", homeworkMap.get("class_homework_yn"));
			req.setAttribute("class_rawid", homeworkMap.get("class_rawid"));
			req.setAttribute("user_rawid", homeworkMap.get("user_list"));
            req.setAttribute("hw_type", req.getParameter("hw_type") == null ? "HW" : req.getParameter("hw_type"));
		}else if (method.equals("go_step2") || method.equals("go_writing")) { 
			String class_rawid = req.getParameter("class_rawid") == null ? (String)homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			String[] user_rawids = req.getParameterValues("user_rawid");
			String user_list = "";
			String contents_list = "";
			// Missing homework ids become "0", which the page receives as the no-existing-homework
			// value.
			String class_homework_rawid = NulltoValue.NVL(req.getParameter("class_homework_rawid"),"0").toString();
			String user_homework_rawid = NulltoValue.NVL(req.getParameter("user_homework_rawid"),"0").toString();
			String class_name = "";
			String user_name = "";
			LinkedList<Object> rowset = new LinkedList<Object>();
			// Posting user ids starts a new wizard run: the map is cleared (dropping contents,
			// cached names and settings) and ids are joined, e.g. ["12","34","56"] gives
			// ",12,34,56" and substring(1) gives "12,34,56". Without posted ids, the previous
			// user_list and contents_list are reused.
			if(user_rawids != null ){
				homeworkMap.clear();
				for(int i = 0 ; i < user_rawids.length; i++){
					user_list = user_list + "," + user_rawids[i]; 
				}
				user_list = user_list.substring(1);
			}else{
				user_list = (String)homeworkMap.get("user_list"); 
				contents_list = (String)homeworkMap.get("contents_list");
			}

			// rawid 값은 쿼리 조건에 직접 들어가므로 숫자인 경우에만 조회
			if(homeworkMap.get("class_name") == null && isRawid(class_rawid) && user_list != null && isRawid(user_list.split(",")[0])){
				rowset = simpleSQL.getRowset("CLASS_MST", "CLASS_NAME", "RAWID = " + class_rawid, "CLASS_NAME", null);
				// Result maps are keyed by lower-case column names, hence "class_name" and "name".
				class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString();
				// The SQL expression builds the label as NAME[USER_ID] and aliases it to NAME so
				// the row key is "name".
				rowset = simpleSQL.getRowset("USER_MST", "NAME||'['||USER_ID||']' NAME", "RAWID = " + user_list.split(",")[0], "NAME", null);
				user_name = ((LinkedHashMap)rowset.get(0)).get("name").toString();
				
				// With three users the label becomes the first user's label plus "외 2명", i.e. "and
				// 2 others".
				if(user_list.split(",").length > 1)
					user_name = user_name.concat("외 " + (user_list.split(",").length - 1) + "명");
				
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("user_name", user_name);
			}
			
			homeworkMap.put("class_rawid", class_rawid);
			homeworkMap.put("user_list", user_list);
			
			// When names were already cached these two locals are still "", but the common tail
			// later overwrites both attributes from the map.
			req.setAttribute("class_name", class_name);
			req.setAttribute("user_name", user_name);
			req.setAttribute("class_homework_rawid", class_homework_rawid);
			req.setAttribute("user_homework_rawid", user_homework_rawid);
			req.setAttribute("contents_list", contents_list);
			req.setAttribute("hw_type", req.getParameter("hw_type"));
			// Division list and study list for the chosen class; "" as the division asks for the
			// unfiltered study list.
			req.setAttribute("get_division", simpleSQL.get_division(class_rawid));
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid, ""));

			//쿠폰정보 출력
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();
			LinkedList rowSet = new LinkedList();
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			rowSet = writingcoupon.getWritingCoupon(academy_rawid);
    		if (rowSet.size() > 0 ){
    			LinkedHashMap dataMap = new LinkedHashMap();
    			dataMap = (LinkedHashMap)rowSet.get(0);   
    			be_remain_cnt = (String)dataMap.get("be_remain_cnt");
    			smcall_remain_cnt = (String)dataMap.get("smcall_remain_cnt");
    		}
    		req.setAttribute("be_remain_cnt", be_remain_cnt);
    		req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);

			
		}else if (method.equals("go_step3")) {
			// Selected content ids are joined the same way as user ids. If none are posted,
			// contents_list keeps its earlier value.
			String[] arr_right_list = req.getParameterValues("right_content_rawid");
			String right_list =  "";
			
			// Dropping homework_subject makes go_step5 store a fresh subject XML after the content
			// choice changes.
			homeworkMap.remove("homework_subject");
			if(arr_right_list != null ){
				for(int i = 0 ; i < arr_right_list.length; i++){
					right_list = right_list + "," + arr_right_list[i]; 
				}
				
				right_list = right_list.substring(1);
				homeworkMap.put("contents_list", right_list);
			}	
		}else if (method.equals("go_step4")) {
			// Only parameters that are present are stored, so a step-4 post without a field keeps
			// the value saved by an earlier post.
			if(req.getParameter("user_setting") != null ) // 기존
				homeworkMap.put("user_setting", req.getParameter("user_setting"));
			if(req.getParameter("nr_user_setting") != null ) //new 
				homeworkMap.put("nr_user_setting", req.getParameter("nr_user_setting"));
			if(req.getParameter("nrOpen") != null)
				homeworkMap.put("nrOpen", req.getParameter("nrOpen"));
			// 기존 에세이체크
			if(req.getParameter("essay_ck") != null)
				homeworkMap.put("essay_ck", req.getParameter("essay_ck"));
			// Stored as comma-separated "key^value" pairs that nr_step3_init and re_nr_step3_init
			// parse back out.
			if(req.getParameter("nr_study_option") != null)// NEW + OLD 스텝4 입력값
				homeworkMap.put("nr_study_option", req.getParameter("nr_study_option"));
			
			if(req.getParameter("nr_setting_version") != null)// NEW 셋팅 버전
				homeworkMap.put("nr_setting_version", req.getParameter("nr_setting_version"));
			if(req.getParameter("old_setting_version") != null)// OLD 셋팅 버전(최초 선택값)
				homeworkMap.put("old_setting_version", req.getParameter("old_setting_version"));
			
			//쿠폰정보 출력
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();
			LinkedList rowSet = new LinkedList();
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			rowSet = writingcoupon.getWritingCoupon(academy_rawid);
    		if (rowSet.size() > 0 ){
    			LinkedHashMap dataMap = new LinkedHashMap();
    			dataMap = (LinkedHashMap)rowSet.get(0);   
    			be_remain_cnt = (String)dataMap.get("be_remain_cnt");
    			smcall_remain_cnt = (String)dataMap.get("smcall_remain_cnt");
    		}
    		req.setAttribute("be_remain_cnt", be_remain_cnt);
    		req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);
		}else if (method.equals("get_contentsInfo")) {
			// Passed to SubjectManager as null; the XML comes back from getXML and is exposed as
			// "contentsInfo".
			StringBuilder homework_subject  = null;
			StringBuilder contentsInfo = null;
			SubjectManager subjectMgr = new SubjectManager(homeworkMap, homework_subject);
			contentsInfo = subjectMgr.getXML(req);
			req.setAttribute("contentsInfo", contentsInfo);
			
		} else if (method.equals("go_step5")) {
			// Builds the step-5 book list from the stored contents and class, and keeps the posted
			// result_xml as homework_subject for the save step.
			String contents_list = (String) homeworkMap.get("contents_list");
			String class_rawid = (String) homeworkMap.get("class_rawid");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));

			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			homeworkMap.put("step5_book_list", optionMgr.step5BookList(contents_list, class_rawid, nrOpen, academy_rawid, req));
			homeworkMap.put("homework_subject", req.getParameter("result_xml"));

		} else if (method.equals("homework_save")) {
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			homeworkMap.put("class_homework_yn", req.getParameter("common_homework_yn"));
			homeworkMap.put("nrOpen", req.getParameter("nrOpen"));
			SQLHomeworkSave saveHomework = new SQLHomeworkSave();
			String strMsg = saveHomework.saveHomework(homeworkMap, academy_rawid, user_type, user_rawid, req);
			req.setAttribute("RESULT_MSG", strMsg);

			req.setAttribute("ACTION","location.href='/homework2/set_homework2/step1.jsp?hw_type=HW';");
			
			// For orgs SR or SC with franchise "N", ACTION is replaced so step 1 reopens inside
			// the common template page.
			if((AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N"))
			 || (AppConfig.getInstance().getOrgCd().equals("SC") && AppConfig.getInstance().getFranchiseCd().equals("N")))
			 		
			req.setAttribute("ACTION", "location.href='/common/template.jsp?viewURL=/homework2/set_homework2/step1.jsp?hw_type=HW';");

			returnURL = "/common/resultNaction.jsp";
			
			// Empties the session map after saving so the next run starts clean; the map object
			// itself stays in the session.
			homeworkMap.clear();
		} else if (method.equals("writing_save")) {
			// obj_cnt is the number of topic slots on the form; a missing or non-numeric value
			// throws NumberFormatException. Slots without a topicN value are skipped, which keeps
			// the five lists index-aligned.
			int obj_cnt = Integer.parseInt(req.getParameter("obj_cnt"));
			ArrayList<String> topic = new ArrayList<String>();
			ArrayList<String> subject = new ArrayList<String>();
			ArrayList<String> proofType = new ArrayList<String>();
			ArrayList<String> minLength = new ArrayList<String>();
			ArrayList<String> maxLength = new ArrayList<String>();
			ArrayList<String> user_list = new ArrayList<String>();
			
	    	SQLWritingSave writingSave = new SQLWritingSave();
			
			for (int i=0; i<obj_cnt; i++){
				
				if (req.getParameter("topic"+i) != null) {
					topic.add(req.getParameter("topic" + i));
					// Keeps only the text before the first space of the date-time value, so a
					// value "D T" becomes "D".
					subject.add(req.getParameter("subject_dt" + i).split(" ")[0]); //시분초 제거를 위해서 공백기준으로 자름
					proofType.add(req.getParameter("proof_type" + i));
					
					// Proof type "S" takes both limits from len_textN written as "min~max", e.g.
					// "300~500" gives min "300" and max "500"; other types read min_textN and
					// max_textN.
					if(req.getParameter("proof_type" + i).equals("S")) { //맞춤법 옵션으로 설정 시 글자수는 고정
						String[] len_text = req.getParameter("len_text" + i).split("~");
						minLength.add(len_text[0]);
						maxLength.add(len_text[1]);
					} else {
						minLength.add(req.getParameter("min_text" + i));
						maxLength.add(req.getParameter("max_text" + i));
					}
				}
			}
			
			// Turns the stored comma-joined user ids back into a list, keeping their order; this
			// needs go_step2 to have stored user_list.
			for(int i=0;i< homeworkMap.get("user_list").toString().split(",").length;i++){
				user_list.add(homeworkMap.get("user_list").toString().split(",")[i]);
			}

			//Writing 과제 등록
			String returnMsg = writingSave.saveWriting(topic, subject, proofType, minLength, maxLength, user_list, academy_rawid, homeworkMap.get("class_rawid").toString(), user_rawid, req.getParameter("common_homework_yn"));
			req.setAttribute("RESULT_MSG", returnMsg);
			// Only org SR with franchise "N" gets the template-wrapped location here; the page
			// receives it as LOCATION rather than ACTION.
			if((AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N"))){
				req.setAttribute("LOCATION", "/common/template.jsp?viewURL=/homework2/set_homework2/step1.jsp?hw_type=WT");
			}else{
				req.setAttribute("LOCATION", "/homework2/set_homework2/step1.jsp?hw_type=WT");
			}
			
			returnURL = "/common/resultNaction.jsp";				
	
		} else if (method.equals("getStudyList")) { //영역정보 (학습영역) 출력
				
			// Stores the chosen division so later steps can read it, then reloads the study list
			// filtered by that division.
			String division_cd = req.getParameter("div_list"); //학습영역
			String class_rawid = req.getParameter("class_rawid")==null?(String)homeworkMap.get("class_rawid"):req.getParameter("class_rawid");
			
			homeworkMap.put("division_cd", division_cd); 
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid, division_cd));
						
		} else if (method.equals("get_class_list")) {
			// returnURL is blanked because this branch writes the response body itself. Output
			// shape: {"classList":[{"rawid":..,"class_name":..}]} in the order returned by the
			// class query sorted by name.
			SQLSelectClass selectClass = new SQLSelectClass();
			LinkedList rowset = new LinkedList();
			returnURL = "";
			rowset = selectClass.getAcademyClass(academy_rawid, user_rawid, user_type, req.getParameter("selected_class"), "", "CLASS_NAME ASC");
			
			try {
				// Headers must be set before getWriter so the UTF-8 encoding applies to the JSON
				// text.
				res.setContentType( "text/text;charset=UTF-8" );
				res.setCharacterEncoding("UTF-8"); 
				res.setHeader("Cache-control","no-cache");
				
				PrintWriter out = res.getWriter();				
				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();
				for(int i = 0 ; i < rowset.size(); i++){
					LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
					JSONObject obj =new JSONObject();
					obj.put("rawid"		, temp.get("rawid"));
					obj.put("class_name", temp.get("class_name"));
					
					aList.add(obj);
				}
			
				result.put("classList", aList);
				
				out.write(result.toString());
				out.close();
	
			} catch(Exception e){
				log.error(e);
			}			
		} else if (method.equals("get_user_list")) {
			// Same JSON pattern as the class list, producing
			// {"userList":[{"rawid":..,"user_name":..}]} for the posted class.
			SQLSelectUser selectUser = new SQLSelectUser();
			LinkedList rowset = new LinkedList();
			returnURL = "";
			rowset = selectUser.getUserList(req.getParameter("class_rawid"), req.getParameter("selected_user"), "");

			try {
				res.setContentType( "text/text;charset=UTF-8" );
				res.setCharacterEncoding("UTF-8"); 
				res.setHeader("Cache-control","no-cache");
				
				PrintWriter out = res.getWriter();				
				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();
				for(int i = 0 ; i < rowset.size(); i++){
					LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
					JSONObject obj = new JSONObject();					obj.put("rawid"		, temp.get("rawid"));
					obj.put("user_name", temp.get("user_name"));
					
					aList.add(obj);
				}
			
				result.put("userList", aList);
				
				out.write(result.toString());
				out.close();
	
			} catch(Exception e) {
				log.error(e);
			}
		}else if(method.equals("get_class_homework")) {
			// history_type "set" selects set-homework history; any other value selects check
			// history. A missing history_type throws on equals.
			String history_type = req.getParameter("history_type");
			String limit_cnt = req.getParameter("class_limit_cnt");
			LinkedList<Object> rowset = new LinkedList<Object>();
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			
			if(history_type.equals("set")) { // 설정과제
				rowset = hwInfo.getClassHomeworkList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			} else { // 체크과제
				rowset = hwInfo.getClassCheckList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			}
			
			req.setAttribute("setHomeworkList", rowset);
		} else if (method.equals("class_writing_history")) {
			// Writing history for one class, capped by the posted limit.
			String class_rawid = req.getParameter("class_rawid");
			String limit = req.getParameter("class_writing_limit_cnt");
			LinkedList<Object> rowset = new LinkedList<Object>();
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			
			rowset = writingInfo.getClassWritingHistory(class_rawid, limit);
			
			req.setAttribute("setWritingList", rowset);			
		}else if(method.equals("get_user_history")) {
			// history_type "user_set" selects one user's set-homework history; any other value
			// selects that user's check history.
			String history_type = req.getParameter("history_type");
			String limit_cnt = req.getParameter("user_limit_cnt");
			LinkedList<Object> rowset = new LinkedList<Object>();
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			
			if(history_type.equals("user_set")) { // 설정과제
				rowset = hwInfo.getUserHomeworkList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"), limit_cnt);
			} else { // 체크과제
				rowset = hwInfo.getUserCheckList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"), limit_cnt);
			}
			
			req.setAttribute("setHomeworkList", rowset);
		} else if (method.equals("user_writing_history")) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			String limit = req.getParameter("user_writing_limit_cnt");
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			
			// Writing history for one user within the current academy, capped by the posted limit.
			rowset = writingInfo.getUserWritingHistory(academy_rawid, req.getParameter("user_rawid"), limit);
			
			req.setAttribute("setWritingList", rowset);			
		}else if (method.equals("get_book_list")) {
			// Missing filters become "" and select_book becomes "0". The class id comes from the
			// map, so go_step2 must already have stored class_rawid.
			String class_homework_rawid = req.getParameter("class_homework_rawid") == null? "":req.getParameter("class_homework_rawid");
			String user_homework_rawid = req.getParameter("user_homework_rawid") == null? "":req.getParameter("user_homework_rawid");
			String division_cd = req.getParameter("division_cd") == null? "" : req.getParameter("division_cd");
			String study_cd = req.getParameter("study_cd")== null? "":req.getParameter("study_cd");
			String select_book = req.getParameter("select_book") == null ? "0" : req.getParameter("select_book");
			LinkedList rowset = new LinkedList();
			SQLBookInfo bookInfo = new SQLBookInfo();
			
			rowset = bookInfo.getBookList(academy_rawid, homeworkMap.get("class_rawid").toString(), class_homework_rawid, user_homework_rawid, select_book, division_cd, study_cd);
			req.setAttribute("booklist", rowset);
		} else if (method.equals("get_contents_list")) {
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			// Lists contents of one book for the stored class, passing not_in_list through to the
			// content query.
			rowset = contentsInfo.getContentsList(req.getParameter("book_rawid"), homeworkMap.get("class_rawid").toString(), req.getParameter("not_in_list") );
			req.setAttribute("contentslist", rowset);
		} else if (method.equals("get_select_contents_list")) {
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			
			String select_contents_list = req.getParameter("select_contents_list") == null? "" : req.getParameter("select_contents_list");
			// A posted select_contents_list wins over the stored contents_list; when both are
			// empty the attribute is set to "" and no query runs.
			String contents_list = (String)homeworkMap.get("contents_list") == null? "" : (String)homeworkMap.get("contents_list");
		
			if(contents_list.equals("") && select_contents_list.equals("")){
				req.setAttribute("select_contentslist", "");
			} else {
				rowset = contentsInfo.getRefreshSelectedList(select_contents_list.equals("") ? contents_list : select_contents_list, homeworkMap.get("class_rawid").toString());
				req.setAttribute("select_contentslist", rowset);
			}
			
		} else if (method.equals("step3_init")) {
			// makeHomeworkOption must run before getHomeworkOption2012, which returns the rows
			// that call prepared on the same manager.
			String class_rawid = (String) homeworkMap.get("class_rawid");
			String contents_list = (String) homeworkMap.get("contents_list");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			HomeworkOptionManager optionMgr = new HomeworkOptionManager(); 
			optionMgr.makeHomeworkOption(nrOpen, contents_list, class_rawid, homeworkMap.get("user_setting"), "", academy_rawid, req);
			
			LinkedList rowset = new LinkedList();
			LinkedList source_list = new LinkedList();
			LinkedList list = new LinkedList();
			
			
			rowset = optionMgr.getHomeworkOption2012();
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				// Each row gets its default option list, chosen by its own CODE and GRADE_CD.
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				
				// 코드별로 이전에 선택한 셋팅 버전 유지
				if(homeworkMap.get("old_setting_version") != null){
					String old_setting_version = homeworkMap.get("old_setting_version").toString();
					String[] tempArr = CommonUtil.split(old_setting_version, ",");
					for (int k = 0; k < tempArr.length; k++) {
						String[] subArr =  CommonUtil.split(tempArr[k], "^");
						if(subArr.length == 2){
							if(subArr[0].equals(temp.get("CODE").toString()))
								temp.put("SETTING_VERSION", subArr[1]);
						}
					}
				}
				
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}else if (method.equals("re_step3_init")) {
			// Rebuilds one study's option rows from request parameters instead of the stored
			// contents list.
			String class_rawid = (String) homeworkMap.get("class_rawid");
			String setting_type = CommonUtil.voidNull(req.getParameter("setting_type"));
			String study_type = CommonUtil.voidNull(req.getParameter("study_type"));
			String grade_cd = CommonUtil.voidNull(req.getParameter("grade_cd"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			
			LinkedList rowset = new LinkedList();
			LinkedList source_list = new LinkedList();
			LinkedList list = new LinkedList();
			
			
			rowset = optionMgr.makeStudyXML(setting_type, study_type, class_rawid);
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				// Every row here gets the option list for the posted study_type and grade_cd, not
				// for the row's own code.
				temp.put("option_list", optionMgr.defaultHomeworkOption(study_type, grade_cd));
				
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}else if (method.equals("nr_step3_init")) {
			// Builds option rows only for contents whose newlearning flag is "Y", merging in the
			// step-4 choices saved in the map.
			String class_rawid = (String) homeworkMap.get("class_rawid");
			String contents_list = (String) homeworkMap.get("contents_list");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
			
			LinkedList rowset = new LinkedList();
			rowset = optionInfo.getOptionInfo(contents_list, class_rawid, nrOpen, academy_rawid, req);
			
			LinkedList list = new LinkedList();
			LinkedHashMap nr_map  = new LinkedHashMap();
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				nr_map = new  LinkedHashMap();
				// newlearning 이 Y 인 건만 처리
				String newlearning = temp.get("newlearning").toString(); 
				if(newlearning.equals("Y")){
					nr_map.put("CODE", temp.get("study_type").toString());
					nr_map.put("GRADE_CD", temp.get("grade_cd").toString());
					nr_map.put("BOOK_LIST", temp.get("book_name").toString());
					nr_map.put("LC_STUDY_CD", temp.get("lc_study_cd").toString());
					nr_map.put("NEWLEARNING", newlearning);
					nr_map.put("LEVEL_GROUP_CD", temp.get("level_group_cd").toString());					
		
					/* new 최종 스텝 3단계 진입시 lc_study_cd 값 처리 */
					if(homeworkMap.get("nr_study_option") != null){
						String nr_study_option = homeworkMap.get("nr_study_option").toString();
						String[] tempArr = CommonUtil.split(nr_study_option, ",");
						for (int k = 0; k < tempArr.length; k++) {
							String[] subArr =  CommonUtil.split(tempArr[k], "^");
							if(subArr.length == 2){
								if(subArr[0].equals(temp.get("study_type").toString()+"_"+temp.get("level_group_cd").toString()))
									nr_map.put("LC_STUDY_CD", subArr[1]);
							}
						}
					}
					
					// Restores the saved setting version with the same study_type_level_group_cd
					// key matching.
					if(homeworkMap.get("nr_setting_version") != null){
						String nr_setting_version = homeworkMap.get("nr_setting_version").toString();
						String[] tempArr = CommonUtil.split(nr_setting_version, ",");// 버전별 콤마로 자른다
						for (int k = 0; k < tempArr.length; k++) {
							String[] subArr =  CommonUtil.split(tempArr[k], "^");
							if(subArr.length == 2){							
								if(subArr[0].equals(temp.get("study_type").toString()+"_"+temp.get("level_group_cd").toString()))
									nr_map.put("SETTING_VERSION", subArr[1]);
							}
						}
					}
					/* new 최종 스텝 3단계 진입시 lc_study_cd 값 처리 끝*/

					String opt_homework_version = "BASE";
					String t_xmlStr = "";
					String study_type_cd = nr_map.get("CODE").toString();
					String level_group_cd = nr_map.get("LEVEL_GROUP_CD").toString();
					/* 기본 교재 에 대한, 이전 과제 있는지 유무를 체크해서 있으면 start_trx  밸류값을 LAST 넣어주고, 없으면  BASE 넣어준다.*/
					t_xmlStr = optionMgr.selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);
					// Any earlier option transaction for this study and level in the class
					// switches the version to "LAST"; no earlier one keeps "BASE".
					if(t_xmlStr.length() > 0 ){
						opt_homework_version = "LAST";
					}
					
					/* 기본 교재 에 대한, 이전 과제 진행시(위에서 LAST 값 주어진 경우에만)  템플릿 존재 유무(템플릿에서 설정된 시간)을 체크해서 Y 값 넘어오면  계산없이 온라인 했을때
					 온라인에서 scrach 시작하는 식으로 플로우 만들 변수를 넘겨준다. */
					String new_templete = "N";
					// The template check is made only for "LAST"; for "BASE" new_templete stays
					// "N".
					if(opt_homework_version.equals("LAST")) //LAST 인 경우에 대해서만 체크 
						new_templete = optionMgr.checkTemplete(study_type_cd, level_group_cd, class_rawid); 
					// With a template, the version is stored as "BASE" so the flow starts from the
					// start transaction, as the comment below explains.
					if(new_templete.equals("Y")){//템플릿 있을 경우 더 패스 하고 나올 수 있도록 
						nr_map.put("opt_homework_version", "BASE"); //템플릿에 넣기 위해서는 LAST 인데 무조건 시작 트랜잭션으로  넣어야 하니까  BASE 로 변경해서 넣어준다.
					}else{
						nr_map.put("opt_homework_version", opt_homework_version);
					}
					
					nr_map.put("new_templete", new_templete);
					 
					
					LinkedList flow = new LinkedList();
					try {
						// On UnknownHostException the trace is printed and flow stays an empty
						// list, so the row is still added with no flow.
						flow = optionMgr.getTemplate(nr_map.get("CODE").toString(), homeworkMap.get("nr_user_setting"), nr_map.get("LEVEL_GROUP_CD").toString(), class_rawid, new_templete);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}					
					nr_map.put("flow", flow);
					
					list.add(nr_map);
				}
			}
			req.setAttribute("nr_option", list);
		}else if (method.equals("re_nr_step3_init")) {
			// Builds a single option row from posted study type and level group. Saved LC_STUDY_CD
			// matching uses study_type alone, not the combined key used in nr_step3_init.
			String class_rawid = (String) homeworkMap.get("class_rawid");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			String setting_type = CommonUtil.voidNull(req.getParameter("setting_type"));
			String study_type = CommonUtil.voidNull(req.getParameter("study_type"));
			String level_cd = CommonUtil.voidNull(req.getParameter("level_group_cd"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
			
			LinkedList rowset = new LinkedList();
			LinkedList list = new LinkedList();
			LinkedHashMap nr_map  = new LinkedHashMap();
			
			nr_map = new  LinkedHashMap();
			nr_map.put("CODE", study_type);
			nr_map.put("LEVEL_GROUP_CD", level_cd);					
			/* new 최종 스텝 3단계 진입시 lc_study_cd 값 처리 */
			if(homeworkMap.get("nr_study_option") != null){
				String nr_study_option = homeworkMap.get("nr_study_option").toString();
				String[] tempArr = CommonUtil.split(nr_study_option, ",");
				for (int k = 0; k < tempArr.length; k++) {
					String[] subArr =  CommonUtil.split(tempArr[k], "^");
					if(subArr.length == 2){
						if(subArr[0].equals(study_type))
							nr_map.put("LC_STUDY_CD", subArr[1]);
					}
				}
			}
			
			/* new 최종 스텝 3단계 진입시 lc_study_cd 값 처리 끝*/

			String opt_homework_version = "BASE";
			String t_xmlStr = "";
			String study_type_cd = nr_map.get("CODE").toString();
			String level_group_cd = nr_map.get("LEVEL_GROUP_CD").toString();
			// The posted setting_type is stored directly as the version and passed to
			// getTemplate_nr; no earlier-transaction or template check is made here.
			nr_map.put("opt_homework_version", setting_type);
			LinkedList flow = new LinkedList();
			try {
				flow = optionMgr.getTemplate_nr(nr_map.get("CODE").toString(), homeworkMap.get("nr_user_setting"), nr_map.get("LEVEL_GROUP_CD").toString(), class_rawid, setting_type);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}					
			nr_map.put("flow", flow);
			
			list.add(nr_map);
			req.setAttribute("nr_option", list);
		}else if (method.equals("step3_init_view")) {
			// Class and contents come from the request here, but user_setting and
			// old_setting_version are still read from the session map.
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String contents_list = CommonUtil.voidNull(req.getParameter("contents_list"));
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			HomeworkOptionManager optionMgr = new HomeworkOptionManager(); 
			optionMgr.makeHomeworkOption(nrOpen, contents_list, class_rawid, homeworkMap.get("user_setting"), "", academy_rawid, req);
			
			LinkedList rowset = new LinkedList();
			LinkedList source_list = new LinkedList();
			LinkedList list = new LinkedList();
			

			rowset = optionMgr.getHomeworkOption2012();
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				temp.put("option_list",	optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				
				if(homeworkMap.get("old_setting_version") != null){
					String old_setting_version = homeworkMap.get("old_setting_version").toString();
					String[] tempArr = CommonUtil.split(old_setting_version, ",");
					for (int k = 0; k < tempArr.length; k++) {
						String[] subArr =  CommonUtil.split(tempArr[k], "^");
						if(subArr.length == 2){
							if(subArr[0].equals(temp.get("CODE").toString()))
								temp.put("SETTING_VERSION", subArr[1]);
						}
					}
				}
				
				list.add(temp);
			}

			req.setAttribute("homework_default", list);
		}else if (method.equals("nr_check")) {
			// homework_type "C" uses the class homework id, "U" the user homework id; any other
			// type leaves the id "".
			CommonUtil.voidNull(req.getParameter("nrOpen"));
			String classhomework_rawid = CommonUtil.voidNull(req.getParameter("classhomework_rawid"));
			String userhomework_rawid =CommonUtil.voidNull(req.getParameter("userhomework_rawid"));
			String homework_type = CommonUtil.voidNull(req.getParameter("homework_type"));
			String homework_rawid = "";
			if(homework_type.equals("C")){
				homework_rawid = classhomework_rawid;
			}else if(homework_type.equals("U")){
				homework_rawid = userhomework_rawid;
			}
			LinkedList list = new LinkedList();
			LinkedList rowset = new LinkedList();
			LinkedHashMap nr_map  = new LinkedHashMap();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();

			// Only the first returned row is used. An opt_homework containing "TEMPLETE" yields
			// one row with its flow; otherwise the return string is "N". With no rows the list is
			// empty and no return string is set.
			rowset = optionInfo.getOptHomework(homework_type, homework_rawid);
			if(rowset.size() > 0){
				LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
					String opt_homework = temp.get("opt_homework").toString();
					if (opt_homework.indexOf("TEMPLETE") > -1) {
						LinkedList flow = new LinkedList();
						try {
							flow = optionMgr.getTemplate(temp.get("study_type").toString(), temp.get("opt_homework"),
									temp.get("level_group_cd").toString(), "", "");
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						nr_map.put("CODE", temp.get("study_type").toString());
						nr_map.put("LC_STUDY_CD", temp.get("lc_study_cd").toString());
						nr_map.put("LEVEL_GROUP_CD", temp.get("level_group_cd").toString());
						nr_map.put("flow", flow);

						list.add(nr_map);
					}else {
						forward.setReturnStr("N");
					}
			}
			req.setAttribute("nr_option", list);
		}else if (method.equals("nrOpen")) {
			// Returns "Y" when the new-tool check passes for either the nr_use or the nl_use
			// session flag; the second check runs only if the first is not "Y".
			String nr_use = (String)session.getAttribute("nr_use");
			String nl_use = (String)session.getAttribute("nl_use");
			forward.setReturnStr("N");
			NewWebIntroDAO newTool = new NewWebIntroDAO();
			if(newTool.getUseNewTool(academy_rawid, nr_use).equals("Y")){
				forward.setReturnStr("Y");
			} else if(newTool.getUseNewTool(academy_rawid, nl_use).equals("Y")){
				forward.setReturnStr("Y");
			}
		}else if (method.equals("classhomework_detail_study")) {
			// Loads a saved class homework into the option manager first, so getHomeworkOption2012
			// returns that homework's options.
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			LinkedList rowset = new LinkedList();
			LinkedList source_list = new LinkedList();
			LinkedList list = new LinkedList();
			
			optionMgr.setHomeworkOption(hwInfo.getClassHomeworkDetailStudy(req.getParameter("classhomework_rawid")));
			
			rowset = optionMgr.getHomeworkOption2012();
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}else if (method.equals("userhomework_detail_study")) {
			// Same as the class detail branch, but loads a saved user homework.
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			LinkedList rowset = new LinkedList();
			LinkedList source_list = new LinkedList();
			LinkedList list = new LinkedList();
			
			optionMgr.setHomeworkOption(hwInfo.getUserHomeworkDetailStudy(req.getParameter("userhomework_rawid")));
			
			rowset = optionMgr.getHomeworkOption2012();
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}
		
		// While the map holds cached names they are always sent, overriding the "" values some
		// branches set earlier.
		if(homeworkMap.get("class_name") != null){
			req.setAttribute("class_name", homeworkMap.get("class_name"));
			req.setAttribute("user_name", homeworkMap.get("user_name"));
		}
				
		// A server-side forward, not a redirect; for the JSON branches the URL is "".
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
	// 쿼리 조건에 넣을 rawid 가 숫자로만 되어 있는지 확인
	private static boolean isRawid(String value) {
		// True only for one or more digits: "123" passes, while "", "-5", "1,2" and null fail.
		return value != null && value.matches("\\d+");
	}
}
