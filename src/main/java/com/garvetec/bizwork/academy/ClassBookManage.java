/*
 * Handles the book-management requests for a class, choosing one branch by the "method" request
 * parameter. It first works out the user type, user rawid and academy rawid, either from plain
 * session attributes or from the SessionInfo object depending on the AppConfig organisation and
 * franchise codes, and cleans up returnURL. Branches then either write JSON straight to the
 * response, put JSON into the forward's return string, or set request attributes and leave the
 * work to SQLBookSelectManage or B2cProgress, which receive the raw request and response. The save
 * branches run the coupon or cash step first, then the class and user book link steps, and only
 * then commit. Branches that do not return early end by forwarding, never redirecting, to
 * returnURL.
 */
package com.garvetec.bizwork.academy;

import com.smeng.b2c.sql.B2cProgress;
import com.garvetec.bizwork.academy.sql.SQLClassManager;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookManage;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookSelectManage;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.bizwork.lms.classManage.LmsClassManageDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ClassBookManage implements Command {

	/**
	 * Builds one ActionForward and returns it. Branches that produce JSON for the caller return
	 * early through setReturnStr; every other path falls through to the forward to returnURL at
	 * the bottom, so changing returnURL inside a branch changes where that request goes.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		// Read once up front, but it is only used when the organisation and franchise codes pick
		// the SessionInfo path below.
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");

		// 한글화
		try {
			// Must run before the first getParameter call, or parameters are decoded with the
			// container default instead of UTF-8; if the encoding is rejected, the request goes to
			// the error page with ERROR_MSG set.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("ERROR_MSG", "처리중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward; 
		}
		
		// These session values are the defaults; the organisation branch below may replace them
		// with values from SessionInfo.
		String user_type = (String)session.getAttribute("user_type");
		String user_rawid = (String)session.getAttribute("rawid");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String method = req.getParameter("method");
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		String product_group_cd = (String)session.getAttribute("product_group_cd");
		String price = (String)session.getAttribute("price");
		
		
						
// 사이트맵 적용이고 returnURL 값이 비어있을 경우 templatePath로 자동셋팅
		if(AppConfig.getInstance().getSitemapYN().equals("Y")){
			// Only applies when sitemap mode is "Y"; with any other setting an empty returnURL
			// stays empty.
			if((returnURL == null) || (returnURL.equals(""))){
				returnURL	=	AppConfig.getInstance().getTemplatePath();
			}
		}
		// Any returnURL containing "..", "%", or WEB-INF or META-INF in any letter case is
		// replaced by the template path before any branch uses it; for example
		// "/a/../WEB-INF/x.jsp" becomes the template path.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL	=	AppConfig.getInstance().getTemplatePath();

		// 학원 담당자별 진입시 세션정보 분기처리
		if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N") || 
			AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N") ){
			// The condition reads as (org "AC" and franchise "N") or (org "N" and franchise "N"),
			// because && binds tighter than ||; in that case identity comes from plain session
			// attributes.
			academy_rawid = (String)session.getAttribute("academy_rawid");
			user_type = (String)session.getAttribute("user_type");
			user_rawid = (String)session.getAttribute("rawid");
			
			if (session==null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}else if (sessionInfo == null) {
			// Outside those two setups, a missing SessionInfo clears user_type, which sends the
			// request to the logged-out message below.
			user_type = null;
		}else{
			// Otherwise identity comes from SessionInfo: the attached rawid is used as the
			// academy, and the int ids are turned into strings because every query below takes
			// strings.
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();

			if (req.getParameter("viewOnly")==null && session==null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}

		// Runs before any method branch, so no query or save happens without a user type; the
		// message and the original returnURL go to the result page as request attributes.
		if (user_type == null) {
			req.setAttribute("RESULT_MSG", "로그인이 끊어졌습니다. 다시 로그인해 주세요.");
			req.setAttribute("LOCATION", returnURL);
			forward.setRedirect(false);
			forward.setURL("/common/resultNaction.jsp");
			return forward; 
		}
		// Returns four filter lists in one JSON reply. Each list is filtered by the other current
		// selections but not its own: companies by level, division, study type and nr_use plus the
		// session product group and price; levels by company, division and study type; divisions
		// by company and level; study types by company, level, division and nr_use.
		if (method.equals("update_condition")) {
			String company_cd = req.getParameter("company_cd");
			String level_cd = req.getParameter("level_cd");
			String div_cd = req.getParameter("div_cd");
			String study_type_cd = req.getParameter("study_type_cd");
			String nr_use = req.getParameter("nr_use");
			

			try {
				SQLBookSelectManage conditionMgr = new SQLBookSelectManage();
				LinkedList<Object> CompanyList = conditionMgr.getCompany_aca(academy_rawid,level_cd,div_cd,study_type_cd,nr_use,product_group_cd,price);
				LinkedList<Object> LevelList = conditionMgr.getSMLevel_aca(academy_rawid,company_cd,div_cd,study_type_cd);
				LinkedList<Object> DivisionList = conditionMgr.getDivisionList_aca(academy_rawid,company_cd,level_cd);
				LinkedList<Object> StudyTypeList = conditionMgr.getStudyType_aca(academy_rawid,company_cd,level_cd,div_cd,nr_use);
				
				// The charset and no-cache header are set before getWriter is called, because the
				// writer's encoding is fixed when it is obtained.
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control","no-cache");
				
				JSONObject result = new JSONObject();
				JSONObject obj = null;
				JSONArray company_list = new JSONArray();
				JSONArray level_list = new JSONArray();
				JSONArray division_list = new JSONArray();
				JSONArray studytype_list = new JSONArray();
				
				java.io.PrintWriter out = res.getWriter();
			
				// Each row is a LinkedHashMap. Company rows are read by the keys "company_cd" and
				// "name", and the other three lists by "code" and "name", so the reply looks like
				// {"company_list":[{"company_cd":..,"name":..}],"level_list":[{"code":..,"name":..}],...}.
				for (int i=0;i<CompanyList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(CompanyList.get(i));
					obj = new JSONObject();
					obj.put("company_cd", temp.get("company_cd"));
					obj.put("name", temp.get("name"));
					company_list.add(obj);
				}
				
				for (int i=0;i<LevelList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(LevelList.get(i));
					obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("name", temp.get("name"));
					level_list.add(obj);
				}
				
				for (int i=0;i<DivisionList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(DivisionList.get(i));
					obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("name", temp.get("name"));
					division_list.add(obj);
				}
				
				for (int i=0;i<StudyTypeList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(StudyTypeList.get(i));
					obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("name", temp.get("name"));
					studytype_list.add(obj);
				}
				
				result.put("company_list",company_list);
				result.put("level_list",level_list);
				result.put("division_list",division_list);
				result.put("studytype_list",studytype_list);
				// Sends back the submitted selections unchanged; a parameter that was missing
				// comes out as JSON null.
				result.put("sel_company_cd",company_cd);
				result.put("sel_level_cd",level_cd);
				result.put("sel_div_cd",div_cd);
				result.put("sel_study_type_cd",study_type_cd);
 
				out.write(result.toString());
				out.close();
			} catch (IOException e) {
				// Only IOException is caught here; after the writer is closed, control still
				// continues to the shared forward at the end of the method.
				e.printStackTrace();
			}

		} else if (method.equals("update_condition2013")) {
			// The 2013 variant has no division filter and does not write to the response. The JSON
			// goes back through the forward's return string, and any exception gives status 500
			// with "{}" as the return string.
			String company_cd = req.getParameter("company_cd");
			String level_cd = req.getParameter("level_cd");
			String study_type_cd = req.getParameter("study_type_cd");
			String firstLevel = req.getParameter("firstLevel");
			
			String school_rawid = ""; 
			//학원 5185일 경우 세션의 school_rawid 셋팅
			if(academy_rawid.equals("5185") || academy_rawid == "5185"){
				// For academy rawid "5185" the school rawid comes from the session; for every
				// other academy it stays "" and is passed to the queries as is.
				school_rawid = (String)req.getSession().getAttribute("school_rawid");
			}
			
			try {
				SQLBookSelectManage conditionMgr = new SQLBookSelectManage();
				LinkedList<Object> CompanyList = conditionMgr.getCompany2013(academy_rawid,level_cd,study_type_cd,price,product_group_cd,school_rawid);
				LinkedList<Object> LevelList = conditionMgr.getSMLevel2013(academy_rawid,company_cd,study_type_cd);
				// The study type list also depends on firstLevel, price, product group and school
				// rawid, while the level list is filtered only by company and study type.
				LinkedList<Object> StudyTypeList = conditionMgr.getStudyType2013(academy_rawid,company_cd,level_cd,firstLevel,price,product_group_cd,school_rawid);
				
				JSONObject result = new JSONObject();
				JSONObject obj = null;
				JSONArray company_list = new JSONArray();
				JSONArray level_list = new JSONArray();
				JSONArray studytype_list = new JSONArray();
 				
				for (int i=0;i<CompanyList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(CompanyList.get(i));
					obj = new JSONObject();
					obj.put("company_cd", temp.get("company_cd"));
					obj.put("name", temp.get("name"));
					company_list.add(obj);
				}
				
				for (int i=0;i<LevelList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(LevelList.get(i));
					obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("name", temp.get("name"));
					level_list.add(obj);
				}
				for (int i=0;i<StudyTypeList.size();i++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(StudyTypeList.get(i));
					obj = new JSONObject();
					obj.put("code", temp.get("code"));
					obj.put("name", temp.get("name"));
					studytype_list.add(obj);
				}
				 
				result.put("company_list",company_list);
				result.put("level_list",level_list);
				result.put("studytype_list",studytype_list);
				result.put("sel_company_cd",company_cd);
				result.put("sel_level_cd",level_cd);
				result.put("sel_study_type_cd",study_type_cd);
				// Returning here skips the final forward to returnURL, so only the return string
				// carries the reply.
				forward.setRedirect(false);
				forward.setReturnStr(result.toString());
				return forward; 
				
			} catch (Exception e) {
				e.printStackTrace();
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				forward.setRedirect(false);
				forward.setReturnStr("{}");
				return forward;
			}

		}else if (method.equals("get_left_book_list")) {
			// Hands filtering and output to SQLBookSelectManage along with req and res;
			// product_group_cd is read again from the session, the same attribute already read at
			// the top.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			String company_cd = req.getParameter("company_cd");
			String level_cd = req.getParameter("level_cd");
			String div_cd = req.getParameter("div_cd");
			String study_type = req.getParameter("study_type");
			product_group_cd = (String)req.getSession().getAttribute("product_group_cd");

			bookSearch.getLeftBookList_aca(req, res, academy_rawid, company_cd, level_cd , div_cd, study_type, product_group_cd);

		} else if (method.equals("get_left_book_list2013")) {
			// The 2013 left list is paged and uses the session price and product group, plus the
			// school rawid for academy "5185".
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			String company_cd = req.getParameter("company_cd");
			String level_cd = req.getParameter("level_cd");
			String study_type = req.getParameter("study_type");

			String school_rawid = ""; 
			//학원 5185일 경우 세션의 school_rawid 셋팅
			if(academy_rawid.equals("5185") || academy_rawid == "5185"){
				school_rawid = (String)req.getSession().getAttribute("school_rawid");
			}
			
			//view_yn이 Y일 경우 bookList는 호출하지 않음.
			String view_yn = CommonUtil.voidNull(req.getParameter("view_yn"));

			// currentPage falls back to 1 when the parameter is missing or empty. For example,
			// currentPage absent and rowCount absent gives page 1 with 10 rows.
			String currentPage_s = "";
			if(req.getParameter("currentPage") != null && !req.getParameter("currentPage").equals("")){
				currentPage_s = req.getParameter("currentPage");
			}else{
				currentPage_s	=	"1";
			}
			
			int currentPage = Integer.parseInt(currentPage_s);

			// rowCount falls back to "10" only when the parameter is missing; any other value goes
			// straight to parseInt.
			String rowCount_s = req.getParameter("rowCount") == null ? "10" : req.getParameter("rowCount"); 

			int rowCount = Integer.parseInt(rowCount_s);
			
			// With view_yn "Y" no list is queried and the request only forwards to returnURL.
			if(!view_yn.equals("Y")){
			bookSearch.getLeftBookList2013(req, res, academy_rawid, company_cd, level_cd , study_type, currentPage, rowCount, price, product_group_cd, school_rawid);
			}
			
		} else if (method.equals("get_right_book_list")) {
			// The right-hand list holds the books already linked to the given class in this
			// academy.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			String class_rawid = req.getParameter("class_rawid");;
			bookSearch.getRightBookList_aca(req, res, academy_rawid, class_rawid);
		} else if (method.equals("get_right_book_list2013")) {
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			String class_rawid = req.getParameter("class_rawid");;
			B2cProgress b2cProgress = new B2cProgress(); 
			// Academy "5185" takes its right-hand list from B2cProgress, keyed by the user rawid
			// rather than the class; all other academies use the class rawid.
			if(academy_rawid.equals("5185") || academy_rawid == "5185"){
				b2cProgress.getRightBookList_b2c(req, res, user_rawid);
			}else{
				bookSearch.getRightBookList2013(req, res, academy_rawid, class_rawid);
			}
		} else if (method.equals("add_book")) {
			// The request parameter "book_rawid" is passed on as the selected book, together with
			// the class it is added to.
			String select_book_rawid = req.getParameter("book_rawid");
			String class_rawid = req.getParameter("class_rawid");


			SQLBookSelectManage bookSearch = new SQLBookSelectManage();
			bookSearch.getAddBookList_aca(req, res, select_book_rawid,class_rawid);
		} else if (method.equals("add_book2013")) {
			String select_book_rawid = req.getParameter("book_rawid");
			String class_rawid = req.getParameter("class_rawid");


			SQLBookSelectManage bookSearch = new SQLBookSelectManage();
			bookSearch.getAddBookList2013(req, res, select_book_rawid,class_rawid);
		}else if (method.equals("add_smAllBook")) {
			// This branch reads study type from "study_type_cd", while the left-list branches read
			// "study_type".
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			String company_cd = req.getParameter("company_cd");
			String level_cd = req.getParameter("level_cd");
			String study_type = req.getParameter("study_type_cd");

			bookSearch.getaddSmAllBook(req, res, academy_rawid, company_cd, level_cd, study_type);
		}else if (method.equals("check_company_count")) {
			// The raw company_list parameter string is passed through without parsing.
			String company_list = req.getParameter("company_list");
			SQLBookSelectManage	bookSelect = new SQLBookSelectManage();
			bookSelect.getBillCompanyCount_aca(req, res, company_list);
		}else if (method.equals("check_company_cnt")) {
			String class_rawid = req.getParameter("class_rawid");
			String companyList = req.getParameter("company_list");
			String user_type_list = req.getParameter("user_list");
			SQLBookSelectManage	bookSelect = new SQLBookSelectManage();
		}else if (method.equals("check_company_cnt2")) {
			String companyList = req.getParameter("company_list");
			String class_rawid = req.getParameter("class_rawid");
			String user_type_list = req.getParameter("user_list");
			SQLBookSelectManage	bookSelect = new SQLBookSelectManage();
		}else if (method.equals("check_save_yn")) { 		
			SQLBookManage bookMgr = new SQLBookManage();
			String class_rawid = req.getParameter("class_rawid");
			String user_type_list = req.getParameter("user_list");
			String multi_class = req.getParameter("multi_class");
			String company_list = req.getParameter("company_list");
			if(company_list.equals("")) {
				company_list = "''";
			}
		} else if (method.equals("save_class_book")) {
			/*
			 *   사용도서 저장로직관련
			 *   사용도서관리에서 (수업)사용도서 저장에 대한 로직관련
			 */
			String class_rawid = req.getParameter("class_rawid");
			// book_list and period_list are passed as raw strings; the order of their entries is
			// handled inside SQLClassManager.
			String book_list = req.getParameter("book_list");
			String period_list = req.getParameter("period_list");  //기간리스트
			String curri_book_rawid = (req.getParameter("curri_book_rawid") == null ? ""  : req.getParameter("curri_book_rawid"));
			
			StringBuilder sb = new StringBuilder();
			SQLClassManager classMgr = new SQLClassManager();
			ResponseWriter retMgr = new ResponseWriter();
			// Three steps run in order on one SQLClassManager: link the books and periods to the
			// class, rebuild the user book links for the class, then register purchase rows.
			// Nothing is reported until commitJOB runs below.
			classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
			classMgr.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, "" );
			classMgr.manageUserBuyBook(class_rawid, user_type); // user_buy_book 에 데이터 등록
			
			try {
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control","no-cache");
				
				JSONObject result = new JSONObject();
				// commitJOB is called only after getWriter succeeds; its result of 1 gives the
				// success text under the key "mgs", and any other value gives the error text.
				java.io.PrintWriter out = res.getWriter();
				
				// commit return 1 : 성공, 0: 실패 
				if(classMgr.commitJOB() == 1) result.put("mgs","사용도서 수정이 완료되었습니다.");
				else result.put("mgs", "처리 중 오류가 발생하였습니다.");
				
				out.write(result.toString());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (method.equals("save_class_book2")) {
			/*  사용도서 저장로직관련(수정)
			 *  쿠폰 처리가 성공한 경우에만 사용도서 저장 처리
			 */
			String class_rawid = req.getParameter("class_rawid");
			// Same save as above, but gated on the coupon step.
			String book_list = req.getParameter("book_list");
			String period_list = req.getParameter("period_list");  //기간리스트
			String curri_book_rawid = (req.getParameter("curri_book_rawid") == null ? ""  : req.getParameter("curri_book_rawid"));
			SQLClassManager classMgr = new SQLClassManager();
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			// Stays 0 unless the coupon step returns 1; the coupon step is given an empty coupon
			// rawid along with the book and period lists.
			int iResult = 0 ;
			
			//쿠폰관련된 프로세스만 별도로 처리, academy_rawid, user_rawid, user_type, class_rawid, coupon_rawid, book_rawid, period
			if((iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list)) == 1){
				// 실제 학교측이 관리하는 u_u_b , uu_b_period, curr_user_book_period, curr_user_book 에 저장 로직
				classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
				// The link steps run only when the coupon step returned 1, so a failed coupon step
				// leaves the class books unchanged.
				classMgr.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, "" );
				classMgr.manageUserBuyBook(class_rawid, user_type);
			}

			try {
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control","no-cache");
				
				JSONObject result = new JSONObject();
				java.io.PrintWriter out = res.getWriter();
				// Because && short-circuits, commitJOB is not called at all when the coupon step
				// failed, and the error text is sent.
				if(iResult == 1 && classMgr.commitJOB() == 1) result.put("mgs","사용도서 수정이 완료되었습니다.");
				else result.put("mgs", "처리 중 오류가 발생하였습니다.");
				
				out.write(result.toString());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (method.equals("save_class_book2013")) {
			/*  사용도서 저장로직관련(수정)
			 *  쿠폰 처리가 성공한 경우에만 사용도서 저장 처리
			 */
			String class_rawid = req.getParameter("class_rawid");
			// The 2013 save uses the 2013 coupon step and the 2013 class-book link, and answers
			// through a request attribute instead of the response writer.
			String book_list = req.getParameter("book_list");
			String period_list = req.getParameter("period_list");  //기간리스트
			String curri_book_rawid = (req.getParameter("curri_book_rawid") == null ? ""  : req.getParameter("curri_book_rawid"));

			SQLClassManager classMgr = new SQLClassManager();
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			// Starts at 0, so retVal becomes N unless both the coupon step and the commit return
			// 1.
			int iResult = 0 ;  
			
			//쿠폰관련된 프로세스만 별도로 처리, academy_rawid, user_rawid, user_type, class_rawid, coupon_rawid, book_rawid, period
			if((iResult = setCoupon.setUsersCoupon2013(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list)) == 1){
				// 실제 학교측이 관리하는 u_u_b , uu_b_period, curr_user_book_period, curr_user_book 에 저장 로직
				classMgr.manageClassBookLink2013(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
				// The user book links and purchase rows still use the same calls as the non-2013
				// save.
				classMgr.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, "" );
				classMgr.manageUserBuyBook(class_rawid, user_type);
			}

			try {

				// retVal is the literal text {val:'Y'} or {val:'N'}, with single quotes and an
				// unquoted key, for the page at returnURL to use.
				if(iResult == 1 && classMgr.commitJOB() == 1) req.setAttribute("retVal", "{val:'Y'}");
				else req.setAttribute("retVal", "{val:'N'}");


			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (method.equals("save_class_book_cashVr")) {
			/*  사용도서 저장로직관련(수정)
			 *  cash 처리가 성공한 경우에만 사용도서 저장 처리
			 */
			String class_rawid = req.getParameter("class_rawid");
			// Same flow as the coupon save, but the first step is the cash step.
			String book_list = req.getParameter("book_list");
			String period_list = req.getParameter("period_list");  //기간리스트
			String curri_book_rawid = (req.getParameter("curri_book_rawid") == null ? ""  : req.getParameter("curri_book_rawid"));
			// A missing addCompany parameter becomes "" before it is passed to the cash step.
			String userAddCompany = (req.getParameter("addCompany") == null ? "" : req.getParameter("addCompany") );
			SQLClassManager classMgr = new SQLClassManager();
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			// Holds the cash step result; only a result of 1 lets the link steps and the commit
			// run.
			int iResult = 0 ;

			//쿠폰관련된 프로세스만 별도로 처리, academy_rawid, user_rawid, user_type, class_rawid, coupon_rawid, book_rawid, period
			if((iResult = setCoupon.setUsersCash(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list, userAddCompany)) == 1){
				// 실제 학교측이 관리하는 u_u_b , uu_b_period, curr_user_book_period, curr_user_book 에 저장 로직
				classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
				classMgr.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, "" );
				classMgr.manageUserBuyBook(class_rawid, user_type);
			}

			try {
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control","no-cache");

				// Written with the full package name, but it is the same JSONObject class imported
				// at the top.
				org.json.simple.JSONObject result = new org.json.simple.JSONObject();
				java.io.PrintWriter out = res.getWriter();

				// commit return 1 : 성공, 0: 실패 
				if(iResult == 1 && classMgr.commitJOB() == 1) result.put("mgs","사용도서 수정이 완료되었습니다.");
				else result.put("mgs", "처리 중 오류가 발생하였습니다.");

				out.write(result.toString());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (method.equals("save_class_book_cashVr2013")) {
			/*  사용도서 저장로직관련(수정)
			 *  cash 처리가 성공한 경우에만 사용도서 저장 처리
			 */
			String class_rawid = req.getParameter("class_rawid");
			// The 2013 cash save: 2013 cash step, 2013 class-book link, and the answer goes in the
			// retVal request attribute.
			String book_list = req.getParameter("book_list");
			String period_list = req.getParameter("period_list");  //기간리스트
			String curri_book_rawid = (req.getParameter("curri_book_rawid") == null ? ""  : req.getParameter("curri_book_rawid"));
			// A missing addCompany parameter becomes "" here as well.
			String userAddCompany = (req.getParameter("addCompany") == null ? "" : req.getParameter("addCompany") );
			SQLClassManager classMgr = new SQLClassManager();
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			// With 0 as the default, any cash result other than 1 skips the link steps and gives
			// {val:'N'}.
			int iResult = 0 ;

			//쿠폰관련된 프로세스만 별도로 처리, academy_rawid, user_rawid, user_type, class_rawid, coupon_rawid, book_rawid, period
			if((iResult = setCoupon.setUsersCash2013(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list, userAddCompany)) == 1){
				// 실제 학교측이 관리하는 u_u_b , uu_b_period, curr_user_book_period, curr_user_book 에 저장 로직
				classMgr.manageClassBookLink2013(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
				classMgr.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, "" );
				classMgr.manageUserBuyBook(class_rawid, user_type);
			}

			// The commit runs inside the condition below, and only when the cash step returned 1.
			try {

				// commit return 1 : 성공, 0: 실패 
				if(iResult == 1 && classMgr.commitJOB() == 1) req.setAttribute("retVal", "{val:'Y'}");
				else req.setAttribute("retVal", "{val:'N'}");
		
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (method.equals("get_period_booklist")) {
			// The looked-up book list goes to the page at returnURL as "select_booklist".
			String select_book_rawid = req.getParameter("book_rawid");
			String class_rawid = req.getParameter("class_rawid");
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = new LinkedList(); 
			// The empty list made just above is replaced by the returned one, so the attribute is
			// whatever getBookList_aca returns.
			rowset = bookSearch.getBookList_aca(req, res, select_book_rawid, class_rawid);
			
			req.setAttribute("select_booklist", rowset);
		} else if (method.equals("book_step1")) {
			// Loads only the class info for the first step page.
			String class_rawid = req.getParameter("class_rawid");

			AcademyClassAction classAction = new AcademyClassAction();
			// AcademyClassAction supplies the class info here; the 2014 step uses
			// LmsClassManageDAO instead.
			req.setAttribute("classInfo",classAction.getClassInfo(class_rawid)); 
		} else if (method.equals("book_step2")) {
			// Step two adds the book count to the class info.
			String class_rawid = req.getParameter("class_rawid");

			AcademyClassAction classAction = new AcademyClassAction();
			req.setAttribute("classInfo",classAction.getClassInfo(class_rawid)); 
			
			SQLBookSelectManage bookSearch = new SQLBookSelectManage();
            String bookCount = "";
            // getBookCount takes only req and res, so whatever it filters on comes from the
            // request itself.
            bookCount = bookSearch.getBookCount(req, res);
            req.setAttribute("bookCount", bookCount);
    		
		} else if (method.equals("book_step2_2014")) {
			/*		수업등록 2014 프로세스 강의/교재 신청페이지
			 * */
			String class_rawid = req.getParameter("class_rawid");
			// The 2014 step gets class info from LmsClassManageDAO and the book count from
			// SQLBookSelectManage, then stores both as request attributes.
			LmsClassManageDAO classDao;
			
			String bookCount = "";
			// Prints the class rawid and book count to standard output on each call.
			System.out.println("ClassBookManage book_step2_2014 class_rawid : " + class_rawid);
			classDao = new LmsClassManageDAO();
			SQLBookSelectManage bookSearch = new SQLBookSelectManage();
			bookCount = bookSearch.getBookCount(req, res);
			System.out.println("ClassBookManage book_step2_2014 bookCount : " + bookCount);
			req.setAttribute("classInfo",classDao.getClassInfo(class_rawid)); 
			req.setAttribute("bookCount", bookCount);
			
		} else if (method.equals("get_period_booklist2013")) {
			// Same "select_booklist" attribute as the older branch, but every input comes from the
			// request.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = new LinkedList(); 
			rowset = bookSearch.getBookList2013(req, res);
			req.setAttribute("select_booklist", rowset);
		} else if (method.equals("get_b2c_getBookList")) {
			// B2C version of the book list, stored under the same attribute name so one page can
			// show either list.
			B2cProgress b2cProgress = new B2cProgress();
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = new LinkedList();
			rowset = b2cProgress.b2c_getBookList(req, res);
			req.setAttribute("select_booklist", rowset);
		} else if (method.equals("getMonth")) {
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();											
			// base_month is passed unchanged to both list queries and also stored as a request
			// attribute.
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));
			@SuppressWarnings("unchecked")
			LinkedList<Object> monthList = new LinkedList();
			@SuppressWarnings("unchecked")
			LinkedList<Object> dateList = new LinkedList();
			// The month list and the date list are separate queries for the same base month.
			monthList = bookSearch.getMonthList(req, res, base_month);
			dateList = bookSearch.getDateList(req, res, base_month);
			req.setAttribute("base_month", base_month);
			
			try {

				// JSON is returned only when both lists have rows; if either is empty, control
				// falls through to the forward to returnURL with base_month set.
				if(monthList.size()>0 && dateList.size()>0)
				{

					JSONObject result = new JSONObject();
					JSONObject obj = null;
					JSONArray month_list = new JSONArray();
					JSONArray date_list = new JSONArray();

					// Month rows are read by the key "months" and date rows by "dates"; each
					// becomes a one-field JSON object.
					for (int i=0;i<monthList.size();i++) {
						@SuppressWarnings("unchecked")
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(monthList.get(i));

						obj = new JSONObject();
						obj.put("months", temp.get("months"));
						month_list.add(obj);
					}

					for (int i=0;i<dateList.size();i++) {
						@SuppressWarnings("unchecked")
						LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)(dateList.get(i));

						obj = new JSONObject();
						obj.put("dates", temp.get("dates"));
						date_list.add(obj);
					}


					result.put("month_list",month_list);
					result.put("date_list",date_list);
					// Returning here skips the forward, so the JSON return string is the whole
					// reply.
					forward.setRedirect(false);
					forward.setReturnStr(result.toString());
					return forward;   

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("orderPeriod")){
			// Rebuilds the temporary book data and then reads it back for the class.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			@SuppressWarnings("unchecked")
			LinkedList<Object> tempBookList = new LinkedList();
			String class_rawid = CommonUtil.objectNull( req.getParameter("class_rawid"));
			
			// The delete must come before the insert so each rebuild starts from empty temporary
			// data; the select then reads what was just inserted.
			bookSearch.deleteTempDataAll(req, res);
			bookSearch.insertTempDataAll(req, res, academy_rawid);
			tempBookList = bookSearch.selectTempData(req, class_rawid, academy_rawid);
			req.setAttribute("select_booklist", tempBookList);
		} else if (method.equals("insertTemp")){
			// Same delete-then-insert rebuild as orderPeriod, without reading the data back.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();		

			bookSearch.deleteTempDataAll(req, res);
			bookSearch.insertTempDataAll(req, res, academy_rawid);
		
		} else if (method.equals("insertTemp_2014")){
			// After the rebuild, the original returnURL is saved as LOCATION and the forward
			// target becomes the result page.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();		

			bookSearch.deleteTempDataAll(req, res);
			bookSearch.insertTempDataAll(req, res, academy_rawid);
			// LOCATION must be set before returnURL is replaced below, or the target page would be
			// lost.
			req.setAttribute("LOCATION", returnURL);
			
			//저장 후 resultNaction 페이지를 거쳐 returnURL로 이동
			returnURL = "/common/resultNaction.jsp";
			
		} else if (method.equals("deleteTemp_book")){ 
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			// Any tempYn other than "Y", including a missing one, rebuilds the temporary data
			// before the delete.
			String tempYn = CommonUtil.objectNull(req.getParameter("tempYn"));
			
			if(!tempYn.equals("Y")){
				bookSearch.deleteTempDataAll(req, res);
				bookSearch.insertTempDataAll(req, res, academy_rawid);
			}
			int result = 0;
			// The delete's int result is put into retVal as {val:'n'}; for example a result of 1
			// gives {val:'1'}.
			result = bookSearch.deleteTempBookData(req, res, academy_rawid);
			req.setAttribute("retVal", "{val:'" + result + "'}");
		} else if (method.equals("get_companyInfo")) {
			// Company details are stored for the page at returnURL under "companyInfo".
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = new LinkedList(); 
			rowset = bookSearch.companyInfo(req, res);
			req.setAttribute("companyInfo", rowset);
		} else if (method.equals("b2c_companyInfo")) {
			// B2C company details use the same "companyInfo" attribute name.
			B2cProgress b2cProgress = new B2cProgress();
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = new LinkedList();
			rowset = b2cProgress.b2c_companyInfo(req, res);
			req.setAttribute("companyInfo", rowset);
		}  else if (method.equals("addCurri")) {
			// After adding, the current returnURL is kept as LOCATION and the forward goes to the
			// result page.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			bookSearch.addCurri(req, res);
			
			//등록 후 resultNaction 페이지를 거쳐 returnURL로 이동
			req.setAttribute("LOCATION", returnURL);
			// This assignment must follow the LOCATION attribute above, which holds the URL from
			// before the change.
			returnURL = "/common/resultNaction.jsp";
			
		} else if (method.equals("saveCurri")) {
			// Same save-then-result-page pattern as addCurri.
			SQLBookSelectManage	bookSearch = new SQLBookSelectManage();
			bookSearch.saveCurri(req, res);

			//저장 후 resultNaction 페이지를 거쳐 returnURL로 이동
			req.setAttribute("LOCATION", returnURL);
			// Replaces returnURL only after LOCATION has captured its earlier value.
			returnURL = "/common/resultNaction.jsp";
			
		}  
		
		// Every branch that did not return early ends here, forwarding (not redirecting) to
		// returnURL, including the JSON-writing branches and any method value that matched no
		// branch.
		forward.setRedirect(false);
		forward.setURL(returnURL);

		return forward;
	}
}
