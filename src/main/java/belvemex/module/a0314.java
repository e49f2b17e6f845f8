/*
 * Checks the caller's permission for module A0314, then forwards to /module/a0314.jsp; GET is
 * handled as POST.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class a0314 extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  Logger log = new Logger();
  String act=null;

  private static final String a0314_URL = "/module/a0314.jsp";

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request,response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
	  
	  String mod_id="A0314";
	  // Without permission the client is redirected to RgtMod.getToUrl with one query parameter,
	  // named by getSesNam, whose getSesVal value is URL-encoded as UTF-8, and the method returns.
	  if(!RgtMod.havPrm(request,mod_id)) {
	    try {
		    response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
	  	return;
	    }
	    catch(Exception ex) {
	      log.writeLog(Logger.ERROR,"","","a0314","doPost()",ex.getMessage());
	    }
	  }

    response.setContentType(CONTENT_TYPE);
    // Request decoding is set to UTF-8 before the JSP reads any parameter.
    request.setCharacterEncoding("UTF-8");

 	request.getRequestDispatcher(a0314_URL).forward(request, response);
  }

}
