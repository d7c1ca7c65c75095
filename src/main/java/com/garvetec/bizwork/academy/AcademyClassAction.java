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
import com.garvetec.core.util.SimpleCalendar;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyClassAction extends ObjectDAO implements Command{

	String err_file     = "com.mit.smeng.academy.AcademyClassAction.java";
	String returnURL   = "";
	Logger logger = Logger.getLogger(this.getClass());
	protected DAS3			das3  = null;
	protected Connection	conn = null;
	
	public AcademyClassAction(DAS3 das3, Connection conn) {
		super(das3,conn);
	}
	
	public AcademyClassAction(){}
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{		
		try
		{	
			req.setCharacterEncoding("utf-8");		
		}
		catch(UnsupportedEncodingException u)
		{
			System.out.println(u);
			
		}	
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();

		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		
		DAS2 das = null;
		DBRecord row = null;
		IHashMap columnData = new IHashMap();		

		int academy_rawid = 0;

		String method = 	req.getParameter("method");
		String user_type = 	(String)session.getAttribute("user_type");
		String rawid = 		(String)session.getAttribute("rawid");
		String aca_rawid = 	(String)session.getAttribute("academy_rawid");
		
		if(sessionInfo != null){
			aca_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			rawid = Integer.toString(sessionInfo.getUserRawid());
			
			user_type 		= sessionInfo.getUserType();		
		}

		String sql = "";

		returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		
		String viewURL = req.getParameter("viewURL");
	    
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && returnURL.equals(""))	returnURL = AppConfig.getInstance().getTemplatePath(); 
		
		if (user_type == null){
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

      	if(method.equals("")) method = (String)req.getParameter("method1");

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

				columnData.clear();
			}
			else
			{
				academy_rawid = Integer.parseInt(rawid);
			}

			//가맹점이 아닌 경우 세션 값을 사용
			if((AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) || 
			   (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N"))){
				rawid = (String)session.getAttribute("rawid");
				academy_rawid = Integer.parseInt((String)session.getAttribute("academy_rawid"));				
			}else{
				academy_rawid = sessionInfo.getAttachedRawid();
				rawid = Integer.toString(sessionInfo.getUserRawid());
			}
		
			//학급개설
			if(method.equals("chkClassInfo")){
				chkClassInfo(req, das);
				das.close();
			//학급개설시 필요한 정보 초기화 
			}else if(method.equals("init")){
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");
				
				init(das, academy_rawid, class_rawid);
			
				req.setAttribute("record",das);
				req.setAttribute("record_name","tutor_list");
				req.setAttribute("gradeList","getGrade");
				req.setAttribute("studyInfo","studyInfo");

				forward.setURL( "/class/class_i.jsp" );				

			}
			else if(method.equals("init2012")){
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");
				

				
				init(das, academy_rawid, class_rawid);
			
				Vector<HashMap<String, String>> tutor_list = new Vector<HashMap<String, String>>();

				while(das.next("tutor_list")){
					row = das.getRecord("tutor_list");
					HashMap<String, String>  temp = new HashMap<String, String> ();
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
				String class_rawid = (req.getParameter("class_rawid")==null)?"":req.getParameter("class_rawid");

				LinkedList<Object> rowset = null;
				LinkedList<Object> gradeRowset = null;



				Vector<HashMap<String, String>> tutor_list = new Vector<HashMap<String, String>>();

				Vector<HashMap<String, String>> gradeList = new Vector<HashMap<String, String>>();

				try{
					rowset = getTutorList(academy_rawid);
					gradeRowset = getgetGradeList();

				}catch(Exception e){}
				if(rowset.size() > 0){
					for(int i=0; i< rowset.size(); i++){
						HashMap<String, String>  temp = new HashMap<String, String> ();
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
					if(req.getParameter("cmd").equals("U") ||  "S".equals(req.getParameter("cmd_tmp"))){
						Vector<HashMap<String, String>> studyInfo = new Vector<HashMap<String, String>>();
						LinkedList<Object> dataList = new LinkedList<Object>();
						if(!class_rawid.equals("")){
							// class_rawid is parsed as a number so that only a numeric id reaches the query
							sql = "SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, TUTOR_RAWID, CLASS_NAME,GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = " + Integer.parseInt(class_rawid.trim()) + " ";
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
				classList(das, req, user_type, rawid, Integer.toString(academy_rawid));
				req.setAttribute("open_ClassRawid",(String)req.getParameter("open_ClassRawid"));
				das.close();
			}
			
			
			else if(method.equals("list_2")){				
				classList_2(das, req, user_type, rawid, Integer.toString(academy_rawid),"","list");
				req.setAttribute("open_ClassRawid",(String)req.getParameter("open_ClassRawid"));
				das.close();
			}
			//반 정보 팝업
			else if(method.equals("classInfo")){
				String class_rawid = (String)req.getParameter("class_rawid");
				classList_2(das, req, user_type, rawid, Integer.toString(academy_rawid),class_rawid,"info");
				req.setAttribute("open_ClassRawid",(String)req.getParameter("open_ClassRawid"));
				das.close();
			}

			//학생선택 (서비스 종류에 따른 학생선택)
			else if(method.equals("studentSelect")){
				req.setAttribute("multiClass", (String)req.getParameter("multiClass"));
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
				if(deleteClass(das, req, academy_rawid, rawid, user_type)){
					req.setAttribute("RESULT_MSG","학급이 삭제 되었습니다." );
				}else{
					req.setAttribute("RESULT_MSG","학급 삭제 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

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
				HashMap<String, ArrayList<String>> studyMadeLog = (HashMap<String, ArrayList<String>>)session.getAttribute("studyMadeLog");
				if(write(das, req, academy_rawid, rawid, user_type, studyMadeLog)){
					req.setAttribute("RESULT_MSG","학급이 생성되었습니다." );
				}else{
					req.setAttribute("RESULT_MSG","학급 생성 중 오류가 발생하였습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);

				returnURL = "/common/result.jsp";

				das.close();

			}
			//출판사 정보 수정
			else if(method.equals("series_modify")){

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
				if( class_modify2012(das, req, aca_rawid) )
				{
					req.setAttribute("RESULT_MSG","학급 정보가 수정되었습니다." );
				}
				else
				{
					req.setAttribute("RESULT_MSG","중복된 학급명이 있습니다." );
				}

				req.setAttribute("LOCATION",  returnURL);
				
				if(sessionInfo== null)	returnURL = "/common/result.jsp";
				else{
					req.setAttribute("LOCATION",  returnURL);
					returnURL = "/common/resultNaction.jsp";					
				}
			}
			
			//ajax 방식으로 수정 
			else if(method.equals("class_modify2014"))
			{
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
				lc_setAll(das, req, academy_rawid);
			}
			// getStudyList
			else if(method.equals("getStudyList"))
			{
				getStudyList(das);
				req.setAttribute("record", das);
				req.setAttribute("record_name","getStudyList");
			}
			// getStudyStep
			else if(method.equals("getStudyStep"))
			{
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
				saveStudyMade(das, req, 0, studyMadeLog, rawid, user_type);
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
				req.setAttribute("userList", homeworkMgrUserList(das,req));
				das.close();
			}
			//숙제 정보 리스트
			else if(method.equals("getHomeworkList")){
				req.setAttribute("homeworkList", getHomeworkList(das,req));
				das.close();
			}

			//숙제 삭제
			else if(method.equals("delHomework")){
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
	
				consultCalendarNew(das, req,  aca_rawid, user_type, rawid);
				
			}
			
			else if(method.equals("class_l_new")){
				
				consultClassNew(das, req,  aca_rawid, user_type, rawid);

			}
			else if(method.equals("ch_s")){	
				select_class(das, req);
				ch_s(das, req);
				
			}
			//학급 리스트
			else if(method.equals("c_class_list") ||  method.equals("c_init")){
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
				getInfo(forward, req, res, das);
				returnURL = "";
			}
			else if (method.equals("viewResult")) { // 결과물 보기 팝업
					String class_rawid = req.getParameter("class_rawid");
					String cmd = req.getParameter("cmd");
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
				classCalendarInfo = getCalendar(req, res, class_rawid, academy_rawid, start_dt);
				req.setAttribute("classCalendarInfo", classCalendarInfo);
				
				req.setAttribute("start_dt", start_dt);
				
			}
			//1:1 문의
			else if(method.equals("enquiry"))
			{
				LinkedList<Object> rowset = new LinkedList<Object>();
				rowset = enquiry(req, res, academy_rawid);
				req.setAttribute("rowset", rowset);
				req.setAttribute("enquiryType", req.getParameter("enquiryType"));
			}
			
			
		}
		catch (Exception pe)
		{
     		System.out.println("Exception Error. File Name -> AcademyClassAction.java");
			System.out.println(pe);

			req.setAttribute("ERROR_MSG","처리중 오류가 발생하였습니다." );
			forward.setURL( "/class/class_w.jsp" );
		}

		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		forward.setURL(returnURL);

		return forward;

	}
	
}
