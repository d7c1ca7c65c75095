/*
 * Serves the test-history screen for staff accounts. It reads login data from the session and
 * turns away users who are not logged in or whose type is not A, AT or T. It then runs one of two
 * lookups, chosen by the method parameter, and puts the result lists on the request. Finally it
 * forwards, without a redirect, to returnURL.
 */
package com.garvetec.bizwork.lms.testHistory;

import com.garvetec.bizwork.lms.membershipManage.LmsMembershipManageDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.ServerTime;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

/**
 * 테스트 내역 조회 컨트롤러
 */
public class LmsTestHistoryAction implements Command {

	public LmsTestHistoryAction(){
	}

	/**
	 * 액션 실행.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		ActionForward forward = new ActionForward();
		AppConfig.getInstance();
		DAS3 das = null;

		try
        {
			// If the DAS3 connection cannot be opened, the error is only printed and the action
			// carries on, because the lookups below open their own connections.
			das = new DAS3(AppConfig.getInstance().getDBName());
		}catch(Exception e){
			Exception_Error_Print.error_print(e,this.getClass().getName(),"execute");
		}

		HttpSession session = 	req.getSession();

		String user_rawid = (String) session.getAttribute("rawid");
		// The academy scope comes from the session, so a request can choose the member but not the
		// academy.
		String academy_rawid	= (String)session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String s_user_id		= (String)session.getAttribute("user_id");
		/**
        * 인코딩 설정
        */
       try {
	        // The encoding must be set before the first getParameter call, or the parameters are
	        // decoded with the container default. If it fails, the user goes to the error page.
	        req.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
	        req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
	        req.setAttribute("ACTION", "self.close();");
	        forward.setRedirect(false);
	        forward.setURL("/common/error.jsp");
	        e1.printStackTrace();
	        return forward;
        }

		// A missing or empty user_type is treated as not logged in.
		if(user_type == null || user_type.equals("")){
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		if(!(user_type.equals("A") || user_type.equals("AT")|| user_type.equals("T")))
		{
			req.setAttribute("ERROR_MSG", "현재 계정으로 사용할 수 없는 메뉴입니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		/**
		* 변수 설정
		*/

		String method	= CommonUtil.voidNull(req.getParameter("method"));
		String returnURL	= CommonUtil.voidNull(req.getParameter("returnURL"));
		// Any value that is empty or contains "..", "%", WEB-INF or META-INF (in any case) is
		// replaced by the configured template path.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
				|| returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) returnURL	= AppConfig.getInstance().getTemplatePath();

		/**
		 * DAO
		 */
		LmsTestHistoryDAO testDao						= new LmsTestHistoryDAO();
		LmsMembershipManageDAO memberDao			= new LmsMembershipManageDAO();
		/**
		 * 액션별 메서드 서술
		 */

		if(method.equals("getUserOnlineTestHistory"))
		{
			/**
			 * 온라인 테스트 내역
			 */
			String member_rawid				= CommonUtil.voidNull(req.getParameter("member_rawid"));
			String base_month					= CommonUtil.voidNull(req.getParameter("base_month"));
			String class_rawid					= CommonUtil.voidNull(req.getParameter("class_rawid"));

			ServerTime st = new ServerTime();
			// With no base_month given, today's date is used, so the current month is shown.
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			if(base_month.equals(""))	base_month	= to_date;

			// Keeps the year and month and forces the day to 01, so a day-17 input becomes day 01
			// of the same month. The value must hold at least year and month separated by hyphens.
			if(!base_month.equals(""))	// 시작일 기준으로 일 정보를 "01"로 조정
				base_month	= base_month.split("-")[0] + '-' + base_month.split("-")[1] + '-' + "01";

			
			// class_rawid only narrows the class list; the online-test list is filtered by
			// academy, member and month alone.
			req.setAttribute("userClassList",		memberDao.getUserClassList(academy_rawid, member_rawid, class_rawid));
			req.setAttribute("userOnlineTestList",testDao.getUserOnlineTestHistory(academy_rawid, member_rawid, base_month));
			req.setAttribute("base_month",			base_month);
		}else if(method.equals("getUserLevelTestHistory")){
			// 레벨 테스트 내역
			String member_rawid				= CommonUtil.voidNull(req.getParameter("member_rawid"));
			// orderBy is passed through as is; the DAO keeps it only when it is ASC or DESC.
			String orderBy						= CommonUtil.voidNull(req.getParameter("orderBy"));

			req.setAttribute("userLevelTestList",testDao.getUserLevelTestHistory(academy_rawid, member_rawid, orderBy));
		}


		// A forward, not a redirect, keeps the request attributes visible to the page. An unknown
		// method still forwards, but with no lists set.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
}
