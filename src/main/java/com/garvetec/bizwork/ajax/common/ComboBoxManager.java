/*
 * Answers an AJAX request for combo-box contents by reading the target parameter and the session's
 * academy_rawid and returning result XML built by MakeResultXML. A missing target gets an alert,
 * and target class_company gets a select list of companies.
 */
package com.garvetec.bizwork.ajax.common;

import com.garvetec.bizwork.ajax.common.sql.SQLCompanyManager;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ComboBoxManager  implements AjaxCommand{
	
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		HttpSession session = req.getSession();
		String target = req.getParameter("target");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		
		MakeResultXML makeXML = new MakeResultXML();
		
		// A null or empty target gets an alert result and an early return. setValue builds the XML
		// at once, so getResultXML can be read right after it.
		if(target == null || target.equals("")) {
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_ALERT, "", null, "사용할 수 없는 메뉴입니다.");
			wrap.setXML(makeXML.getResultXML());
			return wrap;
		}
		
		// Any target other than class_company falls through, and the wrapper is returned without
		// XML set.
		if(target.equals("class_company")) {
			SQLCompanyManager companyMgr = new SQLCompanyManager();
			
			// The select result goes to the page element named by obj_id, and the company list is
			// fetched for the session's academy_rawid.
			makeXML.setValue(ResultObjectType.RESULT_OBJECT_SELECT,
							 req.getParameter("obj_id"),
							 companyMgr.getCompanyList(academy_rawid),
							 "");
			wrap.setXML(makeXML.getResultXML());
		}
		
		return wrap;
	}
}
