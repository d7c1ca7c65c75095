/*
 * Handles the login and logout actions and ends with a forward, not a redirect, to returnURL. For
 * user types A, T and S, login takes two service calls: the first gets server info holding a login
 * time, and that time is folded into the encoded login info used for the member lookup. M and P
 * look up admins and partners directly. A nonzero rawid means success: the old session is replaced
 * and filled with SessionInfo and attributes, including the academy's coupon and monthly-cash
 * flags. Whatever the method, returnURL is screened before the forward.
 */
package com.garvetec.bizwork.member;

import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.member.model.AdminMst;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.model.PartnerMst;
import com.garvetec.bizwork.member.service.MemberService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.RequestAssistant;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginCommand implements Command {
	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		// Must run before the first parameter is read, or the servlet container decodes parameters
		// with its default encoding.
		try{ req.setCharacterEncoding("utf-8");} 
		catch (UnsupportedEncodingException e) {
			System.out.println("Request Encoding Exception Error!!");
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
		}

		RequestAssistant ra = new RequestAssistant(req);
		
		String method = ra.getValue("method");
		
		// The default target is the template path when no returnURL is sent.
		String returnURL = ( ra.isNull("returnURL") ) ? ( AppConfig.getInstance().getTemplatePath() ) : ( ra.getValue("returnURL") );

		MemberService service = new MemberService();
		
		if( method.equals("login") )
		{
			String userType = ra.getValue("user_type");
			String userId = ra.getValue("user_id");
			String passwd = ra.getValue("passwd");
			
			MemberMst bean = null;
			AdminMst admin = null;
			PartnerMst partner = null;
			int rawid = 0;
			
			if( userType.equals("A") || userType.equals("T") || userType.equals("S") )
			{
				MemberMst server = null;
				
				if( userType.equals("A") ) server = service.getAcademyServerInfo(userId, passwd);
				else if( userType.equals("T") ) server = service.getTutorServerInfo(userId, passwd);
				else server = service.getStudentServerInfo(AppConfig.getInstance().getProperty("custom.pay").equals("C"), userId, passwd);
				
				// 서버정보의 로그인 시간으로 로그인 정보("아이디 비밀번호 로그인시간", Base64)를 만들어 회원정보를 가져온다.
				if( server != null && !"".equals(server.getLoginTime()) )
				{
					String loginInfo = Base64.encode((userId + " " + passwd + " " + server.getLoginTime()).getBytes());
					
					if( userType.equals("A") ) bean = service.getAcademyLoginInfo(loginInfo);
					else if( userType.equals("T") ) bean = service.getTutorLoginInfo(loginInfo);
					else bean = service.getUserLoginInfo(loginInfo);
				}
				
				if( bean != null ) rawid = bean.getRawid();
			}
			else if( userType.equals("M") )
			{
				try {
					// If a null comes back, getRawid throws; the exception is logged and rawid
					// stays 0.
					admin = service.getAdminLoginInfo(userId, passwd);
					rawid = admin.getRawid();
				} catch (Exception e) {
					log.error(e);
				}
			}
			else if( userType.equals("P") )
			{
				partner = service.getPartnerLoginInfo(userId, passwd);
				
				if( partner != null ) rawid = partner.getRawid();
			}
			
			// Reached for a wrong id or password, and also for any user_type other than A, T, S, M
			// or P.
			if( rawid == 0 ) {
				req.setAttribute("RESULT_MSG", "아이디 또는 비밀번호가 일치하지 않습니다.");
				req.setAttribute("LOCATION", "/");
				// Sets the result page as the forward target, with the message and location as
				// request attributes.
				returnURL = "/common/resultNaction.jsp";
			}
			else
			{
				// Dropping any existing session and creating a new one gives the user a new
				// session at login, and attributes set before login do not carry over.
				HttpSession oldSession = req.getSession(false);
				if( oldSession != null ) oldSession.invalidate();
				HttpSession session = req.getSession(true);
				SessionInfo sessionInfo = new SessionInfo();
				
				sessionInfo.setUserRawid(rawid);
				sessionInfo.setUserType(userType);
				sessionInfo.setAuthUserType(userType);
				sessionInfo.setUserId(userId);
				sessionInfo.setPasswd(passwd);
				
				session.setAttribute("user_type", userType);
				session.setAttribute("rawid", Integer.toString(rawid));
				session.setAttribute("user_id", userId);
				session.setAttribute("passwd", passwd);
				session.setAttribute("user_pw", passwd);
				
				if( bean != null )
				{
					// Type A logs in through the academy lookups, so its own rawid is used as the
					// academy rawid; T and S take getAcademyRawid from their record.
					int academyRawid = userType.equals("A") ? bean.getRawid() : bean.getAcademyRawid();
					
					sessionInfo.setAttachedRawid(academyRawid);
					sessionInfo.setUserName(bean.getName());
					sessionInfo.setCustomSession("email", bean.getEmail());
					sessionInfo.setCustomSession("textbook_use_yn", bean.getTextbookUseYn());
					sessionInfo.setCustomSession("game_nickname", bean.getGameNickname());
					sessionInfo.setCustomSession("share_yn", bean.getShareYn());
					
					session.setAttribute("academy_rawid", Integer.toString(academyRawid));
					session.setAttribute("name", bean.getName());
					session.setAttribute("cell_number", userType.equals("A") ? bean.getCellNumber() : bean.getShelnum());
					session.setAttribute("debug_session", bean.getDebugYn());
					// 신규학습툴 사용여부는 학원별 ACADEMY_TEST_MST에서 이 카테고리로 조회된다.
					session.setAttribute("nr_use", "NEWLEARNING");
					session.setAttribute("mid_nr_use", "NEWLEARNINGMID");
					session.setAttribute("nl_use", "NEWLISTENING");
					session.setAttribute("mid_nl_use", "NEWLISTENINGMID");
					// 학원의 상품그룹, 기본가격, 쿠폰/월정액 사용 여부: 학급과 교재 기능이 세션에서 읽는다.
					MemberMst academy = service.getUserInfo("A", academyRawid);
					SQLCouponCheck couponCheck = new SQLCouponCheck();
					session.setAttribute("product_group_cd", academy.getProductGroupCd());
					session.setAttribute("price", Integer.toString(academy.getBasePrice()));
					session.setAttribute("coupon_yn", couponCheck.checkCouponAcademy(Integer.toString(academyRawid)) ? "Y" : "N");
					session.setAttribute("month_yn", couponCheck.checkCashAcademy(Integer.toString(academyRawid)) ? "Y" : "N");
				}
				else if( admin != null )
				{
					sessionInfo.setUserName(admin.getName());
					
					session.setAttribute("name", admin.getName());
				}
				else
				{
					sessionInfo.setUserName(partner.getName());
					
					session.setAttribute("name", partner.getName());
					session.setAttribute("code", partner.getCompanyCd());
				}
				
				session.setAttribute("sessionInfo", sessionInfo);
			}
		}
		
		else if( method.equals("logout") )
		{
			// getSession() creates a session if none exists, so invalidate always has one to act
			// on.
			req.getSession().invalidate();
			
			returnURL = ( ra.isNull("returnURL") ) ? "/" : ra.getValue("returnURL");
		}
		
		// Any returnURL containing "%", or WEB-INF or META-INF in any letter case, is replaced by
		// the template path; e.g. "/web-inf/a.jsp" becomes a match once uppercased.
		if( returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0 )
			returnURL = AppConfig.getInstance().getTemplatePath();
		
		// A forward keeps the request, so attributes such as RESULT_MSG reach the target page.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}

}
