<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration" %><%!
  // the plain view of every page the servlets forward or redirect to: the message and each request attribute
  static String esc(Object o) {
    String s = o instanceof org.dom4j.Node ? ((org.dom4j.Node) o).asXML() : String.valueOf(o);
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
%><%
  String path = request.getServletPath();
  Object curmsg = request.getParameter("curmsg") != null ? request.getParameter("curmsg") : session.getAttribute("curmsg");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= esc(path) %></title></head>
<body>
<h1 id="view"><%= esc(path) %></h1>
<% if (curmsg != null) { %><p id="curmsg"><%= esc(curmsg) %></p><% } %>
<dl>
<% for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
     String name = (String) e.nextElement();
     if (name.startsWith("javax.") || name.startsWith("org.eclipse.")) continue; %>
<dt><%= esc(name) %></dt><dd id="<%= esc(name) %>"><%= esc(request.getAttribute(name)) %></dd>
<% } %>
</dl>
</body></html>
