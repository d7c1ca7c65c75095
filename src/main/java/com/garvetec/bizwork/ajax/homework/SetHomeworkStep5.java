/*
 * Answers the fifth homework-setup step's AJAX call, which produces the final confirmation XML.
 * After the user-type and encoding gates, the "final_info" method passes the whole session
 * homeworkMap to FinalConfirm and returns its XML. This class has no homeworkMap check of its own.
 */
package com.garvetec.bizwork.ajax.homework;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.homework2.util.FinalConfirm;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SetHomeworkStep5 implements AjaxCommand {
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		HttpSession session = req.getSession();
		Object userTypeAttr = session.getAttribute("user_type");
		String user_type = (userTypeAttr == null ? null : userTypeAttr.toString());
		// In sitemap mode the user type comes only from SessionInfo, and a missing SessionInfo
		// leads to the no-session reply.
		if((AppConfig.getInstance().getSitemapYN()).equals("Y")) {
			SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
			user_type = (sessionInfo == null ? null : sessionInfo.getUserType());
		}
		
		if(user_type == null){
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		
		// UTF-8 is set before the method parameter is read, as in the other steps.
		try {
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(this.getClass());
			System.out.println(e);
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getOCCUR_ERROR());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		
		String method = req.getParameter("method");
		LinkedHashMap<String, Object> homeworkMap = (LinkedHashMap<String, Object>)session.getAttribute("homeworkMap");
		
		// Any method other than "final_info" returns the wrapper without XML.
		if(method.equals("final_info")) {
			FinalConfirm fConfirm = new FinalConfirm(homeworkMap);
			wrap.setXML(fConfirm.getXML());
		}
		return wrap;
	}
}
