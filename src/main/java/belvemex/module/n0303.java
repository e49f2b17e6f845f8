/*
 * Serves an order-planning page for module N0303. It first checks the user's permission through
 * RgtMod, then dispatches on the act parameter to one of four handlers. Each handler reads XML
 * from a remote session bean and forwards it under the XMLDAT request attribute to its JSP. init
 * creates one SalMngSes and one DemMarSes instance, and every request handled by this servlet
 * instance reuses them. toMan is the default view and can also trigger plan generation before it
 * renders.
 */
package belvemex.module;

import common.log.Logger;

import demmar.DemMarSes;
import demmar.DemMarSesHome;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

public class n0303 extends HttpServlet
{
  /**
   * Responses are declared as GBK, and doPost decodes request parameters as GBK, so the JSPs and
   * posted forms must use that encoding.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  Logger log=new Logger();
  /**
   * These remote homes and session objects are set once in init and then read by every handler.
   */
  SalMngSesHome salMngSesHome;
  SalMngSes salMngSes;
  DemMarSesHome demMarSesHome=null;
  DemMarSes demMarSes=null;
  DemMarBean demMar=null;
  /**
   * Holds the act parameter; doPost sets it at the start of each request before dispatching on it.
   */
  String act=null;
  /**
   * Target JSPs; each one reads the XML string placed in the XMLDAT attribute.
   */
  private static final String n0303_URL = "/module/n0303.jsp";
  private static final String n0303_goolst_URL = "/module/n0303_goolst.jsp";
  private static final String n0303_prdplalst_URL = "/module/n0303_prdplalst.jsp";
  private static final String n0303_purplalst_URL = "/module/n0303_purplalst.jsp";

  /**
   * Looks up each home through JNDI, narrows it with PortableRemoteObject and creates a session. A
   * naming, create or remote failure is logged and rethrown as ServletException, so the servlet
   * does not enter service.
   */
  public void init() throws ServletException {
    try{
      Context initial = new InitialContext();
      Object objref = initial.lookup("SalMngSes");
      salMngSesHome = (SalMngSesHome)PortableRemoteObject.narrow(objref, SalMngSesHome.class);
      salMngSes=salMngSesHome.create();

      Object ref = initial.lookup("DemMarSes");
      demMarSesHome = (DemMarSesHome)PortableRemoteObject.narrow(ref, DemMarSesHome.class);
      demMarSes=demMarSesHome.create();
    }catch(NamingException ex){
      log.writeLog(Logger.ERROR, "", "", "n0303", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_n0303.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "n0303", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_n0303.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "n0303", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_n0303.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    // GET and POST take the same path; doPost sets the content type again itself.
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // Must run before the first getParameter call, or parameters are already decoded with the
    // container default.
    request.setCharacterEncoding("GBK");
    act=request.getParameter("act");

    String mod_id = "N0303";
    // If the user lacks permission, the response is a redirect to RgtMod's target URL with one
    // query parameter name=value. A failing redirect is only logged.
    if(!RgtMod.havPrm(request,mod_id)){
      try{
        response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+
                              "="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
      }catch(Exception ex){
        log.writeLog(Logger.ERROR, "", "", "n0303", "doPost()", ex.getMessage());
      }
    }else{      
      // A missing or empty act, "toMan" and any unknown value all lead to toMan.
      if(act==null||act.length()==0){
        toMan(request,response);
      }else if(act.equals("toMan")){  
        toMan(request,response);
      }else if(act.equals("togoolst")){
        togoolst(request,response);
      }else if(act.equals("toprdplalst")){
        toprdplalst(request,response);
      }else if(act.equals("topurplalst")){
        topurplalst(request,response);
      }else{
        toMan(request,response);
      }
    }
  }

  /**
   * Fetches the sales order number list with an empty condition before any plan is made, echoes
   * ordnum and index back to the page, and forwards to n0303.jsp.
   */
  private void toMan(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
    try{
      Document conart=salMngSes.getSalOrdNumViaCnd("");
      String ordnum;
      String index;
      String make;
      //从request信息当中获得由上一个页面传过来的index得值：
      ordnum=request.getParameter("ordnum");
      request.setAttribute("ordnum",ordnum);
      index=request.getParameter("index");
      // A missing or empty index becomes "0"; for example, index absent gives attribute "0", while
      // index=3 gives "3".
      if(index==null || index.equals("")){
          request.setAttribute("index","0");
      }else{
          request.setAttribute("index",index);
      }
      make=request.getParameter("make");
      // Only the exact value "yes" triggers makPlaAndRetPla; its return value is not used.
      if (make != null && make.equals("yes")){ //由前一个页面传入值：是否生成计划
          ordnum = request.getParameter("ordnum");
          String userid = request.getParameter("userid");
          // A missing userid is passed as an empty string rather than null.
          if (userid == null){
              userid = "";
          }
          System.out.println("调用demMar.makPlaAndRetPla...");
          demMarSes.makPlaAndRetPla(ordnum, userid);
      }
      request.setAttribute("XMLDAT",conart.asXML());
      request.getRequestDispatcher(n0303_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "n0303", "toMan()", ex.getMessage());
    }
  }

  /**
   * Shows the goods lines of one order. It returns without forwarding when ordnum is missing or
   * empty, or when the result has no row under an ent element.
   */
  private void togoolst(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
    try{
      String ordnum=request.getParameter("ordnum");
      if(ordnum==null||ordnum.equals("")){
        return;
      }
      Document conart=salMngSes.getPrtSalOrdGoo(ordnum,"");
      // The XPath //ent/row matches row elements under ent at any depth.
      List check=conart.selectNodes("//ent/row");
      if(check.size()==0)return;
      request.setAttribute("XMLDAT",conart.asXML());
      request.getRequestDispatcher(n0303_goolst_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "n0303", "togoolst()", ex.getMessage());
    }
  }

  private void toprdplalst(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
    try{
      String ordnum=request.getParameter("ordnum");
      if(ordnum==null||ordnum.equals("")){
        return;
      }
      // Same query as topurplalst except for the flag: "N" here, "Y" there, and each result goes
      // to a different JSP.
      Document conart=demMarSes.getPlaViaCnd(ordnum,"N");
      List check=conart.selectNodes("//ent/row");
      if(check.size()==0)return;
      request.setAttribute("XMLDAT",conart.asXML());
      request.getRequestDispatcher(n0303_prdplalst_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "n0303", "toprdplalst()", ex.getMessage());
    }
  }

private void topurplalst(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
    try{
      String ordnum=request.getParameter("ordnum");
      if(ordnum==null||ordnum.equals("")){
        return;
      }
      Document conart=demMarSes.getPlaViaCnd(ordnum,"Y");
      List check=conart.selectNodes("//ent/row");
      if(check.size()==0)return;
      request.setAttribute("XMLDAT",conart.asXML());
      request.getRequestDispatcher(n0303_purplalst_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "n0303", "topurplalst()", ex.getMessage());
    }
  }

  /**
   * Does nothing, so the session objects created in init are not removed here.
   */
  public void destroy() {
  }
}
