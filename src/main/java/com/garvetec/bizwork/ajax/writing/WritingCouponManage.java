/*
 * Returns the academy's remaining coupon count as XML for the "remain_coupon_xml" method. The
 * academy rawid comes from the session attribute or, in sitemap mode with a SessionInfo, from its
 * attached rawid.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.SQLRemainCount;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WritingCouponManage implements AjaxCommand {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) {
			SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			// Integer.toString never yields null, so the check below can only fail on the plain
			// session-attribute path.
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}
		MakeResultXML makeXML = new MakeResultXML();

		if(academy_rawid == null){
			makeXML.setResultScript("alert('로그인이 끊어졌습니다. 다시 로그인해 주세요.');\n ");
			// Result type 7 is passed with the no-session message from AlertMessage, alongside the
			// script set above.
			makeXML.setValue((short)7, null, null, AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());

			return wrap;
		}
		String method = req.getParameter("method");
		// The helper is built with the academy rawid before the method is checked, so it is
		// created even when no branch uses it.
		SQLRemainCount remain_cnt = new SQLRemainCount(academy_rawid);
		if(method.equals("remain_coupon_xml")){
			wrap.setXML(remain_cnt.getRemainCount());
		}
		return wrap;
	}
}
