/*
 * Handles the writing-management AJAX command. It first works out the caller's user type and id,
 * taking them from a SessionInfo object when one exists and otherwise from the plain "user_type"
 * and "rawid" session attributes. It then dispatches on the "method" request parameter. With no
 * user type, it returns a script that shows a login alert, sends the opener window to "/" and
 * closes the popup. Otherwise each method either builds result XML through MakeResultXML (a table
 * or a script result) or takes finished XML from one of the writing SQL helper classes. That XML
 * is stored in the returned AjaxWrapper.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingDeadline;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingDelete;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingDetail;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingEnquiry;
import com.garvetec.core.session.SessionInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WritingManage implements AjaxCommand{
	
	/**
	 * If "method" matches none of the branches, the wrapper is returned without any XML having
	 * been set on it.
	 */
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res)
	{
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session		= req.getSession();
		String 		user_type	= (String)session.getAttribute("user_type");
		String 		user_rawid	= (String)session.getAttribute("rawid");
		
		// sessionInfo 가 있으면 그 값을 우선 사용
		SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		// Overrides both plain attributes; the numeric rawid from SessionInfo is turned into a
		// string so later calls receive the same type as the session attribute would give.
		if(sessionInfo != null)
		{
			user_type	= sessionInfo.getUserType();
			user_rawid	= Integer.toString(sessionInfo.getUserRawid()); 
		}
		
		MakeResultXML makeXML = new MakeResultXML();
		
		// Only user_type decides the login check; user_rawid may still be null here and is passed
		// on as it is to the detail query.
		if(user_type == null){//세션이 없으면 로그인 안내
			
			makeXML.setResultScript("alert('로그인을 해야 이용할 수 있습니다.');\n opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
			
		}else{
			//어떤 메소드인지 알아낸다
			String method = req.getParameter("method");
			LinkedHashMap<String, LinkedHashMap<String,String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String,String>>();
			TableObjectMap objMap = new TableObjectMap();
			
			//첨삭 리스트에서 삭제를 위한 첨삭 리스트 가져오기
			if(method.equals("delete_init")){
				SQLWritingDelete deleteList = new SQLWritingDelete();
				LinkedList rowset = deleteList.getDeleteList(req.getParameter("selected_rawid"));
				
				// The LinkedHashMap keeps insertion order, so the order of these puts fixes the
				// column order of the table; the rawid column is set up as a checkbox named
				// writing_rawid carrying the rawid value, while the other columns share one
				// setting.
				tableColumnSetting.put("rawid", objMap.getMap("checkbox","writing_rawid","rawid","","","","","","N",""));
				tableColumnSetting.put("class_name", objMap.getMap("","","","","","","","","Y",""));
				tableColumnSetting.put("user_name", objMap.getMap("","","","","","","","","Y",""));
				tableColumnSetting.put("writing_tutor_name", objMap.getMap("","","","","","","","","Y",""));
				tableColumnSetting.put("book_name", objMap.getMap("","","","","","","","","Y",""));
				tableColumnSetting.put("writing_title", objMap.getMap("","","","","","","","","Y",""));

				makeXML.setTableId("tbl_writing_delete_list");
				makeXML.setTableInnerEvent(tableColumnSetting);
				// The table XML, with table id tbl_writing_delete_list, is aimed at the page
				// element named by the "resultObject" parameter.
				makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), rowset, "");
				wrap.setXML(makeXML.getResultXML());
				
			} else if(method.equals("delete")){
				SQLWritingDelete deleteList = new SQLWritingDelete();
				int iResult = deleteList.deleteWriting(req.getParameter("selected_rawid"));
				String resultScript = "";

				// A result of 0 from deleteWriting shows the error alert and any other value shows
				// the success alert; init() is appended in both cases so the page reloads its
				// list.
				if(iResult == 0) resultScript = "alert('첨삭 삭제 중 오류가 발생하였습니다.');\n";
				else resultScript = "alert('선택한 첨삭이 정상적으로 삭제되었습니다.');\n";
				resultScript = resultScript.concat("init();");
				
				makeXML.setResultScript(resultScript);
				makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, "", null, "");
				wrap.setXML(makeXML.getResultXML());
				
			} else if(method.equals("deadline_extension_list")){ //마감일 연기 리스트 가져오기
				SQLWritingDeadline deadLine = new SQLWritingDeadline();
				// The SQL helper returns the finished XML itself, so MakeResultXML is not used in
				// this branch.
				wrap.setXML(deadLine.getSelectedList(req.getParameter("select_list")));
				
			} else if(method.equals("update_subject_dt")){
				SQLWritingDeadline deadLine = new SQLWritingDeadline();
				
				int iResult = deadLine.updateSubjectDt(req.getParameter("rawid_list"), req.getParameter("value_list"));
				String script = "";
				
				// Same pattern as delete: 0 means failure, and cancel_deadline_extension() runs
				// after either alert.
				if(iResult == 0) script = "alert('마감일 수정 중 오류가 발생하였습니다.');\n";
				else script = "alert('마감일 수정이 완료되었습니다.');\n";
				script =script.concat("cancel_deadline_extension();");
				
				makeXML.setResultScript(script);
				makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
				wrap.setXML(makeXML.getResultXML());
				
			} else if(method.equals("detail_list")){ //첨삭 디테일 정보 가져오기
				SQLWritingDetail writingDetail = new SQLWritingDetail();
				// The only branch that passes the caller's user type and rawid, together with the
				// "order" parameter, on to the query.
				wrap.setXML(writingDetail.getWritingInfo(req.getParameter("select_list"), req.getParameter("order"), user_type, user_rawid));
				
			}  else if(method.equals("view_correct")) { //첨삭 결과 보기
				SQLWritingEnquiry writingEnquiry = new SQLWritingEnquiry();
				wrap.setXML(writingEnquiry.getCorrectViewList(req.getParameter("select_rawid")));
			}
		}	
		
		
		return wrap;
	}

}
