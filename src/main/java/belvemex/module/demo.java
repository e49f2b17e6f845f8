/*
 * Dispatches on the act parameter, which must be present and non-empty. toMan forwards to the page
 * in demo_URL. Five other names go to their own private handlers, and any other value raises
 * ServletException. init only builds an InitialContext, so a failure there stops the servlet
 * before it serves requests.
 */
package belvemex.module;

import common.log.Logger;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class demo extends HttpServlet {
   private final static String CONTENT_TYPE = "text/html; charset=UTF-8";
   String act = null;
   private final static String demo_URL="../module/a0316.jsp";
   Logger log = new Logger();

   /**
    * Any exception from creating the InitialContext is logged and rethrown with its message
    * appended, so the container does not put this servlet into service.
    */
   public void init() throws ServletException {
      try {
        InitialContext initial = new InitialContext();
      } catch ( Exception ex ){
             this.log.writeLog(Logger.ERROR,"","","demo","init()",ex.getMessage());
             throw new ServletException ("----Error:demo.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
      }
   }

   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType(CONTENT_TYPE);
      doPost(request,response);
   }

   /**
    * Content type and UTF-8 request encoding are set before act is read, so parameters decode as
    * UTF-8. A null or empty act goes to the final else branch and fails the request.
    */
   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType(CONTENT_TYPE);
      request.setCharacterEncoding ( "UTF-8" );
      this.act = request.getParameter("act");
      if ((act != null)&&(act.length()>=1)) {
         if( act.equals("toMan") ) {
             this.toMan(request,response);
         }else if ( act.equals("toAdd") ) {
             this.toAdd(request,response);
         }else if (act.equals("doAdd")) {
             this.doAdd(request,response);
         }else if ( act.equals("doUpd") ) {
             this.doUpd(request,response);
         }else if ( act.equals("toUpd") ){
             this.toUpd(request,response);
         }else if ( act.equals("doDel") ){
             this.doDel(request,response);
         }else {
             // Reached for any non-empty act that matches none of the six names; the comparison is
             // case-sensitive.
             throw new ServletException ("------Error:a0316.doPost():错误的重定向标志值(act="+act+")------");
         }
      }else {
         throw new ServletException ("--------Error:demo.doPost():请指定重定向标志值(act)-----------");
      }
   }

   private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
      // Forwards to the JSP at demo_URL with the request unchanged, so that page can read the same
      // parameters.
      request.getRequestDispatcher(demo_URL).forward(request,response);
   }

   private void toAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
   }

   private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
   }

   private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
   }

   private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
   }

   private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
   }

   public void destroy() {
   }
}
