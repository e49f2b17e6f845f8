/*
 * Serves the stocktaking difference list screens: after a module permission check, doPost picks a
 * handler from the "act" request parameter, and each handler queries one of two EJB session beans
 * created once in init, appends extra elements to the returned dom4j document, and forwards its
 * XML as the XMLDAT request attribute to a JSP. toBtmIfr stores the chosen warehouse number and
 * name in the HTTP session, and toAdd and doAdd read them back, so toBtmIfr must run earlier in
 * the same session. doAdd ends by calling toBtmIfr to redisplay the list. The act and session
 * fields are overwritten on every request.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import recissinv.InvMngSes;
import recissinv.InvMngSesHome;

/**
 * 盘点差异清单管理
 */
public class g0394 extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  /**
   * Every handler catches its exceptions and only writes them here, so a failed request gets no
   * error page from this servlet.
   */
  Logger log = new Logger();
  /**
   * Holds the most recent request's "act" value; doPost assigns it before any other use.
   */
  String          act      =null;
  private static final String g0394_URL             = "../module/g0394.jsp";
  private static final String g0394_btmifr_URL      = "../module/g0394_btmifr.jsp";
  private static final String g0394_btmifr_add_URL  = "../module/g0394_btmifr_add.jsp";


  private InvMngSesHome invMngSesHome;
  private InvMngSes     invMngSes;
  private CodSetSesHome codSetSesHome;
  private CodSetSes     codSetSes;
  /**
   * Reassigned from request.getSession(true) at the start of each handler, so it always refers to
   * the current request's session once a handler runs.
   */
  private HttpSession   session = null;

  /**
   * Looks up and narrows the two session bean homes and creates one bean from each, and these
   * beans serve all later requests; any lookup, narrow or create failure is logged and rethrown as
   * a ServletException so the servlet is not put into service.
   */
  public void init() throws ServletException
  {
    invMngSesHome = null;
    invMngSes     = null;
    codSetSesHome = null;
    codSetSes     = null;

    try {
      Context initial = new InitialContext();

      Object objref   = initial.lookup("InvMngSes");
      Object obj      = objref;

      invMngSesHome = (InvMngSesHome) PortableRemoteObject.narrow(obj,InvMngSesHome.class);
      invMngSes = invMngSesHome.create();

      objref          = initial.lookup("CodSetSes");
      Object objref2  = objref;

      codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(objref2,CodSetSesHome.class);
      codSetSes = codSetSesHome.create();
      return;
    }
    catch(Exception ex)
    {
      log.writeLog(Logger.ERROR,"","","g0394","init()",ex.getMessage());
      throw new ServletException(
          "----Error:demo.init():ClassCast:初始化EJB出错!---"
          + ex.getMessage());
    }
  }

  /**
   * GET is handled exactly like POST.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request,response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // This must happen before the first getParameter call, because the servlet container ignores a
    // character encoding set after parameters have been read.
    request.setCharacterEncoding("UTF-8");//以UTF-8编码从request获取form里的值.
    /*获取重定向命令值*/
    act = request.getParameter("act");

    String mod_id = "G0394";
    // Without permission for module "G0394", the request is redirected and no act handler runs.
    if (!RgtMod.havPrm(request,mod_id))
    {
      try
      {
        // Builds the target as URL?name=value from RgtMod; the one-argument URLEncoder.encode uses
        // the platform default charset.
        response.sendRedirect(
            RgtMod.getToUrl(mod_id)+"?"+
            RgtMod.getSesNam(mod_id)+"="+
            URLEncoder.encode(RgtMod.getSesVal(mod_id)));
      }
      catch(Exception ex)
      {
        // A failed redirect is only logged, not rethrown.
        log.writeLog(Logger.ERROR,"","","g0394","doPost()",ex.getMessage()) ;
      }
    }else{
      /*参数检查*/
      if(act==null||act.length()<1)
      {
        // A missing or empty act is rejected before any handler runs; an unknown value is rejected
        // in the final else below.
        throw new ServletException (
            "--------Error:demo.doPost():请指定重定向标志值(act)-----------");
      }else{
        /*根据不同的重定向标志值使用不同的业务方法*/
        if(act.equals("toMan") == true)
        {
          toMan(request,response);           //选择物料列表页面
        }else
        if(act.equals("toAdd") == true)
        {
          toAdd(request,response);           //添加新盘点差异清单页面
        }else
        if(act.equals("doAdd") == true)
        {
          doAdd(request,response);           //向数据库添加盘点差异清单
        }else
        if(act.equals("doUpd") == true)
        {
          doUpd(request,response);           //更新盘点差异清单
        }else
        if(act.equals("toUpd") == true)
        {
          toUpd(request,response);           //盘点差异清单
        }else
        if(act.equals("doDel") == true)
        {
          doDel(request,response);           //删除盘点差异清单中一条或多条记录.
        }else
        if(act.equals("toBtmIfr") == true)
        {
        	toBtmIfr(request,response);       //从库存中添加盘点差异清单
        }else{
          /*根据重定向标示值判断，没有这个标示值时跳出错误提示*/
          throw new ServletException (
              "------Error:a0394.doPost():错误的重定向标志值(act="+act+")------");
        }
      }
    }
  }

  /*选择物料列表页面的业务方法*/
  private void toMan(HttpServletRequest request,HttpServletResponse response)
  throws ServletException, IOException {
    try {
      // The category list is fetched before the warehouse check, so it is queried even when the
      // user is redirected to the message page.
      Document doc = codSetSes.getAllGooClsNumAndNam();  //取全部合法的物料类别
      session = request.getSession(true);                //获得会话
      // A null "wahnum" session attribute means the user has no warehouse, so they get the message
      // page instead of the list.
      if ( session.getAttribute("wahnum") == null )       //判断当前操作人员是否有仓库的操作权限
      {
        /*没有仓库操作权限，则转入错误提示*/
        session.setAttribute("curmsg","您无权操作此模块，请与系统管理员联系！"); //将提示信息存入属性
        response.sendRedirect("../ep/message.jsp");      //跳转到message.jsp
      }else{                                             //有仓库操作权限
        /*有可操作的仓库，取出可操作的仓库名称，增加到XML树中*/
        String wahnam = (String) session.getAttribute("wahnam");
        Element root = (Element) doc.getRootElement();
        // Appends the warehouse name as a direct child of the root, next to the category data, for
        // g0394.jsp to display.
        Element ea   = root.addElement("wahnam").addText(wahnam);
        /*将结果存入request，并跳转到 g0394.jsp*/
        request.setAttribute("XMLDAT",doc.asXML());
        request.getRequestDispatcher(g0394_URL).forward(request,response);
      }
    }catch(Exception ex){
       log.writeLog(Logger.ERROR,"","","g0394","toMan()",ex.getMessage()) ;
    }
  }

  /*添加新的记录*/
  private void toAdd(HttpServletRequest request,HttpServletResponse response)
  throws ServletException, IOException {
    try{
      session = request.getSession(true);
      // These two attributes are set only by toBtmIfr, so that screen must already have been shown
      // in this session.
      String wahnum               = (String)session.getAttribute("G0394wahNum");   //取仓库编码
      String wahnam               = (String)session.getAttribute("G0394wahNam");   //取仓库编码对应的名称
      String opr                  = (String)session.getAttribute("stfnam");      //取当前操作人员名
      String goonum   = request.getParameter("goonum");
      String chknum   = request.getParameter("chknum");
      String chkdat   = request.getParameter("chkdat");

      /*
       *调用：getOneNowInv(String wahnum,String goonum)
       *功能：取出一件物品添加至盘点清单
       */
      Document doc = invMngSes.getOneNowInv(wahnum,goonum);
      /*在查询结果的 row 节点中增加 clsnum*/
      Element root = (Element)doc.getRootElement();
      // Only the first "row" element gets the clsnum child; if the query returned no row, the null
      // row makes the next line throw, and the catch only logs it.
      Element row  = (Element)root.selectSingleNode("row");
      String clsnum = request.getParameter("clsnum"); //取物料类别编号
      Element ea   = row.addElement("clsnum").addText(clsnum);
      /*增加 chknum wahnam opr*/
      Element eb             = root.addElement("chknum").addText(chknum);
      Element ec             = root.addElement("wahnam").addText(wahnam);
      Element ed             = root.addElement("opr").addText(opr);
      // The "hidden" type and the display name are set only on chknum and chkdat; wahnam and opr
      // are added as plain elements.
      eb.addAttribute("type","hidden");
      eb.addAttribute("dspnam","盘点单号");
      Element ef             = root.addElement("chkdat").addText(chkdat);
      ef.addAttribute("type","hidden");//设置为隐藏字段
      ef.addAttribute("dspnam","盘点日期");

      /*将查询结果添加到 g0394_btmifr_add.jsp页面，以便用户添加新纪录*/
      request.setAttribute("XMLDAT",doc.asXML());
      request.getRequestDispatcher(g0394_btmifr_add_URL).
                   forward(request,response);
    }catch(Exception ex){
       log.writeLog(Logger.ERROR,"","","g0394","toAdd()",ex.getMessage()) ;
    }
  }



  private void doAdd(HttpServletRequest  request,
                     HttpServletResponse response)
  throws ServletException, IOException{
    try{
      session = request.getSession(true);
      String wahnum     = (String)session.getAttribute("G0394wahNum");   //取仓库编码
      String chknum     = request.getParameter("chknum");
      String goonum     = request.getParameter("goonum");
      String goonam     = request.getParameter("goonam");
      String goodes     = request.getParameter("goodes");
      String othunt     = request.getParameter("othunt");
      // A missing or non-numeric othqty, invpri or invamt makes the Double constructor throw, so
      // nothing is saved and the error is only logged.
      Double othqty    = new Double (request.getParameter("othqty"));
      String basunt     = request.getParameter("basunt");
      String untrat       = request.getParameter("untrat");
      Double  invpri      = new Double (request.getParameter("invpri"));
      Double invamt      = new Double (request.getParameter("invamt"));
      // Calling toString on the session value throws if toBtmIfr never stored a warehouse name in
      // this session.
      String wahnam = (session.getAttribute("G0394wahNam")).toString();

      /*盘点日期为 yyyy-MM-dd 形式*/
      Date chkdat      =  Date.valueOf(request.getParameter("chkdat"));


      String trkthn     = request.getParameter("trkthn");
      String clsnum     = request.getParameter("clsnum");
      String gooloc       = request.getParameter("gooloc");
      String difmrk       = request.getParameter("difmrk");
      String apppsn     = request.getParameter("apppsn");
      String wahpsn     = request.getParameter("wahpsn");
      String opr          = request.getParameter("opr");
      String not          = request.getParameter("not");

        System.out.println("============================================================");

      /*
       *调用：addOneChkDif(...)
       *功能：添加新物品至盘点差异记录
       */
      invMngSes.addOneChkDif(chknum,wahnum,goonum,goonam,goodes,othunt,othqty,basunt,untrat,invpri,invamt,wahnam,chkdat,trkthn,clsnum,gooloc,difmrk,apppsn,wahpsn,opr,not);
      System.out.println("end=");


    // Redisplays the selection list after a successful insert, reusing this request's clsnum,
    // chknum and chkdat parameters; it is skipped if the insert throws.
    toBtmIfr(request, response);

    }catch(Exception ex){
       log.writeLog(Logger.ERROR,"","","g0394","doAdd()",ex.getMessage()) ;
    }
  }






  private void doDel(HttpServletRequest  request,
                     HttpServletResponse response)
  throws ServletException, IOException{
  }




  private void doUpd(HttpServletRequest  request,
                     HttpServletResponse response)
  throws ServletException, IOException{
  }










  private void toUpd(HttpServletRequest  request,
                     HttpServletResponse response)
  throws ServletException, IOException{
  }

  private void toBtmIfr(HttpServletRequest  request,
                        HttpServletResponse response)
  throws ServletException, IOException {
   try{
      session = request.getSession(true);

      /*参数形式为 "仓库编码,仓库名称"*/
      String c_wahnam = request.getParameter("G0394wahNunNam");
      // The parameter is optional: when absent, the warehouse saved earlier in the session is
      // reused.
      if(c_wahnam!=null){

        // Splits on commas, so "W01,Main" stores "W01" as the number and "Main" as the name; a
        // value with no comma makes parts[1] throw.
        String[] parts = c_wahnam.split(",");
        String G0394wahNum = parts[0];
        String G0394wahNam = parts[1];
        session.setAttribute("G0394wahNum",G0394wahNum);
        session.setAttribute("G0394wahNam",G0394wahNam);
      }
      // Throws if neither this request nor an earlier one supplied a warehouse, and the catch
      // below only logs it.
      String wahnum  = session.getAttribute("G0394wahNum").toString();   //取仓库编码
      String clsnum  = request.getParameter("clsnum");                 //取物料类别


      String chknum  = request.getParameter("chknum");                 //取该盘点单相关信息
      String chkdat  = request.getParameter("chkdat");


      // Fetches the current stock of the chosen warehouse and category; chknum and chkdat are then
      // added as hidden fields so the next page can send them back to toAdd.
      Document doc = invMngSes.getPrtNowInvForSel(wahnum,clsnum);
      Element root = (Element)doc.getRootElement();
      Element eb             = root.addElement("chknum").addText(chknum);
      eb.addAttribute("type","hidden");
      eb.addAttribute("dspnam","盘点单号");
      Element ef             = root.addElement("chkdat").addText(chkdat);
      ef.addAttribute("type","hidden");//设置为隐藏字段
      ef.addAttribute("dspnam","盘点日期");


      request.setAttribute("XMLDAT",doc.asXML());
      request.getRequestDispatcher(g0394_btmifr_URL).
                   forward(request,response);
    }catch(Exception ex){
       // As in the other handlers, the exception is only logged and nothing further is written to
       // the response.
       log.writeLog(Logger.ERROR,"","","g0394","toBtmIfr()",ex.getMessage()) ;
    }
  }


  public void destroy() {
  }
}
