/*
 * Answers the ajax calls of the homework-setting screen. It first takes the academy rawid, user
 * rawid and user type from the session, or from the SessionInfo object when the sitemap setting is
 * "Y". It then rejects calls with no user type and branches on the "method" request parameter.
 * Most branches fill a column-settings map with TableObjectMap.getMap, give MakeResultXML a table
 * id, optional empty message and those settings, then pass it rows from the SQL helpers and read
 * the XML back. The two detail branches return XML built directly by SQLHomeworkInfo. An unmatched
 * method returns the wrapper with its initial empty builder.
 */
package com.garvetec.bizwork.ajax.homework;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectClass;
import com.garvetec.bizwork.ajax.common.sql.SQLSelectUser;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.homework2.sql.SQLHomeworkInfo;
import com.garvetec.bizwork.homework2.sql.SQLWritingInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 숙제 출제 1단계
 */
public class SetHomeworkStep1 implements AjaxCommand 
{

	public AjaxWrapper wrapping(HttpServletRequest req,
			HttpServletResponse res) {
		// Starts with an empty builder; any branch that does not call setXML returns this empty
		// XML.
		AjaxWrapper wrap = new AjaxWrapper();
        HttpSession session    = req.getSession();
        String academy_rawid = (String)session.getAttribute("academy_rawid");
        String rawid           = (String)session.getAttribute("rawid");
        String user_type     = (String)session.getAttribute("user_type");
        
        //사이트맵 적응용 처리
        if (AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) 
        {
            // When this override applies, SessionInfo values replace all three plain session
            // attributes; the integer ids become strings, so an attached rawid of 15 becomes "15".
            SessionInfo session2 = (SessionInfo)req.getSession().getAttribute("sessionInfo");
            academy_rawid = Integer.toString(session2.getAttachedRawid());
            rawid = Integer.toString(session2.getUserRawid());
            user_type = session2.getUserType();
        }
        
		MakeResultXML makeXML = new MakeResultXML();
        // Only user_type is checked. When it is null, the reply carries a login-required alert and
        // a script that sends the opener window to "/" and closes this one, and no query runs.
        if(user_type == null)
        {
        	makeXML.setResultScript("opener.location.href='/';\n self.close();");
        	makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT, "", null, "로그인을 해야 이용할 수 있습니다.");
        	wrap.setXML(makeXML.getResultXML());
        	return wrap;
        }
		
		// Must match one of the branch names exactly; any other value falls through every test and
		// yields empty XML.
		String method = req.getParameter("method");
		// Maps a column key to its cell settings. LinkedHashMap keeps the keys in the order they
		// are put.
		LinkedHashMap<String, LinkedHashMap<String, String>> tableColumnSetting = new  LinkedHashMap<String, LinkedHashMap<String, String>>();
		TableObjectMap objMap = new TableObjectMap();
		SQLHomeworkInfo hwInfo = new SQLHomeworkInfo();
		if(method.equals("get_class_list"))
		{
			SQLSelectClass selectClass = new SQLSelectClass();
			// The rawid cell is configured as a "checkbox" named class_rawid that calls
			// check_class when clicked. The class_name cell carries click and hover scripts.
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "class_rawid", "rawid", "check_class('class_rawid', this);", "", "", "", "", "N", ""));
			tableColumnSetting.put("class_name", objMap.getMap("", "", "", "", "rawid", "class_name_click(this)", "name_over(this)", "class_name_out(this)", "Y", ""));
			makeXML.setTableId("tbl_class");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// The resultObject parameter names where the table goes. The selected_class parameter
			// is passed through, and rows are ordered by CLASS_NAME ascending.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), selectClass.getAcademyClass(academy_rawid, 
					rawid, user_type, req.getParameter("selected_class"), "", "CLASS_NAME ASC"), "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("get_class_homework"))
		{
			String history_type = req.getParameter("class_history_type");
			String limit_cnt = req.getParameter("class_homework_limit_cnt");
			LinkedList rowset = new LinkedList();
			// "set" lists set homework with its subject date. Any other history type lists check
			// results with average progress and check columns, using the book_name2 and title2
			// keys instead.
			if(history_type.equals("set"))
			{
				tableColumnSetting.put("rawid", objMap.getMap("checkbox", "class_homework_rawid", "rawid", "common.check_only_one('class_homework_rawid', this);", "", "", "", "", "N", ""));
				tableColumnSetting.put("book_name", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')", "line_out(this, 'tbl_class_homework')", "Y", ""));
				tableColumnSetting.put("title", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				tableColumnSetting.put("subject_dt", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				// limit_cnt is passed on as the raw request string without parsing.
				rowset = hwInfo.getClassHomeworkList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			}
			else
			{
				tableColumnSetting.put("rawid", objMap.getMap("checkbox", "class_homework_rawid", "rawid", "common.check_only_one('class_homework_rawid', this);", "", "", "", "", "N", ""));
				tableColumnSetting.put("book_name2", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				tableColumnSetting.put("title2", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				tableColumnSetting.put("avg_progress", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				tableColumnSetting.put("avg_check", objMap.getMap("", "", "", "", "rawid", "detail_class_homework(this)", "line_over(this, 'tbl_class_homework')",  "line_out(this, 'tbl_class_homework')", "Y", ""));
				rowset = hwInfo.getClassCheckList(academy_rawid, req.getParameter("class_rawid"), limit_cnt);
			}
			// The same table id and empty message serve both history types, so the client sees one
			// table whichever list was loaded.
			makeXML.setTableId("tbl_class_homework");
			makeXML.setEmptyMsg("최근에 출제된 학급 숙제가 없습니다.");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), rowset, "");
			wrap.setXML(makeXML.getResultXML());
			
		}
		else if(method.equals("get_user_list"))
		{
			SQLSelectUser selectUser = new SQLSelectUser();
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "user_rawid", "rawid", "", "rawid", "changeAllCheck('user_rawid','student_all_check')", "", "", "N", ""));
			tableColumnSetting.put("user_name", objMap.getMap("", "", "", "", "rawid", "user_name_click(this)", "name_over(this)", "user_name_out(this)", "Y", ""));
			makeXML.setTableId("tbl_user");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), selectUser.getUserList(req.getParameter("class_rawid"), req.getParameter("selected_user"), ""), "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("get_user_history"))
		{
			String history_type = req.getParameter("user_history_type");
			String limit_cnt = req.getParameter("user_limit_cnt");
			LinkedList rowset = new LinkedList();
			// Unlike the class history, the user history tables have no rawid checkbox column, and
			// the rows are fetched before the column settings are built.
			if(history_type.equals("set"))
			{
				rowset = hwInfo.getUserHomeworkList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"), limit_cnt);
				tableColumnSetting.put("book_name", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
				tableColumnSetting.put("title", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
				tableColumnSetting.put("subject_dt", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
			}
			else
			{
				// Check-result rows for one user show per-user progress and check_yn, not the
				// class averages.
				rowset = hwInfo.getUserCheckList(academy_rawid, req.getParameter("class_rawid"), req.getParameter("user_rawid"), limit_cnt);
				tableColumnSetting.put("book_name2", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
				tableColumnSetting.put("title2", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
				tableColumnSetting.put("progress", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
				tableColumnSetting.put("check_yn", objMap.getMap("", "", "", "", "rawid", "detail_user_homework(this)", "line_over(this, 'tbl_user_homework')",  "line_out(this, 'tbl_user_homework')", "Y", ""));
			}
			makeXML.setEmptyMsg("최근 선택한 학생에게 출제된 숙제가 없습니다.");
			makeXML.setTableId("tbl_user_homework");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), rowset, "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("class_writing_history"))
		{
			// The class writing history is looked up by class rawid alone, while the user writing
			// history below also passes the session academy rawid.
			String class_rawid = req.getParameter("class_rawid");
			String limit = req.getParameter("class_writing_limit_cnt");
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			tableColumnSetting.put("writing_title", objMap.getMap("", "", "", "", "", "", "line_over_classwrite(this, 'tbl_class_writing')",  "", "Y", ""));
			tableColumnSetting.put("writing_yn", objMap.getMap("", "", "", "", "", "", "",  "", "Y", ""));
			tableColumnSetting.put("writing_check_yn", objMap.getMap("", "", "", "", "", "", "",  "", "Y", ""));
			makeXML.setEmptyMsg("최근 선택한 학급에 출제된 첨삭이 없습니다.");
			makeXML.setTableId("tbl_class_writing");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), writingInfo.getClassWritingHistory(class_rawid, limit), "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("user_writing_history"))
		{
			String user_rawid = req.getParameter("user_rawid");
			// The request parameter here is named "limit", not a *_limit_cnt name like the other
			// history branches, so clients must send it under this exact name.
			String limit = req.getParameter("limit");
			SQLWritingInfo writingInfo = new SQLWritingInfo();
			tableColumnSetting.put("writing_title", objMap.getMap("", "", "", "", "", "", "line_over_userwrite(this, 'tbl_user_writing')",  "", "Y", ""));
			tableColumnSetting.put("writing_yn", objMap.getMap("", "", "", "", "", "", "",  "", "Y", ""));
			tableColumnSetting.put("writing_check_yn", objMap.getMap("", "", "", "", "", "", "",  "", "Y", ""));
			makeXML.setEmptyMsg("최근 선택한 학생에게 출제된 첨삭이 없습니다.");
			makeXML.setTableId("tbl_user_writing");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), writingInfo.getUserWritingHistory(academy_rawid, user_rawid, limit), "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("classhomework_detail_study"))
		{
			// The detail branches bypass MakeResultXML; the XML from SQLHomeworkInfo is handed
			// back as is.
			wrap.setXML(hwInfo.getClassHomeworkDetailStudy(req.getParameter("classhomework_rawid")));
		}
		else if(method.equals("userhomework_detail_study"))
		{
			wrap.setXML(hwInfo.getUserHomeworkDetailStudy(req.getParameter("userhomework_rawid")));
		}
		return wrap;
	}
}
