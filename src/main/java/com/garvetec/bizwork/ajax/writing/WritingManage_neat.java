/*
 * Variant of the writing AJAX command with the single method "view_correct". It resolves the user
 * from the session and shows the same login alert when no user type is found. Otherwise it loads
 * the quiz list for the "contents_rawid" parameter through CallTest_neat. It then passes that
 * list, with the "uh_rawid" and "subject_dt" parameters, to SQLWritingEnquiry_neat, whose XML
 * becomes the wrapper's result.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.CallTest_neat;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingEnquiry_neat;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WritingManage_neat implements AjaxCommand{
	
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res)
	{
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session		= req.getSession();
		String 		user_type	= (String)session.getAttribute("user_type");
		String 		user_rawid	= (String)session.getAttribute("rawid");
		
		// sitemap 사용 시 sessionInfo 값을 사용
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			user_type	= sessionInfo.getUserType();
			user_rawid	= Integer.toString(sessionInfo.getUserRawid()); 
		}
		
		MakeResultXML makeXML = new MakeResultXML();
		
		if(user_type == null){//세션이 없으면 로그인 안내
			
			makeXML.setResultScript("alert('로그인을 해야 이용할 수 있습니다.');\n opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
			
		}else{
			//어떤 메소드인지 알아낸다
			String method = req.getParameter("method");
			LinkedHashMap<String, LinkedHashMap<String,String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String,String>>();
			TableObjectMap objMap = new TableObjectMap();
			
			
			if(method.equals("view_correct")) { //첨삭 결과 보기
				SQLWritingEnquiry_neat writingEnquiry = new SQLWritingEnquiry_neat();
				CallTest_neat parsingtest = new CallTest_neat();
    			String contents_rawid = req.getParameter("contents_rawid");
    		
    			// The quiz list is built first because getCorrectViewList takes it as an argument
    			// alongside the two request values.
    			ArrayList quizList = parsingtest.GetQuizList(contents_rawid);
				wrap.setXML(writingEnquiry.getCorrectViewList(req.getParameter("uh_rawid"),req.getParameter("subject_dt"),quizList));
				
								
			}
		}	
		
		
		return wrap;
	}

}
