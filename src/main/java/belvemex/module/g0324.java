/*
 * Records outgoing warehouse transfers. After the RgtMod permission check for G0324, "act" routes
 * to toMan or doAdd. toMan takes all warehouse codes from CodSetSes, drops the session's own
 * warehouse, and forwards the rest to g0324.jsp as candidate receivers. doAdd reads one transfer
 * from the request, saves it with MovTrfSes.addOneMovTrfIss and then calls toMan. doPost stores
 * the HTTP session in an instance field that toMan and doAdd read, so both depend on doPost having
 * run first for the current request.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Iterator;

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
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import recissinv.MovTrfSes;
import recissinv.MovTrfSesHome;

/*
     * belvemex.module <p>
     * 说明:移库调出记录管理 filename = g0324.java<p>
 */

public class g0324 extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log = new Logger();
  /**
   * Source of the full warehouse code list used by toMan.
   */
  private CodSetSes codSetSes = null;
  private CodSetSesHome codSetSesHome = null;
  private MovTrfSes movTrfSes = null;
  private MovTrfSesHome movTrfSesHome = null;
  String act = null;
  /**
   * Assigned in doPost; toMan and doAdd read this field instead of calling request.getSession
   * themselves.
   */
  HttpSession session;
  private static final String g0324_URL = "/module/g0324.jsp";
  /**
   * These fields hold one doAdd submission between parsing and the bean call.
   */
  private String movnum = null;
  private String goonum = null;
  private String goonam = null;
  private String goodes = null;
  private String othunt = null;
  private Double othqty = null;
  private String basunt = null; //基本单位
  private String untrat = null; //单位系数
  private Double issqty = null;
  private String trkthn = null; //炉批号
  private Double movpri = null;
  private Double movamt = null;
  private java.sql.Timestamp issdat = null;
  private String recwahnum = null;
  private String recwahnam = null;
  /**
   * Issuing warehouse: toMan sets it from the session's "wahnum", and doAdd sets it from
   * G0324wahNunNam.
   */
  private String isswahnum = null;
  private String isswahnam = null;
  private String clsnum = null;
  private String apppsn = null;
  private String udtpsn = null;
  private String wahpsn = null;
  private String opr = null;
  private String not = null;

  //Initialize servlet
  public void init() throws ServletException {
    // Two beans are looked up in turn; the first failure stops init, and the exception is logged
    // and rethrown as ServletException.
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("CodSetSes");
      codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objref,
          CodSetSesHome.class);
      codSetSes = codSetSesHome.create();

      // A new InitialContext is built for the second lookup; the remaining steps repeat the first
      // lookup.
      initial = new InitialContext();
      objref = initial.lookup("MovTrfSes");
      movTrfSesHome = (MovTrfSesHome)PortableRemoteObject.narrow(objref,
          MovTrfSesHome.class);
      movTrfSes = movTrfSesHome.create();
    }
    catch (NamingException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0324", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0324.init():NamingException:初始化EJB出错!-----------");
    }
    catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0324", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0324.init():CreateException:初始化EJB出错!-----------");
    }
    catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0324", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0324.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  //Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // Set before any parameter is read so that UTF-8 form data decodes correctly.
    request.setCharacterEncoding("UTF-8");
    act = request.getParameter("act"); //返回给Html的控制标志字符串
    // Taken before the permission check; getSession() creates a session if none exists.
    session = request.getSession();
    String mod_id = "G0324";
    // When permission is denied the client is redirected; a failed redirect is only logged and no
    // page is produced.
    if (!RgtMod.havPrm(request, mod_id)) {
      try {
        response.sendRedirect(RgtMod.getToUrl(mod_id) + "?"
                              + RgtMod.getSesNam(mod_id) + "="
                              + URLEncoder.encode(RgtMod.getSesVal(mod_id)));
        return;
      }
      catch (Exception e) {
        log.writeLog(Logger.ERROR, "", "", "g0324", "doPost()", e.getMessage());
      }
    }
    else if (act == null || act.length() == 0) {
      throw new ServletException(
          "--------Error:g0324.doPost():请指定重定向标志值(act)-----------");
    }
    else if (act.equals("toMan")) { //转到UI页面
      toMan(request, response);
    }
    else if (act.equals("doAdd")) { //增加一条记录
      doAdd(request, response);
    }
    else {
      throw new ServletException(
          "--------Error:g0324.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
  }

  private void toMan(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    try {
      // Without a session warehouse there is nothing to exclude, so the JSP is reached by redirect
      // with no list.
      if (session.getAttribute("wahnum") == null) {
        response.sendRedirect("../module/g0324.jsp");
        return;
      }
      // The code expects "ent/row" elements that each carry "wahnum" and "wahnam".
      Document getAllWahCod = codSetSes.getAllWahCod();

      // 除去发货仓库一项
      Document wahDoc = DocumentHelper.createDocument();
      // Numbers and names come from two separate node lists and are paired by position, and the
      // loop stops at the shorter list.
      Iterator it_wahnum = getAllWahCod.selectNodes("ent/row/wahnum").
          iterator();
      Iterator it_wahnam = getAllWahCod.selectNodes("ent/row/wahnam").
          iterator();
      // The new root is also named "ent" so the JSP sees the same outer structure, but the
      // children use recwahnum and recwahnam.
      Element row = wahDoc.addElement("ent");

      isswahnum = session.getAttribute("wahnum").toString();

      String wahnum;
      String wahnam;
      // Example: rows (01,A), (02,B), (03,C) with session wahnum "02" give two output rows, 01/A
      // and 03/C.
      while (it_wahnum.hasNext() && it_wahnam.hasNext()) {
        wahnum = ( (Element) it_wahnum.next()).getTextTrim();
        wahnam = ( (Element) it_wahnam.next()).getTextTrim();

        // Trimmed node text is compared exactly with the untrimmed session value.
        if (!wahnum.equals(isswahnum)) {
          Element node = row.addElement("row");
          node.addElement("recwahnum").addText(wahnum);
          node.addElement("recwahnam").addText(wahnam);
        }
      }

      request.setAttribute("XMLDAT", wahDoc.asXML());
      request.getRequestDispatcher(g0324_URL).forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "g0324", "toMan()", ex.getMessage());
    }
  }

  private void doAdd(HttpServletRequest request,
                     HttpServletResponse response) throws ServletException,
      IOException {
    try {

      movnum = request.getParameter("movnum");
      goonum = request.getParameter("goonum");
      goonam = request.getParameter("goonam");

      goodes = request.getParameter("goodes");
      othunt = request.getParameter("othunt");
      // Double.valueOf throws on a missing or non-numeric value; the outer catch logs it and
      // nothing is saved.
      othqty = Double.valueOf(request.getParameter("othqty"));
      basunt = request.getParameter("basunt");
      untrat = request.getParameter("untrat");
      issqty = Double.valueOf(request.getParameter("issqty"));
      trkthn = request.getParameter("trkthn");
      movpri = Double.valueOf(request.getParameter("movpri"));
      movamt = Double.valueOf(request.getParameter("movamt"));
      // Only a date is expected from the form; midnight is appended, so issdat must be in the date
      // format that Timestamp.valueOf accepts.
      issdat = java.sql.Timestamp.valueOf(request.getParameter(
          "issdat") + " 00:00:00.0");
      recwahnum = request.getParameter("recwahnum");
      recwahnam = request.getParameter("recwahnam");


      // The "number,name" pair chooses the issuing warehouse for this record and is kept in the
      // session; toMan still excludes the session's "wahnum", not this choice.
      String c_wahnam = request.getParameter("G0324wahNunNam");
      String[] parts = c_wahnam.split(",");
      String G0324wahNum = parts[0];
      String G0324wahNam = parts[1];
      session.setAttribute("G0324wahNum", G0324wahNum);
      session.setAttribute("G0324wahNam", G0324wahNam);

      isswahnum = G0324wahNum;
      isswahnam = G0324wahNam;
      clsnum = request.getParameter("clsnum");
      apppsn = request.getParameter("apppsn");
      udtpsn = request.getParameter("udtpsn");
      wahpsn = request.getParameter("wahpsn");

      // toString throws if "stfnam" is absent, so an unnamed operator stops the save.
      opr = session.getAttribute("stfnam").toString();
      not = request.getParameter("not");
      // Only the note is defaulted to ""; the other string parameters are passed on as they are,
      // including null.
      not = not == null ? "" : not;

      // The argument order must match the bean method's parameter order; a swapped pair would
      // still compile wherever the types agree.
      movTrfSes.addOneMovTrfIss(movnum, goonum,
                                goonam, goodes,
                                othunt, othqty,
                                basunt, untrat,
                                issqty, trkthn,
                                movpri, movamt,
                                issdat, recwahnum,
                                recwahnam, isswahnum,
                                isswahnam,
                                clsnum, apppsn, udtpsn, wahpsn,
                                opr, not);

      // Rebuilds the receiver list after a successful save.
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "g0324", "doAdd()", ex.getMessage());
    }
  }

  //Clean up resources
  public void destroy() {}

}
