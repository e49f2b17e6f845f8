/*
 * Serves a selection list. init creates a CodSetSes session through JNDI, and later requests reuse
 * it. doPost accepts only act=toMan, and any other or missing value raises a ServletException.
 * toMan loads every entry through getAllConArtForSel and forwards the XML as XMLDAT to
 * conartsel.jsp. If loading or forwarding fails, the error is only logged.
 */
package belvemex.pubsel;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import java.io.IOException;
import java.rmi.RemoteException;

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

public class conartsel extends HttpServlet
{
  /**
   * GBK here matches the request decoding set in doPost.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  Logger log=new Logger();
  private CodSetSes codSetSes = null;
  private CodSetSesHome codSetSesHome = null;
  String act=null;
  private static final String conartsel_URL = "/pubsel/conartsel.jsp";

  /**
   * Any JNDI, create or remote failure is logged and turned into a ServletException, so the
   * servlet does not enter service.
   */
  public void init() throws ServletException {
    try{
      Context initial = new InitialContext();
      Object objref = initial.lookup("CodSetSes");
      codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objref, CodSetSesHome.class);
      codSetSes=codSetSesHome.create();
    }catch(NamingException ex){
      log.writeLog(Logger.ERROR, "", "", "conartsel", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_a0316.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "conartsel", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_a0316.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "conartsel", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_a0316.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException{
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    response.setContentType(CONTENT_TYPE);
    // Set before reading act, so parameters are decoded as GBK.
    request.setCharacterEncoding("GBK");
    act=request.getParameter("act");
    // Unlike the module servlets, a missing act is an error here, not a default view.
    if(act==null||act.length()==0){
      throw new ServletException("--------Error:conartsel.doPost():请指定重定向标志值(act)-----------");
    }else if(act.equals("toMan")){
      toMan(request,response);
    }else{
      throw new ServletException("--------Error:conartsel.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
  }

  /**
   * The list takes no request input; only the XMLDAT attribute is set before forwarding.
   */
  private void toMan(HttpServletRequest request,HttpServletResponse response)throws IOException,ServletException{
    try{
      Document conart=codSetSes.getAllConArtForSel();
      request.setAttribute("XMLDAT",conart.asXML());
      request.getRequestDispatcher(conartsel_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "conartsel", "toMan()", ex.getMessage());
    }
  }
}
