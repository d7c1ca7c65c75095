/*
 * Contract every ajax handler implements: turn one servlet request and response into an
 * AjaxWrapper carrying the reply XML.
 */
package com.garvetec.bizwork.ajax.control;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AjaxCommand {

	public AjaxWrapper wrapping(HttpServletRequest req,
			HttpServletResponse res);

}
