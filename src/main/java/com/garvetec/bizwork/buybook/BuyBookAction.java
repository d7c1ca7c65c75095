/*
 * Serves the book-purchase screens from one command: the method request parameter picks a branch,
 * and each branch reads its own parameters, queries BuyBookDAO or ClassDAO through a DAManager
 * opened on the configured database, and writes the rows back as hand-built XML through
 * ResponseWriter. The logged-in user's rawid, academy_rawid and user_type come from the session
 * and scope the queries. Only approve_main instead stores its rows on the request and forwards to
 * a JSP; every other branch writes the response itself and returns the forward without setting a
 * URL.
 */
package com.garvetec.bizwork.buybook;

import com.garvetec.bizwork.DAO.BuyBookDAO;
import com.garvetec.bizwork.DAO.ClassDAO;
import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BuyBookAction implements Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {		
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		// These session attributes must be present, and the first two must hold integer text, or
		// this throws before any branch runs.
		int user_rawid = Integer.parseInt(session.getAttribute("rawid").toString());
		int academy_rawid = Integer.parseInt(session.getAttribute("academy_rawid").toString());		
		String user_type = session.getAttribute("user_type").toString();
		
		
		// The method parameter must be present; branches are chosen by exact, case-sensitive
		// match, and a value matching none writes nothing and returns the untouched forward.
		String method = req.getParameter("method");
		
		// A fresh DAManager and DAO are built for each request and shared by whichever branch
		// runs; ClassDAO below reuses the same manager.
		DAManager das = new DAManager(AppConfig.getInstance().getDBName());
		BuyBookDAO buybookDAO = new BuyBookDAO(das);
		
		ResponseWriter resWriter = new ResponseWriter();
		StringBuilder content = new StringBuilder();
		
		if(method.equals("get_purchase_list")) {
			
			String purchase_type = req.getParameter("purchase_type");
			String class_running_type = req.getParameter("class_running_type");
			String search_book_name = req.getParameter("search_book_name");
			
			
			LinkedList<Object> rowset = (LinkedList<Object>) buybookDAO.getUserPurchaseList(user_rawid, purchase_type, class_running_type, search_book_name);
			LinkedHashMap<Object, Object> temp;
			
			// Each DAO row is a LinkedHashMap keyed by column name; text columns go through
			// replaceXMLEscape, while ids, dates and states are written raw.
			content.append("<RESULT>\n");
			for(int i=0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				
				content.append("	<ROW>\n");
				// Rows are numbered in reverse, so three rows show 3, 2, 1.
				content.append("		<NO>"+ (rowset.size()-i) +"</NO>\n");
				content.append("		<CLASS_NAME>" + CommonUtil.replaceXMLEscape(String.valueOf(temp.get("class_name"))) +"</CLASS_NAME>\n");
				// The <br /> is written unescaped, so it lands as a markup element between the two
				// escaped names inside one element.
				content.append("		<BOOK_SERIES>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("book_name"))) + " / <br />"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("series_name"))) +"</BOOK_SERIES>\n");
				content.append("		<PARTNER>" + CommonUtil.replaceXMLEscape(String.valueOf(temp.get("company_name"))) + "</PARTNER>\n");
				content.append("		<START_DT>" + temp.get("start_dt") + "</START_DT>\n");
				content.append("		<RUN_STATE>" + temp.get("running_state") + "</RUN_STATE>\n");
				content.append("		<BUY_DT>" + temp.get("buy_dt") + "</BUY_DT>\n");
				content.append("	</ROW>\n");
			
			}
			content.append("</RESULT>\n");
			resWriter.writeResponse(res, content);
				
		}else if(method.equals("get_class_list")) {
			
			ClassDAO classDAO = new ClassDAO(das);
			// The class list is filtered by the academy, the user's type and the user's rawid, all
			// taken from the session.
			LinkedList<Object> rowset = (LinkedList<Object>) classDAO.getClassList(academy_rawid, user_type, user_rawid);
			
			LinkedHashMap<Object, Object> temp;
			
			content.append("<RESULT>\n");
			for(int i=0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				
				content.append("	<ROW>\n");
				content.append("		<RAWID>"+ temp.get("rawid") +"</RAWID>\n");
				content.append("		<CLASS_NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("class_name"))) +"</CLASS_NAME>\n");
				content.append("	</ROW>\n");
			}
			content.append("</RESULT>\n");
			resWriter.writeResponse(res, content);
		}else if(method.equals("get_data")) {
			
			String select_class_rawid = req.getParameter("select_class_rawid");
			// voidNull is applied to the three search fields only; view_type and buy_yn are passed
			// on exactly as received.
			String student_search_option = CommonUtil.voidNull(req.getParameter("student_search_option"));
			String user_search_word = CommonUtil.voidNull(req.getParameter("user_search_word"));
			String search_book_name = CommonUtil.voidNull(req.getParameter("txt_search_book_name"));
			String view_type = req.getParameter("view_type");
			String buy_yn = req.getParameter("buy_yn");
			
			
			
			LinkedList<Object> result = (LinkedList<Object>) buybookDAO.getData(select_class_rawid, student_search_option, user_search_word, search_book_name, view_type, buy_yn );
			
			LinkedHashMap<Object, Object> temp;
			
			content.append("<RESULT>\n");
			
			for(int i =0; i < result.size(); i++) {
				temp = (LinkedHashMap) result.get(i);
				
				content.append("	<ROW>\n");
				content.append("		<RAWID>"+ temp.get("rawid") +"</RAWID>\n");
				content.append("		<CLASS_RAWID>"+ temp.get("class_rawid") +"</CLASS_RAWID>\n");
				content.append("		<CLASS_NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("class_name"))) +"</CLASS_NAME>\n");
				content.append("		<BOOK_RAWID>"+ temp.get("book_rawid") +"</BOOK_RAWID>\n");
				content.append("		<BOOK_NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("book_name"))) +"</BOOK_NAME>\n");
				content.append("		<SERIES_NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("series_name"))) +"</SERIES_NAME>\n");
				content.append("		<NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("name"))) +"</NAME>\n");
				content.append("		<START_DT>"+ temp.get("start_dt") +"</START_DT>\n");
				content.append("		<END_DT>"+ temp.get("end_dt") +"</END_DT>\n");
				content.append("		<MEMBER_RAWID>"+ temp.get("member_rawid") +"</MEMBER_RAWID>\n");
				content.append("		<MEMBER_NAME>"+ CommonUtil.replaceXMLEscape(String.valueOf(temp.get("member_name"))) +"</MEMBER_NAME>\n");
				content.append("		<USER_ID>"+ temp.get("user_id") +"</USER_ID>\n");
				content.append("		<BUY_YN>"+ temp.get("buy_yn") +"</BUY_YN>\n");
				content.append("		<CLASS_MERGE_COUNT>"+ temp.get("class_merge_count") +"</CLASS_MERGE_COUNT>\n");
				content.append("		<RUNNING_STATE>"+ temp.get("running_state") +"</RUNNING_STATE>\n");
				content.append("		<BUY_CD>"+ temp.get("buy_cd") +"</BUY_CD>\n");
				
				// view_type decides which merge count is sent: "view_by_book" adds
				// BOOK_MERGE_COUNT, any other value adds USER_MERGE_COUNT, so view_type must be
				// non-null.
				if(view_type.equals("view_by_book")) {
					content.append("		<BOOK_MERGE_COUNT>"+ temp.get("book_merge_count") +"</BOOK_MERGE_COUNT>\n");
				}else {
					content.append("		<USER_MERGE_COUNT>"+ temp.get("user_merge_count") +"</USER_MERGE_COUNT>\n");
				}
				
				content.append("	</ROW>\n");
			}
			
			content.append("</RESULT>\n");
			resWriter.writeResponse(res, content);
			
		} else if(method.equals("book_confirm")) {
			String select_data = req.getParameter("select_data");
			String buy_cd = req.getParameter("buy_cd");
			
			// The DAO's return value is appended as-is, so whatever text it builds is the whole
			// response body.
			content.append(buybookDAO.purchaseConfirm(academy_rawid, select_data, buy_cd));
			resWriter.writeResponse(res, content);
			
		} else if(method.equals("book_cancel")) {
			String select_data = req.getParameter("select_data");
			
			// Cancel takes no buy_cd, only the academy and the selected data string.
			content.append(buybookDAO.purchaseCancel(academy_rawid, select_data));
			resWriter.writeResponse(res, content);
			
		} else if(method.equals("purchase_history")) {
			String search_date = req.getParameter("search_date");
			
			// The rating query runs first, and its columns are written as top-level elements
			// before any ROW, one set per rating row.
			LinkedList<Object> ratingResult = (LinkedList<Object>) buybookDAO.monthlyPurchaseRate(academy_rawid, search_date);
			
			LinkedList<Object> historyResult = (LinkedList<Object>) buybookDAO.purchaseHistory(academy_rawid, search_date);
			
			LinkedHashMap<Object, Object> temp;
			
			content.append("<RESULT>\n");
			
			for(int i=0; i < ratingResult.size(); i++) {
				temp = (LinkedHashMap) ratingResult.get(i);
				
				content.append("	<BUY_COUNT>" + temp.get("buy_count") + "</BUY_COUNT>\n");
				content.append("	<TOTAL_COUNT>" + temp.get("total_count") + "</TOTAL_COUNT>\n");
				content.append("	<AA_COUNT>" + temp.get("aa_count") + "</AA_COUNT>\n");
				content.append("	<EA_COUNT>" + temp.get("ea_count") + "</EA_COUNT>\n");
				content.append("	<RATING>" + temp.get("rating") + "</RATING>\n");
				
			}
			
			for(int i=0; i < historyResult.size(); i++) {
				temp = (LinkedHashMap) historyResult.get(i);
				
				content.append("	<ROW>\n");
				// Here toString() is called directly, so book_name and company_name must not be
				// null in these rows.
				content.append("		<BOOK_NAME>"+ CommonUtil.replaceXMLEscape(temp.get("book_name").toString()) +"</BOOK_NAME>\n");
				content.append("		<COMPANY_NAME>" + CommonUtil.replaceXMLEscape(temp.get("company_name").toString()) +"</COMPANY_NAME>\n");
				content.append("		<ESSENTIAL_NAME>" + temp.get("essential_name") + "</ESSENTIAL_NAME>\n");
				// The aa_buy_count column is sent as MANUAL_BUY_COUNT and total_count as
				// BOOK_TOTAL_COUNT.
				content.append("		<MANUAL_BUY_COUNT>" + temp.get("aa_buy_count") + "</MANUAL_BUY_COUNT>\n");
				content.append("		<USER_BUY_COUNT>" + temp.get("user_buy_count") + "</USER_BUY_COUNT>\n");
				content.append("		<BOOK_TOTAL_COUNT>" + temp.get("total_count") + "</BOOK_TOTAL_COUNT>\n");
				content.append("		<BOOK_RATING>" + temp.get("rating") + "</BOOK_RATING>\n");
				content.append("	</ROW>\n");
			}
			content.append("</RESULT>\n");
			resWriter.writeResponse(res, content);
			
		} else if(method.equals("approve_main")) {
			//책을 구입해준 갯수를 보여줌...
			
			
			String searchDate = CommonUtil.voidNull(req.getParameter("searchDate"));
			
			ServerTime st = new ServerTime();		
			String year = Integer.toString(st.getCurrentYear());
			String month = st.getCurrentMonthByString();
			// When searchDate is empty after voidNull, it becomes the current year followed by
			// ServerTime's month string.
			if(searchDate.isEmpty()) {
				searchDate = year + month;
			}
			
			LinkedList<Object> result = (LinkedList<Object>) buybookDAO.approveMain(academy_rawid, searchDate);
			
			// The rows reach the JSP as the request attribute list; the forward is marked
			// non-redirect below so that request is kept, and the chosen searchDate also travels
			// in the URL.
			req.setAttribute("list", result);
			
			forward.setRedirect(false);
			forward.setURL("/buy_book/academy/approve_1.jsp?searchDate="+searchDate);
			
		}
		
		// For every branch except approve_main the response has already been written, and the
		// returned forward carries no URL.
		return forward;
	} 

}
