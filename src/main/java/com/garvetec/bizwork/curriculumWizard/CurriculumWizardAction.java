/*
 * Handles one request of a curriculum, book and class wizard, choosing the work by the "method"
 * request parameter. It first resolves the academy and user identity, either from plain session
 * attributes or from a SessionInfo object, depending on the AppConfig organisation and franchise
 * codes. It then calls CurriculumWizardDAO, NewClassDAO or SQLClassAction. Results go back in one
 * of three ways: as request attributes for the page at returnURL, as a string set through
 * forward.setReturnStr, or as text written straight to the response writer with redirect set true.
 * A LinkedHashMap kept in the session under "curriculum" carries comma-separated book rawid lists
 * between requests; selectBookList, bookAddList and the searchBookRawid branch write it, while
 * insertBook and bookAddClassList read it.
 */
package com.garvetec.bizwork.curriculumWizard;

import com.garvetec.bizwork.academy.dao.NewClassDAO;
import com.garvetec.bizwork.academy.sql.SQLClassAction;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.curriculumWizard.dao.CurriculumWizardDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * The instance fields below are reassigned by execute on each call, and the helper methods read
 * them. The helpers therefore assume execute has already set academy_rawid, returnURL and
 * curriculum for the current request.
 */
public class CurriculumWizardAction implements Command{
	
	private Logger	log	= Logger.getLogger(this.getClass());
	private Object String;

	// Key : 선행한 개체 값 및 다음 개체 값을 구분하기 위한 용도/ Value : 값 (값이 여러건일 경우 Separator >> ',' )
	LinkedHashMap<String, Object> curriculum = null; 
	/**
	 * One DAO instance serves every branch of execute and every helper method; only some branches
	 * create a separate NewClassDAO.
	 */
	CurriculumWizardDAO dao = new CurriculumWizardDAO();

	/**
	 * Filled in by execute from the session or from SessionInfo, and passed as the academy key to
	 * almost every DAO call, including those in the helpers.
	 */
	String academy_rawid = "";
	/**
	 * Target page of the final forward. It falls back to the template path when the request value
	 * is rejected, and selectBookList, bookAddClassList and insertClass can append a query string
	 * to it or replace it.
	 */
	String returnURL = "";

	/**
	 * Resolves identity, cleans returnURL and loads the session curriculum map, then runs the
	 * first branch whose method name matches. Branches that write directly to the response return
	 * early with redirect true. Every other branch falls through to a non-redirect forward to
	 * returnURL.
	 */
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		String user_rawid = "";
		String user_type = "";
		String s_user_id = "";
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute(
				"sessionInfo");
		// With org code "AC" and franchise code "N", identity comes from raw session attributes,
		// including user_id. Any other configuration uses SessionInfo, and s_user_id then stays an
		// empty string.
		if(AppConfig.getInstance().getOrgCd().equals("AC")&&AppConfig.getInstance().getFranchiseCd().equals("N") ) {
			academy_rawid = (String) session.getAttribute("academy_rawid"); 
			user_type = (String) session.getAttribute("user_type");
			user_rawid = (String) session.getAttribute("rawid");
			s_user_id = (String) session.getAttribute("user_id");
			
			// In this configuration, a session with no "rawid" attribute is sent to the
			// end-session page before any method is dispatched.
			if (session == null || user_rawid == null) {
				// 세션이 없다면...
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
			
		}else {
		
			// If SessionInfo is absent, academy_rawid, user_rawid and user_type keep their
			// empty-string values and the request still continues.
			if (sessionInfo != null) {
				academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
				user_rawid = Integer.toString(sessionInfo.getUserRawid());
				user_type = sessionInfo.getUserType();
			}
			// A request that carries a viewOnly parameter skips this session check.
			if((req.getParameter("viewOnly")==null)) {
		        if (session==null) {
		        	//세션이 없다면...            
		        	forward.setRedirect(false);
		    		forward.setURL("/common/end_session.jsp");
						return forward;
		        }
			}	
			
		}
		
					
		ServerTime st = new ServerTime();
		String method = req.getParameter("method");
		returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		// Any returnURL that is empty, or contains "..", "%", "WEB-INF" or "META-INF" (the last
		// two checked case-insensitively), is replaced with the template path. For example,
		// "../WEB-INF/a.jsp" becomes AppConfig's template path, while "/cw/list.jsp" is kept as
		// is.
		if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();
		
		SQLSimpleSelect sql = new SQLSimpleSelect();
		
		// 커리큘람에 필요한 기본 체크값들을 설정
		if (session.getAttribute("curriculum") != null) {
			curriculum = (LinkedHashMap) session.getAttribute("curriculum");
		} else {
			curriculum = new LinkedHashMap<String, Object>();
			session.setAttribute("curriculum", curriculum);
		}
		
		// Most branches compare the method name exactly; getSelectCurriBook and
		// serachAcademyMakeCurri are matched with endsWith instead.
		if (method.equals("getCompanyList")) {
			LinkedList<Object> companyList = new LinkedList<Object>();
			try {
				companyList = dao.detailSearch(academy_rawid,"COMPANY_CD" );
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("companyList", companyList);
			// Simple Search  || 단계별 셀렉트박스 선택시 || Status(단계)별 콤보박스값 가져오기
		} else if(method.equals("getDisAbleCd")) {
			JSONObject result = new JSONObject();
			// Only when step_txt1, step_txt2 and step_txt3 are all non-empty is the step-3 variant
			// used; any empty step falls back to getDisableCd.
			if(!CommonUtil.voidNull(req.getParameter("step_txt1")).equals("") && !CommonUtil.voidNull(req.getParameter("step_txt2")).equals("") && !CommonUtil.voidNull(req.getParameter("step_txt3")).equals("")){
				result = dao.getStep3DisableCd(req, academy_rawid);
			}else{
				result = dao.getDisableCd(req, academy_rawid);
			}
			forward.setReturnStr(result.toString());
		} else if(method.equals("getDisableStudyArea")) {
			JSONObject result = new JSONObject();
			result = dao.getDisabledStudyArea(academy_rawid, req);
			forward.setReturnStr(result.toString());
		} else if(method.equals("getBookLevel")) {
			JSONObject result = new JSONObject();
			result = dao.getBookLevelList(academy_rawid, req);
			forward.setReturnStr(result.toString());
		} else if(method.equals("getStudyArea")) {
			JSONObject result = new JSONObject();
			result = dao.getStudyAreaList(academy_rawid, req);
			forward.setReturnStr(result.toString());
		} else if(method.equals("getCategoryCd")) {
			JSONObject result = new JSONObject();
			result = dao.getCategoryCd(academy_rawid, req);
			forward.setReturnStr(result.toString());
		} else if (method.equals("getRecommendCurriculumIntroList")){
			JSONObject result = new JSONObject();
			result = dao.getRecommendCurriculumIntroList(academy_rawid, req);
			forward.setReturnStr(result.toString());
		} else if (method.equals("getRecommendCurriculumBookList")){
			JSONObject result = new JSONObject();
			String curri_category_cd = CommonUtil.voidNull(req.getParameter("curri_category_cd"));
			String curri_level_cd = CommonUtil.voidNull(req.getParameter("curri_level_cd"));
			String inter_section = CommonUtil.voidNull(req.getParameter("inter_section"));
			result = dao.getRecommendCurriculumBookList(academy_rawid, req, curri_category_cd, curri_level_cd);
			forward.setReturnStr(result.toString());
		} else if (method.equals("curri_book_group_rawid")){
			String curri_book_group_mst_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
			LinkedList<LinkedHashMap<Object, Object>> temp = new LinkedList<LinkedHashMap<Object, Object>>();
			NewClassDAO dao1 = new NewClassDAO(); 
			try{
				JSONObject result = new JSONObject();
				// The group rawid is first resolved to book codes with the help of NewClassDAO,
				// and those rows are then turned into JSON. If either call throws, no return
				// string is set.
				temp = dao.getBookCd(curri_book_group_mst_rawid, dao1);
				result = dao.getBookListJsonType(academy_rawid,temp);
				
				forward.setReturnStr(result.toString());
			}catch (Exception e) {
				log.error(e);
			}
		// Content 영역에 필요한 함수	
		} else if (method.equals("duplicationCheckCurriName")) {
			String curriCulumName = "";
			PrintWriter out = null;
			try {
				out = res.getWriter();
				// The name arrives URL-encoded and is decoded as UTF-8. The reply is "FAIL" when
				// the DAO reports the name as already used, and "OK" otherwise.
				curriCulumName = URLDecoder.decode(req.getParameter("curriCulumName"), "UTF-8");
				if (dao.duplicationCheckCurriculumName(academy_rawid, curriCulumName)){
					out.print("FAIL");
				} else{
					out.print("OK");
				}
			} catch(Exception e) {
				// On any failure, including decoding, the branch forwards to the shared result
				// page with a generic error message and LOCATION set to "/", instead of writing a
				// reply.
				e.printStackTrace();
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
				forward.setRedirect(false);
				forward.setURL(returnURL);
				return forward;
			}
			out.close();
			// The reply has already been written and the writer closed, so the forward is marked
			// as a redirect and no URL is set.
			forward.setRedirect(true);
			return forward;
		} else if (method.equals("insertCurriCulum")) {
			String curriCulumName = "";
			PrintWriter out = null;
			int result = 0;
			try {
				out = res.getWriter();
				curriCulumName = URLDecoder.decode(req.getParameter("curriCulumName"), "UTF-8");
				String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
				String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
				// A non-empty class_rawid renames the existing curriculum. An empty one inserts a
				// new curriculum tied to the current user and the chosen set_book_rawid. A DAO
				// result of 0 is answered with "fail".
				if(!class_rawid.equals("")){
					result = dao.updateCurriculum(academy_rawid, curriCulumName, class_rawid);
				} else {
					result = dao.insertCurriculum(academy_rawid, curriCulumName, user_type, user_rawid, set_book_rawid);
				}
				
				if (result == 0){
					out.print("fail");
				} else {
					out.print("success");
				}	
			} catch(Exception e) {
				e.printStackTrace();
				// The writer may be null if getWriter itself failed, so "fail" is only printed
				// when a writer was obtained.
				if (out != null) out.print("fail");
			}
			out.close();
			forward.setRedirect(true);
			return forward;
		} else if (method.equals("deleteCurriCulum")){
			int result = 0;
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			try {
				// An empty class_rawid skips the delete, so result stays 0 and the reply is
				// "fail". An exception leaves the return string unset.
				if(!class_rawid.equals("")){
					result = dao.deleteCurriculum(class_rawid);
				}
				
				if (result == 0){
					forward.setReturnStr("fail");
				} else {
					forward.setReturnStr("success");
				}	
			} catch(Exception e) {
				e.printStackTrace();
			}
			forward.setRedirect(true);
			return forward;
		} else if (method.equals("getDetailSearchList")){
			// Loads three code lists (level, company and course) for the detail-search page in one
			// pass.
			req.setAttribute("cw_level_cd", dao.detailSearch(academy_rawid, "CW_LEVEL_CD"));
			req.setAttribute("company_cd", dao.detailSearch(academy_rawid, "COMPANY_CD"));
			req.setAttribute("course_code", dao.detailSearch(academy_rawid, "COURSE_CODE"));
		} else if (method.equals("searchBookList")) {
			LinkedList<Object> selectBookList = new LinkedList<Object>();
			try {
				selectBookList = dao.searchSelectBookList(req, academy_rawid, user_rawid);
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("selectBookList", selectBookList);
		} else if (method.equals("searchBookRawid")) {
			LinkedList<Object> selectBookList = new LinkedList<Object>();
			try {
				selectBookList = dao.searchBookRawid(req, academy_rawid, user_rawid);
				// Joins the book_rawid of each returned row with commas; rows 11 and 12 give
				// "11,12". The result is stored in the session map under book_rawid_list for
				// selectBookList("add") and for a later insertBook request.
				LinkedHashMap map = new LinkedHashMap();
				StringBuffer str = new StringBuffer();
				for( int j=0; j<selectBookList.size(); j++ ) {
					map = (LinkedHashMap) selectBookList.get(j);
					if (j>0) str.append(",");
					str.append(map.get("book_rawid"));
				}
				curriculum.put("book_rawid_list", str.toString());
			} catch (Exception e) {
				log.error(e);
			}
			// If the DAO threw, the list is still empty, so selectBookList is not called and
			// returnURL gets no query string.
			if (selectBookList.size() > 0) {
				selectBookList(req, res, "add");
			}
		} else if (method.equals("getClassBookList")){
			LinkedList<Object> ClassBookList = new LinkedList<Object>();
			String ClassRawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid").toString();
			String SortingValue = (req.getParameter("SortingValue")==null)?"":req.getParameter("SortingValue").toString();
			String SortingCode = (req.getParameter("SortingCode")==null)?"":req.getParameter("SortingCode").toString();
			String checkYear = (req.getParameter("checkYear")==null)?"":req.getParameter("checkYear").toString();
			String checkMonth = (req.getParameter("checkMonth")==null)?"":req.getParameter("checkMonth").toString();
			// When no year is given, both year and month are taken from ServerTime, so a month
			// sent without a year is replaced by the current month.
			if(checkYear.equals("")){
				checkYear =st.getCurrentYear()+"";
				checkMonth =st.getCurrentMonthByString();
			}
			
			try {
				ClassBookList = dao.getClassBookList(ClassRawid, SortingValue, SortingCode);
				req.setAttribute("CalendarInfo", dao.getCalendarInfo(checkYear, checkMonth));
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("ClassBookList", ClassBookList);
			req.setAttribute("ClassRawid", ClassRawid);
			req.setAttribute("check_Year", checkYear);
			req.setAttribute("check_Month", checkMonth);
			
		} else if (method.equals("updateSisuInfo")){
			String Set_checkTime = req.getParameter("fSet_checkTime");
			String Start_dt = req.getParameter("fStart_dt");
			String End_dt = req.getParameter("fEnd_dt");
			String SetDaysNum = req.getParameter("fSetDaysNum");
			String rawid = req.getParameter("rawid");
			
			String sisuResult = "ok";
			try {
				// An update that touches 0 rows and an exception both report "fail"; any other
				// count reports "ok".
				if (dao.updateSisuInfo(Set_checkTime, Start_dt, End_dt, SetDaysNum, rawid) == 0) sisuResult = "fail";
			} catch (Exception e) {
				log.error(e);
				sisuResult = "fail";
			}
			
			forward.setReturnStr(sisuResult);
		} else if (method.equals("getBookinfo")){
			
			LinkedList<Object> getBookInfo = new LinkedList<Object>();
			String ClassRawid = (req.getParameter("classRawid")==null)?"":req.getParameter("classRawid").toString();
			String BookLinkRawid = (req.getParameter("BookLinkRawid")==null)?"":req.getParameter("BookLinkRawid").toString();
			try {
				getBookInfo = dao.getBookInfo(ClassRawid,BookLinkRawid);
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("getBookInfo", getBookInfo);
			
		} else if (method.equals("getLevelBookSelete")) {
			String levelCd = CommonUtil.voidNull(req.getParameter("levelCd"));
			String companyCd = CommonUtil.voidNull(req.getParameter("companyCd"));
			String studyArea = CommonUtil.voidNull(req.getParameter("studyArea"));
			req.setAttribute("LevelBookSelete", dao.getLevelBookSelete(academy_rawid, levelCd, companyCd, studyArea));
		} else if (method.equals("selectBookList")) {
			selectBookList(req, res, "");
		} else if (method.equals("deleteBookList")) {
			deleteBookList(req, res);
		} else if (method.equals("insertBook")) {
			try {
				// Reads book_rawid_list, which only the searchBookRawid branch stores, so it
				// depends on that request having run earlier in the same session. The reply is "Y"
				// when at least one row is inserted and "N" otherwise; an exception sets no reply.
				String book_rawid_list = (String) curriculum.get("book_rawid_list");
				if (dao.insertBook(user_rawid, user_type, book_rawid_list) > 0) {
					forward.setReturnStr("Y");
				} else {
					forward.setReturnStr("N");
				}
			} catch(Exception e) { 
				log.error(e);
			}
		} else if (method.equals("selectClassList")) {
			LinkedList<Object> selectClassList = new LinkedList<Object>();
			String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
			try {
				// For user types "A" and "AT" an empty user rawid is passed, in place of the
				// caller's own rawid.
				if (user_type.equals("A") || user_type.equals("AT")) {
					user_rawid = "";
				}
				selectClassList = dao.selectClassList(academy_rawid, user_rawid, "", sortKey);
			} catch (Exception e) {
				log.error(e);
			}
			
			req.setAttribute("selectClassList", selectClassList);
		} else if (method.equals("selectClassBookList")) {
			try {
				String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
				String add_book_rawid = CommonUtil.voidNull(req.getParameter("add_book_rawid"));
				String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
				String step = CommonUtil.voidNull(req.getParameter("step"));
				
				// The state argument is a quoted, comma-separated list of state codes. Selectable
				// books always use 'N','O'. Class books add 'O' to 'U' only when cmd is C4 with
				// step S2, or when cmd is sisu.
				req.setAttribute("selectClassBookList", bookList(req, res, set_book_rawid, add_book_rawid, "'N','O'"));
				if ((cmd.equals("C4") && step.equals("S2")) || cmd.equals("sisu")) {
					req.setAttribute("classBookList", bookList(req, res, set_book_rawid, add_book_rawid, "'U','O'"));
				}else {
					req.setAttribute("classBookList", bookList(req, res, set_book_rawid, add_book_rawid, "'U'"));
				}
			} catch (Exception e) {
				log.error(e);
			}
		} else if (method.equals("bookAddClassList")) {
			try {
				// bookAddList must run first, because it writes the set_book_rawid and
				// add_book_rawid values that are read back from the session map just below. Both
				// values are then appended to returnURL, for example
				// "?set_book_rawid=1,2&add_book_rawid=2".
				bookAddList(req, res);
				String set_book_rawid = (String) curriculum.get("set_book_rawid");
				String add_book_rawid = (String) curriculum.get("add_book_rawid");
				req.setAttribute("selectClassBookList", bookList(req, res, set_book_rawid, add_book_rawid, "'N','O'"));
				req.setAttribute("classBookList", bookList(req, res, set_book_rawid, add_book_rawid, "'U'"));
				returnURL = returnURL + "?set_book_rawid="+set_book_rawid+"&add_book_rawid="+add_book_rawid; 
			} catch (Exception e) {
				log.error(e);
			}
		} else if (method.equals("insertClass")) {
			SQLClassAction classAction = new SQLClassAction();
			
			String class_name  = req.getParameter("class_name");
			String tutor_rawid = req.getParameter("tutor_rawid");
			String multiClass = "N";
			String gradeList = req.getParameter("gradeList");
			String description =req.getParameter("description");
			//중복체크
			if(classAction.checkClassNameDuplication(class_name,academy_rawid)==1) {
				req.setAttribute("RESULT_MSG","이미 등록된 학급이 있습니다.");
				req.setAttribute("LOCATION",returnURL);
				returnURL ="/common/resultNaction.jsp";
			}else {
		    	int iResult = 0;
		    	// multiClass is always "N" here. The int returned by createClass is exposed to the
		    	// page as insert_rawid.
		    	iResult = classAction.createClass(academy_rawid, class_name, tutor_rawid, description, "", "", gradeList, user_type, user_rawid,multiClass,"","","","");
		    	req.setAttribute("insert_rawid", iResult);				
			}
			
		}else if (method.equals("viewClass")) {
			LinkedList<Object> viewClass = new LinkedList<Object>();
			try {
				viewClass = dao.viewClass(CommonUtil.voidNull(req.getParameter("class_rawid")));
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("viewClass", viewClass);
		} else if (method.equals("insertBookClass")) {
			// Loads the same class detail as the viewClass branch; only the method name differs.
			LinkedList<Object> viewClass = new LinkedList<Object>();
			try {
				viewClass = dao.viewClass(CommonUtil.voidNull(req.getParameter("class_rawid")));
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("viewClass", viewClass);
		} else if (method.equals("selectKeepList")) {
			LinkedList<Object> selectClassList = new LinkedList<Object>();
			String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
			try {
				// Without a my_class parameter the user rawid is cleared, and the list is
				// requested with the "V" flag, unlike the selectClassList branch, which passes "".
				if(CommonUtil.voidNull(req.getParameter("my_class")).equals("")) {
					user_rawid = "";
				}
				selectClassList = dao.selectClassList(academy_rawid, user_rawid, "V", sortKey);
				
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("selectClassList", selectClassList);
		} else if (method.equals("curriClassBookLink")) {
			LinkedList<Object> list = new LinkedList<Object>();
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
			try {
				// The reply is "success" unless the DAO throws.
				dao.curriClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, set_book_rawid);
				forward.setReturnStr("success");
			} catch (Exception e) {
				log.error(e);
				forward.setReturnStr("fail");
			}
		} else if (method.equals("bookHstList")) {
			LinkedList<Object> bookHstList = new LinkedList<Object>();
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
			
			try {
				bookHstList = dao.bookHstList(academy_rawid, class_rawid, sortKey);
			} catch (Exception e) {
				log.error(e);
			}
			req.setAttribute("bookHstList", bookHstList);
		} else if (method.equals("addClassBookList")) {
			LinkedList<Object> list = new LinkedList<Object>();
			try {
				String cmd_pop = CommonUtil.voidNull(req.getParameter("cmd_pop"));
				String class_rawid_pop = CommonUtil.voidNull(req.getParameter("class_rawid_pop"));
				String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
				list = dao.addClassBookList(academy_rawid, class_rawid_pop, cmd_pop, sortKey);
			} catch (Exception e) {
				log.error(e);
			}
			// bookCnt mirrors the list size, so it is 0 when the DAO threw.
			req.setAttribute("bookCnt", list.size());
			req.setAttribute("selectBookList", list);
		} else if (method.equals("checkClassBookLinkMstCurriBookRawid")) {
			String book_rawid = CommonUtil.voidNull(req.getParameter("class_book_rawid"));
			String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
			JSONObject result = new JSONObject();
			result = dao.getClassBookLinkMstCurriGroupRawidToCurriLevelCdA(book_rawid, academy_rawid, class_rawid);
			forward.setReturnStr(result.toString());
		}  else if (method.equals("curriGroupList")) {
			
			req.setAttribute("list", curriGroupList(req, res));	//staff 과목별 커리그룹명 
			LinkedList list = curriGroupInfo(req ,res);
			req.setAttribute("info", list);	//staff 커리그룹info
			String curri_category_cd = "";
			// Each pass overwrites curri_category_cd, so the last row's value is the one used for
			// the company lookup; an empty list leaves it "".
			for(int i =0;i<list.size();i++){
				LinkedHashMap temp = (LinkedHashMap) list.get(i);
				curri_category_cd = temp.get("curri_category_cd").toString();
				
			}
			try {
				req.setAttribute("companyInfo",dao.curriCompanyInfo(academy_rawid, curri_category_cd, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("curriInsertList")) {
			NewClassDAO dao1 = new NewClassDAO();
			try {
				LinkedList list = dao1.curriInsertList(req,academy_rawid);
				req.setAttribute("list", list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(method.equals("curriGroupStep")) {
			NewClassDAO newClassDao = new NewClassDAO();
			String curri_level_cd = CommonUtil.voidNull(req.getParameter("curri_level_cd"));
			String curri_category_cd = CommonUtil.voidNull(req.getParameter("curri_category_cd"));
			String curri_level_type_cd  = CommonUtil.voidNull(req.getParameter("curri_level_type_cd"));
			
			System.out.println("curri_level_type_cd :: "+curri_level_type_cd);
			
			try {
				// The same NewClassDAO query runs twice: once filtered by curri_level_cd for the
				// book list, and once with an empty level for the reference information.
				req.setAttribute("curriList",newClassDao.curriBookList(curri_category_cd, academy_rawid, curri_level_cd,curri_level_type_cd));//step 0단계 책 구성 List
				req.setAttribute("curriInfo",newClassDao.curriBookList(curri_category_cd, academy_rawid, "",curri_level_type_cd));//step 0단계 책구성 기준정보
				req.setAttribute("companyInfo",dao.curriCompanyInfo(academy_rawid, curri_category_cd, curri_level_cd));//step 0단계 책구성 기준정보 data
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(method.equals("getClassUseBook")){
			try{
				NewClassDAO newClassDao = new NewClassDAO();
				LinkedList<Object> rowset =newClassDao.getGradeInfo(CommonUtil.voidNull(req.getParameter("curri_mst_rawids")));			
				req.setAttribute("selectGradeLength", rowset.size());
				req.setAttribute("gradeInfo",rowset);
				// s_user_id is only filled in the AC/N session configuration; in the other
				// configuration this call receives an empty string.
				req.setAttribute("class_info_book_count",newClassDao.getClassUseBook(academy_rawid, user_type, s_user_id));		//classUseBook
				req.setAttribute("calendarInfo",newClassDao.counselingMonth(req));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(method.equals("getCurriGrade")){
			try{
				NewClassDAO newClassDao = new NewClassDAO();
				String grade_check = CommonUtil.voidNull(req.getParameter("grade_check"));
				String curri_mst_rawids = CommonUtil.voidNull(req.getParameter("curri_mst_rawids"));
				String p_grade_code = CommonUtil.voidNull(req.getParameter("p_grade_code"));
				String now_day = CommonUtil.voidNull(req.getParameter("now_day"));
				LinkedList<Object> gradeInfo = new LinkedList<Object>();
				
				gradeInfo=newClassDao.getGrade_info(curri_mst_rawids);
				req.setAttribute("selectGradeLength", gradeInfo.size());
				req.setAttribute("gradeInfo",gradeInfo);
				req.setAttribute("class_info_book_count",newClassDao.getClassUseBook(academy_rawid, user_type, s_user_id));		//classUseBook
				req.setAttribute("calendarInfo",newClassDao.counselingMonth(req));
				req.setAttribute("curri_mst_rawids", curri_mst_rawids);	
				req.setAttribute("p_grade_code", p_grade_code);	
				req.setAttribute("now_day", now_day);	
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(method.endsWith("getSelectCurriBook")){
			try{
				NewClassDAO newClassDao = new NewClassDAO();
				req.setAttribute("curriBookLIst",newClassDao.getCurriBookList(CommonUtil.voidNull(req.getParameter("curriMstRawid"))));				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(method.endsWith("serachAcademyMakeCurri")){
			try{
				NewClassDAO newClassDao = new NewClassDAO();
				// The returned value is not stored; the page only receives an empty curriBookLIst
				// attribute.
				newClassDao.searchAcademyMakeCurri(academy_rawid);
				req.setAttribute("curriBookLIst","");				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Every branch that did not return early ends here, with a forward (not a redirect) to
		// returnURL in whatever form the branch left it.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
	/**
	 * 판매용 교재 추가 및 재정렬, 검색버튼 클릭
	 * */
	public void selectBookList(HttpServletRequest req, HttpServletResponse res, String index) {
		// Builds the working book rawid list. With excel=Y the incoming set list is dropped. When
		// the set list is empty or book_add is Y, the books of curri_book_group_rawid and then
		// keyValue are appended to both set and add. For example, set "1,2", add "", group books
		// "5,6" and keyValue "7" give set "1,2,5,6,7" and add "5,6,7".
		LinkedList<Object> selectBookList = new LinkedList<Object>();
		String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
		String add_book_rawid = CommonUtil.voidNull(req.getParameter("add_book_rawid"));
		String temp_set_book_rawid = "";
		
		String curri_book_group_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
		String keyValue = CommonUtil.voidNull(req.getParameter("keyValue"));
		String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
		String excel = CommonUtil.voidNull(req.getParameter("excel"));
		String book_add = CommonUtil.voidNull(req.getParameter("book_add"));
		if (excel.equals("Y")) {
			set_book_rawid = "";
		}
		if (set_book_rawid.equals("") || book_add.equals("Y")) {
			if(!curri_book_group_rawid.equals("")){
				LinkedList<LinkedHashMap<Object,Object>> temp = new LinkedList<LinkedHashMap<Object,Object>>();
				NewClassDAO dao1 = new NewClassDAO();
				try{
					temp = dao.getBookCd(curri_book_group_rawid,dao1);
					temp_set_book_rawid =dao.CurriBookGroupRawidToBookRawid(temp,academy_rawid);
				}catch(Exception e){
					e.printStackTrace();
				}
				curriculum.put("curri_book_group_rawid", curri_book_group_rawid);
			}
			if(!keyValue.equals("")){
				// A comma is added only when earlier IDs exist, so a keyValue on its own gives no
				// leading comma.
				if(temp_set_book_rawid.length()>0)temp_set_book_rawid +=",";
				temp_set_book_rawid += keyValue;
				curriculum.put("keyValue",keyValue);
			}
			
			
			if (set_book_rawid.length() > 0) set_book_rawid+=",";
			set_book_rawid += temp_set_book_rawid;
			
			if (add_book_rawid.length()>0) add_book_rawid+=",";
			add_book_rawid += temp_set_book_rawid;
		}
		// With index "add", the book_rawid_list saved by searchBookRawid is appended to
		// set_book_rawid; for example, set "5" and a saved list "11,12" give "5,11,12".
		if (index.equals("add")) {
			if (curriculum.get("book_rawid_list") != null) {
				temp_set_book_rawid = "";
				temp_set_book_rawid += (String) curriculum.get("book_rawid_list");
			
			
				if (set_book_rawid.length() > 0) set_book_rawid+=",";
				set_book_rawid += temp_set_book_rawid;
			}
		}
		// An empty set list is not stored, so the query below reuses whatever set_book_rawid a
		// previous request left in the session map.
		if (!set_book_rawid.equals("")) {
			curriculum.put("set_book_rawid", set_book_rawid);
		}
		try {
			// The DAO is queried with the session value, not the local variable, which is why the
			// put above must come first.
			String book_rawid_list = (String) curriculum.get("set_book_rawid");
			selectBookList = dao.selectBookList(academy_rawid, book_rawid_list, sortKey);
		} catch (Exception e) {
			log.error(e);
		}
		req.setAttribute("bookCnt", selectBookList.size());
		req.setAttribute("selectBookList", selectBookList);
		// Only add_book_rawid is passed on to the page through the query string; the set list
		// stays in the session.
		returnURL = returnURL +"?add_book_rawid="+add_book_rawid;
	}
	/**
	 * 판매용 교재 삭제
	 * */
	public void deleteBookList(HttpServletRequest req, HttpServletResponse res) {
		// Unlike selectBookList, this queries the DAO with the request's set_book_rawid directly;
		// when that is empty, the session map is left unchanged and the empty list is passed to
		// the DAO.
		LinkedList<Object> selectBookList = new LinkedList<Object>();
		String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
		String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
		String excel = CommonUtil.voidNull(req.getParameter("excel"));
		if (excel.equals("Y")) {
			set_book_rawid = "";
		}
		if (!set_book_rawid.equals("")) {
			curriculum.put("set_book_rawid", set_book_rawid);
		}
		try {
			selectBookList = dao.selectBookList(academy_rawid, set_book_rawid, sortKey);
		} catch (Exception e) {
			log.error(e);
		}
		req.setAttribute("bookCnt", selectBookList.size());
		req.setAttribute("selectBookList", selectBookList);
	}
	
	
	/**
	 * Returns the DAO's curriculum group list, or an empty list if the DAO throws.
	 */
	public LinkedList curriGroupList(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> selectBookList = new LinkedList<Object>();
		
		try {
			selectBookList = dao.curriGroupList(req, academy_rawid);
		} catch (Exception e) {
			log.error(e);
		}
		return selectBookList;
	}
	
	
	/**
	 * Same pattern as curriGroupList for the group info rows; the curriGroupList branch reads
	 * curri_category_cd from each row.
	 */
	public LinkedList curriGroupInfo(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> selectBookInfo = new LinkedList<Object>();
		try {
			selectBookInfo = dao.curriGroupInfo(req, academy_rawid);
		} catch (Exception e) {
			log.error(e);
		}
		return selectBookInfo;
	}
	
	/**
	* 리스트 -> 학급생성 (학급생성-> 판매가능 교재선택) 
	*/
	public void bookAddList(HttpServletRequest req, HttpServletResponse res) {
		// Like the book_add path of selectBookList, but unconditional: group books and keyValue
		// are always appended to both lists. Both keys are always written to the session map, even
		// when empty, because bookAddClassList reads them back right after this call.
		String set_book_rawid = CommonUtil.voidNull(req.getParameter("set_book_rawid"));
		String add_book_rawid = CommonUtil.voidNull(req.getParameter("add_book_rawid"));
		String curri_book_group_rawid = CommonUtil.voidNull(req.getParameter("curri_book_group_rawid"));
		String keyValue = CommonUtil.voidNull(req.getParameter("keyValue"));
		String temp_set_book_rawid = "";
		if(!curri_book_group_rawid.equals("")){
			LinkedList<LinkedHashMap<Object,Object>> temp = new LinkedList<LinkedHashMap<Object,Object>>();
			NewClassDAO dao1 = new NewClassDAO();
			try{
				temp = dao.getBookCd(curri_book_group_rawid, dao1);
				// If resolving the group to book rawids fails, only keyValue, if any, is appended,
				// but the group rawid is still recorded in the session map.
				temp_set_book_rawid = dao.CurriBookGroupRawidToBookRawid(temp,academy_rawid);
			}catch(Exception e){
				e.printStackTrace();
			}
			curriculum.put("curri_book_group_rawid",curri_book_group_rawid);
		}
		if(!keyValue.equals("")){
			if(temp_set_book_rawid.length()>0) temp_set_book_rawid +=",";
			temp_set_book_rawid += keyValue;
			curriculum.put("keyValue", keyValue);
		}
		
		if (set_book_rawid.length() > 0) set_book_rawid+=",";
		set_book_rawid += temp_set_book_rawid;
		
		if (add_book_rawid.length()>0) add_book_rawid+=",";
		add_book_rawid += temp_set_book_rawid;
		
		curriculum.put("set_book_rawid", set_book_rawid);
		curriculum.put("add_book_rawid", add_book_rawid);
	}
	
	/**
	 * Fetches class books filtered by the given state list, combining the set and add lists passed
	 * in with del_rawid_list, class_rawid, cmd and sortKey from the request. It returns an empty
	 * list when the DAO throws.
	 */
	public LinkedList bookList(HttpServletRequest req, HttpServletResponse res, String set_book_rawid, String add_book_rawid, String state) {
		LinkedList<Object> list = new LinkedList<Object>();
		String del_rawid_list = CommonUtil.voidNull(req.getParameter("del_rawid_list"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
		String step = CommonUtil.voidNull(req.getParameter("step"));
		String sortKey = CommonUtil.voidNull(req.getParameter("sortKey"));
		try {
			list = dao.selectClassBookList(academy_rawid, class_rawid, state, set_book_rawid, add_book_rawid, del_rawid_list, cmd, sortKey);
		} catch (Exception e) {
			log.error(e);
		}
		return list;
	}
	
}
