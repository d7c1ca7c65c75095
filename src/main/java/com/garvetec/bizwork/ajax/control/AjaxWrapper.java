/*
 * Holds the XML a handler builds so the dispatcher can read it back.
 */
package com.garvetec.bizwork.ajax.control;

public class AjaxWrapper {

	private StringBuilder xml = new StringBuilder();
	
	public void setXML(StringBuilder result)
	{
		xml = result;
	}
	
	public StringBuilder getXML()
	{
		return xml;
	}
}
