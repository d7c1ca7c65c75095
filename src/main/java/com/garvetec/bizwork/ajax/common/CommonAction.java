/*
 * Dispatches small AJAX actions on the method parameter and returns the collected text through
 * AjaxWrapper.setXML. The date methods return server date strings. The login checks return
 * JavaScript that alerts and redirects to the root when the session lacks the expected user_type.
 * introCnt joins three counts from SQLSimpleSelect.introMain. setLearning and setLearning_YS
 * update learning state through SQLCommonList and copy a successful change into session
 * attributes. An unmatched method returns an empty body.
 */
package com.garvetec.bizwork.ajax.common;

import com.garvetec.bizwork.ajax.common.sql.SQLCommonList;
import com.garvetec.bizwork.ajax.common.sql.SQLSimpleSelect;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CommonAction implements AjaxCommand{
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		String method = req.getParameter("method");
		StringBuilder result = new StringBuilder();
		
		if(method.equals("current_date")) { 
			ServerTime st = new ServerTime();
			// Year, month and day are joined with hyphens exactly as ServerTime returns them, so
			// any zero padding comes from ServerTime.
			result.append(st.getCurrentYear()+ "-" + st.getCurrentMonth()+ "-" +st.getCurrentDate());
		}else if(method.equals("current_month")) { 
			ServerTime st = new ServerTime();
			// The day is fixed at 01, giving the first day of the current month.
			result.append(st.getCurrentYear()+ "-" + st.getCurrentMonth()+"-01");
		}else if(method.equals("check_login")) {
			HttpSession session = req.getSession();
			// Only a session without user_type gets the alert-and-redirect script; a logged-in
			// user gets an empty body.
			if(session.getAttribute("user_type") == null) {
				result.append("alert('로그인이 필요합니다');");
				result.append("location.href='/';");
			}
		}
		else if(method.equals("check_partner_login")) {
			HttpSession session = req.getSession();
			// The partner check also redirects when user_type is present but is not P. Comparing
			// with "P".equals needs no cast of the attribute.
			if(session.getAttribute("user_type") == null || !"P".equals(session.getAttribute("user_type"))) {
				result.append("alert('로그인이 필요합니다');");
				result.append("location.href='/';");
			}
		}
		else if(method.equals("introCnt")) {
			String result1, result2, result3;
			HttpSession session = req.getSession();
			String user_type = (String)session.getAttribute("user_type");
			String user_rawid = (String)session.getAttribute("rawid");
			
			// When the sitemap flag is Y and a SessionInfo object exists, its user type and
			// numeric user rawid replace the values read from the plain session attributes.
			if (AppConfig.getInstance().getSitemapYN().equals("Y") && session.getAttribute("sessionInfo") != null) {
				SessionInfo session2 = (SessionInfo)req.getSession().getAttribute("sessionInfo");
				user_type = session2.getUserType();
				user_rawid = Integer.toString(session2.getUserRawid());
			}
			
			
			// Login is judged by the plain user_type session attribute, whichever source supplied
			// user_rawid.
			if(session.getAttribute("user_type") == null) {
				result.append("alert('로그인이 필요합니다');");
				result.append("location.href='/';");
			}
			else {
				SQLSimpleSelect simpleSQL = new SQLSimpleSelect();
				LinkedList rowset = new LinkedList();
				rowset = simpleSQL.introMain("1", user_rawid);
				// Each query contributes the cnt column of its first row, with a default when no
				// row comes back: 0^0^0 for the first query and 0 for the others. A user with no
				// rows therefore gets 0^0^0;0;0.
				result1 = "0^0^0";
				if (rowset.size() > 0) result1 = ((LinkedHashMap)rowset.get(0)).get("cnt").toString();
				rowset = simpleSQL.introMain("2", user_rawid);
				result2 = "0";
				if (rowset.size() > 0) result2 = ((LinkedHashMap)rowset.get(0)).get("cnt").toString(); 
				rowset = simpleSQL.introMain("3", user_rawid);
				result3 = "0";
				if (rowset.size() > 0) result3 = ((LinkedHashMap)rowset.get(0)).get("cnt").toString();
				result.append(result1+";"+result2+";"+result3);
			}
		} else if(method.equals("setLearning")) {
			String cmd= CommonUtil.voidNull(req.getParameter("cmd"));
			String index = CommonUtil.voidNull(req.getParameter("index"));
			String start_dt = CommonUtil.voidNull(req.getParameter("start_dt"));
			SQLCommonList sqlcommonlist = new SQLCommonList();
			
			HttpSession session = req.getSession();
			String academy_rawid = (String)session.getAttribute("academy_rawid");
			int iResult = 0;
			try{
				// A positive count from setLearning is answered with 1 and anything else with 0.
				// On an exception the stack trace is printed and the body stays empty.
				iResult = sqlcommonlist.setLearning(academy_rawid, start_dt, cmd, index);
				if(iResult>0) {
					result.append("1");
					// On start, the chosen index (NEWLEARNING or NEWLISTENING) sets its use flag
					// and start date in the session, along with the matching MID flag and date. On
					// cancel those revert to N and empty dates. Any other cmd or index value
					// leaves the session unchanged.
					if(cmd.equals("start")) {
						if(index.equals("NEWLEARNING")) {
							session.setAttribute("nr_use", "NEWLEARNING");
							session.setAttribute("nr_start_dt", start_dt);
							session.setAttribute("mid_nr_use", "NEWLEARNINGMID");
							session.setAttribute("mid_nr_start_dt", start_dt);
						}else if(index.equals("NEWLISTENING")) {
							session.setAttribute("nl_use", "NEWLISTENING");
							session.setAttribute("nl_start_dt", start_dt);
							session.setAttribute("mid_nl_use", "NEWLISTENINGMID");
							session.setAttribute("mid_nl_start_dt", start_dt);
						}
					}else if(cmd.equals("cancel")) {
						if(index.equals("NEWLEARNING")) {
							session.setAttribute("nr_use", "N");
							session.setAttribute("nr_start_dt", "");
							session.setAttribute("mid_nr_use", "N");
							session.setAttribute("mid_nr_start_dt", "");
						}else if(index.equals("NEWLISTENING")) {
							session.setAttribute("nl_use", "N");
							session.setAttribute("nl_start_dt", "");
							session.setAttribute("mid_nl_use", "N");
							session.setAttribute("mid_nl_start_dt", "");
						}
					}
				} else {
					result.append("0");
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else if(method.equals("setLearning_YS")) {
			String cmd= CommonUtil.voidNull(req.getParameter("cmd"));
			String index = CommonUtil.voidNull(req.getParameter("index"));
			String start_dt = CommonUtil.voidNull(req.getParameter("start_dt"));
			SQLCommonList sqlcommonlist = new SQLCommonList();
			
			HttpSession session = req.getSession();
			String academy_rawid = (String)session.getAttribute("academy_rawid");
			int iResult = 0;
			try{
				// Unlike setLearning, this variant does not use index when updating the session. A
				// successful start or cancel sets the learning and listening flag groups together.
				iResult = sqlcommonlist.setLearning_YS(academy_rawid, start_dt, cmd, index);
				if(iResult > 0) {
					result.append("1");
					if(cmd.equals("start")) {
						session.setAttribute("nr_use", "NEWLEARNING");
						session.setAttribute("nr_start_dt", start_dt);
						session.setAttribute("mid_nr_use", "NEWLEARNINGMID");
						session.setAttribute("mid_nr_start_dt", start_dt);
						session.setAttribute("nl_use", "NEWLISTENING");
						session.setAttribute("nl_start_dt", start_dt);
						session.setAttribute("mid_nl_use", "NEWLISTENINGMID");
						session.setAttribute("mid_nl_start_dt", start_dt);
					}else if(cmd.equals("cancel")) {
						session.setAttribute("nr_use", "N");
						session.setAttribute("nr_start_dt", "");
						session.setAttribute("mid_nr_use", "N");
						session.setAttribute("mid_nr_start_dt", "");
						session.setAttribute("nl_use", "N");
						session.setAttribute("nl_start_dt", "");
						session.setAttribute("mid_nl_use", "N");
						session.setAttribute("mid_nl_start_dt", "");
					}
				} else {
					result.append("0");
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Plain text, a script or an empty string is handed over through setXML.
		wrap.setXML(result);
		return wrap;
	}
}
