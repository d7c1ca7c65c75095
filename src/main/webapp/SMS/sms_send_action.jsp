<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<%@ include file="/common/attributes.jspf" %>
<% String[] recordCols = {"RAWID", "NAME", String.valueOf(request.getAttribute("select_receiver"))}; %>
<%@ include file="/common/record.jspf" %>
</body>
</html>
