/*
 * Serves a selection page for the list returned by getAllRegNumAndNam. In init, the servlet looks
 * up the DradeTiaSes home through JNDI and creates one session bean. Each GET or POST then reaches
 * toMan, which puts the bean's result into the request attribute XMLDAT as XML text and forwards
 * to /pubsel/regcodsel.jsp. The bean reference lives on the servlet instance and is shared by all
 * requests.
 */
package dradetia.pubsel;

import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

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

public class regcodsel extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  Logger log = new Logger();

  /**
   * Assigned once in init and used by toMan on every request.
   */
  private DradeTiaSes dradeTiaSes = null;
  private DradeTiaSesHome dradeTiaSesHome = null;

  //URL
  private static final String regcodsel_URL = "/pubsel/regcodsel.jsp";

  //其他变量
  String act = null;

  /**
   * EJB初始化部分
   */
  public void init() throws ServletException {
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("DradeTiaSes");
      // narrow converts the raw lookup result into the remote home type before the cast.
      dradeTiaSesHome = (DradeTiaSesHome) PortableRemoteObject.narrow(objref, DradeTiaSesHome.class);
      dradeTiaSes = dradeTiaSesHome.create();

    } catch (NamingException ex) {
      log.writeLog(Logger.ERROR, "", "", "regcodsel", "init()",ex.getMessage());
      // A ServletException from init means the container never puts this servlet into service, so
      // toMan cannot run without a bean.
      throw new ServletException(
          "------Error:regcodsel.init():NamingException:初始化EJB出错!-----------"
          );
    } catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "regcodsel", "init()",ex.getMessage());
      throw new ServletException(
          "------Error:regcodsel.init():CreateException:初始化EJB出错!-----------"
          );
    } catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "regcodsel", "init()",ex.getMessage());
      throw new ServletException(
          "------Error:regcodsel.init():RemoteException:初始化EJB出错!-----------"
          );
    }
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
    response.setContentType(CONTENT_TYPE);
    // doPost repeats the content type, so both methods respond with the same header.
    doPost(request, response);
  }

  //Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
    response.setContentType(CONTENT_TYPE);
    // The character encoding must be set before getParameter is first called, or it has no effect
    // on decoding.
    request.setCharacterEncoding("GBK");

    act = request.getParameter("act");

    // Every value of act, including null and empty, leads to toMan.
    if (act == null || act.length() == 0) {
      toMan(request, response);
    }
    else if (act.equals("toMan")) {
      toMan(request, response);
    }
    else {
      toMan(request, response);
    }

  }

  /**
   * 转入操作管理
   * @param request
   * @param response
   * @throws IOException
   * @throws ServletException
   */
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
    // Exceptions from the bean call, asXML on a null result or the forward are logged here and not
    // propagated.
    try {
      //调用SES方法
      Document XMLDAT = dradeTiaSes.getAllRegNumAndNam("");

      //传送执行结果
      request.setAttribute("XMLDAT", XMLDAT.asXML());
      //执行跳转-----------
      request.getRequestDispatcher(regcodsel_URL).forward(request, response);
    } catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "regcodsel", "toMan()",ex.getMessage());

    }
  }

  //Clean up resources
  public void destroy() {

  }
}
