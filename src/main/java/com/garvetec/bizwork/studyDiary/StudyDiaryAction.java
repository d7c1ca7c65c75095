/*
 * Serves study-diary requests. It first reads the user id, user type and academy id from the
 * session, then picks a branch from the method request parameter. That branch runs the matching
 * studyDiaryDAO queries and stores the results as request attributes, and the request is then
 * forwarded without a redirect to the returnURL parameter. The session is read in one of two ways,
 * chosen by the organisation code in AppConfig: AC uses plain attributes and SR uses a SessionInfo
 * object. Both apply only when the franchise code is N. The academy id is kept in an instance
 * field that either session branch assigns before the DAO calls read it.
 */
package com.garvetec.bizwork.studyDiary;

import com.garvetec.bizwork.common.dao.CodeMstDAO;
import com.garvetec.bizwork.studyDiary.dao.studyDiaryDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class StudyDiaryAction implements Command {
	private Logger log = Logger.getLogger(this.getClass());

	private Object String;

	String academy_rawid = "";

	/**
	 * Always returns a non-redirect forward. It goes to the end-session page when the session data
	 * is missing, otherwise to returnURL after the chosen branch has filled the request
	 * attributes. A method value matching no branch runs no query and just forwards.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		String user_rawid = "";
		String user_type="";
		
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N") ){ 
			// AC layout: the ids are plain string attributes, and only a null user_type counts as
			// an ended session, so rawid or academy_rawid may still be null past this check.
			this.academy_rawid = (String)session.getAttribute("academy_rawid");
			user_type = (String)session.getAttribute("user_type");
			user_rawid = (String)session.getAttribute("rawid");
			
			if( user_type == null) {
				forward.setRedirect(false); 
				forward.setURL("/common/end_session.jsp");
				return forward;
			}	
		}else if(AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N") ){
			
			// SR layout: one SessionInfo object carries numeric ids, which are turned into strings
			// so both layouts feed the DAO the same way.
			SessionInfo session2 = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			
			if( session2 == null) {
				forward.setRedirect(false); 
				forward.setURL("/common/end_session.jsp");
				return forward;
			}

			user_rawid = Integer.toString(session2.getUserRawid());			
			this.academy_rawid = Integer.toString(session2.getAttachedRawid());
			user_type=session2.getUserType();		
			
		}
		
		
		ServerTime st = new ServerTime();
		String method = req.getParameter("method");
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		// A returnURL containing "..", a percent sign, or WEB-INF or META-INF in any letter case
		// is replaced by the template path.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();
		
		studyDiaryDAO studyDiaryDAO = new studyDiaryDAO();

		if (method.equals("getMyStudyDiary")) { // 개인 학습일기
			// Year and month fall back to the server's current values both when the parameter is
			// absent and when it is an empty string.
			String year = (req.getParameter("year") == null) ? st.getCurrentYear() + "" : req.getParameter("year").toString();
			
			String month = (req.getParameter("month") == null) ? st.getCurrentMonth() + "" : req.getParameter("month").toString();
			year = year.equals("") ? st.getCurrentYear() + "" : year;
			month = month.equals("") ? st.getCurrentMonth() + "" : month;
			
			// Pads the month to two digits for the queries and the page: "3" becomes "03", while
			// "10" to "12" stay as they are. A non-numeric month makes parseInt throw.
			if (Integer.parseInt(month) < 10) {
				month = "0" + month;
			}

			req.setAttribute("CalendarSet", studyDiaryDAO.getCalendar(year, month, user_rawid));
			req.setAttribute("GetOnlyEssay", studyDiaryDAO.GetOnlyEssayQuery_FR(year, month, user_rawid));
			req.setAttribute("GetFreeStudy", studyDiaryDAO.GetFreeStudyQuery_FR(year, month, user_rawid));
			req.setAttribute("GetOnlineTest", studyDiaryDAO.GetOnlineTestQuery_FR(year, month, user_rawid));
			req.setAttribute("GetHomework", studyDiaryDAO.GetHomeworkQuery_FR(year, month, user_rawid, academy_rawid));
			req.setAttribute("GetEssayWithHomework", studyDiaryDAO.GetEssayWithHomeworkQuery_FR(year, month, user_rawid));
			req.setAttribute("year_value", year);
			req.setAttribute("month_value", month);

		} else if (method.equals("getHomeworkList")) { // 개인 학습일기
			
			// Same defaulting as above, but this branch does not pad the month, so "3" reaches the
			// queries as "3".
			String year = (req.getParameter("year") == null) ? st.getCurrentYear() + "" : req.getParameter("year").toString();
			
			String month = (req.getParameter("month") == null) ? st.getCurrentMonth() + "" : req.getParameter("month").toString();
			year = year.equals("") ? st.getCurrentYear() + "" : year;
			month = month.equals("") ? st.getCurrentMonth() + "" : month;
			
			AppConfig appconfig = AppConfig.getInstance();
			// Both study-type settings and the writing_day parameter go to every query in this
			// branch; the homework and essay-with-homework queries also get the academy id.
			String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
			String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));

			req.setAttribute("GetHomework", studyDiaryDAO.GetHomeworkQuery_FR(year, month, user_rawid, CommonUtil.voidNull(req.getParameter("writing_day")), nr_study_type, nl_study_type, academy_rawid));
			req.setAttribute("GetOnlineTest", studyDiaryDAO.GetOnlineTestQuery_FR(year, month, user_rawid, CommonUtil.voidNull(req.getParameter("writing_day")), nr_study_type, nl_study_type));
			req.setAttribute("GetOnlyEssay", studyDiaryDAO.GetOnlyEssayQuery_FR(year, month, user_rawid, CommonUtil.voidNull(req.getParameter("writing_day")), nr_study_type, nl_study_type));
			req.setAttribute("GetFreeStudy", studyDiaryDAO.GetFreeStudyQuery_FR(year, month, user_rawid, CommonUtil.voidNull(req.getParameter("writing_day")), nr_study_type, nl_study_type));
			req.setAttribute("GetEssayWithHomework", studyDiaryDAO.GetEssayWithHomeworkQuery_FR(year, month, user_rawid, CommonUtil.voidNull(req.getParameter("writing_day")), nr_study_type, nl_study_type, academy_rawid));

		} else if( method.equals("getDiaryMng") ) {	//전체 학습일기관리 일자별 조회
			String year = (req.getParameter("year") == null) ? st.getCurrentYear() + "" : req.getParameter("year").toString();
			
			String month = (req.getParameter("month") == null) ? st.getCurrentMonth() + "" : req.getParameter("month").toString();

			/*이번달 캘린더set 호출*/
			CodeMstDAO commonSql = new CodeMstDAO();
			req.setAttribute("CalendarSet", commonSql.selectCalendar(academy_rawid, req));
 
			// SET_START and SET_END must already be request attributes once the calendar call
			// returns; a missing one makes toString() throw NullPointerException. In this branch
			// year and month are only echoed back to the page.
			String set_start = req.getAttribute("SET_START").toString();	//지정통계 시작일
			String set_end = req.getAttribute("SET_END").toString();		//지정통계 마지막일

			req.setAttribute("GetOnlyEssay", studyDiaryDAO.GetOnlyEssay(academy_rawid, user_rawid, set_start, set_end));
			req.setAttribute("GetHomework", studyDiaryDAO.GetHomework(academy_rawid, user_rawid, set_start, set_end));
			req.setAttribute("GetOnlineTest", studyDiaryDAO.GetOnlineTest(academy_rawid, user_rawid, set_start, set_end));
			req.setAttribute("year_value", year);
			req.setAttribute("month_value", month);

		} else if( method.equals("getDiaryList") ) {	//전체 학습일기관리 기간(년,월,일)/키워드별 조회
			
			String searchDt = req.getParameter("searchDt");
			String searchKey = CommonUtil.voidNull(req.getParameter("searchKey"));
			String searchPeriod = CommonUtil.voidNull(req.getParameter("searchPeriod"));
			
			// searchDt is passed as both the start and the end of the range, so each list covers
			// one date. All three lists are fetched before searchKey decides which of them to
			// expose.
			LinkedList<Object> GetOnlyEssay = studyDiaryDAO.GetOnlyEssay(academy_rawid, user_rawid, searchDt, searchDt);
			LinkedList<Object> GetHomework = studyDiaryDAO.GetHomework(academy_rawid, user_rawid, searchDt, searchDt);
			LinkedList<Object> GetOnlineTest = studyDiaryDAO.GetOnlineTest(academy_rawid, user_rawid, searchDt, searchDt);

			// Only exposed lists are counted. With an empty searchKey and 2 essays, 1 homework and
			// 0 tests the total is 3. With "homework" the total is 1 and the other lists are not
			// set. Any other key exposes nothing and gives 0.
			int totalCount = 0;
			if( searchKey.equals("") || searchKey.equals("essay")) {
				req.setAttribute("GetOnlyEssay", GetOnlyEssay);
				totalCount += GetOnlyEssay.size();
			}
			if( searchKey.equals("") || searchKey.equals("homework") ) {
				req.setAttribute("GetHomework", GetHomework);
				totalCount += GetHomework.size();
			}
			if( searchKey.equals("") || searchKey.equals("test") ) {
				req.setAttribute("GetOnlineTest", GetOnlineTest);
				totalCount += GetOnlineTest.size();
			}
			req.setAttribute("totalCount", totalCount);
		}

		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	
}
