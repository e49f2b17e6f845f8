/*
 * Servlet that copies planned-order lines into a purchase order. After the same M0301 permission
 * check, "toMan" loads the source data from the session bean and forwards it as XMLDAT to a JSP.
 * "doAdd" reads parallel arrays of form fields, builds one Vector for each row whose import
 * quantity is not empty, saves each row through savPurOrdGooFrmPla, and then shows the list again.
 * Rows are matched across the arrays only by index, so every form field must appear once per row,
 * in the same row order.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Vector;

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

import purmng.PurMngSes;
import purmng.PurMngSesHome;

/**
 * <p>Title:计划订单--->导入标准采购大明细</p>
 */

public class m0301_lstfrmplaifr extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";


  //写日志
  Logger log = new Logger();

   //业务操作类
  private PurMngSes purMngSes = null;
  /**
   * Narrowed and used once in init to create purMngSes, which every request then shares.
   */
  private PurMngSesHome purMngSesHome = null;

  //传值参数
  String act = null;

  //指定友好显示页面
  private static final String m0301_lstfrmplaifr_URL = "../module/m0301_lstfrmplaifr.jsp";


  //接收数据参数
  private String purordnum = null;//采购单号
  /**
   * Each array holds one entry per form row and is filled by doAdd from getParameterValues; entry
   * j of every array describes the same row.
   */
  private String[] salordnum;//销售订单
  private String[] goocod;//商品代码
  private String[] forrecdat_old;//原交货日期
  private String[] goonam;//商品名称
  private String[] goodes;//规格型号
  private String[] othunt;//其他单位
  private String[] othqty;//其他数量
  private String[] basunt;//基本单位
  private String[] untrat;//换算率
  private String[] purpri;//标准采购单价
  /**
   * An empty entry marks a row that doAdd skips.
   */
  private String[] puramt;//采购金额（为本次导入订单的数量）
  private String[] clsnum;//序列号
  private String[] dlvdat_old;//原交货日期
  private String[] refpurpri;//参考采购单价
  private String oprnam = null; //操作员
  private String[] ordthncls;//自定义大类


  //初始化参数
  public void init() throws ServletException {
    try{
      Context initial = new InitialContext();
      Object objref = initial.lookup("PurMngSes");
      purMngSesHome = (PurMngSesHome) PortableRemoteObject.narrow(objref,PurMngSesHome.class);
      purMngSes = purMngSesHome.create();
    }catch (NamingException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_lstfrmplaifr.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_lstfrmplaifr.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_lstfrmplaifr.init():RemoteException:初始化EJB出错!-----------");
      }
  }

   //处理GET方法
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request,response);
  }

  //处理POST方法
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // The content type is set again because doPost can also be called directly for POST requests.
    response.setContentType(CONTENT_TYPE);
    // Has to come before act is read, or parameters would be decoded with the container default.
    request.setCharacterEncoding("UTF-8");

    //接收页面传值参数，指定重定向标志值(act)
    act = request.getParameter("act");

    //判断操作人员的权限
    String mod_id = "M0301";// the module id
    // Without the module right the client is redirected with RgtMod's session name=value pair. A
    // failure while redirecting is only logged, and no action runs.
    if(!RgtMod.havPrm(request,mod_id)) {// 检查用户是否有权使用此程序
      try {
        response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
        return;
      }catch(Exception e) {
        log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","doPost()",e.getMessage());
      }
    }else{

    //根据重定向标志位调用相应的方法
    if (act == null || act.length() == 0){
      // An absent act is rejected outright; only "toMan" and "doAdd" are accepted below.
      throw new ServletException("--------Error:m0301_lstfrmplaifr.doPost():请指定重定向标志值(act)-----------");
    }else if (act.equals("toMan")){
      toMan(request,response);
    } else if(act.equals("doAdd")){
      doAdd(request,response);
    } else{//转到指定的页面
      // Any other act value, even one named in the message, ends in this exception.
      throw new ServletException("--------Error:m0301_lstfrmplaifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
    }
  }

  //显示人工(显示计划订单)
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      // Called with no arguments, so the list does not depend on any purchase order number from
      // the request.
      Document doc = purMngSes.getPrtPurOrdSouDta();//加载计划订单数据
      request.setAttribute("XMLDAT",doc.asXML());//设置本地变量
      request.getRequestDispatcher(m0301_lstfrmplaifr_URL).forward(request,response);//转向jsp文件
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","toMan()",ex.getMessage());
    }
  }

  //添加数据
  private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      // getSession() returns the current session or creates one. If stfnam is not set, the
      // toString call below throws, the exception is logged, and no row is saved.
      HttpSession session = request.getSession();//获得session
      //---------------接收页面信息---------------------------------------
      purordnum = request.getParameter("purordnum");//采购单号
      salordnum = request.getParameterValues("salordnum");//销售订单
      goocod = request.getParameterValues("goocod");//商品代码
      forrecdat_old = request.getParameterValues("forrecdat");//原交货日期
      goonam = request.getParameterValues("goonam");//商品名称
      goodes = request.getParameterValues("goodes");//规格型号
      othunt = request.getParameterValues("othunt");//其他单位
      othqty = request.getParameterValues("othqty");//其他数量
      basunt = request.getParameterValues("basunt");//基本单位
      untrat = request.getParameterValues("untrat");//换算
      purpri = request.getParameterValues("purpri");//标准采购单价
      puramt = request.getParameterValues("puramt");//标准采购金额
      clsnum = request.getParameterValues("clsnum");//序列号
      dlvdat_old = request.getParameterValues("dlvdat");//原交货日期
      refpurpri = request.getParameterValues("refpurpri");//参考采购单价
      oprnam = session.getAttribute("stfnam").toString(); //操作员
      ordthncls = request.getParameterValues("ordthncls");//自定义大类

      //---------------执行添加-----------------------------------------
      for(int j = 0;j<puramt.length;j++){
          // Only rows with a quantity filled in are imported. For example, quantities ["5","","2"]
          // save rows 0 and 2.
          if(!puramt[j].equals("")){//导入的数据，本次导入数量不为空
              // The Vector carries no field names, so the order of the add calls below is all that
              // tells its values apart.
              Vector row = new Vector();
              row.add(purordnum);
              row.add(salordnum[j]);
              row.add(goocod[j]);
              // forrecdat goes to Timestamp.valueOf unchanged and so must already contain a time
              // part, unlike dlvdat, which gets midnight appended.
              row.add(Timestamp.valueOf(forrecdat_old[j]));
              row.add(goonam[j]);
              row.add(goodes[j]);
              row.add(othunt[j]);
              // othqty, purpri, puramt and refpurpri are parsed to Double, while untrat stays a
              // String; a non-numeric entry aborts the loop at that row.
              row.add(Double.valueOf(othqty[j]));
              row.add(basunt[j]);
              row.add(untrat[j]);
              row.add(Double.valueOf(purpri[j]));
              row.add(Double.valueOf(puramt[j]));
              row.add(clsnum[j]);
              row.add(Timestamp.valueOf(dlvdat_old[j]+" 00:00:00.0"));
              row.add(Double.valueOf(refpurpri[j]));
              // The same operator name from the session is stored on every imported row.
              row.add(oprnam);
              row.add(ordthncls[j]);
              purMngSes.savPurOrdGooFrmPla(row);
          }
      }
      //---------------显示界面-----------------------------------------
      toMan(request,response);//返回列表界面
    }catch (Exception ex){
      // Any failure stops the import at the current row and is only logged, so the list page is
      // not shown.
      log.writeLog(Logger.ERROR,"","","m0301_lstfrmplaifr","doAdd()",ex.getMessage());
    }
  }


}
