/*
 * Answers the AJAX calls of the second homework-setup step, which lists books, lists the contents
 * of a book, rebuilds the list of chosen contents and previews one content item. Each call passes
 * the same gates in order: a session user type, UTF-8 request decoding and a homeworkMap left in
 * the session by earlier steps. The "method" parameter then picks a branch. Each table branch
 * fills a LinkedHashMap of column settings from TableObjectMap, hands it to MakeResultXML with a
 * table id and the query result, and stores the generated XML in the returned AjaxWrapper.
 */
package com.garvetec.bizwork.ajax.homework;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.homework2.sql.SQLBookInfo;
import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 2단계 교재검색 및 컨텐츠 AJAX 포장자
 */
public class SetHomeworkStep2 implements AjaxCommand {
	/**
	 * Every failed gate returns at once with a script reply that sends the opener window to the
	 * site root and closes the popup. Success returns the wrapper filled by the matching branch.
	 */
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		Object userTypeAttr = session.getAttribute("user_type");
		String user_type = (userTypeAttr == null ? null : userTypeAttr.toString());
		Object academyRawidAttr = session.getAttribute("academy_rawid");
		String academy_rawid = (academyRawidAttr == null ? null : academyRawidAttr.toString());
		// In sitemap mode the user type and academy id come from SessionInfo, with its int
		// attached rawid turned into a string. If SessionInfo is missing, the plain session
		// attributes read above stay in force.
		if((AppConfig.getInstance().getSitemapYN()).equals("Y") && session.getAttribute("sessionInfo") != null) {
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			user_type = sessionInfo.getUserType();
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}
		/**
		 * 사용자 정의 객체 생성
		 */
		MakeResultXML makeXML = new MakeResultXML();

		// A missing user type is treated as a lost session, so the reply carries the no-session
		// alert and no request parameter is read.
		if (user_type == null) {
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		// The encoding has to be set before the first getParameter call, because the servlet API
		// ignores it after parameters are parsed. Later calls would otherwise decode non-ASCII
		// values with the container default.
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
		// homeworkMap carries state between the setup steps. Both list branches read its
		// class_rawid entry, so that entry has to be present, not only the map.
		LinkedHashMap<String, Object> homeworkMap = (LinkedHashMap<String, Object>)session.getAttribute("homeworkMap");
		LinkedHashMap<String, LinkedHashMap<String, String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		TableObjectMap objMap = new TableObjectMap();
		if (homeworkMap == null) {
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, AlertMessage.getOCCUR_ERROR());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}

		// A method value that matches no branch leaves the wrapper without any XML set.
		if (method.equals("get_book_list")) {
			String class_homework_rawid = req.getParameter("class_homework_rawid");
			String user_homework_rawid = req.getParameter("user_homework_rawid");
			String division_cd = req.getParameter("division_cd");
			String study_cd = req.getParameter("study_cd");
			// An absent select_book is sent to the query as "0".
			String select_book = (req.getParameter("select_book") == null ? "0" : req.getParameter("select_book"));
			SQLBookInfo bookInfo = new SQLBookInfo();

			// The column map is keyed by result column name. LinkedHashMap keeps the put order, so
			// the checkbox settings come first. The book checkbox script chains check_only_one
			// with get_contents_list, the same method name handled by the next branch.
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "book_rawid", "rawid", "common.check_only_one('book_rawid', this); get_contents_list();", "", "", "", "", "N", ""));
			tableColumnSetting.put("step2_book_name", objMap.getMap("", "", "", "", "", "", "", "", "Y", ""));
			tableColumnSetting.put("cw_level_cd", objMap.getMap("", "", "", "", "", "", "", "", "Y", ""));
			makeXML.setTableId("tbl_book_list");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// resultObject from the request names the client element that receives the table. The
			// book query combines the academy id, the class from homeworkMap and the request
			// filters.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), bookInfo.getBookList(academy_rawid, homeworkMap.get("class_rawid").toString(), class_homework_rawid, user_homework_rawid, select_book, division_cd, study_cd), "");
			wrap.setXML(makeXML.getResultXML());
		} else if (method.equals("get_contents_list")) {
			SQLContentsInfo contentsInfo = new SQLContentsInfo();

			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "contents_rawid", "rawid", "", "", "changeAllCheck('contents_rawid','unit_all_check')", "", "", "N", ""));
			tableColumnSetting.put("step2_title", objMap.getMap("", "", "", "", "rawid", "view_script(this)", "line_over('tbl_contents_list', this)", "line_out('tbl_contents_list', this)", "Y", ""));
			tableColumnSetting.put("past_set_yn", objMap.getMap("", "", "", "", "rawid", "view_script(this)", "line_over('tbl_contents_list', this)", "line_out('tbl_contents_list', this)", "Y", ""));
			makeXML.setTableId("tbl_contents_list");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// not_in_list is passed through untouched, alongside the chosen book and the class
			// from homeworkMap.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), contentsInfo.getContentsList(req.getParameter("book_rawid"), homeworkMap.get("class_rawid").toString(), req.getParameter("not_in_list")), "");
			wrap.setXML(makeXML.getResultXML());
		} else if (method.equals("refresh_select_list")) {
			SQLContentsInfo contentsInfo = new SQLContentsInfo();

			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "right_content_rawid", "rawid", "", "", "changeAllCheck('right_content_rawid','home_all_check')", "", "", "N", ""));
			tableColumnSetting.put("step2_book_name2", objMap.getMap("", "", "", "", "", "", "", "", "Y", ""));
			tableColumnSetting.put("step2_title2", objMap.getMap("", "", "", "", "", "", "", "", "Y", ""));
			makeXML.setTableId("tbl_right_content");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// The right-hand table is rebuilt only from the right_list parameter, with an empty
			// string as the second query argument.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), contentsInfo.getRefreshSelectedList(req.getParameter("right_list"), ""), "");
			wrap.setXML(makeXML.getResultXML());
		} else if (method.equals("preview")) {
			String contents_rawid = req.getParameter("contents_rawid");
			SQLContentsInfo contentsInfo = new SQLContentsInfo();
			// Preview skips MakeResultXML and puts the XML from SQLContentsInfo straight into the
			// wrapper.
			wrap.setXML(contentsInfo.getSelectContentsPreview(contents_rawid));
		}

		return wrap;
	}
}
