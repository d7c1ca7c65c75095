/*
 * Loads and saves a teacher's correction of a NEAT essay over AJAX. It applies the same session
 * check as the other writing handlers, but without the "N" rule and using getUserType.
 * "get_draftNcomment" gathers the essay's quiz list and passes it with the homework rawid to
 * SQLWriteTeaching_neat. "save" stores the draft and comment with the essay type and returns an
 * alert script.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.CallTest_neat;
import com.garvetec.bizwork.ajax.writing.sql.SQLWriteTeaching_neat;
import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WriteTeachingManager_neat implements AjaxCommand  {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		HttpSession session = req.getSession();
		String user_type = (String)session.getAttribute("user_type");

		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) {
			SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			user_type = sessionInfo.getUserType();
		}
		if(user_type == null){
			makeXML.setResultScript("alert('로그인을 해야 이용할 수 있습니다.');\n"
			                      + " opener.location.href='/';\n"
			                      + " self.close();");

			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);

			wrap.setXML(makeXML.getResultXML());

			return wrap;
		}

		String method = req.getParameter("method");
		LinkedHashMap<String, LinkedHashMap<String,String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String,String>>();
		TableObjectMap objMap = new TableObjectMap();
		SQLWriteTeaching_neat teaching = new SQLWriteTeaching_neat();

		if(method.equals("get_draftNcomment")) {
			String contents_rawid = req.getParameter("contents_rawid");			
			CallTest_neat parsingtest = new CallTest_neat();
			// The quiz list is first read through CallTest_neat by the contents rawid.
			ArrayList quizList = parsingtest.GetQuizList(contents_rawid);
			//quiz가 없는 에세이는 새로 구성된 table에서 가져오기
			if (quizList.size() == 0) {
				SQLContentsInfo contentsInfo = new SQLContentsInfo();
				// The fallback result replaces the list outright and is used even if it is also
				// empty.
				quizList = contentsInfo.getNewNEATQuizList(contents_rawid);
			}
			// The draft is keyed by "homework_rawid", while the quiz list was looked up by
			// "contents_rawid".
			wrap.setXML(teaching.getDraftComment(req.getParameter("homework_rawid"), quizList));
		}
		else if(method.equals("save")) {
			String draft = req.getParameter("draft");
			String comment = req.getParameter("comment");
			String save_type = req.getParameter("save_type");//1최종저장 0임시저장
			String essay_rawid = req.getParameter("essay_rawid");
			String essay_type = req.getParameter("essay_type");
			// This branch always sends the score as an empty string.
			String score = "";
			String script = "";

			if(teaching.saveTeaching(essay_rawid, draft, comment, save_type, score, essay_type) == 0) {
				script = "alert('첨삭 저장 중 오류가 발생하였습니다.');\n";
			}
			else {
				/* 최종저장이 된경우는 부모 창이 바뀌고, 임시저장이 된 경우는 부모창이 바뀌지 않음 */
				script = "alert('첨삭 저장이 완료되었습니다.');\n";
				// Per the parameter note, "1" is a final save and is the only case that adds
				// check_close() after the success alert; a temporary save, "0", only alerts.
				if(save_type.equals("1")) {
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
