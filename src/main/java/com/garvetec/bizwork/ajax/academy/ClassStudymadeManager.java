/*
 * Handles the AJAX calls of the popup that edits a class's custom study settings, behind the same
 * session lookup and A/AT/T user-type gate as the textbook page. "init" returns the class's
 * current settings as XML from SQLClassStudymade. "save" and "save2012" store the study type and
 * then the past-type XML. They answer with a script built from whether both stores returned 1. Any
 * other method value returns an empty wrapper.
 */
package com.garvetec.bizwork.ajax.academy;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.academy.sql.SQLClassStudymade;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClassStudymadeManager implements AjaxCommand{

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		
		// user_rawid is needed later only by saveStudymadePastType, and the sitemap branch
		// replaces it along with the other two values.
		String user_rawid = (String)session.getAttribute("rawid"),
			   user_type = (String)session.getAttribute("user_type"),
			   academy_rawid = (String)session.getAttribute("academy_rawid");
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}	
	
		MakeResultXML makeXML = new MakeResultXML(); 
		try {
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			makeXML.setResultScript("opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,"내부 처리 중 오류가 발생하였습니다.");
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		
		String method = req.getParameter("method");
		// A null user_type means there is no logged-in user, so the opener is sent to the root
		// page and the popup closes.
		if(user_type == null) {
			makeXML.setResultScript("opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		else {
			if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")) {
				makeXML.setResultScript("opener.location.href='/';\n self.close();");
				makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,AlertMessage.getNOT_USEABLE_MENU());
				wrap.setXML(makeXML.getResultXML());
				return wrap;
			}
		}
		
		//수정할 클래스의 학습유형 정보를 가져온다.
		SQLClassStudymade classStudymade = new SQLClassStudymade();
		if(method.equals("init")){
			// The XML that SQLClassStudymade builds is returned as is.
			wrap.setXML(classStudymade.getClassStudymadeInfo(req.getParameter("class_rawid")));
		} else if(method.equals("save")) {
			// Missing study parameters become "", so the store calls never receive null for them;
			// class_rawid and study_made_xml are passed as given.
			String studytype = req.getParameter("studytype") == null ? "" : req.getParameter("studytype"),
			       viewstudy = req.getParameter("viewstudy") == null ? "" : req.getParameter("viewstudy");
			int result = 0;
			// The study-type result is kept first. saveStudymadePastType is called inside the
			// condition and so always runs, and success needs both calls to return exactly 1.
			result = classStudymade.saveStudyType(req.getParameter("class_rawid"), studytype, viewstudy);
			String script = "";
			if(classStudymade.saveStudymadePastType(academy_rawid, user_type, user_rawid, req.getParameter("class_rawid"), req.getParameter("study_made_xml")) == 1 && result == 1){
				script = "alert(\"맞춤학습이 저장되었습니다.\");\n"; 
			} else {
				script = "alert(\"맞춤학습 저장 중 오류가 발생하였습니다.\");\n";
			}
			// The popup closes after either message.
			script = script + "self.close();\n";
			
			makeXML.setResultScript(script);
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
		} else if(method.equals("save2012")) {
			String studytype = req.getParameter("studytype") == null ? "" : req.getParameter("studytype"),
				   viewstudy = req.getParameter("viewstudy") == null ? "" : req.getParameter("viewstudy"),
					default_study_made = req.getParameter("default_study_made") == null ? "" : req.getParameter("default_study_made"),
					detail_study_made = req.getParameter("detail_study_made") == null ? "" : req.getParameter("detail_study_made");
			int result = 0;
			// Besides the save fields, this also stores the default and detail study-made values.
			result = classStudymade.saveStudyType2012(req.getParameter("class_rawid"), studytype, viewstudy, default_study_made, detail_study_made);
			String script = "";
			// Both calls always run, because the past-type save is evaluated first. Only a failure
			// sets an alert; on success the script stays empty and nothing closes the window.
			if(classStudymade.saveStudymadePastType(academy_rawid, user_type, user_rawid, req.getParameter("class_rawid"), req.getParameter("study_made_xml")) != 1 || result != 1) {
				script = "alert(\"맞춤학습 저장 중 오류가 발생하였습니다.\");\n";
			}
			makeXML.setResultScript(script);
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
		}
		
		return wrap;
	}

}
