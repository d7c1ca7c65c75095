/*
 * Answers the partner_list method with HTML option markup for a select box. An all entry with an
 * empty value comes first, followed by one option per partner row, with company_cd as the value
 * and name as the text. Other methods, or a by parameter other than select, return an empty body.
 */
package com.garvetec.bizwork.ajax.common;

import com.garvetec.bizwork.ajax.common.sql.SQLCommonList;
import com.garvetec.bizwork.ajax.control.AjaxCommand;
import com.garvetec.bizwork.ajax.control.AjaxWrapper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonList implements AjaxCommand{
	public AjaxWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		AjaxWrapper wrap = new AjaxWrapper();
		String method = req.getParameter("method");
		SQLCommonList commonList = new SQLCommonList();
		StringBuilder sb = new StringBuilder();
		
		if(method.equals("partner_list")) {
			LinkedList<Object> rowset = commonList.getPartnerList();
			if(req.getParameter("by").equals("select")) {
				sb.append("<option value=''>전체</option>");
				// Rows are read as LinkedHashMap objects holding company_cd and name keys.
				for(int i = 0 ; i < rowset.size() ; i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
					sb.append("<option value='" + temp.get("company_cd") + "'>" + temp.get("name") + "</option>");
				}
			}
		}
		
		wrap.setXML(sb);
		return wrap;
	}
}
