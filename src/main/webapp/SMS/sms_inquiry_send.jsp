<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<%@ include file="/common/attributes.jspf" %>
<% String[] recordCols = {"CALL_COUNT", "TOTAL_COUNT", "SEND_DT", "SEND_MSG", "SENDER_NAME", "REMAIN_COUNT", "USER_TYPE"}; %>
<%@ include file="/common/record.jspf" %>
</body>
</html>
