/*
 * Reports login state as a two-letter code: "NS" when the session has no user type, "UR" when
 * use_limit is given and lacks that type, and "OK" otherwise.
 */
package com.garvetec.bizwork.common;

import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CheckLogin implements Command{

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		
		ActionForward forward = new ActionForward();
		
		ResponseWriter resWriter = new ResponseWriter();
		HttpSession session = req.getSession();
		StringBuilder sb = new StringBuilder();
		String use_limit = req.getParameter("use_limit");
		if(session.getAttribute("user_type") == null){
			sb.append("NS"); //Not Session
		}else{
			if(use_limit == null || use_limit.equals("")){
				sb.append("OK");
			}else{
				// Matching is by substring, so with use_limit "A,T" the type "T" gives OK and the
				// type "S" gives UR.
				if(use_limit.indexOf(session.getAttribute("user_type").toString()) == -1){
					sb.append("UR");  // 이용 할 수 없는 회원
				}else{
					sb.append("OK");  // 정상적인 이용자
				}
			}
		}
		
		resWriter.writeResponse(res, sb);
		
		return forward;
	}
}
