/*
 * Dispatches an AJAX request on its method parameter: for view_writing it loads the writing view
 * for the enquiry_rawid parameter and puts that XML in the wrapper, and any other method returns a
 * wrapper with no XML set.
 */
package com.garvetec.bizwork.ajax.smcall;

import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;
import com.garvetec.bizwork.ajax.smcall.sql.SQLSMCallViewWriting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttendanceManager implements AjaxCommand {

	@Override
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		
		
		AjaxWrapper wrap = new AjaxWrapper();
		
		
		String method = req.getParameter("method");
		
		if(method.equals("view_writing")) {
			
			String enquiry_rawid= req.getParameter("enquiry_rawid");
			
			
			SQLSMCallViewWriting smcallView = new SQLSMCallViewWriting();
			smcallView.setResult(enquiry_rawid);
			
			
			wrap.setXML(smcallView.getSMCallWritingViewToXML());
		}
		
		
	
		return wrap;
	}

	
	
	
	
	 
}
