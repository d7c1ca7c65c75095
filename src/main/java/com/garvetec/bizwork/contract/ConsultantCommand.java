/*
 * Handles consultant requests chosen by the method parameter. contractNumber puts contract number
 * data and franchise and organization codes, defaulting to configuration, on the request.
 * consultantLogin checks credentials and, on success, stores a SessionInfo of user type C in the
 * session. Every path ends in a forward, not a redirect, to returnURL.
 */
package com.garvetec.bizwork.contract;

import com.garvetec.bizwork.contract.model.ConsultantMst;
import com.garvetec.bizwork.contract.service.ConsultantService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.RequestAssistant;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsultantCommand implements Command {

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		// If setting the encoding fails, an error message and "/" are set, but processing
		// continues and the final setURL replaces "/".
		try{ req.setCharacterEncoding("utf-8");} 
		catch (UnsupportedEncodingException e) {
			System.out.println("Request Encoding Exception Error!!");
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
		}

		RequestAssistant ra = new RequestAssistant(req);
		
		String method = ra.getValue("method");
		
		String returnURL = ( ra.isNull("returnURL") ) ? ( AppConfig.getInstance().getTemplatePath() ) : ( ra.getValue("returnURL") );
		// A returnURL containing "..", "%", or WEB-INF or META-INF in any letter case falls back
		// to the template path.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();

		ConsultantService service = new ConsultantService();
		
		//전자계약 추가내용
		if( method.equals("contractNumber"))
		{
			// Only an exact "Y" makes isCapital true; any other value gives false.
			boolean isCapital = ra.getValue("capital").equals("Y") ;
			String franchiseCd = ( ra.isNull("franchiseCd") ) ? ( AppConfig.getInstance().getFranchiseCd() ) : ( ra.getValue("franchiseCd") );
			String organizationTypeCd = ( ra.isNull("organizationTypeCd") ) ? ( AppConfig.getInstance().getOrgCd() ) : ( ra.getValue("organizationTypeCd") );
			
			req.setAttribute("numberList", service.getContranctInquiryNumber(isCapital));
			req.setAttribute("franchiseCd",  franchiseCd);
			req.setAttribute("organizationTypeCd", organizationTypeCd);
		}
		
		else if( method.equals("consultantLogin") )
		{
			ConsultantMst bean = service.getConsultantLoginInfo(ra.getValue("user_id"), ra.getValue("passwd"));
			
			// A rawid of 0 counts as a failed login. The result page shows the message and moves
			// the user to /sct.
			if( bean.getRawid() == 0 ) {
				req.setAttribute("RESULT_MSG", "사용할 수 없는 아이디입니다.");
				req.setAttribute("LOCATION", "/sct");
				returnURL = "/common/resultNaction.jsp";
			}
			else
			{
				SessionInfo sessionInfo = new SessionInfo();
				
				sessionInfo.setUserId(bean.getUserId());
				sessionInfo.setUserType("C");
				sessionInfo.setUserName(bean.getName());
				sessionInfo.setUserRawid(bean.getRawid());
				
				req.getSession().setAttribute("sessionInfo", sessionInfo );
				
				returnURL = "/sct_index.html";
			}
		}
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}

}
