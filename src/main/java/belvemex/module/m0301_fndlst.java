/*
 * Servlet that manages the payment records of one purchase order. doPost first checks the user's
 * right to module M0301, then reads the "act" parameter and dispatches to one of six private
 * methods: list, show the add form, add, show the edit form, update or delete. Every method works
 * through the single session bean that init creates once. doAdd, doUpd and doDel each end by
 * calling toMan, so after any change the client sees the refreshed list. The list and edit views
 * cut each paydat element in the returned XML down to its date part before forwarding the document
 * as the XMLDAT attribute to a JSP.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Iterator;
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
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

/**
 * <p>Title:即期付款维护控制类 </p>
 */

public class m0301_fndlst extends HttpServlet {
  /**
   * Set on both the GET and POST paths, and declares UTF-8 to match the request decoding set in
   * doPost.
   */
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  //写日志
  Logger log = new Logger();

   //业务操作类
  private PurMngSes purMngSes = null;
  /**
   * Looked up under the JNDI name PurMngSes and narrowed in init, which calls create on it once,
   * so every request goes through the same purMngSes instance.
   */
  private PurMngSesHome purMngSesHome = null;

  //传值参数
  String act = null;

  //指定友好显示页面
  private static final String m0301_fndlst_URL = "../module/m0301_fndlst.jsp";
  /**
   * Add and edit form pages, resolved as relative paths by getRequestDispatcher.
   */
  private static final String m0301_fndlst_add_URL ="../module/m0301_fndlst_add.jsp";
  private static final String m0301_fndlst_upd_URL ="../module/m0301_fndlst_upd.jsp";

  //接收数据参数
  private String purordnum = null;//采购单号
  private String paydat = null; //付款日期
  private String oprnam = null; //操作员
  private String not = null; //备注
  /**
   * Payment sequence number that picks one payment record of an order; toUpd reads it as text and
   * converts it to Integer for the bean call.
   */
  private String paytim = null;//次数

  //初始化参数
  public void init() throws ServletException {
    // Lookup, narrow and create must all succeed. Each of the three checked failures is logged and
    // then rethrown as ServletException, so the servlet does not start without its bean.
    try{
      Context initial = new InitialContext();
      Object objref = initial.lookup("PurMngSes");
      purMngSesHome = (PurMngSesHome) PortableRemoteObject.narrow(objref,PurMngSesHome.class);
      purMngSes = purMngSesHome.create();
    }catch (NamingException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_fndlst.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_fndlst.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex) {
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_m0301_fndlst.init():RemoteException:初始化EJB出错!-----------");
      }
  }

   //处理GET方法
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // GET is passed straight to doPost, so both methods share the permission check and the act
    // dispatch.
    doPost(request,response);
  }

  //处理POST方法
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // Must run before the first getParameter call, because the servlet container fixes parameter
    // decoding when parameters are first read.
    request.setCharacterEncoding("UTF-8");

    //接收页面传值参数，指定重定向标志值(act)
    act = request.getParameter("act");

    //判断操作人员的权限
    String mod_id = "M0301";// the module id
    // On denial the client is redirected to the URL that RgtMod gives for the module, with a
    // name=value query pair whose value is URL-encoded in UTF-8. If building or sending that
    // redirect throws, the error is only logged and the method ends without dispatching.
    if(!RgtMod.havPrm(request,mod_id)) {// 检查用户是否有权使用此程序
      try {
        response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
        return;
      }catch(Exception e) {
        log.writeLog(Logger.ERROR,"","","m0301_fndlst","doPost()",e.getMessage());
      }
    }else{

    //根据重定向标志位调用相应的方法
    if (act == null || act.length() == 0){
      // A missing or empty act fails the request with an exception instead of showing a page.
      throw new ServletException("--------Error:m0301_fndlst.doPost():请指定重定向标志值(act)-----------");
    }else if (act.equals("toMan")){
      toMan(request,response);
    }else if(act.equals("toAdd")){
      toAdd(request,response);
    }else if(act.equals("doAdd")){
      doAdd(request,response);
    }else if(act.equals("doUpd")){
      doUpd(request,response);
    }else if(act.equals("toUpd")){
      toUpd(request,response);
    }else if(act.equals("doDel")){
      doDel(request,response);
    }else{//转到指定的页面
      // Values are matched with case-sensitive equals, so an act such as "toman" ends here.
      throw new ServletException("--------Error:m0301_fndlst.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
    }
  }

  //显示人工(即期付款)
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      purordnum = request.getParameter("purordnum");//接收采购单号
      request.setAttribute("purordnum",purordnum);//设置本地变量
      // The bean returns a dom4j document whose records sit under ent/row, each with a paydat
      // child.
      Document doc = purMngSes.getPrtPurOrdFnd(purordnum);//获取XML文档
      //加工时间
      List list = doc.selectNodes("ent/row/paydat");
      Iterator iter = list.iterator();
      Element node = null;
      while(iter.hasNext()){
        node = (Element)iter.next();
        String paydat = node.getText();
        // Keeps the first ten characters, so a text in the form yyyy-MM-dd HH:mm:ss becomes
        // yyyy-MM-dd. A text shorter than ten characters makes substring throw, and the catch
        // below only logs it.
        node.setText(paydat.substring(0,10));
      }
      request.setAttribute("XMLDAT",doc.asXML());//设置本地变量
      request.getRequestDispatcher(m0301_fndlst_URL).forward(request,response);//转向jsp文件
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","toMan()",ex.getMessage());
    }
  }

  //到添加界面
  private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      purordnum = request.getParameter("purordnum");//接收采购单号
      request.setAttribute("purordnum",purordnum);//设置本地变量
      // Remaining amount for the order, passed to the add form as the string attribute sxje.
      double sxje = purMngSes.getRemPurOrdFndAmt(purordnum);//剩余金额
     request.setAttribute("sxje",String.valueOf(sxje));
      request.getRequestDispatcher(m0301_fndlst_add_URL).forward(request,response);//转向jsp文件
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","toAdd()",ex.getMessage());
    }
  }

  //添加记录
  private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      // getSession(true) creates a session if none exists; the operator name is read from its
      // stfnam attribute.
      HttpSession session = request.getSession(true);//获得session
      //---------------接收页面信息---------------------------------------
      purordnum = request.getParameter("purordnum");//接收采购单号
      paydat = request.getParameter("paydat");//接收付款日期
      // Timestamp.valueOf needs a time part, so midnight is appended to the date-only form value.
      // A malformed date throws IllegalArgumentException, which is caught and logged, and nothing
      // is saved.
      Timestamp Date_paydat=Timestamp.valueOf(paydat+" 00:00:00.0");
      // A missing amount throws NullPointerException and a non-numeric one throws
      // NumberFormatException. Both happen before the bean is called, so nothing is added.
      Double payamt = Double.valueOf(request.getParameter("payamt")); //付款金额
      oprnam = (String)session.getAttribute("stfnam"); //操作员
      not = request.getParameter("not");//备注

      //---------------执行添加-----------------------------------------
      purMngSes.addOnePurOrdFnd(purordnum, Date_paydat, payamt, oprnam, not);
      
      //---------------显示界面-----------------------------------------
      toMan(request,response);//返回列表界面
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","doAdd()",ex.getMessage());
    }
  }

  //删除记录
  private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      purordnum = request.getParameter("purordnum");//接收采购单号
      // Holds the paytim values of the ticked boxes. If none is ticked the array is null, reading
      // its length throws, and the catch only logs it, so nothing is deleted and no list is shown.
      String[] paytimArr = request.getParameterValues("ichSubject");//接收多重选择框的返回值
      Integer[] result = new Integer[paytimArr.length];
      for(int i=0;i<paytimArr.length;i++)
      {
          // For example, ["1","3"] becomes [1,3], and these numbers are passed with the order
          // number to delSomPurOrdFnd.
          result[i] = Integer.valueOf(paytimArr[i]);
       }
     //---------------执行删除-----------------------------------------
     purMngSes.delSomPurOrdFnd(purordnum,result);
     //---------------显示界面-----------------------------------------
    toMan(request,response);//返回列表界面
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","doDel()",ex.getMessage());
    }
  }

  //到修改界面
  private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      purordnum = request.getParameter("purordnum");//接收采购单号
      request.setAttribute("purordnum",purordnum);//设置本地变量
      paytim = request.getParameter("paytim");//接收次数
      request.setAttribute("paytim",paytim);
      // One record keyed by order number and sequence number. A missing or non-numeric paytim
      // throws in Integer.valueOf before the bean is called.
      Document doc = purMngSes.getOnePurOrdFnd(purordnum,Integer.valueOf(paytim));//获取XML文档
      //加工时间
      Element node = (Element)doc.selectSingleNode("ent/row/paydat");
      String paydat = node.getText();
      node.setText(paydat.substring(0,10));
      request.setAttribute("XMLDAT",doc.asXML());//设置本地变量
      request.getRequestDispatcher(m0301_fndlst_upd_URL).forward(request,response);//转向jsp文件
    }catch (Exception ex){
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","toUpd()",ex.getMessage());
    }
  }

  //执行修改
  private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      HttpSession session = request.getSession(true);//获得session
      //---------------接收页面信息---------------------------------------
      purordnum = request.getParameter("purordnum");//接收采购单号
      // The sequence number chooses which record updOnePurOrdFnd changes; the other fields are
      // parsed as in doAdd.
      Integer pay_tim = Integer.valueOf(request.getParameter("paytim"));//接收次数
      paydat = request.getParameter("paydat");//接收付款日期
      Timestamp Date_paydat=Timestamp.valueOf(paydat+" 00:00:00.0");
      Double payamt = Double.valueOf(request.getParameter("payamt")); //付款金额
      oprnam = (String)session.getAttribute("stfnam");//操作员
      not = request.getParameter("not");//备注

      //---------------执行修改-----------------------------------------
      purMngSes.updOnePurOrdFnd(purordnum,pay_tim,Date_paydat,payamt,oprnam,not);

      //---------------显示界面-----------------------------------------
      toMan(request,response);//返回列表界面
    }catch (Exception ex){
      // Parse or bean failures are only logged, so no list page follows a failed update.
      log.writeLog(Logger.ERROR,"","","m0301_fndlst","doUpd()",ex.getMessage());
    }
  }

  //Clean up resources
  public void destroy() {
  }
}
