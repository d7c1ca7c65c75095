/*
 * Runs a multi-step web flow that sets up class or per-student homework and writing assignments,
 * choosing one branch by the "method" request parameter. Each request first resolves the academy,
 * user and user type from the session. It then reads and updates one LinkedHashMap kept in the
 * HTTP session under "homeworkMap", which carries the chosen class, users, contents and options
 * from step to step until a save branch passes it to SQLHomeworkSave or SQLWritingSave. Most
 * branches put query results into request attributes and forward to returnURL; save, update,
 * delete and JSON branches also hand back a string through the forward's return string. The helper
 * methods after execute read the identity fields execute sets, so they only see correct values
 * after execute has filled those fields in the same instance.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.ajax.common.sql.SQLSelectUser;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.common.NulltoValue;
import com.garvetec.bizwork.homework2.sql.LmsSetHomeworkSql;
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

import java.io.File;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implements Command, so the request-handling entry point is execute; every other public method
 * here is called from one of its branches.
 */
public class LmsSetHomeworkAction  implements Command {
	
	/**
	 * Used only by the get_user_list branch, to log an exception raised while building the JSON
	 * reply.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Identity of the caller, filled in by execute before any branch runs and read by the helper
	 * methods instead of being passed to them; when a viewOnly request arrives without a
	 * SessionInfo, these keep whatever values they already held.
	 */
	private String academy_rawid = "";
	private String user_rawid 	 = "";
	private String user_type 	 = "";

	/**
	 * Resolves the caller, loads or creates the session homeworkMap, runs the branch matching
	 * "method", copies the stored class and user names into the request, and forwards without a
	 * redirect to returnURL. It only returns early, to the end-of-session page, when the caller
	 * cannot be identified.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		AppConfig appConfig = AppConfig.getInstance();
		// Two views of the session are used: the SessionInfo object under "sessionInfo", and plain
		// attributes read straight from the HttpSession, depending on the configuration check
		// below.
		SessionInfo session2 = (SessionInfo) req.getSession().getAttribute("sessionInfo");
		HttpSession session = req.getSession();
		
		String method = req.getParameter("method");
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		// A returnURL that is empty, contains "..", contains "%", or contains WEB-INF or META-INF
		// in any letter case is replaced by the configured template path; for example
		// "../WEB-INF/x.jsp" forwards to the template path instead.
		if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) returnURL = appConfig.getTemplatePath();
		
		
		// Because && binds tighter than ||, this reads as (org "AC" and franchise "N") or (org "N"
		// and franchise "N"); only those setups take identity from raw session attributes, and
		// every other setup uses SessionInfo.
		if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N") || AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N")) {
			academy_rawid = (String) session.getAttribute("academy_rawid");
			user_type 	  = (String) session.getAttribute("user_type");
			user_rawid 	  = (String) session.getAttribute("rawid");

			// Only academy_rawid and user_type are checked here; user_rawid may still be null and
			// is passed on as is.
			if (academy_rawid == null || user_type == null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}else {
			// A request carrying a viewOnly parameter is allowed through even without a
			// SessionInfo, so the view branches can run without a logged-in session object.
			if(req.getParameter("viewOnly") == null) {
				if (session2 == null) {
					forward.setRedirect(false);
					forward.setURL("/common/end_session.jsp");
					return forward;
				}
			}
			if (session2 != null) {
				// The numeric ids are turned into strings because every SQL helper in this class
				// takes its ids as strings.
				academy_rawid  = Integer.toString(session2.getAttachedRawid());
				user_rawid =  Integer.toString(session2.getUserRawid());
				user_type = session2.getUserType();
			}
		}

		
		// 세션 처리		
		LinkedHashMap<String, Object> homeworkMap = null;	// session ->  Hashmap
		SQLSimpleSelect simpleSQL = new SQLSimpleSelect();	// 공통
		LmsSetHomeworkSql homeworkSql = new LmsSetHomeworkSql();
		
		// The same map object stays in the session, so each put or remove below persists into
		// later requests without setting the attribute again; the map is created once per session
		// and emptied only by goSave and, on a new user selection, go_step2.
		if(session.getAttribute("homeworkMap") != null){
			homeworkMap = (LinkedHashMap)session.getAttribute("homeworkMap");
		}else{
			homeworkMap = new LinkedHashMap<String, Object>();
			session.setAttribute("homeworkMap", homeworkMap);
		}
		
		
		
		/*
		 * 1. 클래스 선택 (class)
		 * 
		 */

		
		if(method.equals("goStep1")) {
			// Step 1 lists every class visible to this user, because the class filter is empty,
			// and exposes any class and user list already chosen so the page can pre-select them.
			LinkedList rowset = new LinkedList();
			rowset = homeworkSql.getAcademyClass(academy_rawid, user_rawid, user_type, "");

			req.setAttribute("class_rawid", homeworkMap.get("class_rawid"));
			req.setAttribute("user_rawid", homeworkMap.get("user_list"));
			req.setAttribute("class_homework_yn", CommonUtil.voidNull(req.getParameter("class_homework_yn")));
			req.setAttribute("homework_yn", CommonUtil.voidNull(req.getParameter("homework_yn")));
			req.setAttribute("classList", rowset);
			
		} else if (method.equals("goStep2")) {
			// The class from the request takes precedence; when the request omits it, the class
			// chosen on an earlier visit is reused.
			String class_rawid = req.getParameter("class_rawid") == null ? (String) homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			String class_homework_yn = "";
			// Missing homework ids default to "0", which the page receives unchanged as
			// class_homework_rawid and user_homework_rawid.
			String class_homework_rawid = NulltoValue.NVL(req.getParameter("class_homework_rawid"), "0").toString();
			String user_homework_rawid =  NulltoValue.NVL(req.getParameter("user_homework_rawid"), "0").toString();
			String class_book_rawid = CommonUtil.voidNull(req.getParameter("class_book_rawid"));

			String class_name = "";
			String grade_name = "";

			String contents_list = "";
			
			LinkedList rowset = new LinkedList();

			String select_contents_list = CommonUtil.voidNull(req.getParameter("select_contents_list"));
			
			//체크한 교재가 있는 경우
			if(!select_contents_list.equals("")){
				// Contents are replaced only when the request carries a non-empty selection, so
				// coming back to step 2 without ticking anything keeps the earlier choice.
				homeworkMap.put("contents_list", select_contents_list);
			}
			
			contents_list = (String) homeworkMap.get("contents_list");
			
			// The class-wide flag is stored only the first time; later requests cannot change it
			// until the map is cleared by goSave or go_step2.
			if(homeworkMap.get("class_homework_yn") == null) {
				class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
				homeworkMap.put("class_homework_yn", req.getParameter("class_homework_yn"));
			}
			
			if(homeworkMap.get("class_name") == null) {
				// The class lookup runs once per flow, because class_name is cached in the map
				// afterwards. It expects at least one row for class_rawid and reads class_name,
				// grade_name and user_cnt from the first row only.
				rowset = homeworkSql.getAcademyClass(academy_rawid, user_rawid, user_type, class_rawid);
				class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString();
				grade_name = ((LinkedHashMap)rowset.get(0)).get("grade_name").toString();
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("grade_name", grade_name);
				homeworkMap.put("user_cnt", ((LinkedHashMap)rowset.get(0)).get("user_cnt").toString());
			}			
			
			// Stored after the lookup so that getBookList, getContentList and the other later
			// steps can read the class from the map.
			homeworkMap.put("class_rawid", class_rawid);
			
			// On a revisit the local class_name is still empty, but the display block at the end
			// of execute overwrites this attribute with the cached name.
			req.setAttribute("class_name", class_name);
			req.setAttribute("class_homework_rawid", class_homework_rawid);
			req.setAttribute("user_homework_rawid", user_homework_rawid);
			req.setAttribute("contents_list", contents_list);
			
			req.setAttribute("class_book_rawid", class_book_rawid);


			// For per-student homework, the target users come from the ticked user_rawid values,
			// or else from the list saved earlier. user_cnt is then replaced by the number of ids;
			// for example, a saved list "12,15" splits into two ids, giving 2.
			if("N".equals(homeworkMap.get("class_homework_yn"))) {
				String user_name = "";
				String user_list = "";
				String[] user_rawids = req.getParameterValues("user_rawid");
				
				//사용자를 체크한 경우
				if(user_rawids != null) {
					user_list = CommonUtil.getCommaListInt(user_rawids);
				}else {
					user_list = (String) homeworkMap.get("user_list");
					user_rawids = user_list.split(",");
				}
				homeworkMap.put("user_list", user_list);
				homeworkMap.put("user_cnt", user_rawids.length);
			}
			
			
			// Division and study lists for the class feed the step 2 filter controls.
			req.setAttribute("get_division", simpleSQL.get_division(class_rawid));
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid, ""));
			
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();

			rowset = new LinkedList();
			
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			
			// Remaining writing-coupon counts for the academy; when no row exists both stay "0",
			// and only the first row is read.
			rowset  = writingcoupon.getWritingCoupon(academy_rawid);
			
			if(rowset.size() > 0){
				LinkedHashMap dataMap = new LinkedHashMap();
				dataMap = (LinkedHashMap)rowset.get(0);
				be_remain_cnt = (String) dataMap.get("be_remain_cnt");
				smcall_remain_cnt = (String) dataMap.get("smcall_remain_cnt");
			}
			
			req.setAttribute("be_remain_cnt", be_remain_cnt);
			req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);
			
			
		} else if(method.equals("getBookList")) {
			// getBookList defaults missing homework ids and select_book to "0", whereas
			// get_book_list defaults the ids to an empty string.
			String class_homework_rawid = req.getParameter("class_homework_rawid") == null? "0" : req.getParameter("class_homework_rawid");
			String user_homework_rawid = req.getParameter("user_homework_rawid") == null ? "0" : req.getParameter("user_homework_rawid");
			String division_cd = CommonUtil.voidNull(req.getParameter("division_cd"));
			String study_cd = CommonUtil.voidNull(req.getParameter("study_list"));
			String searchRadio = CommonUtil.voidNull(req.getParameter("searchRadio"));
			
			//전체
			if(searchRadio.equals("Y")){
				// A searchRadio of "Y" drops the study filter, so books for every study code are
				// listed.
				study_cd = "";
			}
			
			String select_book = req.getParameter("select_book") == null ? "0" : req.getParameter("select_book");

			LinkedList rowset = new LinkedList();
			SQLBookInfo bookInfo = new SQLBookInfo();
			
			// Needs class_rawid already stored by a step 2 call; the study list is rebuilt so the
			// page keeps its filter options.
			req.setAttribute("getStudyList", simpleSQL.getStudyList(homeworkMap.get("class_rawid").toString(), ""));
			
			rowset  = bookInfo.getBookList(academy_rawid, homeworkMap.get("class_rawid").toString(), class_homework_rawid, user_homework_rawid, select_book, division_cd, study_cd);
			
			req.setAttribute("booklist", rowset);
			if(rowset.size()>0){
				// Joins the returned book rawids with commas, for example rows with rawid 3 and 7
				// give "3,7", so that the contents of every listed book are counted in a single
				// query with no exclusion list ("0").
				StringBuffer str = new StringBuffer();
				LinkedHashMap temp ;
				for(int i = 0; i < rowset.size(); i++){
					temp =(LinkedHashMap) rowset.get(i);
					if(i>0) str.append(",");
					str.append(temp.get("rawid"));
				}
				
				SQLContentsInfo contentsInfo = new SQLContentsInfo();
				rowset = contentsInfo.getContentsList(str.toString(), homeworkMap.get("class_rawid").toString(), "0");
				// contentCnt is set only when at least one book was found; with no books the
				// attribute is left unset.
				req.setAttribute("contentCnt", rowset.size());
			}
		}else if(method.equals("getSelectList")){
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			String select_contents_list = CommonUtil.voidNull(req.getParameter("select_contents_list"));

			// Treats a missing stored contents list as empty so the check below can compare
			// strings.
			String contents_list = (String)homeworkMap.get("contents_list") == null ? "" : (String)homeworkMap.get("contents_list");
			
			if(contents_list.equals("") && select_contents_list.equals("")){
				//선택한 교재 없음
				req.setAttribute("select_contentslist", "");
			}else{
				// A selection sent with the request takes precedence over the stored contents
				// list; the stored list is used only when the request sends none.
				rowset = contentsInfo.getRefreshSelectedList(select_contents_list.equals("") ? contents_list : select_contents_list, homeworkMap.get("class_rawid").toString());
			
				if(rowset.size()>0){
					int bookCnt = 0;
					for(int i = 0; i < rowset.size(); i++){
						LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
						// Counts rows whose rn column is "1"; for rn values 1,2,1,2,3 bookCnt
						// becomes 2.
						if(temp.get("rn").toString().equals("1")){
							bookCnt += 1;
						}
					}
					req.setAttribute("bookCnt", bookCnt);
				}
				req.setAttribute("select_contentslist", rowset);
			}
		}else if(method.equals("getContentList")){
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			
			// The book and an exclusion list come straight from the request, and the class comes
			// from the map, so step 2 must have run first.
			rowset  = contentsInfo.getContentsList(req.getParameter("book_rawid"), homeworkMap.get("class_rawid").toString(),  req.getParameter("not_in_list"));
			
			req.setAttribute("contentslist", rowset);
		}else if(method.equals("goStep3")){
			String right_content_rawid = req.getParameter("right_content_rawid");
			
			
			String right_list = "";
			
			// Any subject built on an earlier pass is dropped, so it is rebuilt from the new
			// contents when step 4 runs.
			homeworkMap.remove("homework_subject");
			
			// The right-hand content list sent by the page replaces the stored contents list
			// outright.
			homeworkMap.put("contents_list", right_content_rawid);

			LinkedList rowset = new LinkedList();

			// nrOpen is read from the map before this request's nrOpen is saved below, so the
			// content query uses the value from the previous request.
			String nrOpen = CommonUtil.objectNull(homeworkMap.get("nrOpen"));
			rowset = homeworkSql.getBookContentInfo(req, homeworkMap.get("contents_list").toString(), nrOpen, homeworkMap.get("class_rawid").toString());

			req.setAttribute("list", rowset);

			// Options are saved only when present in the request, so a partial form does not wipe
			// values chosen earlier.
			if(req.getParameter("nrOpen") != null)  homeworkMap.put("nrOpen", req.getParameter("nrOpen"));
			if(req.getParameter("essay_ck") != null) homeworkMap.put("essay_ck", req.getParameter("essay_ck"));
			
			if(req.getParameter("nr_study_option") != null) homeworkMap.put("nr_study_option", req.getParameter("nr_study_option"));
			if(req.getParameter("nr_setting_version") != null) homeworkMap.put("nr_setting_version", req.getParameter("nr_setting_version"));
			if(req.getParameter("old_setting_version") != null) homeworkMap.put("old_setting_version", req.getParameter("old_setting_version"));
			
			


		}else if(method.equals("goStep4")){
			// Unlike step 2, step 4 overwrites the stored contents list unconditionally with
			// whatever the request sends.
			String select_contents_list = req.getParameter("select_contents_list");
			homeworkMap.put("contents_list", select_contents_list);
			
			String contents_list = (String)homeworkMap.get("contents_list");
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			String homework_display_period =  CommonUtil.voidNull(req.getParameter("homework_display_period"));
			// Ticked content ids and subjects are joined into comma lists and kept in the map for
			// the save step.
			String contents_rawid = CommonUtil.getCommaListInt(req.getParameterValues("contents_rawid"));
			String subject = CommonUtil.getCommaListInt(req.getParameterValues("subject"));
	
			homeworkMap.put("homework_display_period", homework_display_period);
			homeworkMap.put("contents_rawid", contents_rawid);
			homeworkMap.put("subject", subject);

			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			
			// The step 5 book list is computed now from the stored contents and class and kept in
			// the map for the save step to use.
			homeworkMap.put("step5_book_list", optionMgr.step5BookList(contents_list, class_rawid, nrOpen, academy_rawid, req));
			
			// The subject XML posted as result_xml replaces any stored homework_subject.
			homeworkMap.put("homework_subject", req.getParameter("result_xml"));
			
		}
		
		else if (method.equals("get_user_list")){
			
			SQLSelectUser selectUser = new SQLSelectUser();
			LinkedList rowset = new LinkedList();

			// With returnURL emptied, the forward URL is empty and the caller takes the JSON
			// placed in the return string.
			returnURL = "";
			
			// An empty selected_user is replaced by "0" before the user query.
			String selected_user = CommonUtil.voidNull(req.getParameter("selected_user")).equals("")?"0": req.getParameter("selected_user");
			
			rowset = selectUser.getUserList(req.getParameter("class_rawid"), selected_user, "");
			try {
				// Builds {"userList":[{"rawid":…,"user_name":…},…]} with one object per user row;
				// if anything throws, the error is logged and no return string is set.
				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();

				for(int i = 0; i < rowset.size(); i++){
					LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
					
					JSONObject obj = new JSONObject();
					obj.put("rawid",                temp.get("rawid"));
					obj.put("user_name",           temp.get("user_name"));
					aList.add(obj);
				}
				result.put("userList", aList);
				forward.setReturnStr(result.toString());
				
			} catch (Exception e) {
				log.error(e);
			}
			
		}else if (method.equals("nr_step3_init")){
			// Class and contents come from the map, so this branch depends on steps 2 and 3 having
			// stored them.
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String contents_list = (String)homeworkMap.get("contents_list");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));

			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
			LinkedList rowset = new LinkedList();

			// Option rows for the chosen contents; only rows whose newlearning is "Y" produce an
			// entry in nr_option, and the rest are skipped.
			rowset = optionInfo.getOptionInfo(contents_list, class_rawid, nrOpen, academy_rawid, req);
			LinkedList list  = new LinkedList();
			LinkedHashMap nr_map = new LinkedHashMap();
			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				// A fresh map per row, so values from one study type never carry into the next.
				nr_map = new LinkedHashMap();
				String newlearning = temp.get("newlearning").toString();
				
				
				if(newlearning.equals("Y")) // NEWLEARNING ONLY
				{ 
					// Seeds the entry from the row; LC_STUDY_CD and SETTING_VERSION may be
					// replaced below by choices saved in the map.
					nr_map.put("CODE", temp.get("study_type").toString());
					
					nr_map.put("GRADE_CD", temp.get("grade_cd").toString());
					nr_map.put("BOOK_LIST", temp.get("book_name").toString());
					nr_map.put("LC_STUDY_CD", temp.get("lc_study_cd").toString());
					nr_map.put("NEWLEARNING", newlearning);
					nr_map.put("LEVEL_GROUP_CD", temp.get("level_group_cd").toString());
					nr_map.put("STUDY_NM", temp.get("study_nm").toString());
					
					
					// LIST UP STRUCTURE 
					if(homeworkMap.get("nr_study_option") != null){
						// nr_study_option is a comma list of key^value pairs whose key is
						// study_type + "_" + level_group_cd. For a row with study_type R1 and
						// level L2, the string "R1_L2^X5,R3_L1^X9" sets LC_STUDY_CD to X5. Pairs
						// that do not split into exactly two parts are ignored, and a later match
						// overrides an earlier one.
						String nr_study_option = homeworkMap.get("nr_study_option").toString();
						
						String[] tempArr = CommonUtil.split(nr_study_option, ",");
						String[] subArr = null;
						
						for(int a = 0; a <tempArr.length; a++){
							subArr = CommonUtil.split(tempArr[a], "^");
							
							if(subArr.length == 2 && subArr[0].equals(temp.get("study_type").toString() + "_" + temp.get("level_group_cd").toString())){
								nr_map.put("LC_STUDY_CD", subArr[1]);
							}
						}
					}
					
					// VERSION 
					if(homeworkMap.get("nr_setting_version") != null){
						// Uses the same key^value format as nr_study_option, but fills
						// SETTING_VERSION, which is left unset when no pair matches.
						String nr_setting_version = homeworkMap.get("nr_setting_version").toString();
						
						String[] tempArr = CommonUtil.split(nr_setting_version, ",");
						String[] subArr = null;
						
						for(int a = 0; a <tempArr.length; a++){
							subArr = CommonUtil.split(tempArr[a], "^");
							
							if(subArr.length == 2 && subArr[0].equals(temp.get("study_type").toString() + "_" + temp.get("level_group_cd").toString())){
								nr_map.put("SETTING_VERSION", subArr[1]);
							}
						}
					}
					
					
					// Picks the option version. It starts at BASE and becomes LAST when
					// selectOptLastTrx returns a non-empty string; a "Y" from checkTemplete then
					// forces it back to BASE. So no last entry gives BASE/N, a last entry with an
					// unchanged template gives LAST, and a last entry with a changed template
					// gives BASE/Y.
					String opt_homework_version = "BASE";
					String t_xmlStr = "";
					
					String study_type_cd = nr_map.get("CODE").toString();
					String level_group_cd = nr_map.get("LEVEL_GROUP_CD").toString();

					t_xmlStr = optionMgr.selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);
					if( t_xmlStr.length() > 0){
						opt_homework_version = "LAST";
					}
					
					/* templete check */
					String new_templete = "N";
					if(opt_homework_version.equals("LAST")){
						new_templete = optionMgr.checkTemplete(study_type_cd, level_group_cd, class_rawid);
					}
					
					// 템플릿이 변경된 경우 BASE 로 변경
					if(new_templete.equals("Y")){
						nr_map.put("opt_homework_version", "BASE");
					}else{
						nr_map.put("opt_homework_version", opt_homework_version);
					}
					
					nr_map.put("new_templete", new_templete);
					
					//여기서 파라메터를 통해 템플릿을 만든다.
					
					LinkedList flow = new LinkedList();
					
					
					try {
						// The template is built from the study type, the stored nr_user_setting
						// (possibly null), the level, the class and the template flag; if
						// UnknownHostException is raised, its trace is printed and flow stays an
						// empty list.
						flow = optionMgr.getTemplate(nr_map.get("CODE").toString(), homeworkMap.get("nr_user_setting"), nr_map.get("LEVEL_GROUP_CD").toString(), class_rawid, new_templete);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					nr_map.put("flow", flow);
					list.add(nr_map);
				}
			}
			// One entry per newlearning row, each carrying its codes, version choice and flow, for
			// the page to render.
			req.setAttribute("nr_option", list);
			
			
		}else if (method.equals("nr_step3_init_view")){
			// Same steps as nr_step3_init, except class and contents come from request parameters
			// rather than the map; saved study options, versions and nr_user_setting are still
			// read from the session map.
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String contents_list = CommonUtil.voidNull(req.getParameter("contents_list"));
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));

			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
			LinkedList rowset = new LinkedList();

			rowset = optionInfo.getOptionInfo(contents_list, class_rawid, nrOpen, academy_rawid, req);
			LinkedList list  = new LinkedList();
			LinkedHashMap nr_map = new LinkedHashMap();

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				nr_map = new LinkedHashMap();
				String newlearning = temp.get("newlearning").toString();

					if(newlearning.equals("Y")) // NEWLEARNING ONLY
					{ 
						nr_map.put("CODE", temp.get("study_type").toString());
						
						nr_map.put("GRADE_CD", temp.get("grade_cd").toString());
						nr_map.put("BOOK_LIST", temp.get("book_name").toString());
						nr_map.put("LC_STUDY_CD", temp.get("lc_study_cd").toString());
						nr_map.put("NEWLEARNING", newlearning);
						nr_map.put("LEVEL_GROUP_CD", temp.get("level_group_cd").toString());
						nr_map.put("STUDY_NM", temp.get("study_nm").toString());
						

						if(homeworkMap.get("nr_study_option") != null){
							String nr_study_option = homeworkMap.get("nr_study_option").toString();
							
							String[] tempArr = CommonUtil.split(nr_study_option, ",");
							String[] subArr = null;
							
							for(int a = 0; a <tempArr.length; a++){
								subArr = CommonUtil.split(tempArr[a], "^");
								
								if(subArr.length == 2 && subArr[0].equals(temp.get("study_type").toString() + "_" + temp.get("level_group_cd").toString())){
									nr_map.put("LC_STUDY_CD", subArr[1]);
								}
							}
						}
						
						if(homeworkMap.get("nr_setting_version") != null){
							String nr_setting_version = homeworkMap.get("nr_setting_version").toString();
							
							String[] tempArr = CommonUtil.split(nr_setting_version, ",");
							String[] subArr = null;
							
							for(int a = 0; a <tempArr.length; a++){
								subArr = CommonUtil.split(tempArr[a], "^");
								
								if(subArr.length == 2 && subArr[0].equals(temp.get("study_type").toString() + "_" + temp.get("level_group_cd").toString())){
									nr_map.put("SETTING_VERSION", subArr[1]);
								}
							}
						}
						
						String opt_homework_version = "BASE";
						String t_xmlStr = "";
						
						String study_type_cd = nr_map.get("CODE").toString();
						String level_group_cd = nr_map.get("LEVEL_GROUP_CD").toString();

						t_xmlStr = optionMgr.selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);
						if( t_xmlStr.length() > 0){
							opt_homework_version = "LAST";
						}
						
						/* templete check */
						String new_templete = "N";
						if(opt_homework_version.equals("LAST")){
							new_templete = optionMgr.checkTemplete(study_type_cd, level_group_cd, class_rawid);
						}
						
						if(new_templete.equals("Y")){
							nr_map.put("opt_homework_version", "BASE");
						}else{
							nr_map.put("opt_homework_version", opt_homework_version);
						}
						
						nr_map.put("new_templete", new_templete);
						
						
						LinkedList flow = new LinkedList();
						
						
						try {
							flow = optionMgr.getTemplate(nr_map.get("CODE").toString(), homeworkMap.get("nr_user_setting"), nr_map.get("LEVEL_GROUP_CD").toString(), class_rawid, new_templete);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						
						nr_map.put("flow", flow);
						list.add(nr_map);
					}
				
			}
			req.setAttribute("nr_option", list);
			
		}else if (method.equals("re_nr_step3_init")){
			// Rebuilds a single option entry for one study type and level; the class still comes
			// from the map.
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));

			String setting_type = CommonUtil.voidNull(req.getParameter("setting_type")); // default , last
			String study_type = CommonUtil.voidNull(req.getParameter("study_type")); // study_type
			String level_cd = CommonUtil.voidNull(req.getParameter("level_group_cd"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();

			LinkedList rowset = new LinkedList();
			LinkedList list  = new LinkedList();
			LinkedHashMap nr_map = new LinkedHashMap();

			
			
				nr_map = new LinkedHashMap();
				nr_map.put("CODE", study_type);
				nr_map.put("LEVEL_GROUP_CD", level_cd);
				
				// LIST UP STRUCTURE 
				if(homeworkMap.get("nr_study_option") != null){
					String nr_study_option = homeworkMap.get("nr_study_option").toString();
					
					String[] tempArr = CommonUtil.split(nr_study_option, ",");
					String[] subArr = null;
					
					for(int a = 0; a <tempArr.length; a++){
						subArr = CommonUtil.split(tempArr[a], "^");
						// Here the nr_study_option key is compared with study_type alone, not
						// study_type + "_" + level, so only pairs keyed by the bare study type
						// change LC_STUDY_CD.
						if(subArr.length == 2 && subArr[0].equals(study_type)){
							nr_map.put("LC_STUDY_CD", subArr[1]);
						}
					}
				}
				String opt_homework_version = "BASE";
				String t_xmlStr = "";
				
				String study_type_cd = nr_map.get("CODE").toString();
				String level_group_cd = nr_map.get("LEVEL_GROUP_CD").toString();
				
				
				// The version is taken straight from setting_type, with no last-entry or template
				// check, and getTemplate_nr receives that value where the other branches pass the
				// template flag.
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
			
			
		}
		
		else if(method.equals("goSave")){ 
			
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			
			// Requires class_homework_yn to have been stored by a step 2 call. For class-wide
			// homework, the user list is rebuilt from every user in the class at save time; for
			// example rows with rawid 4 and 9 give "4,9".
			if(homeworkMap.get("class_homework_yn").toString().equals("Y")) {
				String user_list = "";
				LinkedList rowset = new LinkedList();
				SQLSelectUser selectUser = new SQLSelectUser();

				rowset = selectUser.getUserList(homeworkMap.get("class_rawid").toString(), "0", "");
				
				for(int i = 0; i<rowset.size(); i++){
					LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
					if(i>0) user_list = user_list.concat(",");
					user_list = user_list.concat(temp.get("rawid").toString());
				}
				homeworkMap.put("user_list", user_list);
			}
			
			// nrOpen is stored unconditionally, even when the request omits it.
			homeworkMap.put("nrOpen", req.getParameter("nrOpen"));

			
			// Option settings are copied into the map only when sent, so values saved on earlier
			// steps survive until the save reads them.
			if(req.getParameter("user_setting") != null)  homeworkMap.put("user_setting", req.getParameter("user_setting"));
			if(req.getParameter("nr_user_setting") != null)  homeworkMap.put("nr_user_setting", req.getParameter("nr_user_setting"));
			if(req.getParameter("quiz_ck") != null)homeworkMap.put("quiz_ck", req.getParameter("quiz_ck"));
			
			if(req.getParameter("nr_study_option") != null) homeworkMap.put("nr_study_option", req.getParameter("nr_study_option"));
			if(req.getParameter("nr_setting_version") != null) homeworkMap.put("nr_setting_version", req.getParameter("nr_setting_version"));
			if(req.getParameter("old_setting_version") != null) homeworkMap.put("old_setting_version", req.getParameter("old_setting_version"));
			
			
			SQLHomeworkSave saveHomework = new SQLHomeworkSave();
				
			// The whole accumulated map plus the caller's identity go to the save call, and its
			// message is returned to the page unchanged.
			String strMsg = saveHomework.lmsSaveHomework(homeworkMap, academy_rawid, user_type, user_rawid, req);
			
				
			//포워드 결과
			forward.setReturnStr(strMsg);
			
			
			// The map is emptied after the save call returns, whatever message it produced, so the
			// next setup starts with no class, users or contents.
			homeworkMap.clear();

		
		}else if (method.equals("homeworkDate")) {
			
			homeworkDate(req);
			
			
		}else if (method.equals("homeworkList")) {
			
			homeworkList(req);
			
			
		}else if (method.equals("modifySubjectDt")) {

			// modifySubjectDt loads the same list as homeworkList; only returnURL decides which
			// page shows it.
			homeworkList(req);
			
		}else if (method.equals("updateSubjectDt")) {

			forward.setReturnStr(updateSubjectDt(req));
			
		
		}else if (method.equals("homeworkDelete")) {
			
			forward.setReturnStr(homeworkDelete(req));
			
		
		}else if (method.equals("modifyOptHomework")) {
			
			modifyOptHomework(req);
			
		
		}else if (method.equals("updateOptHomework")) {

			forward.setReturnStr(updateOptHomework(req));
			
		}else if (method.equals("selectDay")) {

			forward.setReturnStr(selectDay(req));
			
		}else if (method.equals("viewTopic")) {

			String class_rawid = (String)homeworkMap.get("class_rawid");
			// Topics are loaded for the users stored in the map; the local class_rawid is not
			// passed on.
			viewTopic(req, (String) homeworkMap.get("user_list"));
			
		// WRITING
		}else if (method.equals("goWritingStep2")) {
			// Works like goStep2 for writing assignments, but also stores homework_yn and allows
			// class_rawid to match several classes.
			String class_rawid = req.getParameter("class_rawid") == null ? (String) homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			String class_homework_yn = "";
			String homework_yn = "";
			String class_homework_rawid = NulltoValue.NVL(req.getParameter("class_homework_rawid"), "0").toString();
			String user_homework_rawid =  NulltoValue.NVL(req.getParameter("user_homework_rawid"), "0").toString();
			
			String class_name = "";
			String grade_name = "";

			String contents_list = "";
			
			LinkedList rowset = new LinkedList();

			String select_contents_list = CommonUtil.voidNull(req.getParameter("select_contents_list"));
			
			//체크한 교재가 있는 경우
			if(!select_contents_list.equals("")){
				homeworkMap.put("contents_list", select_contents_list);
			}
			
			contents_list = (String) homeworkMap.get("contents_list");
			
			if(homeworkMap.get("class_homework_yn") == null) {
				class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
				homeworkMap.put("class_homework_yn", req.getParameter("class_homework_yn"));
			}
			
			// homework_yn is stored only the first time, like class_homework_yn, and later decides
			// the book fields in goWritingStep3.
			if(homeworkMap.get("homework_yn") == null) {
				homework_yn = CommonUtil.voidNull(req.getParameter("homework_yn"));
				homeworkMap.put("homework_yn", req.getParameter("homework_yn"));
			}
			
			if(homeworkMap.get("class_name") == null) {
				// Names come from the first row, and user_cnt is summed over all rows; for three
				// rows with 10, 12 and 8 users the count is 30, and the name gets a suffix
				// carrying the count 2 for the other classes.
				rowset = homeworkSql.getAcademyClass(academy_rawid, user_rawid, user_type, class_rawid);
				int user_cnt = 0;
				for(int i = 0; i < rowset.size(); i++){
					class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString();
					grade_name = ((LinkedHashMap)rowset.get(0)).get("grade_name").toString();
					user_cnt += Integer.parseInt(((LinkedHashMap)rowset.get(i)).get("user_cnt").toString());
				}
				if(rowset.size() > 1) {
					class_name = class_name.concat("외 " + (rowset.size()-1) + "개");
				}
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("user_cnt", user_cnt);
			}
	
			
			// grade_name is stored on every call; when class_name was already cached it is the
			// empty local value.
			homeworkMap.put("grade_name", grade_name);
			homeworkMap.put("class_rawid", class_rawid);
			
			req.setAttribute("class_name", class_name);
			req.setAttribute("class_homework_rawid", class_homework_rawid);
			req.setAttribute("user_homework_rawid", user_homework_rawid);
			req.setAttribute("contents_list", contents_list);


			if("N".equals(homeworkMap.get("class_homework_yn"))) {
				String user_name = "";
				String user_list = "";
				String[] user_rawids = req.getParameterValues("user_rawid");
				
				//사용자를 체크한 경우
				if(user_rawids != null) {
					user_list = CommonUtil.getCommaListInt(user_rawids);
				}else {
					user_list = (String) homeworkMap.get("user_list");
					user_rawids = user_list.split(",");
				}
				// One entry per selected user, holding user_rawid and class_rawid, kept as
				// user_info for writing_save.
				LinkedList userset = new LinkedList();

				for(int i = 0; i < user_rawids.length; i++){
					LinkedHashMap dataMap = new LinkedHashMap();
					dataMap.put("user_rawid", user_rawids[i]);
					dataMap.put("class_rawid", class_rawid);
					userset.add(dataMap);
				}
				
				// The display name is the first user's NAME, and Integer.parseInt requires that
				// first id to be numeric. For "31,40,52" the query uses RAWID = 31, and the suffix
				// carries the count 2.
				rowset = simpleSQL.getRowset("USER_MST", "NAME", "RAWID = " + Integer.parseInt(user_list.split(",")[0].trim()), "NAME", null);
				user_name = ((LinkedHashMap)rowset.get(0)).get("name").toString(); 
				
				if(user_list.split(",").length > 1) {
					user_name = user_name.concat("외 " + (user_list.split(",").length-1) + "명");
				}
				
				homeworkMap.put("user_name", user_name);
				homeworkMap.put("user_info", userset);
				homeworkMap.put("user_list", user_list);
				homeworkMap.put("user_cnt", user_rawids.length);
			}else{
				LinkedList userset = new LinkedList();

				// For class-wide writing, user_info is every user of the class, as returned by
				// getClassUser.
				userset = homeworkSql.getClassUser(class_rawid);
				homeworkMap.put("user_info", userset);
			}
			
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();

			rowset = new LinkedList();
			
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			
			rowset  = writingcoupon.getWritingCoupon(academy_rawid);
			
			if(rowset.size() > 0){
				LinkedHashMap dataMap = new LinkedHashMap();
				dataMap = (LinkedHashMap)rowset.get(0);
				be_remain_cnt = (String) dataMap.get("be_remain_cnt");
				smcall_remain_cnt = (String) dataMap.get("smcall_remain_cnt");
			}
			
			req.setAttribute("be_remain_cnt", be_remain_cnt);
			req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);
			
		}else if (method.equals("goWritingStep3")) {
			
			// topic, proof_type and len_text are parallel arrays indexed by topic, so the other
			// two must hold at least as many values as topic.
			String[] topic = req.getParameterValues("topic");
			String[] proof_type = req.getParameterValues("proof_type");
			String[] len_text = req.getParameterValues("len_text");
			String[] book_name = null;
			String[] book_title = null;
			String[] img_yn = null;
			String wRawids = req.getParameter("wRawids");
			homeworkMap.put("wRawids", wRawids);
			String[] hRawids = null;
			// Book fields and homework ids are read only when homework_yn is "Y"; hRawids comes
			// from splitting wRawids on commas and is indexed like topic.
			if(homeworkMap.get("homework_yn").equals("Y")) {
				book_name = req.getParameterValues("book_Name");
				book_title = req.getParameterValues("book_title");
				img_yn = req.getParameterValues("img_yn");
				hRawids = wRawids.split(",");
			}
			
			LinkedList rowset = new LinkedList();
			
			for(int i = 0; i < topic.length; i++){
				LinkedHashMap dataMap = new LinkedHashMap();
				// seq is the zero-based position of the topic as submitted.
				dataMap.put("seq", i);
				dataMap.put("topic", topic[i]);
				dataMap.put("proof_type", proof_type[i]);
				dataMap.put("len_text", len_text[i]);
				if(homeworkMap.get("homework_yn").equals("Y")) {
					dataMap.put("book_name", book_name[i]);
					dataMap.put("book_title", book_title[i]);
					dataMap.put("img_yn", img_yn[i]);	
					dataMap.put("hRawid", hRawids[i]);	
				}
				rowset.add(dataMap);
			}
			
			// Saved as "list" for writing_save, which reads it together with user_info.
			homeworkMap.put("list", rowset);	
		}
		
		else if (method.equals("writing_save")) {
			// Depends on goWritingStep2 and goWritingStep3 having stored class_homework_yn,
			// homework_yn, class_rawid, user_info and list.
			String homework_display_period =  req.getParameter("homework_display_period");
			String class_homework_yn = homeworkMap.get("class_homework_yn").toString();
			String homework_yn = homeworkMap.get("homework_yn").toString();
			String class_rawid = homeworkMap.get("class_rawid").toString();
			String[] subject = req.getParameterValues("subject");
			
			SQLWritingSave writingSave = new SQLWritingSave();
			String returnMsg = writingSave.saveLMSWriting((LinkedList) homeworkMap.get("user_info"), (LinkedList) homeworkMap.get("list"), subject, academy_rawid, user_rawid, class_homework_yn, class_rawid, homework_yn);
			
			forward.setReturnStr(returnMsg);
			
		}
		// A second dispatch chain starts here; its method names use underscores and none equal a
		// name in the first chain, so any method value matches at most one branch in the two
		// chains.
		if(method.equals("go_step1"))
		{
			req.setAttribute("class_homework_yn", homeworkMap.get("class_homework_yn"));
			req.setAttribute("class_rawid", homeworkMap.get("class_rawid"));
			req.setAttribute("user_rawid", homeworkMap.get("user_list"));
			// hw_type defaults to "HW" when absent.
			req.setAttribute("hw_type", req.getParameter("hw_type") == null?"HW": req.getParameter("hw_type"));
		}
		
		else if(method.equals("go_step2"))
		{
			String class_rawid = req.getParameter("class_rawid") == null ? (String)homeworkMap.get("class_rawid") :req.getParameter("class_rawid");
			String[] user_rawids  = req.getParameterValues("user_rawid");
			String user_list = "";
			String contents_list = "";
			String class_homework_rawid = NulltoValue.NVL(req.getParameter("class_homework_rawid"), "0").toString();
			String user_homework_rawid = NulltoValue.NVL(req.getParameter("user_homework_rawid"), "0").toString();
			
			String class_name = "";
			String user_name = "";
			
			LinkedList rowset = new LinkedList();
			
			// A new user selection empties the whole map, so the class name is looked up again
			// below. The ids are joined by prefixing a comma to each and dropping the first
			// character: [5, 8] gives ",5,8" and then "5,8".
			if(user_rawids != null){
				homeworkMap.clear();
				for(int i = 0; i <user_rawids.length; i++){
					user_list = user_list + "," + user_rawids[i];
				}
				user_list = user_list.substring(1);
			}else{
		
				user_list = (String) homeworkMap.get("user_list");
				contents_list = (String) homeworkMap.get("contents_list");
			}
		
			// After a clear, the lookup runs again. The user display is NAME followed by USER_ID
			// in brackets for the first user, plus a suffix with the count of the others.
			if(homeworkMap.get("class_name") == null) {
				rowset = simpleSQL.getRowset("CLASS_MST", "CLASS_NAME", "RAWID = " + Integer.parseInt(class_rawid.trim()), "CLASS_NAME", null);
				class_name = ((LinkedHashMap)rowset.get(0)).get("class_name").toString(); 
	
				rowset = simpleSQL.getRowset("USER_MST", "NAME||'['||USER_ID||']' NAME", "RAWID = " + Integer.parseInt(user_list.split(",")[0].trim()), "NAME", null);
				user_name = ((LinkedHashMap)rowset.get(0)).get("name").toString(); 
	
				if(user_list.split(",").length > 1) {
					user_name = user_name.concat("외 " + (user_list.split(",").length-1) + "명");
				}
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("user_name", user_name);
			}
			
			
			// Class and user list are stored after the lookup, so later go_step branches and the
			// final display block use them.
			homeworkMap.put("class_rawid", class_rawid);
			homeworkMap.put("user_list", user_list);

			req.setAttribute("class_name", class_name);
			req.setAttribute("user_name", user_name);
			req.setAttribute("class_homework_rawid", class_homework_rawid);
			req.setAttribute("user_homework_rawid", user_homework_rawid);
			req.setAttribute("contents_list", contents_list);
			req.setAttribute("hw_type", req.getParameter("hw_type"));
			
			req.setAttribute("get_division", simpleSQL.get_division(class_rawid));
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid, ""));
			
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();

			rowset = new LinkedList();
			
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			
			rowset  = writingcoupon.getWritingCoupon(academy_rawid);
			
			if(rowset.size() > 0){
				LinkedHashMap dataMap = new LinkedHashMap();
				dataMap = (LinkedHashMap)rowset.get(0);
				be_remain_cnt = (String) dataMap.get("be_remain_cnt");
				smcall_remain_cnt = (String) dataMap.get("smcall_remain_cnt");
			}
			
			req.setAttribute("be_remain_cnt", be_remain_cnt);
			req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);
			
			
			
		}
		else if(method.equals("go_step3"))
		{
	
			// Selected contents are joined the same way as user ids; when none are sent, the
			// stored contents list is left unchanged.
			String arr_right_list[] = req.getParameterValues("right_content_rawid");
			String right_list = "";
			
			homeworkMap.remove("homework_subject");
			
			if(arr_right_list != null)
			{
				
				for(int i = 0; i < arr_right_list.length; i++)
				{
					right_list = right_list + "," + arr_right_list[i];
		
				}
				right_list = right_list.substring(1);
				
				homeworkMap.put("contents_list", right_list);
			}
			
		}
		else if(method.equals("go_step4"))
		{
	
			// Each option is stored only when sent, and the coupon counts are reloaded for the
			// step 4 page.
			if(req.getParameter("user_setting") != null)  homeworkMap.put("user_setting", req.getParameter("user_setting"));
			if(req.getParameter("nr_user_setting") != null)  homeworkMap.put("nr_user_setting", req.getParameter("nr_user_setting"));
			if(req.getParameter("nrOpen") != null) homeworkMap.put("nrOpen", req.getParameter("nrOpen"));
			if(req.getParameter("essay_ck") != null) homeworkMap.put("essay_ck", req.getParameter("essay_ck"));
			
			if(req.getParameter("nr_study_option") != null) homeworkMap.put("nr_study_option", req.getParameter("nr_study_option"));
			if(req.getParameter("nr_setting_version") != null) homeworkMap.put("nr_setting_version", req.getParameter("nr_setting_version"));
			if(req.getParameter("old_setting_version") != null) homeworkMap.put("old_setting_version", req.getParameter("old_setting_version"));
			
			SQLWritingCoupon writingcoupon = new SQLWritingCoupon();

			LinkedList rowset = new LinkedList();
			
			String be_remain_cnt = "0";
			String smcall_remain_cnt = "0";
			
			rowset  = writingcoupon.getWritingCoupon(academy_rawid);
			
			if(rowset.size() > 0){
				LinkedHashMap dataMap = new LinkedHashMap();
				dataMap = (LinkedHashMap)rowset.get(0);
				be_remain_cnt = (String) dataMap.get("be_remain_cnt");
				smcall_remain_cnt = (String) dataMap.get("smcall_remain_cnt");
			}
			
			req.setAttribute("be_remain_cnt", be_remain_cnt);
			req.setAttribute("smcall_remain_cnt", smcall_remain_cnt);
		}
		else if(method.equals("get_contentsInfo"))
		{
			StringBuilder homework_subject = null;
			StringBuilder contentsInfo = null;
			
			// SubjectManager receives the shared map and a null builder, and its getXML result is
			// exposed as contentsInfo.
			SubjectManager subjectMgr = new SubjectManager(homeworkMap, homework_subject);
			contentsInfo = subjectMgr.getXML(req);
			
			req.setAttribute("contentsInfo", contentsInfo);
		}
		else if(method.equals("go_step5"))
		{
			String contents_list = (String)homeworkMap.get("contents_list");
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));

			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			
			// Same as the end of goStep4: the book list is computed from the stored contents and
			// class, and the posted subject XML is kept.
			homeworkMap.put("step5_book_list", optionMgr.step5BookList(contents_list, class_rawid, nrOpen, academy_rawid, req));
			
			homeworkMap.put("homework_subject", req.getParameter("result_xml"));
		}

		else if(method.equals("getStudyList"))
		{
			String division_cd = req.getParameter("div_list");
			String class_rawid = req.getParameter("class_rawid") == null?(String) homeworkMap.get("class_rawid") : req.getParameter("class_rawid");
			
			// The chosen division is remembered in the map, and the study list is filtered by it.
			homeworkMap.put("division_cd", division_cd);
			req.setAttribute("getStudyList", simpleSQL.getStudyList(class_rawid, division_cd));
		}
		
		else if (method.equals("get_class_homework")){
			
			String history_type = req.getParameter("history_type");
			String limit_cnt  = req.getParameter("class_limit_cnt");
			LinkedList rowset = new LinkedList();
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			
			// history_type "set" lists homework set for the class; any other value lists check
			// records. The limit is passed on as the raw string.
			if(history_type.equals("set")){
				rowset = hwInfo.getClassHomeworkList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			}else{
				rowset = hwInfo.getClassCheckList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			}
			
			req.setAttribute("setHomeworkList", rowset);
			
		}else if (method.equals("class_writing_history")){
			
			String class_rawid = req.getParameter("class_rawid");
			String limit = req.getParameter("class_writing_limit_cnt");
			LinkedList rowset = new LinkedList();
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			
			rowset = writingInfo.getClassWritingHistory(class_rawid, limit);
			
			req.setAttribute("setWritingList", rowset);
			
		}
		else if(method.equals("get_user_history"))
		{
			String history_type = req.getParameter("history_type");
			String limit_cnt  = req.getParameter("user_limit_cnt");
			LinkedList rowset = new LinkedList();
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			
			// "user_set" lists homework set for one user; any other value lists that user's check
			// records.
			if(history_type.equals("user_set")){
				rowset = hwInfo.getUserHomeworkList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"),limit_cnt);
			}else{
				rowset = hwInfo.getUserCheckList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"), limit_cnt);
			}
			
			req.setAttribute("setHomeworkList", rowset);
		
		}else if (method.equals("user_writing_history")){
			LinkedList rowset = new LinkedList();
			String limit = req.getParameter("user_writing_limit_cnt");
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			
			// Writing history for one user within the academy, limited by user_writing_limit_cnt.
			rowset = writingInfo.getUserWritingHistory(academy_rawid, req.getParameter("user_rawid"), limit);
			
			req.setAttribute("setWritingList", rowset);
		}
		else if (method.equals("get_book_list"))
		{
			String class_homework_rawid = req.getParameter("class_homework_rawid") == null? "" : req.getParameter("class_homework_rawid");
			String user_homework_rawid = req.getParameter("user_homework_rawid") == null ? "" : req.getParameter("user_homework_rawid");
			String division_cd = req.getParameter("division_cd") == null? "" : req.getParameter("division_cd");
			String study_cd = req.getParameter("study_cd") == null? "" : req.getParameter("study_cd");
			// Here missing homework ids, division and study default to an empty string, and
			// select_book to "0".
			String select_book = req.getParameter("select_book") == null ? "0" : req.getParameter("select_book");

			LinkedList rowset = new LinkedList();
			SQLBookInfo bookInfo = new SQLBookInfo();
			
			rowset  = bookInfo.getBookList(academy_rawid, homeworkMap.get("class_rawid").toString(), class_homework_rawid, user_homework_rawid, select_book, division_cd, study_cd);
			
			req.setAttribute("booklist", rowset);

		}
		else if (method.equals("get_contents_list"))
		{
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			
			rowset  = contentsInfo.getContentsList(req.getParameter("book_rawid"), homeworkMap.get("class_rawid").toString(),  req.getParameter("not_in_list"));
			
			req.setAttribute("contentslist", rowset);
		}
		else if (method.equals("get_select_contents_list"))
		{
			LinkedList rowset = new LinkedList();
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			
			String select_contents_list = req.getParameter("select_contents_list") == null? "" : req.getParameter("select_contents_list");
			String contents_list = (String)homeworkMap.get("contents_list") == null ? ""  : (String)homeworkMap.get("contents_list");
			
			if(contents_list.equals("") && select_contents_list.equals(""))
			{
				req.setAttribute("select_contentslist", "");
			}
			else
			{
				// Same selection rule as getSelectList, with the request's selection taking
				// precedence, but no book count is computed.
				rowset = contentsInfo.getRefreshSelectedList(select_contents_list.equals("") ? contents_list : select_contents_list, homeworkMap.get("class_rawid").toString());
			
				req.setAttribute("select_contentslist", rowset);
			}

		}
		else if (method.equals("step3_init"))
		{
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String contents_list = (String)homeworkMap.get("contents_list");
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			// makeHomeworkOption must run before getHomeworkOption2012, because the option rows
			// are read back from the same manager instance.
			optionMgr.makeHomeworkOption(nrOpen, contents_list, class_rawid, homeworkMap.get("user_setting"), "", academy_rawid, req);
			
			LinkedList rowset = new LinkedList();
			LinkedList subrowset = new LinkedList();
			LinkedList list  = new LinkedList();
			rowset = optionMgr.getHomeworkOption2012();

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				// Each option row gets the default option list for its CODE and GRADE_CD.
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				
				if(homeworkMap.get("old_setting_version") != null){
					// old_setting_version uses key^value pairs keyed by CODE alone; a matching
					// pair sets SETTING_VERSION on that row.
					String old_setting_version = homeworkMap.get("old_setting_version").toString();
					
					String[] tempArr = CommonUtil.split(old_setting_version, ",");
					String[] subArr = null;
					
					for(int a = 0; a <tempArr.length; a++){
						subArr = CommonUtil.split(tempArr[a], "^");
						if(subArr.length == 2 && subArr[0].equals(temp.get("CODE").toString())){
							temp.put("SETTING_VERSION", subArr[1]);
						}
					}
				}
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}
		else if (method.equals("re_step3_init"))
		{
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String setting_type = CommonUtil.voidNull(req.getParameter("setting_type"));
			String study_type = CommonUtil.voidNull(req.getParameter("study_type"));
			String grade_cd = CommonUtil.voidNull(req.getParameter("grade_cd"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
						
			LinkedList rowset = new LinkedList();
			LinkedList subrowset = new LinkedList();
			LinkedList list  = new LinkedList();
			
			// Rows come from makeStudyXML for the requested setting type, and every row gets
			// defaults for the request's study_type and grade_cd rather than its own codes.
			rowset = optionMgr.makeStudyXML(setting_type, study_type, class_rawid);

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				temp.put("option_list", optionMgr.defaultHomeworkOption(study_type, grade_cd));
				list.add(temp);
			}
			
			req.setAttribute("homework_default", list);
		}
		else if (method.equals("classhomework_detail_study"))
		{
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			
			LinkedList rowset = new LinkedList();
			LinkedList subrowset = new LinkedList();
			LinkedList list  = new LinkedList();
			
			// The saved detail of one class homework is loaded into the manager, and
			// getHomeworkOption2012 then reads it back as rows.
			optionMgr.setHomeworkOption(hwInfo.getClassHomeworkDetailStudy(req.getParameter("classhomework_rawid")));
			
			rowset = optionMgr.getHomeworkOption2012();

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		}
		else if (method.equals("userhomework_detail_study"))
		{
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();

			LinkedList rowset = new LinkedList();
			LinkedList subrowset = new LinkedList();
			LinkedList list  = new LinkedList();
			
			// Same as the class variant, but loads the saved detail of one user homework.
			optionMgr.setHomeworkOption(hwInfo.getUserHomeworkDetailStudy(req.getParameter("userhomework_rawid")));
			
			rowset = optionMgr.getHomeworkOption2012();

			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				temp.put("option_list", optionMgr.defaultHomeworkOption(temp.get("CODE").toString(), temp.get("GRADE_CD").toString()));
				list.add(temp);
			}
			req.setAttribute("homework_default", list);
		
		}
		
		//보여지는 화면 구성용.
 		if(homeworkMap.get("class_name") != null) {
			// Runs after every branch and copies the stored names into the request, replacing any
			// value a branch set; after goSave empties the map, nothing is copied.
			req.setAttribute("class_name", homeworkMap.get("class_name"));
			req.setAttribute("user_name", homeworkMap.get("user_name"));
		}
		
		// Every path that reaches here forwards without a redirect, including JSON and save
		// replies, where returnURL may be empty or the fallback template.
		forward.setRedirect(false);
		forward.setURL(returnURL);

		return forward;
	}


	/**
	 * Month list for the academy read from the identity fields, with the other filters taken from
	 * the request by the SQL helper.
	 */
	public void homeworkDate(HttpServletRequest req){
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		LmsSetHomeworkSql homeworkSql = new LmsSetHomeworkSql();		
			
		rowset = homeworkSql.homeworkDate(academy_rawid, req);
			
		req.setAttribute("month_list", rowset);
		
	}
	
	/**
	 * Shared by the homeworkList and modifySubjectDt branches; the result is exposed as "list".
	 */
	public void homeworkList(HttpServletRequest req){
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		LmsSetHomeworkSql homeworkSql = new LmsSetHomeworkSql();		
			
		rowset = homeworkSql.homeworkList(academy_rawid, req);
			
		req.setAttribute("list", rowset);
		
	}
	
	/**
	 * Passes the caller's identity with the request to the update, and returns its message for the
	 * response body.
	 */
	public String updateSubjectDt(HttpServletRequest req) {
	
		String strMsg = "";
	
		SQLHomeworkSave saveHomework = new SQLHomeworkSave();		
		strMsg = saveHomework.updateSubjectDt(academy_rawid, user_type, user_rawid, req);
		
		return strMsg;
	}
	
	/**
	 * Same pattern as updateSubjectDt; the message from the delete call becomes the response body.
	 */
	public String homeworkDelete(HttpServletRequest req) {
		
		String strMsg = "";
		
		SQLHomeworkSave saveHomework = new SQLHomeworkSave();		
		strMsg =  saveHomework.homeworkDelete(academy_rawid, user_type, user_rawid, req);
		
		return strMsg;
	}
	
	/**
	 * Loads the options of existing homework for editing. cmd "new" builds flow entries for the
	 * newer option format, and any other cmd builds default option lists from the saved option
	 * XML.
	 */
	public void modifyOptHomework(HttpServletRequest req) {
		
		String homework_type = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
		
		LinkedList list  = new LinkedList();
		LinkedList rowset = new LinkedList();
		
		SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();	
		HomeworkOptionManager optionMgr = new HomeworkOptionManager();
		
		if(cmd.equals("new")){
			
			//OptHomework version 값 가져오기
			String[] arrRawid = CommonUtil.voidNull(req.getParameter("newRawid")).split(",");
			String homework_rawid = CommonUtil.getCommaListInt(arrRawid);
			String opt_homework_version = CommonUtil.voidNull(req.getParameter("opt_homework_version"));
			// An empty version defaults to LAST, so the saved options are used unless BASE is
			// requested.
			if(opt_homework_version.equals("")) opt_homework_version = "LAST";
			
			rowset = optionInfo.getOptHomeworkModify(homework_type, homework_rawid);
			
			for(int i = 0; i < rowset.size(); i++){
				
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				LinkedHashMap nr_map = new LinkedHashMap();
		
				String opt_homework = temp.get("opt_homework").toString();
				
				LinkedList flow = new LinkedList();
				
				try {
					// BASE passes an empty string in place of the saved opt_homework; any other
					// version passes the saved value. Both pass an empty class and template flag.
					if(opt_homework_version.equals("BASE")){
						flow = optionMgr.getTemplate(temp.get("study_type").toString(), "", temp.get("level_group_cd").toString(), "", "");
					}else{
						flow = optionMgr.getTemplate(temp.get("study_type").toString(), temp.get("opt_homework"), temp.get("level_group_cd").toString(), "", "");
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				nr_map.put("HW_RAWID", temp.get("hw_rawid").toString());
				nr_map.put("CODE", temp.get("study_type").toString());
				nr_map.put("LC_STUDY_CD", temp.get("lc_study_cd").toString());
				nr_map.put("LEVEL_GROUP_CD", temp.get("level_group_cd").toString());
				nr_map.put("HW_TITLE", temp.get("hw_title").toString());
				nr_map.put("STUDY_NM", temp.get("study_nm").toString());
				
				// Every entry gets the same requested version, not one chosen per row.
				nr_map.put("opt_homework_version", opt_homework_version);
				nr_map.put("flow", flow);
				
				
				list.add(nr_map);
			}
			req.setAttribute("nr_option", list);
			
		}else{ //old 수정 
			String[] arrRawid = CommonUtil.voidNull(req.getParameter("oldRawid")).split(",");
			String homework_rawid = CommonUtil.getCommaListInt(arrRawid);
			
			SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();

			rowset = optionInfo.getOptHomeworkModify(homework_type, homework_rawid);
			
			for(int i = 0; i < rowset.size(); i++){
				
				LinkedList rowset2 = new LinkedList();
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				StringBuilder user_set = new StringBuilder();
		
				String opt_homework = temp.get("opt_homework").toString();
				String study_type = temp.get("study_type").toString();
				String group_cd = temp.get("hw_grade_cd").toString();
				
				// Wraps the saved opt_homework in a STUDY-TYPE element with CODE and GRADE-CD
				// children, so setHomeworkOption receives one study type at a time.
				user_set.append("<STUDY-TYPE>\n");
				user_set.append("\t<CODE>" + study_type + "</CODE>\n");
				user_set.append("\t<GRADE-CD>" + group_cd + "</GRADE-CD>\n");
				user_set.append(opt_homework);
				user_set.append("</STUDY-TYPE>\n");
				
				optionMgr.setHomeworkOption(user_set);
				
				// Rows read back for this one homework only, since the manager was just loaded
				// with its XML.
				rowset2 = optionMgr.getHomeworkOption2012();
	
				for(int j = 0; j < rowset2.size(); j++){
					LinkedHashMap temp2 = (LinkedHashMap)rowset2.get(j);
					
					// GRADE_CD is passed through overLapValue and getCommaListInt before it is
					// used to look up the default options.
					String strGradeCd=CommonUtil.getCommaListInt(CommonUtil.overLapValue(temp2.get("GRADE_CD").toString(), ","));
					
					temp2.put("option_list", optionMgr.defaultHomeworkOption(temp2.get("CODE").toString(),strGradeCd));
					
					// Each option row is tagged with the title of the homework it came from.
					temp2.put("HW_TITLE", temp.get("hw_title").toString());
					
					list.add(temp2);
				}
				// The same list object is stored again on each outer pass, so after the loop it
				// holds the rows of every homework.
				req.setAttribute("homework_default", list);
			}
			
		}
	}
	
	public String updateOptHomework(HttpServletRequest req) {
		
		String strMsg = "";
	
		SQLHomeworkSave saveHomework = new SQLHomeworkSave();		
		// Same pattern as updateSubjectDt; the message from the option update becomes the response
		// body.
		strMsg = saveHomework.updateOptHomework(academy_rawid, user_type, user_rawid, req);
		
		return strMsg;
	}
	
	public String selectDay(HttpServletRequest req) {
		
		
		String strMsg = "";
	
		// Unlike the other helpers, selectDay uses no identity field and works from the request
		// alone.
		LmsSetHomeworkSql saveHomework = new LmsSetHomeworkSql();		
		strMsg = saveHomework.selectDay(req);
		
		return strMsg;
	}

	/**
	 * homework_yn "N" loads plain topics; any other value loads homework topics, each enriched
	 * with its content XML and an image flag.
	 */
	public void viewTopic(HttpServletRequest req, String user_list) {
		
		LmsSetHomeworkSql homeworkSql = new LmsSetHomeworkSql();
		String homework_yn = CommonUtil.voidNull(req.getParameter("homework_yn"));
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		if(homework_yn.equals("N")) {
			rowset = homeworkSql.viewTopic(academy_rawid, req, user_list);
		}else{
			rowset = homeworkSql.viewHomeworkTopic(academy_rawid, req, user_list);
			LinkedList<Object> rowset2 = new LinkedList<Object>();
			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap tempMap = (LinkedHashMap) rowset.get(i);
				SQLContentsInfo contentInfo = new SQLContentsInfo();
				// The content XML is fetched once per row by contents_rawid and stored as
				// xml_text_en.
				String xml = contentInfo.getSelectContents(tempMap.get("contents_rawid").toString());
				tempMap.put("xml_text_en", xml);
				
				File file = new File("/data/contents/picture/" + tempMap.get("picture").toString());	
				// File.length returns 0 both for an empty file and for a missing one, so a picture
				// that is not on disk yields img_yn "N".
				if(file.length() > 0){
					tempMap.put("img_yn", "Y");
				}else{
					tempMap.put("img_yn", "N");
				}
				rowset2.add(tempMap);
			}
			// The enriched rows replace the original list; since the row maps themselves were
			// updated, both lists hold the same entries.
			rowset = rowset2;
		}
		req.setAttribute("list", rowset);
		
	}
}
