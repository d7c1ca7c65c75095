/*
 * Serves AJAX requests for assigning users to a class and their homework. It first takes the
 * caller's user type, academy id and user id from the session, and takes them from SessionInfo
 * instead when the sitemap setting is "Y". A missing session or a user type other than A, AT or T
 * gets an alert result and nothing more. Otherwise the "method" parameter picks one of four
 * branches. The two list branches describe the table columns and let MakeResultXML render rows
 * from SQLUserManager2. The two homework branches delegate to SQLClassHomeworkManager.
 */
package com.garvetec.bizwork.ajax.academy;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.academy.sql.SQLClassHomeworkManager;
import com.garvetec.bizwork.ajax.academy.sql.SQLUserManager2;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClassUserManager implements AjaxCommand {
	public ClassUserManager() {
		super();
	}

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();

		String user_type=(String)session.getAttribute("user_type");
		String academy_rawid=(String)session.getAttribute("academy_rawid");
		String user_rawid=(String)session.getAttribute("user_rawid");

		// SessionInfo holds the ids as ints, so they are turned into Strings to match the session
		// attributes they replace.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null)
		{
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			
			user_type = sessionInfo.getUserType();
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
		}		
		
		MakeResultXML makeXML = new MakeResultXML();
		
		// Character Set 변경
		try{
			// The encoding must be set before any request parameter is read, or it has no effect
			// on decoding; on failure the script sends the opener window to the root and closes
			// this one.
			req.setCharacterEncoding("UTF-8");
		} catch (Exception e){
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT, "", null, AlertMessage.getOCCUR_ERROR());
			wrap.setXML(makeXML.getResultXML());			
			return wrap;
		}		
		
		// A null user type means there is no login, so the reply uses the same redirect-and-close
		// script with the no-session message.
		if(user_type == null){
			makeXML.setResultScript("opener.location.href='/'; self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT, "", null, AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());			
			return wrap;
		}
		
		// 유저 타입 체크 for security
		if(user_type.equals("A")||user_type.equals("AT")||user_type.equals("T")){
			
		} else {
			// Other user types get only the alert, with no redirect script, so the window stays
			// open.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT, "", null, "사용할 수 없는 메뉴입니다.");
			wrap.setXML(makeXML.getResultXML());			
			return wrap;			
		}		
		
		String method = req.getParameter("method");
		TableObjectMap objMap = new TableObjectMap();
		SQLUserManager2 userMgr = new SQLUserManager2();
		
		// LinkedHashMap keeps insertion order, so the put order in each branch is the order the
		// column settings reach setTableInnerEvent.
		LinkedHashMap<String, LinkedHashMap<String, String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String, String>>();		
		
		// 클래스 유저 목록
		if(method.equals("academy_user_list")){
			String grade_cd = "";
			// The default "%" matches everything; a non-empty search text such as "kim" becomes
			// "%kim%".
			String search_text = "%";
			String search_type=req.getParameter("search_type");
			if(!req.getParameter("search_text").equals("")){
				search_text = "%" + req.getParameter("search_text") + "%";
			}
			
			// grade_cd stays "" when search_grade is absent.
			if(req.getParameter("search_grade") != null) {
				grade_cd = req.getParameter("search_grade");
			}
			
			// The left table's rawid entry is set up as a "checkbox" named left_user_rawid whose
			// handler passes the left header checkbox id to changeAllCheck.
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "left_user_rawid", "rawid", "", "", "changeAllCheck('left_user_rawid' , 'user_all_check_left')", "", "", "N", "") );
			tableColumnSetting.put("user_name", objMap.getMap("", "", "", "", "", "", "", "", "Y", "") );
			tableColumnSetting.put("class_cnt", objMap.getMap("hidden", "class_cnt", "class_cnt", "", "", "", "", "", "Y", "") );
			tableColumnSetting.put("now_use_cnt", objMap.getMap("", "", "", "", "", "", "", "", "Y", "") );
			tableColumnSetting.put("use_cnt", objMap.getMap("", "", "", "", "", "", "", "", "Y", "") );
			makeXML.setTableId("tbl_left");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// The left rows come from the search filters together with the currently selected,
			// class and right-side user lists from the request.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObjectName"), userMgr.getLeftUserList(academy_rawid, req.getParameter("selected_user_list"), req.getParameter("class_rawid"), req.getParameter("right_user_list"), search_type, search_text, grade_cd), "");
			wrap.setXML(makeXML.getResultXML());
		} else if ( method.equals("right_list")) {
			
			// The right table uses the same keys with right-side names, makes user_name and
			// now_use_cnt "hidden" entries and hooks now_use_cnt to view_company_list.
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "right_user_rawid", "rawid", "", "", "changeAllCheck('right_user_rawid' , 'user_all_check_right')", "", "", "N", "") );
			tableColumnSetting.put("user_name", objMap.getMap("hidden", "user_name", "user_name", "", "", "", "", "", "Y", "") );
			tableColumnSetting.put("class_cnt", objMap.getMap("", "", "", "", "", "", "", "", "Y", "") );
			tableColumnSetting.put("now_use_cnt", objMap.getMap("hidden", "now_use_list", "now_use_list", "", "", "view_company_list(this)", "", "", "Y", "") );
			tableColumnSetting.put("use_cnt", objMap.getMap("", "", "", "", "", "", "", "", "Y", "") );
			makeXML.setTableId("tbl_right");
			makeXML.setTableInnerEvent(tableColumnSetting);
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObjectName"), userMgr.getRightUserList(academy_rawid, req.getParameter("user_list"), req.getParameter("class_rawid"), req.getParameter("select_book_rawid"), req.getParameter("multi_yn")), "");
			wrap.setXML(makeXML.getResultXML());
		}else if ( method.equals("classhomework_mgr")){				//클래스
			SQLClassHomeworkManager classHomeworkMgr = new SQLClassHomeworkManager();
			 
			// Org code SR or SC with franchise code N selects the "Ys" list variant; every other
			// configuration uses the default one.
			if ((AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N")) || (AppConfig.getInstance().getOrgCd().equals("SC") && AppConfig.getInstance().getFranchiseCd().equals("N")) )
				wrap.setXML(classHomeworkMgr.makeClassHomeworkListYs(academy_rawid, req.getParameter("class_rawid") , req.getParameter("user_list")));
			else
				wrap.setXML(classHomeworkMgr.makeClassHomeworkList(academy_rawid, req.getParameter("class_rawid") , req.getParameter("user_list")));
		}else if( method.equals("save_class_homework")){
			SQLClassHomeworkManager classHomeworkMgr = new SQLClassHomeworkManager();
			StringBuilder xml = new StringBuilder();
			
			// The Ys save takes only the user and homework lists, while the default save gets the
			// whole request, response and academy id; both wrap the returned code in
			// RESULT/RESULT_CODE.
			if ((AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N")) || (AppConfig.getInstance().getOrgCd().equals("SC") && AppConfig.getInstance().getFranchiseCd().equals("N")) )
			{
				xml.append("<RESULT>\n");
				xml.append("\t<RESULT_CODE>");
				xml.append( classHomeworkMgr.setClassHomeworkYs(req.getParameter("user_list") , req.getParameter("homework_list")));
				xml.append("</RESULT_CODE>\n");	
				xml.append("</RESULT>\n");			
				wrap.setXML(xml);
			}else{
				xml.append("<RESULT>\n");
				xml.append("\t<RESULT_CODE>");
				xml.append( classHomeworkMgr.setClassHomework(req, res, academy_rawid));
				xml.append("</RESULT_CODE>\n");	
				xml.append("</RESULT>\n");			
				wrap.setXML(xml);
			}
		}
		// A method value that matches no branch returns the wrapper with no XML set.
		return wrap;
	}

}
