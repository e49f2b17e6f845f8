/*
 * Runs the A0316 maintenance pages, which list, add, update, delete and edit records through the
 * CodSetSes bean. init obtains the bean once, and all GET and POST requests go through doPost.
 * doPost checks the module permission and then picks a handler from the act parameter. After a
 * successful bean call, each write handler falls through to toMan, so the reply is the refreshed
 * listing forwarded to a0316.jsp. Each handler logs its exceptions and does not rethrow them, so a
 * failing call ends with no forward at all.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.PageControl;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

public class a0316 extends HttpServlet {

  //静态变量区
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";



  //私有变量申明区
  private CodSetSes codSetSes = null;
  /**
   * The home is used only to create codSetSes in init; the bean is then shared by every request
   * this servlet instance serves.
   */
  private CodSetSesHome codSetSesHome = null;
  Logger log = new Logger();

  //外部传入变量
  String act = null;

  /**
   * These paths have no leading slash, so the dispatcher resolves them against the current request
   * path, not the context root.
   */
  private static final String a0316_URL = "../module/a0316.jsp";
  private static final String a0316_upd_URL = "../module/a0316_upd.jsp";

  //页面变量定义
  private String artcod = null;
  /**
   * These are instance fields, overwritten by each doAdd, doUpd or toUpd call before the values
   * are passed to the bean.
   */
  private String artnam = null;
  private String arttxt = null;
  private String not = null;

  public void init() throws ServletException {
    try {
      InitialContext initial = new InitialContext();
      Object objref = initial.lookup("CodSetSes");
      // narrow is the portable cast for a remote reference found by JNDI. If this or create fails,
      // the servlet fails to initialise.
      codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(objref, CodSetSesHome.class);
      codSetSes = codSetSesHome.create();
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "init()", ex.getMessage());
      throw new ServletException("----Error:a0316.init():ClassCast:初始化EJB出错!---" + ex.getMessage());
    }
  }


  //处理页面提交(GET)
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);

    // GET is handled exactly like POST, so act and the paging parameters also work from plain
    // links.
    doPost(request, response);
  }

  //处理页面提交(POST)
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // This must run before the first getParameter call, or the parameters are decoded with the
    // container's default encoding.
    request.setCharacterEncoding( "UTF-8") ;

    act = request.getParameter("act");
    String mod_id = "A0316";

    // Without permission for module A0316, the user is redirected to the RgtMod target URL with
    // one URL-encoded query pair, and no handler runs.
    if (!RgtMod.havPrm(request, mod_id)) {
    	try {
  			response.sendRedirect(RgtMod.getToUrl(mod_id) +
  			                            "?" + RgtMod.getSesNam(mod_id) +
  			                            "=" + java.net.URLEncoder.encode(RgtMod.getSesVal(mod_id)));
  		} catch (Exception ex) {
  			log.writeLog(Logger.ERROR, "", "", "a0316", "doPost()", ex.getMessage());
  		}
  		return;
    }
    else {
      // A missing or empty act shows the listing.
      if (act == null || act.length() == 0) {
        toMan(request, response);
      }
      else {
        if (act.equals("toMan")) {
          toMan(request, response);
        }
        else if (act.equals("doAdd")) {
          doAdd(request, response);
        }
        else if (act.equals("doUpd")) {
          doUpd(request, response);
        }
        else if (act.equals("toUpd")) {
          toUpd(request, response);
        }
        else if (act.equals("doDel")) {
          doDel(request, response);
        }
        else {
          throw new ServletException("--------Error:a0316.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
      }
    }
  }

  //显示页面
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      PageControl pagecontrol = new PageControl();
      String myPageCount = request.getParameter("myPageCount") ;
      String myPageIndex = request.getParameter("myPageIndex") ;

      int pageCount = pagecontrol.getDefaultPageNum() ;
      int pageIndex = 1;
      int pageTotal = 0;
      int recordTotal = 0;
      Document conart = null ;
      HttpSession session = request.getSession(true);
      // An explicit myPageCount overrides the paging and is saved in the session, with the index
      // defaulting to 1. Otherwise, the values saved earlier are reused, falling back to the
      // default size and page 1.
      if( myPageCount != null) {
        session.setAttribute("myPageCount_a0316", myPageCount) ;
        if( myPageIndex == null) myPageIndex = "1";
        session.setAttribute("myPageIndex_a0316", myPageIndex) ;
        pageCount = Integer.parseInt(myPageCount) ;
        pageIndex = Integer.parseInt(myPageIndex) ;
      } else {
        if( session.getAttribute("myPageCount_a0316") != null) pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0316").toString().trim()) ;
        if( session.getAttribute("myPageIndex_a0316") != null) pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0316").toString().trim()) ;
      }
      conart = codSetSes.getAllConArt(pageCount, pageIndex);
      // The bean returns one page of rows plus the total row count under ent/count.
      recordTotal = Integer.parseInt(conart.selectSingleNode("ent/count").getText());
      if (recordTotal != 0){
        // With 25 records and 10 per page, this gives 25/10+1 = 3 and stays 3. With 20 records it
        // gives 3, then drops to 2 below because 20%10 == 0.
        pageTotal = recordTotal / pageCount + 1;
      }
      if (recordTotal % pageCount == 0) pageTotal--;
      // This needs usr_id in the session. If it is absent, the exception is caught by the catch
      // below, logged, and nothing is forwarded.
      String usrid = session.getAttribute("usr_id").toString();
      pagecontrol.setPageControlTable("", usrid, "a0316", pageCount, pageIndex, pageTotal, recordTotal, "&act=toMan", null);

      request.setAttribute("TABLE", pagecontrol.pageControlTable );
      request.setAttribute("XMLDAT", conart.asXML());
      RequestDispatcher dispatcher = request.getRequestDispatcher(a0316_URL);
      dispatcher.forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "toMan()", ex.getMessage());
    }
  }

  //增加合同条款
  private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      artnam = (String) request.getParameter("artnam");
      arttxt = (String) request.getParameter("arttxt");
      not = (String) request.getParameter("not");

      // toMan then shows the listing again, using the paging stored in the session unless the
      // request carries myPageCount.
      codSetSes.addOneConArt(artnam, arttxt, not);
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "doAdd()", ex.getMessage());
    }
  }

  //删除合同条款
  private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      // All checked ichSubject values go to the bean in one call. With none checked, the array is
      // null.
      String[] str_artcod = request.getParameterValues("ichSubject");
      codSetSes.delSomConArt(str_artcod);
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "doDel()", ex.getMessage());
    }
  }

  //修改合同条款
  private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      artcod = (String) request.getParameter("artcod");
      artnam = (String) request.getParameter("artnam");
      arttxt = (String) request.getParameter("arttxt");
      not = (String) request.getParameter("not");

      codSetSes.updOneConArt(artcod, artnam, arttxt, not);
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "doUpd()", ex.getMessage());
    }
  }

  //修改合同条款(显示)
  private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      artcod = (String) request.getParameter("artcod");

      // The single record is rendered by a0316_upd.jsp, whose form would post back with act=doUpd.
      Document doc = codSetSes.getOneConArt(artcod);
      request.setAttribute("XMLDAT", doc.asXML());
      RequestDispatcher dispatcher = request.getRequestDispatcher(a0316_upd_URL);
      dispatcher.forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0316", "toUpd()", ex.getMessage());
    }
  }


  public void destroy() {
  }
}
