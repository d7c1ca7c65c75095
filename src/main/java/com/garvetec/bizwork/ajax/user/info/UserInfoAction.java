/*
 * Clears the logged-in user's registered mobile device over AJAX and answers with an XML RESULT
 * whose ACTION holds script for the page to run. It first requires a "user_type" session
 * attribute. It then dispatches on the "method" parameter, passes the session's "rawid" to
 * SQLUserInfoAction, and picks the alert from the helper's 0-or-1 result.
 */
package com.garvetec.bizwork.ajax.user.info;

import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.user.info.sql.SQLUserInfoAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserInfoAction  implements AjaxCommand  {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		StringBuilder xml = new StringBuilder();
		// Without "user_type", the reply alerts that the login was lost and sends the browser to
		// the site root, before any parameter is read.
		if(session.getAttribute("user_type") == null) {
			xml.append("<RESULT>\n");
			xml.append("\t<ACTION>alert('로그인이 끊어졌습니다. 다시 로그인해 주세요.');\n location.href='/';</ACTION>\n");
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
			return wrap;
		}
		
		String method = req.getParameter("method");
		String user_rawid = (String)session.getAttribute("rawid");
		SQLUserInfoAction userInfo = new SQLUserInfoAction();
		// Only "release_mobile" is handled; any other method returns the wrapper with no XML set.
		if(method.equals("release_mobile")) {
			int iResult = userInfo.updateUserReleaseMobile(user_rawid);
			xml.append("<RESULT>\n");
			// 0 means the update threw and was rolled back; 1 means it was committed.
			if(iResult == 0) {
				xml.append("\t<ACTION>alert('처리 중 오류가 발생하였습니다.');</ACTION>\n");
			} else {
				xml.append("\t<ACTION>alert('등록된 모바일 기기가 삭제되었습니다.');</ACTION>\n");
			}
			xml.append("</RESULT>\n");
			
			wrap.setXML(xml);
			
		}
		return wrap;
	}
}
