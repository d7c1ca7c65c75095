<%@ page contentType="application/vnd.ms-excel; charset=UTF-8" pageEncoding="UTF-8" %>
<% response.setHeader("Content-Disposition", "attachment; filename=attendanceViewExcel.xls"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<%@ include file="/common/attributes.jspf" %>
</body>
</html>
