<%@ page contentType="text/xml; charset=UTF-8" %><%
  // SMS gateway: the replies to client clientid not yet fetched (data/row: UserID, Phone, Msg, SendDate); empty for a refused account
  org.dom4j.Document doc = new common.sms.SMSBean().recSMS(request.getParameter("clientid"), request.getParameter("pwd"));
%><%= doc == null ? "" : doc.asXML() %>
