/*
 * Serves the AJAX calls of the page that picks textbooks for a class. The user type and academy id
 * come from the session, and SessionInfo is used instead when sitemap mode is "Y" and that object
 * exists. Requests with no user type, or a type other than A, AT or T, get an alert that sends the
 * opener to "/" and closes the window. Past that gate, the "method" parameter picks one branch. A
 * branch either writes the XML itself, hands off to SQLBookManager, SQLCompanyCount or SQLUseList,
 * or returns a script through MakeResultXML. A method value that matches no branch returns the
 * wrapper with no XML set.
 */
package com.garvetec.bizwork.ajax.academy;

import com.garvetec.bizwork.Message.AlertMessage;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookManager;
import com.garvetec.bizwork.ajax.academy.sql.SQLCompanyCount;
import com.garvetec.bizwork.ajax.academy.sql.SQLUseList;
import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 클래스별 교재 선정 관련 페이지 AJAX 처리
 *
 */
public class ClassBookManager implements AjaxCommand {

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		
		String user_type = (String)session.getAttribute("user_type");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		// SessionInfo replaces the plain session attributes only when both conditions hold;
		// otherwise the attributes read above stay in use.
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null){
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			user_type = sessionInfo.getUserType();
			academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
		}	
	
		MakeResultXML makeXML = new MakeResultXML(); 
		try {
			// The servlet API applies the request encoding only before parameters are first read,
			// so this must come before getParameter below. If it fails, the window closes after an
			// alert.
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			makeXML.setResultScript("opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,"내부 처리 중 오류가 발생하였습니다.");
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		
		String method = req.getParameter("method");
		// A null user_type means there is no logged-in user, so the opener is sent to the root
		// page.
		if(session == null || user_type == null) {
			makeXML.setResultScript("opener.location.href='/';\n self.close();");
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,AlertMessage.getNO_SESSION());
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		else {
			// Only these three user types may use this menu; every other type gets the not-usable
			// alert.
			if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")) {
				makeXML.setResultScript("opener.location.href='/';\n self.close();");
				makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT,"",null,AlertMessage.getNOT_USEABLE_MENU());
				wrap.setXML(makeXML.getResultXML());
				return wrap;
			}
		}
		// Only the user_use_list branch uses these table settings.
		LinkedHashMap<String,LinkedHashMap<String,String>> tableColumnSetting = new LinkedHashMap<String,LinkedHashMap<String,String>>();
		TableObjectMap objMap = new TableObjectMap();
		
		SQLBookManager bookList = new SQLBookManager();
		SQLSimpleSelect sSelect = new SQLSimpleSelect();
		// Writes the RESULT XML by hand with one CLASS_NAME and one GRADE_NAME element.
		if(method.equals("get_class_info")) {
			String class_rawid = req.getParameter("class_rawid");
			// An empty class_name is replaced by a fixed placeholder label, so the XML never
			// carries an empty name.
			String class_name = "".equals(req.getParameter("class_name"))?"신규생성":req.getParameter("class_name");
			String grade_cd = req.getParameter("grade_cd");
			
			StringBuilder xml = new StringBuilder();
			
			LinkedList<String> dataList = new LinkedList<String>();
			
			xml.append("<RESULT>\n");
			
			// A rawid of "" or "0" is a class not yet stored. The name comes from the request, and
			// the grade description is looked up in CODE_MST with category GRADE_CD and code
			// grade_cd. If nothing matches, a fixed "not set" label is used.
			if(class_rawid.equals("") || class_rawid.equals("0")) {// 클래스 정보가 없을때
				dataList.add("GRADE_CD");dataList.add(grade_cd);
				LinkedList rowset = sSelect.getRowset("CODE_MST","DESCRIPTION","CATEGORY = ? AND CODE = ? ","DESCRIPTION",dataList);
				xml.append("\t<CLASS_NAME>" + CommonUtil.replaceXMLEscape(String.valueOf(class_name)) + "</CLASS_NAME>\n");
				if(rowset.size() >0) {
					xml.append("\t<GRADE_NAME>" + ((LinkedHashMap)rowset.get(0)).get("description") + "</GRADE_NAME>\n");
				}
				else {
					xml.append("\t<GRADE_NAME>미설정</GRADE_NAME>\n");
				}
			}
			else {
				// The values are added in placeholder order, rawid first and then category. The
				// grade description is found by joining CODE_MST on the class's GRADE_CD.
				dataList.add(class_rawid);dataList.add("GRADE_CD");
				LinkedList rowset = sSelect.getRowset("CLASS_MST CM, CODE_MST CM2","CM.CLASS_NAME, CM2.DESCRIPTION","CM.RAWID = ? AND CM2.CATEGORY = ? AND CM2.CODE = CM.GRADE_CD ","CM.CLASS_NAME",dataList);
				if(rowset.size() >0) {
					xml.append("\t<CLASS_NAME>" + ((LinkedHashMap)rowset.get(0)).get("class_name") + "</CLASS_NAME>\n");
					xml.append("\t<GRADE_NAME>" + ((LinkedHashMap)rowset.get(0)).get("description") + "</GRADE_NAME>\n");
				}
				else {
					// If the class row is not found, both elements get a fixed error label.
					xml.append("\t<CLASS_NAME>조회 중 오류</CLASS_NAME>\n");
					xml.append("\t<GRADE_NAME>조회 중 오류</GRADE_NAME>\n");
				}
			}
			xml.append("</RESULT>\n");
			wrap.setXML(xml);
		}
		else if(method.equals("get_left_book_list")) {
			LinkedList<String> dataList = new LinkedList<String>();
			dataList.add(req.getParameter("class_rawid"));
			String exemption_list = req.getParameter("exemption_list");
			
			// Empty filters become "%" so they match everything. A search term is wrapped for LIKE
			// matching, e.g. "abc" becomes "%abc%"; only the emptiness test trims the term, and
			// the wrapped value is not trimmed.
			String company_cd = req.getParameter("company_cd").equals("")?"%":req.getParameter("company_cd");
			String company_search = req.getParameter("company_search").trim().equals("")?"%":"%" + req.getParameter("company_search") + "%";
			String class_rawid = req.getParameter("class_rawid");
			
			wrap.setXML(bookList.getLeftBookList(academy_rawid, class_rawid, exemption_list, company_cd, company_search));
		} else if(method.equals("get_right_book_list")) {
			String class_rawid = req.getParameter("class_rawid");
			// An empty selection becomes "0", so the book list passed to the query is never empty.
			String selected_book_list = req.getParameter("selected_book_list").equals("")?"0":req.getParameter("selected_book_list");
			String selected_book_period = req.getParameter("selected_book_period");
			String end_search_from_dt = req.getParameter("end_search_from_dt");
			String end_search_to_dt = req.getParameter("end_search_to_dt");
			wrap.setXML(bookList.getRightBookList(academy_rawid, class_rawid, selected_book_list,selected_book_period, end_search_from_dt, end_search_to_dt));
		}
		else if(method.equals("check_company_cnt")) {
			SQLCompanyCount companyCnt = new SQLCompanyCount();
			// Each comma-separated entry looks like "id;extra", and only the part before the first
			// ';' is kept. For example, "12;x,15;y" builds ",12,15", and substring(1) then gives
			// "12,15". Empty input becomes "0" and yields "0".
			String right_lists = req.getParameter("right_list").equals("")?"0":req.getParameter("right_list");
			String right_list = "";
			for(int i = 0; i < right_lists.split(",").length; i++){
				right_list += "," + right_lists.split(",")[i].split(";")[0];
			}
			right_list = right_list.substring(1);
			String company_cnt = companyCnt.getBillCompanyCnt(right_list);
			String script = "";
			// Writes the count into the page element named by resultObjectName. Both values are
			// passed through escapeJs.
			script = "document.getElementById('"+escapeJs(req.getParameter("resultObjectName"))+"').innerText=\""+escapeJs(company_cnt)+"\";\n";
			// company_cnt must be an integer string, or parseInt throws. Above 3 publishers, an
			// alert about extra charges and the limit of 5 is added.
			if(Integer.parseInt(company_cnt) > 3){
				script = script.concat("alert('학급당 출판사는 최대 5개까지 설정할 수 있습니다.\\n4개 이상의 출판사가 설정될 경우 추가요금이 발생하며 \\n현재 "+company_cnt+"개가 설정 되었고, 최대 5개까지 설정할 수 있습니다.');");
			}
			makeXML.setResultScript(script);
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, "", null, "");
			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("user_use_list")) {
			String user_list = req.getParameter("use_list");
			String temp_book_list = req.getParameter("right_list");
			String book_list = "";
			String class_rawid = req.getParameter("class_rawid") == null ? "" : req.getParameter("class_rawid");
			String multiClass = req.getParameter("multiClass");
			// This is the same id extraction as in check_company_cnt, except that "0" is passed on
			// unchanged. Here an empty right_list is not changed to "0".
			if(!temp_book_list.equals("0")){
				for(int i = 0; i < temp_book_list.split(",").length; i++){
					book_list += "," + temp_book_list.split(",")[i].split(";")[0];
				}
				book_list  = book_list.substring(1);
			}
			else {
				book_list = temp_book_list;
			}

			SQLUseList useList = new SQLUseList();
			tableColumnSetting.put("user_name",	objMap.getMap("","","","","","","","","Y","")); 			// 교사/조교명
			tableColumnSetting.put("class_cnt",	objMap.getMap("","","","","","","","","Y","")); 			// 클래스수
			tableColumnSetting.put("company_cnt",	objMap.getMap("","","","","","","","","Y","")); 	// 출판사 중복개수
			tableColumnSetting.put("accrued_cnt",	objMap.getMap("","","","","","","","","Y","")); 	// 누적 부과수
			
			makeXML.setTableId("use_use_list");
			makeXML.setTableInnerEvent(tableColumnSetting);
			// The row list from getUseList is rendered as table "use_use_list" inside div
			// "div_user_use_lsit".
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE,"div_user_use_lsit",useList.getUseList(user_list,class_rawid, multiClass,book_list,academy_rawid),"");
			wrap.setXML(makeXML.getResultXML());
		} else if(method.equals("set_session_period")) {
			// checkPartnerCount returns a count as a string. Above 5, the popup stays open with an
			// alert. Otherwise the display lists and the raw right_list are copied into the
			// opener's fields, and the popup closes.
			String select_cnt = bookList.checkPartnerCount(academy_rawid, req.getParameter("class_rawid"), req.getParameter("right_list"), req.getParameter("user_list"), req.getParameter("multiClass"));
			String company_list = req.getParameter("disp_company_list"),
				   book_list 	= req.getParameter("disp_book_list");
			if(Integer.parseInt(select_cnt) > 5){
				makeXML.setResultScript("alert('출판사가 5개를 초과해서 지정되는 학생이 있습니다.\\n" + 
						" 학생당 최대 사용가능한 출판사는 5개입니다.');");
			}else{
				makeXML.setResultScript("opener.document.getElementById('company_list').innerText=\"" + escapeJs(company_list) + "\"; " +
										"opener.document.getElementById('book_list').innerText=\"" + escapeJs(book_list) + "\"; " +
										"opener.document.getElementById('book_rawid').value=\"" + escapeJs(req.getParameter("right_list")) + "\"; " +
										"self.close();");				
			}
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, "", null, "");
			wrap.setXML(makeXML.getResultXML());
		} else if(method.equals("save_class_book_link")) {
			// This runs the same check with an empty user list. A script is set only when the
			// count exceeds 5.
			String select_cnt = bookList.checkPartnerCount(academy_rawid, req.getParameter("class_rawid"), req.getParameter("right_list"), "", req.getParameter("multiClass"));
			if(Integer.parseInt(select_cnt) > 5){
				makeXML.setResultScript("alert('출판사가 5개를 초과해서 지정되는 학생이 있습니다.\\n "+
												"학생당 최대 사용가능한 출판사는 5개입니다.');");
			}
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT,null,null,null);
			wrap.setXML(makeXML.getResultXML());
		}
		return wrap;
	}

	private static String escapeJs(String value) {
		if(value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append('\\').append('u').append(String.format("%04x", (int)c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
