/*
 * Serves the AJAX requests of a continuation booking flow by first resolving the caller's academy,
 * user and user type from the session, rejecting callers with no academy id, then dispatching on
 * the method parameter to one of the SQL helper classes. Most branches wrap the helper's XML
 * fragment in a RESULT element, preceded by a FUNCTION element naming the client callback to
 * invoke. view_book_list and remain_point_check instead return the helper's XML as is. Of the
 * request values, only func_name is XML-escaped through escapeXml before being written into an
 * attribute.
 */
package com.garvetec.bizwork.ajax.smcall;

import com.garvetec.bizwork.ajax.common.sql.SQLContentsList;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallApplicationManager;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallBookList;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallCalendar;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallContinueListManage;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallContinueManage;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallSchedule;
import com.garvetec.bizwork.smcall.sql.SQLSMCallContentManager;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMCallAppContinue implements AjaxCommand{

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req,
			HttpServletResponse res) {

		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		// Session attributes give the default identity as strings, and a null academy_rawid is
		// treated below as a caller who is not logged in.
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String user_rawid = (String)session.getAttribute("rawid");
		String user_type = (String)session.getAttribute("user_type");
	
		// With the sitemap setting at "Y" and a SessionInfo object present, the identity comes
		// from SessionInfo instead, its numeric ids turned into strings so the rest of the method
		// sees the same types either way.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
		}

		
		StringBuilder xml = new StringBuilder();
		
		// Only academy_rawid is checked; when it is null the response carries an ERROR element
		// whose script sends the parent window to the site root and closes this window, and no
		// method is dispatched.
		if(academy_rawid==null){
				 
			xml.append("<RESULT>\n");
			xml.append("\t<ERROR msg=\"로그인되어 있지 않습니다\" script=\"parent.location.href='/'; self.close();\" />\n");
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			return wrap;
		}
		
		// method must be present: a missing parameter makes the first equals call throw
		// NullPointerException, and a value matching no branch leaves the wrapper without XML.
		String method = req.getParameter("method");
		SQLSMCallContinueListManage continueList = new SQLSMCallContinueListManage();
				
		if(method.equals("get_continuable_list")){
			
			String selected_scall_pay_trx_rawid = req.getParameter("selected_scall_pay_trx_rawid");
			// func_name is escaped because it is written inside a double-quoted attribute, and
			// "()" is appended so the client gets a call expression, e.g. showList becomes
			// showList().
			String func_name = escapeXml(req.getParameter("func_name"));
			String end_enquiry = req.getParameter("end_enquiry");
			String enquiry_month = req.getParameter("enquiry_month");
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(continueList.getContinueableList(academy_rawid,selected_scall_pay_trx_rawid,end_enquiry,enquiry_month));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
			
		}else if(method.equals("get_app_time_info")){
		
			String func_name = escapeXml(req.getParameter("func_name"));
			String selected_scall_pay_trx_rawid = req.getParameter("selected_scall_pay_trx_rawid");
			String prev_scall_pay_rawid = req.getParameter("prev_scall_pay_rawid");
			SQLSMCallContentManager content = new SQLSMCallContentManager();
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(continueList.getWeekTimeInfo(selected_scall_pay_trx_rawid));
			// Appended right after the week time info, so the content check for the previous and
			// selected payment ids lands in the same RESULT element.
			xml.append(content.resultVerifyContents(prev_scall_pay_rawid,selected_scall_pay_trx_rawid));
			xml.append("</RESULT>\n");
 
			wrap.setXML(xml);
			
		
		}else if(method.equals("get_continue_schedule")){
	
			String func_name = escapeXml(req.getParameter("func_name"));
			String call_type = req.getParameter("call_type");
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String am_off_time = req.getParameter("am_off_time");
			String pm_off_time = req.getParameter("pm_off_time");
			SQLSMCallSchedule schedule = new SQLSMCallSchedule();
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(schedule.getContinueSchedule(call_type,scall_pay_trx_rawid,am_off_time,pm_off_time));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
		}else if(method.equals("get_calendar")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String scall_tutor_rawid = req.getParameter("scall_tutor_rawid");
			String timeid = req.getParameter("timeid");
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String req_month = req.getParameter("req_month");
			String call_time = req.getParameter("call_time");
			SQLSMCallCalendar cal = new SQLSMCallCalendar();
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(cal.getCalendarInfo2(req_month, timeid, scall_tutor_rawid,scall_pay_trx_rawid,call_time));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
		
		}else if(method.equals("get_start_end_dt")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String scall_tutor_rawid = req.getParameter("scall_tutor_rawid");
			String timeid = req.getParameter("timeid");
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String select_end_dt = req.getParameter("select_end_dt");
			
			SQLSMCallCalendar cal = new SQLSMCallCalendar();
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(cal.getPeriodInfo(select_end_dt, timeid, scall_tutor_rawid,scall_pay_trx_rawid));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
		
		}else if(method.equals("get_book_list")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");

			SQLSMCallBookList bookList = new SQLSMCallBookList();
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(bookList.getBookListXML2(scall_pay_trx_rawid));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
		}else if(method.equals("get_contents_list")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String book_rawid = req.getParameter("book_rawid");

			SQLContentsList contentsList = new SQLContentsList();
			// getContentsList returns a complete document wrapped in its own RESULT element, which
			// has to be unwrapped so it does not nest inside this one.
			StringBuilder temp = contentsList.getContentsList(book_rawid);
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			// The empty check is needed: on an empty builder the first replace would start at
			// index -10 and throw StringIndexOutOfBoundsException.
			if(temp.length() > 0){
				// Removes the trailing "</RESULT>\n" (10 chars) and then the leading "<RESULT>\n"
				// (9 chars) from temp in place; for "<RESULT>\n<X/>\n</RESULT>\n" (24 chars) the
				// first cut drops 14..24 and the second drops 0..9, leaving "<X/>\n". It relies on
				// temp beginning and ending with exactly those tags.
				xml.append(temp.replace(temp.length()-"</RESULT>\n".length(), temp.length(), "").replace(0,"<RESULT>\n".length(),""));
			}
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
		}else if(method.equals("get_select_content_info")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String select_list = req.getParameter("select_list");
			
			SQLSMCallContentManager contentMgr = new SQLSMCallContentManager();
			contentMgr.getBookContentToXML(select_list);
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(contentMgr.getBookContentToXML(select_list));
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
		}else if(method.equals("temp_save")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String period = req.getParameter("period");
			String select_content_rawid = req.getParameter("select_content_rawid");
			String timeid = req.getParameter("timeid");
			String call_type = req.getParameter("call_type");
			String call_time = CommonUtil.voidNull(req.getParameter("call_time"));
			
			
			SQLSMCallContinueManage continueMgr = new SQLSMCallContinueManage();
			SQLSMCallApplicationManager appMgr = new SQLSMCallApplicationManager();
			
			StringBuilder temp_xml = new StringBuilder();
			
			// A positive return is taken as the id of the saved record; any other value leaves
			// temp_xml empty, so the response holds only the FUNCTION element.
			int scall_pay_rawid = continueMgr.saveContinueApp(scall_pay_trx_rawid, select_content_rawid, timeid, period, call_type,user_rawid,user_type,call_time);
			
			if(scall_pay_rawid > 0){
				temp_xml = appMgr.getSavedBookingInfo(Integer.toString(scall_pay_rawid));	
			}
		
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			// strip the outer RESULT tags only when booking info was loaded
			if(temp_xml.length() > 0){
				xml.append(temp_xml.replace(temp_xml.length() - "</RESULT>\n".length(),temp_xml.length(),"").replace(0, "<RESULT>\n".length(),""));
			}
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			
		}else if(method.equals("del_app")){
		
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			// func_name is read raw here and escaped only where it is written in the success
			// branch below.
			String func_name = req.getParameter("func_name");		
			SQLSMCallApplicationManager appMgr = new SQLSMCallApplicationManager();
			
			int iResult = appMgr.deleteContinueBookingApplication(scall_pay_trx_rawid, academy_rawid,AppConfig.getInstance().getProperty("scall.callclasstype"));
			
			// No XML is built when func_name is absent or the delete returns zero or less, so the
			// wrapper gets an empty builder in those cases.
			if(func_name == null){
				
			}else if(iResult>0){
				xml.append("<RESULT>\n");
				xml.append("\t<FUNCTION func_name=\""+escapeXml(func_name)+"()\" />\n");
				xml.append("\t<RESULT_CODE>1</RESULT_CODE>\n");
				xml.append("\t<SCALL_PAY_RAWID>"+escapeXml(scall_pay_trx_rawid)+"</SCALL_PAY_RAWID>\n");
				xml.append("</RESULT>\n");
			}
			wrap.setXML(xml);
			
		}else if(method.equals("application_complete")){
			
			String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid");
			String total_price = req.getParameter("total_price");
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();	
			// The "scall.callclasstype" setting is passed along, as in del_app and
			// remain_point_check.
			int iResult = appManager.updateBookingApplication(scall_pay_trx_rawid_list,total_price,academy_rawid,AppConfig.getInstance().getProperty("scall.callclasstype"),user_type,user_rawid,"N");
		
			// Only a result of exactly 1 counts as success; any other value, including 0 or 2,
			// yields RESULT_CODE -1.
			if(iResult == 1){
				xml.append("<RESULT>\n");
				xml.append("\t<RESULT_CODE>1</RESULT_CODE>\n");
				xml.append("</RESULT>\n");
			}else{
				xml.append("<RESULT>\n");
				xml.append("\t<RESULT_CODE>-1</RESULT_CODE>\n");
				xml.append("</RESULT>\n");
			}
			wrap.setXML(xml);
		
		}else if(method.equals("view_book_list")){
			
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
	
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			// Unlike most branches, the manager's XML goes out unchanged, with no FUNCTION element
			// added.
			wrap.setXML(appManager.getBookAndContentListToXML(scall_pay_trx_rawid));
			
		}else if(method.equals("end_month_list")){
			
			String func_name = escapeXml(req.getParameter("func_name"));
			SQLSMCallContinueListManage listMgr = new SQLSMCallContinueListManage();
			
			xml.append("<RESULT>\n");
			xml.append("\t<FUNCTION func_name=\""+func_name+"()\" />\n");
			xml.append(listMgr.getEndMonths(academy_rawid));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		}else if(method.equals("remain_point_check")){
			
			
			String total_price = req.getParameter("total_price");
			SQLSMCallApplicationManager smcallApplication = new SQLSMCallApplicationManager();
			wrap.setXML(smcallApplication.checkRemainPoint(academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"), total_price));
		}
		
		
		
		
		// The wrapper is returned even when no branch matched, in which case setXML was never
		// called on it.
		return wrap;
	}

	/**
	 * Replaces the five XML special characters with their entities so the value can sit inside a
	 * quoted attribute, e.g. a"b<c becomes a&quot;b&lt;c; null is returned as null, which string
	 * concatenation then writes as the text null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The output is at least as long as the input, so the input length serves as the starting
		// capacity.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
