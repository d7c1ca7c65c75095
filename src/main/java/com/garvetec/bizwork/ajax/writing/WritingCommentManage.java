/*
 * Lets a teacher see which students submitted and were corrected for the selected writings, look
 * up their phone numbers, and message them by SMS or by internal memo. Identity comes from session
 * attributes, overridden by SessionInfo in sitemap mode. A missing user type ends the request with
 * a login alert. Each "method" value picks one branch: "user_list" builds the checkbox table
 * "tbl_user_list" through MakeResultXML, "get_phone_number" returns helper XML, and "send_comment"
 * sends the message and answers with an alert script chosen by a status code.
 */
package com.garvetec.bizwork.ajax.writing;

import com.garvetec.bizwork.ajax.common.MakeResultXML;
import com.garvetec.bizwork.ajax.common.ResultObjectType;
import com.garvetec.bizwork.ajax.common.TableObjectMap;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.writing.sql.SQLWritingComment;
import com.garvetec.bizwork.comunity.sql.SQLSendMemo;
import com.garvetec.bizwork.sms.sql.SQLSmsSend;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WritingCommentManage implements AjaxCommand {
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		MakeResultXML makeXML = new MakeResultXML();
		HttpSession session = req.getSession();
		String user_rawid = (String)session.getAttribute("rawid");
		String user_type = (String)session.getAttribute("user_type");

		String user_id = (String)session.getAttribute("user_id");
		// academy_rawid is never taken from SessionInfo, so it stays the plain session attribute
		// in both modes; it is used for the SMS sender and the coupon check.
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		if(AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) {
			SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			// SessionInfo holds the rawid as an int, so it is converted to a string to match the
			// attribute form.
			user_rawid = Integer.toString(sessionInfo.getUserRawid());
			user_type = sessionInfo.getUserType();
			user_id = sessionInfo.getUserId();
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
		SQLWritingComment writingComment = new SQLWritingComment();

		if(method.equals("user_list")) {
			String select_key_list = req.getParameter("selected_rawid");

			LinkedList rowset = writingComment.getUserList(select_key_list);

			// Only the rawid checkbox column passes "get_phone_number()"; the other four columns
			// pass their own column name and "Y".
			tableColumnSetting.put("rawid", objMap.getMap("checkbox", "user_rawid", "rawid",
					                                      "get_phone_number()", "", "", "", "", "N", ""));

			tableColumnSetting.put("class_name",   objMap.getMap("", "", "class_name",
					                                           "", "", "", "", "", "Y", ""));

			tableColumnSetting.put("user_name",   objMap.getMap("", "", "user_name",
					                                           "", "", "", "", "", "Y", ""));

			tableColumnSetting.put("submitted",   objMap.getMap("", "", "submitted",
					                                           "", "", "", "", "", "Y", ""));

			tableColumnSetting.put("corrected",   objMap.getMap("", "", "corrected",
					                                           "", "", "", "", "", "Y", ""));

			makeXML.setTableId("tbl_user_list");
			makeXML.setTableInnerEvent(tableColumnSetting);

			// The name of the target page object comes from the "resultObject" request parameter.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_TABLE, req.getParameter("resultObject"), rowset, "");

			wrap.setXML(makeXML.getResultXML());
		}
		else if(method.equals("get_phone_number")) {
			wrap.setXML(writingComment.getPhoneNumber(req.getParameter("select_list")));
		}
		else if(method.equals("send_comment")) {
			StringBuilder script = new StringBuilder();
			String send_by = req.getParameter("send_by");
			String sms_send_type = req.getParameter("sms_send_type");//S학생,P학부모
			String user_list = req.getParameter("user_list");
			String user_phone_list = req.getParameter("user_phone_list");
			String parent_phone_list = req.getParameter("parent_phone_list");
			String subject = req.getParameter("subject");
			String msg = req.getParameter("msg");
			String phone_list = "";
			int sendStatus = 0;
			// Any send_by other than "S" takes the memo path, which sends to user_list with type
			// "S".
			if(send_by.equals("S")) { //SMS전송
				SQLSmsSend smsMGR = new SQLSmsSend();
				// If sms_send_type is neither "S" nor "P", phone_list stays empty.
				if(sms_send_type.equals("S")){
					phone_list = user_phone_list;
				}
				if(sms_send_type.equals("P")){
					phone_list = parent_phone_list;
				}
				smsMGR.initStudent(user_id, user_type, academy_rawid, null, "0", null, "U",
		                           user_list,
		                           phone_list,
		                           subject, msg);

				// The coupon need is the count of comma-separated phone entries, so "a,b,c" gives
				// 3, and an empty list still splits into one entry. If the academy lacks that many
				// coupons, status 2 is set and nothing is sent.
				if(!smsMGR.checkAcademyCoupon(academy_rawid, (phone_list.split(",")).length)) {
					sendStatus = 2;
				}
				else {
					sendStatus = smsMGR.sendSMS();
				}
			}
			else {
				SQLSendMemo sendMemo = new SQLSendMemo();
				sendStatus = sendMemo.sendMemo(user_rawid, user_type, user_list, "S", subject, msg);
			}
			// 1 is success and 2 is the shortage set above; any other status, including the
			// initial 0, gives the error alert.
			if(sendStatus == 1) {
				script.append("alert('메세지가 전송되었습니다.');\n");
			} else if(sendStatus == 2) {
				script.append("alert('잔여 SMS가 부족합니다.');\n");

			} else {
				script.append("alert('메세지 전송 중 오류가 발생하였습니다.');\n");
			}
			makeXML.setResultScript(script.toString());
			makeXML.setValue(ResultObjectType.RESULT_RUN_SCRIPT, null, null, null);
			wrap.setXML(makeXML.getResultXML());
		}
		return wrap;
	}
}
