/*
 * Handles the academy class-management screens. execute checks the session, resolves the caller's
 * academy id, and uses the "method" request parameter to pick one helper; the helper's results
 * become request attributes for the JSP path held in returnURL. Helpers read and write class,
 * membership, series, book, homework, consultation and study-setting tables through DAS2 named
 * result sets, fresh DAS3 instances, or the select method inherited from ObjectDAO. Many helpers
 * close the DAS2 they are given, and some leave named result sets open on it for the JSP, so each
 * branch in execute decides whether it closes the handle afterwards. The instance fields returnURL
 * and das3 are shared by all calls on one object: execute resets returnURL from the request, write
 * and user_modify overwrite it, and every DAS3 helper replaces das3. Membership and series changes
 * are also written as history rows to the *_TRX tables, alongside the deletes and inserts on the
 * matching *_MST tables.
 */
package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Extends ObjectDAO for the select(sql, list) helper used by getTutorList, getGradeList and the
 * init2013 branch, and fulfils Command through execute, which returns the ActionForward describing
 * where the request goes next.
 */
public class AcademyClassAction extends ObjectDAO implements Command{

	/**
	 * Source label passed to Exception_Error_Print.error_print by the helpers that log through it;
	 * other helpers pass getClass().getName() instead.
	 */
	String err_file     = "com.mit.smeng.academy.AcademyClassAction.java";
	/**
	 * Forward target for the current request. Because it is an instance field rather than a local,
	 * execute reloads it from the "returnURL" parameter on every call. write and user_modify
	 * replace it with the incoming returnURL plus a homework_chk query part before execute
	 * forwards.
	 */
	String returnURL   = "";
	/**
	 * log4j logger for the DAS3-based query helpers, which log an exception here and then return
	 * whatever rowset they had, usually the empty list they started with.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced by a new DAS3 for the configured database at the start of each DAS3 helper, so its
	 * value after a call belongs to whichever helper ran last.
	 */
	protected DAS3			das3  = null;
	/**
	 * Nothing in this class assigns this field after its null initializer, and neither constructor
	 * sets it. The helpers that pass conn to das3.select therefore pass the same null that others
	 * pass literally.
	 */
	protected Connection	conn = null;
	
	/**
	 * Hands the DAS3 and connection to ObjectDAO; the das3 and conn fields declared in this class
	 * are not touched here.
	 */
	public AcademyClassAction(DAS3 das3, Connection conn) {
		super(das3,conn);
	}
	
	public AcademyClassAction(){}
	
	/**
	 * Entry point for every request. It sets UTF-8 decoding, resolves the user type, user id and
	 * academy id, turns away non-administrators, then runs the branch matching "method". Branches
	 * set request attributes and usually returnURL, and they share the one DAS2 created for the
	 * request. Any exception escaping a branch is caught at the end and turns the forward into the
	 * class write page with an error message.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{		
		try
		{	
			// Must run before the first getParameter call, because the servlet container fixes the
			// body encoding once parameters are parsed. Otherwise Korean form values would decode
			// with the default charset.
			req.setCharacterEncoding("utf-8");		
		}
		catch(UnsupportedEncodingException u)
		{
			// The failure is only printed; processing continues with the container's default
			// encoding.
			System.out.println(u);
			
		}	
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();

		// SessionInfo is optional. When it is absent, the user type, user id and academy id come
		// from the plain session attributes read just below.
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnData = new IHashMap();		

		int academy_rawid = 0;

		String method = 	req.getParameter("method");
		String user_type = 	(String)session.getAttribute("user_type");
		String rawid = 		(String)session.getAttribute("rawid");
		String aca_rawid = 	(String)session.getAttribute("academy_rawid");
		
		// When SessionInfo exists, its values replace the plain session attributes. For example, a
		// SessionInfo with attached rawid 120 makes aca_rawid "120" whatever the "academy_rawid"
		// attribute held.
		if(sessionInfo != null){
			aca_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			rawid = Integer.toString(sessionInfo.getUserRawid());
			
			user_type 		= sessionInfo.getUserType();		
		}

		String sql = "";

		returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		
		String viewURL = req.getParameter("viewURL");
	    
		// With the site map enabled and no returnURL given, the configured template path becomes
		// the default forward target.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && returnURL.equals(""))	returnURL = AppConfig.getInstance().getTemplatePath(); 
		// A returnURL containing "..", "%", or WEB-INF or META-INF in any letter case is discarded
		// in favour of the template path. For example, "/class/../WEB-INF/x.jsp" and
		// "/web-inf/a.jsp" both become the template path.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)	returnURL = AppConfig.getInstance().getTemplatePath();
		
		// No user type in either the session or SessionInfo is treated as an ended session, so the
		// request goes to the end-of-session page before any database work.
		if (user_type == null){
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

      	// An empty method value is replaced by the method1 parameter; the dispatch below compares
      	// whichever value results.
      	if(method.equals("")) method = req.getParameter("method1");

      	// Only user types "A" and "AT" pass. Any other type gets the access-denied page with an
      	// error message, and no DAS2 is opened.
      	if( !user_type.equals("A") && !user_type.equals("AT") ) //관리자, 사이트관리자가 아닌경우
      	{
			req.setAttribute("ERROR_MSG","사용할 수 없는 기능입니다." );
			forward.setRedirect(false);
			forward.setURL("/class/access_denied.jsp");
			return forward;
      	}
		
	  	try
		{
		 	// create a database connection
		 	das = new DAS2( AppConfig.getInstance().getDBName() );

			// For "AT", the academy id is looked up in tutor_mst by the tutor's own rawid; for
			// "A", the user's rawid is itself the academy id. If no tutor row matches,
			// academy_rawid stays 0.
			if (user_type.equals("AT") || user_type.equals("T") )
		 	{
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :rawid";

				columnData.put( "rawid", rawid );
				das.select( "academy_rawid", sql, columnData );

				if( das.next("academy_rawid") )
				{
					row = das.getRecord("academy_rawid");
					academy_rawid = row.getInt("ACADEMY_RAWID");
				}

				// The bind map is reused by later code, so the rawid entry is removed once the
				// lookup is done.
				columnData.clear();
			}
			else
			{
				// parseInt throws on a null or non-numeric rawid, which sends the request to the
				// outer catch.
				academy_rawid = Integer.parseInt(rawid);
			}

			//가맹점이 아닌 경우 세션 값을 사용
			if((AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) || 
			   (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N"))){
				// In the non-franchise configurations (org code "AC" or "N", each with franchise
				// code "N"), the plain session attributes overwrite what was computed above;
				// otherwise SessionInfo supplies both ids. A missing "academy_rawid" attribute
				// makes parseInt throw, and a missing SessionInfo in the other configurations
				// fails on getAttachedRawid. Both end in the outer catch.
				rawid = (String)session.getAttribute("rawid");
				academy_rawid = Integer.parseInt((String)session.getAttribute("academy_rawid"));				
			}else{
				academy_rawid = sessionInfo.getAttachedRawid();
				rawid = Integer.toString(sessionInfo.getUserRawid());
			}
		
			//학급개설
			if(method.equals("chkClassInfo")){
				// chkClassInfo writes the classList and companyList attributes. The handle is
				// closed afterwards because no result set on it is forwarded.
				chkClassInfo(req, das);
				das.close();
			//학급개설시 필요한 정보 초기화 
			}else if(method.equals("init")){
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");
				
				// init leaves the tutor_list and getGrade result sets open on das, plus studyInfo
				// for a non-empty class_rawid. The handle is not closed, so the JSP can page
				// through them by the names set below.
				init(das, academy_rawid, class_rawid);
			
				// The JSP receives the DAS2 itself under "record" and the names of its result sets
				// under the other three attributes.
				req.setAttribute("record",das);
				req.setAttribute("record_name","tutor_list");
				req.setAttribute("gradeList","getGrade");
				req.setAttribute("studyInfo","studyInfo");

				returnURL = "/class/class_i.jsp";				

			}
			else if(method.equals("init2012")){
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");
				

				
				// Runs the same queries as "init", but the rows are copied into lists of maps
				// here, so the JSP does not need the open result sets.
				init(das, academy_rawid, class_rawid);
			
				Vector<HashMap<String, String>> tutor_list = new Vector<HashMap<String, String>>();

				while(das.next("tutor_list")){
					row = das.getRecord("tutor_list");
					HashMap<String, String>  temp = new HashMap<String, String> ();
					// RAWID is read as an int and stored as its decimal string, so 57 becomes
					// "57".
					temp.put("rawid",Integer.toString(row.getInt("RAWID")));
					temp.put("name",row.getValue("NAME"));					
					
					tutor_list.add(temp);
				}

				Vector<HashMap<String, String>> gradeList = new Vector<HashMap<String, String>>();

				while(das.next("getGrade")){
					row = das.getRecord("getGrade");
					HashMap<String, String>  temp = new HashMap<String, String> ();
					temp.put("code",row.getValue("CODE"));
					temp.put("description",row.getValue("DESCRIPTION"));					
					
					gradeList.add(temp);
				}


				
				// The studyInfo result set exists only when init ran it for a non-empty
				// class_rawid, and it is read back only for cmd "U".
				if(req.getParameter("cmd")!=null){
					if(req.getParameter("cmd").equals("U")){
						Vector<HashMap<String, String>> studyInfo = new Vector<HashMap<String, String>>();

						while(das.next("studyInfo")){
							row = das.getRecord("studyInfo");
							HashMap<String, String>  temp = new HashMap<String, String> ();
							temp.put("tutor_rawid",Integer.toString(row.getInt("TUTOR_RAWID")));
							temp.put("class_name",row.getValue("CLASS_NAME"));
							temp.put("grade_cd",row.getValue("GRADE_CD"));
							temp.put("description",row.getValue("DESCRIPTION"));
							temp.put("homework_display_period",Integer.toString(row.getInt("HOMEWORK_DISPLAY_PERIOD")));
							studyInfo.add(temp);
						}							

						req.setAttribute("studyInfo",studyInfo);
					}					
				}

				req.setAttribute("tutor_list",tutor_list);
				req.setAttribute("gradeList",gradeList);				
			}
			else if(method.equals("init2013")){
				// Sets the same attributes as init2012, but the tutor and grade lists come from
				// the inherited select rather than from DAS2 result sets.
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");

				LinkedList<Object> rowset = null;
				LinkedList<Object> gradeRowset = null;



				Vector<HashMap<String, String>> tutor_list = new Vector<HashMap<String, String>>();

				Vector<HashMap<String, String>> gradeList = new Vector<HashMap<String, String>>();

				try{
					rowset = getTutorList(academy_rawid);
					gradeRowset = getGradeList();

				}catch(Exception e){}
				if(rowset.size() > 0){
					for(int i=0; i< rowset.size(); i++){
						HashMap<String, String>  temp = new HashMap<String, String> ();
						// Each row from the inherited select is a LinkedHashMap keyed by
						// lower-case column names, which is why the keys read here are "rawid" and
						// "name".
						LinkedHashMap<Object, Object>    hsdata     = (LinkedHashMap)rowset.get(i);						
						temp.put("rawid",hsdata.get("rawid").toString());
						temp.put("name",hsdata.get("name").toString());										
						tutor_list.add(temp);
					}
				}
				

				if(gradeRowset.size() > 0){
					for(int i=0; i< gradeRowset.size(); i++){
						HashMap<String, String>  temp = new HashMap<String, String> ();
						LinkedHashMap<Object, Object>    hsdata     = (LinkedHashMap)gradeRowset.get(i);						
						temp.put("code",hsdata.get("code").toString());
						temp.put("description",hsdata.get("description").toString());										
						gradeList.add(temp);
					}
				}
				

				
				if(req.getParameter("cmd")!=null){
					// The class details are loaded for cmd "U" or for cmd_tmp "S", and only when a
					// class_rawid was given. Otherwise no studyInfo attribute is set.
					if(req.getParameter("cmd").equals("U") ||  "S".equals(req.getParameter("cmd_tmp"))){
						Vector<HashMap<String, String>> studyInfo = new Vector<HashMap<String, String>>();
						LinkedList<Object> dataList = new LinkedList<Object>();
						if(!class_rawid.equals("")){
							// class_rawid is parsed as a number so that only a numeric id reaches the query
							sql = "SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, TUTOR_RAWID, CLASS_NAME,GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = " + Integer.parseInt(class_rawid.trim()) + " ";
							// The bind list stays empty because the class id is already written
							// into the SQL text.
							LinkedList<Object> studyRowset = select(sql,dataList);
							if(studyRowset.size() > 0){
								for(int i=0; i< studyRowset.size(); i++){
									HashMap<String, String>  temp = new HashMap<String, String> ();
									LinkedHashMap<Object, Object>    hsdata     = (LinkedHashMap)studyRowset.get(i);	
									temp.put("tutor_rawid",hsdata.get("tutor_rawid").toString());
									temp.put("class_name",hsdata.get("class_name").toString());
									temp.put("grade_cd",hsdata.get("grade_cd").toString());
									temp.put("description",hsdata.get("description").toString());
									temp.put("homework_display_period",hsdata.get("homework_display_period").toString());
									studyInfo.add(temp);
								}

								req.setAttribute("studyInfo",studyInfo);
							}
							
						}
						
					}
				}

				req.setAttribute("tutor_list",tutor_list);
				req.setAttribute("gradeList",gradeList);	


			}

			//반 조회
			else if(method.equals("list")){
				// classList sets the tutorList, gradeList, dicLevelList, studyList and classInfo
				// attributes; open_ClassRawid is echoed back unchanged.
				classList(das, req, user_type, rawid, Integer.toString(academy_rawid));
				req.setAttribute("open_ClassRawid",req.getParameter("open_ClassRawid"));
				das.close();
			}
			
			
			else if(method.equals("list_2")){				
				// Query id "list" builds the class list. No class id is passed, so the first class
				// in the chosen order becomes db_class_rawid.
				classList_2(das, req, user_type, rawid, Integer.toString(academy_rawid),"","list");
				req.setAttribute("open_ClassRawid",req.getParameter("open_ClassRawid"));
				das.close();
			}
			//반 정보 팝업
			else if(method.equals("classInfo")){
				String class_rawid = req.getParameter("class_rawid");
				// Query id "info" loads detail rows for the given class id, for a comma list of
				// ids, or for every class when the value is "all".
				classList_2(das, req, user_type, rawid, Integer.toString(academy_rawid),class_rawid,"info");
				req.setAttribute("open_ClassRawid",req.getParameter("open_ClassRawid"));
				das.close();
			}

			//학생선택 (서비스 종류에 따른 학생선택)
			else if(method.equals("studentSelect")){
				// multiClass is echoed as received; studentSelect sets its own multiClass
				// attribute, which can differ when it derives the mode from the class.
				req.setAttribute("multiClass", req.getParameter("multiClass"));
				req.setAttribute("user_info", studentSelect(das, req, Integer.toString(academy_rawid)));

				das.close();

			}


			//연재 시리즈 선택(상품선택 저장)
			else if(method.equals("chkSeriesCompanyCount")){
				chkSelectSeriesCompanyCount(req, das);
				das.close();
			}

			//일반학습자 교재 조회
			else if(method.equals("chk_userCompany")){
				req.setAttribute("chk_user", chk_userCompany(req, das, Integer.toString(academy_rawid)));
				das.close();
			}

			//회원 시리즈 교재 수정[번들 학생]
			else if(method.equals("userSeriesCompany")){
				req.setAttribute("chk_user", userSeriesCompany(req, das, Integer.toString(academy_rawid)));
				das.close();
			}

			//출판사 교재 리스트
			else if(method.equals("company_list")){

				// The four ids are echoed back, with a missing parameter turned into "".
				req.setAttribute("companyList", company_list(req, das, Integer.toString(academy_rawid)) );

				req.setAttribute("company_cd",	(req.getParameter("company_cd")==null)?"":req.getParameter("company_cd") );
				req.setAttribute("class_rawid",	(req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid") );
				req.setAttribute("series_rawid",	(req.getParameter("series_rawid")==null)?"":req.getParameter("series_rawid") );
				req.setAttribute("user_rawid",	(req.getParameter("user_rawid")==null)?"":req.getParameter("user_rawid") );

				das.close();
			}

			
			//단원정보 getSeriesList 
			else if(method.equals("getSeriesList")){
				req.setAttribute("seriesList", getSeriesList(req,das,academy_rawid));

				das.close();
			}

			//학급 삭제
			else if(method.equals("del_class")){
				// RESULT_MSG carries success or failure text for the result page, chosen from
				// deleteClass's boolean.
				if(deleteClass(das, req, academy_rawid, rawid, user_type)){
					req.setAttribute("RESULT_MSG","학급이 삭제 되었습니다." );
				}else{
					req.setAttribute("RESULT_MSG","학급 삭제 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

				// For org code "AC", the result page gets LOCATION set to returnURL. For other
				// orgs, LOCATION is overwritten with viewURL and a different result page is used.
				if(AppConfig.getInstance().getOrgCd().equals("AC")){
					returnURL = "/common/result.jsp";
				}else{
					req.setAttribute("LOCATION",  viewURL);
					returnURL = "/common/resultNaction.jsp";
				}

				das.close();
			}
			
			//학급개설 저장
			else if(method.equals("write")){
				// Study-step choices made on earlier screens travel in the session under
				// "studyMadeLog"; write stores them for the new class when the map exists.
				HashMap<String, ArrayList<String>> studyMadeLog = (HashMap<String, ArrayList<String>>)session.getAttribute("studyMadeLog");
				if(write(das, req, academy_rawid, rawid, user_type, studyMadeLog)){
					req.setAttribute("RESULT_MSG","학급이 생성되었습니다." );
				}else{
					req.setAttribute("RESULT_MSG","학급 생성 중 오류가 발생하였습니다." );
				}

				// LOCATION uses the returnURL that write may have just replaced, so on success it
				// carries the new class id as homework_chk.
				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";

				das.close();

			}
			//출판사 정보 수정
			else if(method.equals("series_modify")){

				// The academy id is passed as a string because series_modify writes it into the
				// SQL text.
				if( series_modify(das, req, Integer.toString(academy_rawid), user_type, rawid) )
				{
					req.setAttribute("RESULT_MSG","출판사 정보가 수정되었습니다." );
				}
				else
				{
					req.setAttribute("RESULT_MSG","처리 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";

			}

			//회원 정보 수정
			else if(method.equals("user_modify")){

				// user_modify changes returnURL on success, so LOCATION picks up its version with
				// the homework_chk value.
				if( user_modify(das, req, Integer.toString(academy_rawid),rawid, user_type) )
				{
					req.setAttribute("RESULT_MSG","학생 정보가 수정되었습니다." );
				}
				else
				{
					req.setAttribute("RESULT_MSG","처리 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";

			}

			//학급 정보 수정
			else if(method.equals("class_modify"))
			{
				// Unlike most branches, this one passes aca_rawid, the session's academy value,
				// rather than the academy_rawid resolved above.
				if( class_modify(das, req, aca_rawid) )
				{
					req.setAttribute("RESULT_MSG","학급 정보가 수정되었습니다." );
				}
				else
				{
					req.setAttribute("RESULT_MSG","처리 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";
			}
			
			//학급 정보 수정
			else if(method.equals("class_modify2012"))
			{
				// class_modify2012 reads unsuffixed parameter names, unlike class_modify, and also
				// updates the homework display period.
				if( class_modify2012(das, req, aca_rawid) )
				{
					req.setAttribute("RESULT_MSG","학급 정보가 수정되었습니다." );
				}
				else
				{
					req.setAttribute("RESULT_MSG","중복된 학급명이 있습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);
				
				// Without SessionInfo the plain result page is used. With it, LOCATION is set
				// again and the alternate result page handles the reply.
				if(sessionInfo== null)	returnURL = "/common/result.jsp";
				else{
					req.setAttribute("LOCATION",  returnURL);
					returnURL = "/common/resultNaction.jsp";					
				}
			}
			
			//ajax 방식으로 수정 
			else if(method.equals("class_modify2014"))
			{
				// The reply is a small object literal in retVal, e.g. {val:'Y'} when exactly one
				// row was updated; returnURL stays as received.
				String checkYn =""; 
				if( class_modify2014(das, req, aca_rawid) )
				{
					checkYn = "{val:'Y'}";
				}
				else
				{
					checkYn = "{val:'N'}";
				}
				
				req.setAttribute("retVal",checkYn);
			}

			// 학습내용 일괄저장
			else if(method.equals("lc_setAll"))
			{
				// lc_setAll closes das and sets its own RESULT_MSG; the forward target is still
				// the request's returnURL.
				lc_setAll(das, req, academy_rawid);
			}
			// getStudyList
			else if(method.equals("getStudyList"))
			{
				// The distinct study types stay open on das under "getStudyList" for the JSP, so
				// das is not closed here.
				getStudyList(das);
				req.setAttribute("record", das);
				req.setAttribute("record_name","getStudyList");
			}
			// getStudyStep
			else if(method.equals("getStudyStep"))
			{
				// getStudyStep first files the steps checked for the previous study type into the
				// session map, then opens the step list for the newly chosen type.
				HashMap<String, ArrayList<String>> studyMadeLog = (HashMap<String, ArrayList<String>>)session.getAttribute("studyMadeLog");
				getStudyStep(das, req, studyMadeLog);
				req.setAttribute("record", das);
				req.setAttribute("record_name","getStudyStep");
				req.setAttribute("prevStudyCD", req.getParameter("studyList"));
			}
			// saveStudyMade
			else if(method.equals("saveStudyMade"))
			{
				HashMap<String, ArrayList<String>> studyMadeLog = (HashMap<String, ArrayList<String>>)session.getAttribute("studyMadeLog");
				// Class id 0 is passed; saveStudyMade uses the class_rawid request parameter
				// instead when present, and with neither it writes nothing.
				saveStudyMade(das, req, 0, studyMadeLog, rawid, user_type);
			}
			// modifyStudyStep
			else if(method.equals("modifyStudyStep"))
			{
				// The session map is rebuilt from the class's stored steps, so editing starts from
				// the saved state rather than from whatever an earlier screen left behind.
				session.removeAttribute("studyMadeLog");
				session.setAttribute("studyMadeLog", getStudyLog(das, req));
				getStudyList(das);
				req.setAttribute("record", das);
				req.setAttribute("record_name","getStudyList");			
				if(req.getParameter("class_rawid")!=null)
					req.setAttribute("class_rawid", req.getParameter("class_rawid"));
			}
			// modifyStudyStep
			else if(method.equals("modifyStudyStep"))
			{
				session.removeAttribute("studyMadeLog");
				session.setAttribute("studyMadeLog", getStudyLog(das, req));
				getStudyList(das);
				req.setAttribute("record", das);
				req.setAttribute("record_name","getStudyList");			
				if(req.getParameter("class_rawid")!=null)
					req.setAttribute("class_rawid", req.getParameter("class_rawid"));
			}
			//숙제 즉시 확인 유저 리스트
			else if(method.equals("homeworkMgrUserList")){
				// homeworkMgrUserList returns the class members and also echoes class_rawid.
				req.setAttribute("userList", homeworkMgrUserList(das,req));
				das.close();
			}
			//숙제 정보 리스트
			else if(method.equals("getHomeworkList")){
				// getHomeworkList reads one or more user_rawid values from the request.
				req.setAttribute("homeworkList", getHomeworkList(das,req));
				das.close();
			}

			//숙제 삭제
			else if(method.equals("delHomework")){
				// Homework is only flagged as deleted with DEL_YN 'Y'; the rows remain.
				if(delHomework(das,req)){
					req.setAttribute("RESULT_MSG","선택된 숙제가 삭제되었습니다." ); 
				}
				else{
					req.setAttribute("RESULT_MSG","처리 중 오류가 발생하였습니다." );				
				}

				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";
				das.close();
			}
			// 상담등록
			else if(method.equals("consult_w"))
			{
				if( consult_w(req, das) )
				{
					req.setAttribute("RESULT_MSG","등록 되었습니다" );
				}
				else
				{
					req.setAttribute("RESULT_MSG","오류가 발생하였습니다." );
				}
	
				req.setAttribute("LOCATION",  returnURL);
	
				returnURL = "/common/result.jsp";
	
				das.close();
			}

			else if(method.equals("consult_l_new")){
	
				// The calendar and each day's class names come from consultCalendarNew, which
				// closes das itself.
				consultCalendarNew(das, req,  aca_rawid, user_type, rawid);
				
			}
			
			else if(method.equals("class_l_new")){
				
				// consultClassNew fills the "data" attribute for the chosen day and closes das
				// when done.
				consultClassNew(das, req,  aca_rawid, user_type, rawid);

			}
			else if(method.equals("ch_s")){	
				// select_class fills class_list from aca_rawid, then ch_s fills name_list for the
				// searched student name.
				select_class(das, req);
				ch_s(das, req);
				
			}
			//학급 리스트
			else if(method.equals("c_class_list") ||  method.equals("c_init")){
				// Both method names produce the same class and student lists.
				c_class_list(das, req);
			}
			
			// consult_detail_v, day_sh
			else if(method.equals("consult_detail_v") || method.equals("day_sh"))
			{
				consult_detail_v(das, req);
			}
			
			// consult_modify
			else if(method.equals("consult_modify"))
			{
				if( consult_modify(das, req) )
				{
					req.setAttribute("RESULT_MSG","수정 되었습니다" );
				}
				else
				{
					req.setAttribute("RESULT_MSG","오류가 발생하였습니다." );
				}
	
				// Instead of LOCATION, the result page gets a script string that sends the parent
				// window to returnURL.
				req.setAttribute("ACTION",  "parent.location.href='" + returnURL + "';");
	
				returnURL = "/common/resultNaction.jsp";
			}

			//삭제
			else if(method.equals("consult_delete"))
			{
				if( consult_delete(das, req) )
				{
					req.setAttribute("RESULT_MSG","삭제 되었습니다" );
				}
				else
				{
					req.setAttribute("RESULT_MSG","오류가 발생하였습니다." );
				}
	
				req.setAttribute("LOCATION",  returnURL);
	
				returnURL = "/common/result.jsp";
			}
			
			//상담
			else if(method.equals("list_E") || method.equals("list_e_consulter"))
			{
				// Both method names run the same entrance-consultation list; list_E closes das in
				// its finally block.
				list_E(das, req, aca_rawid, user_type, rawid);
			}
			
			// detail_v_e
			else if(method.equals("detail_v_e"))
			{
				detail_v_e(das, req);
			}
			
			// modify_e
			else if(method.equals("modify_e"))
			{
				modify_e(das, req);
			}

			else if(method.equals("enter_cal")){
				// A missing year or month defaults to the current one from SimpleCalendar. Both
				// helpers below open and close their own DAS2.
				SimpleCalendar calendar = new SimpleCalendar();
				String year = (req.getParameter("year") == null) ? calendar.getCurrentYear() : req.getParameter("year");
				String month = (req.getParameter("month") == null) ? calendar.getCurrentMonth() : req.getParameter("month");
		   
				req.setAttribute("enter_cal", enterConsultCalendar(aca_rawid, user_type, rawid, year, month));
				req.setAttribute("enter_name", getEnterName(aca_rawid, user_type, rawid, year, month));
			
	  			req.setAttribute("year", year);
	  			req.setAttribute("month",month);
				
			} 
			else if(method.equals("get_info"))
			{
				// getInfo writes the JSON reply directly to the response, so returnURL is emptied.
				getInfo(forward, req, res, das);
				returnURL = "";
			}
			else if (method.equals("viewResult")) { // 결과물 보기 팝업
					String class_rawid = req.getParameter("class_rawid");
					String cmd = req.getParameter("cmd");
					// getClassInfo opens its own DAS3, so das is not used in this branch.
					req.setAttribute("result", getClassInfo(class_rawid));
					req.setAttribute("class_rawid", class_rawid);
					req.setAttribute("cmd", cmd);
			}
			//학급리스트
			else if(method.equals("classList2013"))
			{
				String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
				String class_order = CommonUtil.objectNull(req.getParameter("class_order"));
				String class_order_by = "";
				
				// The request's sort key only chooses among three fixed ORDER BY strings, so its
				// text never reaches the SQL. Any unknown or missing value sorts by grade, then
				// creation date, then name.
				if(class_order.equals("s_date")){
					class_order_by = "CM.CREATE_DT, CM.CLASS_NAME,  CM.GRADE_CD ";					
				}else if(class_order.equals("s_name")){
					class_order_by = "CM.CLASS_NAME , CM.CREATE_DT,  CM.GRADE_CD ";										
				}else{
					class_order_by = "CM.GRADE_CD , CM.CREATE_DT, CM.CLASS_NAME";					
				}
				LinkedList<Object> rowset = new LinkedList<Object>();
				rowset = classList2013(req, res, academy_rawid, class_rawid, class_order_by);
				req.setAttribute("classList", rowset);
			}
			//학급정보
			else if(method.equals("classInfo2013"))
			{
				String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
				// month_yn in the session picks the monthly-billing or coupon form of the class
				// info query.
				String month_yn = CommonUtil.objectNull(session.getAttribute("month_yn"));
				
				LinkedList<Object> classInfo2014 = new LinkedList<Object>();
				LinkedList<Object> classBookInfo2014 = new LinkedList<Object>();
				classInfo2014 = sqlClassInfo2014(req, res, academy_rawid, class_rawid, month_yn);
				classBookInfo2014 = sqlClassBookInfo2014(req, res, academy_rawid, class_rawid);
				req.setAttribute("classInfo", classInfo2014);
				req.setAttribute("classBookInfo", classBookInfo2014);
			}
			//학급달력
			else if(method.equals("getCalendar"))
			{
				String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
				String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
				LinkedList<Object> classCalendarInfo = new LinkedList<Object>();
				// start_dt is expected as "YYYY-MM", the format used by both the day generator and
				// the month filters in getCalendar.
				classCalendarInfo = getCalendar(req, res, class_rawid, academy_rawid, start_dt);
				req.setAttribute("classCalendarInfo", classCalendarInfo);
				
				req.setAttribute("start_dt", start_dt);
				
			}
			//1:1 문의
			else if(method.equals("enquiry"))
			{
				LinkedList<Object> rowset = new LinkedList<Object>();
				// enquiryType selects homework, test or book rows, and the type is echoed for the
				// page.
				rowset = enquiry(req, res, academy_rawid);
				req.setAttribute("rowset", rowset);
				req.setAttribute("enquiryType", req.getParameter("enquiryType"));
			}
			
			
		}
		catch (Exception pe)
		{
     		// Any exception in a branch is printed and turns the response into the class write
     		// page with ERROR_MSG. Attributes already set by the branch remain.
     		System.out.println("Exception Error. File Name -> AcademyClassAction.java");
			System.out.println(pe);

			req.setAttribute("ERROR_MSG","처리중 오류가 발생하였습니다." );
			returnURL = "/class/class_w.jsp";
		}

		// leftmenu is echoed on every path that reaches here, and the forward is a server-side
		// dispatch, not a redirect.
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		forward.setURL(returnURL);

		return forward;

	}
	


	
	/**
	 * Returns the rows behind one calendar cell: homework, tests or book end dates for a class on
	 * subject_dt ("YYYY-MM-DD"). An unknown enquiryType leaves the list empty. A null one throws
	 * inside the try, is logged, and also yields an empty list.
	 */
	private LinkedList<Object> enquiry(HttpServletRequest req, HttpServletResponse res, int academy_rawid) {
		String enquiryType = req.getParameter("enquiryType");		
		String class_rawid = req.getParameter("class_rawid");
		String subject_dt = req.getParameter("subject_dt");
		String sql="";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		try{			
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			if(enquiryType.equals("homework")){
			 	
				// COUNT(*) OVER() repeats the total row count on every row, so 4 homework rows
				// each carry TOTAL 4. Only homework of current class members is listed, and only
				// when it is not deleted and came from a class assignment (non-null
				// CLASS_HOMEWORK_TRX_RAWID).
				sql  = "SELECT UH.RAWID, UH.TITLE, TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, BM.BOOK_NAME, COUNT(*) OVER() AS TOTAL "
							+ "FROM USER_HOMEWORK_TRX UH "
							+ "INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID "
							+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
							+ "WHERE UH.CLASS_RAWID = ? " 
							+ "AND TO_CHAR (UH.SUBJECT_DT, 'YYYY-MM-DD') = ? "
							+ "AND UH.USER_RAWID IN " 
							+ "( "
							+ "	SELECT USER_RAWID " 
							+ "	FROM CLASS_USER_LINK_MST " 
							+ "	WHERE CLASS_RAWID = ? "
							+ ") " 
							+ "AND UH.DEL_YN = 'N' "
							+ "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL "
							+ "ORDER BY BM.BOOK_NAME, UH.TITLE ";
					// Three binds in placeholder order: class, date, and class again for the
					// member subquery.
					dataList.add(class_rawid);
					dataList.add(subject_dt);
					dataList.add(class_rawid);
					rowset = das3.select(null, sql, dataList);
			}else if(enquiryType.equals("test")){
				
				// The inner query keeps one row per student quiz record. PASS_CNT adds 1 for each
				// row with a CREATE_DT, and TOTAL_CNT counts all rows of the quiz, so 3
				// submissions among 4 rows give 3 and 4. The outer GROUP BY collapses the
				// per-student rows to one per quiz.
				sql = "SELECT RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT "
						+ "FROM ( "
						+ "SELECT /*+ index(tr IDX_TESTWIZARD_QUIZ_TRX_UK1) */ "
						+ " TM.RAWID, TR.USER_RAWID, TR.CREATE_DT, TR.CLASS_RAWID, TM.TEST_DT, TM.TEST_SCOPE, SUM(NVL2(TR.CREATE_DT, 1,0)) OVER(PARTITION BY TM.RAWID) AS PASS_CNT, COUNT(TM.RAWID) OVER(PARTITION BY TM.RAWID) AS TOTAL_CNT "
						+ "FROM TESTWIZARD_QUIZ_TRX TR "
						+ "INNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID "
						+ "AND TM.ACADEMY_RAWID = ? "
						+ "AND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM-DD') = ? "
						+ "AND TM.ONLINE_YN = 'Y' "
						+ "AND TM.TEXT_BOOK_YN = 'N' "
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID "
						+ "AND CM.RAWID = ? "
						+ "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID "
						+ "INNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID "
						+ "WHERE TR.CLASS_RAWID = ? "
						+ ") GROUP BY RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT ";
				// Four binds in placeholder order: academy, date, class for the CLASS_MST join,
				// and class for the outer WHERE.
				dataList.add(Integer.toString(academy_rawid));
				dataList.add(subject_dt);
				dataList.add(class_rawid);
				dataList.add(class_rawid);
				rowset =  das3.select(null, sql, dataList);
			}else if(enquiryType.equals("book")){
				
				// Lists the books whose class link ends on the given date, with publisher name;
				// TOTAL_CNT counts links sharing the same END_DT value.
				sql = "SELECT PM.NAME AS COMPANY_NAME, BM.BOOK_NAME , TO_CHAR(CB.END_DT, 'YYYY-MM-DD') AS END_DT, COUNT(BM.RAWID) OVER(PARTITION BY CB.END_DT) AS TOTAL_CNT "
									+ "FROM CLASS_BOOK_LINK_MST CB "
									+ "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID "
									+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
									+ "WHERE CB.CLASS_RAWID = ? " 
									+ "AND TO_CHAR(CB.END_DT, 'YYYY-MM-DD') = ? ";
				dataList.add(class_rawid);
				dataList.add(subject_dt);				
				rowset =  das3.select(null, sql, dataList);
			}
			
			
		}catch(Exception e){
			logger.error(e);
		}		
		return rowset;	
	}
	
	/**
	 * Builds a month grid for one class: one row per day, with a TITLE list marking homework
	 * ("1"), tests ("2") and book end dates ("3"), joined by commas such as "1,3". The DAS3 is
	 * created before the try, so a failure there reaches the caller instead of being logged.
	 */
	private LinkedList<Object> getCalendar(HttpServletRequest req, HttpServletResponse res, String class_rawid, int academy_rawid, String start_dt) {
		LinkedList<Object>  rowset = new LinkedList<Object>();
		LinkedList<String>  dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		String sql = "";
		try{		
		// WEEK_OF_MONTH_BY_ROW places each day in a calendar row as CEIL((day + weekday of the 1st
		// - 1) / 7). If the 1st has 'D' value 4, day 5 gives CEIL(8/7) = 2. MAX over all rows
		// gives the number of rows the grid needs.
		sql= "SELECT YYYY, MM, DD, DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS, LISTAGG(TITLE, ',') WITHIN GROUP(ORDER BY TITLE) AS TITLE, MAX(WEEK_OF_MONTH_BY_ROW) OVER () AS MAX_WEEK_OF_MONTH_BY_ROW "
				+ "FROM ( "
				+ "	SELECT * "
				+ "	FROM ( "
				+ "		SELECT TO_CHAR (DAYS, 'YYYY') YYYY, "
				+ "		TO_CHAR (DAYS, 'MM') MM, "
				+ "		TO_CHAR (DAYS, 'DD') DD, "
				+ "		TO_CHAR (DAYS, 'D') DAY_OF_WEEK_NUM, "
				+ "		CEIL ((TO_NUMBER (TO_CHAR (DAYS, 'DD')) + TO_NUMBER (TO_CHAR (TRUNC (DAYS, 'MM'), 'D')) - 1) / 7) AS WEEK_OF_MONTH_BY_ROW, "
				+ "		TO_CHAR (DAYS, 'YYYY-MM-DD') TO_DAYS "
				+ "		FROM ( "
				+ "			SELECT TRUNC (TO_DATE (?, 'YYYY-MM')) + LEVEL - 1 DAYS "
				+ "			FROM DUAL "
				+ "			CONNECT BY  LEVEL <= TO_CHAR(LAST_DAY (TO_DATE (?, 'YYYY-MM')), 'DD') "
				+ "		) "
				+ "	) A, "
				+ "	( "
				+ "		SELECT TO_CHAR(DATES, 'YYYY-MM-DD') DATES, TITLE FROM ( "
				+ "		SELECT * FROM ( "
				+ "			SELECT SUBJECT_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY SUBJECT_DT) AS CNT, '1' AS TITLE "
				+ "			FROM USER_HOMEWORK_TRX "
				+ "			WHERE CLASS_RAWID = ? "
				+ "			AND TO_CHAR(SUBJECT_DT, 'YYYY-MM') = ? "
				+ "			AND USER_RAWID IN ( "
				+ "				SELECT USER_RAWID "
				+ "				FROM CLASS_USER_LINK_MST "
				+ "				WHERE CLASS_RAWID = ? "
				+ "			) "
				+ "			AND DEL_YN = 'N' "
				+ "			AND CLASS_HOMEWORK_TRX_RAWID IS NOT NULL "
				+ "			GROUP BY SUBJECT_DT, RAWID "
				+ "		) GROUP BY DATES, CNT, TITLE "
				+ "		UNION " 
				+ "		SELECT END_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY END_DT) AS CNT, '3' AS TITLE "
				+ "		FROM CLASS_BOOK_LINK_MST "
				+ "		WHERE CLASS_RAWID =  ? "
				+ "		AND TO_CHAR(END_DT, 'YYYY-MM') = ? "
				+ "		UNION "
				+ "		SELECT TO_DATE(TM.TEST_DT) AS DATES, COUNT (*) OVER () AS CNT, '2' AS TITLE "
 				+ "		FROM TESTWIZARD_QUIZ_TRX TR "
				+ "			INNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID "
				+ "			AND TM.ACADEMY_RAWID = ? "
				+ "			AND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM') = ? "
				+ "			AND TM.ONLINE_YN = 'Y' "
				+ "			AND TM.TEXT_BOOK_YN = 'N' "
				+ "			INNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID "
				+ "			AND CM.RAWID = ? "
				+ "			INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID "
				+ "			INNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID "
				+ "			WHERE TR.CLASS_RAWID = ? "
				+ "		GROUP BY TM.TEST_DT,TM.RAWID "
				+ "		) ORDER BY DATES "
				+ "	)B "
				+ "	WHERE A.TO_DAYS = B.DATES(+) "
				+ "	ORDER BY TO_DAYS "
				+ ") GROUP BY YYYY,MM,DD,DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS ";
			
			// Eleven binds in placeholder order: the month twice for the day generator; then
			// class, month and class for homework; class and month for books; academy and month
			// for tests; and class twice for the test joins.
			dataList.add(start_dt); //start_dt
			dataList.add(start_dt);
			dataList.add(class_rawid); //class_rawid
			dataList.add(start_dt); //start_dt
			dataList.add(class_rawid); //class_rawid
			dataList.add(class_rawid);
			dataList.add(start_dt); //start_dt
			dataList.add(Integer.toString(academy_rawid)); //academy_rawid
			dataList.add(start_dt);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			// Any failure is logged and the empty list is returned, so the grid is missing rather
			// than partial.
			rowset = das3.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Loads details for one class of the academy: member names, study and dictation codes, grade,
	 * active tutor, and counts of active publishers and books. The academy id is an int written
	 * into the SQL text, while class_rawid is bound.
	 */
	private LinkedList<Object> classInfo(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			// The constructor argument only sets the initial capacity; setLength(0) leaves the
			// buffer empty before the first append.
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);
			
			// The leading block is an SQL comment that tags the statement with the class name; the
			// database does not act on it.
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + "학급편성 > 학급정보*/");
			// LISTAGG used as an analytic function puts every member name of the class on each of
			// its rows, with commas turned into <br>, and DISTINCT then leaves one row per class.
			// COUNT(um.name) skips the null name of a class with no members, giving 0.
			query.append("\n    select distinct cm.rawid, cm.class_name, replace(LISTAGG(um.name,',') WITHIN GROUP (ORDER BY ROWNUM) over(partition by cm.rawid),',','<br>') name, cm1.code study_cd, cm1.name study_name, ");
			query.append("\n    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, ");
			query.append("\n    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, cm.default_study_made, cm.detail_study_made, cnt1.company_cnt,cnt2.book_cnt, ");
			query.append("\n\t COUNT(um.name) OVER (PARTITION BY CM.RAWID) USER_COUNT, CNT1.COMPANY_NAME, CNT3.BOOK_NAME  ");
			query.append("\n    from class_mst cm ");
			query.append("\n    left join class_user_link_mst cu on cu.class_rawid = cm.rawid ");
			query.append("\n    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid ");
			query.append("\n    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd ");
			query.append("\n    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd ");
			query.append("\n    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd ");
			query.append("\n    left join tutor_mst tm on tm.academy_rawid = " + academy_rawid + " and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' ");
			// cnt1 counts distinct publishers with SELECT_YN 'Y' among book links whose END_DT is
			// later than yesterday's date string, and lists their names. cnt2 counts distinct book
			// names under the same end-date rule.
			query.append("\n    left join (select count(company_cd) company_cnt ,class_rawid ");
			query.append("\n    , LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_NAME ");
			query.append("\n    from ( ");
			query.append("\n\t\t  select B.company_cd, a.class_rawid, C.NAME from CLASS_BOOK_LINK_MST a, BOOK_MST b, PARTNER_MST C ");
			query.append("\n\t\t  where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
			query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
			query.append("\n\t\t  AND C.COMPANY_CD = B.COMPANY_CD ");
			query.append("\n\t\t  and a.academy_rawid = " + academy_rawid + "");
			query.append("\n\t\t  AND C.SELECT_YN = 'Y' ");
			query.append("\n\t\t  group by B.company_cd, A.class_rawid, C.NAME ");
			query.append("\n\t\t  ) group by class_rawid) cnt1 on cnt1.class_rawid=cm.rawid ");
			query.append("\n\tleft join (select count(book_name) book_cnt ,class_rawid from ( ");
			query.append("\n\t\t  select book_name, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
			query.append("\n\t\t   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
			query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
			query.append("\n\t\t  and a.academy_rawid = " + academy_rawid + "");
			query.append("\n\t\t  group by book_name, class_rawid ");
			query.append("\n\t\t  ) group by class_rawid) cnt2 on cnt2.class_rawid = cm.rawid ");
			query.append("\n \tLEFT JOIN ( ");
            query.append("\n \tSELECT CLASS_RAWID, ");
            query.append("\n \tLISTAGG(BOOK_NAME, ', ') WITHIN GROUP (ORDER BY BOOK_NAME) BOOK_NAME ");
            query.append("\n \tFROM ( ");
            query.append("\n \tselect * from ( ");
            // ROW_NUMBER over distinct book names keeps the first five alphabetically, so
            // BOOK_NAME may list fewer titles than book_cnt counts.
            query.append("\n \tSELECT row_number() over(partition by class_rawid order by book_name) as rn, BOOK_NAME, A.CLASS_RAWID  ");
            query.append("\n \tFROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
            query.append("\n \tWHERE  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
            query.append("\n \tAND  A.BOOK_RAWID=B.RAWID ");
            query.append("\n \tAND A.ACADEMY_RAWID = " + academy_rawid);
            query.append("\n \tGROUP BY BOOK_NAME, CLASS_RAWID ");
            query.append("\n \t) where rn <= 5 ");
            query.append("\n \t) GROUP BY CLASS_RAWID   ");
            query.append("\n \t) CNT3 ON CNT3.CLASS_RAWID = CM.RAWID ");
			// Only live classes (DEL_YN 'N') of kind 'NC' in this academy are considered.
			query.append("\n    where cm.academy_rawid = " + academy_rawid + " and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' ");
			query.append("\n and cm.rawid = ?");
			dataList.add(class_rawid);
			rowset = das3.select(conn, query.toString(), dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	// Not implemented: always returns null.
	private LinkedList<Object> classUserInfo(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid) {
		return null;
	}
	
	/**
	 * Returns the unexpired book links of one class. Each row has LIMIT_YN 'Y' when END_DT falls
	 * within the next seven days, and repeats the class's publisher list and count.
	 */
	private LinkedList<Object> classBookInfo(HttpServletRequest req, HttpServletResponse res, String class_rawid) {

		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		try{
			
			String sql = "";
			// BOOK_COUNT is COUNT(*) OVER(), so every row carries the number of unexpired links.
			// COMPANY_COUNT is counted over the grouped publisher rows, so five books from two
			// publishers give 2.
			sql = "SELECT CB.CLASS_RAWID, CB.BOOK_RAWID, CB.START_DT, CB.END_DT, COUNT(*) OVER() BOOK_COUNT, BM.BOOK_NAME, \n"
					+ " CASE WHEN TO_CHAR(CB.END_DT , 'YYYY-MM-DD') <= TO_CHAR(SYSDATE + 7, 'YYYY-MM-DD')  THEN 'Y' ELSE 'N' END LIMIT_YN,  \n"
					+ "PM.COMPANY_LIST, PM.COMPANY_COUNT \n"
					+ "FROM CLASS_BOOK_LINK_MST CB \n"
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
					+ "INNER JOIN  \n"
					+ "( "
					+ "	SELECT CLASS_RAWID, LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_LIST, COMPANY_COUNT "
					+ "	FROM(    "
					+ "	SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME, COUNT(*) OVER() COMPANY_COUNT "
					+ "		FROM CLASS_BOOK_LINK_MST CB "
					+ "		INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID "
					+ "		INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
					+ "		WHERE  CB.CLASS_RAWID = ? "
					+ "		AND CB.END_DT >= SYSDATE "
					+ "		GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME "
					+ "	) GROUP BY CLASS_RAWID, COMPANY_COUNT "
					+ ") PM ON PM.CLASS_RAWID = CB.CLASS_RAWID "
					+ "WHERE  CB.CLASS_RAWID = ? "			
					+ "AND CB.END_DT >= SYSDATE \n";
							
        	// Both placeholders take the class id: one in the publisher subquery and one in the
        	// outer WHERE.
        	dataList.add(class_rawid);
        	dataList.add(class_rawid);
			rowset =  das3.select(null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
		
	/**
	 * Lists the academy's live 'NC' classes in the order given by the caller's ORDER BY text,
	 * which is appended to the SQL as is; execute only passes one of three fixed strings.
	 * NEW_GUBUN is 'NEW' when the creation date is later than the date seven days ago.
	 */
	public LinkedList<Object> classList2013(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid, String class_order_by){
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();

		das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		try{
			
			String sql = "";
			String db_class_rawid = "";
			sql = " SELECT CM.RAWID, CM.CLASS_NAME, CM.DESCRIPTION, CM.GRADE_CD, CM2.DESCRIPTION AS GRADE_NAME, TM.NAME AS TUTOR_NAME  \n"
					+ "  , TO_CHAR(CM.CREATE_DT  ,'YYYY-MM-DD') AS CREATE_DT \n"
					+ "  , CASE WHEN TO_CHAR(SYSDATE-7,'YYYY-MM-DD') < CM.CREATE_DT THEN 'NEW' "
					+ " ELSE '' END NEW_GUBUN \n"
					+  "  FROM CLASS_MST CM "
					+ " LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID \n"
					+ " LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY='GRADE_CD' \n"
					+ " AND CM2.CODE = CM.GRADE_CD \n"
					+ " WHERE CM.ACADEMY_RAWID = ? \n"
					+ " AND CM.CLASS_KIND_CD = 'NC' \n"
					+ " AND CM.DEL_YN = 'N'  \n"
					+ " ORDER BY "+class_order_by;
        	dataList.add(Integer.toString(academy_rawid));        	
        	rowset =  das3.select(null, sql, dataList);
        	// With no class_rawid requested, the first class in the chosen order becomes
        	// db_class_rawid, the default selection. When one was requested, db_class_rawid stays
        	// "".
        	if (rowset.size()>0 && class_rawid.equals("") ) {
        		// Rows come back as LinkedHashMaps keyed by lower-case column names, so the id is
        		// read under "rawid".
        		dataMap = (LinkedHashMap<String, String>)rowset.get(0);
        		db_class_rawid = dataMap.get("rawid");
        	}
			// Set whenever the query succeeded, even as "", so the JSP finds the attribute after
			// any successful call.
			req.setAttribute("db_class_rawid", db_class_rawid);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}



// Class-lookup, consultation and calendar query methods, which build SQL for academy
// consultations and read the results into request attributes or maps.
	
	
	
	
	/**
	 * Unlike the other queries, this one passes class_rawid as a bind parameter. On any failure it
	 * logs and returns an empty list.
	 */
	public LinkedList<Object> getClassInfo( String class_rawid ) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			
			String sql = "";
			sql += "SELECT CLASS_NAME, TUTOR_NAME, GRADE_NAME, USER_COUNT, \n LISTAGG(USER_NAME, ' / ') WITHIN GROUP (ORDER BY USER_NAME) USER_NAME \n";
			sql += "FROM ( \nSELECT CM.CLASS_NAME, TM.NAME TUTOR_NAME, CD.DESCRIPTION GRADE_NAME, UM.NAME USER_NAME, \n";
			// A class with no students still yields one row from the LEFT JOINs with a null name,
			// so its count is 0. Otherwise every joined row counts, e.g. three students give 3 and
			// USER_NAME "A / B / C".
			sql += "CASE WHEN UM.NAME IS NULL THEN 0 \n";
			sql += "ELSE COUNT(*) OVER() \n";
			sql += "END USER_COUNT \n";
			sql += "FROM CLASS_MST CM \n";
			sql += "INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID \n";
			sql += "INNER JOIN CODE_MST CD ON CD.CATEGORY='GRADE_CD' AND CD.CODE = CM.GRADE_CD \n";
			sql += "LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n";
			sql += "LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n";
			sql += "WHERE CM.RAWID = ? \n";
			// USER_COUNT is part of the grouping key, so each class collapses to one row as long
			// as every row carries the same count.
			sql += ") GROUP BY CLASS_NAME, TUTOR_NAME, GRADE_NAME, USER_COUNT \n";

			
			dataList.add( class_rawid );

			rowset = das3.select(null, sql, dataList);
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Answers an asynchronous request with JSON of the form {"Study_Info":[...]} holding the
	 * class's study settings. The class id must be all digits, per numericParam; anything else
	 * throws before the query runs and is logged.
	 */
	public void getInfo( ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS2 das ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String class_rawid = req.getParameter("class_rawid");
		try {
			// The comment block at the start only tags the statement with the class name for the
			// database's own logs.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, DEFAULT_STUDY_MADE, DETAIL_STUDY_MADE,GRADE_CD FROM CLASS_MST\t";
			sql += "WHERE RAWID = " + numericParam(class_rawid) + " ";
			das.select("studyInfo", sql, columnMap);
			// The content type and encoding are set before getWriter, because the writer's charset
			// is fixed when it is obtained.
			res.setContentType( "text/text;charset=UTF-8" );
			res.setCharacterEncoding("UTF-8");
			// no-cache asks browsers and caches to revalidate rather than reuse a stored reply for
			// the same class.
			res.setHeader("Cache-control", "no-cache");
			PrintWriter out = res.getWriter();
			JSONArray aList = new JSONArray();
			JSONObject result = new JSONObject();
			// Zero matching rows still produce {"Study_Info":[]}. On an exception nothing is
			// written to the response.
			while(das.next("studyInfo")) {
				row = das.getRecord("studyInfo");
				JSONObject obj = new JSONObject();
				obj.put("lc_study_cd", row.getValue("LC_STUDY_CD"));
				// The period is sent as a string, e.g. 7 becomes "7".
				obj.put("homework_display_period", String.valueOf(row.getInt("HOMEWORK_DISPLAY_PERIOD")));
				obj.put("default_study_made", row.getValue("DEFAULT_STUDY_MADE"));
				obj.put("detail_study_made", row.getValue("DETAIL_STUDY_MADE"));
				obj.put("grade_cd", row.getValue("GRADE_CD"));
				aList.add(obj);
			}
			result.put("Study_Info", aList);
			out.write(result.toString());
			out.close();
		}catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "getInfo");
		}
	}
	
	/**
	 * Builds the list behind one day of the consultation calendar. For each class with
	 * consultations on year-month-day, it returns the class's student and class counts and each
	 * consulted student's contacts and consultation count. Tutors ("T") see only their own
	 * consultations. Rows go to the "data" attribute as maps of typed values.
	 */
	public void consultClassNew( DAS2 das, HttpServletRequest req, String aca_rawid, String user_type, String rawid ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String tutor_where = "";
		String year = req.getParameter("year");
		String month = req.getParameter("month");
		String day = req.getParameter("day");
		Vector<HashMap<String, Object>> data = new Vector<HashMap<String, Object>>();

		try {
			// A null user_type throws here. The catch logs it, and no "data" attribute is set.
			if( user_type.equals("T") ){
				tutor_where = " AND ACT.TUTOR_RAWID = " + numericParam(rawid);
			}
			String aca_id = numericParam(aca_rawid);
			// All three parts pass numericParam before being joined, so an invalid part throws
			// before any SQL runs.
			String counsel_date = numericParam(year) + "-" + numericParam(month) + "-" + numericParam(day);
			// T1 supplies the student count per class, T2 the consultation count per student, and
			// T3 the number of classes that day. All three repeat the same academy, date and tutor
			// filter, so their rows stay aligned when joined on CLASS_RAWID.
			sql 	= "SELECT DISTINCT T2.COUNSEL_DT, CLASS_CNT, ACADEMY_RAWID, T1.CLASS_RAWID, CLASS_NAME, TUTOR_RAWID, TUTOR_NAME, USER_CNT, ";
			sql 	+= "USER_NAME, USER_RAWID, USER_ID, SHELNUM, TELNUM, PARENTNUM, COUNSEL_CNT FROM (";
			sql 	+= "SELECT DISTINCT COUNT(USER_RAWID) OVER (PARTITION BY CLASS_RAWID) USER_CNT, CLASS_RAWID, CLASS_NAME, TUTOR_RAWID, TUTOR_NAME ";
			sql 	+= "FROM (     SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.USER_RAWID, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME,  ";
			sql 	+= "        ACT.NAME USER_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID ";
			sql 	+= "WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ") ) T1 ";
			sql 	+= "JOIN  (SELECT TT.ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, UM.NAME USER_NAME, UM.USER_ID, UM.SHELNUM, UM.TELNUM,  ";
			sql 	+= "   UM.PARENTNUM, COUNT(TT.RAWID) OVER (PARTITION BY USER_RAWID) COUNSEL_CNT, COUNSEL_DT  FROM ( ";
			sql 	+= "SELECT ACT.RAWID, ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.USER_RAWID, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME,  ";
			sql		+= "ACT.NAME USER_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ";
			sql 	+= "LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ") TT LEFT JOIN USER_MST UM ON TT.USER_RAWID = UM.RAWID) T2 ";
			sql 	+= "ON T1.CLASS_RAWID = T2.CLASS_RAWID JOIN ( SELECT DISTINCT COUNT(CLASS_RAWID) OVER (PARTITION BY ACADEMY_RAWID) CLASS_CNT, CLASS_RAWID, COUNSEL_DT FROM ( ";
			sql 	+= "    SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, CM.CLASS_NAME, ACT.TUTOR_RAWID, TM.NAME TUTOR_NAME, TO_DATE(ACT.CREATE_DT) COUNSEL_DT ";
			sql 	+= "FROM ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON CM.RAWID = ACT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON TM.RAWID = ACT.TUTOR_RAWID ";
			sql 	+= "WHERE ACT.ACADEMY_RAWID = " + aca_id + " AND TO_DATE(ACT.CREATE_DT) = TO_DATE('" + counsel_date +"')" + tutor_where + ")) T3 ";
			sql 	+= "ON T1.CLASS_RAWID = T3.CLASS_RAWID ORDER BY CLASS_NAME ";

			das.select("select_class", sql, columnMap);
			while(das.next("select_class")){
				row = das.getRecord("select_class");
				// Numeric columns are stored as Integer and COUNSEL_DT as the value getDate
				// returns, so the JSP reads typed values rather than strings.
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("counsel_dt", row.getDate("COUNSEL_DT"));
				temp.put("class_cnt", row.getInt("CLASS_CNT"));
				temp.put("academy_rawid", row.getInt("ACADEMY_RAWID"));
				temp.put("class_rawid", row.getInt("CLASS_RAWID"));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("tutor_rawid", row.getInt("TUTOR_RAWID"));
				temp.put("tutor_name", row.getValue("TUTOR_NAME"));
				temp.put("user_cnt", row.getInt("USER_CNT"));
				temp.put("user_rawid", row.getInt("USER_RAWID"));
				temp.put("user_name", row.getValue("USER_NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("shelnum", row.getValue("SHELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("counsel_cnt", row.getInt("COUNSEL_CNT"));

				
				data.add(temp);
			}
			req.setAttribute("data", data);
		} catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "consultClassNew");
		} finally {
			// The caller's DAS2 is closed here on every path, so it must not be used again after
			// this call.
			das.close();
		}

		
	}
	
	/**
	 * Returns one map per day of the month with the number of entrance consultations ('E') created
	 * that day, for the academy and, for tutors, only their own. The method opens its own DAS2, so
	 * no caller handle is involved.
	 */
	public Vector<HashMap<String, String>> enterConsultCalendar( String academy_rawid, String user_type, String user_rawid, String year, String month ){
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			String cal_year = numericParam(year);
			String cal_month = numericParam(month);
			// A non-"T" user sees every consultant's entries.
			String tutor_where = user_type.equals("T") ? " AND CONSULTANT_RAWID = " + numericParam(user_rawid) : "";
			
			// One generated row per calendar day is left-joined to entrance consultations ('E').
			// COUNT(RAWID) ignores the null join side, so a day with no consultation shows 0. The
			// 'd' weekday number follows the session's NLS territory.
			String sql = "SELECT * FROM ( SELECT CAL_DATE, TO_CHAR(CAL_DATE, 'd') CAL_DAY_WEEK, CONSULT_CNT FROM ( SELECT DISTINCT CAL.CAL_DATE, COUNT(RAWID) OVER (PARTITION BY CAL_DATE) CONSULT_CNT FROM (SELECT "
			+ "TO_DATE('" + cal_year + "-" + cal_month + "-' || LEVEL) CAL_DATE FROM DUAL CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE('" + cal_year + "-" + cal_month + "-01')), 'dd')) CAL LEFT JOIN ( SELECT ACT.RAWID, TO_CHAR(ACT.CREATE_DT, 'yyyy-mm-dd') CONSULT_DT "
			+ "    FROM ACADEMY_CONSULT_TRX ACT     WHERE CONSULT_TYPE_CD = 'E' AND ACADEMY_RAWID = " + numericParam(academy_rawid) + tutor_where + ") AA ON CAL.CAL_DATE = AA.CONSULT_DT) ORDER BY CAL_DATE )"
			;
			das.select("enter_calendar", sql, columnMap);
			while(das.next("enter_calendar")){
				row = das.getRecord("enter_calendar");
				HashMap<String, String> temp = new HashMap<String, String>();
				// The date is stored through toString, so the JSP receives a string rather than a
				// date object.
				temp.put("cal_date", row.getDate("CAL_DATE").toString() );
				temp.put("cal_day_week", row.getValue("CAL_DAY_WEEK"));
				temp.put("consult_cnt", Integer.toString(row.getInt("CONSULT_CNT")));

				
				returnValue.add(temp);
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print( e, err_file, "enterConsultCalendar(String academy_rawid, String check_yy, String check_mm)" );
		} finally {
			das.close();
		}
		return returnValue;
	}
	
	/**
	 * Lists the month's entrance consultations. Each entry holds the name plus a Korean label for
	 * student ('S') or parent ('P'), and the day of the month as check_dt. A tutor ("T") sees only
	 * consultations where they are the consultant.
	 */
	public Vector<HashMap<String, String>> getEnterName( String academy_rawid, String user_type, String user_rawid, String year, String month ) {
		DAS2 das = null;
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();
		
		try {
			// Opens its own DAS2 and closes it in finally, independently of the request's handle.
			das = new DAS2(AppConfig.getInstance().getDBName());
			String tutor_where = user_type.equals("T") ? "AND CONSULTANT_RAWID = " + numericParam(user_rawid) : "";
			String sql = "SELECT NAME,  "
					+ " CASE "
					+ "     WHEN CONSULTER_TYPE = 'S' THEN '학생' "
					+ "    WHEN CONSULTER_TYPE = 'P' THEN '학부모' END TYPE, TO_CHAR(TO_CHAR(CREATE_DT, 'dd'), '99') CHECK_DT FROM ACADEMY_CONSULT_TRX "
					+ "WHERE CONSULT_TYPE_CD = 'E' AND ACADEMY_RAWID = " + numericParam(academy_rawid) + "AND TO_CHAR(CREATE_DT, 'yyyy-mm') = TO_DATE('" + numericParam(year) + "-" + numericParam(month) + "') "
					+ tutor_where;
			das.select("enter_calendar", sql, columnMap);
			while(das.next("enter_calendar")){
				row = das.getRecord("enter_calendar");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("name", row.getValue("NAME") + " " + row.getValue("TYPE"));
				// TO_CHAR with '99' pads a sign position, so day "05" becomes " 5" and trims to
				// "5".
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				returnValue.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print( e, err_file, "getEnterName(String academy_rawid, String user_type, String user_rawid, String year, String month)" );
		} finally {
			das.close();
		}
		
		
		return returnValue;
	}
	/**
	 * Fills the monthly consultation calendar. "cal" holds one entry per day with the number of
	 * classes (C_CNT) and students (S_CNT) consulted. "class_name" holds the class names that had
	 * non-entrance consultations on each day. Tutors see only their own consultations.
	 */
	public void consultCalendarNew( DAS2 das, HttpServletRequest req, String aca_rawid, String user_type, String rawid ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted with the JVM's default time zone, which decides the default year and month
		// near midnight.
		String today = df.format(now);
		// Missing or empty year and month fall back to the server's current date. split("-") on a
		// "yyyy-MM-dd" string gives a two-digit month such as "03".
		String year = req.getParameter("year") == null || req.getParameter("year").equals("") ? today.split("-")[0] : req.getParameter("year");
		String month = req.getParameter("month") == null || req.getParameter("month").equals("") ? today.split("-")[1] : req.getParameter("month");
		Vector<HashMap<String, Object>> date = new Vector<HashMap<String, Object>>();
		
		try {
			String cal_year = numericParam(year);
			String cal_month = numericParam(month);
			String aca_id = numericParam(aca_rawid);
			String and_tutor = user_type.equals("T") ? " AND ACT.TUTOR_RAWID =" + numericParam(rawid) : "";
			// CONNECT BY LEVEL makes one row per day of the month, and the LEFT JOINs keep days
			// with no consultation. C_CNT counts distinct classes per day and S_CNT counts
			// distinct users per day.
			sql 	= "SELECT * FROM (SELECT CAL.SET_DATE, TO_CHAR(SET_DATE, 'd') DAYS, TO_CHAR(TO_CHAR(SET_DATE, 'dd'), '99') CHECK_DT, C_CNT, S_CNT FROM "
					+ "(SELECT TO_DATE('" + cal_year+ "-" + cal_month + "-'||LEVEL) SET_DATE FROM DUAL CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE('" + cal_year + "-" + cal_month + "-01')), 'dd')) CAL "
					+ "LEFT JOIN ( SELECT DISTINCT COUNT(CLASS_RAWID) OVER (PARTITION BY COUNSEL_DT) C_CNT, COUNSEL_DT FROM "
					+ "(SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM ACADEMY_CONSULT_TRX ACT "
					+ "LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON ACT.TUTOR_RAWID = TM.RAWID "
					+ "WHERE ACT.ACADEMY_RAWID = " + aca_id + and_tutor + ") "
							+ " ) CC ON CAL.SET_DATE  = CC.COUNSEL_DT LEFT JOIN "
					+ "(SELECT DISTINCT COUNT(USER_RAWID) OVER (PARTITION BY COUNSEL_DT) S_CNT, COUNSEL_DT FROM (SELECT DISTINCT ACT.ACADEMY_RAWID, ACT.CLASS_RAWID, USER_RAWID, TO_DATE(ACT.CREATE_DT) COUNSEL_DT FROM "
					+ "ACADEMY_CONSULT_TRX ACT LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC' LEFT JOIN TUTOR_MST TM ON ACT.TUTOR_RAWID = TM.RAWID WHERE ACT.ACADEMY_RAWID = "+ aca_id + and_tutor +") ) SS ON CAL.SET_DATE = SS.COUNSEL_DT ) ORDER BY SET_DATE "
					;
			
			das.select("select_date", sql, columnMap);
			while(das.next("select_date")){
			
				row = das.getRecord("select_date");
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("set_date", row.getDate("SET_DATE"));
				// CHECK_DT carries a leading space from the '99' format, so " 5" trims to "5" to
				// match the day keys of the class_name list.
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				temp.put("days", row.getValue("DAYS"));
				temp.put("c_cnt", row.getInt("C_CNT"));
				temp.put("s_cnt", row.getInt("S_CNT"));				

				
				date.add(temp);
			}
			// The attributes are set only after every parameter has passed numericParam, so year
			// and month here are digit strings.
			req.setAttribute("cal", date);
			
			req.setAttribute("year", year);
			req.setAttribute("month", month);

			
			// The same column map is reused for the second query, so the first query's entries are
			// cleared first.
			columnMap.clear();
			
			sql  = "SELECT DISTINCT CM.CLASS_NAME, TO_CHAR(TO_CHAR(ACT.CREATE_DT, 'dd'), '99') CHECK_DT FROM ACADEMY_CONSULT_TRX ACT"
					+ " LEFT JOIN CLASS_MST CM ON ACT.CLASS_RAWID = CM.RAWID AND CM.CLASS_KIND_CD = 'NC'"
					+ " WHERE CONSULT_TYPE_CD != 'E' "  
					+ " AND TO_CHAR(ACT.CREATE_DT, 'yyyy-mm') = TO_DATE('" + cal_year + "-" + cal_month + "') AND ACT.ACADEMY_RAWID = " + aca_id;
			
			// Unlike the calendar query above, this tutor filter also requires CONSULTANT_TYPE_CD
			// 'T' and matches on CONSULTANT_RAWID rather than TUTOR_RAWID.
			sql += user_type.equals("T") ? "AND ACT.CONSULTANT_TYPE_CD ='T' AND CONSULTANT_RAWID = " + numericParam(rawid) : "";
			
			// Built after the calendar, so both attributes describe the same year and month.
			Vector<HashMap<String, String>> class_name = new Vector<HashMap<String, String>>();
			das.select("class_name", sql, columnMap);
			while(das.next("class_name")){
				row = das.getRecord("class_name");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("class_name", row.getValue("CLASS_NAME"));
				temp.put("check_dt", row.getValue("CHECK_DT").trim());
				class_name.add(temp);
			}
			req.setAttribute("class_name", class_name);

		} catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "consultWriteNew");
		}finally{
			// Closes the caller's DAS2 on every path, so it cannot be reused after this call.
			das.close();
		}
	}
	
	public void select_class( DAS2 das, HttpServletRequest req ) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> class_list = new Vector<HashMap<String, String>>();
		// A missing parameter becomes "", which numericParam rejects. The catch then logs it, and
		// no class_list attribute is set.
		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		
		try {
			// Lists the academy's live 'NC' classes in name order, each as its rawid string and
			// name.
			sql = "SELECT * FROM( SELECT RAWID,CLASS_NAME FROM CLASS_MST WHERE ACADEMY_RAWID = "+numericParam(aca_rawid)+" AND DEL_YN = 'N' AND CLASS_KIND_CD = 'NC' ORDER BY CLASS_NAME ASC) ";
			das.select("select_class", sql, columnMap);
			while(das.next("select_class")){
				row = das.getRecord("select_class");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("class_name", row.getValue("CLASS_NAME"));
				class_list.add(temp);
			}
			req.setAttribute("class_list", class_list);
			// The DAS2 is closed only when every row was read without an exception.
			das.close();
		
		}catch(Exception e){
			Exception_Error_Print.error_print(e, err_file, "select_class");
		}
	}
	
	/**
	 * Accepts only one or more ASCII digits, so "", "-1", "1.0" or " 7" throw
	 * IllegalArgumentException, while leading zeros such as "007" pass unchanged. Null is returned
	 * as is and becomes the text "null" once concatenated into SQL.
	 */
	private static String numericParam( String value ) {
		if( value != null && !value.matches("\\d+") ) {
			throw new IllegalArgumentException("Not a numeric value: " + value);
		}
		return value;
	}
	


	/**
	 * Updates one entrance consultation from the form. Text values have their quotes doubled by
	 * sqlText, and the id must parse as a whole number. A missing or non-numeric consult_rawid
	 * makes sqlNumber throw, which is logged, and the method returns false.
	 */
	public boolean modify_e(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String s_name = req.getParameter("s_name1") == null ? "" : req.getParameter("s_name1");;
		String sex_cd = req.getParameter("sex_cd") == null ? "" : req.getParameter("sex_cd");;
		String address1 = req.getParameter("address1") == null ? "" : req.getParameter("address1");;
		String address2 = req.getParameter("address2") == null ? "" : req.getParameter("address2");;
		String telnum = req.getParameter("telnum") == null ? "" : req.getParameter("telnum");;
		String shelnum = req.getParameter("shelnum") == null ? "" : req.getParameter("shelnum");;
		String parentnum = req.getParameter("parentnum") == null ? "" : req.getParameter("parentnum");;
		String consult_note = req.getParameter("consult_note") == null ? "" : req.getParameter("consult_note");;
		String consulter_type = req.getParameter("consulter_type") == null ? "" : req.getParameter("consulter_type");

		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");;

		// True only when exactly one row changes; an unknown id updates nothing and also returns
		// false.
		boolean returnValue = false;

		ArrayList<String> columnMap = new ArrayList<String>();

		try
		{
			sql = "UPDATE ACADEMY_CONSULT_TRX SET "
				+ "NAME = '" + sqlText(s_name) + "' , "
				+ "SEX_CD = '" + sqlText(sex_cd) + "', "
				+ "ADDRESS1 = '" + sqlText(address1) + "', "
				+ "ADDRESS2 = '" + sqlText(address2) + "', "
				+ "TELNUM = '" + sqlText(telnum) + "',"
				+ "consulter_type='" + sqlText(consulter_type) + "', "
				+ "SHELNUM = '" + sqlText(shelnum) + "', "
				+ "PARENTNUM = '" + sqlText(parentnum) + "',"
				+ "CONSULT_NOTE = '" + sqlText(consult_note) + "' "
				+ "WHERE RAWID = " + sqlNumber(consult_rawid);

			if(das.execute("modify_e", sql, columnMap) == 1)
			{
				returnValue = true;
			}
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "modify_e");
		} 
		return returnValue;
	}

	/**
	 * Loads one entrance consultation ('E') for the detail view. The UNION ALL takes consultations
	 * held by the academy account (consultant type 'A', name from ACADEMY_MST) and by tutors (any
	 * other type, name from TUTOR_MST). ROW_NUMBER by newest CREATE_DT then gives RN, the record's
	 * position in the academy's list, before the outer WHERE picks the requested rawid. Always
	 * returns 0.
	 */
	public int detail_v_e(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		// Both ids go through sqlNumber, so a missing value becomes "" and throws; the catch logs
		// it and no detail_v_e attribute is set.
		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");

		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> detail_v_e = new Vector<HashMap<String,String>>();
		
        DBRecord row = null;
		
		try
		{	
			sql = "SELECT "
			 	+ "RN,RAWID,CONSULTANT_TYPE_CD,CONSULTANT_RAWID,NAME,USER_ID,CONSULT_TYPE_CD,S_NAME,SEX_CD,CONSULTER_TYPE "
			 	+ ",      ADDRESS1,ADDRESS2,TELNUM,SHELNUM,PARENTNUM,CONSULT_NOTE,TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT "
				+ "FROM( "
				+ " SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY CREATE_DT DESC) RN"
				+ ",RAWID,CONSULTANT_TYPE_CD,CONSULTANT_RAWID,NAME,      "
				+ " USER_ID,CONSULT_TYPE_CD,S_NAME,SEX_CD,ADDRESS1,ADDRESS2,TELNUM,SHELNUM,PARENTNUM,CONSULT_NOTE,CREATE_DT,CONSULTER_TYPE "
				+ "FROM(" 
				+ "           SELECT ACT.RAWID,ACT.CONSULTANT_TYPE_CD,ACT.CONSULTANT_RAWID,AM.NAME,AM.USER_ID"
				+ ", ACT.CONSULT_TYPE_CD,ACT.NAME S_NAME,ACT.SEX_CD,ACT.ADDRESS1,ACT.ADDRESS2, "
				+ "              ACT.TELNUM,ACT.SHELNUM,ACT.PARENTNUM,ACT.CONSULT_NOTE,ACT.CREATE_DT,ACT.CONSULTER_TYPE "
				+ "           FROM ACADEMY_CONSULT_TRX ACT "
				+ "           INNER JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD = 'A' AND CONSULT_TYPE_CD = 'E' AND ACT.ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ "        UNION ALL "
				+ "          SELECT ACT.RAWID,ACT.CONSULTANT_TYPE_CD,ACT.CONSULTANT_RAWID,TM.NAME,TM.USER_ID"
				+ ", ACT.CONSULT_TYPE_CD,ACT.NAME S_NAME,ACT.SEX_CD,ACT.ADDRESS1,ACT.ADDRESS2, "
				+ "              ACT.TELNUM,ACT.SHELNUM,ACT.PARENTNUM,ACT.CONSULT_NOTE,ACT.CREATE_DT,ACT.CONSULTER_TYPE "
				+ "           FROM ACADEMY_CONSULT_TRX ACT "
				+ "           INNER JOIN TUTOR_MST TM ON ACT.CONSULTANT_RAWID = TM.RAWID AND CONSULTANT_TYPE_CD != 'A' AND CONSULT_TYPE_CD = 'E' AND ACT.ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ ")"
				+ "ORDER BY CREATE_DT DESC "
				+ ")where rawid =  " + sqlNumber(consult_rawid);

			das.select("detail_v_e", sql, columnMap);
			if(das.next("detail_v_e"))
			{
				row = das.getRecord("detail_v_e");

				HashMap<String, String> temp = new HashMap<String, String>();
				
                temp.put("rn", Integer.toString(row.getInt("RN")));
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("consultant_type_cd", row.getValue("CONSULTANT_TYPE_CD"));
				temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("consult_type_cd", row.getValue("CONSULT_TYPE_CD"));
				temp.put("s_name", row.getValue("S_NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("sex_cd", row.getValue("SEX_CD"));
				temp.put("address1", row.getValue("ADDRESS1"));
				temp.put("address2", row.getValue("ADDRESS2"));
				temp.put("telnum", row.getValue("TELNUM"));
				temp.put("shelnum", row.getValue("SHELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("consult_note", row.getValue("CONSULT_NOTE"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("consulter_type", row.getValue("CONSULTER_TYPE"));

				detail_v_e.add(temp);
			}
			req.setAttribute("detail_v_e",detail_v_e);
			// year, month and day are echoed unchanged from the request.
			req.setAttribute("year",req.getParameter("year"));
			req.setAttribute("month",req.getParameter("month"));
			req.setAttribute("day",req.getParameter("day"));
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "detail_v_e");
		}
		return 0;
	}

	/**
	 * Lists one day's entrance consultations for the academy, filtered by a name fragment and
	 * consulter type. Empty filters become LIKE '%%', which matches every non-null value. Always
	 * returns 0.
	 */
	public int list_E(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid)
	{
		String sql = "";

		String consulter_type =  req.getParameter("consulter_type1") == null ? "" : req.getParameter("consulter_type1");
		String s_name =  req.getParameter("s_name") == null ? "" : req.getParameter("s_name");

		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> list_E = new Vector<HashMap<String, String>>();
		
        DBRecord row = null;
		
		try
		{	
			// Tutors only see the consults they held themselves
			String tutor_where = user_type.equals("T") ? "AND CONSULTANT_RAWID = " + sqlNumber(user_rawid) + " " : "";

			// The date parts pass through sqlText, so a missing year, month or day becomes the
			// text "null" inside TO_DATE. That makes the query fail; the failure is logged and no
			// list is set.
			sql = "SELECT * "
				+ "FROM ( "
				+ "SELECT * "
			 	+ "FROM ( "
				+ " SELECT ACT.RAWID, ACT.ACADEMY_RAWID, ACT.CONSULTANT_TYPE_CD, " 
				+ "      CASE WHEN ACT.CONSULTANT_TYPE_CD = 'A' THEN AM.NAME ELSE TM.NAME "
				+ " END CONSULTANT_NAME, "
				+ "          ACT.CONSULTANT_RAWID, ACT.NAME, ACT.TELNUM, ACT.SHELNUM, ACT.PARENTNUM, TO_CHAR(ACT.CREATE_DT, 'yyyy-mm-dd') CONSULT_DT, "
				+ " CONSULTER_TYPE, "
				+ "             CASE WHEN CONSULTER_TYPE = 'S' THEN '학생' ELSE '학부모'"
				+ " END CONSULT_TARGET "
				+ "            FROM ACADEMY_CONSULT_TRX ACT "
				+ "           LEFT JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND ACT.CONSULTANT_TYPE_CD = 'A' "
				+ "           LEFT JOIN TUTOR_MST TM ON ACT.CONSULTANT_RAWID = TM.RAWID AND ACT.CONSULTANT_TYPE_CD LIKE '%T%' "
				+ "           WHERE CONSULT_TYPE_CD = 'E' "
				+ "          ) ORDER BY NAME "
				+ " ) WHERE CONSULT_DT = "
				+ "TO_DATE('" + sqlText(req.getParameter("year")) + "-" + sqlText(req.getParameter("month")) + "-" + sqlText(req.getParameter("day")) + "') "
				+ "AND ACADEMY_RAWID = " + sqlNumber(academy_rawid) + " " + tutor_where
				+ "AND NAME LIKE '%" + sqlText(s_name) + "%' "
				+ "AND CONSULTER_TYPE LIKE '%" + sqlText(consulter_type) + "%'";

			das.select("con_list_e", sql, columnMap);
			while(das.next("con_list_e"))
			{
				row = das.getRecord("con_list_e");

				HashMap<String, String> temp = new HashMap<String, String>();
				
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
				temp.put("consultant_type_cd", row.getValue("CONSULTANT_TYPE_CD"));
				temp.put("consultant_name", row.getValue("CONSULTANT_NAME"));
				temp.put("consultant_rawid", Integer.toString(row.getInt("CONSULTANT_RAWID")));
				temp.put("name", row.getValue("NAME"));
				// A consultation without TELNUM shows SHELNUM in the telnum field instead.
				temp.put("telnum", row.getValue("TELNUM") == null ? row.getValue("SHELNUM") : row.getValue("TELNUM"));
				temp.put("parentnum", row.getValue("PARENTNUM"));
				temp.put("consult_dt", row.getValue("CONSULT_DT"));
				temp.put("consult_target", row.getValue("CONSULT_TARGET"));

				list_E.add(temp);
			}
			req.setAttribute("list_E",list_E);
			req.setAttribute("consulter_type",consulter_type);
			req.setAttribute("s_name",s_name);
			req.setAttribute("year",req.getParameter("year"));
			req.setAttribute("month",req.getParameter("month"));
			req.setAttribute("day",req.getParameter("day"));
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "list_E");
		}
		finally
		{
			das.close();
		}
		return 0;
	}
	
	/**
	 * Hard-deletes one consultation by id and returns true only when exactly one row goes. A
	 * non-numeric id throws in sqlNumber, is logged, and the method returns false.
	 */
	public boolean consult_delete(DAS2 das, HttpServletRequest req)
	{
		boolean returnValue = false;

		String sql = "";
		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");

		ArrayList<String> columnMap = new ArrayList<String>();
		
		try
		{
			sql = "DELETE ACADEMY_CONSULT_TRX WHERE RAWID = " + sqlNumber(consult_rawid);

			if(das.execute("consult_delete", sql, columnMap) == 1)
			{
				returnValue = true;
			}
			// das is closed here only when the delete ran without an exception.
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "consult_delete");
		}
		return returnValue;
	}

	/**
	 * Updates the consultation type, consulter type and note of one record. Quotes in the text are
	 * doubled and the id must be numeric. das is closed in finally on every path.
	 */
	public boolean consult_modify(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String consult_rawid = req.getParameter("consult_rawid") == null ? "" : req.getParameter("consult_rawid");;
		String consult_type_cd = req.getParameter("consult_type_cd") == null ? "" : req.getParameter("consult_type_cd");;
		String consult_note = req.getParameter("consult_note") == null ? "" : req.getParameter("consult_note");;
		String consulter_type = req.getParameter("consulter_type") == null ? "" : req.getParameter("consulter_type");
		
		boolean returnValue = false;
		
		ArrayList<String> columnMap = new ArrayList<String>();
		
		try
		{
			sql = "update ACADEMY_CONSULT_TRX set consult_type_cd = '" + sqlText(consult_type_cd) + "',consulter_type='" + sqlText(consulter_type) + "' , consult_note = '" + sqlText(consult_note) +  "' where rawid=" + sqlNumber(consult_rawid);

			if(das.execute("update_consult", sql, columnMap) == 1)
			{
				returnValue = true;
			}	
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "update_consult");
		}
		finally
		{
			das.close();
		}

		return returnValue;
	}

	/**
	 * Fills the student consultation detail. "detail_v" holds the student's row within the given
	 * class: contacts, tutor, number of consultations and latest date. "detail_v_list" holds that
	 * student's consultation history in the class. All three ids must be numeric; otherwise
	 * sqlNumber throws and neither list is set. Always returns 0.
	 */
	public int consult_detail_v(DAS2 das, HttpServletRequest req)
	{
		String sql = "";

		String c_rawid = req.getParameter("c_rawid") == null ? "" : req.getParameter("c_rawid");
		String u_rawid = req.getParameter("user_rawid") == null ? "" : req.getParameter("user_rawid");
		String aca_rawid = req.getParameter("academy_rawid") == null ? "" : req.getParameter("academy_rawid");
		
		String start_dt = req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt");
		String end_dt = req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt");

		String consulter_type =  req.getParameter("consulter_type1") == null ? "" : req.getParameter("consulter_type1");
		
		IHashMap columnMap = new IHashMap();
		
		Vector<HashMap<String, String>> detail_v = new Vector<HashMap<String,String>>();
		
        DBRecord row = null;
		
		try
		{	
			// RN is 1 for the newest consultation per class and student, so MAX(DECODE(RN, 1,
			// CREATE_DT)) spreads that date to every row of the student. CNT counts the student's
			// consultations, which the join already limits to c_rawid.
			sql = "SELECT * FROM("
			 	+ " SELECT DISTINCT RAWID,TUTOR_RAWID,C_RAWID,SEX_CD,ADDRESS1,ADDRESS2,S_NAME,USER_ID,CLASS_NAME,T_NAME," 
				+ "SHELNUM,TELNUM,PARENTNUM,CNT,TO_CHAR(MAX(DECODE(RN, 1, CREATE_DT)) OVER (PARTITION BY RAWID),'YYYY-MM-DD') CREATE_DT "
				+ " FROM("
				+ " SELECT DISTINCT UM.RAWID,CM.TUTOR_RAWID, CU.CLASS_RAWID C_RAWID,UM.SEX_CD,UM.ADDRESS1,UM.ADDRESS2, UM.NAME S_NAME,UM.USER_ID,CM.CLASS_NAME,TM.NAME T_NAME, "  
				+ " UM.ACADEMY_RAWID, UM.SHELNUM,UM.TELNUM,UM.PARENTNUM,AC.CREATE_DT,"    
				+ "      COUNT(AC.RAWID) OVER (PARTITION BY AC.USER_RAWID) CNT,ROW_NUMBER() OVER (PARTITION BY CU.CLASS_RAWID,UM.RAWID ORDER BY AC.CREATE_DT DESC) RN     "
				+ " FROM CLASS_MST CM INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID"
				+ " INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID "  
				+ " LEFT OUTER JOIN ACADEMY_CONSULT_TRX AC ON AC.USER_RAWID = UM.RAWID AND AC.CLASS_RAWID = CM.RAWID AND AC.CLASS_RAWID = " + sqlNumber(c_rawid)
				+ "WHERE CM.CLASS_KIND_CD = 'NC' "
				+ ")"
				+ "WHERE ACADEMY_RAWID = " + sqlNumber(aca_rawid)
				+ " ORDER BY CREATE_DT"
				+ ") where RAWID = " + sqlNumber(u_rawid) + " AND C_RAWID =  " + sqlNumber(c_rawid);

			das.select("detail_v", sql, columnMap);
			while(das.next("detail_v"))
			{
				row = das.getRecord("detail_v");

				HashMap<String, String> temp = new HashMap<String, String>();

                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("tutor_rawid", Integer.toString(row.getInt("TUTOR_RAWID")));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
                temp.put("sex_cd", row.getValue("SEX_CD"));
                temp.put("address1", row.getValue("ADDRESS1"));
                temp.put("address2", row.getValue("ADDRESS2"));
                temp.put("s_name", row.getValue("S_NAME"));
                temp.put("user_id", row.getValue("USER_ID"));
                temp.put("class_name", row.getValue("CLASS_NAME"));
                temp.put("t_name", row.getValue("T_NAME"));
                temp.put("shelnum", row.getValue("SHELNUM"));
                temp.put("telnum", row.getValue("TELNUM"));
                temp.put("parentnum", row.getValue("PARENTNUM"));
                temp.put("cnt", Integer.toString(row.getInt("CNT")));
                temp.put("create_dt", row.getValue("CREATE_DT"));

				detail_v.add(temp);
			}
			// start_dt and end_dt are echoed as the strings received, or "" when missing.
			req.setAttribute("detail_v",detail_v);
			req.setAttribute("start_dt",start_dt);
			req.setAttribute("end_dt",end_dt);
            
			// Without a mode the consult history is limited to the given date range
			String date_where = req.getParameter("mode") != null && !req.getParameter("mode").equals("") ? "" : " and create_dt between '" + sqlText(start_dt) + "' and '" + sqlText(end_dt) + "' ";
            
			// Consultations from the academy account and from tutors are merged and numbered
			// newest first as RN. They are then filtered by user, class and consulter-type
			// fragment, and by the date range when no mode is given. The CASE turns codes T, E, G
			// and O into display labels; any other code gives NULL.
			sql = "select * from ( "
				+ "  select * from ( "
				+ "  SELECT RN,RAWID,USER_RAWID,TO_CHAR(CREATE_DT,'YYYY-MM-DD')CREATE_DT,TYPE_CD,CONSULT_TYPE_CD,NAME,CONSULTER_TYPE,CONSULT_NOTE,C_RAWID FROM( "
				+ "    SELECT ROW_NUMBER()OVER(PARTITION BY 0 ORDER BY CREATE_DT DESC) RN,RAWID,USER_RAWID,C_RAWID, "
				+ "     CREATE_DT,TYPE_CD,CONSULT_TYPE_CD,NAME,CONSULTER_TYPE,CONSULT_NOTE FROM( "
				+ "    SELECT ACT.RAWID,ACT.USER_RAWID,ACT.CREATE_DT,CONSULT_TYPE_CD,"
				+ " ACT.CLASS_RAWID C_RAWID,"
				+ " CASE "
				+ "         WHEN CONSULT_TYPE_CD='T' THEN '정기' "
				+ "         WHEN CONSULT_TYPE_CD='E' THEN '입학' "
				+ "        WHEN CONSULT_TYPE_CD='G' THEN '성적' "
				+ "        WHEN CONSULT_TYPE_CD='O' THEN '퇴원' "
				+ "    END TYPE_CD,AM.NAME,ACT.CONSULTER_TYPE, ACT.CONSULT_NOTE "
				+ "     FROM ACADEMY_CONSULT_TRX ACT "
				+ "      INNER JOIN ACADEMY_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD = 'A' "
				+ "    UNION ALL "
				+ "     SELECT ACT.RAWID,ACT.USER_RAWID,ACT.CREATE_DT,CONSULT_TYPE_CD, "
				+ " ACT.CLASS_RAWID C_RAWID, "
				+ "   CASE "
				+ "         WHEN CONSULT_TYPE_CD='T' THEN '정기' "
				+ "         WHEN CONSULT_TYPE_CD='E' THEN '입학' "
				+ "        WHEN CONSULT_TYPE_CD='G' THEN '성적' "
				+ "        WHEN CONSULT_TYPE_CD='O' THEN '퇴원' "
				+ "    END TYPE_CD,AM.NAME,ACT.CONSULTER_TYPE, ACT.CONSULT_NOTE "
				+ "     FROM ACADEMY_CONSULT_TRX ACT "
				+ "     INNER JOIN TUTOR_MST AM ON ACT.CONSULTANT_RAWID = AM.RAWID AND CONSULTANT_TYPE_CD != 'A' "
				+ "   )WHERE USER_RAWID =" + sqlNumber(u_rawid)
				+ " ORDER BY CREATE_DT DESC))"
				+ " where consulter_type like '%" + sqlText(consulter_type) + "%' AND C_RAWID =" + sqlNumber(c_rawid)+ date_where
				+ " ORDER BY RN )  ";
            
			// The bind map is cleared before the second select, although neither query uses named
			// binds.
			columnMap.clear();
			row = null;
			Vector<HashMap<String, String>> detail_v_list = new Vector<HashMap<String,String>>();
            das.select("detail_v_list", sql, columnMap);
			while(das.next("detail_v_list"))
			{
				row = das.getRecord("detail_v_list");

				HashMap<String, String> temp = new HashMap<String, String>();

				temp.put("rn", Integer.toString(row.getInt("RN")));
                temp.put("rawid", Integer.toString(row.getInt("RAWID")));
                temp.put("u_rawid", Integer.toString(row.getInt("USER_RAWID")));
                temp.put("create_dt", row.getValue("CREATE_DT"));
                temp.put("type_cd", row.getValue("TYPE_CD"));
				temp.put("type_cd_o", row.getValue("CONSULT_TYPE_CD"));
                temp.put("c_name", row.getValue("NAME"));
                temp.put("consulter_type", row.getValue("CONSULTER_TYPE"));
                temp.put("consult_note", row.getValue("CONSULT_NOTE"));
                temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));

				detail_v_list.add(temp);
			}
			req.setAttribute("detail_v_list",detail_v_list);
			req.setAttribute("consulter_type1",consulter_type);
			
			das.close();
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "detail_v_list");
		}
		return 0;
	}

	/**
	 * Prepares a value for a quoted SQL literal by doubling each single quote, so O'Neil becomes
	 * O''Neil. String.valueOf turns null into the four letters "null".
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Re-renders a whole number after trimming, so " 042 " becomes "42". An empty, fractional or
	 * non-numeric value throws NumberFormatException and null throws NullPointerException, so only
	 * digits with an optional sign reach the SQL.
	 */
	private static String sqlNumber(String value)
	{
		return Long.toString(Long.parseLong(value.trim()));
	}

	

	
	/**
	 * Fills the consultation class list and student list. Administrators ("A", "AT") and ck_radio
	 * "all" get every live 'NC' class of the academy; tutors ("T") and ck_radio "mk_cl" get only
	 * classes whose tutor is the given rawid. All three inputs come from the request here, not the
	 * session. Always returns 0.
	 */
	public int c_class_list(DAS2 das, HttpServletRequest req)  {
		String aca_rawid = req.getParameter("aca_rawid") == null ? "" : req.getParameter("aca_rawid");
		String rawid = (req.getParameter("rawid") == null) ? "" : req.getParameter("rawid"); 
		String user_type = (req.getParameter("user_type") == null) ? "" : req.getParameter("user_type");
		String ck_radio = (req.getParameter("ck_radio") == null) ? "" : req.getParameter("ck_radio");
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> class_list = new Vector<HashMap<String, String>>();
		DBRecord row = null;

		try {
			if(user_type.equals("A") || user_type.equals("AT") || ck_radio.equals("all")) {
				// OK_CNT is the number of distinct students with a consultation this calendar
				// month in the class, CNT the number of members, and C_CNT the number of classes
				// repeated on each row. RN is a running row number.
				sql = "SELECT * "             +
				      "FROM( "                +
				      "SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY 0) RN,"
					  + "C_RAWID,CLASS_NAME,RAWID,NAME,OK_CNT, "                +
				      "CNT,COUNT(C_RAWID) OVER(PARTITION BY 0) C_CNT "          +
				      "FROM ( "                                                 +
				      "SELECT DISTINCT CM.RAWID C_RAWID,TM.RAWID, CM.CLASS_NAME,TM.NAME," 
				      + "COUNT(CULM.USER_RAWID) OVER(PARTITION BY CM.RAWID) CNT,OC.OK_CNT  "             +
				      "FROM CLASS_MST CM  "                                               +
				      "LEFT OUTER JOIN CLASS_USER_LINK_MST CULM ON CM.RAWID = CULM.CLASS_RAWID  "        +
				      "INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID  "                   +
				      "LEFT JOIN (SELECT DISTINCT COUNT(USER_RAWID) OVER(PARTITION BY CLASS_RAWID)"
				      + " OK_CNT,CLASS_RAWID "                                                           +
				      "FROM( "                                                                        +
				      "SELECT DISTINCT USER_RAWID,CLASS_RAWID "            +
				      "FROM ACADEMY_CONSULT_TRX "                                                   +
				      "WHERE TO_CHAR(CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM'))) OC "       +
				      "    ON OC.CLASS_RAWID = CM.RAWID "                                        +
				      "WHERE CM.ACADEMY_RAWID = :aca_rawid AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'"                                                        +
				      ")"
				                                                                                    +
				      "ORDER BY CLASS_NAME) ";
				// Named binds: :aca_rawid in this query, plus :rawid in the tutor form.
				columnMap.put("aca_rawid", aca_rawid);
			} else if(user_type.equals("T") || ck_radio.equals("mk_cl")) {
				sql = "SELECT * "             +
				      "FROM( "                +
				      "SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY 0) RN,"+
					  "C_RAWID,CLASS_NAME,RAWID,NAME,OK_CNT, "                  +
				      "CNT,COUNT(C_RAWID) OVER(PARTITION BY 0) C_CNT "          +
				      "FROM ( "                                                 +
				      "SELECT DISTINCT CM.RAWID C_RAWID,TM.RAWID, CM.CLASS_NAME,TM.NAME,"
				      + "COUNT(CULM.USER_RAWID) OVER(PARTITION BY CM.RAWID) CNT,OC.OK_CNT  "             +
				      "FROM CLASS_MST CM  "                                               +
				      "LEFT OUTER JOIN CLASS_USER_LINK_MST CULM ON CM.RAWID = CULM.CLASS_RAWID  "        +
				      "INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID  "                   +
				      "LEFT JOIN (SELECT DISTINCT COUNT(USER_RAWID) OVER(PARTITION BY CLASS_RAWID)"
				      + " OK_CNT,CLASS_RAWID "                                                           +
				      "FROM( "                                                                        +
				      "SELECT DISTINCT USER_RAWID,CLASS_RAWID "            +
				      "FROM ACADEMY_CONSULT_TRX "                                                   +
				      "WHERE TO_CHAR(CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM'))) OC "       +
				      "    ON OC.CLASS_RAWID = CM.RAWID "                                        +
				      "WHERE CM.ACADEMY_RAWID = :aca_rawid AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'"                                                        +
				      ")WHERE RAWID = :rawid"                                                    +
				      " ORDER BY CLASS_NAME) "; 
				columnMap.put("aca_rawid", aca_rawid);
				columnMap.put("rawid", rawid);
			} 
			das.select("class_list",sql,columnMap);
			while(das.next("class_list")) {
				row = das.getRecord("class_list");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn",Integer.toString(row.getInt("RN")));
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));				
				temp.put("class_name",row.getValue("CLASS_NAME"));		
				temp.put("name",row.getValue("NAME"));	
				temp.put("ok_cnt",Integer.toString(row.getInt("OK_CNT")));
				temp.put("cnt",Integer.toString(row.getInt("CNT")));
				temp.put("c_cnt",Integer.toString(row.getInt("C_CNT")));				
				class_list.add(temp);
			}
			req.setAttribute("class_list",class_list);
			
			// One row per student and class: CNT counts the student's consultations in that class,
			// and CREATE_DT is the newest of them, taken from the RN 1 row.
			sql = "SELECT * "                                                                        +
			      "FROM( "                                                                           +
			      "SELECT DISTINCT U_RAWID,C_RAWID,NAME,USER_ID,SHELNUM,TELNUM,PARENTNUM,CNT,"
			      + "TO_CHAR(MAX(DECODE(RN, 1, CREATE_DT)) OVER (PARTITION BY U_RAWID),'YYYY-MM-DD') CREATE_DT "
			      + " "                                                                              +
			      "FROM( "                                                                           +
			      "SELECT DISTINCT UM.RAWID U_RAWID,UM.ACADEMY_RAWID, CU.CLASS_RAWID C_RAWID, UM.NAME, UM.USER_ID," 
			      + "UM.SHELNUM,UM.TELNUM,UM.PARENTNUM,AC.CREATE_DT, "                               +
			      "     COUNT(AC.RAWID) OVER (PARTITION BY AC.USER_RAWID,AC.CLASS_RAWID) CNT,"
			      + "ROW_NUMBER() OVER (PARTITION BY CU.CLASS_RAWID,UM.RAWID ORDER BY AC.CREATE_DT DESC) RN "
			      + "     "                                                                          +
			      "FROM CLASS_MST CM "                                                               +
			      "INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID "                  +
			      "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' "          +
			      "LEFT OUTER JOIN ACADEMY_CONSULT_TRX AC ON AC.USER_RAWID = UM.RAWID"
			      + " AND AC.CLASS_RAWID = CM.RAWID "                                                +
			      "WHERE CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N' "                                                     +
			      ")" +
			      "WHERE ACADEMY_RAWID = :aca_rawid "                                             +
			      "ORDER BY C_RAWID,NAME) ";
			
			// The academy id is put back after clearing, because the previous map could also hold
			// the tutor rawid, which this query does not use.
			columnMap.clear();
			columnMap.put("aca_rawid", aca_rawid);
			das.select("c_student",sql,columnMap);
			Vector<HashMap<String, String>> c_student = new Vector<HashMap<String, String>>();
			while(das.next("c_student")) {
				row = das.getRecord("c_student");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("u_rawid",Integer.toString(row.getInt("U_RAWID")));	
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));	
				temp.put("name",row.getValue("NAME"));		
				temp.put("user_id",row.getValue("USER_ID"));		
				temp.put("shelnum",row.getValue("SHELNUM"));		
				temp.put("telnum",row.getValue("TELNUM"));		
				temp.put("parentnum",row.getValue("PARENTNUM"));		
				temp.put("cnt",Integer.toString(row.getInt("CNT")));		
				temp.put("create_dt",row.getValue("CREATE_DT"));		
				c_student.add(temp);
			}
			req.setAttribute("c_student",c_student);
			req.setAttribute("ck_radio",ck_radio);

			das.close();
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.err_file, "c_student");
		}
		
		return 0;
	}

	/**
	 * Searches the academy's students in 'NC' classes by name fragment and fills "name_list".
	 * class_rawid "0" means every class; any other value filters on that class. Always returns 0.
	 */
	public int ch_s(DAS2 das, HttpServletRequest req)  {

		String s_name = req.getParameter("s_name");
		String aca_rawid = req.getParameter("aca_rawid");
		String class_rawid = req.getParameter("class_rawid");
		String where = "";
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> name_list = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		// A missing class_rawid throws here, before the try, so the exception reaches execute's
		// catch.
		if(class_rawid.equals("0")) {
			where = "";
		}
		else if (!class_rawid.equals("0"))
		{
			where = "where c_rawid = :class_rawid";
			// Only the non-zero case adds the bind, matching the :class_rawid placeholder that
			// only its WHERE clause contains.
			columnMap.put("class_rawid", class_rawid);
		}
		try {
			sql = "select * from (select rownum rn,cm.tutor_rawid,tm.name t_name, cm.rawid c_rawid,cm.class_name c_name," + 
					"um.user_id,um.rawid u_rawid,um.name u_name, " + 
				  	"                um.sex_cd,um.address1,um.address2,um.telnum,um.shelnum,um.parentnum " + 
					"from user_mst um inner join class_user_link_mst cul on um.rawid = cul.user_rawid inner join class_mst cm on cul.class_rawid = cm.rawid AND CM.CLASS_KIND_CD = 'NC' "  
					+ "inner join tutor_mst tm on tm.rawid = cm.tutor_rawid " +  
					"where um.academy_rawid = :aca_rawid and um.name like :s_name order by u_name) " + where;
			columnMap.put("aca_rawid", aca_rawid);
			// The name is wrapped in % signs for a contains match, so "kim" becomes "%kim%".
			columnMap.put("s_name", "%" + s_name + "%");
			das.select("sel_name",sql,columnMap);

			while(das.next("sel_name")) {
				row = das.getRecord("sel_name");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn",Integer.toString(row.getInt("RN")));
				temp.put("user_id",row.getValue("USER_ID"));
				temp.put("tutor_rawid",Integer.toString(row.getInt("TUTOR_RAWID")));
				temp.put("t_name",row.getValue("T_NAME"));
				temp.put("c_rawid",Integer.toString(row.getInt("C_RAWID")));
				temp.put("c_name",row.getValue("C_NAME"));
				temp.put("u_rawid",Integer.toString(row.getInt("U_RAWID")));
				temp.put("u_name",row.getValue("U_NAME"));
				temp.put("sex_cd",row.getValue("SEX_CD"));
				temp.put("address1",row.getValue("ADDRESS1"));
				temp.put("address2",row.getValue("ADDRESS2"));
				temp.put("telnum",row.getValue("TELNUM"));
				temp.put("shelnum",row.getValue("SHELNUM"));
				temp.put("parentnum",row.getValue("PARENTNUM"));
				name_list.add(temp);
			}
			req.setAttribute("name_list",name_list);
			req.setAttribute("class_rawid",class_rawid);
			das.close();
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.err_file, "getHomeworkList");
		}
		return 0;
	}
	/**
	 * Inserts one consultation with sixteen form values bound in column order; RAWID comes from
	 * the sequence and CREATE_DT from sysdate. Every parameter must be present, because a missing
	 * one throws on equals before the insert and reaches execute's catch.
	 */
	public boolean consult_w(HttpServletRequest req, DAS2 das) {

		String academy_rawid = req.getParameter("academy_rawid").equals("") ? "" : req.getParameter("academy_rawid");
		String consultant_type_cd = req.getParameter("consultant_type_cd").equals("") ? "" : req.getParameter("consultant_type_cd");
		String consultant_rawid = req.getParameter("consultant_rawid").equals("") ? "" : req.getParameter("consultant_rawid");
		String consult_type_cd = req.getParameter("consult_type_cd").equals("") ? "" : req.getParameter("consult_type_cd");
		String tutor_rawid = req.getParameter("tutor_rawid").equals("") ? "" : req.getParameter("tutor_rawid");
		String u_rawid = req.getParameter("u_rawid").equals("") ? "" : req.getParameter("u_rawid");
		String class_rawid = req.getParameter("class_rawid").equals("") ? "" : req.getParameter("class_rawid");
		String s_name = req.getParameter("s_name").equals("") ? "" : req.getParameter("s_name");
		String sex_cd = req.getParameter("sex_cd").equals("") ? "" : req.getParameter("sex_cd");
		String address1 = req.getParameter("address1").equals("") ? "" : req.getParameter("address1");
		String address2 = req.getParameter("address2").equals("") ? "" : req.getParameter("address2");
		String telnum = req.getParameter("telnum").equals("") ? "" : req.getParameter("telnum");
		String shelnum = req.getParameter("shelnum").equals("") ? "" : req.getParameter("shelnum");
		String parentnum = req.getParameter("parentnum").equals("") ? "" : req.getParameter("parentnum");
		String consult_note = req.getParameter("consult_note").equals("") ? "" : req.getParameter("consult_note");
		String consulter_type = req.getParameter("consulter_type").equals("") ? "" : req.getParameter("consulter_type");
		boolean returnValue = false;
		ArrayList<String> columnMap = new ArrayList<String>();
		String sql = "";

		sql = "insert into ACADEMY_CONSULT_TRX (RAWID, ACADEMY_RAWID, CONSULTANT_TYPE_CD, CONSULTANT_RAWID, CONSULT_TYPE_CD, TUTOR_RAWID, CLASS_RAWID, USER_RAWID, NAME, SEX_CD, ADDRESS1, ADDRESS2, TELNUM, SHELNUM, PARENTNUM, CONSULT_NOTE, CREATE_DT, CONSULTER_TYPE ) values(seq_ACADEMY_CONSULT_TRX.nextval,"
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, sysdate, ?)";
		columnMap.add(academy_rawid);
		columnMap.add(consultant_type_cd);
		columnMap.add(consultant_rawid);
		columnMap.add(consult_type_cd);
		columnMap.add(tutor_rawid);
		columnMap.add(class_rawid);
		columnMap.add(u_rawid);
		columnMap.add(s_name);
		columnMap.add(sex_cd);
		columnMap.add(address1);
		columnMap.add(address2);
		columnMap.add(telnum);
		columnMap.add(shelnum);
		columnMap.add(parentnum);
		columnMap.add(consult_note);
		columnMap.add(consulter_type);

		try {
			if(das.execute("insert_consult", sql, columnMap) == 1) {
				returnValue = true;
			}
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, err_file, "insert_consult");
		}

		// das is closed whether or not the insert succeeded.
		das.close();
		
		return returnValue;
	}

	/**
	 * Marks the checked homework rows as deleted in one UPDATE with one bind per id. The result is
	 * false when no row changed.
	 */
	public boolean delHomework(DAS2 das, HttpServletRequest req) {
		boolean returnValue = true;
		String sql = "";
		String homeworkList = "";
		String[] homeworkTemp = req.getParameterValues("homework_rawid");
		ArrayList<String> columnMap = new ArrayList<String>();
		
		// Adds one "?" per value: three ids give ",?,?,?", and dropping the first character leaves
		// "?,?,?". At least one homework_rawid value is required.
		for(int i=0; i<homeworkTemp.length; i++) {
			homeworkList = homeworkList.concat(",?");
			columnMap.add(homeworkTemp[i]);
		}
		homeworkList = homeworkList.substring(1);
		
		try {
			sql = "UPDATE USER_HOMEWORK_TRX SET DEL_YN = 'Y' WHERE RAWID IN (" + homeworkList + ") ";
			if(das.execute("delHomework", sql, columnMap) < 1) {
				returnValue = false;
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "delHomework");
		}

		return returnValue;
	}

	/**
	 * Lists homework for the selected users, joined through each of their class links. A row is
	 * included when its class differs from the linked class, it was created in the last 30 days
	 * and it is not deleted, with class, study and series names.
	 */
	public Vector<HashMap<String, String>> getHomeworkList(DAS2 das, HttpServletRequest req) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> homeworkList = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		String userList = "";
		String[] tempUser = req.getParameterValues("user_rawid");
		
		// Each user gets its own named bind (user_rawid0, user_rawid1, and so on), and the IN list
		// names them, so two users give ":user_rawid0,:user_rawid1".
		for(int i=0; i<tempUser.length; i++) {
			userList = userList.concat(",:user_rawid" + i);
			columnMap.put("user_rawid" + i, tempUser[i]);
		}
		userList = userList.substring(1);
		
		try {
			sql = "select * from (select uh.rawid, cm1.class_name, um.name||'['||um.user_id||']' name, cm.name study_name, sm.series_name, uh.title, to_char(uh.create_dt, 'yyyy-mm-dd') create_dt, to_char(uh.subject_dt, 'yyyy-mm-dd') subject_dt, to_char(uh.start_dt, 'yyyy-mm-dd') start_dt, to_char(uh.end_dt, 'yyyy-mm-dd') end_dt from class_user_link_mst cu inner join user_mst um on um.rawid = cu.user_rawid inner join user_homework_trx uh on uh.user_rawid = cu.user_rawid and uh.class_rawid <> cu.class_rawid and uh.create_dt > sysdate - 30 and uh.del_yn = 'N' left join class_mst cm1 on cm1.rawid = uh.class_rawid AND CM1.CLASS_KIND_CD = 'NC' left join series_mst sm on sm.series_cd = uh.sub_category_cd left join code_mst cm on cm.category = 'STUDY_CD' and cm.code = sm.study_cd where cu.user_rawid in (" + userList + ") order by cm1.class_name, um.name, uh.create_dt )";
			
			// The query runs only when the IN list is non-empty; otherwise the empty list is
			// returned.
			if(!userList.equals("")) {
				das.select("getHomeworkList", sql, columnMap);
				
				while(das.next("getHomeworkList")) {
					row = das.getRecord("getHomeworkList");
					HashMap<String, String> temp = new HashMap<String, String>();
					
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("class_name", row.getValue("CLASS_NAME"));
					temp.put("name", row.getValue("NAME"));
					temp.put("study_name", row.getValue("STUDY_NAME"));
					temp.put("series_name", row.getValue("SERIES_NAME"));
					temp.put("title", row.getValue("TITLE"));
					temp.put("create_dt", row.getValue("CREATE_DT"));
					temp.put("subject_dt", row.getValue("SUBJECT_DT"));
					temp.put("start_dt", row.getValue("START_DT"));
					temp.put("end_dt", row.getValue("END_DT"));
					
					homeworkList.add(temp);
				}
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "getHomeworkList");
		}
		
		return homeworkList;
	}

	public Vector<HashMap<String, String>> homeworkMgrUserList(DAS2 das, HttpServletRequest req) {
		String sql = "";
		String class_rawid = req.getParameter("class_rawid");
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> userList = new Vector<HashMap<String, String>>();
		DBRecord row = null;
		
		// The subquery finds the class's members, and DISTINCT lists each of them once even when
		// they have links to other classes; the name shows the user id in brackets.
		sql = "select * from (select distinct um.rawid, um.name||'['||um.user_id||']' name from class_user_link_mst cu inner join user_mst um on um.rawid = cu.user_rawid where user_rawid in ( " +
			    "    select user_rawid from class_user_link_mst " +
			    "    where class_rawid = :class_rawid) order by name) ";
		columnMap.put("class_rawid", class_rawid);
		
		try {
			das.select("getUserList", sql, columnMap);
			
			while(das.next("getUserList")) {
				row = das.getRecord("getUserList");
				HashMap<String, String> temp = new HashMap<String, String>();				
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
								
				userList.add(temp);
			}
			req.setAttribute("class_rawid", class_rawid);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "homeworkMgrUserList");
		}
		return userList;
	}
	
	/**
	 * Leaves a "getClassList" result set on das summarising the academy's classes against their
	 * series' publishers. Errors are logged with the class name as the source label.
	 */
	public void checkClass(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String user_rawid)
	{
		String sql = "";
		IHashMap columnMap = new IHashMap();
		sql = "select * from ( "
			+ "select rawid, class_name, sum(sel) sel, sum(desel), sum(sel)+sum(desel) from ( "
			+ "select cm.rawid, cm.class_name, sm.rawid series_rawid, pt.name partner_name, "
			+ "decode(Pt.SELECT_YN, 'Y', 1, 0) sel, decode(Pt.SELECT_YN, 'N', 1, 0) desel from class_series_mst cs "
			+ "inner join class_mst cm on cm.rawid=cs.class_rawid and cm.del_yn='N' AND CM.CLASS_KIND_CD = 'NC' " 
			+ "inner join series_mst sm on sm.del_yn='N' and cs.series_rawid=sm.rawid "
			+ "inner join partner_mst pt on pt.company_cd = sm.company_cd and pt.del_yn='N' and pt.partner_type_cd='SM' "
			+ "where cs.academy_rawid= :academy_rawid ";
		columnMap.put("academy_rawid", academy_rawid);
		// For tutors, the class list is limited to classes they teach.
		if(user_type.equals("T"))
		{
			sql = sql.concat("and cm.tutor_rawid = :user_rawid ");
			columnMap.put("user_rawid", user_rawid);
		}
		sql = sql.concat("group by cm.rawid, cm.class_name, pt.name, pt.select_yn "
			+ "order by cm.class_name, pt.name, pt.select_yn ) "
			+ "group by rawid, class_name ) ");

		try
		{
			das.select("getClassList", sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, this.getClass().getName(), "checkClass");
		}

	}
	/**
	 * Opens up to three named result sets on das for the caller: the academy's active, undeleted
	 * tutors; the grade codes in display order; and, when class_rawid is non-empty, that class's
	 * settings. Nothing is read here; callers page through them with das.next.
	 */
	public void init(DAS2 das, int academy_rawid, String class_rawid) {
		String sql = "";
		IHashMap columnData = new IHashMap();
		
		try {
			sql = "SELECT rawid, name FROM tutor_mst WHERE academy_rawid = :academy_rawid AND del_yn = 'N' AND tutor_status_cd = '01' ";
			columnData.put("academy_rawid", academy_rawid);
			das.select("tutor_list", sql, columnData);
			sql = "SELECT * FROM (SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY = 'GRADE_CD' AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";
			columnData.clear();
			das.select("getGrade", sql, columnData);
			
			// An empty class_rawid skips the settings query, so callers must not read "studyInfo"
			// in that case.
			if(!class_rawid.equals("")) {
				sql = "SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, TUTOR_RAWID, CLASS_NAME," +
							"GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = :class_rawid ";
				columnData.clear();
				columnData.put("class_rawid", class_rawid);
				das.select("studyInfo", sql, columnData);	
			}
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "init");
		}
	}

// Looks up tutors, grades, classes, series, companies and users for academy and class screens,
// running SQL through the inherited select method or DAS2 and reading parameters from the request.


	
	public LinkedList<Object> getTutorList(int academy_rawid) throws Exception {
		
		// Binds go in placeholder order: academy id, the undeleted flag "N", and tutor status
		// "01".
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer sb = new StringBuffer();
		
		sb.append(" SELECT rawid, name FROM tutor_mst \n");
		sb.append(" WHERE academy_rawid = ? AND del_yn = ? AND tutor_status_cd = ? \n");
		
		dataList.add(Integer.toString(academy_rawid));
		dataList.add("N");
		dataList.add("01");
		
		// Runs through the select method inherited from ObjectDAO, whose rows execute reads as
		// LinkedHashMaps.
		return select(sb.toString(), dataList);
	}
	
	
	public LinkedList<Object> getGradeList() throws Exception {
		
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer sb = new StringBuffer();
		
		sb.append(" SELECT * FROM ( \n");
		sb.append(" SELECT CODE, DESCRIPTION FROM CODE_MST \n");
		sb.append("  \tWHERE CATEGORY = ? AND USE_YN = ?  \n");
		sb.append(" ORDER BY CODE_ORDER) \n");
		
		// Binds go in placeholder order: the GRADE_CD category and the in-use flag "Y".
		dataList.add("GRADE_CD");
		dataList.add("Y");
		
		return select(sb.toString(), dataList);
	}
	
	

	/**
	 * Collects the class names and publisher names that apply to a student as comma-joined text
	 * ("classList", "companyList"). With user_position "L", both come from the classes the student
	 * already belongs to. Otherwise they come from the target class, the chosen series and, with
	 * multiClass "Y", the student's other classes. Ids pass numericId, so a non-numeric value
	 * throws, is logged, and stops before the attribute that needed it.
	 */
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
		// An empty class_rawid becomes "0" so numericId accepts it; a null one throws here,
		// outside the try.
		class_rawid = class_rawid.equals("") ? "0" : class_rawid;
		
		
		
		try {
			// 해당학생수강하고 있는 반이름 가져오기(자기반포함)
			if (user_position.equals("L")) {
				sql = "select nvl(cm.class_name, '') class_name from class_user_link_mst cu inner join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' where cu.user_rawid = " + numericId(chk_rawid);
			}else {
				// With multiClass "Y", the appended OR also matches the links of the student's own
				// classes, so the list covers both the target class and those classes.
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
				// Each name is prefixed with a comma and the first comma is dropped afterwards, so
				// "A" then "B" give ",A,B" and then "A,B".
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
				// An empty series list becomes '', which Oracle treats as NULL, so IN ('') matches
				// no series. Otherwise every id is checked by numericIdList.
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
				// The UNION ALL branches may repeat a publisher; the outer DISTINCT keeps each
				// name once.
				sql = sql.concat(")");
			} 
			
		

			das.select("getCompanyInfo", sql, columnMap);
			while(das.next("getCompanyInfo")) {
				
				row = das.getRecord("getCompanyInfo");
				companyList = companyList.concat("," + row.getValue("NAME"));
				
			}
			
			// Uses the same leading-comma trim as the class list; no rows leave "".
			companyList = companyList.length() > 0 ? companyList.substring(1) : companyList;
			req.setAttribute("companyList", companyList);
				
				
		}catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"chkClassInfo");
		}
	}

	/**
	 * Same rule as sqlNumber: trims, parses as a long and re-renders, so "  15" gives "15" and
	 * "1e3" throws.
	 */
	private static String numericId(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Validates a comma-separated id list part by part, so "3, 5,7" becomes "3,5,7". An empty
	 * middle part such as "3,,5" throws. Trailing empty parts vanish because String.split drops
	 * them, so "3,5," gives "3,5".
	 */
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
	

	/**
	 * Gets the SQL from ClassControl.getSeriesList for the class, chosen series, publisher and
	 * academy, then maps each row. The CHK and SELECT_YN columns become "checked" and "select_yn".
	 */
	public Vector<HashMap<String, String>> getSeriesList(HttpServletRequest req, DAS2 das, int academy_rawid){
		
			Vector<HashMap<String, String>> seriesList = new Vector<HashMap<String, String>>();
			DBRecord row = null;
			IHashMap columnMap = new IHashMap();
			String sql = "";
			String class_rawid = req.getParameter("class_rawid") == null ? "" : req.getParameter("class_rawid");
			String company_code = req.getParameter("company_cd");
			String series_list = "";
			
			// The chosen series ids arrive as repeated right_rawid values and are joined with
			// commas; with none, the list stays "".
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
	
	/**
	 * Lists the publisher codes linked to the academy's product group in code order, with each
	 * partner's SELECT_YN. The academy id is written into the SQL text; execute passes it as the
	 * decimal string of an int.
	 */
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
	
	/**
	 * Sets "selectCount" to the CNT returned by the ClassControl.countByClass query for the chosen
	 * series and class, or "0" when that query returns no row.
	 */
	public void chkSelectSeriesCompanyCount(HttpServletRequest req, DAS2 das) {
		
		String sql = "";
		String class_rawid = req.getParameter("class_rawid");
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		
		String series_list = "";
		String[] tempList = req.getParameterValues("right_rawid");
		

		// Values are joined with a trailing comma that is then cut, so "3" and "5" give "3,5," and
		// then "3,5".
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

	
	/**
	 * Lists students with their publisher names and counts from the ClassControl.userSeriesCompany
	 * query. The first character of a non-empty COMPANYNAME is dropped, so ",A,B" becomes "A,B";
	 * an empty value stays "".
	 */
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
			
			// selectCount and multiClass are echoed as received.
			req.setAttribute("selectCount", selectCount);
			req.setAttribute("multiClass", multiClass);
			
			}catch(Exception e){
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"userSeriesCompany");
			}


			return chk_list;
	
	}
	
	/**
	 * Lists students with class and publisher counts from the ClassControl.user_seriesCompany
	 * query, and echoes the search fields.
	 */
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
	
	/**
	 * Lists the academy's students with their class and publisher counts and a checked flag. When
	 * a class is given and multiClass was not, the class's CNT decides the mode: more than 1 gives
	 * "Y", otherwise "N". If the count query returns no row, multiClass stays as received.
	 */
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
						// CNT comes from the ClassControl.userClassCount query; for example, 2
						// sets multiClass to "Y".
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


	
	/**
	 * Fills the class settings page: tutor, grade, dictation-level and study-code lists, then
	 * "classInfo", one map per class whose "name" field lists the members numbered and joined by
	 * <br>. Tutors ("T") get only their own tutor row and classes. An error is logged, and the
	 * attributes after the failing query stay unset.
	 */
	public void classList(DAS2 das, HttpServletRequest req, String user_type, String rawid, String academy_rawid){
        String sql = "";

        IHashMap columnMap = new IHashMap();
        Vector<HashMap<String,String>> tutorList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> gradeList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> studyList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> dicLevelList = new Vector<HashMap<String,String>>();
        Vector<HashMap<String,String>> classInfo = new Vector<HashMap<String,String>>();

        DBRecord row = null;
        
        try {
            sql = "select * from ( " +
            	      "    select rawid, name from tutor_mst ";	
        	
        	// rawid and academy_rawid are written into the SQL text as given.
        	if (user_type.equals("T")) {
        		sql = sql.concat( "    where rawid = " + rawid);
        	} else {
        		sql = sql.concat( "    where academy_rawid = " + academy_rawid + " and tutor_status_cd = '01' ");
        	}
        	
        	sql = sql.concat("    order by name ) ");
        	
            das.select("getTutor", sql, columnMap);
			while (das.next("getTutor")) {
				row = das.getRecord("getTutor");
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				tutorList.add(temp);
			}
			req.setAttribute("tutorList", tutorList);
			
			// 수강학년  
			sql = "SELECT * FROM ( " +
			    "    SELECT CODE, DESCRIPTION FROM CODE_MST " +
			    "    WHERE CATEGORY = 'GRADE_CD' " +
			    "    ORDER BY CODE_ORDER ) ";
			
			das.select("getGrade", sql, columnMap);
			
			while (das.next("getGrade")) {
				row = das.getRecord("getGrade");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("description", row.getValue("DESCRIPTION"));
				gradeList.add(temp);
			}
			
			req.setAttribute("gradeList", gradeList);
			
			// 받아쓰기 난이도  
			sql = "SELECT * FROM ( " +
					"    SELECT CODE, DESCRIPTION FROM CODE_MST " +
					"    WHERE CATEGORY = 'DICTATION_LEVEL_CD' " +
					"    ORDER BY CODE_ORDER ) ";
			
			das.select("dicLevelList", sql, columnMap);
			
			while (das.next("dicLevelList")) {
				row = das.getRecord("dicLevelList");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("description", row.getValue("DESCRIPTION"));
				dicLevelList.add(temp);
			}
			
			req.setAttribute("dicLevelList", dicLevelList);
			
			// 연습하기 / 자동평가  
			sql = "SELECT * FROM ( " +
					"    SELECT CODE, NAME FROM CODE_MST " +
					"    WHERE CATEGORY = 'LC_STUDY_CD' " +
					"    ORDER BY CODE_ORDER ) ";
			
			das.select("getLcStudy", sql, columnMap);
			
			while (das.next("getLcStudy")) {
				row = das.getRecord("getLcStudy");
				
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				studyList.add(temp);
			}
			
			req.setAttribute("studyList", studyList);
			
            sql = "select * from ( \n" + 
            	    "    select distinct cm.rawid, cm.class_name, um.name, cm1.code study_cd, cm1.name study_name, \n" +
             	    "    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, \n" + 
            	    "    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, \n" + 
            	    "    row_number() over (partition by cm.class_name order by cm.class_name) rn \n" +  
            	    "    from class_mst cm \n" + 
            	    "    left join class_user_link_mst cu on cu.class_rawid = cm.rawid \n" + 
            	    "    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid \n" + 
            	    "    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd \n" + 
            	    "    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd \n" + 
            	    "    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd \n" + 
            	    "    left join tutor_mst tm on tm.academy_rawid = " + academy_rawid + " and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' \n" + 
            	    "    where cm.academy_rawid = " + academy_rawid + " and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' \n";

			if (user_type.equals("T")) {
        		sql = sql.concat( "and tm.rawid = " + rawid);
        	}
			
			sql = sql.concat( "order by cm.class_name, um.name )  \n");

			das.select("getClassList", sql, columnMap);
			
			// The loop folds consecutive rows of one class into a single map. With rows (class 10,
			// Kim), (class 10, Lee), (class 11, no member), class 10 gets "1. Kim<br>2. Lee" and
			// class 11 gets the no-students message.
			int tempClassRawid = 0;
			int rCount = 0, userCount = 1;
			String classRawid = "", class_name = "", name = "", 
				   study_cd = "", study_name = "", dic_cd = "", dic_name = "", grade_cd = "", grade_name = "",
				   tutor_rawid = "", tutor_name = "", classDescription = "", homeworkDisplayPeriod = "";

			while( das.next("getClassList") ) {
				row = das.getRecord("getClassList");
				
				// The first row only starts a class; continue skips the shared rCount increment
				// below because this branch counts the row itself.
				if ( tempClassRawid == 0 ) {
					tempClassRawid = row.getInt("RAWID");
					classRawid = Integer.toString(row.getInt("RAWID"));
					class_name = row.getValue("CLASS_NAME");
					// A class with no members comes back from the LEFT JOIN with an empty NAME and
					// shows a fixed message instead of a numbered name.
					name = row.getValue("NAME").equals("") ? "등록된 학생이 없습니다." : userCount + ". " + row.getValue("NAME");
					study_cd = row.getValue("STUDY_CD");
					study_name = row.getValue("STUDY_NAME");
					dic_cd = row.getValue("DIC_CD");
					dic_name = row.getValue("DIC_NAME");
					grade_cd = row.getValue("GRADE_CD");
					grade_name = row.getValue("GRADE_NAME");
					tutor_rawid = Integer.toString(row.getInt("TUTOR_RAWID"));
					tutor_name = row.getValue("TUTOR_NAME");
					classDescription = row.getValue("DESCRIPTION");
					homeworkDisplayPeriod = Integer.toString(row.getInt("HOMEWORK_DISPLAY_PERIOD"));
					rCount++;
					continue ;
				} else if ( tempClassRawid != 0 && ( tempClassRawid != row.getInt("RAWID"))) {
					// A new RAWID means the previous class is complete, so it is stored before the
					// new class's values are loaded and the member counter restarts at 1.
					HashMap<String,String> temp = new HashMap<String,String>();
					temp.put("rawid", classRawid);
					temp.put("class_name", class_name);
					temp.put("name", name);
					temp.put("study_cd", study_cd);
					temp.put("study_name", study_name);
					temp.put("dic_cd", dic_cd);
					temp.put("dic_name", dic_name);
					temp.put("grade_cd", grade_cd);
					temp.put("grade_name", grade_name);
					temp.put("tutor_rawid", tutor_rawid);
					temp.put("tutor_name", tutor_name);
					temp.put("description", classDescription);
					temp.put("homeworkDisplayPeriod", homeworkDisplayPeriod);
					classInfo.add(temp);
					
					userCount = 1;
					
					tempClassRawid = row.getInt("RAWID");
					classRawid = Integer.toString(row.getInt("RAWID"));
					class_name = row.getValue("CLASS_NAME");
					name = row.getValue("NAME").equals("") ? "등록된 학생이 없습니다." : userCount + ". " + row.getValue("NAME");
					study_cd = row.getValue("STUDY_CD");
					study_name = row.getValue("STUDY_NAME");
					dic_cd = row.getValue("DIC_CD");
					dic_name = row.getValue("DIC_NAME");
					grade_cd = row.getValue("GRADE_CD");
					grade_name = row.getValue("GRADE_NAME");
					tutor_rawid = Integer.toString(row.getInt("TUTOR_RAWID"));
					tutor_name = row.getValue("TUTOR_NAME");
					classDescription = row.getValue("DESCRIPTION");			
					homeworkDisplayPeriod = Integer.toString(row.getInt("HOMEWORK_DISPLAY_PERIOD"));
				} else {
					// Same class as the previous row, so the next member is appended with the next
					// number.
					userCount++;
					name = name.concat("<br>" + userCount + ". " + row.getValue("NAME"));
				}
										
				rCount++;
				
			}
			
			// The last class is never followed by a different RAWID, so it is stored here; with no
			// rows, rCount is 0 and nothing is added.
			if ( rCount > 0 ) {
					HashMap<String,String> temp = new HashMap<String,String>();
					temp.put("rawid", classRawid);
					temp.put("class_name", class_name);
					temp.put("name", name);
					temp.put("study_cd", study_cd);
					temp.put("study_name", study_name);
					temp.put("dic_cd", dic_cd);
					temp.put("dic_name", dic_name);
					temp.put("grade_cd", grade_cd);
					temp.put("grade_name", grade_name);
					temp.put("tutor_rawid", tutor_rawid);
					temp.put("tutor_name", tutor_name);
					temp.put("description", classDescription);			
					temp.put("homeworkDisplayPeriod", homeworkDisplayPeriod);
					classInfo.add(temp);				
			}
			
			req.setAttribute("classInfo", classInfo);
			req.setAttribute("homework_chk", req.getParameter("homework_chk"));
		} catch(Exception e){
            Exception_Error_Print.error_print(e, this.getClass().getName(), "classList");
        }
	}

	/**
	 * Replaces the class's series links. All CLASS_SERIES_MST rows for the class are deleted, then
	 * one row per listed series is inserted into both CLASS_SERIES_MST and the CLASS_SERIES_TRX
	 * history. An empty series_rawid only deletes. Returns false when any step throws, and das is
	 * closed in finally.
	 */
	public boolean series_modify(DAS2 das, HttpServletRequest req, String academy_rawid, String user_type, String rawid){
		boolean returnValue = true;
        
	    String sql = "";
	   
	    String seriesList = req.getParameter("series_rawid");
	    String class_rawid = req.getParameter("class_rawid");
	    
	    ArrayList<String> columnMap = new ArrayList<String>();
	
	    try {
			// The class id must be numeric; otherwise parsing throws before any statement runs.
			class_rawid = toRawid(class_rawid);
			
			sql = "DELETE FROM CLASS_SERIES_MST "+
				  "WHERE CLASS_RAWID = " + class_rawid;	
			
			das.execute("delClasssSeriesMST", sql, columnMap);
			
			if ( !seriesList.equals("") ) {	
				seriesList = toRawidList(seriesList);
				
				// The INSERT ... SELECT takes the ids from SERIES_MST, so a listed id with no
				// SERIES_MST row adds nothing.
				sql = "INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, CREATE_DT, " +
					  "CREATED_BY, CREATE_TYPE_CD, SERIES_RAWID) " +
					  "SELECT SEQ_CLASS_SERIES_MST.NEXTVAL, " + academy_rawid + ", " + class_rawid + ", " +
					  "SYSDATE, " + rawid + ", '" + user_type + "', RAWID " +
					  "FROM SERIES_MST " +
					  "WHERE RAWID IN (" + seriesList + ")";
				
				das.execute("insertClassSeriesMST", sql, columnMap);
				
				sql = "INSERT INTO CLASS_SERIES_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CREATE_DT, " +
					  "CREATED_BY, CREATE_TYPE_CD, SERIES_RAWID) " +
					  "SELECT SEQ_CLASS_SERIES_TRX.NEXTVAL, " + academy_rawid + ", " + class_rawid + ", " +
					  "SYSDATE, " + rawid + ", '" + user_type + "', RAWID " +
					  "FROM SERIES_MST " +
					  "WHERE RAWID IN (" + seriesList + ")";
				
				das.execute("insertClassSeriesTRX", sql, columnMap);
			}
			
		    return returnValue;
		} catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "series_modify");
		    returnValue = false;
		    
		    return returnValue;
		} finally {
			das.close();
		}
	}
	
	/**
	 * Replaces the members of a class. An empty add_rawid removes every member. In single-class
	 * mode (multiClass "N"), the current members and the listed students first lose their existing
	 * links. In multi-class mode only this class's links are cleared. The listed students are then
	 * linked. Each removal and addition is also written to CLASS_USER_LINK_TRX, with work type 'D'
	 * for removals and 'C' for additions. On success returnURL gets the homework_chk value
	 * appended.
	 */
	public boolean user_modify(DAS2 das, HttpServletRequest req, String academy_rawid, String rawid, String user_type){
		boolean returnValue = true;
	        
	    String sql = "";
	    
	    String multiClass = req.getParameter("multiClass");
	    String userList = req.getParameter("add_rawid");
	    // Line breaks are stripped before parsing; a missing class_rawid throws here, outside the
	    // try.
	    String class_rawid = req.getParameter("class_rawid").replaceAll("\n", "").replaceAll("\r", "");
	    
	    ArrayList<String> columnMap = new ArrayList<String>();
	
	    try {
			class_rawid = toRawid(class_rawid);
			
			if ( userList.equals("") ) {
				// The history insert runs before the delete, so the 'D' rows capture the links
				// before they disappear.
				sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
					  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
					+ "'D', '' FROM CLASS_USER_LINK_MST WHERE class_rawid = " + class_rawid + "";
				
				das.execute("delClassInfo", sql, columnMap);
				
				sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid + "";
				
				das.execute("delMstTbl",  sql, columnMap);
			} else {
				// Every listed user id must be numeric.
				userList = toRawidList(userList);
				
				if ( multiClass.equals("N") ){
					// 단과반만 실시
					/* 단과반 전용: 기존 단과반 배정 해제 STR */
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'D', '' " +
						  "FROM CLASS_USER_LINK_MST " +
						  "WHERE USER_RAWID IN ( " +
						  "\tSELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
						  "\tWHERE CLASS_RAWID = " + class_rawid + ") AND CLASS_KIND_CD = 'NC' ";
					
					das.execute("insertTrxDel", sql, columnMap);
					
					sql = "DELETE FROM CLASS_USER_LINK_MST WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
						  "WHERE CLASS_RAWID = " + class_rawid + " OR (USER_RAWID IN (" + userList + ") AND CLASS_KIND_CD = 'NC' ) )";	
					
					das.execute("deleteMst", sql, columnMap);
					/* 단과반 전용: 기존 단과반 배정 해제 END */
					
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'C', '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
					
					das.execute("insertTrxCreate", sql, columnMap);
					
					sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
					
					das.execute("insertMst", sql, columnMap);
				} else {
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
						+ "'D', '' FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid;
					
					das.execute("insertTrxDel", sql, columnMap);
					
					sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid;
					
					das.execute("deleteMst", sql, columnMap);
					
					sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
							  "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, " + rawid + ", '" + user_type + "', "
							+ "'C', '' FROM USER_MST WHERE RAWID IN (" + userList + ")";
						
					das.execute("insertTrxCreate", sql, columnMap);
						
					sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
						  "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + class_rawid + ", RAWID, SYSDATE, '' FROM USER_MST WHERE RAWID IN (" + userList + ") ";
						
					das.execute("insertMst", sql, columnMap);
				}
			}
			
			// The returned page is told which class changed through homework_chk, so returnURL
			// "...?a=1" for class 15 becomes "...?a=1&homework_chk=15".
			returnURL = req.getParameter("returnURL") + "&homework_chk=" + class_rawid;
			
		    return returnValue;
		} catch(Exception e){
			Exception_Error_Print.error_print(e, this.getClass().getName(), "user_modify");
		    returnValue = false;
		    
		    return returnValue;
		} finally {
			das.close();
		}
	}	

	/**
	 * Same rule as sqlNumber and numericId.
	 */
	private static String toRawid(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Same rule as numericIdList.
	 */
	private static String toRawidList(String value) {
		StringBuilder sb = new StringBuilder();
		for (String part : value.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(toRawid(part));
		}
		return sb.toString();
	}



  /**
   * Removes a class and what hangs off it. The class row is first copied into CLASS_DEL_TRX with
   * the deletion time and removal history is written. Then member, class and series links are
   * deleted, recent unfinished homework is flagged deleted, book links are deleted, and the
   * students' book links are moved to USER_BOOK_LINK_HST. Returns false when any step throws; das
   * is left open for the caller to close.
   */
  public boolean deleteClass(DAS2 das, HttpServletRequest req, int academy_rawid, String rawid, String user_type)
  {
    boolean returnValue = true;

    String sql = "";
    String class_rawid = req.getParameter("class_rawid");

    ArrayList<String> columnMap = new ArrayList<String>();
    IHashMap columnMapI = new IHashMap();

    try
    {
      // The class id and the acting user id must be numeric; toNumber turns a null rawid into the
      // SQL word NULL.
      class_rawid = toNumber(class_rawid);
      rawid = toNumber(rawid);
      user_type = escapeLiteral(user_type);

      // CLASS_DEL_TRX
      sql = "INSERT INTO CLASS_DEL_TRX " +
            "(RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD,  " +
            "        CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, DEL_DT, " +
            "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION ) " +
            "SELECT " +
            "  RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD,  " +
            "        CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, SYSDATE, " +
            "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION   " +
            "FROM " +
            "  CLASS_MST " +
            "WHERE " +
            "  RAWID =  " + class_rawid ;
      // The copy must run before the CLASS_MST delete below, since it reads the row being removed.
      das.execute("insertDelTrx", sql, columnMap);

      // CLASS_USER_LINK_TRX
      sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', 'D', '' " +
            "FROM " +
            "CLASS_USER_LINK_TRX " +
            "WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid + ") AND CLASS_RAWID = " + class_rawid;
      das.execute("insertTrxDel", sql, columnMap);

      // CLASS_USER_LINK_MST
      sql = "DELETE FROM CLASS_USER_LINK_MST " +
            "WHERE CLASS_RAWID = " + class_rawid;
            
      // Member links are deleted before the class row itself.
      das.execute("delMst", sql, columnMap);

      // CLASS_MST
      sql = "DELETE FROM CLASS_MST " +
            "WHERE RAWID =" + class_rawid;
      das.execute("delclass", sql, columnMap);

      // CLASS_SERIES_MST
      sql = "DELETE FROM CLASS_SERIES_MST " +
            "WHERE CLASS_RAWID = " + class_rawid;
      das.execute("delClassSeriesMst", sql, columnMap);

      // USER_HOMEWORK_TRX
      sql = "select rawid from user_homework_trx " +
            "where class_rawid = " + class_rawid + " " +
            "and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";

      // Homework counts as pending when it is not deleted, its progress is not 100, and its
      // subject date is within the last 32 days.
      das.select("selhomework", sql, columnMapI);

     // The UPDATE runs only when at least one such row exists.
     if(das.next("selhomework")){
			sql = "update user_homework_trx set del_yn = 'Y' " +
				  "where class_rawid = " + class_rawid + " " +
				  "and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";

			das.execute("updateDelYN", sql, columnMap);
      }
      

      // CLASS_BOOK_LINK_MST
      sql = "DELETE FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = "+class_rawid;
      columnMap.clear();
      das.execute("deleteClassBookLink", sql, columnMap);

      // The students' book links are copied to the history table with action 'D' before the delete
      // below removes them, so this order must be kept.
      sql = "INSERT INTO USER_BOOK_LINK_HST \n"+
      "SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT, \n"+
      "SYSDATE, CREATE_BY, USER_TYPE_CD, 'D' FROM USER_BOOK_LINK_MST \n"+
      "WHERE CLASS_RAWID = "+class_rawid;

      das.execute("insertUserBookLinkTrx", sql, columnMap);

      sql = "DELETE FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = "+class_rawid;
      das.execute("deleteUserBookLinkMst", sql, columnMap);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "deleteClass");
      returnValue = false;
    }
    

    return returnValue;

  }

  /**
   * Creates a class. It rejects a name already used by a live 'NC' class of the academy, inserts
   * the class, finds its new rawid, and moves the listed students into it. It then links the
   * listed series in both the master and history tables, and stores the study-step choices when a
   * map is given. ERROR_MSG explains a false result. add_rawid and series_rawid must each hold at
   * least one numeric id, since an empty list makes parsing throw.
   */
  public boolean write(DAS2 das, HttpServletRequest req, int academy_rawid, String rawid, String user_type, HashMap<String, ArrayList<String>> studyMadeLog)
  {
    String add_rawid = req.getParameter("add_rawid").trim();
    String series_rawid = req.getParameter("series_rawid").trim();
    String tutor_rawid = req.getParameter("tutor_rawid");
    String class_name = req.getParameter("class_name");
    String description = req.getParameter("description");
    String lc_study_cd = req.getParameter("lc_study_cd");
    String grade_cd = req.getParameter("gradeList");
    String multiClass = req.getParameter("multiClass");

    String sql = "";
    int max_class_rawid = 0;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    // Newlines are removed from the description before it is quoted into the INSERT.
    description = description.trim().replaceAll("\n", "");
    ArrayList<String> tempColumn = new ArrayList<String>();
    sql = "SELECT COUNT(rawid) cnt " +
          "FROM class_mst " +
          "WHERE academy_rawid = :academy_rawid " +
          "AND class_name = :class_name " +
          "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
    columnData.put("academy_rawid", academy_rawid);
    columnData.put("class_name", class_name);
    try
    {
      das.select("dup_chk", sql, columnData);
      // COUNT returns exactly one row, so the record is read without checking next.
      das.next("dup_chk");
      row = das.getRecord("dup_chk");
      if (row.getInt("CNT") != 0)
      {
        req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
        return false;
      }

      columnData.clear();

      // The lists are validated before any write, so a bad id stops the method before the class
      // exists.
      add_rawid = toNumberList(add_rawid);
      series_rawid = toNumberList(series_rawid);
      rawid = toNumber(rawid);
      user_type = escapeLiteral(user_type);
      lc_study_cd = escapeLiteral(lc_study_cd);
      grade_cd = escapeLiteral(grade_cd);

      // Text fields go into quoted literals with single quotes doubled, and tutor_rawid must parse
      // as an int.
      sql = "INSERT INTO class_mst (rawid, academy_rawid, tutor_rawid, class_name, description, del_yn, product_rawid, " +
            "dictation_level_cd, lc_study_cd, grade_cd, updated_by, user_type, update_dt, CLASS_KIND_CD) " +
            "VALUES (CLASS_MST_SEQ.nextval, " + academy_rawid + ", " + Integer.parseInt(tutor_rawid) + ", " +
            "'" + class_name.replaceAll("'", "''") + "', '" + description.replaceAll("'", "''") + "', 'N', '', '', " +
            "'" + lc_study_cd + "', " +
            "'" + grade_cd + "', " +
            rawid + ", '" + user_type + "', sysdate, 'NC')";


      das.execute("class_insert", sql, tempColumn);
      // The new rawid is taken as the largest one with this academy and name. The duplicate check
      // found no live class with that name, so with a sequence that only grows, the row just
      // inserted holds it, ahead of any older deleted class with the same name.
      sql = "SELECT MAX(rawid) rawid " +
            "FROM class_mst " +
            "WHERE academy_rawid = " + academy_rawid +
            " AND class_name = '" + class_name.replaceAll("'", "''") + "'";
      das.select("class_rawid", sql, columnData);
      das.next("class_rawid");
      row = das.getRecord("class_rawid");
      max_class_rawid = row.getInt("RAWID");

      returnURL = req.getParameter("returnURL")+"&homework_chk="+max_class_rawid;

      tempColumn.clear();
      // In single-class mode, the listed students' current links are logged as 'D' and deleted
      // first, so each ends up in this class only.
      if(multiClass.equals("N")){
        // class_user_link_trx 에 삭제한 내역 인서트
        sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', 'D', '' " +
            "FROM " +
            "CLASS_USER_LINK_MST " +
            "WHERE USER_RAWID IN (" + add_rawid +")";

        das.execute("insertTrxDel", sql, tempColumn);

        // class_user_link_mst 에서 실제 삭제 부분
        sql = "DELETE FROM CLASS_USER_LINK_MST " +
            "WHERE USER_RAWID IN (" + add_rawid + ")";

        das.execute("delMst", sql, tempColumn);
      }

      // Every listed student is then linked to the new class, and the link is logged as 'C'.
      sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + max_class_rawid + ", RAWID, " +
            "SYSDATE, " + rawid + ", '" + user_type + "', 'C', '' " +
            "FROM USER_MST " +
            "WHERE RAWID IN (" + add_rawid + ")";

      das.execute("insertTrxCreate", sql, tempColumn);

      sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + max_class_rawid + ", RAWID, " +
            "SYSDATE, '' " +
            "FROM USER_MST " +
            "WHERE RAWID IN (" + add_rawid + ")";

      das.execute("insertMST", sql, tempColumn);

      // Series rows come from SERIES_MST, so ids without a series row add nothing.
      sql = "INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO class_series_mst (rawid, academy_rawid, class_rawid, " +
            "create_dt, created_by, create_type_cd, series_rawid) " +
            "SELECT SEQ_CLASS_SERIES_MST.nextval, " + academy_rawid + ", " + max_class_rawid + ",  sysdate, " + rawid + ", '" + user_type + "', " +
            "rawid FROM series_mst WHERE rawid IN (" + series_rawid + ") ";

      das.execute("class_series_mst_insert", sql, tempColumn);

      sql = "INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO class_series_trx (rawid, academy_rawid, class_rawid, " +
            "create_dt, created_by, series_rawid) " +
            "SELECT SEQ_CLASS_SERIES_TRX.nextval, " + academy_rawid + ", " + max_class_rawid + ", " +
            "sysdate, '" + rawid + "', rawid FROM series_mst WHERE rawid IN (" + series_rawid + ") ";
      das.execute("class_series_trx_insert", sql, tempColumn);
    
    //save the study-made settings for the new class
      if(studyMadeLog!=null){
        saveStudyMade(das, req, max_class_rawid, studyMadeLog, rawid, user_type);
      }
          
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "write");
      req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
      return false;
    }
    // Reached only on success; each failure path above returns false before this point.
    das.close();
    req.setAttribute("RESULT_MSG", "학급이 등록되었습니다.");
    return true;

  }

  /**
   * Updates a class from the list page, where each field name carries the class id as a suffix,
   * e.g. class_name12 and tutor12 for class 12. A changed name is first checked against the
   * academy's live 'NC' classes; an unchanged name skips that check. Returns true only when one
   * row was updated, and das is closed in finally.
   */
  public boolean class_modify(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name" + class_rawid);
    String tutor = req.getParameter("tutor" + class_rawid);
    String grade = req.getParameter("grade" + class_rawid);
    String description = req.getParameter("description" + class_rawid);
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);

    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      sql = "SELECT class_name FROM class_mst " +
            " WHERE rawid = :class_rawid and del_yn = 'N'  ";
      columnData.put("class_rawid", class_rawid);

      das.select("dup_chk_1", sql, columnData);
      das.next("dup_chk_1");
      row = das.getRecord("dup_chk_1");

      // The stored name is read first, so keeping the same name does not count as a duplicate of
      // itself.
      if (!row.getValue("CLASS_NAME").equals(class_name))
      {

        columnData.clear();
        sql = "SELECT COUNT(rawid) cnt " +
              "FROM class_mst " +
              "WHERE academy_rawid = :academy_rawid " +
              "AND class_name = :class_name " +
              "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
        columnData.put("academy_rawid", aca_rawid);
        columnData.put("class_name", class_name);
        das.select("dup_chk", sql, columnData);
        das.next("dup_chk");
        row = das.getRecord("dup_chk");
        // A clash returns false with ERROR_MSG, before any update.
        if (row.getInt("CNT") != 0)
        {
          req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
          return false;
        }
      }
      // Parsed after the duplicate checks, so a non-numeric tutor or class id throws only at this
      // point and is logged as a failure.
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      String local_host = InetAddress.getLocalHost().getHostAddress();
      if (local_host.equals("203.0.113.1") || local_host.equals("203.0.113.2"))
      {
        sql = "UPDATE CLASS_MST SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', DESCRIPTION = '" + description.replaceAll("'", "''") + "' WHERE RAWID = " + class_rawid;
      }
      else
      {
        sql = "UPDATE CLASS_MST SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', DESCRIPTION = '" + description.replaceAll("'", "''") + "' WHERE RAWID = " + class_rawid;
      }


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  /**
   * Same checks as class_modify, but the fields use plain names, and HOMEWORK_DISPLAY_PERIOD is
   * also set from viewStudy, which must be numeric.
   */
  public boolean class_modify2012(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name");
    String tutor = req.getParameter("tutor_rawid");
    String grade = req.getParameter("gradeList");
    String description = req.getParameter("description");
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);
    String viewStudy = req.getParameter("viewStudy");
    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      sql = "SELECT class_name FROM class_mst " +
            " WHERE rawid = :class_rawid and del_yn = 'N'  ";
      columnData.put("class_rawid", class_rawid);

      das.select("dup_chk_1", sql, columnData);
      das.next("dup_chk_1");
      row = das.getRecord("dup_chk_1");

      if (!row.getValue("CLASS_NAME").equals(class_name))
      {

        columnData.clear();
        sql = "SELECT COUNT(rawid) cnt " +
              "FROM class_mst " +
              "WHERE academy_rawid = :academy_rawid " +
              "AND class_name = :class_name " +
              "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
        columnData.put("academy_rawid", aca_rawid);
        columnData.put("class_name", class_name);
        das.select("dup_chk", sql, columnData);
        das.next("dup_chk");
        row = das.getRecord("dup_chk");
        if (row.getInt("CNT") != 0)
        {
          req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
          return false;
        }
      }
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      // toNumber turns a missing viewStudy into NULL, so the period column is set to null.
      viewStudy = toNumber(viewStudy);
      sql = " UPDATE CLASS_MST " +
            " SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', " +
            " DESCRIPTION = '" + description.replaceAll("'", "''") + "', " +
            " HOMEWORK_DISPLAY_PERIOD = " + viewStudy + " " +
            "WHERE RAWID = " + class_rawid;


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  /**
   * Same UPDATE as class_modify2012 without the stored-name and duplicate-name checks; execute
   * reports the outcome as {val:'Y'} or {val:'N'}.
   */
  public boolean class_modify2014(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name");
    String tutor = req.getParameter("tutor_rawid");
    String grade = req.getParameter("gradeList");
    String description = req.getParameter("description");
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);
    String viewStudy = req.getParameter("viewStudy");
    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      viewStudy = toNumber(viewStudy);
      sql = " UPDATE CLASS_MST " +
            " SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', " +
            " DESCRIPTION = '" + description.replaceAll("'", "''") + "', " +
            " HOMEWORK_DISPLAY_PERIOD = " + viewStudy + " " +
            "WHERE RAWID = " + class_rawid;


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  /**
   * Sets the same LC_STUDY_CD on every live class of the academy, with quotes in the code doubled.
   * Failures are only logged; das is then closed and RESULT_MSG set.
   */
  public void lc_setAll(DAS2 das, HttpServletRequest req, int academy_rawid)
  {
    String study_cd = req.getParameter("lc_study_cd");
    ArrayList<String> columnArray = new ArrayList<String>();
    String sql = "";

    sql = "UPDATE CLASS_MST SET LC_STUDY_CD = '" + escapeLiteral(study_cd) + "' WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' ";

    try
    {
      das.execute("set_lc_all", sql, columnArray);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "lc_setAll");
    }
    das.close();

    req.setAttribute("RESULT_MSG", "상세학습 방식이 일괄 적용되었습니다.");

  }

  /**
   * Leaves the "getStudyList" result set open on das: each displayable study type with its name
   * from the active STUDY_TYPE codes, in code order. The caller reads it through das.next.
   */
  public void getStudyList(DAS2 das)
  {
    String sql = "";
    IHashMap columnMap = new IHashMap();
    
    sql = "select * from (select distinct sm.study_type, cm.name, cm.code_order "+
          "from study_made_mst sm "+
          "inner join code_mst cm on cm.category = 'STUDY_TYPE' and cm.code = sm.study_type and cm.use_yn = 'Y' "+
          "where sm.display_yn = 'Y' order by cm.code_order ) ";
    
    try
    {
      das.select("getStudyList", sql, columnMap);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "getStudyList");
    }
  }

  /**
   * Returns the word NULL for a missing value, so the SQL gets a null; otherwise it returns the
   * re-rendered whole number, so " 9" becomes "9". Non-numeric text throws NumberFormatException.
   */
  private static String toNumber(String value)
  {
    if (value == null)
    {
      return "NULL";
    }
    return String.valueOf(Long.parseLong(value.trim()));
  }

  /**
   * Works like toNumber, part by part: null gives NULL and "4, 5" gives "4,5". An empty string or
   * "4,,5" throws, because an empty part cannot be parsed.
   */
  private static String toNumberList(String value)
  {
    if (value == null)
    {
      return "NULL";
    }
    StringBuilder sb = new StringBuilder();
    for (String part : value.split(","))
    {
      if (sb.length() > 0)
      {
        sb.append(',');
      }
      sb.append(Long.parseLong(part.trim()));
    }
    return sb.toString();
  }

  /**
   * Doubles single quotes for a quoted literal, so it's becomes it''s; null passes through and
   * prints as "null" when concatenated.
   */
  private static String escapeLiteral(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }



    /**
        @sql ====================================================
        [sql 정보] 학습 단계 정보가져오기
        @query
            select	sm.study_type, sm.study_step_cd, default_yn, cm.description name,
                    SUM (DECODE (cm2.study_step_cd, NULL, 0, 1)) over (PARTITION BY sm.study_type) rs, 
                    decode(cm2.study_step_cd, null, 'N', 'Y') studystep
            from	study_made_mst sm
                    inner join code_mst cm on cm.category = 'STUDY_STEP_CD' and code = sm.study_step_cd
                    left outer join class_made_mst cm2 on cm2.class_rawid = :class_rawid and cm2.study_type = sm.study_type
                                                        and cm2.study_step_cd = sm.study_step_cd
            where	sm.study_type = :study_cd
            order 	by sm.study_order
        =========================================================
    */
    public void getStudyStep(DAS2 das, HttpServletRequest req, HashMap<String, ArrayList<String>> studyMadeLog) {
    	String	sql = "";
    	IHashMap columnMap = new IHashMap();
    	// studyList is the study type now being opened; prevStudyCD is the one whose checkboxes
    	// were just submitted.
    	String studyCD = req.getParameter("studyList");
    	String prevStudyCD = req.getParameter("prevStudyCD");
    	// Without a class_rawid, the value "0" is bound for the saved-steps join.
    	String class_rawid = (req.getParameter("class_rawid") == null ? "0" : req.getParameter("class_rawid"));
        
    	String[] studyStepVal = req.getParameterValues("chk_stusyStep");
    	ArrayList<String> tmp = new ArrayList<String>();
    	// Blank checkbox values are dropped, so ["1","","3"] keeps "1" and "3".
    	if (studyStepVal != null) {
    		for (int i=0; i<studyStepVal.length; i++) {
    			if (!studyStepVal[i].equals(""))
    				tmp.add(studyStepVal[i]);
    		}
    	}
    	// The previous type's choices are stored only when the form sent checkbox values; with
    	// none, the old entry stays. The session map must exist here, since put is called on it
    	// directly.
    	if (studyStepVal != null)
    		studyMadeLog.put(prevStudyCD, tmp);
    	
// rs counts, per study type, the steps already saved for the class, and studystep marks each step
// 'Y' or 'N'.
sql = "select * /* use:web; location:" + getClass().getName() + " */ from ( " +
"select sm.study_type, sm.study_step_cd, default_yn, cm.description name, " +
"SUM (DECODE (cm2.study_step_cd, NULL, 0, 1)) OVER (PARTITION BY sm.study_type) rs, " +
"decode(cm2.study_step_cd, null, 'N', 'Y') studystep  " +
"from study_made_mst sm " +
"inner join code_mst cm on cm.category = 'STUDY_STEP_CD' and code = sm.study_step_cd " +
"left outer join class_made_mst cm2 on cm2.class_rawid = :class_rawid and cm2.study_type = sm.study_type " +
"and cm2.study_step_cd = sm.study_step_cd " +
"where sm.study_type = :study_cd " +
"order by sm.study_order ) ";
        columnMap.put("class_rawid", class_rawid);
        columnMap.put("study_cd", studyCD);
        try {
        	// On failure the SQL text is printed before the error is logged.
        	das.select("getStudyStep",sql,columnMap);
        } catch (Exception e) {
        	System.out.println(sql);
            Exception_Error_Print.error_print(e, err_file, "getStudyStep");
        }
    }
    
    /**
        @sql ====================================================
        [sql 정보] 수강설정 변경사항 저장
        @query
                - 기존 클래스 수강설정 전부 삭제
                - 변경해야할 모든 수강설정 다시 insert
        =========================================================
    */
    public void saveStudyMade(DAS2 das, HttpServletRequest req, int class_rawid, HashMap<String, ArrayList<String>> studyMadeLog, String user_rawid, String user_type) {
    	String 	sql = "";
    	String 	prevStudyCD = req.getParameter("prevStudyCD");
    	String[] studyStepVal = req.getParameterValues("chk_stusyStep");
    	ArrayList<String> tmp = new ArrayList<String>();
    	ArrayList<String> tmpMap = new ArrayList<String>();
    	IHashMap columnMap = new IHashMap();
    	
    	int madeRawid = 0;
    	
    	// A class_rawid request parameter overrides the argument, so write's new class id is used
    	// only when the request has none.
    	if (req.getParameter("class_rawid") != null && !req.getParameter("class_rawid").equals("")) {
    		class_rawid = Integer.parseInt(req.getParameter("class_rawid"));
    	}
    	if (studyStepVal != null) {
    		for (int i=0; i<studyStepVal.length; i++) {
    			if (!studyStepVal[i].equals(""))
    				tmp.add(studyStepVal[i]);
    		}
    	}
		
    	// The current page's choices join the map under prevStudyCD before the save, so the last
    	// screen's selection is included.
    	studyMadeLog.put(prevStudyCD, tmp);
    	
		try {
			// With class id 0 nothing is saved, and das is still closed at the end.
			if (class_rawid != 0 && studyMadeLog != null) {

				// The delete and all inserts run in one transaction: commit only after every step,
				// rollback on any exception.
				das.beginTrans();
				
				// 1. 기 존재하던 수강 설정 삭제
				sql = "delete from class_made_mst where class_rawid = " + class_rawid;
				// All stored steps of the class are removed first, so the map becomes the complete
				// new set.
				das.execute("deleteStudyMade",sql,tmpMap);
				
				// 2. 변경해야할 수강 설정 insert
				Iterator<String> iterator = studyMadeLog.keySet().iterator();
				//2-1. trx에 insert
				sql = "select seq_class_made_trx.nextval trxRawid from dual ";
				// One sequence value is taken up front, so the header row and every item row share
				// it.
				das.select("getRawid",sql,columnMap);
				das.next("getRawid");
				madeRawid = das.getRecord("getRawid").getInt("TRXRAWID"); 
		
				sql = "insert into class_made_trx " +
		                "(RAWID, CLASS_RAWID, CREATE_DT, CREATED_BY, USER_TYPE)" +
				        "values (?, ?, sysdate, ?, ?) ";
				tmpMap.clear();
				tmpMap.add(Integer.toString(madeRawid));
				tmpMap.add(Integer.toString(class_rawid));
				tmpMap.add(user_rawid);
				tmpMap.add(user_type);
				
				// The header row records the class, the acting user and user type, and the time.
				das.execute("madeTrx",sql,tmpMap);
				
				while (iterator.hasNext()) {
					String tempStudyCD = iterator.next();
					// A type with a null entry is skipped; an empty list writes nothing for that
					// type.
					if (studyMadeLog.get(tempStudyCD) == null)
						continue;
					ArrayList <String> tempStep = studyMadeLog.get(tempStudyCD);
					for (int i=0; i<tempStep.size(); i++) {
						ArrayList<String> stepList = new ArrayList<String>();
						// Each step becomes one master row and one item row tied to the header, so
						// {"A":["1","2"]} writes two of each.
						sql = "insert into class_made_mst " +
			                      "(RAWID, CLASS_RAWID, STUDY_TYPE, STUDY_STEP_CD, CREATE_DT)" +
	                              "values (seq_class_made_mst.nextval, ?, ?, ?, sysdate) ";
						stepList.add(Integer.toString(class_rawid));
						stepList.add(tempStudyCD);
						stepList.add(tempStep.get(i));
						
						das.execute("insertStepMst",sql,stepList);
						
						stepList.clear();

						sql = "insert into class_made_item_trx " +
			                      "(RAWID, CLASS_MADE_TRX_RAWID, STUDY_TYPE, STUDY_STEP_CD, CREATE_DT)" +
	                              "values (seq_class_made_item_trx.nextval, ?, ?, ?, sysdate) ";
						stepList.add(Integer.toString(madeRawid));
						stepList.add(tempStudyCD);
						stepList.add(tempStep.get(i));
						
						das.execute("insertItemTrx",sql,stepList);
					}
				}
				
				das.commit();
			}
		} catch (Exception e) {
			try {
                das.rollback();
            } catch (Exception err) {
                System.out.println(err);
                System.out.println("DAS Rollback Error");
            }
            Exception_Error_Print.error_print(e, err_file, "saveStudyMade");
		}
		// Closes das after the commit or rollback, so callers must not use it afterwards.
		das.close();
		
    }    
    
    /**
        @sql ====================================================
        [sql 정보] 수강설정 정보 가져오기
        =========================================================
    */
    public HashMap<String, ArrayList<String>> getStudyLog(DAS2 das, HttpServletRequest req) {
    	String class_rawid = req.getParameter("class_rawid");
    	HashMap<String, ArrayList<String>> studyMadeLog = new HashMap<String, ArrayList<String>>();
    	IHashMap columnMap = new IHashMap();
    	DBRecord row = null;
    	String sql = "";
    	// Rows come ordered by study type and step order, which lets the loop below group
    	// consecutive rows.
    	sql = "select * /* use:web; location:" + getClass().getName() + " */ from ( " +
"select cm.class_rawid, cm.study_type, cm.study_step_cd, sm.study_order " +
"from class_made_mst cm " +
"inner join study_made_mst sm on sm.study_type = cm.study_type and sm.study_step_cd = cm.study_step_cd " +
"where class_rawid = :class_rawid order by cm.study_type, sm.study_order ) ";
		
		try {
			columnMap.put("class_rawid", class_rawid);
			das.select("getStudyLog",sql,columnMap);
			String tempStudyCD = "";
			ArrayList<String> tempStep1 = new ArrayList<String>();
	    	// Groups rows into a map from type to steps, so rows (X,1),(X,2),(Y,3) give {X:[1,2],
	    	// Y:[3]}. With no rows the map ends up with one entry, "" mapped to an empty list.
	    	while (das.next("getStudyLog")) {
	    		row = das.getRecord("getStudyLog");
	    		if (tempStudyCD.equals(""))
	    			tempStudyCD = row.getValue("STUDY_TYPE");
	    		if (!tempStudyCD.equals(row.getValue("STUDY_TYPE"))) {
	    			// A copy is stored because tempStep1 is cleared and reused for the next type.
	    			ArrayList<String> tempStep2 = new ArrayList<String>();
	    			for (int i=0; i<tempStep1.size(); i++) {
	    				tempStep2.add(tempStep1.get(i));
	    			}
	    			studyMadeLog.put(tempStudyCD, tempStep2);
	    			tempStudyCD = row.getValue("STUDY_TYPE");
	    			tempStep1.clear();
	    		}
	    		tempStep1.add(row.getValue("STUDY_STEP_CD"));
	    	}
	    	// The last group has no following type change, so it is stored here without copying.
	    	studyMadeLog.put(tempStudyCD, tempStep1);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "getStudyLog");
		}

    	return studyMadeLog;
    }
    
    /**
        @sql ====================================================
        [sql 정보] 학급편성 학급목록
        [sql 정보] 학급편성 학급정보
        @query
            SELECT * FROM ( 
			    SELECT DISTINCT CM.RAWID, TM.NAME, CM.CLASS_NAME, CM3.CODE GRADE_CD, CM3.DESCRIPTION GRADE_NAME  
			        FROM CLASS_MST CM  
				        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID      
				        LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD 
				        LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = " + academy_rawid + " AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01'  
				    WHERE CM.ACADEMY_RAWID = " + academy_rawid + " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'      

                ===============================학급명순 정렬===============================
					ORDER BY CM.CLASS_NAME, CM3.CODE )
			    ===================================================================


                ===============================강사명순 정렬===============================
                	ORDER BY TM.NAME )
                ===================================================================


                ===============================학년별 정렬===============================
                	ORDER BY CM3.CODE )
                ===================================================================


    	        AND TM.RAWID = "+ rawid +"
        =========================================================
    */
    public void classList_2(DAS2 das, HttpServletRequest req, String user_type, String rawid, String academy_rawid, String class_rawid,String query_id){
    	// tab_cmd chooses the ordering ("a1" grade, "a2" tutor, otherwise class name) and, for
    	// tutors, whether only their own classes are shown ("" or "t1").
    	String tab_cmd = CommonUtil.voidNull(req.getParameter("tab_cmd"));
    	String view_cmd = CommonUtil.voidNull(req.getParameter("view_cmd"));
    	
    	// 여러 특정 학급번호가 넘어온 경우 따로 처리
    	String check_class_rawid = "";
    	// Several check_class_rawid values are combined into one comma list, which takes priority
    	// over class_rawid in the "info" query.
    	if (req.getParameterValues("check_class_rawid") != null) {
    		check_class_rawid = CommonUtil.getCommaListInt(req.getParameterValues("check_class_rawid"));
    	}
    	
		Calendar now = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		try{
			// Replaces the shared das3; both queries pass the conn field and no bind list.
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			String db_class_rawid = "";
			
			StringBuffer query = new StringBuffer(32);
			if(query_id.equals("list")){
				
				query.append("/* use:WEB; method-name:"+ this.getClass().getName() +"학급편성 > 학급목록*/");
			   	query.append("\n SELECT * FROM ( ");
			   	query.append("\n        SELECT DISTINCT CM.RAWID, TM.NAME, CM.CLASS_NAME, CM3.CODE GRADE_CD, CM3.DESCRIPTION GRADE_NAME ");
			   	query.append("\n \t      FROM CLASS_MST CM ");
			   	query.append("\n\t LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  ");
			   	query.append("\n\t LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
			   	query.append("\n\t LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = " + academy_rawid + " AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
			   	query.append("\n\t     WHERE CM.ACADEMY_RAWID = " + academy_rawid + " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' ");
			   	
			   	// Tutors on the default or "t1" tab see only classes they teach; other tabs show
			   	// every class.
			   	if(user_type.equals("T") && (tab_cmd.equals("") || tab_cmd.equals("t1") )){
			   		query.append("\n\tAND TM.RAWID = "+ rawid );
			   	}
			   	
			   	if(tab_cmd.equals("a1")){
			   		query.append("\n ORDER BY CM3.CODE )"); // 학년순
			   	}else if(tab_cmd.equals("a2")){
	    	        query.append("\n ORDER BY TM.NAME )"); // 강사순
			   	}else{
	    	        query.append("\n ORDER BY CM.CLASS_NAME, CM3.CODE )"); // 학급명순
			   	}
				
				LinkedList classList = das3.select(conn, query.toString(), null);
	        	// The first class in the chosen order becomes the default when no class id was
	        	// passed.
	        	if(classList.size() > 0){

					LinkedHashMap temp = new LinkedHashMap();
	        		temp = (LinkedHashMap)classList.get(0);
	        		db_class_rawid = temp.get("rawid").toString();
	        	}
	        	
	        	if(class_rawid == null || class_rawid.equals("")){
					class_rawid = db_class_rawid;
	        	}
	        	
	        	req.setAttribute("classList", classList);
			}
			
			if(query_id.equals("info")){
				
				query.setLength(0);

				query.append("/* use:WEB; method-name:"+ this.getClass().getName() +"학급편성 > 학급정보*/");
				// The detail rows repeat the pattern of classInfo, except that cnt1 counts only
				// books reached through the academy's product group (subquery D).
				query.append("\n    select distinct cm.rawid, cm.class_name, replace(LISTAGG(um.name,',') WITHIN GROUP (ORDER BY ROWNUM) over(partition by cm.rawid),',','<br>') name, cm1.code study_cd, cm1.name study_name, ");
				query.append("\n    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, ");
				query.append("\n    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, cm.default_study_made, cm.detail_study_made, cnt1.company_cnt,cnt2.book_cnt, ");
				query.append("\n\t COUNT(um.name) OVER (PARTITION BY CM.RAWID) USER_COUNT, CNT1.COMPANY_NAME, CNT3.BOOK_NAME  ");
				query.append("\n    from class_mst cm ");
				query.append("\n    left join class_user_link_mst cu on cu.class_rawid = cm.rawid ");
				query.append("\n    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid ");
				query.append("\n    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd ");
				query.append("\n    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd ");
				query.append("\n    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd ");
				query.append("\n    left join tutor_mst tm on tm.academy_rawid = "+ academy_rawid +" and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' ");
				query.append("\n    left join (select count(company_cd) company_cnt ,class_rawid ");
				query.append("\n    , LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_NAME ");
				query.append("\n    from ( ");
				query.append("\n\t\t  select B.company_cd, a.class_rawid, C.NAME from CLASS_BOOK_LINK_MST a, BOOK_MST b, PARTNER_MST C, ");
				query.append("\n\t\t\t( ");
				query.append("\n\t\t  \tSELECT BM.RAWID ");
				query.append("\n \t\t\tFROM ACADEMY_MST AM ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
				query.append("\n \t\t\tAND GM.DEL_YN = 'N' ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID ");
				query.append("\n \t\t\tAND PM2.DEL_YN = 'N' ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID ");
				query.append("\n \t\t\tINNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
				query.append("\n \t\t\tAND SM.REG_YN = 'Y' ");
				query.append("\n \t\t\tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
				query.append("\n \t\t\tAND BM.CW_YN = 'Y' ");
				query.append("\n \t\t\tWHERE AM.RAWID = " + academy_rawid + " ");
				query.append("\n \t\t\t) D ");
				query.append("\n\t\t  where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
				query.append("\n \t\t  AND A.BOOK_RAWID = D.RAWID ");
				query.append("\n\t\t  AND C.COMPANY_CD = B.COMPANY_CD ");
				query.append("\n\t\t  and a.academy_rawid = " + academy_rawid);
				query.append("\n\t\t  AND C.SELECT_YN = 'Y' ");
				query.append("\n\t\t  group by B.company_cd, A.class_rawid, C.NAME ");
				query.append("\n\t\t  ) group by class_rawid) cnt1 on cnt1.class_rawid=cm.rawid ");
				query.append("\n\tleft join (select count(book_name) book_cnt ,class_rawid from ( ");
				query.append("\n\t\t  select book_name, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
				query.append("\n\t\t   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
				query.append("\n\t\t  and a.academy_rawid = " + academy_rawid);
				query.append("\n\t\t  group by book_name, class_rawid ");
				query.append("\n\t\t  ) group by class_rawid) cnt2 on cnt2.class_rawid = cm.rawid ");
				query.append("\n \tLEFT JOIN ( ");
				query.append("\n \tSELECT CLASS_RAWID, ");
				query.append("\n \tLISTAGG(BOOK_NAME, ', ') WITHIN GROUP (ORDER BY BOOK_NAME) BOOK_NAME ");
				query.append("\n \tFROM ( ");
				query.append("\n \tselect * from ( ");
				query.append("\n \tSELECT row_number() over(partition by class_rawid order by book_name) as rn, BOOK_NAME, A.CLASS_RAWID  ");
				query.append("\n \tFROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
				query.append("\n \tWHERE  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n \tAND  A.BOOK_RAWID=B.RAWID ");
				query.append("\n \tAND A.ACADEMY_RAWID = " + academy_rawid);
				query.append("\n \tGROUP BY BOOK_NAME, CLASS_RAWID ");
				query.append("\n \t) where rn <= 5 ");
				query.append("\n \t) GROUP BY CLASS_RAWID   ");
				query.append("\n \t) CNT3 ON CNT3.CLASS_RAWID = CM.RAWID ");
				query.append("\n    where cm.academy_rawid = "+ academy_rawid +" and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' ");
			   	if(user_type.equals("T") && (tab_cmd.equals("") || tab_cmd.equals("t1") )){
			   		query.append("\n and tm.rawid = "+ rawid );
			   	}
			   	
			   	if(!check_class_rawid.equals("")){
			   		class_rawid = check_class_rawid;
			   	}
			   	
			   	// "all" skips the id filter. Anything else is split on commas with surrounding
			   	// spaces, so "3, 5" yields "3" and "5", and passed through
			   	// CommonUtil.getCommaListInt before going into IN.
			   	if(class_rawid != null && !class_rawid.equals("all")){
			   		query.append("\n and cm.rawid in ("+ CommonUtil.getCommaListInt(class_rawid.trim().split("\\s*,\\s*")) +")");
			   	}
			   	
			   	if(tab_cmd.equals("a1")){
			   		query.append("\n ORDER BY CM3.CODE "); // 학년순
			   	}else if(tab_cmd.equals("a2")){
	    	        query.append("\n ORDER BY tutor_name "); // 강사순
			   	}else{
	    	        query.append("\n ORDER BY CM.CLASS_NAME, CM3.CODE "); // 학급명순
			   	}
			   	
		        LinkedList classInfo = das3.select(conn, query.toString(), null);
		        req.setAttribute("classInfo", classInfo);
		        req.setAttribute("homework_chk", req.getParameter("homework_chk"));
			}
			// db_class_rawid carries the class value actually used: the request value, the first
			// listed class, or the check_class_rawid list.
			req.setAttribute("db_class_rawid", class_rawid);
		}catch(Exception e){
    		Exception_Error_Print.error_print(e,this.getClass().getName(), "classList");
		}
	}



	/**
	 * 학급 정보 가져오는 쿼리
	 * month_yn 이 Y 이면 월과금 기준, 아니면 쿠폰 기준으로 학생 사용 상태를 구한다.
	 * 
	 * @param req
	 * @param res
	 * @param academy_rawid
	 * @param class_rawid
	 * @param month_yn
	 */
	private LinkedList<Object> sqlClassInfo2014(HttpServletRequest req, HttpServletResponse res, int academy_rawid,
			String class_rawid, String month_yn) {
		// Holds Objects, so the int academy id and the String class id are bound as given.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		// Each call replaces the shared das3 field with a new DAS3 for the configured database.
		// The conn field is passed to select as it stands.
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);

			// Any value other than "Y" takes the coupon branch. A null month_yn throws inside the
			// try, is logged, and leads to an empty list.
			if (month_yn.equals("Y")) {
				query.append("/* use:WEB; method-name:" + getClass().getName()
						+ "AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 월과금일경우(월결제 사용 미사용) */");
				// Commas in the class name become HTML line breaks for display.
				query.append("\n    SELECT DISTINCT CLASS_RAWID,  REPLACE(CLASS_NAME, ',', '<br />') AS CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO, TUTOR_NAME, GRADE_NAME  ");
				// In Oracle '' is NULL and DECODE treats two NULLs as equal, so a class row with
				// no member gets a NULL status and count instead of a value.
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				query.append("\n         , DECODE(USER_NAME , '' , '' , USER_COUNT) AS USER_COUNT ");
				// The names are aggregated per status group, so after DISTINCT there is one row
				// per status, and each row lists that group's members separated by " / ".
				query.append("\n         , REPLACE(LISTAGG(USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM (  ");
				query.append("\n         SELECT CLASS_RAWID,RAWID, USER_NAME, USER_ID ");
				query.append("\n               , CLASS_NAME ,APPLY_DT,STOP_DT,STOP_YN,STOP_CNT  ");
				query.append("\n               , DESCRIPTION, TUTOR_NAME, GRADE_NAME ");
				// Only '01' counts as in use ('Y'). Every other code becomes 'N', and so does a
				// NULL code from a class with no linked user.
				query.append("\n               , DECODE(USE_STATUS, '01' ,'Y' ,'N') AS USE_STATUS ");
				// COUNT skips NULLs, so the NULL-status partition counts 0.
				query.append("\n               , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT ");
				query.append("\n         FROM (  ");
				query.append("\n               SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID AS CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                         , UMT.APPLY_DT,UMT.STOP_DT, CM.DESCRIPTION, NVL(TM.NAME, '')AS TUTOR_NAME, CM3.DESCRIPTION AS  GRADE_NAME ");
				// The order of the WHEN arms matters: no APPLY_DT gives '03' first, then a stop
				// date before today gives '06' even if the start has passed, then '04' set by 'S',
				// then a future start gives '02', and anything else that has started gives '01'.
				query.append("\n                         , CASE WHEN UMT.APPLY_DT IS NULL THEN '03'  ");
				query.append("\n                                   WHEN UMT.STOP_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '06' ");
				query.append("\n                                   WHEN UMT.TO_USE_STATUS_CD = '04' AND UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD ");
				query.append("\n                                   WHEN UMT.APPLY_DT > SYSDATE  THEN '02' ");
				query.append("\n                                   WHEN UMT.APPLY_DT <= SYSDATE THEN '01' ");
				query.append("\n                           END USE_STATUS  ");
				query.append("\n                         , SK.STOP_YN,STOP_END.STOP_CNT ");
				query.append("\n                 FROM CLASS_MST CM  ");
				query.append("\n                 LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID ");
				query.append("\n                 LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID ");
				query.append("\n                 LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n                 LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				query.append("\n                 LEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID ");
				query.append("\n                 LEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID  ");
				// Only transactions created since the first of this month ('YYYY-MM-' plus '01'),
				// or whose stop date is still ahead, are joined. Older ones leave the status CASE
				// with a NULL APPLY_DT.
				query.append("\n                                                                AND (UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' OR UMT.STOP_DT >= SYSDATE )");
				query.append("\n                 LEFT JOIN ( ");
				// CT counts this month's stop dates entered with WORKED_BY 'W': 1 gives 'Y', 2
				// gives 'M', and 3 or more gives 'N'. A user with no such row gets NULL through
				// the LEFT JOIN.
				query.append("\n                 SELECT CASE WHEN CT = 1 THEN 'Y' ");
				query.append("\n                                    WHEN CT = 2 THEN 'M' ");
				query.append("\n                                    ELSE 'N' END STOP_YN,USER_RAWID FROM(   ");
				query.append("\n                                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT    ");
				query.append("\n                                             FROM  USER_MONTH_TRX UMT  ");
				query.append("\n                                             WHERE UMT.STOP_DT IS NOT NULL AND UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?    ");
				query.append("\n                                              )    ");
				query.append("\n                )SK ON SK.USER_RAWID = UM.RAWID    ");
				query.append("\n                 LEFT JOIN (   ");
				// 'Y' when the user has any 'W' stop dated from the first of this month up to
				// today.
				query.append("\n                               SELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y' ");
				query.append("\n                               ELSE 'N' END STOP_CNT,USER_RAWID FROM( ");
				query.append("\n                                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT   ");
				query.append("\n                                              FROM  USER_MONTH_TRX UMT   ");
				query.append("\n                               WHERE UMT.STOP_DT IS NOT NULL AND UMT.STOP_DT BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01'  ");
				query.append("\n                                AND TO_CHAR(SYSDATE,'YYYY-MM-DD') AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?  ");
				query.append("\n                                )   ");
				query.append("\n                 )STOP_END ON STOP_END.USER_RAWID = UM.RAWID  ");
				query.append("\n                 WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' ");
				query.append("\n                 AND CM.RAWID = ?  ");
				query.append("\n           ) ");
				// DESC puts 'Y' before 'N', and Oracle sorts NULLs first under DESC, so an
				// empty-class row comes before both.
				query.append("\n      ) ORDER BY USE_STATUS DESC ");

				// The binds follow placeholder order: the tutor join, the SK subquery, the
				// STOP_END subquery, the class academy filter, then the class id.
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);

			} else {

				query.append("/* use:WEB; method-name:" + getClass().getName()
						+ "AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 코인(쿠폰 사용 미사용) */");
				query.append("\n   SELECT DISTINCT  CLASS_RAWID, REPLACE(CLASS_NAME, ',', '<BR />') CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO , TUTOR_NAME, GRADE_NAME ");
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				query.append("\n         , DECODE(USER_NAME , '' , 0 , USER_COUNT) AS USER_COUNT ");
				query.append("\n         , REPLACE(LISTAGG( USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM ( ");
				query.append("\n         SELECT CLASS_RAWID ,CLASS_NAME ,DESCRIPTION, USER_NAME, TUTOR_NAME, GRADE_NAME, USE_STATUS ");
				query.append("\n            , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT  ");
				query.append("\n         FROM ( ");
				query.append("\n             SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                      , CM.DESCRIPTION , UC.CP_APPLY_YN , UC.CP_APPLY_DT ");
				query.append("\n                      , UC.RAWID UC_RAWID, UC.CREATE_DT ");
				query.append("\n                      , NVL(TM.NAME, '')AS  TUTOR_NAME ");
				query.append("\n                      , CM3.DESCRIPTION AS  GRADE_NAME ");
				query.append("\n                      , CASE  ");
				// Both arms give 'Y', so together they mark a coupon as in use from CP_APPLY_DT
				// onward when CP_APPLY_YN is 'Y'. A NULL apply date or a flag other than 'Y' gives
				// 'N'.
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN UC.CP_APPLY_DT AND UC.CP_APPLY_DT + 5 THEN 'Y' ");
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y' ");
				query.append("\n                             ELSE 'N' ");
				query.append("\n                        END USE_STATUS ");
				query.append("\n              FROM CLASS_MST CM  ");
				query.append("\n              LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  ");
				query.append("\n              LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID ");
				query.append("\n              LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? ");
				query.append("\n              LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n              LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				query.append("\n              WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N'");
				query.append("\n              AND CM.RAWID = ? ");
				query.append("\n         )  ");
				query.append("\n   ) ORDER BY USE_STATUS DESC ");

				// The coupon type comes from the "coupon.coupontypecd" property and fills the
				// COUPON_TYPE placeholder. After it come the tutor join, the academy filter and
				// the class id.
				dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
			}
			// Both branches share this select, so each branch's bind list must follow its own
			// placeholder order.
			rowset = das3.select(conn, query.toString(), dataList);
		} catch (Exception e) {
			// Errors are only logged, so the caller gets an empty list and cannot tell a failure
			// from a class with no rows.
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 교재정보 가져오는 쿼리
	 * 
	 * @param req
	 * @param res
	 * @param academy_rawid
	 * @param class_rawid
	 */
	private LinkedList<Object> sqlClassBookInfo2014(HttpServletRequest req, HttpServletResponse res, int academy_rawid,
			String class_rawid) {
		// Holds Objects, so the academy id is added as an Integer and the class id as a String.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);

			query.append("/* use:WEB; method-name:" + getClass().getName()
					+ "AcademyClassAction.java || sqlClassBookInfo2014  출판사 및 교재  */");
			// DISTINCT collapses the one row per linked book into one row per class.
			query.append("\n    SELECT DISTINCT CB.CLASS_RAWID, CNT1.TOT_BOOK_CNT, PM.TOTAL_COMPANY_COUNT  ");
			query.append("\n              , CNT2.NOW_BOOK_CNT, PMA.NOW_COMPANY_COUNT, PMA.NOW_COMPANY_NAME  ");
			query.append("\n              , CNT3.NOW_BOOK_NAME ");
			query.append("\n     FROM CLASS_BOOK_LINK_MST CB  ");
			// These INNER JOINs drop the class entirely when it has no book link whose END_DT is
			// still ahead with a known publisher. In that case no row is returned, even though the
			// later joins are LEFT.
			query.append("\n     INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n     INNER JOIN (  ");
			query.append("\n         SELECT CLASS_RAWID, COMPANY_COUNT AS TOTAL_COMPANY_COUNT ");
			query.append("\n         FROM(  ");
			// After GROUP BY each row is one publisher, so COUNT(*) OVER() is the number of
			// publishers. For example, three books from two publishers give 2.
			query.append("\n                 SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                 FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                 INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                 WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                 AND CB.END_DT >= SYSDATE");
			query.append("\n                 GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME ");
			query.append("\n         ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n      ) PM ON PM.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			// The total counts distinct book names that have not ended, including ones whose
			// START_DT is still ahead. NOW_BOOK_CNT below counts only books that have already
			// started.
			query.append("\n                     SELECT COUNT(BOOK_NAME) AS TOT_BOOK_CNT ,CLASS_RAWID FROM (  ");
			query.append("\n                             SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                             WHERE A.BOOK_RAWID=B.RAWID ");
			query.append("\n                             AND    A.ACADEMY_RAWID = ? ");
			query.append("\n                             AND    A.CLASS_RAWID =  ? ");
			query.append("\n                             AND    A.END_DT >= SYSDATE ");
			query.append("\n                             GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                     ) GROUP BY CLASS_RAWID ");
			query.append("\n      ) CNT1 ON CNT1.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			query.append("\n                     SELECT CLASS_RAWID, COMPANY_COUNT AS NOW_COMPANY_COUNT ");
			query.append("\n                               , LISTAGG(NAME, '/') WITHIN GROUP (ORDER BY NAME) NOW_COMPANY_NAME ");
			query.append("\n                     FROM(  ");
			query.append("\n                             SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                             FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                             INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                             INNER JOIN PARTNER_MST PMA ON PMA.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                             WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                             AND CB.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                             AND CB.END_DT >= SYSDATE ");
			query.append("\n                             GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME ");
			query.append("\n                        ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n       ) PMA ON PMA.CLASS_RAWID = CB.CLASS_RAWID  ");
			query.append("\n       LEFT JOIN ( ");
			query.append("\n                       SELECT COUNT(BOOK_NAME) AS NOW_BOOK_CNT ,CLASS_RAWID FROM ( ");
			query.append("\n                                    SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                                    WHERE  A.BOOK_RAWID=B.RAWID ");
			query.append("\n                                    AND    A.ACADEMY_RAWID = ? ");
			query.append("\n                                    AND    A.CLASS_RAWID = ? ");
			query.append("\n                                    AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                    AND A.END_DT >= SYSDATE ");
			query.append("\n                                    GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n        ) CNT2 ON CNT2.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n        LEFT JOIN ( ");
			query.append("\n                        SELECT CLASS_RAWID  ");
			query.append("\n                                   , LISTAGG(BOOK_NAME, '/ ') WITHIN GROUP (ORDER BY BOOK_NAME) NOW_BOOK_NAME ");
			query.append("\n                        FROM (  ");
			query.append("\n                                 SELECT * FROM (  ");
			// ROW_NUMBER over the grouped names keeps only the first five alphabetically for the
			// name list. NOW_BOOK_CNT can therefore exceed the number of names shown.
			query.append("\n                                               SELECT ROW_NUMBER() OVER(PARTITION BY CLASS_RAWID ORDER BY BOOK_NAME) AS RN, BOOK_NAME, A.CLASS_RAWID ");
			query.append("\n                                               FROM CLASS_BOOK_LINK_MST A, BOOK_MST B  ");
			query.append("\n                                               WHERE A.BOOK_RAWID=B.RAWID  ");
			query.append("\n                                               AND A.ACADEMY_RAWID = ? ");
			query.append("\n                                               AND A.CLASS_RAWID = ? ");
			query.append("\n                                               AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                               AND A.END_DT >= SYSDATE ");
			query.append("\n                                               GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                                      ) WHERE RN <= 5 ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n            ) CNT3 ON CNT3.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n         WHERE  CB.CLASS_RAWID = ? ");

			// The binds follow placeholder order: the publisher subquery (class), CNT1 (academy,
			// class), PMA (class), CNT2 (academy, class), CNT3 (academy, class), and the outer
			// WHERE (class).
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(class_rawid);

			// Nine binds in total, matched to the placeholders in order.
			rowset = das3.select(conn, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

}
