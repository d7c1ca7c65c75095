/*
 * Answers the call-class booking screen's AJAX requests. It takes the academy, user type and user
 * id from the session, and returns a SCRIPT result that sends the opener home and closes the
 * window when no academy is known. Otherwise it dispatches on the "method" parameter to SQL
 * helpers for schedules, classes, users, calendars, books, contents and applications, and stores
 * each helper's XML in the wrapper. Save, delete and completion branches turn the application
 * manager's integer codes into RESULT XML carrying a message and a client action. A method
 * matching no branch returns the wrapper with no XML set.
 */
package com.garvetec.bizwork.ajax.smcall;

import com.garvetec.bizwork.ajax.common.sql.SQLContentsList;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectClass;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallApplicationManager;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallBookList;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallCalendar;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallSchedule;
import com.garvetec.bizwork.ajax.smcall.sql.SQLUserList;
import com.garvetec.bizwork.smcall.sql.SQLSMCallContentManager;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMCallApplication implements AjaxCommand {

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req,
			HttpServletResponse res) {

		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String user_type = (String)session.getAttribute("user_type");
		String user_rawid = (String)session.getAttribute("rawid");
		
		// In sitemap mode, the numeric ids from SessionInfo replace the plain string attributes.
		// They are turned into strings so every later call takes the same types either way.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}
		
		
		// This check runs after the override, so a SessionInfo can supply the academy when the
		// attribute is absent. Integer.toString never yields null, so in that mode this branch
		// cannot fire.
		if(academy_rawid==null) {
			StringBuilder xml = new StringBuilder();
			
			xml.append("<RESULT>\n");
			xml.append("	<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"opener.location.href='/'; self.close(); \" />\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			return wrap;
		}
		
		// The encoding has to be set before any getParameter call, or the servlet container
		// decodes parameters without it. That is why every parameter read comes after this block.
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			StringBuilder xml = new StringBuilder();
			
			xml.append("<RESULT>\n");
			xml.append("	<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"opener.location.href='/'; self.close();\" />\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			return wrap;
		}
		
		String method = req.getParameter("method");		
		
		
		
		// Shared by the refer_list and verify_time branches; the other branches create their own
		// helpers.
		SQLSMCallSchedule call_app = new SQLSMCallSchedule();
		
		if(method.equals("refer_list")){
			//관련정보 조회
			String call_type = req.getParameter("call_type");
			
			// Missing parameters fall back to 20 for class_minute, and to "100000" and "230000"
			// for the off times. These are the same six-digit values SMCallMakeUp passes for
			// makeup schedules.
			String class_minute = (req.getParameter("class_minute")==null?"20":req.getParameter("class_minute"));
			String am_off_time = (req.getParameter("am_off_time")==null?"100000":req.getParameter("am_off_time"));
			String pm_off_time = (req.getParameter("pm_off_time")==null?"230000":req.getParameter("pm_off_time"));
			
				System.out.println("class_minute" + class_minute);			
				System.out.println("am_off_time" + am_off_time);			
				System.out.println("pm_off_time" + pm_off_time);
				
			wrap.setXML(call_app.getReferSchedule(call_type, class_minute, am_off_time, pm_off_time));
			
		} else if(method.equals("class_list")){
			
			String search_text = req.getParameter("search_text");
			SQLSelectClass get_class = new SQLSelectClass();
			
			// The class list is requested in "CLASS_NAME ASC" order, scoped by the session's
			// academy, user type and user id.
			wrap.setXML(get_class.getClassList(academy_rawid, user_type, user_rawid, search_text, "CLASS_NAME ASC"));
			
		} else if(method.equals("get_user_list")){
			//학생 목록을 조회한다.
			String class_rawid = req.getParameter("class_rawid");
			
			SQLUserList user_list = new SQLUserList();
			wrap.setXML(user_list.getNewUserList(academy_rawid, class_rawid));
			
		} else if(method.equals("verify_time")){
			//학생별 예약 정보를 검증한다.
			String call_type = req.getParameter("call_type");
			String selected_time_list = req.getParameter("select_time_list");
			String period = req.getParameter("period");
			String class_minute = (req.getParameter("class_minute")==null?"20":req.getParameter("class_minute"));
			wrap.setXML(call_app.verifySelectedCalltime(call_type, selected_time_list, period, class_minute));
			
		} else if(method.equals("period_calendar")){
			
			
			String req_date = req.getParameter("req_date");
			
			String select_time_list = req.getParameter("select_time_list");
			String end_dt = req.getParameter("end_dt");
			String class_minute = (req.getParameter("class_minute")==null?"20":req.getParameter("class_minute"));
			
			SQLSMCallCalendar cal = new SQLSMCallCalendar();
			wrap.setXML(cal.getCalendarInfo(req_date, select_time_list, end_dt, class_minute));
		} else if(method.equals("update_period_info")){
			//선택한 시간 정보를 업데이트 한다. 
			String select_time_list = req.getParameter("select_time_list");
			String end_dt = req.getParameter("end_dt");
			String class_minute = (req.getParameter("class_minute")==null?"20":req.getParameter("class_minute"));
			SQLSMCallCalendar cal = new SQLSMCallCalendar();
			
			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			// The caret-joined time list is split into an array, so "a^b^c" gives three entries
			// and an empty string gives one empty entry. getPeriodInfo's output is wrapped in
			// RESULT here, unlike the branches that store the helper's XML as is.
			xml.append(cal.getPeriodInfo(end_dt, select_time_list.split("\\^"), class_minute, "", ""));
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("get_book_list")){
			
			String class_list = req.getParameter("class_list");
			
			SQLSMCallBookList callBookList = new SQLSMCallBookList();
			wrap.setXML(callBookList.getBookListXML(class_list));
			
		} else if(method.equals("get_contents_list")){
			
			String book_rawid = req.getParameter("book_rawid");
			
			SQLContentsList contentsList = new SQLContentsList();
			
			wrap.setXML(contentsList.getContentsList(book_rawid));
		} else if(method.equals("adding_select_contents")){
			//선택된 교재를 설정한다. 
			String select_book_content = req.getParameter("select_content_list");
			String select_class_user = req.getParameter("select_user_list");
			
			SQLSMCallContentManager contentMgr = new SQLSMCallContentManager();
			wrap.setXML(contentMgr.getBookContentListToXML(select_class_user, select_book_content));
			
		} else if(method.equals("save_call_pay")){
			
			String class_user = req.getParameter("class_user");
			String timeids = req.getParameter("timeids");
			String book_content = req.getParameter("book_content");
			String period = req.getParameter("period");
			String call_type = req.getParameter("call_type");
			String call_com_cd = req.getParameter("call_com_cd");
			
			
			String class_minute = (req.getParameter("class_minute")==null?"20":req.getParameter("class_minute"));
			
			StringBuilder xml = new StringBuilder();
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			// A positive return is treated as the saved booking's id. -2 and -3 have their own
			// messages, and any other value, zero included, gets the generic error with a page
			// reload.
			int iResult = appManager.saveBooking(academy_rawid,
										user_type,
										user_rawid,
										class_user, 
										period, 
										timeids, 
										book_content,
										call_type,
										call_com_cd,
										class_minute);
			
			if(iResult>0){
				// The manager's builder replaces the empty local one, so the saved booking's
				// details become the whole response.
				xml = appManager.getSavedBookingInfo(Integer.toString(iResult));
			} else if(iResult==-2){
				xml.append("<RESULT>\n");
				// The action is empty, so the page stays as it is and the user can change the
				// selection.
				xml.append("	<SCRIPT msg=\"수업 시간이 중복된 학생이 있습니다.\" action=\"\" />\n");
				xml.append("</RESULT>\n");
			} else if(iResult==-3){
				xml.append("<RESULT>\n");
				// The page is reloaded so the client shows the current free times instead of the
				// one just taken.
				xml.append("	<SCRIPT msg=\"선택한 시간이 다른 사람에 의해 선점 되었습니다.\" action=\"location.reload();\" />\n");
				xml.append("</RESULT>\n");
			} else {
				xml.append("<RESULT>\n");
				xml.append("	<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"location.reload();\" />\n");
				xml.append("</RESULT>\n");
			}
			
			wrap.setXML(xml);
			
		} else if(method.equals("delete_booking_time")){
			
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			StringBuilder xml = new StringBuilder();
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			// The call takes the configured "scall.callclasstype" property as its last argument;
			// the delete_all_booking and application_complete branches pass the same property.
			int iResult = appManager.deleteBookingApplication(scall_pay_trx_rawid, academy_rawid, 
					AppConfig.getInstance().getProperty("scall.callclasstype"));
			
			// Only 0 and 1 are mapped; any other result leaves the builder empty, and that empty
			// builder is still set as the response.
			if(iResult==0){
				xml.append("<RESULT>\n");
				xml.append("	<SCRIPT msg=\"삭제 요청 처리 중 오류가 발생하였습니다.\" action=\"\" />\n");
				xml.append("</RESULT>\n");
			} else if(iResult==1){
				xml.append("<RESULT>\n");
				// The id appears twice. The attribute copy is only XML-escaped. The copy inside
				// the script's single-quoted literal is first passed through escJs, then
				// XML-escaped, because the browser decodes the attribute before running the
				// script. A null id becomes the text "null" in both places.
				xml.append("	<SCRIPT msg=\"선택한 예약 정보가 삭제되었습니다.\" delete_rawid=\""+CommonUtil.replaceXMLEscape(String.valueOf(scall_pay_trx_rawid))+"\" action=\"booking_row_delete('"+CommonUtil.replaceXMLEscape(escJs(scall_pay_trx_rawid))+"'); click_class_name();\" />\n");
				xml.append("</RESULT>\n");
			}
			
			
			wrap.setXML(xml);
			
		} else if(method.equals("delete_all_booking")){
			
			String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid_list");
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			
			// An empty list skips the delete, so no XML is set for this request.
			if(!scall_pay_trx_rawid_list.equals("")){
				int iResult = appManager.deleteBookingApplication(scall_pay_trx_rawid_list, academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"));
				StringBuilder xml = new StringBuilder();
				
				if(iResult==0){
					xml.append("<RESULT>\n");
					xml.append("	<SCRIPT msg=\"예약 정보 삭제 중 오류가 발생하였습니다.\" action=\"\" />\n");
					xml.append("</RESULT>\n");
				} else if(iResult==1){
					xml.append("<RESULT>\n");
					xml.append("	<SCRIPT msg=\"임시 저장된 모든 예약이 취소되었습니다.\" action=\"\" />\n");
					xml.append("</RESULT>\n");
				}
				
				wrap.setXML(xml);
			}
			
			
		} else if(method.equals("application_complete")){
			
			// The id list is read from the "scall_pay_trx_rawid" parameter, not from the "_list"
			// name used by delete_all_booking.
			String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid");
			String total_price = req.getParameter("total_price");
			String sample_class = req.getParameter("sample_class");
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			StringBuilder xml = new StringBuilder();
			
			int iResult = appManager.updateBookingApplication(scall_pay_trx_rawid_list, 
						total_price, academy_rawid, 
						AppConfig.getInstance().getProperty("scall.callclasstype"),
						user_type, user_rawid, sample_class); 
			 
			xml.append("<RESULT>\n");
			// The raw code from updateBookingApplication goes back unchanged for the client to
			// interpret.
			xml.append("	<RESULT_CODE>" + iResult + "</RESULT_CODE>\n");
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		} else if(method.equals("view_book_list")){
			
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			
			SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
			wrap.setXML(appManager.getBookAndContentListToXML(scall_pay_trx_rawid));
			
		} else if(method.equals("remain_point_check")){
			
			String total_price = req.getParameter("total_price");
			SQLSMCallApplicationManager smcallApplication = new SQLSMCallApplicationManager();
			// The academy, the configured call class type and the client-sent total are passed to
			// the point check, which builds the whole response.
			wrap.setXML(smcallApplication.checkRemainPoint(academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"), total_price));
			
		} else if(method.equals("check_sample_class")){
			String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid_list");
			SQLSMCallApplicationManager appMgr = new SQLSMCallApplicationManager();
			wrap.setXML(appMgr.checkSampleClass(academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"), scall_pay_trx_rawid_list));
		}
		
		return wrap;
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again. For example, a'b becomes a\'b, and a\b becomes a\\b. String.valueOf turns
	 * null into "null".
	 */
	private static String escJs(String s) {
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
	}

	
	
}
