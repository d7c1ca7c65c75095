/*
 * Handles one homework request per call. It first loads the learner's academy id, user id, type,
 * login id and password from the session, using the branch that matches the configured
 * organisation and franchise codes. It then dispatches on the method parameter to list homework,
 * list LMS homework, fetch rankings, build a launch string for a learning tool, or update progress
 * through the DAO. Results go to request attributes, except for getRunInfo, which returns JSON
 * through the forward's return string. Every path that passes the session check ends by forwarding
 * to a screened returnURL.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.homework2.DAO.HomeworkManagerDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

@SuppressWarnings({ "unchecked"})
public class HomeworkManager implements Command {



	@SuppressWarnings("unchecked")
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		// One forward object serves both the early session-expiry returns and the normal forward
		// at the end.
		ActionForward form = new ActionForward();

		HttpSession session = req.getSession();
		// These stay empty strings when the configured organisation/franchise pair matches none of
		// the three branches below, and processing continues with those empty values.
		String user_type = "";
		String user_rawid = "", academy_rawid ="";
		String method = "";
		String user_id ="", passwd ="";

		JSONObject jObj = new JSONObject();
		HomeworkManagerDAO hmDAO = new HomeworkManagerDAO();
		ServerTime st = new ServerTime();

		/*
		 * 회원(원생) 세션 정보 조회
		 */
		if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N"))
		{
			// For the AC setup, a non-null user_type is the only sign of a live login that is
			// checked; the other attributes are read without their own null checks.
			if(session.getAttribute("user_type") != null){
				academy_rawid = (String) session.getAttribute("academy_rawid");
				user_type = (String) session.getAttribute("user_type");
				user_rawid = (String) session.getAttribute("rawid");
				user_id = (String) session.getAttribute("user_id");
				passwd = (String) session.getAttribute("passwd");
			} else {
				form.setRedirect(false);
				form.setURL("/common/end_session.jsp");
				return form;
			}
		}else if((AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N")))
		{
			// The SR and SC setups read the same SessionInfo object, and its numeric ids are
			// turned into strings so that all branches pass the DAO the same types.
			SessionInfo session2 = (SessionInfo)(req.getSession().getAttribute("sessionInfo"));

			if(session2 != null)
			{
				user_rawid = Integer.toString(session2.getUserRawid());
				academy_rawid = Integer.toString(session2.getAttachedRawid());
				user_type = session2.getUserType();
				user_id = session2.getUserId();
				passwd = session2.getPasswd();
			}else if(session2 == null)
			{
				form.setRedirect(false);
				form.setURL("/common/end_session.jsp");
				return form;
			}

		}else if((AppConfig.getInstance().getOrgCd().equals("SC") && AppConfig.getInstance().getFranchiseCd().equals("N")))
		{
			SessionInfo session2 = (SessionInfo)(req.getSession().getAttribute("sessionInfo"));

			if(session2 != null)
			{
				user_rawid = Integer.toString(session2.getUserRawid());
				academy_rawid = Integer.toString(session2.getAttachedRawid());
				user_type = session2.getUserType();
				user_id = session2.getUserId();
				passwd = session2.getPasswd();
			}else if(session2 == null)
			{
				form.setRedirect(false);
				form.setURL("/common/end_session.jsp");
				return form;
			}

		}
		// equals is called directly on this value, so the parameter must be present; a value
		// matching no branch skips straight to the forward step.
		method = req.getParameter("method");
		// userType is put into the JSON on every request, but the JSON is only written out by the
		// getRunInfo branch.
		jObj.put("userType",user_type);


		if(method.equals("enquiry"))
		{
			String 	start_dt = req.getParameter("start_dt"),
					end_dt = req.getParameter("end_dt"),
					isEnd = req.getParameter("isEnd"),
					page_num = req.getParameter("currentPage"),/*페이지번호*/
					writin_yn = req.getParameter("writin_yn");
			  LinkedList<Object> resultList = hmDAO.getUserHomeworkList(academy_rawid, user_rawid, start_dt, end_dt, isEnd, page_num);
			  LinkedList<Object> resultList1 = hmDAO.getUserEassyList(user_rawid, start_dt, end_dt, isEnd, page_num, writin_yn);

			  // Essay rows are appended after the homework rows in the same list, so the view gets
			  // one combined list with homework first.
			  if(resultList1.size()>0)resultList.addAll(resultList1);

			  req.setAttribute("result",resultList);
			  req.setAttribute("toDay", st.getCurrentPatternDate("yyyy-MM-dd"));
			  req.setAttribute("isEnd", isEnd);
		} else if(method.equals("enquiryLms")) {
			String	searchMonth 	= req.getParameter("searchMonth"),
					isEnd 			= req.getParameter("isEnd"),
					page_num 		= req.getParameter("currentPage"),
					writin_yn 		= req.getParameter("writin_yn"),
					sortKey 		= req.getParameter("sortKey"),
					sort 			= req.getParameter("sort");
			LinkedList<Object> resultList = hmDAO.getUserHomeworkListLms(academy_rawid, user_rawid, searchMonth, isEnd, page_num, sortKey, sort);
			req.setAttribute("result", resultList);
			req.setAttribute("toDay", st.getCurrentPatternDate("yyyy-MM-dd"));
			req.setAttribute("isEnd", isEnd);
		} else if(method.equals("getRangking"))
		{
			String hw_rawid = req.getParameter("hw_rawid");
			String tool = CommonUtil.objectNull(req.getParameter("tool"));
			String study_type = CommonUtil.objectNull(req.getParameter("study_type"));
			String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
			String end_dt = CommonUtil.objectNull(req.getParameter("end_dt"));
			// Only the old tool combined with study type LQ, LQSB, EL or ELSB uses the date-ranged
			// query. For example, OLDTOOL with LQSB passes start_dt and end_dt, while OLDTOOL with
			// any other type, or any other tool, queries by hw_rawid and academy alone.
			if(tool.equals("OLDTOOL") && (study_type.equals("LQ")||study_type.equals("LQSB")||study_type.equals("EL")||study_type.equals("ELSB"))){
				req.setAttribute("result", hmDAO.getRangkingData_LC(hw_rawid, academy_rawid, start_dt, end_dt));
			}else{
				req.setAttribute("result", hmDAO.getRangkingData(hw_rawid, academy_rawid));
			}

		}else if(method.equals("getRunInfo"))
		{
			String hw_rawid = req.getParameter("hw_rawid");
			// An empty write_rawid becomes -1, so the launch string always has a value in that
			// position; a missing parameter fails at this equals call.
			String write_rawid = req.getParameter("write_rawid").equals("") ? "-1" : req.getParameter("write_rawid");
			String contents_rawid = req.getParameter("contents_rawid");

			String run_server_ip = req.getParameter("run_server_ip");
			String port = req.getParameter("port");
			String new_learningTool_condition =  "TR|ER|VC" ;
			String executeParam = "";
			String isNewLearningTool = "N";
			String remoteIp = req.getRemoteAddr();
			String subFileName = req.getParameter("subFileName");
			String subFileVer = req.getParameter("subFileVer");
			String executeParam1 = "";
			// Both DAO checks must pass for the new reading tool. In that case the request's port
			// and a trailing subFileName:subFileVer field are used; otherwise the port is fixed at
			// 9090 and the string ends at write_rawid.
			if(hmDAO.getCheckStudyType(contents_rawid) && hmDAO.getUseNewReadingTool(academy_rawid).equals("Y")) {
				executeParam =  run_server_ip+" "+port+" "+user_type+" "+user_id+" "+passwd+" N "+ remoteIp+" "+contents_rawid+" "+hw_rawid+" "+write_rawid+" "+subFileName+":"+subFileVer;
				isNewLearningTool = "Y";
			}else {
				executeParam =  run_server_ip+" 9090 "+user_type+" "+user_id+" "+passwd+" N "+ remoteIp+" "+contents_rawid+" "+hw_rawid+" "+write_rawid;
				isNewLearningTool = "N";
			}
			// The plain text is kept before encoding so that the JSON carries both forms.
			executeParam1 = executeParam;
			try {
				// The string is Base64-encoded over its UTF-8 bytes; if that encoding were
				// rejected, the catch only prints the trace and executeParam stays plain text.
				executeParam = Base64.encode(executeParam.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			jObj.put("executeParam1", executeParam1);
			jObj.put("executeParam", executeParam);
			jObj.put("isNewLearningTool", isNewLearningTool);

			// The JSON becomes the response body, while the URL and redirect flag set below are
			// still applied.
			form.setReturnStr(jObj.toString());

		}else if(method.equals("updateProcess")){
			String homeworkRawid = req.getParameter("homeworkRawid");
			hmDAO.updateProcess(homeworkRawid, user_rawid);
		}

		String returnURL = req.getParameter("returnURL");
		// Any returnURL containing .., %, or WEB-INF/META-INF in any letter case is swapped for
		// the session-end page. For example, /hw/../WEB-INF/x.jsp fails both checks, while
		// /hw/list.jsp passes unchanged.
		if(returnURL != null && (returnURL.contains("..") || returnURL.contains("%") || returnURL.toUpperCase().contains("WEB-INF") || returnURL.toUpperCase().contains("META-INF"))){
			returnURL = "/common/end_session.jsp";
		}
		form.setURL(returnURL);
		form.setRedirect(false);
		return form;

	}

}
