/*
 * One request handler that FrontController creates per request and runs through execute.
 */
package com.garvetec.core.control;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Command {

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res);

}
