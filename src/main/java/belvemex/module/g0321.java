/*
 * Serves the receiving side of warehouse transfers: it lists transfer-issue data for one receiving
 * warehouse and saves submitted receipt rows. Each request first passes the RgtMod permission
 * check for module G0321. The "act" parameter then picks toMan or doAdd. toMan asks the MovTrfSes
 * bean for a dom4j Document and forwards it as XML to g0321.jsp. doAdd saves one record per
 * non-empty row through the same bean and then calls toMan to redraw the list. The bean is created
 * once in init, while wahnum and the row arrays are instance fields that are refilled on every
 * request.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

import recissinv.MovTrfSes;
import recissinv.MovTrfSesHome;

/*
     * belvemex.module <p>
     * 说明: 调入处移库明细管理模块<p>
 */

public class g0321 extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  /**
   * Remote session bean created in init and kept for the servlet's lifetime; toMan and doAdd both
   * call it.
   */
  private MovTrfSes movTrfSes = null;
  private MovTrfSesHome movTrfSesHome = null;
  Logger log = new Logger();
  /**
   * Overwritten at the start of every doPost from the "act" parameter.
   */
  String act = null;
  private static final String g0321_URL = "../module/g0321.jsp";
  /**
   * Warehouse number passed to the bean by toMan; it starts as the session's "wahnum" and is
   * replaced when the G0321wahNunNam parameter is present.
   */
  private String wahnum = null;
  /**
   * Parallel arrays filled by doAdd from same-named request parameters; index i across all of them
   * describes one submitted row.
   */
  private String[] movnum;
  private String[] goonum;
  private String[] othunt;
  private String[] othqty;
  private String[] basunt;
  private String[] untrat;
  private String[] trkthn;
  private String[] movpri;
  private String[] movamt;
  private String[] recdat;
  private String[] opr;
  private String[] not;

  //Initialize servlet
  public void init() throws ServletException {
    // Any lookup or create failure is logged and rethrown as ServletException, so init fails
    // instead of leaving a null bean.
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("MovTrfSes");
      movTrfSesHome = (MovTrfSesHome)PortableRemoteObject.narrow(objref,
          MovTrfSesHome.class);
      movTrfSes = movTrfSesHome.create();
    }
    catch (NamingException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0321", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0321.init():NamingException:初始化EJB出错!-----------");
    }
    catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0321", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0321.init():CreateException:初始化EJB出错!-----------");
    }
    catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0321", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0321.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    // GET is handled exactly like POST.
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  //Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // Must run before the first getParameter call, or parameters are decoded with the container's
    // default charset.
    request.setCharacterEncoding("UTF-8");
    act = request.getParameter("act"); //返回给Html的控制标志字符串
    String mod_id = "G0321";
    // When permission is denied, the client is redirected to the RgtMod target with the session
    // value URL-encoded; if the redirect throws, the error is only logged and the method ends
    // without output.
    if (!RgtMod.havPrm(request, mod_id)) {
      try {
        response.sendRedirect(RgtMod.getToUrl(mod_id) + "?" +
                              RgtMod.getSesNam(mod_id)
                              + "=" + URLEncoder.encode(RgtMod.getSesVal(mod_id)));
        return;
      }
      catch (Exception e) {
        log.writeLog(Logger.ERROR, "", "", "g0321", "doPost()", e.getMessage());
      }
    }
    else if (act == null || act.length() == 0) {
      throw new ServletException(
          "--------Error:g0321.doPost():请指定重定向标志值(act)-----------");
    }
    else if (act.equals("toMan")) { //转到UI页面
      toMan(request, response);
    }
    else if (act.equals("doAdd")) { //增加一条记录
      doAdd(request, response);
    }
    else {
      throw new ServletException(
          "--------Error:g0321.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
  }

  private void toMan(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    try {
      HttpSession session = request.getSession();
      // With no warehouse in the session, the JSP is reached by redirect without any XMLDAT
      // attribute.
      if (session.getAttribute("wahnum") == null) {
        response.sendRedirect(g0321_URL);
        return;
      } else {
        wahnum = session.getAttribute("wahnum").toString();
        String wahnam = session.getAttribute("wahnam").toString();
         // Session warehouse copied into the G0321 keys as the default selection.
         session.setAttribute("G0321wahNum", wahnum);
         session.setAttribute("G0321wahNam", wahnam);

         // Optional "number,name" pair, e.g. "03,North" gives number "03" and name "North"; a
         // value without a comma makes parts[1] throw, which the outer catch only logs.
         String wah = request.getParameter("G0321wahNunNam");
         if (wah != null) {
            String[] parts = wah.split(",");
            String G0321wahNum = parts[0];
            String G0321wahNam = parts[1];
            session.setAttribute("G0321wahNum", G0321wahNum);
            session.setAttribute("G0321wahNam", G0321wahNam);
            wahnum = G0321wahNum;
         }
      }
      // The Document is serialized to a string because the JSP reads XMLDAT from the request.
      Document prtmovtrfiss = movTrfSes.getPrtMovTrfIssViaRecWah(wahnum);
      request.setAttribute("XMLDAT", prtmovtrfiss.asXML());
      request.getRequestDispatcher(g0321_URL).forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "g0321", "toMan()", ex.getMessage());
    }
  }

  private void doAdd(HttpServletRequest request,
                     HttpServletResponse response) throws ServletException,
      IOException {
    try {
      HttpSession session = request.getSession(true);
      // n comes from the movnum count; every other array is indexed up to n-1, so each must have
      // at least n entries; a missing movnum gives a NullPointerException that the catch logs.
      int n = request.getParameterValues("movnum").length;
      movnum = request.getParameterValues("movnum");
      goonum = request.getParameterValues("goonum");
      othunt = request.getParameterValues("othunt");
      othqty = request.getParameterValues("othqty");
      basunt = request.getParameterValues("basunt");
      untrat = request.getParameterValues("untrat");
      trkthn = request.getParameterValues("trkthn");
      movpri = request.getParameterValues("movpri");
      movamt = request.getParameterValues("movamt");
      recdat = request.getParameterValues("recdat");
      // Each row gets the same operator, the session's "stfnam".
      opr = new String[n];
      for (int j = 0; j < n; j++) {
        opr[j] = (String)session.getAttribute("stfnam");
      }
      not = request.getParameterValues("not");

      // The time of day is read once so every row saved in this call shares it.
      Calendar cal = Calendar.getInstance();
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);
      int second = cal.get(Calendar.SECOND);

      // Rows with an empty othqty are skipped. Time parts are appended without zero padding: hour
      // 9, minute 5, second 7 give " 9:5:7.000" after recdat. A parse or bean failure stops the
      // loop, so earlier rows stay saved and toMan is skipped.
      for (int i = 0; i < n; i++) {
          if (!othqty[i].equals("")) {
              movTrfSes.addOneMovTrfRec(movnum[i], goonum[i], othunt[i],
                                        Double.valueOf(othqty[i]), basunt[i],
                                        untrat[i], trkthn[i],
                                        Double.valueOf(movpri[i]),
                                        Double.valueOf(movamt[i]),
                                        java.sql.Timestamp.valueOf(recdat[i] + " " + hour + ":" + minute + ":" + second + ".000"),
                                        opr[i], not[i]);
          }
      }
      // Redraws the list so the page shows the data after the save.
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "g0321", "doAdd()", ex.getMessage());
    }
  }

  //Clean up resources
  public void destroy() {}

}
