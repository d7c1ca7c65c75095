/*
 * Servlet that answers Ajax paths. It looks up the command for the servlet path, lets its wrapping
 * method build an AjaxWrapper, and writes that wrapper's XML as a UTF-8 text/xml body. An unknown
 * path gets 404, and a null or empty XML leaves the body unwritten.
 */
package com.garvetec.core.control;

import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxCommandFactory;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller on *.ajax: AjaxCommandFactory gives the command registered for the servlet path, whose XML is the
 * body.
 */
public class AjaxController extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		AjaxCommand command = AjaxCommandFactory.getInstance().getWrapper(req.getServletPath());
		if (command == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		AjaxWrapper wrapper = command.wrapping(req, res);
		// All three checks guard the write: with no wrapper, null XML or zero length, nothing is
		// written and the container sends its default empty response.
		if (wrapper != null && wrapper.getXML() != null && wrapper.getXML().length() > 0) {
			res.setContentType("text/xml");
			res.setCharacterEncoding("UTF-8");
			res.getWriter().write(wrapper.getXML().toString());
		}
	}
}
