/*
 * Answers book-purchase AJAX requests by branching on the "method" request parameter into one of
 * five cases, each calling SQLBookManager and appending to one StringBuilder. The listing cases
 * turn each result row, a LinkedHashMap keyed by lowercase column name, into HTML table rows. The
 * action cases emit a JavaScript alert followed by get_list() so the page reloads its list.
 * Whatever was built goes into the returned AjaxWrapper through setXML, so a method matching no
 * case yields an empty body.
 */
package com.garvetec.bizwork.ajax.book;

import com.garvetec.bizwork.ajax.book.sql.SQLBookManager;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BookManager implements AjaxCommand {
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		StringBuilder sb = new StringBuilder();
		
		String method = req.getParameter("method");
		
		SQLBookManager bookMgr = new SQLBookManager();
		// Formats with the default locale's grouping, so under an English locale 12000 is written
		// as 12,000.
		NumberFormat formatter = NumberFormat.getNumberInstance(); 
		
		if (method.equals("get_buy_book_list")) {
			String period = req.getParameter("period");
			String status = req.getParameter("status");
			String company_cd = req.getParameter("company_cd");
			
			LinkedList<Object> rowset = bookMgr.getBuyBookList(period, status, company_cd);
			
			// Holds the order id whose shared cells were last written; grouping works only when
			// all rows of one order arrive next to each other.
			String tLGD_OID = "";
			
			sb.append("<table id='tbl_content' width='1020' cellpadding='0' cellspacing='0'>\n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				sb.append("	<tr>\n");
				
				// The first row of an order writes the order-level cells with rowspan set to
				// "merge", the per-order row count from SQL. For example, an order of 3 books
				// spans 3 rows, and the next 2 rows add only the five book cells in the else
				// branch.
				if (!tLGD_OID.equals(temp.get("lgd_oid"))) {
					String checkboxControl = "";
					
					// Deleted or already paid orders get a disabled checkbox, so they cannot be
					// ticked for manual confirmation.
					if ((temp.get("del_yn")).equals("Y") || (temp.get("pay_yn")).equals("Y")) {
						checkboxControl = "disabled";
					}
					
					sb.append("		<td width='40' rowspan='" + temp.get("merge") + "'><input type='checkbox' id='lgd_oid' name='lgd_oid' value='"+ temp.get("lgd_oid") +"' " + checkboxControl + " /></td>\n");
					sb.append("		<td width='130' rowspan='" + temp.get("merge") + "'>" + temp.get("academy_info") + "</td>\n");
					sb.append("		<td width='100' rowspan='" + temp.get("merge") + "'>" + temp.get("president") + "</td>\n");
					sb.append("		<td width='120'>" + temp.get("book_info") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("buy_count") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("start_dt") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("end_dt") + "</td>\n");
					// The SQL computes price as NVL(price, 0) * buy_count, so it is never null; a
					// non-integer value would throw NumberFormatException from parseInt.
					sb.append("		<td width='60'>" +  formatter.format(Integer.parseInt(temp.get("price").toString())) + "</td>\n");
					sb.append("		<td width='60' rowspan='" + temp.get("merge") + "'>" + formatter.format(Integer.parseInt(temp.get("sum_price").toString())) + "</td>\n");
					sb.append("		<td width='110' rowspan='" + temp.get("merge") + "'>" + temp.get("create_dt") + "</td>\n");
					sb.append("		<td width='80' rowspan='" + temp.get("merge") + "'>" + temp.get("status") + "</td>\n");
					sb.append("		<td width='80' rowspan='" + temp.get("merge") + "'>" + temp.get("pay_status") + "</td>\n");
					sb.append("		<td width='80' rowspan='" + temp.get("merge") + "'>" + temp.get("send_status") + "</td>\n");
					
					
					// Recording the id sends the following rows of the same order to the else
					// branch.
					tLGD_OID = temp.get("lgd_oid").toString();
				} else {
					sb.append("		<td width='120'>" + temp.get("book_info") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("buy_count") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("start_dt") + "</td>\n");
					sb.append("		<td width='40'>" +  temp.get("end_dt") + "</td>\n");
					sb.append("		<td width='60'>" +  formatter.format(Integer.parseInt(temp.get("price").toString())) + "</td>\n");
					sb.append("	</tr>\n");
				}
			}
			
			// An empty result becomes a single no-results row rather than an empty table.
			if (rowset.size() == 0) {
				sb.append("<tr>");
				sb.append("<td height='35'>검색 된 내용이 없습니다.</td>"); 
				sb.append("</tr>");
			}
			
			sb.append("</table>");
		} else if (method.equals("manual_confirm")) {
			// The raw parameter is passed on unchanged; SQLBookManager splits it on "','" into
			// separate ids.
			String lgd_oid = req.getParameter("lgd_oid_list");
			
			// manualConfirm returns 1 after a commit and 0 after a rollback.
			if (bookMgr.manualConfirm(lgd_oid) == 1) {
				sb.append("alert('요청이 정상적으로 처리되었습니다.');");
			} else {
				sb.append("alert('처리 중 오류가 발생했습니다.');");
			}
			
			sb.append("get_list();");
		} else if (method.equals("get_send_list")) {
			HttpSession session = req.getSession();
			
			String period = req.getParameter("period");
			String send_status = req.getParameter("send_status");
			// The company comes from the session attribute "code", not from the request, so the
			// list is limited to the logged-in company.
			String company_cd = session.getAttribute("code").toString();
			
			LinkedList<Object> rowset = bookMgr.getSendList(company_cd, period, send_status);
			
			sb.append("<table id='tbl_content' bgcolor='#EBE5D5' align='center' width='720'> \n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				String chkControl = "";
				String start_dt = "-";
				String end_dt = "-";
				
				// Orders already shipped get a disabled checkbox, so they cannot be confirmed as
				// sent again.
				if (temp.get("send_yn").equals("Y")) {
					chkControl = "disabled";
				}
				
				// Only monthly-pay orders show their period dates; every other order keeps "-".
				if (temp.get("pay_month_yn").equals("Y")) {
					start_dt = (String)temp.get("start_dt");
					end_dt = (String)temp.get("end_dt");
				}
				
				sb.append("<tr> \n");
				sb.append("<td width='40'><input type='checkbox' name='lgd_oid' id='lgd_oid' value='" + temp.get("lgd_oid") + "' " + chkControl + " /></td> \n");
				// Each data cell carries the order id as its id and the class view_detail. The
				// extra row below holds an empty cell with the id detail_ plus the order id, sized
				// to the table width by colspan.
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='100'>" + temp.get("name") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='260'>" + temp.get("address") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='80'>" + temp.get("tel_number") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='80'>" + temp.get("cell_number") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='40'>" + temp.get("send_status") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='60'>" + temp.get("send_dt") + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='60'>" + start_dt + "</td> \n");
				sb.append("<td id='" + temp.get("lgd_oid") + "' class='view_detail' width='60'>" + end_dt + "</td> \n");
				sb.append("</tr> \n");
				sb.append("<tr> \n");
				sb.append("<td id='detail_" + temp.get("lgd_oid") + "' colspan='7'></td> \n");
				sb.append("</tr> \n");
			}
			
			if (rowset.size() == 0) {
				sb.append("<tr>");
				sb.append("<td height='35' width='720' class='board-td1'>검색 된 내용이 없습니다.</td>"); 
				sb.append("</tr>");
			}
			
			sb.append("</table>");
		} else if (method.equals("get_detail")) {
			HttpSession session = req.getSession();
			
			String lgd_oid = req.getParameter("lgd_oid");
			String company_cd = session.getAttribute("code").toString();
			
			// Filters by both the order id and the session company, so only that company's books
			// appear.
			LinkedList<Object> rowset = bookMgr.getSendDetail(lgd_oid, company_cd);
			
			sb.append("<div align='center'><table id='tbl_book_list' style='margin:5 5 5 5;'>");
			
			sb.append("<tr>");
			sb.append("<th class='table-point' width='350'>도서명</th>");
			sb.append("<th class='table-point' width='80'>구매수량</th>");
			sb.append("<th class='table-point' width='100'>신청일</th>");
			sb.append("<th class='table-point' width='100'>입금확인일</th>");
			sb.append("</tr>");
			
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				sb.append("<tr class='board-td1'>");
				sb.append("<td>" + temp.get("book_name") + "</td>");
				sb.append("<td>" + temp.get("buy_count") + "</td>");
				sb.append("<td>" + temp.get("create_dt") + "</td>");
				sb.append("<td>" + temp.get("pay_dt") + "</td>");
				sb.append("</tr>");
			}
			
			sb.append("</table></div>");
		} else if (method.equals("send_confirm")) {
			String lgd_oid_list = req.getParameter("lgd_oid_list");
			
			// confirmSend returns the number of rows updated, or 0 on failure, so any positive
			// count is reported as success.
			if (bookMgr.confirmSend(lgd_oid_list) > 0) {
				sb.append("alert('요청 처리가 완료 되었습니다.');");
			} else {
				sb.append("alert('처리 중 오류가 발생하였습니다.');");
			}
			
			sb.append("get_list();");
		}
		
		wrap.setXML(sb);
		return wrap;
	}
}
