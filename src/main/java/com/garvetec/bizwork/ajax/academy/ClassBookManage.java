/*
 * Serves ajax requests from the class book selection popup, choosing a branch by the method
 * request parameter and returning XML in an AjaxWrapper. It first takes user type, user rawid and
 * academy rawid from session attributes. When the custom.sitemapYN property is "Y" and a
 * SessionInfo is stored in the session, those three values are replaced from it. Most branches
 * pass request parameters and the academy rawid to SQL helper classes that build the XML. The two
 * save branches run the class-book, user-book and bought-book steps on one SQLClassManager and
 * report the result of its commitJOB through a SCRIPT element. A method value that matches no
 * branch returns the wrapper with no XML set.
 */
package com.garvetec.bizwork.ajax.academy;

import com.garvetec.bizwork.academy.sql.SQLClassManager;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookManage;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookSelectManage;
import com.garvetec.bizwork.ajax.academy.sql.SQLClassInfo;
import com.garvetec.bizwork.ajax.academy.sql.SQLCurriculumManage;
import com.garvetec.bizwork.ajax.common.sql.SQLCompanyManager;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * <PRE>
 * <B>
 * Class BookManage.java
 * </B>
 * </PRE>
 */
public class ClassBookManage implements AjaxCommand
{
	// 요청 값을 XML 속성에 넣기 전에 특수문자를 이스케이프한다.
	private static String escapeXml(String value)
	{
		// A null value becomes the text "null", the same result plain string concatenation would
		// give.
		if (value == null)
			return "null";
		// The ampersand is replaced first so that the entities produced by the later replacements
		// are not escaped again; for example a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res)
	{
		AjaxWrapper	wrap		= new AjaxWrapper();
		
		// The property must be present because equals is called on its value.
		String sitemap = AppConfig.getInstance().getProperty("custom.sitemapYN");
		
		HttpSession session	= req.getSession();
		
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		
		if(sitemap.equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			
			user_type 	= sessionInfo.getUserType();
			// The SessionInfo ids are integers and are converted to text so both sources give the
			// same String values used below.
			user_rawid 	= Integer.toString(sessionInfo.getUserRawid());
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}
		
		String method = req.getParameter("method");


		// Only user_type is checked. Without it, the reply is a script that shows a message, sends
		// the opener to the site root and closes the popup.
		if (user_type == null)
		{
			StringBuilder xml = new StringBuilder();
			
			xml.append("<RESULT>\n");
			xml.append("	<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"opener.location.href='/'; self.close(); \" />\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			return wrap;
		}
		
		SQLBookManage manage = new SQLBookManage();


		// 반별 사용도서 수정 팝업창에서 사용하는 자바스크립트 소스에 특정 값을 Hidden으로 정의해놓고,
		// 그 값들을 이곳에 넘겨야 그 값들을 재활용할 수 있지만..
		// 딱히 Hidden으로 넘길 필요가 없는 상황이면 바로 쿼리 돌려서 XML에 값을 던지는 식으로 한다. 
		
		// 1. 반 정보를 읽어온다.
		if (method.equals("get_class_info"))
		{
			SQLClassInfo classInfo	= new SQLClassInfo();
			
			String class_rawid	= req.getParameter("class_rawid");
			
			// Returns the XML built from the class row for class_rawid.
			wrap.setXML(classInfo.getClassInfoToXML(class_rawid));
		}

		
		// 2. 과목, 레벨, 학습형태, 구분 코드 모두 그대로 넘겨서 XML에 추가한다.
		//    이걸 그대로 XSLT로 집어넣어주면 조회 조건 수정창에도 바로 적용이 되는 구조를 가진다. 
		else if (method.equals("update_condition"))
		{
			// The four currently selected codes are echoed back, escaped, as attributes of
			// SELECTED so that the XSLT can preselect them.
			String company_cd	= req.getParameter("company_cd");
			String level_cd		= req.getParameter("level_cd");
			String div_cd		= req.getParameter("div_cd");
			String study_type_cd = req.getParameter("study_type_cd");
			
			StringBuilder xml	= new StringBuilder();
			
			SQLBookSelectManage conditionMgr = new SQLBookSelectManage();
			
			xml.append("<RESULT>\n");
			xml.append("	<SELECTED"
					+" company_cd=\""+escapeXml(company_cd)+"\""
					+" level_cd=\""+escapeXml(level_cd)+"\""
					+" div_cd=\""+escapeXml(div_cd)+"\""
					+" study_type_cd=\""+escapeXml(study_type_cd)+"\"" + " />\n");
			// Each option list is narrowed by the other selections and leaves out its own code.
			// The division list takes only company and level, and the study type list takes
			// company, level and division.
			xml.append(conditionMgr.getCompanyListToXML(academy_rawid, level_cd, div_cd, study_type_cd));
			xml.append(conditionMgr.getSMLevelListToXML(academy_rawid, company_cd, div_cd, study_type_cd));
			xml.append(conditionMgr.getDivisionListToXML(academy_rawid, company_cd, level_cd));
			xml.append(conditionMgr.getStudyTypeToXML(academy_rawid, company_cd, level_cd, div_cd));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
		}
		
		
		// 3. 조회조건을 기반으로 교재 목록을 조회해서 반환한다.
		//    조회조건은, 왼쪽 설정 값 HTML 안에 다 명시해놨으므로.. 이걸 이용하도록 한다.
		else if (method.equals("get_left_book_list"))
		{

			String level_order = req.getParameter("level_order");
			
			// mode must be present. With "curri" the left list comes from the curriculum by
			// course, level and study type codes; any other value lists books by company, level,
			// division and the study_type parameter, which is named differently from study_type_cd
			// above.
			if (req.getParameter("mode").equals("curri")) {
				
				SQLCurriculumManage curriManage = new SQLCurriculumManage();
				String course_cd		= req.getParameter("course_cd");
				String ys_level_cd		= req.getParameter("ys_level_cd");
				String ys_study_type_cd	= req.getParameter("ys_study_type_cd");
				
				wrap.setXML(curriManage.getLeftBookListToXML(academy_rawid, course_cd, ys_level_cd, ys_study_type_cd, level_order));
				
			} else {
				
				SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
				
				String company_cd	= req.getParameter("company_cd");
				String level_cd	= req.getParameter("level_cd");
				String div_cd	= req.getParameter("div_cd");
				String study_type = req.getParameter("study_type");
				
				wrap.setXML(bookSearch.getLeftBookListToXML(academy_rawid ,company_cd, level_cd, div_cd, study_type, level_order));
			}
		}
		
		
		// 4. 기존에 설정한 수강도서 목록 가지고 온다.
		else if (method.equals("get_right_book_list"))
		{
			SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
			
			String class_rawid = req.getParameter("class_rawid");
			
			// Lists the books already set for the class, which fill the right-hand list.
			wrap.setXML(bookSearch.getRightBookListToXML(academy_rawid, class_rawid));
		}
		
		else if (method.equals("add_book"))
		{
			
			// The selected book's id arrives in the book_rawid parameter.
			String select_book_rawid	= req.getParameter("book_rawid");
			String class_rawid	= req.getParameter("class_rawid");

			SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
			
			wrap.setXML(bookSearch.getAddBookListToXML(select_book_rawid, class_rawid));
			
		}
		
		else if (method.equals("check_company_count"))
		{
			String company_list = req.getParameter("company_list");
			
			SQLBookSelectManage bookSelect = new SQLBookSelectManage();
			
			wrap.setXML(bookSelect.getBillCompanyCountToXML(company_list));
			
		}
		
		else if (method.equals("check_company_cnt")) {
			
			String class_rawid = req.getParameter("class_rawid");
			String company_list = req.getParameter("company_list");
			String user_list = req.getParameter("user_list");
			
			SQLBookSelectManage bookSelect = new SQLBookSelectManage();
			
			// Passes user_list before company_list, in a different order from how they are read.
			wrap.setXML(bookSelect.getUserPartnerCount(class_rawid, user_list, company_list));
		}
		
		else if (method.equals("check_company_cnt2")) {
			
			String company_list = req.getParameter("company_list");
			String class_rawid = req.getParameter("class_rawid");
			String user_list = req.getParameter("user_list");
			
			SQLBookSelectManage bookSelect = new SQLBookSelectManage();
			
			// Same inputs as check_company_cnt, with the academy rawid added as the last argument.
			wrap.setXML(bookSelect.getUserUsePartnerCount(class_rawid, user_list, company_list, academy_rawid));
		}
		
		else if (method.equals("check_save_yn"))
		{
			SQLBookManage bookManage = new SQLBookManage();
			
			String class_rawid = req.getParameter("class_rawid");
			String user_list = req.getParameter("user_list");
			String multi_class = req.getParameter("multi_class");
			String company_list = req.getParameter("company_list");
			
			// An empty company_list is replaced with two single quotes before being passed to
			// checkCompanyCount.
			if(company_list.equals(""))
				company_list = "''";			
			
			wrap.setXML(bookManage.checkCompanyCount(class_rawid, user_list, multi_class, company_list));
			
			
		}
		
		// 5. 수강도서를 최종적으로 저장한다.
		// 6. 수강 도서가 적용된 학생들에게 사용회원 등록, 사용자별 구입도서 등록을 자동으로 처리해주도록 한다.
		else if (method.equals("save_class_book"))
		{
			String class_rawid	= req.getParameter("class_rawid");
			String book_list	= req.getParameter("book_list");
			String period_list	= req.getParameter("period_list");
			// A missing curri_book_rawid is passed as an empty string.
			String curri_book_rawid = ( (req.getParameter("curri_book_rawid") == null) ? "" : req.getParameter("curri_book_rawid") );
			
			StringBuilder	xml	= new StringBuilder();
			
			SQLClassManager	classMgr	= new SQLClassManager();
			ResponseWriter writer = new ResponseWriter();
			
			// The three steps must run in this order on the same classMgr, and none of their
			// results are checked here; the outcome is decided only by commitJOB below.
			classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
			classMgr.manageUserBookLink(academy_rawid, user_type, user_rawid, class_rawid);
			classMgr.manageUserBuyBook(class_rawid, user_type);
			
			xml.append("<RESULT>\n");

			// Only a return of exactly 1 from commitJOB reports success and closes the popup. The
			// error script here does not close it.
			if (classMgr.commitJOB() == 1)
			{
				xml.append("	<SCRIPT msg=\"사용도서 수정이 완료되었습니다.\" action=\"self.close();\" />\n");
			}
			else
			{
				xml.append("	<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" />\n");
			}
			
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
		}
		
		// == 결제여부 확인 후 수강도서 지정 == //
		else if (method.equals("save_class_book2"))
		{
			// Book selection is saved only after setUsersCoupon succeeds.
			String class_rawid	= req.getParameter("class_rawid");
			String book_list	= req.getParameter("book_list");
			String period_list	= req.getParameter("period_list");
			
			StringBuilder	xml	= new StringBuilder();
			
			SQLClassManager	classMgr	= new SQLClassManager();
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			
			String curri_book_rawid = ( (req.getParameter("curri_book_rawid") == null) ? "" : req.getParameter("curri_book_rawid") );
			
			int iResult	= 0;
		
			// setUsersCoupon must return exactly 1, with an empty string as its fifth argument,
			// before the class-book, user-book and bought-book steps run.
			if((iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, "", book_list, period_list)) == 1)
			{
				classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
				classMgr.manageUserBookLink(academy_rawid, user_type, user_rawid, class_rawid);
				classMgr.manageUserBuyBook(class_rawid, user_type);
			}
			
			xml.append("<RESULT>\n");

			// Because of short-circuit evaluation, commitJOB is called only when iResult is 1.
			// When iResult is 0, the error script is written and the iResult request attribute is
			// set to "0".
			if (iResult == 1 && classMgr.commitJOB() == 1)
			{
				xml.append("	<SCRIPT msg=\"사용도서 수정이 완료되었습니다.\" action=\"self.close();\" />\n");	
				// 결제팝업창 true
				req.setAttribute("iResult", "1");
			}
			else
			{
				// Unlike save_class_book, the error script here also closes the popup.
				xml.append("	<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"self.close();\" />\n");
				// 결제팝업창 false
				req.setAttribute("iResult", "0");
			}
			
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
		}
	
		else if (method.equals("get_company_list"))
		{
			SQLCompanyManager companyList = new SQLCompanyManager();
			
			// Lists the companies available to the academy.
			wrap.setXML(companyList.getCompanyListToXML(academy_rawid));
		}
		
		else if (method.equals("getCurriculumList"))
		{
			SQLCurriculumManage curriList = new SQLCurriculumManage();
			
			// Lists curricula for the given course_type.
			wrap.setXML(curriList.getCurriculumListToXML(req.getParameter("course_type")));
		}
		
		else if (method.equals("getLevel"))
		{
			SQLCurriculumManage curriList = new SQLCurriculumManage();
			
			// Lists the levels of the given course code.
			wrap.setXML(curriList.getCurriculumLevelForRegularToXML(req.getParameter("course_cd")));
		}
		
		else if (method.equals("getCurriStudyType"))
		{
			SQLCurriculumManage curriList = new SQLCurriculumManage();
			
			// Lists study types for a course and level.
			wrap.setXML(curriList.getCurriculumStduyTypeToXML(req.getParameter("course_cd"), req.getParameter("ys_level_cd")));
		}
		
		else if (method.equals("get_level_list"))
		{
			SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
			
			// Takes no filters, unlike the filtered level list used by update_condition.
			wrap.setXML(bookSearch.getSMLevelListToXML());
		}
		
		else if (method.equals("get_div_list"))
		{
			SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
			
			String company_cd	= req.getParameter("company_cd");
			String book_level	= req.getParameter("book_level");
			
			// The level filter arrives as book_level here rather than as level_cd.
			wrap.setXML(bookSearch.getDivisionListToXML(academy_rawid, company_cd, book_level));
		}
		
		else if (method.equals("get_study_type"))
		{
			SQLBookSelectManage	bookSearch	= new SQLBookSelectManage();
			
			String div_cd		= req.getParameter("div_cd");
			
			// Filters study types by academy and division only.
			wrap.setXML(bookSearch.getStudyTypeToXML(academy_rawid, div_cd));
		}

		return wrap;
	}

}
