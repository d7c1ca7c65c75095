/*
 * Serves the get_tutor_list method. It takes the academy, user type and user rawid from the
 * SessionInfo object in the session and passes them, with the search_text parameter, to
 * SQLTutorManager, whose XML output becomes the response. Any other method returns the wrapper
 * without XML.
 */
package com.garvetec.bizwork.ajax.common;

import com.garvetec.bizwork.ajax.common.sql.SQLTutorManager;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TutorManage implements AjaxCommand {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		SessionInfo session = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		 
		// The academy id comes from getAttachedRawid, and both numeric ids are converted to
		// strings for the SQL call.
		String academy_rawid = Integer.toString(session.getAttachedRawid());
		String user_type =  session.getUserType();
		String user_rawid = Integer.toString(session.getUserRawid());
		String method = req.getParameter("method");
		
		if(method.equals("get_tutor_list")) {
			SQLTutorManager tutorMgr = new SQLTutorManager();
			
			String search_text = req.getParameter("search_text");
			
			wrap.setXML(tutorMgr.getTutorListToXML(user_type, academy_rawid, user_rawid, search_text));
		}
		
		return wrap;
	}
}
