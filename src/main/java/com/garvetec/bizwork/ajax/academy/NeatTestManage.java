/*
 * Serves AJAX requests for moving students between a left list of class members and a right list
 * of chosen students, all built as XML by SQLNeatTestManage. The only access check is that the
 * session has a user_type. "get_class" returns academy and class info. The three user methods take
 * parallel comma lists of right-side user and class ids and group the users by class in a
 * Hashtable. They then ask for one right-side block per class and add the left list for the
 * selected class.
 */
package com.garvetec.bizwork.ajax.academy;

import com.garvetec.bizwork.ajax.academy.sql.SQLNeatTestManage;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NeatTestManage implements AjaxCommand {
	public NeatTestManage() {
		super();
	}
	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res){
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		
		String method = req.getParameter("method");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		
		// One SQLNeatTestManage instance serves whichever branch runs.
		SQLNeatTestManage ClassInfo = new SQLNeatTestManage();
		
		//Login Check
		if (session.getAttribute("user_type") == null) {
			StringBuilder xml = new StringBuilder();
			
			xml.append("<RESULT>\n");
			// Without a user_type the reply is only this script element: a lost-login message and
			// a redirect to the root.
			xml.append("\t<SCRIPT msg=\"로그인이 끊어졌습니다.\" action=\"location.href='/';\" />\n");
			xml.append("</RESULT>\n");			
			wrap.setXML(xml);
			return wrap;
		}		
		
		if(method.equals("get_class")){
			StringBuilder academy_info= new StringBuilder();
			StringBuilder class_info= new StringBuilder();
			StringBuilder result = new StringBuilder();
			
			academy_info = ClassInfo.getAcademyInfo(academy_rawid);
			class_info = ClassInfo.getClassInfo(academy_rawid);
			
			// Academy info comes before class info inside RESULT.
			result.append("<RESULT>\n");
			result.append(academy_info);
			result.append(class_info);
			result.append("</RESULT>\n");
			
			wrap.setXML(result);
		}
		
		else if (method.equals("get_users")) {
			String sel_class = req.getParameter("class_rawid");					//최종적으로 선택된 class_rawid
			String right_user_rawids = req.getParameter("right_user_rawids");	//오른쪽에 있는 회원들
			String right_class_rawids = req.getParameter("right_class_rawids");	//회원들의 클래스 정보
			String company_cd = req.getParameter("company_cd");
			
			Hashtable hashtable = new Hashtable();		
			
			StringBuilder left_student = new StringBuilder();					//왼쪽의 회원들
			StringBuilder right_student = new StringBuilder();					//오른쪽의 회원들
			StringBuilder result = new StringBuilder();
			
			result.append("<RESULT>\n");
			
			// With no right-side users there is nothing to group, so getLeftStudent is called with
			// the right-side class ids and the empty user string, and its output fills the
			// right-side slot.
			if (right_user_rawids.length() > 0) {
				String[] temp_right_class = right_class_rawids.split(",");
				String[] temp_right_user = right_user_rawids.split(",");
						
				
				//오른쪽 회원정보를 해쉬테이블에 저장한다.
				for (int i = 0; i < temp_right_user.length; i++) {
					//key는 class_rawid
					String key= temp_right_class[i];
					
					// Users pair with classes by index, so the class list needs at least as many
					// entries as the user list. Each user is appended with a leading comma:
					// classes "10,10,20" and users "1,2,3" give {10:",1,2", 20:",3"}.
					if (!hashtable.containsKey(key)) {
						hashtable.put(key, new String());
					}
					
					String value = hashtable.get(key).toString();
					value=value+","+temp_right_user[i];
					hashtable.put(key, value);
				}
				
				//해쉬테이블의 정보를 한 클래스씩 뽑아서 오른쪽 회원들의 정보를 가져온다.
				Enumeration e = hashtable.keys();
				// Hashtable key enumeration does not follow insertion order, so the right-side
				// blocks appear in hash order rather than request order.
				while (e.hasMoreElements()) {
					//현재 클래스와 여기에 속해있는 회원정보를 가져온다.
					String class_rawid = (String)e.nextElement();
					String user_rawid = (String)hashtable.get(class_rawid);
					
					// substring(1) drops the leading comma, turning ",1,2" into "1,2".
					right_student = ClassInfo.getRightStudent (class_rawid,user_rawid.substring(1),company_cd);
					
					result.append(right_student);
				}
			}
			else {
				right_student = ClassInfo.getLeftStudent(right_class_rawids, right_user_rawids, company_cd);
				result.append(right_student);
			}
			
			// The left list for the selected class is always appended after the right-side output.
			left_student = ClassInfo.getLeftStudent(sel_class,right_user_rawids, company_cd);
			result.append(left_student);	
			
			result.append("</RESULT>\n");
			
			wrap.setXML(result);
		}
		else if(method.equals("add_user")){
			String sel_class = req.getParameter("sel_class");			//최종적으로 선택된 class_rawid
			String left_sel_class = req.getParameter("left_sel_class");	//왼쪽 리스트의 클래스 rawid;
			String left_sel_user = req.getParameter("left_sel_user");	//왼쪽 리스트의 유저 rawid;
			
			String right_user = req.getParameter("right_user");			//오른쪽 유저 리스트
			String right_class = req.getParameter("right_class");		//오른쪽 유저의 클래스 리스트
			
			String company_cd = req.getParameter("company_cd");
			
			Hashtable hashtable = new Hashtable();
			
			
			//오른쪽이 비어있는 경우
			if (right_user.length() == 0) {
				// With an empty right list, the left selection becomes the right list. The users
				// being added are then grouped by their classes and also passed to getLeftStudent
				// below.
				right_user =left_sel_user;
				right_class=left_sel_class;
			}

			String[] temp_right_class = right_class.split(",");
			String[] temp_right_user = right_user.split(",");
			
			//오른쪽 회원정보를 해쉬테이블에 저장한다.
			for (int i = 0; i < temp_right_user.length; i++) {
				//key는 class_rawid
				String key= temp_right_class[i];
				
				if (!hashtable.containsKey(key)) {
					hashtable.put(key, new String());
				}
				
				String value = hashtable.get(key).toString();
				value=value+","+temp_right_user[i];
				hashtable.put(key, value);
			}
			
				
			//오른쪽 회원수와 최종적으로 선택된 클래스의 회원정보를 가져온다
			StringBuilder left_student = new StringBuilder();
			StringBuilder right_student = new StringBuilder();
			StringBuilder result = new StringBuilder();
			
			// The left list is fetched before the right blocks but appended after them at the end.
			left_student = ClassInfo.getLeftStudent(sel_class,right_user, company_cd);
			
			
			//해쉬테이블의 정보를 한 클래스씩 뽑아서 오른쪽 회원들의 정보를 가져온다.
			Enumeration e = hashtable.keys();
			
			result.append("<RESULT>\n");
			
			while (e.hasMoreElements()) {
				//현재 클래스와 여기에 속해있는 회원정보를 가져온다.
				String class_rawid = (String)e.nextElement();
				String user_rawid = (String)hashtable.get(class_rawid);
				
				right_student = ClassInfo.getRightStudent (class_rawid,user_rawid.substring(1),company_cd);
				
				result.append(right_student);
			}	
			
			result.append(left_student);
			
			result.append("</RESULT>\n");
			
			wrap.setXML(result);
		}
		else if(method.equals("remove_user")){
			String sel_class = req.getParameter("sel_class");			//최종적으로 선택된 class_rawid
			String right_user = req.getParameter("right_user");			//오른쪽 유저 리스트
			String right_class = req.getParameter("right_class");		//오른쪽 유저의 클래스 리스트
			String company_cd = req.getParameter("company_cd");
			
			Hashtable hashtable = new Hashtable();		
			StringBuilder left_student = new StringBuilder();
			StringBuilder right_student = new StringBuilder();
			StringBuilder result = new StringBuilder();

			// An empty right_user or right_class splits into one empty element, so the loop can
			// store the key "" with the value ",".
			String[] temp_right_class = right_class.split(",");
			String[] temp_right_user = right_user.split(",");
			
			//오른쪽 회원정보를 해쉬테이블에 저장한다.
			for (int i = 0; i < temp_right_user.length; i++) {
				//key는 class_rawid
				String key= temp_right_class[i];
				
				if (!hashtable.containsKey(key)) {
					hashtable.put(key, new String());
				}
				
				String value = hashtable.get(key).toString();
				value=value+","+temp_right_user[i];
				hashtable.put(key, value);
			}
			
			left_student = ClassInfo.getLeftStudent (sel_class,right_user, company_cd);
			
			//해쉬테이블의 정보를 한 클래스씩 뽑아서 오른쪽 회원들의 정보를 가져온다.
			Enumeration e = hashtable.keys();
			
			result.append("<RESULT>\n");
			
			while (e.hasMoreElements()) {
				//현재 클래스와 여기에 속해있는 회원정보를 가져온다.
				String class_rawid = (String)e.nextElement();
				String user_rawid = (String)hashtable.get(class_rawid);
				
				// This skips that empty class key, so an empty right list produces no right-side
				// blocks.
				if (!class_rawid.equals("")) {
					right_student = ClassInfo.getRightStudent (class_rawid,user_rawid.substring(1),company_cd);
					result.append(right_student);
				}
			}	
			
			result.append(left_student);
			
			result.append("</RESULT>\n");
						
			wrap.setXML(result);
		}
		
		// A method value that matches no branch returns the wrapper with no XML set.
		return wrap;
	}
	
}
