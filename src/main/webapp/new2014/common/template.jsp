<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	// The view named by viewURL (request attribute, else parameter) when that JSP exists, else the request attributes.
	Object viewAttr = request.getAttribute("viewURL");
	String viewURL = viewAttr != null ? viewAttr.toString() : request.getParameter("viewURL");
	String viewPath = viewURL == null || viewURL.indexOf('?') < 0 ? viewURL : viewURL.substring(0, viewURL.indexOf('?'));
	boolean hasView = viewPath != null && viewPath.startsWith("/") && viewPath.endsWith(".jsp") && application.getResource(viewPath) != null;
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<% if (hasView) { pageContext.include(viewURL); } else { %>
<%@ include file="/common/attributes.jspf" %>
<% } %>
</body>
</html>
