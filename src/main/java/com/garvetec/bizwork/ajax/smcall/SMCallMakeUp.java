/*
 * Answers the makeup-class screen's AJAX requests. It resolves academy, user type and user id from
 * the session in the same way as the booking handler, and returns an ERROR result that redirects
 * the top window when no academy is known. Otherwise it dispatches on "method". Most branches wrap
 * a helper's XML in RESULT after a FUNCTION element naming the client callback. That callback is
 * the fixed makeup_list_handler() for the list, or the func_name parameter filtered through
 * functionName for the others. save_makeup_class sends an integer RESULT_CODE instead of helper
 * XML.
 */
package com.garvetec.bizwork.ajax.smcall;

import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.smcall.sql.SQLClassTime;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallCalendar;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallMakeUpList;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallMakeupMgr;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallSchedule;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMCallMakeUp implements AjaxCommand {

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req,
			HttpServletResponse res) {
		
		AjaxWrapper wrap = new AjaxWrapper();
		
		HttpSession session = req.getSession();
		String user_type = (String)session.getAttribute("user_type");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String user_rawid = (String)session.getAttribute("rawid");
		
		// When sitemap mode is "Y" and a SessionInfo exists, its numeric ids override the string
		// session attributes.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo session2 = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			user_type = session2.getUserType();
			academy_rawid = Integer.toString(session2.getAttachedRawid());
			user_rawid = Integer.toString(session2.getUserRawid());
		}
		
		String method = req.getParameter("method");
		// One builder serves both the logged-out reply and whichever branch runs, since each path
		// appends to it only once.
		StringBuilder xml = new StringBuilder();
		
		if(academy_rawid==null){
			
			
			xml.append("<RESULT>\n");
			// This uses an ERROR element that sets top.location, where the booking handler uses a
			// SCRIPT element on the opener.
			xml.append("	<ERROR msg=\"로그인이 끊어졌습니다.\" action=\"top.location.href='/'\" />\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
			
			return wrap;
		}
		
		// Only the get_makeup_list branch uses this instance; the other list branches create their
		// own.
		SQLSMCallMakeUpList makeUpList = new SQLSMCallMakeUpList();
		
		if(method.equals("get_makeup_list")){
			
			String search_text = req.getParameter("search_text");
			String select_week = req.getParameter("select_week");
			String search_type = req.getParameter("search_type");
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"makeup_list_handler()\" />\n");
			xml.append(makeUpList.getMakeUpList(academy_rawid, search_type, search_text, select_week));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_class_time")){
			
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String func_name = req.getParameter("func_name");
			
			SQLClassTime classTime = new SQLClassTime();
			
			xml.append("<RESULT>\n");
			// The filtered name is followed by "()". A missing func_name yields "null()", and a
			// rejected one yields just "()".
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			xml.append(classTime.getClassTimeToXML(scall_pay_trx_rawid));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_makeup_calendar")){
			
			String req_date = req.getParameter("req_date");
			String func_name = req.getParameter("func_name");
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			
			SQLSMCallCalendar callCalendar = new SQLSMCallCalendar();
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			xml.append(callCalendar.getMakeupCalendarInfo(req_date, scall_pay_trx_rawid));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_schedule")){
			
			String func_name = req.getParameter("func_name");
			String select_day = req.getParameter("select_day");
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			
			SQLSMCallSchedule callSchedule = new SQLSMCallSchedule();
			
			callSchedule.getMakeupSchedule(select_day, scall_pay_trx_rawid, "100000", "230000");
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			// The schedule is built with the fixed values "100000" and "230000", the same defaults
			// the booking handler uses for its off times.
			xml.append(callSchedule.getMakeupSchedule(select_day, scall_pay_trx_rawid, "100000", "230000"));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
		} else if(method.equals("save_makeup_class")){
			
			String func_name = req.getParameter("func_name");
			String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid");
			String select_date = req.getParameter("select_date");
			String change_time = req.getParameter("change_time");
			
			SQLSMCallMakeupMgr makeupMgr = new SQLSMCallMakeupMgr();
			// The makeup is saved under the session's user type and id. Its integer result is sent
			// back unchanged for the callback to read.
			int iResult = makeupMgr.saveMakeupClass(user_type, user_rawid, scall_time_trx_rawid, select_date, change_time);
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			xml.append("	<RESULT_CODE>" + iResult + "</RESULT_CODE>\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_class_list")){
			
			String func_name = req.getParameter("func_name");
			String from_dt = req.getParameter("from_dt");
			String to_dt = req.getParameter("to_dt");
			
			SQLSMCallMakeUpList makeupList = new SQLSMCallMakeUpList();
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			xml.append(makeupList.getMakeupClassListToXML(academy_rawid, from_dt, to_dt));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_user_list")){
			
			String func_name = req.getParameter("func_name");
			String from_dt = req.getParameter("from_dt");
			String to_dt = req.getParameter("to_dt");
			String class_rawid = req.getParameter("class_rawid");
			
			SQLSMCallMakeUpList makeupList = new SQLSMCallMakeUpList();
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name) + "()\" />\n");
			xml.append(makeupList.getMakeupUserListToXML(academy_rawid, from_dt, to_dt, class_rawid));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_makeup_enquiry")){
			
			String func_name = req.getParameter("func_name");
			String sel_class_list = req.getParameter("sel_class_list");
			String sel_user_list = req.getParameter("sel_user_list");
			String search_type = req.getParameter("search_type");
			String txt_search_text = req.getParameter("txt_search_text");
			String from_dt = req.getParameter("from_dt");
			String to_dt = req.getParameter("to_dt");
			
			SQLSMCallMakeUpList makeupList = new SQLSMCallMakeUpList();
			
			xml.append("<RESULT>\n");
			xml.append("	<FUNCTION name=\"" + functionName(func_name)+ "()\" />\n");
			xml.append(makeupList.getMakeupEnquiry(sel_class_list, sel_user_list, search_type, txt_search_text, from_dt, to_dt, academy_rawid));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		}
		
		
		return wrap;
	}

	/**
	 * Accepts only a dot-separated chain of Java identifiers and returns "" for anything else;
	 * null passes through as null. The -1 split limit keeps trailing empty parts, so "a.", ".a",
	 * "a..b" and "" are all rejected. For example, "grid.reload" is returned as is, while "f();x"
	 * fails at '(' and gives "". Identifier-ignorable characters are rejected too, even though
	 * Java allows them inside names.
	 */
	private static String functionName(String name) {
		if (name == null) {
			return null;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return "";
			}
			for (int i = 1; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					return "";
				}
			}
		}
		return name;
	}

}
