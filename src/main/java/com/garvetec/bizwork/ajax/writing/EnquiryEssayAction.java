/*
 * Serves the essay enquiry screen over AJAX in three ways: it lists writings as a table, returns
 * one writing's detail, or lists users for a writing, each as XML in an AjaxWrapper. It resolves
 * the user type from the session, preferring the SessionInfo object, and rejects the request when
 * none is found. It then branches on the "method" parameter. The list branch builds a per-column
 * setting map with TableObjectMap and hands it to MakeResultXML with table id "tbl_writing_result"
 * before setting the rows. The other two branches return XML built entirely by their SQL helpers.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.SQLCommonWritingUserList;
import com.garvetec.bizwork.ajax.writing.sql.SQLDetailView;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingEnquiry;
import com.garvetec.core.session.SessionInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * 서술형 에세이 문의하기 관련 클래스
 *
 */
public class EnquiryEssayAction implements AjaxCommand  {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		HttpSession session = req.getSession();
		SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");

		String user_type = "";

		if(session != null) {
			user_type = (String)session.getAttribute("user_type");
		}
		// A SessionInfo object, when present, overrides the plain "user_type" attribute even if
		// that attribute is set.
		if(sessionInfo != null) {
			SessionInfo info = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			user_type = info.getUserType();
		}

		// Null here means neither source supplied a type; the script alerts, sends the opener
		// window to the site root and closes this popup.
		if(user_type == null){
			makeXML.setResultScript("alert('로그인을 해야 이용할 수 있습니다');\n"
			                      + " opener.location.href='/';\n"
			                      + " self.close();");

			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, "");
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}

		String method = req.getParameter("method");
		LinkedHashMap<String, LinkedHashMap<String,String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String,String>>();
		TableObjectMap objMap = new TableObjectMap();


		if(method.equals("enquiry_list")) {
			SQLWritingEnquiry writingEnquiry = new SQLWritingEnquiry();
			// The four filter parameters go straight to the query helper as strings, and the rows
			// come back as an untyped LinkedList.
			LinkedList rowset = writingEnquiry.getWritingEnquiry(req.getParameter("class_list")
			                                                   , req.getParameter("enquiry_dt")
			                                                   , req.getParameter("period_type")
			                                                   , req.getParameter("order"));

			// LinkedHashMap keeps insertion order, so the column settings are iterated in the
			// order they are put here. The rawid column alone is set up with "checkbox",
			// "writing_rawid" and "N"; every other column passes "rawid", "row_over(this)" and
			// "Y".
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "writing_rawid", "rawid",
					                                           "", "", "", "", "", "N", ""));

			tableColumnSetting.put("class_name",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("subject_dt",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("save_type",   objMap.getMap("", "", "",
					                                            "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("writing_type_name",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("book_name",   objMap.getMap("", "", "",
					                                            "", "rawid", "", "row_over(this)", "", "Y", ""));

			// writing_title is the only column that also passes "show_user_list(this)".
			tableColumnSetting.put("writing_title",   objMap.getMap("", "", "",
					                                           "", "rawid", "show_user_list(this)", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("writing_rate",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("writing_check_rate",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			tableColumnSetting.put("rewriting_rate",   objMap.getMap("", "", "",
					                                           "", "rawid", "", "row_over(this)", "", "Y", ""));

			makeXML.setTableId("tbl_writing_result");
			makeXML.setTableInnerEvent(tableColumnSetting);

			// The name of the target page object comes from the "resultObjectName" request
			// parameter.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObjectName"), rowset, "");
			wrap.setXML(makeXML.getResultXML());

		}
		else if(method.equals("detail_view")) {
			SQLDetailView detailView = new SQLDetailView();
			wrap.setXML(detailView.getWritingDetail(req.getParameter("writing_rawid")));
		}
		else if(method.equals("get_commom_user_list")) {
			SQLCommonWritingUserList commonWritingUserList = new SQLCommonWritingUserList();
			wrap.setXML(commonWritingUserList.getCommonUserList(req.getParameter("writing_type"), req.getParameter("writing_rawid")));
		}

		return wrap;
	}

}
