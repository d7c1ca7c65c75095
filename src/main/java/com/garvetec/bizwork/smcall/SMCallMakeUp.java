/*
 * Handles makeup-class requests by resolving the academy, user and user type, then dispatching on
 * the method parameter to SQL helper classes. Where those three values come from depends on the
 * configured org and franchise codes: either plain session attributes or a SessionInfo object.
 * Lookup branches wrap helper output in a RESULT element and set it as XML, list branches put a
 * LinkedList under the request attribute "list", and save branches return a numeric code string.
 * Every path that passes the session checks ends by forwarding, not redirecting, to the checked
 * returnURL.
 */
package com.garvetec.bizwork.smcall;

import com.garvetec.bizwork.ajax.smcall.sql.SQLClassTime;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallMakeupMgr;
import com.garvetec.bizwork.smcall.sql.SQLSMCallCalendar;
import com.garvetec.bizwork.smcall.sql.SQLSMCallMakeUpList;
import com.garvetec.bizwork.smcall.sql.SQLSMCallSchedule;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <pre>
 * com.garvetec.bizwork.smcall
 *    |_ SMCallMakeUp.java
 * </pre>
 * SCall 사용자 보강신청처리
 */
public class SMCallMakeUp implements Command{
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * 기본세션체크 및 파라메타를 통해 각 SQL 호출
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward	= new ActionForward();
		HttpSession session		= req.getSession();
		SessionInfo sessionInfo	= (SessionInfo)req.getSession().getAttribute("sessionInfo");
		
		String academy_rawid, user_type, user_rawid;
		// All three start as empty strings before either session branch assigns them; the chained
		// assignment gives each the same literal.
		academy_rawid = user_type = user_rawid = "";
		
		//리턴할 경로
		String returnURL	= CommonUtil.voidNull(req.getParameter("returnURL"));
		// A missing or empty returnURL falls back to the template path, and the next test falls
		// back too when the value contains "..", "%", or WEB-INF or META-INF in any letter case.
		if( returnURL.equals("") ) returnURL = AppConfig.getInstance().getTemplatePath();
		if( returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0 )
			returnURL = AppConfig.getInstance().getTemplatePath();
		
		/**
		 * 메인 삼목 또는 딤꽁은 공용세션을 사용.
		 * 그 외 필요에 따라 세션을 확인하는 부분이 다르다.
		 * 아래처럼 구분해서 적용을 하고 다른 사이트에 따라 비즈니스로직에 따라
		 * 적절하게 세션처리를 한다.
		 */
		if( AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N") ||
				AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N") ){
			
			//세션제크 - 로그인세션과 관리자페이지 세션이 같다.
			academy_rawid = (String)session.getAttribute("academy_rawid");
			// Because && binds tighter than ||, this branch runs for org AC with franchise N or
			// org N with franchise N; only academy_rawid and user_type are required here, so
			// user_rawid may stay null.
			user_type = (String)session.getAttribute("user_type");
			user_rawid  = (String)session.getAttribute("rawid");
			if ( academy_rawid == null || user_type == null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}else{
			//무조건 세션체크가 들어가긴 하지만 예외상황을 만들어 놨다.
			//학생이 여기를 접근할 이유가 없기때문에 학생이 접근했을때 들어가는 부분으로 제외시켜 놨다.
			if ( sessionInfo == null ) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
			academy_rawid		= Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid			= Integer.toString(sessionInfo.getUserRawid());
			user_type			= sessionInfo.getUserType();
			
						
			//필요에 따라 세션제크를 고려해 볼 수 있다. viewOnly라는 파라메타명은 예시일 뿐이다. 해당파라메타가 있을때 수정을 못함.
			if ( req.getParameter("viewOnly") == null && user_type == null) {
				// The user type is only required when viewOnly is absent, so a request carrying
				// viewOnly continues even with a null user type.
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}
		
		//세션체크.
		if( session.getAttribute("user_type") == null ){
			// The plain session attribute user_type is required even after the checks above, so a
			// request can pass the SessionInfo branch and still get this XML, which shows a
			// message, reloads the opener at the root and closes the popup.
			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append("\t<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"opener.location.href='/'; self.close(); \" />\n");
			xml.append("</RESULT>\n");
			forward.setXML(xml);
			return forward;
		}
		
		//일반적인 한글 한깨짐 방지(안되는 곳도 있음..EX: input file type)
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			// A failure here answers with the same script-style XML as the lost-session case but
			// with a generic error message.
			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append("\t<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"opener.location.href='/'; self.close();\" />\n");
			xml.append("</RESULT>\n");
			forward.setXML(xml);
			return forward;
		}
		
		//sql호출시 사용할 method를 가져옴.(아래 각각 구분됨)
		String method = CommonUtil.voidNull(req.getParameter("method")) ;

		//스캘 스케쥴 SQL
		SQLSMCallSchedule sqlSchedule = new SQLSMCallSchedule();
		
		//스캘 결과를 세션에 저장.
		LinkedHashMap<String,Object> scallMap = null;
		// The map lives in the HTTP session under scallMap and is created on first use; because
		// the stored object itself is in the session, later changes to it persist across requests
		// without another setAttribute.
		if(session.getAttribute("scallMap") != null){
			scallMap = (LinkedHashMap<String,Object>)session.getAttribute("scallMap");
		}else{
			scallMap = new LinkedHashMap<String,Object>();
			session.setAttribute("scallMap", scallMap);
		}
		
		// Each method value selects one branch, and an unknown or empty method runs none of them
		// and simply forwards to returnURL.
		if(method.equals("get_class_time")){
			String select_class 		= req.getParameter("select_class");
			SQLClassTime sqlClassTime 	= new SQLClassTime();
			StringBuilder xml 			= new StringBuilder();
			
			xml.append("<RESULT>\n");
			xml.append(sqlClassTime.getGroupClassTimeToXML(select_class));
			xml.append("</RESULT>\n");
			forward.setXML(xml);
		}
		//강제적용 보강 스케줄 조회 
		else if(method.equals("get_schedule")){
			StringBuilder xml 	= new StringBuilder();
			// Unlike method and menu, these values come straight from getParameter without
			// voidNull, so an absent parameter reaches the helper as null.
			String select_day 	= req.getParameter("select_day");
			String scall_group_rawid = req.getParameter("scall_group_rawid");
			String select_class = req.getParameter("select_class");
			SQLSMCallSchedule sqlSC = new SQLSMCallSchedule();
			
			xml.append("<RESULT>\n");
			xml.append(sqlSC.groupMakeupSchedule(select_day,scall_group_rawid,"100000","230000",select_class));
			xml.append("</RESULT>\n");
			forward.setXML(xml);
		}
		else if(method.equals("get_makeup_calendar")){
			String req_date 			= req.getParameter("req_date");
			String group_rawid			= req.getParameter("group_rawid");
			SQLSMCallCalendar sqlCalendar 	= new SQLSMCallCalendar();
			StringBuilder xml = new StringBuilder();
			
			xml.append("<RESULT>\n");
			xml.append(sqlCalendar.groupMakeupCalendarInfo(req_date, group_rawid));
			xml.append("</RESULT>\n");
			forward.setXML(xml);
			
		}else if(method.equals("save_makeup_class")){
			
			String scall_time		= req.getParameter("scall_time");
			String select_date		= req.getParameter("select_date");
			String change_time		= req.getParameter("change_time");
			String select_class		= req.getParameter("select_class");
			
			SQLSMCallMakeupMgr makeupMgr = new SQLSMCallMakeupMgr();
			
			//보강신청 로그 남김 처리
			String loginLink    = CommonUtil.objectNull(session.getAttribute("loginLink"));
			
			// The helper's integer result is echoed unchanged inside RESULT_CODE, with none of the
			// code mapping used by the later save branches.
			int iResult=makeupMgr.saveGroupMakeupClass(user_type, user_rawid, scall_time, select_date, change_time, select_class, loginLink);					

			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append("\t<RESULT_CODE>"+iResult+"</RESULT_CODE>\n");
			xml.append("</RESULT>\n");
			forward.setXML(xml);
			
		}else if(method.equals("completeList")){
			
			String group_list = CommonUtil.voidNull(req.getParameter("group_list"));
			String menu       = CommonUtil.voidNull(req.getParameter("menu"));			
			SQLSMCallMakeUpList makeupList=new SQLSMCallMakeUpList();
			// The academy comes from the session, not a request parameter, and the rows are
			// exposed as request attribute list for the forwarded page.
			LinkedList rowset=makeupList.completeList(group_list,academy_rawid,menu);
			req.setAttribute("list",rowset);
				
		}else if(method.equals("get_makeup_enquiry")){
			
			String search_class = req.getParameter("search_class");
			String search_user  = req.getParameter("search_user");	  
			String year         = req.getParameter("year");
			String month        = req.getParameter("month");
			String menu         = CommonUtil.voidNull(req.getParameter("menu"));			
			
			SQLSMCallMakeUpList makeupList = new SQLSMCallMakeUpList();
			LinkedList rowset  = new LinkedList();
			
			// UB, UC and UA pick dedicated queries; any other value, including the empty string
			// voidNull yields for a missing menu, goes to the U1 query, which also receives menu.
			if(menu.equals("UB")){	      
				rowset = makeupList.selectMakeupUBEnquiry(search_class,search_user,year,month,academy_rawid);	
			}else if(menu.equals("UC")){			
				rowset = makeupList.selectMakeupUCEnquiry(search_class,search_user,year,month,academy_rawid);	
			}else if(menu.equals("UA")){			
				rowset = makeupList.selectMakeupUAEnquiry(search_class,search_user,year,month,academy_rawid);					
			}else{
				rowset = makeupList.selectMakeupU1Enquiry(search_class,search_user,year,month,academy_rawid,menu);
				
			}
			req.setAttribute("list",rowset);					
		//학원스케줄 내역 조회 XML
		}else if(method.equals("get_class_list")){
			String from_dt = req.getParameter("from_dt");
			String to_dt = req.getParameter("to_dt");
			SQLSMCallMakeUpList makeupList = new SQLSMCallMakeUpList();
			StringBuilder xml 				= new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append(makeupList.getMakeupClassListToXML(academy_rawid, from_dt, to_dt));
			xml.append("</RESULT>\n");
			forward.setXML(xml);
		}else if(method.equals("saveCallDtChange")){
			// Request names differ from the helper arguments: step3_timeids supplies change_time
			// and step3_pay_rawid supplies select_class.
			String change_time = req.getParameter("step3_timeids");
			String step3_group_rawid = req.getParameter("step3_group_rawid");
			String step3_timeid = req.getParameter("step3_timeid");			
			String continue_start_dt = req.getParameter("continue_start_dt");
			String select_class = req.getParameter("step3_pay_rawid");
			String group_change_yn ="";
			group_change_yn = req.getParameter("group_change_yn");
			String msg = "";
			int iResult=0;
			SQLSMCallMakeupMgr makeupMgr = new SQLSMCallMakeupMgr();
		
			iResult = makeupMgr.saveCallDtChange(change_time,select_class,step3_timeid,continue_start_dt,academy_rawid,user_rawid,user_type,group_change_yn,step3_group_rawid);			
			// Positive results, -2 and -3 pass through as text, while zero, -1 and every other
			// negative collapse to "-4"; for example, -5 becomes "-4".
			if(iResult > 0)	
				msg = Integer.toString(iResult);				
			else if(iResult==-2)
			    msg = Integer.toString(iResult);
			else if(iResult==-3)
				msg = Integer.toString(iResult);
			else
				msg = Integer.toString(-4);
				
			forward.setReturnStr(msg);

		}else if(method.equals("saveUserChange")){
			String step3_save = req.getParameter("step3_save");

			String select_class = req.getParameter("step3_pay_rawid");
			String msg = "";
			int iResult=0;
			SQLSMCallMakeupMgr makeupMgr = new SQLSMCallMakeupMgr();
			iResult = makeupMgr.saveUserChange(step3_save,select_class,academy_rawid,user_rawid,user_type);					
			// This uses the same mapping as saveCallDtChange but also passes -6 through, so -6
			// stays "-6" while 0 becomes "-4".
			if(iResult > 0)	
				msg = Integer.toString(iResult);				
			else if(iResult==-2)
			    msg = Integer.toString(iResult);
			else if(iResult==-3)
				msg = Integer.toString(iResult);
			else if(iResult==-6)
				msg = Integer.toString(iResult);
			else
				msg = Integer.toString(-4);
				
			forward.setReturnStr(msg);
		}else if(method.equals("saveContentChange")){
			String content_list = req.getParameter("group_content");
			String scall_pay_trx_rawids = req.getParameter("scall_pay_trx_rawids");
			String msg = "";
			int iResult=0;
			SQLSMCallMakeupMgr makeupMgr = new SQLSMCallMakeupMgr();
			iResult = makeupMgr.saveContentChange(content_list,scall_pay_trx_rawids,academy_rawid,user_rawid,user_type);					
			// Here the fallback code is -1 instead of -4, so 0 and -5 both become "-1".
			if(iResult > 0)	
				msg = Integer.toString(iResult);				
			else if(iResult==-2)
			    msg = Integer.toString(iResult);
			else if(iResult==-3)
				msg = Integer.toString(iResult);
			else
				msg = Integer.toString(-1);		
			forward.setReturnStr(msg);
		}
			 
		// Every branch reaches this point, including the XML and return-string ones, which carry
		// their payload on the same forward along with this URL.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
