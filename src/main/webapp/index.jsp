<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>entsoft</title></head>
<body>
<% if (session.getAttribute("usr_id") != null) { %>
<p id="user"><%= session.getAttribute("usrnam") %> (<%= session.getAttribute("usr_id") %>)</p>
<% } %>
<form method="post" action="ep/logonctr.jsp">
  <label>帐号 <input name="usr_id"></label>
  <label>口令 <input name="password" type="password"></label>
  <input type="submit" value="登录">
</form>
</body></html>
