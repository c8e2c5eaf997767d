<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%-- GET /auth/account/{token} (SignUpAuthController): result of the sign-up mail confirmation --%>
<!DOCTYPE html>
<html>
<head><title>FM</title></head>
<body>
  <div style="width:420px;margin:80px auto;font-family:sans-serif">
    <p id="msg" style="color:${isSuccess ? 'green' : 'red'}">${msg}</p>
    <a id="login" href="${pageContext.request.contextPath}/login/login.xhtml">Sign in</a>
  </div>
</body>
</html>
