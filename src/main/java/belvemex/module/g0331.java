/*
 * Records loose-goods issue (零货领用) from a chosen warehouse. Each request passes the RgtMod check
 * for G0331, and "act" selects toMan or doAdd. toMan only forwards to g0331.jsp and attaches no
 * data. doAdd reads one record from the request, stores the chosen warehouse in the session, saves
 * the record with LenRetSes.addOneGooLen and then forwards through toMan. The bean comes from
 * init, and the record's values are staged in instance fields before the call.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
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
import javax.servlet.http.HttpSession;

import recissinv.LenRetSes;
import recissinv.LenRetSesHome;

/*
     * belvemex.module <p>
     * 说明: 零货领用明细模块filename = g0331.java<p>
 */

public class g0331 extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log = new Logger();
  /**
   * Remote bean created in init; addOneGooLen is the only method this servlet calls on it.
   */
  private LenRetSes lenRetSes = null;
  private LenRetSesHome lenRetSesHome = null;
  String act = null;
  private static final String g0331_URL = "/module/g0331.jsp";
  /**
   * The fields below hold one doAdd submission until it is passed to the bean.
   */
  private String wahnum = null;
  private String wahnam = null;
  private String clsnum = null;
  private String goonum = null;
  private String goonam = null;
  private String goodes = null;
  private String basunt = null; //基本单位
  private Double lenpri = null;
  private Double lenamt = null;
  private Double lenqty = null;
  private String trkthn = null; //炉批号
  private Double lenrat = null;
  private String usedirnum = null;
  private String usedirnam = null;
  private String lendptnum = null;
  private String lendptnam = null;
  private java.sql.Timestamp lendat = null;
  private String apppsn = null;
  private String wahpsn = null;
  private String lenpsn = null;
  private String opr = null;

  //Initialize servlet
  public void init() throws ServletException {
    // Lookup or create failures are logged and rethrown as ServletException, so the servlet does
    // not start without a bean.
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("LenRetSes");
      lenRetSesHome = (LenRetSesHome)PortableRemoteObject.narrow(objref,
          LenRetSesHome.class);
      lenRetSes = lenRetSesHome.create();
    }
    catch (NamingException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0331", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0331.init():NamingException:初始化EJB出错!-----------");
    }
    catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0331", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0331.init():CreateException:初始化EJB出错!-----------");
    }
    catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "g0331", "init()", ex.getMessage());
      throw new ServletException(
          "------Error:Ser_g0331.init():RemoteException:初始化EJB出错!-----------");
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
    // Must come before the first getParameter call for UTF-8 decoding to apply.
    request.setCharacterEncoding("UTF-8");
    act = request.getParameter("act"); //返回给Html的控制标志字符串
    String mod_id = "G0331";
    // When permission is denied the client is redirected; a redirect failure is only logged.
    if (!RgtMod.havPrm(request, mod_id)) {
      try {
        response.sendRedirect(RgtMod.getToUrl(mod_id) + "?"
                              + RgtMod.getSesNam(mod_id) + "="
                              + URLEncoder.encode(RgtMod.getSesVal(mod_id)));
        return;
      }
      catch (Exception e) {
        log.writeLog(Logger.ERROR, "", "", "g0331", "doPost()", e.getMessage());
      }
    }
    else if (act == null || act.length() == 0) {
      throw new ServletException(
          "--------Error:g0331.doPost():请指定重定向标志值(act)-----------");
    }
    else if (act.equals("toMan")) { //转到UI页面
      toMan(request, response);
    }
    else if (act.equals("doAdd")) { //增加一条记录
      doAdd(request, response);
    }
    else {
      throw new ServletException(
          "--------Error:g0331.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
  }

  private void toMan(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    // No session check and no request attributes; the JSP gets only what the request already
    // carries.
    request.getRequestDispatcher(g0331_URL).forward(request, response);
  }

  private void doAdd(HttpServletRequest request,
                     HttpServletResponse response) throws ServletException,
      IOException {
    try {
      HttpSession session = request.getSession();
      // Expects "number,name"; a missing parameter or one without a comma throws, and the catch
      // logs it before anything is saved.
      String c_wahnam = request.getParameter("G0331wahNunNam");
      String[] parts = c_wahnam.split(",");
      String G0331wahNum = parts[0];
      String G0331wahNam = parts[1];
      // Stored under G0331 keys so that the selection stays in the session after this request.
      session.setAttribute("G0331wahNum", G0331wahNum);
      session.setAttribute("G0331wahNam", G0331wahNam);

      wahnam = G0331wahNam;
      wahnum = G0331wahNum;
      clsnum = request.getParameter("clsnum"); //接收单号
      goonum = request.getParameter("goonum"); //商品编号
      goonam = request.getParameter("goonam"); //商品名称
      goodes = request.getParameter("goodes"); //商品描述
      basunt = request.getParameter("basunt"); //基本单位
      // Any of the three numbers that is missing or non-numeric aborts the save through the outer
      // catch.
      lenpri = Double.valueOf(request.getParameter("lenpri")); //仓库成本
      lenamt = Double.valueOf(request.getParameter("lenamt")); //总金额
      lenqty = Double.valueOf(request.getParameter("lenqty")); //数量
      trkthn = request.getParameter("trkthn"); //炉批号
      // The ratio is always 1; no request parameter sets it.
      lenrat = Double.valueOf("1"); //比例系数
      // These values come from the "spcode" and "spname" parameters, not from parameters named
      // usedirnum and usedirnam.
      usedirnum = request.getParameter("spcode"); //零货类型
      usedirnam = request.getParameter("spname"); //零货类型
      lendptnum = request.getParameter("lendptnum"); //零货去向
      // Written to standard output, not to the Logger.
      System.out.println("--------------lendptnum"+lendptnum);
      lendptnam = request.getParameter("lendptnam"); //零货去向
      System.out.println("--------------lendptnam"+lendptnam);
      // Midnight is appended to the submitted date, so lendat must be in the date format that
      // Timestamp.valueOf accepts.
      lendat = java.sql.Timestamp.valueOf(request.getParameter("lendat")
                                          + " 00:00:00.0");
      apppsn = request.getParameter("apppsn"); //申请人
      wahpsn = request.getParameter("wahpsn"); //仓管人
      lenpsn = request.getParameter("lenpsn"); //领用人
      // A cast rather than toString, so a missing "stfnam" is passed on as null instead of
      // throwing.
      opr = (String)session.getAttribute("stfnam"); //操作人

      // Warehouse number and name come from the split pair above; the argument order must match
      // the bean's parameter list.
      lenRetSes.addOneGooLen(wahnum, wahnam, clsnum, goonum,
                             goonam, goodes, basunt,
                             lenpri, lenamt, lenqty,
                             trkthn, lenrat, usedirnum,
                             usedirnam, lendptnum, lendptnam,
                             lendat, apppsn, wahpsn, lenpsn, opr);
      // Printed only after addOneGooLen returns normally.
      System.out.println("--------------保存成功--------------------");
      // Returns to the same entry page after a successful save.
      toMan(request, response);
    }
    catch (Exception ex) {
      // Any failure is logged only; no page is forwarded, so the client may get an empty response.
      log.writeLog(Logger.ERROR, "", "", "g0331", "doAdd()", ex.getMessage());
    }
  }

  //Clean up resources
  public void destroy() {}

}
