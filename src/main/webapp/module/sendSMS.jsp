<%@ page contentType="text/plain; charset=UTF-8" %><%
  // SMS gateway: sends msg to phone for user usrid of client clientid; prints SUCCESS, FAILURE or the account status
%><%= new common.sms.SMSBean().sendSMS(request.getParameter("clientid"), request.getParameter("pwd"), request.getParameter("usrid"),
    request.getParameter("msg"), request.getParameter("phone")) %>
