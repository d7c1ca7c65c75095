/*
 * Loads and saves a teacher's correction of a writing over AJAX. The user type comes from the
 * "user_type" attribute or, when the sitemap setting is "Y" and a SessionInfo exists, from its
 * auth user type. A null type or "N" is refused. "get_draftNcomment" returns the SQL helper's XML
 * for one writing. "save_writing" saves the draft, comment, save type and score, then replies with
 * a script to run.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.SQLWriteTeaching;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WriteTeachingManager implements AjaxCommand {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		HttpSession session = req.getSession();
		String user_type = (String)session.getAttribute("user_type");
		
		// Outside sitemap mode the SessionInfo is ignored even if present.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) {
			SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			user_type = sessionInfo.getAuthUserType();
		}
		// "N" is refused the same way as a missing type: the script alerts, sends the opener to
		// the site root and closes this window.
		if(user_type == null || user_type.equals("N")){
			makeXML.setResultScript("alert('로그인을 해야 이용할 수 있습니다.');\n"
			                      + " opener.location.href='/';\n"
			                      + " self.close();");

			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			
			wrap.setXML(makeXML.getResultXML());
			
			return wrap;
		}
		
		String method = req.getParameter("method");
		SQLWriteTeaching teaching = new SQLWriteTeaching();
		if(method.equals("get_draftNcomment")) {
						
			wrap.setXML(teaching.getDraftComment(req.getParameter("writing_rawid")));
		}
		else if(method.equals("save_writing")) {
			String draft = req.getParameter("draft");
			String save_type = req.getParameter("save_type");
			String comment = req.getParameter("comment");
			String writing_rawid = req.getParameter("writing_rawid");	
			String score = req.getParameter("score");
			String script = "";

			// A return of 0 from saveTeaching is taken as failure; any other value counts as
			// success.
			if(teaching.saveTeaching(writing_rawid, draft, comment, save_type, score) == 0) {
				script = "alert('첨삭 저장 중 오류가 발생하였습니다.');\n";
			}
			else {
				/* 최종저장이 된경우는 부모 창이 바뀌고, 임시저장이 된 경우는 부모창이 바뀌지 않음 */
				script = "alert('첨삭 저장이 완료되었습니다.');\n";
				// Only save_type "0" adds the check_close() call after the success alert; other
				// values just alert.
				if(save_type.equals("0")) {
					script = script.concat("check_close();");
				}
			}			
			makeXML.setResultScript(script);
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
		}
		return wrap;
	}
}
