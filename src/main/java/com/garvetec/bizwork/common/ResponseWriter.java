/*
 * Writes a prepared body to the servlet response as UTF-8 text/xml, serving both XML replies and
 * plain codes such as "true" or "OK".
 */
package com.garvetec.bizwork.common;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ResponseWriter {
	
	public void writeResponse(HttpServletResponse res,StringBuilder content){
		res.setContentType("text/xml");
	    res.setCharacterEncoding("UTF-8");
	    try {
			res.getWriter().write(content.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
