<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<%@ include file="/common/attributes.jspf" %>
<% String[] recordCols = {"RAWID", "PRODUCT_NAME", "DESCRIPTION", "CALL_COUNT", "PRICE", "DEL_YN"}; %>
<%@ include file="/common/record.jspf" %>
</body>
</html>
