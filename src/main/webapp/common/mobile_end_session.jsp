<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<p>로그인을 해야 사용할 수 있습니다.</p>
<p><a href="/">확인</a></p>
<%@ include file="/common/attributes.jspf" %>
</body>
</html>
