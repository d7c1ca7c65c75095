<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<%@ include file="/common/attributes.jspf" %>
<% String[] recordCols = {"SERIES_NAME", "STUDY_COUNT", "USER_COUNT"}; %>
<%@ include file="/common/record.jspf" %>
</body>
</html>
