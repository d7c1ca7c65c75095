/*
 * Handles a logged-in user's request for their homework or study history. It reads the user's
 * identifiers from the session and turns away sessions with no user type. It also turns away
 * accounts that are neither type "S" nor in academy 5185. It then branches on the "method"
 * parameter, loads a list into request attributes and sets a default base_month. Every exit is a
 * server-side forward (redirect false): errors go to /common/error.jsp with a message and a
 * "self.close();" script, and success goes to a checked returnURL.
 */
package com.garvetec.bizwork.lms.learningHistoryS;

import com.garvetec.bizwork.homework2.sql.LmsInquiryHomeworkSql;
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

public class LmsLearningHistoryAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		
		AppConfig appConfig	= AppConfig.getInstance();

		DAS3 das = null;

		// If opening DAS3 fails, the error is only logged and execution continues with das left
		// null.
		try {
			String db = appConfig.getDBName();
			das = new DAS3(db);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
		}
		
		// Each of these is null when the session lacks the attribute; only user_type is checked
		// before use.
		HttpSession session		= req.getSession();
		String user_rawid		= (String)session.getAttribute("rawid");
		String academy_rawid	= (String)session.getAttribute("academy_rawid");
		String user_type		= (String)session.getAttribute("user_type");
		String s_user_id		= (String)session.getAttribute("user_id");
		
		try {
			// The encoding only affects parameters read after it is set, so this runs before any
			// getParameter call below.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
			return forward;
		}

		//접속자 검증
		if(user_type==null || user_type.equals("")){
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}else{
			// One condition is enough to pass. Type "S" passes in any academy, and academy 5185
			// passes with any non-empty type, so type "T" in academy 5185 continues.
			if(!user_type.equals("S") && !academy_rawid.equals("5185")){//학생 또는 5185 학원 계정만 접근 가능
				req.setAttribute("ERROR_MSG", "현재 계정으로 사용할 수 없는 메뉴입니다.");
				req.setAttribute("ACTION", "self.close();");
				forward.setRedirect(false);
				forward.setURL("/common/error.jsp");
				return forward;
			}
		}

		// method may be null, so each branch compares against the literal with the literal on the
		// left. A null or unknown method sets no list and just forwards to returnURL.
		String method		= req.getParameter("method");
		String returnURL	= CommonUtil.voidNull(req.getParameter("returnURL"));

		// The check ignores case, so "/lms/../web-inf/x.jsp" is replaced by the template path.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
				|| returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0){
			returnURL	= appConfig.getTemplatePath();
		}
		
		LmsLearningHistoryDAO learningHistoryDao	= new LmsLearningHistoryDAO();
		
		LmsInquiryHomeworkSql LmsInquiryHwSql = new LmsInquiryHomeworkSql();
		
		
		if("getUserhomeworkS".equals(method)){
			
			String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
			
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			
			// With no base_month given, today's date in yyyy-MM-dd form is used, for example
			// "2024-03-05".
			if(base_month.equals("")) base_month = to_date;
	
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserHomeworkList(req, res, user_rawid, user_type));
			req.setAttribute("base_month", base_month);
			
		}else if("getUserStudy".equals(method)){
			String base_month = CommonUtil.voidNull(req.getParameter("base_month"));

			//5185 학원 계정은 학생 기준으로 조회
			if(academy_rawid.equals("5185")||  academy_rawid == "5185"){
				// Only this local copy changes, so the study list below is queried as a student
				// for this request alone; the session keeps its original type.
				user_type = "S";
			}
			
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
			
			if(base_month.equals("")) base_month = to_date;
	
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserStudyList(req, res, user_rawid, user_type));
			req.setAttribute("base_month", base_month);
			
		}
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
