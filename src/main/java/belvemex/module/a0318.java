/*
 * Runs the A0318 maintenance pages for warehouse codes through the CodSetSes bean, following the
 * same list, add, update, delete and edit flow as the a0316 handlers. doPost checks the module
 * permission and dispatches on act, and the write handlers finish by calling toMan to forward the
 * refreshed listing. Delete first searches ten document tables with DBManipulation1 for any row
 * that refers to a selected code. If one is found, it sets the request attribute result to "true",
 * skips the deletion, and lets the listing JSP read that flag. Add and update store the viewman
 * value with a trailing comma when it is non-empty.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.PageControl;
import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.util.ArrayList;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

public class a0318 extends HttpServlet {

  //静态变量区
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  //私有变量申明区
  private CodSetSes codSetSes = null;
  /**
   * The home is used only in init to create codSetSes, which every request then shares.
   */
  private CodSetSesHome codSetSesHome = null;
  Logger log = new Logger();
  /**
   * The connection manager is obtained once per servlet instance.
   */
  DBConnectionManager manager=DBConnectionManager.getInstance() ;

  //外部传入变量
  String act = null;

  /**
   * These paths start with a slash, so they resolve against the web application's context root.
   */
  private static final String a0318_URL = "/module/a0318.jsp";
  private static final String a0318_upd_URL = "/module/a0318_upd.jsp";

  //页面变量定义
  private String wahnum = null;
  /**
   * These are instance fields, overwritten by each add, update or edit request before the values
   * reach the bean.
   */
  private String wahnam = null;
  private String loc = null;
  private String dir = null;
  private String tel = null;
  private String viewman = null;




  public void init() throws ServletException {
    try {
      InitialContext initial = new InitialContext();
      Object objref = initial.lookup("CodSetSes");
      // A failure in the lookup, narrow or create stops servlet initialisation with a
      // ServletException.
      codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objref, CodSetSesHome.class);
      codSetSes = codSetSesHome.create();
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "init()", ex.getMessage());
      throw new ServletException("----Error:a0318.init():ClassCast:初始化EJB出错!---" + ex.getMessage());
    }
  }


  //处理页面提交(GET)
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);

    // GET requests take the same route as POST.
    doPost(request, response);
  }

  //处理页面提交(POST)
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // This must precede getParameter so that non-ASCII form values decode as UTF-8.
    request.setCharacterEncoding( "UTF-8") ;

    act = request.getParameter("act");
    String mod_id = "A0318";

    // A user without permission for A0318 is redirected to the RgtMod target URL carrying one
    // encoded query pair, and the request ends there.
    if (!RgtMod.havPrm(request, mod_id)) {
    	try {
  			response.sendRedirect(RgtMod.getToUrl(mod_id) +
  			                            "?" + RgtMod.getSesNam(mod_id) +
  			                            "=" + java.net.URLEncoder.encode(RgtMod.getSesVal(mod_id)));
  		} catch (Exception ex) {
  			log.writeLog(Logger.ERROR, "", "", "a0318", "doPost()", ex.getMessage());
  		}
  		return;
    }
    else {
      // With no act, the listing is shown.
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
          // Any other act value aborts the request with a ServletException.
          throw new ServletException("--------Error:a0318.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
      }
    }
  }

  //显示页面
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      // This keeps any result flag set by doDel for the JSP. On a plain listing request the
      // attribute is null.
      request.setAttribute("result",request.getAttribute("result"));
      PageControl pagecontrol = new PageControl();
      String myPageCount = request.getParameter("myPageCount") ;
      String myPageIndex = request.getParameter("myPageIndex") ;

      int pageCount = pagecontrol.getDefaultPageNum() ;
      int pageIndex = 1;
      int pageTotal = 0;
      int recordTotal = 0;
      Document conart = null ;
      HttpSession session = request.getSession(true);
      // An explicit page size is saved in the session with the index defaulting to "1". Otherwise,
      // the saved size and index are reused.
      if( myPageCount != null) {
        session.setAttribute("myPageCount_a0318", myPageCount) ;
        if( myPageIndex == null) myPageIndex = "1";
        session.setAttribute("myPageIndex_a0318", myPageIndex) ;
        pageCount = Integer.parseInt(myPageCount) ;
        pageIndex = Integer.parseInt(myPageIndex) ;
      } else {
        if( session.getAttribute("myPageCount_a0318") != null) pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0318").toString().trim()) ;
        if( session.getAttribute("myPageIndex_a0318") != null) pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0318").toString().trim()) ;
      }
      conart = codSetSes.getAllWahCod(pageCount, pageIndex);
      recordTotal = Integer.parseInt(conart.selectSingleNode("ent/count").getText());
      if (recordTotal != 0){
        // With 35 records and 10 per page, this gives 35/10+1 = 4 and keeps 4 since 35%10 = 5.
        // With 30 records it gives 4, then 3.
        pageTotal = recordTotal / pageCount + 1;
      }
      if (recordTotal % pageCount == 0) pageTotal--;
      // If usr_id is missing from the session, the exception is caught and logged, and no page is
      // forwarded.
      String usrid = session.getAttribute("usr_id").toString();
      pagecontrol.setPageControlTable("", usrid, "a0318", pageCount, pageIndex, pageTotal, recordTotal, "&act=toMan", null);

      request.setAttribute("TABLE", pagecontrol.pageControlTable );
      request.setAttribute("XMLDAT", conart.asXML());
      RequestDispatcher dispatcher = request.getRequestDispatcher(a0318_URL);
      dispatcher.forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "toMan()", ex.getMessage());
    }
  }

  //增加仓库代码
  private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      wahnum = (String) request.getParameter("wahnum");
      wahnam = (String) request.getParameter("wahnam");
      loc = (String) request.getParameter("loc");
      dir = (String) request.getParameter("dir");
      tel = (String) request.getParameter("tel");
      viewman=(String)request.getParameter("viewman");
      // A null viewman becomes empty, and a non-empty value gains a trailing comma, so "u1,u2" is
      // stored as "u1,u2,".
      if(viewman==null) viewman="";
	  	if(!viewman.equals("")) viewman+=",";
	  	System.out.println("viewman="+viewman);
      // After the insert, toMan forwards the listing with the session's paging.
      codSetSes.addOneWahCod(wahnum, wahnam, loc, dir, tel,viewman);
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "doAdd()", ex.getMessage());
    }
  }

  //删除仓库代码
  private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      String[] str_wahnum = request.getParameterValues("ichSubject");
      DBManipulation1 dbManipulation = null;
      // This holds the rows returned by the last lookup query; only its size is read.
      ArrayList al_Tmp=new ArrayList();
      try {
	//判断该仓库代码是否在相应的单据主表中出现,如果出现就不准删除
	dbManipulation = new DBManipulation1("usr");
	//判断是否在单据主表中出现
	String[] tables={"tbg_useiss","tbg_saliss","tbg_purrec","tbg_prdrec","tbg_nowinv","tbg_iniinv","tbg_chkdif","tbg_movtrfiss",
	"tbg_movtrrec","tbg_gooret"};
	// This label lets a single matching row stop both loops, since one reference is enough to
	// block the whole deletion.
	wahLoop:
	for(int i=0;i<str_wahnum.length;i++){
	 	//单引号转义,防止SQL注入
	 	String safeWahnum=str_wahnum[i].replace("'","''");
	 	for(int j=0;j<tables.length;j++){
			String sql="";
			// Indexes 0 to 6 match on c_wahnum. Indexes 7 and 8 check both the receiving and
			// issuing columns. Index 9 checks the lending and returning columns.
			if(j<=6){
			 sql+="select * from "+tables[j]+" where c_wahnum ='"+safeWahnum+"'";
			}else if(j>6&&j<=8){
			 sql+="select * from "+tables[j]+" where c_recwahnum ='"+safeWahnum+"' or c_isswahnum='"+safeWahnum+"'";
			}else{
			 sql+="select * from "+tables[j]+" where c_lenwahnum ='"+safeWahnum+"' or c_retwahnum='"+safeWahnum+"'";
			}
			al_Tmp=dbManipulation.execSQL(sql,1);
			if(al_Tmp.size()!=0){
		  	// The flag is stored as a request attribute so that toMan and the JSP can see that
		  	// deletion was refused.
		  	request.setAttribute("result","true");
	  	 	break wahLoop;
			}
	 	}
	 }
	 dbManipulation.disConnect();
      }
      catch (Exception ex) {
	 log.writeLog(Logger.ERROR, "", "", "a0318", "doDel()", ex.getMessage());
	 // The EJBException is caught by the outer catch, which logs it a second time and skips both
	 // deletion and the forward.
	 throw new EJBException(ex.toString());
      }

      // String.valueOf turns an unset attribute into "null", so only an explicit "true" blocks the
      // deletion.
      String result=String.valueOf(request.getAttribute("result"));
      if(result.equals("true")){
	 System.out.println("不能删除");
      }else{
         // The delete runs only when no selected code appears in any of the ten tables. Either
         // none of the codes are deleted or all of them are passed in one call.
         codSetSes.delSomWahCod(str_wahnum);
      }
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "doDel()", ex.getMessage());
    }
  }

  //修改仓库代码
  private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      wahnum = (String) request.getParameter("wahnum");
      wahnam = (String) request.getParameter("wahnam");
      loc = (String) request.getParameter("loc");
      dir = (String) request.getParameter("dir");
      tel = (String) request.getParameter("tel");
      viewman=(String)request.getParameter("viewman");
	  	if(viewman==null) viewman="";
	  	// This applies the same trailing-comma rule as doAdd, so stored viewman values keep a
	  	// consistent format.
	  	if(!viewman.equals("")) viewman+=",";

      codSetSes.updOneWahCod(wahnum, wahnam, loc, dir, tel,viewman);
      toMan(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "doUpd()", ex.getMessage());
    }
  }

  //修改仓库代码(显示)
  private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      wahnum = (String) request.getParameter("wahnum");

      // This fetches one warehouse code and renders it in a0318_upd.jsp.
      Document doc = codSetSes.getOneWahCod(wahnum);
      request.setAttribute("XMLDAT", doc.asXML());
      RequestDispatcher dispatcher = request.getRequestDispatcher(a0318_upd_URL);
      dispatcher.forward(request, response);
    }
    catch (Exception ex) {
      log.writeLog(Logger.ERROR, "", "", "a0318", "toUpd()", ex.getMessage());
    }
  }


  public void destroy() {
  }
}
