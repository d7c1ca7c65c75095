/*
 * Handles one request command for the call pages. It decodes parameters as UTF-8, settles the
 * forward URL, reads the academy, user and user type for the session, then dispatches on the
 * "method" parameter to one SQL helper call. Each helper's result is stored on the request for the
 * forwarded page. Identity comes from plain session attributes when the configured org/franchise
 * codes are AC/N or N/N, and from the SessionInfo object otherwise. Early failures return an XML
 * script response or forward to the end-of-session page instead of the target URL.
 */
package com.garvetec.bizwork.smcall;

import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.bizwork.smcall.sql.SQLSMCallApplicationManager;
import com.garvetec.bizwork.smcall.sql.SQLSMCallInquiry;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SMCallInquiry implements Command {
	private Logger log = Logger.getLogger(this.getClass());

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{	ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		// Read here but used only in the non-AC/N, non-N/N branch, where a null value ends the
		// session.
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		// These empty defaults are replaced in whichever identity branch runs, before any SQL
		// helper sees them.
		String academy_rawid="";
		String user_type="";
		String user_rawid="";

		// 인코딩 처리
		try {
			// This must come before any getParameter call, because the servlet API applies the
			// request encoding only to parameters read after it is set.
			req.setCharacterEncoding("utf-8");
		} catch(UnsupportedEncodingException e) {
			// The XML tells the browser to send the opener window to the site root and close this
			// window.
			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append("\t<SCRIPT msg=\"처리 중 오류가 발생하였습니다.\" action=\"opener.location.href='/'; self.close();\" />\n");
			xml.append("</RESULT>\n");
			forward.setXML(xml);
			return forward;
		}

		String returnURL=CommonUtil.voidNull(req.getParameter("returnURL"));

		// In sitemap mode 'Y', a missing or empty returnURL falls back to the template path.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			returnURL = (req.getParameter("returnURL") != null && !req.getParameter("returnURL").isEmpty())?req.getParameter("returnURL"):AppConfig.getInstance().getTemplatePath();
		}
		// A URL containing "..", "%", WEB-INF or META-INF (in any case) is replaced by the
		// template path. For example, "/a/../x.jsp" forwards to the template instead.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();


		// The two configurations with franchise code N and org code AC or N read identity from
		// separate session attributes; every other configuration uses SessionInfo.
		if((AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) || (AppConfig.getInstance().getOrgCd().equals("N") && AppConfig.getInstance().getFranchiseCd().equals("N"))) {
			academy_rawid = (String)session.getAttribute("academy_rawid");
			user_type = (String)session.getAttribute("user_type");
			user_rawid = (String)session.getAttribute("rawid");
			// user_rawid is not checked here, so it can reach the SQL helpers as null.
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
			// The numeric ids are turned into strings so both branches pass the same string
			// arguments to the SQL helpers.
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
			// A viewOnly parameter lets a request continue even with a null user type.
			if (req.getParameter("viewOnly") == null && user_type == null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}

		// 세션확인 후 아이드 없을 시 주뷴로 이동
		if(session.getAttribute("user_type") == null) {
			// This check applies to both identity branches, viewOnly requests included. When the
			// plain "user_type" session attribute is absent, the response is an XML script rather
			// than a page.
			StringBuilder xml = new StringBuilder();
			xml.append("<RESULT>\n");
			xml.append("\t<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"opener.location.href='/'; self.close(); \" />\n");
			xml.append("</RESULT>\n");

			forward.setXML(xml);
			return forward;
		}

		// 파라미터에 따른 처리
		String m = req.getParameter("method");
		SQLSMCallInquiry sql_inquiry = new SQLSMCallInquiry();

		// A method value that matches no branch sets no attributes and only forwards to returnURL.
		if(m.equals("appInquiryList")) {
			req.setAttribute("list",sql_inquiry.appInquiryList(req, academy_rawid, user_rawid, user_type));
		} else if(m.equals("deleteCall")) {
			SQLSMCallApplicationManager appm = new SQLSMCallApplicationManager();
			String delete_rawid = CommonUtil.voidNull(req.getParameter("delete_rawid"));
			// The delete runs without setting any request attribute, so the forwarded page
			// receives nothing from it.
			appm.deleteCall(delete_rawid, academy_rawid, user_rawid, user_type);
		} else if(m.equals("get_remain_point")) {
			SQLSMCallPoint cp = new SQLSMCallPoint();
			String callClassType = AppConfig.getInstance().getCallClassType();
			// The remaining point is looked up by academy and the configured call class type, not
			// by user.
			int remain_point = cp.getRemainCallPoint(academy_rawid,callClassType);				//ACADEMY_RAWID로 
			// The value travels as the forward's return string, while the forward to returnURL
			// still follows.
			forward.setReturnStr(Integer.toString(remain_point));
		} else if(m.equals("get_use_history")) {			// 예치금 사용 내역  --- 나의 구매내역 페이지
			String year = req.getParameter("year");			//구매년
			String month = req.getParameter("month");		//구매월
			String period = req.getParameter("period");		//구매 항목 기간
			String view_option = req.getParameter("view_option");
			String to_dt = req.getParameter("txt_to_dt");
			String from_dt = req.getParameter("txt_from_dt");
			String callpoint_use_type_cd  = req.getParameter("callpoint_use_type_cd");

			String callClassType = AppConfig.getInstance().getCallClassType();
			SQLSMCallPoint cp = new SQLSMCallPoint();
			// Raw parameters, possibly null, go straight to the helper, which owns their filtering
			// rules.
			LinkedList rowset = cp.getUseHistory2013(academy_rawid, callClassType, year, month, period, view_option, to_dt,  from_dt,callpoint_use_type_cd);
			req.setAttribute("list",rowset);
		} else if(m.equals("application_detail_view")) {	// 신청 상세 내역	--신청번호 클릭시 상세내역
			String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
			String callpoint_use_type_cd = req.getParameter("use_type_cd");
			String sph_rawid = req.getParameter("sph_rawid");
			String callClassType = AppConfig.getInstance().getCallClassType();

			SQLSMCallPoint cp = new SQLSMCallPoint();
			LinkedList rowset = cp.getApplicationHistory2013(academy_rawid, callClassType, scall_pay_trx_rawid, callpoint_use_type_cd, sph_rawid);
			// Stored under "detail" rather than "list", unlike the other query branches.
			req.setAttribute("detail",rowset);
		} else if(m.equals("userMyPage")) {	// 회원마이페이지
			String menu = req.getParameter("menu");
			SQLSMCallPoint cp = new SQLSMCallPoint();
			// The trailing "", "0" and "" fill the positions that academyCallList uses for month,
			// class and author filters.
			LinkedList rowset = cp.getCallList(academy_rawid, user_rawid, menu, user_type, "", "0", "");  //선생님 콜신청한 내역, 학원 콜 신청한 내역 다 불러옴
			// Only the "ing" menu also loads room data, stored under "room".
			if(menu.equals("ing")) {	// 콜 신청
				LinkedList room = cp.userRoom(academy_rawid, user_rawid);
				req.setAttribute("room",room);
			}
			req.setAttribute("list",rowset);
		} else if(m.equals("academyCallList")) {		// 원장선생님 마이페이지 - 콜 진행 현황
			String search_dt = CommonUtil.voidNull(req.getParameter("search_dt"));		//보여질 콜이 작성된 시점(월 단위)
			String class_rawid = CommonUtil.voidNull(req.getParameter("search_class"));	//보여질 콜 보여줄 학년
			// An empty class selection becomes "0", the same value userMyPage passes in that
			// position.
			if(class_rawid.equals("")) class_rawid="0";
			String search_user_rawid = CommonUtil.voidNull(req.getParameter("search_user"));	//보여질 콜 작성자
			SQLSMCallPoint cp = new SQLSMCallPoint();
			LinkedList rowset = cp.getCallList(academy_rawid, user_rawid, "", user_type, search_dt, class_rawid, search_user_rawid);
			req.setAttribute("list",rowset);
		} else if(m.equals("userResult")) {		//사용자 마이페이지-신청 콜 결과		----진행 결과 리스트
			String year = req.getParameter("year");
			String month = req.getParameter("month");
			SQLSMCallPoint cp = new SQLSMCallPoint();
			LinkedList rowset = cp.userResult(academy_rawid, user_rawid, year, month);
			req.setAttribute("list",rowset);
		} else if(m.equals("academyResult")) {	//원장선생님 마이페이지-결과 확인
			String year = CommonUtil.voidNull(req.getParameter("year"));
			String month = CommonUtil.voidNull(req.getParameter("month"));
			String class_rawid = CommonUtil.voidNull(req.getParameter("search_class"));
			String search_user_rawid = CommonUtil.voidNull(req.getParameter("search_user"));
			SQLSMCallPoint cp = new SQLSMCallPoint();
			// The same helper is called twice: once in "month_list" mode with blank class and user
			// filters, then in "list" mode with the chosen filters.
			LinkedList month_list = cp.academyResult(academy_rawid, year, month, "", "", "month_list");
			LinkedList list = cp.academyResult(academy_rawid, year, month, class_rawid, search_user_rawid, "list");

			req.setAttribute("month_list",month_list);
			req.setAttribute("list",list);
		} else if(m.equals("getMonth")) {	//사용자-마이페이지 콜관련 월별 리스트
				SQLSMCallPoint cp = new SQLSMCallPoint();
				// For any user type other than "S", rows are fetched for the user named in
				// search_user instead of the logged-in user. For example, type "A" with
				// search_user=42 queries user 42.
				if(!user_type.equals("S")) user_rawid = CommonUtil.voidNull(req.getParameter("search_user"));

				String year = CommonUtil.voidNull(req.getParameter("year"));
				String month = CommonUtil.voidNull(req.getParameter("month"));
				String class_rawid = CommonUtil.voidNull(req.getParameter("search_class"));
				LinkedList rowset = cp.getMonth(academy_rawid, user_rawid, user_type, year, month, class_rawid);
				req.setAttribute("list",rowset);
		}

		// This is a forward, not a redirect, so the request attributes set above reach the page at
		// returnURL.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
