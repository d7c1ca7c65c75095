/*
 * Handles an Ajax SMS request. The academy is taken from the session, or from the attached session
 * info in sitemap mode, and for method get_remain_count the wrapper is filled with the
 * remaining-count XML from SQLSmsInfo.
 */
package com.garvetec.bizwork.ajax.sms;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.sms.sql.SQLSmsInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMSAction implements AjaxCommand {
	
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {

		AjaxWrapper wrap = new AjaxWrapper();
		new MakeResultXML();
		HttpSession session = req.getSession();
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		
		// in sitemap mode the academy comes from the attached session info
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			academy_rawid =  Integer.toString(sessionInfo.getAttachedRawid());
		}
		
		String method = req.getParameter("method");
		
		// For any other method, the wrapper is returned without XML set.
		if (method.equals("get_remain_count")) {
			SQLSmsInfo smsInfo = new SQLSmsInfo(academy_rawid);
			wrap.setXML(smsInfo.getRemainCountXML());
		}
		
		return wrap;
	}
}
