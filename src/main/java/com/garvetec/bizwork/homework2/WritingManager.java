/*
 * Handles two LMS writing commands chosen by the "method" parameter. A session without user_type
 * is sent to the end-session page. Otherwise returnURL gets the same check as the homework
 * actions, and the request is forwarded there. writing_detail copies the enquiry date and period
 * into attributes, and wringAllPrint loads a list for the chosen items, scoped by the caller's
 * user type and rawid.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.ajax.writing.sql.SQLWritingEnquiry;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LMS에서 사용되는 쓰기 관리 명령코드를 처리하는 Action 클래스
 *
 */

public class WritingManager implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		String user_type = (String)session.getAttribute("user_type");
		String user_rawid = (String)session.getAttribute("rawid");

		// Only a missing user_type counts as an ended session here; an empty string passes this
		// check.
		if(user_type == null) {
			forward.setRedirect(false);
	        forward.setURL("/common/end_session.jsp");
	        return forward;
		}

		String method = req.getParameter("method");//처리용 메소드명

		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));//리턴 URL 가져옴

		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
			returnURL = AppConfig.getInstance().getTemplatePath();
		}

		// Any other method value forwards to returnURL without setting attributes.
		if(method.equals("writing_detail")) {
			req.setAttribute("select_enquiry_dt", req.getParameter("enquiry_dt"));
			req.setAttribute("period_type", req.getParameter("enquiry_period"));
		}else if(method.equals("wringAllPrint")) {
			SQLWritingEnquiry writingEnquiry = new SQLWritingEnquiry();
			req.setAttribute("list", writingEnquiry.wringAllPrint(req.getParameter("select_list"), user_type, user_rawid));
		}

		// A forward rather than a redirect keeps the attributes set above for the view.
		forward.setRedirect(false);
        forward.setURL(returnURL);

	    return forward;
	}

}
