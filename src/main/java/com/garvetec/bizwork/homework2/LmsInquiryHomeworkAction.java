/*
 * Serves the LMS homework inquiry screens and class-homework saves, picking one branch by the
 * "method" request parameter. It reads the user rawid, academy rawid and user type from the
 * session and stops at the common error page when the type is missing or is not A, AT or T. Each
 * branch calls LmsInquiryHomeworkSql, or HomeworkReset for a reset, and stores the results as
 * request attributes. Every branch that gets past the checks then forwards, without a redirect, to
 * the checked returnURL, where the view reads those attributes.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.homework2.sql.HomeworkReset;
import com.garvetec.bizwork.homework2.sql.LmsInquiryHomeworkSql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LMS홈워크 조회 관련 Action
 *
 */

public class LmsInquiryHomeworkAction implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();

		String user_rawid = (String) session.getAttribute("rawid");//사용자 아이디
		String academy_rawid = (String) session.getAttribute("academy_rawid");//학원 rawid
		String user_type = (String) session.getAttribute("user_type");//사용자 권한(회원 타입)

		try {
			// The encoding must be set before the first getParameter call, because the container
			// decodes parameters only once; setting it later has no effect on them.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION","self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
			return forward;
		}

		// A missing or empty user type is treated as not logged in; the "self.close();" script is
		// handed to the error page for both refusals.
		if(user_type == null || user_type.equals("")) {
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION","self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}else if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")) {//A, AT, T 권한만 사용 가능
			req.setAttribute("ERROR_MSG","현재 계정으로 사용할 수 없는 메뉴입니다.");
			req.setAttribute("ACTION","self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		// A method value that matches no branch still reaches the forward at the end, with no
		// result attributes set.
		String method = CommonUtil.voidNull(req.getParameter("method"));//처리용 메소드명

		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));//리턴 URL 가져옴

		// Any returnURL that is empty or contains "..", "%", or WEB-INF or META-INF in any letter
		// case is replaced by the configured template path, so "../x.jsp" and "/web-inf/a.jsp"
		// both fall back.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
			returnURL = AppConfig.getInstance().getTemplatePath();
		}

		// A single helper instance serves whichever branch runs.
		LmsInquiryHomeworkSql LmsInquiryHwSql = new LmsInquiryHomeworkSql();

		if(method.equals("getClassList")) {/** 홈워크 클래스 선택 페이지*/
			// Both values are only echoed back so the class selection page can keep the current
			// choice.
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));//기준일
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));//선택된 반

			req.setAttribute("classList", LmsInquiryHwSql.getClassList(user_type, academy_rawid, user_rawid));//클래스 정보
			req.setAttribute("base_month", base_month);//기준일
			req.setAttribute("class_rawid", class_rawid);//선택된 반
		}else if(method.equals("getMonthHomeworkList")) {/** 홈워크 클래스 선택 후 한달치 조회 페이지*/
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));//기준일
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));//클래스 rawid
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");//오늘날자 설정

	    // With no base_month, today's date in yyyy-MM-dd form becomes the base for the date list
	    // and the queries.
	    if(base_month.equals("")) base_month = to_date;

	    // Class details and the member lists need a chosen class; the date list, today's date and
	    // the class rate below are set even when class_rawid is empty.
	    if(!class_rawid.equals("")) {
			req.setAttribute("classInfo", LmsInquiryHwSql.getClassInfo(academy_rawid, class_rawid));//클래스 정보
	     }
			req.setAttribute("dateList", LmsInquiryHwSql.getMonthList(req, res, base_month));//날자 생성 리스트
			req.setAttribute("base_month", base_month);//기준일
			req.setAttribute("to_date", to_date);//오늘 날자
			// The total rate takes only the academy and the month, not the class.
			req.setAttribute("classTotRate", LmsInquiryHwSql.getClassTotRate(academy_rawid, base_month));

	    if(!class_rawid.equals("")) {
			req.setAttribute("monthHomeworkList", LmsInquiryHwSql.getMonthHomeworkList(academy_rawid, class_rawid, base_month));//클래스 소속회원 한달치 숙제 리스트( 한달 치 조회시 사용)
			req.setAttribute("monthTotHomeworkList", LmsInquiryHwSql.getMonthTotHomeworkList(academy_rawid, class_rawid, base_month));//클래스 소속회원 한달치 숙제 Total List ( 한달 치 조회시 사용)
	     }
		}else if(method.equals("getMonthStudyList")) {/** 홈워크 클래스 선택 후 한달치 조회 페이지*/
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));//기준일
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));//클래스 rawid
			ServerTime st = new ServerTime();
			String to_date = st.getCurrentPatternDate("yyyy-MM-dd");//오늘날자 설정

	    if(base_month.equals("")) base_month = to_date;

	    if(!class_rawid.equals("")) {
			req.setAttribute("classInfo", LmsInquiryHwSql.getClassInfo(academy_rawid, class_rawid));//클래스 정보
	 }
			req.setAttribute("dateList", LmsInquiryHwSql.getMonthList(req, res, base_month));//날자 생성 리스트
			req.setAttribute("base_month", base_month);//기준일
			req.setAttribute("to_date", to_date);//오늘 날자
			// Unlike getMonthHomeworkList, this query runs even with an empty class_rawid, and its
			// result goes under the same "monthHomeworkList" name.
			req.setAttribute("monthHomeworkList", LmsInquiryHwSql.getMonthStudyList(academy_rawid, class_rawid, base_month));//클래스 소속회원 한달치 숙제 리스트( 한달 치 조회시 사용)
		}else if(method.equals("getUserhomework")) {/** 홈워크 한달치 클래스 소속회원 선택 페이지*/
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));//기준일

			// Cuts a yyyy-MM-dd value down to yyyy-MM by joining its first two dash-separated
			// parts, so a non-empty base_month must contain at least one dash.
			if(!base_month.equals(""))
				base_month = base_month.split("-")[0] + "-" + base_month.split("-")[1];

			String multi = CommonUtil.voidNull(req.getParameter("multi"));//데이터 컨트롤을 위한 값 확인 여부

			// Only multi=Y adds the class list to this page.
			if(multi.equals("Y")) {
				req.setAttribute("classList", LmsInquiryHwSql.getClassList(user_type, academy_rawid, user_rawid));//클래스 정보
			}

			req.setAttribute("step2Info", LmsInquiryHwSql.getStep2Info(req, res));
			req.setAttribute("classUserList", LmsInquiryHwSql.getClassUserList(req, res));//클래스 소속회원 리스트
			// The same query is called with flag "N" here and, when all_select is Y, a second time
			// with "Y", and that result is stored as allHomeworkList.
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserHomeworkListLms(req, res, user_rawid, user_type, "N"));

			String all_select = CommonUtil.voidNull(req.getParameter("all_select"));

			if(all_select.equals("Y")) {
				req.setAttribute("allHomeworkList", LmsInquiryHwSql.getUserHomeworkListLms(req, res, user_rawid, user_type, "Y"));//클래스 소속회원 한달치 숙제 리스트( 한달 치 조회시 사용)
			}
			req.setAttribute("base_month", base_month);//기준일
		}else if(method.equals("getUserhomeworkReset")) {//학원 홈워크 초기화에 따른 사용자 리스트 출력
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserHomeworkReset(req, res, user_rawid, user_type));
		}else if(method.equals("getUserStudy")) {/** 홈워크 한달치 클래스 소속회원 선택 페이지*/
			String base_month = CommonUtil.objectNull(req.getParameter("base_month"));//기준일

			if(!base_month.equals(""))
				base_month = base_month.split("-")[0] + "-" + base_month.split("-")[1];

			req.setAttribute("step2Info", LmsInquiryHwSql.getStep2Info(req, res));
			req.setAttribute("classUserList", LmsInquiryHwSql.getClassUserList(req, res));//클래스 소속회원 리스트
			req.setAttribute("userHomeworkList", LmsInquiryHwSql.getUserStudyList(req, res, user_rawid, user_type));//클래스 소속회원 한달치 숙제 리스트( 한달 치 조회시 사용)
			req.setAttribute("base_month", base_month);//기준일

		}else if(method.equals("getClasshomework_mgr")) {/** 클래스 홈워크 조회 */
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
			String user_list = CommonUtil.objectNull(req.getParameter("user_list"));
			// This branch and getClasshomework differ only in the homework query they use; both
			// load members from the same class_rawid and user_list.
			req.setAttribute("homeworkList", LmsInquiryHwSql.getClassHomeworkList(academy_rawid, class_rawid));
			req.setAttribute("userList", LmsInquiryHwSql.getNewClassMember(class_rawid, user_list));
		}else if(method.equals("getClasshomework")) {/** 클래스 홈워크 조회 */
			String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
			String user_list = CommonUtil.objectNull(req.getParameter("user_list"));
			req.setAttribute("homeworkList", LmsInquiryHwSql.getClassHomeworkEassyList(academy_rawid, class_rawid));
			req.setAttribute("userList", LmsInquiryHwSql.getNewClassMember(class_rawid, user_list));
		}else if(method.equals("save_class_homework")) {/** 클래스 숙제 등록 */
			String user_list = CommonUtil.objectNull(req.getParameter("user_list"));
			String class_homework_list = CommonUtil.objectNull(req.getParameter("homework_list"));
			// A count above zero is reported as success; zero or a negative value gives {val:'N'},
			// and the string is passed to the view as retVal.
			int result = LmsInquiryHwSql.registClassHomework(academy_rawid, user_list, class_homework_list);
			String resultYn = "{val:'N'}";
			if(result > 0) {
				resultYn = "{val:'Y'}";
			}
			req.setAttribute("retVal",resultYn);
		} else if(method.equals("saveClassHomework")) {
			String user_list = CommonUtil.objectNull(req.getParameter("user_list"));
			String class_homework_list = CommonUtil.objectNull(req.getParameter("homework_list"));
			String writing_edit_list = CommonUtil.objectNull(req.getParameter("writing_edit_list"));
			String smcall_count = CommonUtil.objectNull(req.getParameter("smcall_count"));
			// Works like save_class_homework but saves through addClassHomework, which also takes
			// the writing edit list and smcall_count.
			int result = LmsInquiryHwSql.addClassHomework(academy_rawid, user_list, class_homework_list, writing_edit_list, smcall_count);
			String resultYn = "{val:'N'}";
			if(result > 0) {
				resultYn = "{val:'Y'}";
			}
			req.setAttribute("retVal",resultYn);
		}else if(method.equals("delete_hw")) {
			String rawid_list = CommonUtil.objectNull(req.getParameter("rawid_list"));
			// The rawid list goes to the helper as received, together with the caller's type,
			// rawid and academy.
			int result = LmsInquiryHwSql.updateHomeworkDelete(rawid_list, user_type, user_rawid, academy_rawid);
			String resultYn = "{val:'N'}";
			if(result > 0) {
				resultYn = "{val:'Y'}";
			}
			req.setAttribute("retVal",resultYn);
		}else if(method.equals("reset_homework")) {
			//학원 홈워크를 초기화한다.
			HomeworkReset homeworkReset = new HomeworkReset();
			StringBuilder contents = new StringBuilder();
			// The integer result reaches the client through the forward's return string, not a
			// request attribute, while the forward still targets returnURL.
			int iResult = homeworkReset.resetHomeworkLms(req, user_type, user_rawid, academy_rawid);
			forward.setReturnStr(Integer.toString(iResult));
		}

		// A forward keeps the request, so the attributes set by the chosen branch are visible to
		// the view at returnURL.
		forward.setRedirect(false);
	    forward.setURL(returnURL);

		return forward;
	}

}
