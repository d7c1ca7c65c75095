package com.garvetec.core.control;

/**
 * What a Command hands back to the front controller: a body to write (returnStr, else XML), or a URL to forward to.
 * redirect=true means the command has already answered.
 */
public class ActionForward {

	private boolean redirect = false;
	private String url = null;
	private StringBuilder xml = null;
	private String returnStr = null;

	public boolean isRedirect() { return redirect; }
	public void setRedirect(boolean redirect) { this.redirect = redirect; }
	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }
	public StringBuilder getXML() { return xml; }
	public void setXML(StringBuilder xml) { this.xml = xml; }
	public String getReturnStr() { return returnStr; }
	public void setReturnStr(String returnStr) { this.returnStr = returnStr; }
}
