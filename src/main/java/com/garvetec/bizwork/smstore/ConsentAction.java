/*
 * Handles SM store consent requests, dispatched on the "method" parameter. For "is_consent" it
 * asks MemberConsentDAO for a rawid and writes an XML RESULT with that rawid and the user type, or
 * false when it gets 0. For "consent_complete" it attaches a second DAManager to the DAO, calls
 * joinSMstore with the join id and password, then calls consentComplete. It writes "true" only
 * when both calls return a positive count.
 */
package com.garvetec.bizwork.smstore;

import com.garvetec.bizwork.DAO.MemberConsentDAO;
import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsentAction implements Command {

	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		
		// method must not be null; any value other than the two handled writes nothing and returns
		// an empty forward.
		String method = req.getParameter("method");
		
		String user_type = req.getParameter("user_type");
		String user_rawid = req.getParameter("user_rawid");
		String academy_rawid = req.getParameter("academy_rawid");
		
		DAManager das_sm = new DAManager(AppConfig.getInstance().getDBName());
		DAManager das_ws = new DAManager("MY_TEST");
		MemberConsentDAO memberConsent = new MemberConsentDAO(das_sm, user_rawid, user_type, academy_rawid);
		
		ResponseWriter resWriter = new ResponseWriter();
		StringBuilder sb = new StringBuilder();
	
		if(method.equals("is_consent")) {
			int result = memberConsent.is_consented();
			
			sb.append("<RESULT>\n");
			
			if(result != 0) {
				sb.append("	<value>true</value>\n");
				sb.append("	<rawid>" + result + "</rawid>\n");
				sb.append("	<user_type>" + user_type + "</user_type>\n");
			} else {
				sb.append("	<value>false</value>\n");
			}
			
			sb.append("</RESULT>\n");
			
			System.out.println(sb);
			
			resWriter.writeResponse(res, sb);
		} else if(method.equals("consent_complete")) {
			
			String join_id = req.getParameter("join_id");
			String passwd = req.getParameter("passwd");
			
			memberConsent.setMysqlDAS(das_ws);
			
			// Because of short-circuit evaluation, consentComplete runs only when joinSMstore
			// returns a positive count.
			if(memberConsent.joinSMstore(academy_rawid, user_rawid, user_type, join_id, passwd) > 0
				&& memberConsent.consentComplete(user_rawid, user_type, academy_rawid) > 0) {
					sb.append("true");
			} else {
				sb.append("false");
			}
			
			resWriter.writeResponse(res, sb);
			
		}
		
		return forward;
	}

}
