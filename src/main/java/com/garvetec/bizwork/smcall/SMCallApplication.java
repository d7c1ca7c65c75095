/*
 * Serves the AJAX requests behind the video call schedule booking screens through a single execute
 * method. It first works out the academy, user and user type, either from loose session attributes
 * or from a SessionInfo object depending on the configured org and franchise codes. It then
 * dispatches on the "method" parameter to SQL helper classes. Each branch answers in one of three
 * ways: XML on the ActionForward, a short return string, or a "list" request attribute for the
 * page at returnURL. A per-session map under "scallMap" carries group rawids, time ids and pay
 * rawids between calls, so later methods read what earlier saves appended. Two private helpers
 * escape values before they go into XML attributes and inline script.
 */
package com.garvetec.bizwork.smcall;

import com.garvetec.bizwork.ajax.common.sql.SQLContentsList;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectClass;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallCalendar;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallContinueListManage;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallContinueManage;
import com.garvetec.bizwork.ajax.smcall.sql.SQLUserList;
import com.garvetec.bizwork.smcall.sql.SQLSMCallApplicationManager;
import com.garvetec.bizwork.smcall.sql.SQLSMCallBookList;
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
 * 화상스케줄 신청
 */
public class SMCallApplication implements Command
{
    private Logger log =  Logger.getLogger(this.getClass());

    /**
     * Replaces the five XML-special characters with entity references so the value can sit inside
     * a double-quoted attribute. String.valueOf turns a null argument into the text "null" rather
     * than failing. For example a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeXmlAttr(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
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

    private static String escapeJsString(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ',' || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    /**
     * Runs three stages in order: the identity checks, which may return early to end_session.jsp
     * or with a relogin XML; the method dispatch; and a final unredirected forward to returnURL.
     * Branches that set XML or a return string still fall through to that final forward.
     */
    public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
    {
        ActionForward forward = new ActionForward();
        HttpSession session = req.getSession();
        // Read before the configuration check and may be null. Only the SessionInfo branch below
        // relies on it.
        SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
        String academy_rawid = "";
        String user_type = "";
        String user_rawid = "";
        // Any returnURL that is empty or contains "..", "%", WEB-INF or META-INF
        // (case-insensitive) is replaced by the configured template path. For example "../x.jsp"
        // and "/web-inf/a.jsp" both fall back.
        String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
        if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
                || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
            returnURL = AppConfig.getInstance().getTemplatePath();

        // Org AC or N, each with franchise N, reads identity from plain session attributes. Any
        // other combination reads it from SessionInfo.
        if((AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) 
        		|| (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N")))
        {     
            academy_rawid = (String)session.getAttribute("academy_rawid");
            user_type = (String)session.getAttribute("user_type");
            user_rawid = (String)session.getAttribute("rawid");
            // A null user_rawid is not checked here. Only a missing academy or user type ends the
            // session.
            if (academy_rawid == null || user_type == null) {
                forward.setRedirect(false);
    		    forward.setURL("/common/end_session.jsp");
    		    return forward;
            }
        } else {
            if (sessionInfo == null) {
                forward.setRedirect(false);
                forward.setURL("/common/end_session.jsp");
                return forward;
            }
            // The numeric ids from SessionInfo are turned into strings so both identity paths feed
            // the same string variables to the SQL helpers.
            academy_rawid = Integer.toString((sessionInfo.getAttachedRawid()));     
            user_rawid = Integer.toString((sessionInfo.getUserRawid()));
            user_type = sessionInfo.getUserType();
            // A request that carries viewOnly skips this check, so a null user type is tolerated
            // for view-only calls.
            if (req.getParameter("viewOnly") == null && user_type == null){
                forward.setRedirect(false);
                forward.setURL("/common/end_session.jsp");
                return forward;
            }
        }

        // This runs after either identity path, so even SessionInfo users need the "user_type"
        // session attribute. Without it the popup gets a SCRIPT element that reloads the opener at
        // the root and closes itself, and no forward URL is set.
        if(session.getAttribute("user_type")==null){
            StringBuilder xml = new StringBuilder();
            xml.append("<RESULT>\n");
            xml.append("\t<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"opener.location.href='/'; self.close(); \" />\n");
            xml.append("</RESULT>\n");
            forward.setXML(xml);
            return forward;
        } else{
            try {
                // If the charset name is rejected, the same popup-closing SCRIPT XML is returned
                // with an error message.
                req.setCharacterEncoding("utf-8");
            }
            catch(UnsupportedEncodingException e){
                StringBuilder xml = new StringBuilder();
                xml.append("<RESULT>\n");
                xml.append("\t<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"opener.location.href='/'; self.close();\" />\n");
                xml.append("</RESULT>\n");
                forward.setXML(xml);
                return forward;
            }
            
    		// Each branch below compares this value by equals. A value matching no branch does
    		// nothing and ends in the plain forward to returnURL.
    		String method = req.getParameter("method");
    	    // One schedule helper is shared by refer_list, verify_time, continue_verify_time,
    	    // autoContinueS3 and saveGroupContinue.
    	    SQLSMCallSchedule call_app = new SQLSMCallSchedule();

    	    LinkedHashMap<String, Object> scallMap=null;
            // The map is created once per session and stored before use. Later puts in any branch
            // mutate that same object, which is how values survive into the next request.
            if(session.getAttribute("scallMap")!=null){
            	scallMap=(LinkedHashMap<String, Object>)session.getAttribute("scallMap");
            }else{
            	scallMap=new LinkedHashMap<String, Object>();
            	session.setAttribute("scallMap", scallMap);
            }
		    if (method.equals("refer_list")){
                String call_type = req.getParameter("call_type");
                // Absent parameters fall back to fixed defaults: 20 for class_minute, and 104000
                // and 230000 for the two off times.
                String class_minute = req.getParameter("class_minute") == null ? "20" : req.getParameter("class_minute");
                String am_off_time = req.getParameter("am_off_time") == null ? "104000" : req.getParameter("am_off_time");
                String pm_off_time = req.getParameter("pm_off_time") == null ? "230000" : req.getParameter("pm_off_time");
                forward.setXML(call_app.getReferSchedule(call_type, class_minute, am_off_time, pm_off_time));
		    }
    	    else if (method.equals("class_list")){
                String search_text = req.getParameter("search_text");
                SQLSelectClass get_class = new SQLSelectClass();
                // Classes are filtered by the caller's academy, type and rawid and ordered by
                // CLASS_NAME ascending.
                forward.setXML(get_class.getClassList(academy_rawid, user_type, user_rawid, search_text, "CLASS_NAME ASC"));
    	    }
    	    else if (method.equals("get_user_list")){
                String class_rawid = req.getParameter("class_rawid");
                SQLUserList user_list = new SQLUserList();
                forward.setXML(user_list.getNewUserList(academy_rawid, class_rawid));
    	    }
    	    else if (method.equals("verify_time")){
                String call_type = req.getParameter("call_type");
                String selected_time_list = req.getParameter("select_time_list");
                String period = req.getParameter("period");
                String class_minute = req.getParameter("class_minute") == null ? "20" : req.getParameter("class_minute");
                // voidNull turns an absent class_cnt into an empty string, whereas absent period
                // or call_type stay null.
                String class_cnt = CommonUtil.voidNull(req.getParameter("class_cnt"));
                forward.setXML(call_app.verifySelectedCalltime(call_type, selected_time_list, period, class_minute, class_cnt));
    	    }
		    else if (method.equals("period_calendar")){
                String req_date = req.getParameter("req_date");
                String select_time_list = req.getParameter("select_time_list");
                String end_dt = req.getParameter("end_dt");
                // The calendar XML is built entirely by the calendar helper. Only class_minute
                // gets a default, while menu and call_cnt default to empty strings.
                String class_minute = req.getParameter("class_minute") == null ? "20" : req.getParameter("class_minute");
                String menu = CommonUtil.voidNull(req.getParameter("menu"));
                String call_cnt = CommonUtil.voidNull(req.getParameter("call_cnt"));
                SQLSMCallCalendar cal = new SQLSMCallCalendar();
                forward.setXML(cal.groupCalendarInfo(req_date, select_time_list, end_dt, class_minute, menu, call_cnt));
		    }
            else if (method.equals("update_period_info")){
                String select_time_list = req.getParameter("select_time_list");
                String end_dt = req.getParameter("end_dt");
                String class_minute = req.getParameter("class_minute") == null ? "20" : req.getParameter("class_minute");
                String menu = CommonUtil.voidNull(req.getParameter("menu"));
                String req_date = CommonUtil.voidNull(req.getParameter("req_date"));

                SQLSMCallCalendar cal = new SQLSMCallCalendar();
                StringBuilder xml = new StringBuilder();
                xml.append("<RESULT>\n");
                // The time list arrives caret-separated, e.g. "A^B" becomes the array {"A","B"},
                // and the helper's fragment is wrapped in one RESULT element.
                xml.append(cal.getPeriodInfo(end_dt, select_time_list.split("\\^"), class_minute, menu, req_date));
                xml.append("</RESULT>\n");
                forward.setXML(xml);
    	    }
		    else if (method.equals("get_book_list")){
                String class_list = req.getParameter("class_list");
                String menu = CommonUtil.voidNull(req.getParameter("menu"));
                SQLSMCallBookList callBookList = new SQLSMCallBookList();

                // Menu UB asks for the change-book list; any other menu, including empty, gets the
                // regular book list XML.
                if(menu.equals("UB"))
                	forward.setXML(callBookList.getChangeBookList(class_list));
                else
                	forward.setXML(callBookList.getBookListXML(class_list));
		    }
		    else if (method.equals("get_contents_list")){
		    	String book_rawid = req.getParameter("book_rawid");
                SQLContentsList contentsList = new SQLContentsList();
                forward.setXML(contentsList.getContentsList(book_rawid));
            }
            //pay_rawid로 교재명들 오기
		    else if (method.equals("contentsCnt")){
		    	String scall_pay_trx_rawid = CommonUtil.voidNull(req.getParameter("scall_pay_trx_rawid"));
		    	SQLContentsList contentsList = new SQLContentsList();
        		forward.setXML(contentsList.contentsList(scall_pay_trx_rawid));
		    }
		    else if (method.equals("changeContents")){
		    	String scall_pay_trx_rawid = CommonUtil.voidNull(req.getParameter("scall_pay_trx_rawid"));
		    	SQLContentsList contentsList = new SQLContentsList();
        		forward.setXML(contentsList.changeContents(scall_pay_trx_rawid));
		    }
		    else if (method.equals("saveGroupBooking")){
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
        		SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
        		
        		String step3_group_rawid = CommonUtil.voidNull(req.getParameter("step3_group_rawid"));
        		String menu = CommonUtil.voidNull(req.getParameter("menu"));//화상스케줄 : C, 연강예약 : CB, 정규강사변경 : UB
        		String class_minute = CommonUtil.voidNull(req.getParameter("class_minute"));//20분,40분 수업체크
        		
               	// A non-empty group rawid means an earlier save is being replaced. That group is
               	// deleted and the whole scallMap cleared first, which also drops any pay_rawids
               	// collected so far.
               	if(!step3_group_rawid.equals("")){
               		appManager.deleteGroup(step3_group_rawid,menu,academy_rawid);
    	        	scallMap.clear();
            	}
        	   	
            	// The manager reads the remaining booking fields straight from the request. A
            	// positive result is treated as the new group rawid.
            	int iResult = appManager.saveGroupBooking(req,academy_rawid,user_rawid,user_type);

            	String msg="";
            	if(iResult>0){
            		msg = Integer.toString(iResult);
            		String step3_timeid = CommonUtil.voidNull(req.getParameter("step3_timeid"));
            		// step3_timeid must hold at least one ';': index 0 is the display text and
            		// index 1 the time id. For example "A;B" stores text A and time id B.
            		String[] time_arr=step3_timeid.split(";"); 
            		//scallMap의 연강 등록된 시간 이름
            		String group_times_text;
            		//scallMap의 연강 등록된 timeid
            		String group_times;
            		//scallMap의 연강 등록된 rawid
            		String group_rawids;
					String group_product_time=null; //수업 시간 : 20분, 40분
					
					// The first successful save seeds the four group keys. Later saves append,
					// joining rawids with commas and the other three with semicolons. For example
					// rawids 5 then 7 give "5,7", and time ids B1 then B2 give "B1;B2".
					if(scallMap.get("group_rawids")==null){   			     
            			scallMap.put("group_rawids",iResult);
            			scallMap.put("group_timeid",time_arr[1]);
            			scallMap.put("group_timeid_text",time_arr[0]);
            			scallMap.put("group_product_time",class_minute);
            		}else{
            			group_rawids=scallMap.get("group_rawids").toString();
            			group_times=scallMap.get("group_timeid").toString();
            			group_times_text=scallMap.get("group_timeid_text").toString();
            			group_product_time = scallMap.get("group_product_time").toString(); //수업 시간 : 20분, 40분

            			scallMap.put("group_rawids",group_rawids+","+iResult);
            			scallMap.put("group_timeid",group_times+";"+time_arr[1]);
            			scallMap.put("group_timeid_text",group_times_text+";"+time_arr[0]);
            			scallMap.put("group_product_time",group_product_time+";"+class_minute);
            		}
            	}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
            		msg = Integer.toString(iResult);
            	}else{//전산부에 요청
            		msg = Integer.toString(-4);
            	}
            	forward.setReturnStr(msg);
		    }
		    else if (method.equals("save_call_pay")){
        		LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
        		SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
        		
        		// A pay transaction rawid already in the session is deleted first with the
        		// configured scall.callclasstype, so the new save replaces rather than duplicates
        		// it.
        		if(session.getAttribute("scall_pay_trx_rawid")!=null){
		    		String scall_pay_trx_rawid = session.getAttribute("scall_pay_trx_rawid").toString();
        			appManager.deleteBookingApplication(scall_pay_trx_rawid, academy_rawid, 
        			                               AppConfig.getInstance().getProperty("scall.callclasstype"));
            	}
		    	
		    	String period = req.getParameter("period");//수업진행기간
		    	String step3_group_rawid = req.getParameter("step3_group_rawid");//그룹rawid list
            	String class_minute = req.getParameter("class_minute") == null ? "20" : req.getParameter("class_minute");//수업시간
            	
            	// The positive result is treated as a pay rawid and collected comma-separated
            	// under pay_rawids. For example 31 then 32 give "31,32", which getSavedBookingInfo
            	// later reads.
            	int iResult = appManager.saveBooking(period,step3_group_rawid,class_minute,academy_rawid,user_rawid,user_type);
            	
            	String msg="";
            	if(iResult>0){
            		msg = Integer.toString(iResult);
            		String pay_rawids;
            		if(scallMap.get("pay_rawids")==null){   			     
            			scallMap.put("pay_rawids",iResult);
            		}else{
            			pay_rawids=scallMap.get("pay_rawids").toString();
            			scallMap.put("pay_rawids",pay_rawids+","+iResult);
            		}
            	}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
            		msg = Integer.toString(iResult);
            	}else{//전산부에 요청
            		msg = Integer.toString(-4);
            	}
            	forward.setReturnStr(msg);
		    }
		    else if (method.equals("reset_call_pay")){
        		LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
        		SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	
            	// Same result handling as save_call_pay, but the reset reads its inputs from the
            	// request and deletes nothing beforehand.
            	int iResult = appManager.resetBooking(req,academy_rawid,user_rawid,user_type);
            	
            	String msg="";
            	if(iResult>0){
            		msg = Integer.toString(iResult);
            		String pay_rawids;
            		if(scallMap.get("pay_rawids")==null){   			     
            			scallMap.put("pay_rawids",iResult);
            		}else{
            			pay_rawids=scallMap.get("pay_rawids").toString();
            			scallMap.put("pay_rawids",pay_rawids+","+iResult);
            		}
            	}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
            		msg = Integer.toString(iResult);
            	}else{//전산부에 요청
            		msg = Integer.toString(-4);
            	}
            	forward.setReturnStr(msg);
		    }
            //교재 내용 업데이트
		    else if (method.equals("updateContent")){
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	String group_rawid = req.getParameter("group_rawid");
		    	String book_content = req.getParameter("group_content");
		    	SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
		    	// The manager's string result goes back to the client unchanged.
		    	String returnBook = appManager.updateContent(group_rawid,book_content,academy_rawid,user_rawid,user_type);

		    	forward.setReturnStr(returnBook);
		    }
		    else if (method.equals("getSavedBookingInfo")){
        		LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
        		SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
        		// objectNull turns a missing pay_rawids entry into a string so the lookup always
        		// gets a value. The rows are exposed as "list" for the page at returnURL.
        		String pay_rawids = CommonUtil.objectNull(scallMap.get("pay_rawids"));
		    	req.setAttribute("list",appManager.getSavedBookingInfo(pay_rawids));
		    }		    
		    else if (method.equals("delete_booking_time")){
            	String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
            	StringBuilder xml = new StringBuilder();
            	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
        		// Deletion uses the same configured call class type as save_call_pay.
        		int iResult = appManager.deleteBookingApplication(scall_pay_trx_rawid,academy_rawid,AppConfig.getInstance().getProperty("scall.callclasstype"));

            	// Only results 0 and 1 produce content. Any other result sends an empty XML body.
            	if(iResult==0){
            		xml.append("<RESULT>\n");
                    xml.append("\t<SCRIPT msg=\"삭제 요청 처리 중 오류가 발생하였습니다.\" action=\"\" />\n");
                 	xml.append("</RESULT>\n");
            	}else if(iResult==1){
            		xml.append("<RESULT>\n");
                    // The rawid is escaped once for the XML attribute. Inside the script action it
                    // is first escaped as a JS string and then for XML, because that string sits
                    // inside an attribute.
                    xml.append("\t<SCRIPT msg=\"선택한 예약 정보가 삭제되었습니다.\" delete_rawid=\"" + escapeXmlAttr(scall_pay_trx_rawid) + "\" action=\"booking_row_delete('" + escapeXmlAttr(escapeJsString(scall_pay_trx_rawid)) + "'); click_class_name();\" />\n");
                 	xml.append("</RESULT>\n");
            	}
            	forward.setXML(xml);
		    }
		    else if (method.equals("delete_group")){
        		String del_group_rawid = req.getParameter("del_group_rawid");
		        SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		        	
		        String menu = CommonUtil.voidNull(req.getParameter("menu"));
            	int iResult = appManager.deleteGroup(del_group_rawid,menu,academy_rawid);
            	String msg="";
            	// On success the session's group keys are overwritten with what the client sends
            	// back, not recomputed. step3_timeid must then contain a ';' as in
            	// saveGroupBooking.
            	if(iResult==1){
            		msg="선택한 예약 정보가 삭제되었습니다.";
            		String step3_group_rawid = CommonUtil.voidNull(req.getParameter("step3_group_rawid"));
            		//url의 연강 등록된 시간 이름
            		String step3_timeid = CommonUtil.voidNull(req.getParameter("step3_timeid"));
            		String[] time_arr=step3_timeid.split(";"); 
            		if(!step3_group_rawid.equals("")){
            			scallMap.put("group_rawids",step3_group_rawid);
            			scallMap.put("group_timeid",time_arr[1]);
            			scallMap.put("group_timeid_text",time_arr[0]);
            		}else{
            			// Putting null keeps the keys but makes get return null, which later
            			// branches treat the same as never set. Only these three group keys are
            			// rewritten.
            			scallMap.put("group_rawids",null);
            			scallMap.put("group_timeid",null);
            			scallMap.put("group_timeid_text",null);
            		}
            	}else{
            		msg = "-4";
            	}
            	forward.setReturnStr(msg);
		    }
		    else if (method.equals("delete_all_booking")){
		    	String menu = CommonUtil.voidNull(req.getParameter("menu"));//예약메뉴 : C, 화상연강 : CB
		    	String step = CommonUtil.voidNull(req.getParameter("step"));//step3 : 신청폼에  step4 : 결재후
		    	
		    	// The session's group list is used by default. Menu C instead takes the rawids
		    	// posted in delete_group_rawids.
		    	String scall_group_rawid_list = CommonUtil.objectNull(scallMap.get("group_rawids"));
		    	if(menu.equals("C")){
		    		scall_group_rawid_list =  CommonUtil.voidNull(req.getParameter("delete_group_rawids"));
		    	}
            	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
            	
            	// With no rawids nothing is deleted and no return string is set.
            	if( !scall_group_rawid_list.equals("") ){
                    int iResult = appManager.deleteGroupList(scall_group_rawid_list,step,academy_rawid);

                    StringBuilder xml = new StringBuilder();
                    // A result of 0 is reported as "-1", and 1 as "1" with the session group keys
                    // nulled. Any other result leaves the return string unset.
                    if(iResult == 0) {
                        forward.setReturnStr("-1");                        
                    }
                    else if( iResult == 1 ){
                        forward.setReturnStr("1");
                        scallMap.put("group_rawids",null);
                        scallMap.put("group_timeid",null);
                        scallMap.put("group_timeid_text",null);
                    }
            	}            	
		    }
		    else if (method.equals("application_complete")){
            	String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid");
            	String total_price = req.getParameter("total_price");
            	String sample_class = req.getParameter("sample_class");
            	SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
                StringBuilder xml = new StringBuilder();

                // The manager's integer result is echoed unchanged as RESULT_CODE, with no mapping
                // of negative codes.
                int iResult = appManager.updateBookingApplication(scall_pay_trx_rawid_list, total_price, academy_rawid,
                                                      AppConfig.getInstance().getProperty("scall.callclasstype"), user_type, user_rawid, sample_class);

                xml.append("<RESULT>\n");
                xml.append("\t<RESULT_CODE>" + iResult + "</RESULT_CODE>\n");
                xml.append("</RESULT>\n");
                forward.setXML(xml);
            }
            else if (method.equals("view_book_list")){
            	String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
            	SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
            	forward.setXML(appManager.getBookAndContentListToXML(scall_pay_trx_rawid));
            }
			else if (method.equals("remain_point_check")){
            	String total_price = req.getParameter("total_price");
            	SQLSMCallApplicationManager smcallApplication = new SQLSMCallApplicationManager();
                // Point balance is checked against the posted total for the configured call class
                // type. The helper builds the XML.
                forward.setXML(smcallApplication.checkRemainPoint(academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"),
                    total_price));
            }
			else if (method.equals("check_sample_class")){
				//타입3 수업체험 제한(고정)예약에서 사용됨...
 				String scall_pay_trx_rawid_list = req.getParameter("scall_pay_trx_rawid_list");
				SQLSMCallApplicationManager appMgr = new SQLSMCallApplicationManager();

                forward.setXML(appMgr.checkSampleClass(academy_rawid, AppConfig.getInstance().getProperty("scall.callclasstype"),
                    scall_pay_trx_rawid_list));
            }
				//step3에서 그룹화 list
            else if (method.equals("groupList")){
		    	// Lists the groups collected in the session by saveGroupBooking or
		    	// selectGroupList. objectNull keeps a missing entry from becoming null.
		    	String group_rawids = CommonUtil.objectNull(scallMap.get("group_rawids"));
		    	String menu = req.getParameter("menu");

		    	String step = req.getParameter("step");
		    	
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	
		    	req.setAttribute("list",appManager.selectGroupList(group_rawids,menu,step));
            }
		    //step3에서 그룹멤버  얻어옴
 		    else if (method.equals("groupClassList")){
		    	String group_rawid = CommonUtil.voidNull(req.getParameter("group_rawid"));
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	req.setAttribute("list",appManager.groupClassList(group_rawid));
            }
            //연강예약에서 그룹화 list STEP1
 		    else if (method.equals("continueGroupList")){
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	// continueClassList below makes the same call with the same arguments. Both hand
		    	// the whole request to the manager.
		    	req.setAttribute("list",appManager.continueGroupList(req,academy_rawid));
            }
            //연강예약에서 수강자 수 얻어옴  STEP2
 		    else if (method.equals("classXml")){
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	String query_gb = CommonUtil.voidNull(req.getParameter("query_gb"));
		    	// query_gb defaults to an empty string and is passed through to select the class
		    	// query.
		    	forward.setXML(appManager.selectClassList(academy_rawid, query_gb));
            }
            //연강예약에서 수강자  얻어옴  STEP2
            else if (method.equals("userXml")){
            	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
            	String query_gb = CommonUtil.voidNull(req.getParameter("query_gb"));
            	String search_class = CommonUtil.voidNull(req.getParameter("search_class"));
            	forward.setXML(appManager.selectUserList(academy_rawid, search_class, query_gb));
            }
            //연강예약에서 그룹화 list STEP2
 		    else if (method.equals("selectGroupList")){
		    	String group_rawids = req.getParameter("group_list");
		    	String menu = req.getParameter("menu");
		    	String step = req.getParameter("step");
		    	
		    	// The posted group_list replaces the session's group rawids, so later groupList
		    	// and delete_all_booking calls see this selection.
		    	scallMap.put("group_rawids",group_rawids);   			     
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	req.setAttribute("list",appManager.selectGroupList(scallMap.get("group_rawids").toString(),menu, step));
            }
            //연강예약에서 수강자별 option2  얻어옴 STEP2
            else if (method.equals("continueClassList")){
		    	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	req.setAttribute("list",appManager.continueGroupList(req,academy_rawid));
            }

            //연강예약에서 option2로 timeid 자동으로 넣어줌 STEP2
            else if (method.equals("continue_verify_time")){
		    	StringBuilder xml = new StringBuilder();
		    	String group_rawids = req.getParameter("search_group_rawid");
		    	String select_class = req.getParameter("select_class");
		    	String call_type = "";
		    	String selected_time_list = CommonUtil.voidNull(req.getParameter("select_time_list"));
		    	String scall_tutor_rawid = "";
		    	String end_dt = "";
		    	String class_minute = "";
		    	String total_count = "0";
		    	String class_cnt = CommonUtil.voidNull(req.getParameter("class_cnt"));
		    	String menu=CommonUtil.voidNull(req.getParameter("menu"));
		    	String step=CommonUtil.voidNull(req.getParameter("step"));
		    	LinkedList list = new LinkedList();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	
		    	String call_dt = "";
		    	// For menu UA the values come from the UA call list. The loop keeps the last row's
		    	// values, and total_count becomes the number of rows rather than a stored count.
		    	if(menu.equals("UA")){
		    		list = appManager.selectUACallList(select_class);
		    		for(int i =0; i<list.size(); i++){
		    			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list.get(i);
		    			call_type = temp.get("call_type_cd").toString();
		    			scall_tutor_rawid = temp.get("scall_tutor_rawid").toString();
		    			end_dt = temp.get("call_dt").toString();
		    			class_minute = temp.get("call_time").toString();
		    			total_count = Integer.toString(list.size());
		    		}
		    		String time_list = "";
		    		SQLSMCallContinueListManage continueMng = new SQLSMCallContinueListManage();
		    		
		    		// For 40-minute classes the comma list is split by position: even indexes go
		    		// to time_list and odd ones to time_list2. For example "a,b,c,d" gives "a,c"
		    		// and "b,d"; for 20 minutes every slot goes to time_list.
		    		String[] split_time_list = selected_time_list.split(",");
				    String time_list2 = "";
		    		for (int i = 0; i < split_time_list.length; i++){
				    	if(class_minute.equals("40") && i%2 != 0){
				    		time_list2 = time_list2.concat("," + split_time_list[i]);
				    	}
				    	else{
				    		time_list = time_list.concat("," + split_time_list[i]);
				    	}
		    		}
		    		// Each slot was added with a leading comma, so the first char is dropped. An
		    		// empty input leaves just "," and becomes "".
		    		time_list = time_list.substring(1);
		    		LinkedHashMap<String, String> periodMap = new LinkedHashMap<String, String>();
		    		if(class_minute.equals("40")){
		    			if(time_list2.length() > 0)
		    				time_list2 = time_list2.substring(1);
		    			// 40-minute periods are computed from the even-index slots only. Other
		    			// lengths pass the full selected list.
		    			periodMap = continueMng.getPeriod(end_dt, time_list, scall_tutor_rawid, class_minute, total_count);
		    		}else{
		    			periodMap = continueMng.getPeriod(end_dt, selected_time_list, scall_tutor_rawid, class_minute, total_count);
		    		}

			    	if(periodMap.get("start_dt")!=null){
		    			call_dt = periodMap.get("start_dt").toString();
			    	}
		    	}else{
		    		// Other menus read the selected groups. Again the last row wins, and
		    		// total_count comes from the row itself.
		    		list = appManager.selectGroupList(group_rawids,menu, step);	    		
		    		for(int i =0; i<list.size(); i++){
		    			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list.get(i);
		    			call_type = temp.get("call_type_cd").toString();
		    		    scall_tutor_rawid = temp.get("scall_tutor_rawid").toString();
		    		    end_dt = temp.get("end_dt").toString();
		    		    class_minute = temp.get("p_call_time").toString();
		    		    total_count = temp.get("total_count").toString();
		    		}
		    		SQLSMCallCalendar cal = new SQLSMCallCalendar();
				    String[] arrTimeid = selected_time_list.split(",");
				     
				    // The start date is taken from the first period row. With no rows call_dt
				    // stays empty.
				    LinkedList<Object> periodRowset = cal.getPeriodInfo2013(end_dt, arrTimeid, class_minute,menu,total_count);
				    if(periodRowset.size()>0){
				            LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)periodRowset.get(0);
				            call_dt = temp.get("start_dt").toString();
				    }
		    	}
		   
		    	LinkedList<Object> rowset = new LinkedList<Object>();
            	// The "xml" mode makes the helper return XML text as its first element. That text
            	// is appended raw after the start date, so the helper must return at least one
            	// element.
            	rowset = call_app.continueSelectedCalltime(call_type, selected_time_list, call_dt, class_minute, class_cnt, "xml");
            	xml.append("<RESULT>\n");
            	xml.append("\t<CONTINUE_START_DT>"+call_dt+"</CONTINUE_START_DT>\n");
            	xml.append(rowset.get(0));
            	xml.append("</RESULT>\n");
            	forward.setXML(xml);
			}
            //연강예약 step 3에서 그룹예약하기
			else if (method.equals("autoContinueS3")){
            	String group_rawids = req.getParameter("search_group_rawid");
            	String step3_group_info = req.getParameter("step3_group_info");
            	
            	// Holds one ';'-separated entry per group row, consumed by position, so it must
            	// have at least as many entries as selectGroupList returns rows.
            	String arrClass[] = step3_group_info.split(";");
            	String msg = "";
            	String menu=CommonUtil.voidNull(req.getParameter("menu"));
            	String step=CommonUtil.voidNull(req.getParameter("step"));
            	LinkedList list = new LinkedList();
		    	SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
		    	list = appManager.selectGroupList(group_rawids,menu,step);	
		    	
		    	//temp 변수명 set
		    	for(int g =0; g<list.size(); g++){
		    		LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list.get(g);
            		String rawid = temp.get("rawid").toString();
            		String call_type = temp.get("call_type_cd").toString();
            		String step3_pay_rawid = temp.get("pay_rawid").toString();
            		String selected_time_list = temp.get("scall_time_timeid").toString();
            		String scall_tutor_rawid = temp.get("scall_tutor_rawid").toString();
            		String end_dt = temp.get("end_dt").toString();
            		String call_time = temp.get("call_time").toString();
            		String class_minute = temp.get("p_call_time").toString();
            		String step3_save = arrClass[g];
            		String class_cnt = temp.get("class_cnt").toString();            		
            		String total_count = temp.get("total_count").toString();
            		String call_com_cd = temp.get("call_com_cd").toString();
		    	
            		SQLSMCallContinueListManage continueMng = new SQLSMCallContinueListManage();
				    LinkedHashMap<String, String> periodMap = 
				        continueMng.getPeriod(end_dt, selected_time_list, scall_tutor_rawid, class_minute, total_count);
				    
				    // A group with no start date aborts the loop with -1. Results of groups
				    // already saved stay in the database but not in the reply.
				    if(periodMap.get("start_dt")==null){
				    	msg = Integer.toString(-1);
					   	break;
				    }	
				    String period = periodMap.get("start_dt").toString();
				    
					// For 40-minute groups call_time is split on ';' and its second part, with '^'
					// turned into ',', replaces the time list. For example "x;a^b" gives "a,b".
					if(class_minute.equals("40")){// CALL_TIME split
					   	String[] temp40 = call_time.split(";");
					   	selected_time_list = temp40[1].replaceAll("\\^", ",");
					}
					   	
					  	// Slots are quoted and split by position the same way as in
					  	// continue_verify_time. For example a,b,c,d at 40 minutes gives 'a','c'
					  	// and 'b','d'.
					  	String[] split_time_list = selected_time_list.split(",");
					  	String time_list = "";
					   	String time_list2 = "";
				    	for (int i = 0; i < split_time_list.length; i++){
				    		if(class_minute.equals("40") && i%2 != 0){
				    			time_list2 = time_list2.concat(",'" + split_time_list[i] + "'");
				    		}
				    		else{
				    			time_list = time_list.concat( ",'" + split_time_list[i] + "'");
				    		}
				    	}
				    	time_list = time_list.substring(1);
					   	if(class_minute.equals("40") && time_list2.length() > 0)
					    	time_list2 = time_list2.substring(1);
					   								    
					   	LinkedList<Object> rowset = new LinkedList<Object>();
	            		// The "list" mode asks the helper for rows rather than XML. An empty
	            		// result means no bookable time and ends the loop with -6.
	            		rowset = call_app.continueSelectedCalltime(call_type, selected_time_list, period, class_minute, class_cnt,"list");
	            		
	            		String tutor_timeid="";
	            		String class_time_list="";
	            		if(rowset.size()>0){
	            			for(int i=0; i<Integer.parseInt(class_cnt)-1;i++){
	            				class_time_list += "," +time_list;
	            			}
	            			if (class_time_list.equals("")) {
	            				class_time_list += "," + time_list;
	            			}
	            			class_time_list = class_time_list.substring(1);
	            			int compare_count = class_time_list.split(",").length;
	            			
	            			String timeid = "";
	            			String s = "";
	            			LinkedHashMap<Object, Object> reqMap = new LinkedHashMap<Object, Object>();
	            			LinkedList<LinkedList<Object>> timeRowset = new LinkedList<LinkedList<Object>>();            
	            			LinkedList<Object> iList = new LinkedList<Object>();

	            			// 예약 가능 시간 있음
	            			iList = rowset;
	            			// The free-time rows are wrapped in a single-element outer list under
	            			// timeList, with step3_timeids left empty.
	            			timeRowset.add(iList);
	            		   
	            			reqMap.put("step3_timeids", tutor_timeid);
	            			reqMap.put("call_type", call_type);
	            			reqMap.put("call_com_cd", call_com_cd);
	            			reqMap.put("class_minute", class_minute);
	            			reqMap.put("step3_save", step3_save);
	            			reqMap.put("step3_timeid", call_time);
	            			reqMap.put("continue_start_dt", period);
	            			reqMap.put("step3_group_rawid", rawid);
	            			reqMap.put("step3_pay_rawid", step3_pay_rawid);
	            			reqMap.put("selected_time_list", selected_time_list);
	            			reqMap.put("timeList", timeRowset);
	            		  	   
	            			// The map carries this group's own rawid, pay rawid and the step3_save
	            			// entry at the same index.
	            			int iResult = appManager.saveGroupContinue(reqMap,academy_rawid,user_rawid,user_type);
	            			
	            			//group list에 대해 예약 수행 
	            			if(iResult>0){
	            				// Successes accumulate with a leading comma, e.g. ",12,15". A -2,
	            				// -3 or -4 overwrites msg, yet the loop continues, so a later
	            				// success appends after it, e.g. "-2,15".
	            				msg+=","+Integer.toString(iResult);
	            		   	}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
	            				msg = Integer.toString(iResult);
	            			}else{//전산부에 요청
	            				msg = Integer.toString(-4);
	            			}
	            		}else{//예약 가능 시간 없음
	            			msg = Integer.toString(-6);
	            			break;
	            		}
		    		}
		    		forward.setReturnStr(msg);
            }

            else if (method.equals("saveGroupContinue")){
            	String step3_timeids = req.getParameter("step3_timeids");
            	String step3_save = req.getParameter("step3_save");
            	String step3_timeid = req.getParameter("step3_timeid");
            	String continue_start_dt = req.getParameter("continue_start_dt");
            	String step3_group_rawid = req.getParameter("step3_group_rawid");
            	LinkedList<LinkedHashMap<String, Object>> list = new LinkedList<LinkedHashMap<String,Object>>();
            	String menu=CommonUtil.voidNull(req.getParameter("menu"));
            	String step=CommonUtil.voidNull(req.getParameter("step"));
            	String msg="";
            	SQLSMCallApplicationManager appManager = new SQLSMCallApplicationManager();
            	LinkedList list2 = new LinkedList();
		    	// The rows come from the posted group rawid. Unlike autoContinueS3, the time list
		    	// and start date come from the request and are shared by every row.
		    	list2 = appManager.selectGroupList(step3_group_rawid,menu,step);	
		    	for(int g =0; g<list2.size(); g++){
		    		LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list2.get(g);
            		String rawid = temp.get("rawid").toString();
            		String call_type = temp.get("call_type_cd").toString();
            		String step3_pay_rawid = temp.get("pay_rawid").toString();
            		String selected_time_list = temp.get("scall_time_timeid").toString();
            		String scall_tutor_rawid = temp.get("scall_tutor_rawid").toString();
            		String end_dt = temp.get("end_dt").toString();
            		String call_time = temp.get("call_time").toString();
            		String class_minute = temp.get("p_call_time").toString();
            		String class_cnt = temp.get("class_cnt").toString();            		
            		String total_count = temp.get("total_count").toString();
            		String call_com_cd = temp.get("call_com_cd").toString();
            		SQLSMCallContinueListManage continueMng = new SQLSMCallContinueListManage();
            		
            		if(class_minute.equals("40")){// CALL_TIME split
    					   	String[] temp40 = call_time.split(";");
    					   	selected_time_list = temp40[1].replaceAll("\\^", ",");
    					}
            		// step3_timeid must contain a ';'. Its second part is the time list checked
            		// and saved for each row.
            		String group_time_list=step3_timeid.split(";")[1]; 	
            		String group_event_times=step3_timeid.split(";")[0];
					   								    
					  LinkedList<Object> rowset = new LinkedList<Object>();
	            	  rowset = call_app.continueSelectedCalltime(call_type, group_time_list, continue_start_dt, class_minute,class_cnt,"list");
            		
		            LinkedHashMap<Object, Object> reqMap = new LinkedHashMap<Object, Object>();
		            LinkedList<LinkedList<Object>> timeRowset = new LinkedList<LinkedList<Object>>();            
		            LinkedList<Object> iList = new LinkedList<Object>();

		            // 예약 가능 시간 있음
		            iList = rowset;
		            timeRowset.add(iList);	
			            	  	   
		            reqMap.put("step3_timeids", step3_timeids);
		            reqMap.put("call_type", call_type);
		            reqMap.put("call_com_cd", call_com_cd);
		            reqMap.put("class_minute", class_minute);
		            reqMap.put("step3_save", step3_save);
		            reqMap.put("step3_timeid", step3_timeid);
		            reqMap.put("continue_start_dt", continue_start_dt);
		            // The posted group rawid is sent for every row rather than the row's own
		            // rawid, while the pay rawid is per row.
		            reqMap.put("step3_group_rawid", step3_group_rawid);
		            reqMap.put("step3_pay_rawid", step3_pay_rawid);
		            reqMap.put("selected_time_list", group_time_list);
		            reqMap.put("timeList", timeRowset);	
		            
		            //애초에 그룹으로 등록되어있는지 확인
		            String continue_group_rawid=CommonUtil.voidNull(req.getParameter("continue_group_rawid"));
		            if(!continue_group_rawid.equals("")){
		            	System.out.print("초기화");
		            }
		            
		            int iResult = appManager.saveGroupContinue(reqMap,academy_rawid,user_rawid,user_type);
		            if(iResult>0){
		            	// Once msg holds a negative code, later successes no longer overwrite it.
		            	// For example results 10, -2, 12 end as "-2".
		            	if(!msg.startsWith("-"))
		            		msg = Integer.toString(iResult);
		            	String[] event_times = step3_timeid.split(";");
		            	
					}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
						msg = Integer.toString(iResult);
					}else{//전산부에 요청
						msg = Integer.toString(-4);
					}
		    	}				    
		    	@SuppressWarnings("unused")
				SQLSMCallContinueManage continueMng = new SQLSMCallContinueManage();
            	forward.setReturnStr(msg);
            }
            //연강예약(규정)에서 예약목록 담기 
            else if (method.equals("autoContinueS4")){
            	
            	String group_rawids = req.getParameter("search_group_rawid");
            	String menu=CommonUtil.voidNull(req.getParameter("menu"));
            	String step=CommonUtil.voidNull(req.getParameter("step"));
            	String msg="";
            	LinkedList list = new LinkedList();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	list = appManager.selectGroupList(group_rawids,menu,step);	
		    	for(int g =0; g<list.size(); g++){
		    		LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list.get(g);
            		String rawid = temp.get("rawid").toString();
            		String selected_time_list = temp.get("scall_time_timeid").toString();
            		String scall_tutor_rawid = temp.get("scall_tutor_rawid").toString();
            		String end_dt = temp.get("end_dt").toString();
            		String class_minute = temp.get("p_call_time").toString();
            		String total_count = temp.get("total_count").toString();
            		
            		//period 구함
            		SQLSMCallCalendar cal = new SQLSMCallCalendar();
				    
				    String[] arrTimeid = selected_time_list.split(",");
				    // The period is sent as "start ~ end" from the first period row. A row missing
				    // either date aborts with -4, and no rows at all passes an empty period to
				    // saveBooking.
				    LinkedList<Object> periodRowset = cal.getPeriodInfo2013(end_dt, arrTimeid, class_minute,menu,total_count);
			    
				    String period = "";
				    if(periodRowset.size()>0){
				            LinkedHashMap<Object, Object> periodMap = (LinkedHashMap<Object, Object>)periodRowset.get(0);
				            if(periodMap.get("start_dt")==null || periodMap.get("end_dt")==null){
				            	msg = Integer.toString(-4);
				            	break;
				            }
				            period = periodMap.get("start_dt").toString()+" ~ "+periodMap.get("end_dt").toString();
				    }	
				    
					// Results combine as in autoContinueS3: successes append ",rawid" and failures
					// overwrite msg without stopping the loop.
					int iResult = appManager.saveBooking(period,rawid,class_minute,academy_rawid,user_rawid,user_type);
					if(iResult>0){
			            msg +=","+Integer.toString(iResult);			            
					}else if(iResult==-2 || iResult==-3){//그룹을 넘어감 또는 만기일이 넘어감
						msg = Integer.toString(iResult);
					}else{//전산부에 요청
						msg = Integer.toString(-4);
					}
		    	}			    
		    	forward.setReturnStr(msg);
            }
            
            else if (method.equals("autoContinueS5")){
            	String group_rawids = req.getParameter("search_group_rawid");
            	String menu=req.getParameter("menu");
            	String step=req.getParameter("step");
            	String msg="";
            	LinkedList list = new LinkedList();
		    	SQLSMCallApplicationManager appManager = new  SQLSMCallApplicationManager();
		    	list = appManager.selectGroupList(group_rawids,menu,step);		   
		    	for(int g =0; g<list.size(); g++){
		    		LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)list.get(g);		    	
            		String rawid = temp.get("rawid").toString();
            		String pay_rawid=temp.get("pay_rawid").toString();
            		// The book content of a group is looked up from the first of its
            		// comma-separated pay rawids.
            		String book_content=appManager.selectBookList(pay_rawid.split(",")[0]);
            		// Each row's result replaces msg, so only the last group's answer is returned,
            		// and an empty group list returns "".
            		msg=appManager.updateContent(rawid, book_content, academy_rawid, user_rawid, user_type);
            	}
		    	forward.setReturnStr(msg);
            }
		}
		// Every branch that did not return early ends here, forwarding without redirect to the
		// checked returnURL, where "list" request attributes are picked up.
		forward.setRedirect(false);
		forward.setURL(returnURL);
	    return forward;
    }	
}
