/*
 * Answers the third homework-setup step's AJAX call, which builds the homework option XML. It
 * checks for an academy id, sets UTF-8 decoding and, for the "init" method, requires the session
 * homeworkMap. HomeworkOptionManager then turns that map's class, contents list, study zone and
 * user setting, together with the request, into XML returned in the wrapper.
 */
package com.garvetec.bizwork.ajax.homework;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.homework2.HomeworkOptionManager;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SetHomeworkStep3 implements AjaxCommand {
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		
		HttpSession session = req.getSession();
		// The cast expects the academy_rawid session attribute to be stored as a String.
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		// In sitemap mode SessionInfo replaces the session attribute. With no SessionInfo the
		// academy id becomes null, which triggers the no-session reply below.
		if((AppConfig.getInstance().getSitemapYN()).equals("Y")) {
			SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
			academy_rawid = sessionInfo == null ? null : Integer.toString(sessionInfo.getAttachedRawid());
		}
		
		if(academy_rawid == null){
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		// The encoding is set before any parameter is read so that later getParameter calls decode
		// as UTF-8.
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
		LinkedHashMap<String, Object> homeworkMap = (LinkedHashMap<String,Object>)session.getAttribute("homeworkMap");
		
		// The homeworkMap check sits inside this branch, so only "init" requires it. Any other
		// method returns the wrapper without XML.
		if(method.equals("init")) {
			if(homeworkMap == null) {
				makeXML.setResultScript("opener.location.href='/'; self.close();");
				makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getOCCUR_ERROR());
				wrap.setXML(makeXML.getResultXML());
				return wrap;
			}
			String class_rawid = (String)homeworkMap.get("class_rawid");
			String contents_list = (String)homeworkMap.get("contents_list");
			String study_zone_cd = (String)homeworkMap.get("study_zone_cd");
			// voidNull is applied to nrOpen before it is passed to makeHomeworkOption.
			String nrOpen = CommonUtil.voidNull(req.getParameter("nrOpen"));
			
			HomeworkOptionManager optionMgr = new HomeworkOptionManager();
			// The user setting is passed as the raw map value, while the other homeworkMap entries
			// are cast to String above.
			optionMgr.makeHomeworkOption(nrOpen, contents_list, class_rawid, homeworkMap.get("user_setting"), study_zone_cd, academy_rawid, req);
			wrap.setXML(optionMgr.getHomeworkOption());
		}
		
		return wrap;
	}
}
