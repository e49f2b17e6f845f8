/*
 * Handles one screen of goods records (as the codSetSesF calls name them) and routes on the "act"
 * request parameter to listing, keyword search, add and edit forms, insert, update, delete, and an
 * XML grid feed for selection. init looks up four session EJBs once and keeps them in fields that
 * every request shares. The listing paths (doMan, search, and the tails of doAdd, doUpd and doDel)
 * fetch a dom4j document that carries an ent/count node and work out page totals from it. They
 * keep paging, sort and back-page choices in session attributes, then forward to a JSP chosen by
 * Interfaceconfig or getRequestUrl. doDel hands its state to doMan or search through request
 * attributes such as fromDelete, and toselect writes its XML response itself instead of
 * forwarding.
 */
package belvemex.decr;

import codsetf.CodSetSesF;
import codsetf.CodSetSesFHome;

import common.PageControl;
import common.db.DBConnectionManager;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.CdsSesEJB;
import enterepknl.CdsSesEJBHome;
import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import lorronor.xml.ParXML;

import foreignbean.Interfaceconfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The servlet container calls init once and then sends every request to the same instance, so the
 * EJB references, logger and connection manager below are shared by all requests and are never
 * reassigned after init.
 */
public class a0309_decr_rgt extends HttpServlet {

  /**
   * Set on every response in doGet and doPost. doPost also sets UTF-8 as the request character
   * encoding before any parameter is read, which is why decoded Chinese text in form fields comes
   * through intact.
   */
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  //设置EJB
  private CodSetSesF codSetSesF = null;
  private CodSetSesFHome codSetSesFHome = null;

  private CdsSesEJB cdsSesEJB = null;
  private CdsSesEJBHome cdsSesEJBHome = null;

  /**
   * GetInterfaceconfig(tenant, key) returns a page name relative to /module/. Every caller treats
   * null or a blank result as "use the built-in JSP", so adding a configured page only changes the
   * forward target, never the attributes the page receives.
   */
  private Interfaceconfig interfaceconfig = null ;

  private UsrPrmSesEJBHome usrPrmSesEJBHome = null;
  private UsrPrmSesEJB usrPrmSesEJB = null;

  private OptSesEJBHome optSesEJBHome = null;
  private OptSesEJB optSesEJB = null;
  //设置Log
  Logger log = new Logger();
  /**
   * Used only by doDel, which borrows a connection from the "usr" pool to run read-only existence
   * checks before it deletes anything. The other actions reach the database only through the EJBs.
   */
  DBConnectionManager manager = DBConnectionManager.getInstance();

  /**
   * Default targets when Interfaceconfig has no page configured. The thumbnail path is also
   * written out literally inside getRequestUrl, so renaming that JSP means changing both places.
   */
  private final static String a0309_DECR_rgt_URL="/module/a0309_decr_rgt.jsp";
  private final static String a0309_DECR_rgt_add_URL="/module/a0309_decr_rgt_add.jsp";
  private final static String a0309_DECR_rgt_upd_URL="/module/a0309_decr_rgt_upd.jsp";
  private final static String a0309_DECR_rgt_THUMB_URL="/module/a0309_decr_rgt_thumb.jsp";


  /**
   * Any failed lookup, narrow or create is logged and rethrown as ServletException, so the
   * container does not put the servlet into service with some EJB fields left null.
   */
  public void init() throws ServletException {

	try {
      Context initial = new InitialContext();
      // Each home interface is found under its JNDI name, narrowed for RMI-IIOP, and then used to
      // create one remote session bean that all requests share.
      Object objref = initial.lookup("CdsSesEJB");
      cdsSesEJBHome = (CdsSesEJBHome)PortableRemoteObject.narrow(objref,CdsSesEJBHome.class );
      cdsSesEJB = cdsSesEJBHome.create();

      objref = initial.lookup("CodSetSesF");
      codSetSesFHome = (CodSetSesFHome)PortableRemoteObject.narrow(objref,CodSetSesFHome.class );
      codSetSesF = codSetSesFHome.create();

      objref = initial.lookup("UsrPrmSesEJB");
      usrPrmSesEJBHome = (UsrPrmSesEJBHome)PortableRemoteObject.narrow(objref,UsrPrmSesEJBHome.class );
      usrPrmSesEJB = usrPrmSesEJBHome.create();

      objref = initial.lookup("OptSesEJB");
      optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(objref,OptSesEJBHome.class);
      optSesEJB = optSesEJBHome.create();

      interfaceconfig=new Interfaceconfig();
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "a0309_decr_rgt","init()", ex.getMessage());
      // The message says ClassCast, but the catch takes every Exception, including naming and
      // create failures.
      throw new ServletException("----Error:a0309_decr_rgt.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
    }
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // GET requests take exactly the same dispatch path as POST.
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  /**
   * Entry point for every action. Any exception from a handler, including the ServletException for
   * an unknown act, is caught here and only logged, so in that case nothing is forwarded or
   * written to the response.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	try {
        response.setContentType(CONTENT_TYPE);
        request.setCharacterEncoding("UTF-8");
        String act = request.getParameter("act");

        // A missing or empty act goes to the else branch and shows an empty list page. Any other
        // value must match one of the eight names exactly, since the comparison is case-sensitive.
        if(act != null && act.length() != 0) {
          if(act.equals("doMan")){
            doMan(request, response);
          }else if(act.equals("toAdd")){
            toAdd(request, response);
          }else if(act.equals("doAdd")){
            doAdd(request, response);
          }else if(act.equals("toUpd")){
            toUpd(request, response);
          }else if(act.equals("doUpd")){
            doUpd(request, response);
          }else if(act.equals("doDel")){
            doDel(request, response);
          }else if(act.equals("search")){
        	  search(request, response);
          }else if(act.equals("select")) {
            toselect(request, response);
          }else {
            // This throw is inside the surrounding try, so it ends in the catch below as a log
            // entry instead of reaching the container.
            throw new ServletException("--------Error:a0309_decr_rgt.doPost():指定的重定向标志值(act)有错-----------");
          }
        }else {
          // Gives the page an XMLDAT of just an empty ent element, so a JSP that reads ent/row
          // finds no rows.
          Document doc = DocumentHelper.createDocument();
          doc.addElement("ent");
          request.setAttribute("XMLDAT", doc.asXML());

          String strdetail = "";
          // The lookup here passes an empty tenant, unlike doMan, which passes the session's
          // CST_ID with the same key.
          strdetail = interfaceconfig.GetInterfaceconfig("","A0309RT");

          if (strdetail==null) {
            strdetail="";
          }else{
            strdetail=strdetail.trim();
          }
          if(!"".equals(strdetail)){
            strdetail="/module/"+strdetail;
            request.getRequestDispatcher(strdetail).forward(request, response);
          }else{
            request.getRequestDispatcher(a0309_DECR_rgt_URL).forward(request, response);
          }
        }
      }catch(Exception ex) {
        log.writeLog(Logger.ERROR, "", "", "a0309_decr_rgt", "doPost()", ex.getMessage());
      }
  }

  /**
   * Builds the goods list for one class (root). It is reached directly with act=doMan and also
   * from doDel after a delete attempt. Request attributes such as zybj, root and fromDelete
   * override the parameters, so a caller that forwards internally can steer the list without
   * rewriting the query string.
   */
  private void doMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  //获取查看类型 是明细还是缩略图
	  String zybj  	   	  = request.getParameter("isUsed");
	  String orderflag    = request.getParameter("orderflag");

	  if(orderflag == null)
		  orderflag = "";
      // When a caller has set the zybj attribute, it wins over the isUsed parameter. Its presence
      // also forces the page index back to 1 further down.
      if (request.getAttribute("zybj") != null) {
        zybj = request.getAttribute("zybj").toString();
      }

	  //用于临时保存售价信息
	  String handprice = request.getParameter("handprice");
	  // Only the exact value "1" (after trimming) triggers the price update through handlePrice
	  // before the list is read.
	  if (handprice == null)
		 handprice = "";
	  else
		  handprice = handprice.trim();

	  boolean backhandle = false;
	  String backhandleflag = "N";
	  try {
		  HttpSession session = request.getSession(true);
		  String asp_cod 	  = (String)session.getAttribute("CST_ID");
		  if (asp_cod ==null) asp_cod = "";
		  // The tenant's LOOKOVERMODE option is the fallback view mode. A null or empty option
		  // becomes "P", so a tenant with no setting gets the thumbnail view when thuflag is
		  // absent and no sort is requested.
		  String sysflag = optSesEJB.getOptVal(asp_cod, "LOOKOVERMODE");

	      if(sysflag != null && !sysflag.equals("")) {
	        sysflag = sysflag.trim();
	      } else {
	  		sysflag = "P";
	  	  }

	      String root 	   = request.getParameter("root");
	      String clsnam	   = request.getParameter("clsnam");

		  request.setAttribute("result",request.getAttribute("result"));
		  //处理是否缩略图显示
		  String thuflag = request.getParameter("thuflag");
		  if(thuflag == null) {
			  thuflag = "";
		  } else {
			  thuflag = thuflag.trim();
		  }

		  // A thuflag sent by the page always wins. Only a blank or missing one falls back to the
		  // tenant option, for example thuflag absent plus option "L" gives "L".
		  if(thuflag.equals("")) {
			  thuflag = sysflag;
		  }

		  request.setAttribute("thuflag",thuflag);



		  // Set by doDel before it calls this method. The class number, class name and view mode
		  // then come from doDel's request attributes instead of the original query parameters,
		  // which doDel received under different names (clsnum, not root).
		  if(request.getAttribute("fromDelete") != null) {
			  root = request.getAttribute("clsnum").toString();
			  clsnam = request.getAttribute("clsnam").toString();
			  thuflag = request.getAttribute("thuflag").toString();
		  }

		  // A root request attribute (doDel sets one) overrides both the parameter and the
		  // fromDelete value.
		  if(request.getAttribute("root") != null) {
			  root = request.getAttribute("root").toString();
		  }

		  if (root == null || root.equals("")){
			 root = "";
		  }

		  String rootValueA0309DECR = "";

		  // Remembers which class the previous list showed. Saved paging is reused only while the
		  // user stays on that same class.
		  if (session.getAttribute("rootValueA0309DECR") != null) {
		    rootValueA0309DECR = session.getAttribute("rootValueA0309DECR").toString();

		  }
		  if (rootValueA0309DECR==null) rootValueA0309DECR = "";

		  //分页
		  PageControl pagecontrol = new PageControl("");
		  String myPageCount = request.getParameter("myPageCount");
		  String myPageIndex = request.getParameter("myPageIndex");
          String usrid   = session.getAttribute("usr_id").toString();


		  // Per-user default page size from PageControl. It is replaced only when a page size
		  // comes from the request or the session below.
		  int pageCount = pagecontrol.getDefaultPageNum(asp_cod,usrid);  //每页的间隔数
		  int pageIndex = 1;  //页序
		  int pageTotal = 0;  //总页数

		  int recordTotal = 0;  //总共纪录条数

		  // Paging parameters are honoured only when root equals the class listed last time.
		  // Switching class therefore starts at page 1 with the default size. A request page size
		  // is stored in the session with the index defaulting to "1", and with no request values
		  // the session ones are reused. A non-numeric value makes Integer.parseInt throw, and the
		  // catch at the end of the method only logs it.
		  if (rootValueA0309DECR.equals(root)){
		    if (myPageCount != null) {
		      session.setAttribute("myPageCount_a0309_decr_rgt", myPageCount);
			  if (myPageIndex == null)
			    myPageIndex = "1";
			  session.setAttribute("myPageIndex_a0309_decr_rgt", myPageIndex);
			  pageCount = Integer.parseInt(myPageCount);
			  pageIndex = Integer.parseInt(myPageIndex);
		    } else {
			  if (session.getAttribute("myPageCount_a0309_decr_rgt")!= null)
			    pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0309_decr_rgt").toString().trim());

			  if (session.getAttribute("myPageIndex_a0309_decr_rgt")!= null)
			    pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0309_decr_rgt").toString().trim());
		    }
		  }
    	  String stfnum = (String)session.getAttribute("stfcod");
    	  if (stfnum == null)
    		  stfnum = "";
 		  //控制进货信息是否显示以及是否允许修改
 		  String controlflag = "N";
 		  // controlflag becomes "Y" when the user id appears, after trimming, in the list returned
 		  // for the "productadmin" group with type 'U'. It is passed to the list query and the
 		  // page, and it is "N" otherwise, including for an empty list.
 		  Vector v = (Vector)usrPrmSesEJB.getSubPrmGrpOrUsrDtl(asp_cod,"productadmin",new Character('U'));
 		  for(int h = 0; h < v.size(); h++) {
 			  if(v.get(h).toString().trim().equals(usrid))
 				  controlflag = "Y";
 		  }

		  // handlePrice receives the user, the class and both trimmed price fields. Its boolean
		  // result reaches the page only as backhandle "Y" or "N", and the list read that follows
		  // already reflects whatever it changed.
		  if(handprice.equals("1")) {
			  String price  = request.getParameter("price");
			  if (price == null)
				 price = "";
			  else
				 price = price.trim();

			  String strprice  = request.getParameter("strprice");
			  if (strprice == null)
				 strprice = "";
			  else
				 strprice = strprice.trim();

			  backhandle = codSetSesF.handlePrice(usrid,root,strprice,price);

			  if(backhandle)
				  backhandleflag = "Y";
		  }

		  //一次输出三种售价信息
		  Vector vc = new Vector();
		  // The price information for the class is read on every list call, whether or not a price
		  // update ran.
		  vc = codSetSesF.getPriceInfo(root);
		  request.setAttribute("vc", vc);

		  // Any request that carries a zybj attribute is shown from the first page, even if paging
		  // was restored from the session above.
		  if (request.getAttribute("zybj") != null) {
			  pageIndex = 1;
		  }

		  String strWhere = "";
		  Document prtgoocod = null;
		  // Sorting applies only when orderflag is "1". Key and direction come from the request
		  // first, then from the values this session last used, so paging through a sorted list
		  // keeps its order.
		  if (orderflag.equals("1")) {
			  String order = "";
			  String strkey = request.getParameter("strkey");
			  if(strkey == null ||strkey.equals("")) {
				  strkey = (String)session.getAttribute("a0309_decr_rgt_oldkey");
			  }

			  String strord = request.getParameter("strord");
			  if(strord == null ||strord.equals("")) {
				  strord = (String)session.getAttribute("a0309_decr_rgt_oldord");
			  }

			  // "0" means descending and any other non-empty value ascending. If neither the
			  // request nor the session has a direction, "0" is stored, for example strord "1"
			  // with strkey "c_goonum" gives " order by c_goonum asc".
			  if(strord != null && !strord.equals("")){
				  if(strord.equals("0")){
					  order = "desc";
				  }else{
					  order = "asc";
				  }
			  }else{
				  strord = "0";
				  order = "desc";
			  }

			  //排序字段只允许列名
			  if(strkey == null || !strkey.matches("[A-Za-z0-9_.]+")){
				  strkey = "c_goonam";
			  }

			  // The key has passed the character check above (letters, digits, underscore, dot) or
			  // been replaced with c_goonam before it is put into the clause. A key such as
			  // "c_goonam desc" therefore becomes "c_goonam".
			  strWhere = " order by "+strkey+" "+order;
			  session.setAttribute("a0309_decr_rgt_oldkey",strkey);
			  session.setAttribute("a0309_decr_rgt_oldord",strord);
		  }

		  // The stored procedure-style call gets the tenant, class, usage filter, page size and
		  // index, sort clause, permission flag, user and staff code. The returned document must
		  // contain ent/count, or the next line fails with a NullPointerException that the catch
		  // only logs.
		  prtgoocod = codSetSesF.getPrtGooCodBydeskDecr(asp_cod,root,zybj,pageCount,pageIndex,strWhere,controlflag,usrid,stfnum);
		  // ent/count holds the total number of matching records, not the number of rows on this
		  // page.
		  recordTotal = Integer.parseInt(prtgoocod.selectSingleNode("ent/count").getText());

		  // A ceiling division done in two steps: 25 records at 10 per page gives 25/10+1 = 3 and
		  // stays 3, while 20 records gives 20/10+1 = 3, and since 20%10 is 0 it drops to 2.
		  if ( recordTotal != 0){
			  pageTotal = recordTotal/pageCount + 1;
		  }
		  if ( recordTotal %pageCount == 0){
			  pageTotal = pageTotal - 1;

		  }

		  // The class name is passed through Utils.specialChar before it is placed in the paging
		  // link and returned to the page.
		  clsnam = Utils.specialChar(clsnam);

		  // The link text begins with the class number and then appends act=doMan together with
		  // the current usage flag, class, view mode and sort flag. Following a page link
		  // therefore re-enters this method with the same filters.
		  pagecontrol.setPageControlTable(asp_cod,usrid,"a0309_decr_rgt",pageCount,pageIndex,
				  pageTotal,recordTotal,root+"&act=doMan&isUsed="+zybj+"&root="+root+"&clsnam="+clsnam+"&thuflag="+thuflag+"&orderflag="+orderflag,null);

		  request.setAttribute("TABLE",pagecontrol.pageControlTable);

		  request.setAttribute("XMLDAT", prtgoocod.asXML());
		  request.setAttribute("prtgoocod", prtgoocod);

		  request.setAttribute("clsnum", root);
		  request.setAttribute("clsnam", clsnam);
		  request.setAttribute("zybj",zybj);

		  // These session values record where the user came from. search overwrites actBackPage
		  // with "search" and rootValueA0309DECR with its own root.
		  session.setAttribute("rootValueA0309DECR", root);
		  session.setAttribute("rootBackPage", root);
		  session.setAttribute("clsnamBackPage", clsnam);
		  session.setAttribute("isUsedBackPage",zybj);
		  session.setAttribute("actBackPage","doMan");

		  request.setAttribute("backhandle", backhandleflag);
		  request.setAttribute("controlflag", controlflag);
		  String strdetail = "";
		  // Unlike the empty-action branch of doPost, this lookup is per tenant. getRequestUrl
		  // still sends thumbnail view without sorting to the thumbnail JSP even when a page is
		  // configured.
		  strdetail = interfaceconfig.GetInterfaceconfig(asp_cod,"A0309RT");

		  if (strdetail==null) {
		    strdetail="";
		  }else{
		    strdetail=strdetail.trim();
		  }

		  // Forward happens only after all attributes are set. An exception anywhere above skips
		  // it, and the catch only logs.
		  request.getRequestDispatcher(getRequestUrl(strdetail,orderflag,thuflag)).forward(request, response);

	  }catch(Exception ex){
		  log.writeLog(Logger.ERROR, "", "", "a0309_decr_rgt","doMain()", ex.getMessage());
	  }
  }
  /**
   * Prepares the add form. It does not write anything, and only returns the next goods code for
   * the class plus the option lists the form offers.
   */
  private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  try {
	      HttpSession session = request.getSession(true);
		  String tenantID = (String)session.getAttribute("CST_ID");
		  if (tenantID == null) tenantID = "";
		  tenantID = tenantID.trim();
		  String zybj = request.getParameter("zybj");
		  if (zybj == null) zybj = "";
		  String clsnum = request.getParameter("clsnum");
		  if (clsnum == null) clsnum = "";
		  String clsnam = request.getParameter("clsnam");
		  // The next goods code suggested for the class. A null from the EJB is shown as an empty
		  // code.
		  String curGooCod = codSetSesF.getCurGooCod(clsnum);
		  if (curGooCod == null) curGooCod = "";
		  String thuflag = request.getParameter("thuflag");

		  if(thuflag == null) {
			  thuflag = "";
		  } else {
			  thuflag = thuflag.trim();
		  }

		  request.setAttribute("thuflag",thuflag);

		  request.setAttribute("curGooCod",curGooCod);

		  // The form data is ent/row holding dw, thncls, bzdw and zldw in that order of addition,
		  // each with one child row per option.
		  Document doc = DocumentHelper.createDocument();
		  Element row = doc.addElement("ent").addElement("row");
		  Element node_jbdw = row.addElement("dw");
		  Element node_thncls = row.addElement("thncls");

		  //为 基本单位 字段加载值
		  Vector jbdw = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0022"));
		  // cdsDtlGetLst returns a flat list in groups of four, and only the second item of each
		  // group (index i+1) is used. For a list of 8 items, indices 1 and 5 become the two
		  // options. A list whose length is not a multiple of four can make get(i+1) run past the
		  // end.
		  for(int i=0; i<jbdw.size(); i=i+4){
		      node_jbdw.addElement("row").addElement("jbdw").addText(jbdw.get(i+1).toString().trim());
		  }

		  Element node_jbbzdw = row.addElement("bzdw");
		  Vector bzdw = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0074"));
		  for(int i=0; i<bzdw.size(); i=i+4){
			  node_jbbzdw.addElement("row").addElement("bzdw").addText(bzdw.get(i+1).toString().trim());
		  }

		  Element node_jbzldw = row.addElement("zldw");
		  Vector zldw = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0075"));
		  for(int i=0; i<zldw.size(); i=i+4){
			  node_jbzldw.addElement("row").addElement("zldw").addText(zldw.get(i+1).toString().trim());
		  }

		  //查出第三种货物库存类型数据表 0035 的所有记录,并填充到下拉列表框内
		  Vector goothncls = new Vector(cdsSesEJB.cdsDtlGetLst(tenantID,"0035"));
		  // Unlike the unit lists, these option texts are not trimmed. Each option carries a
		  // slfdef attribute fetched with a separate EJB call per entry, so this loop makes one
		  // remote call per option.
		  for ( int i = 0; i < goothncls.size(); i=i+4){
			  Element node = node_thncls.addElement("row").addElement("thncls").addText(goothncls.get(i+1).toString());
			  String slfdef= cdsSesEJB.getOneCdsDtlSlfDefVal(tenantID,"0035",goothncls.get(i+1).toString());
			  node.addAttribute("slfdef", slfdef);
		  }

		  request.setAttribute("zybj", zybj);
		  request.setAttribute("XMLDAT", doc.asXML());

		  request.setAttribute("clsnum", clsnum);
		  request.setAttribute("clsnam", clsnam);

		  String strdetail = "";
		  // The add form has its own configuration key. A blank result falls back to the built-in
		  // add JSP.
		  strdetail = interfaceconfig.GetInterfaceconfig(tenantID,"A0309RTADD");

		  if (strdetail==null) {
		    strdetail="";
		  }else{
		    strdetail=strdetail.trim();
		  }

		  if(!"".equals(strdetail)){
		    strdetail="/module/"+strdetail;
		    request.getRequestDispatcher(strdetail).forward(request, response);
		  }else{
		    request.getRequestDispatcher(a0309_DECR_rgt_add_URL).forward(request, response);
		  }

	  }catch(Exception ex){
		  log.writeLog(Logger.ERROR, "", "", "a0309_decr_rgt", "toAdd()", ex.getMessage());
	  }
  }

  /**
   * Inserts one goods record from the add form and then rebuilds the class list on page 1,
   * forwarding to the same list or thumbnail page with openflag and dupdtl set so the page can
   * react to the result.
   */
  private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  String zybj = request.getParameter("zybj");
	  if (zybj == null) zybj = "";

	  try {
		  HttpSession session  = request.getSession(true);
		  String tenantID 	   = (String)session.getAttribute("CST_ID");
		  if (tenantID == null) tenantID = "";
		  tenantID = tenantID.trim();

		  // toString() on a missing usr_id attribute throws before the null check can apply, so
		  // this action needs a logged-in session.
		  String usrid 	  = session.getAttribute("usr_id").toString();
		  if(usrid == null)
			  usrid = "";
		  //分页
		  PageControl pagecontrol = new PageControl("");

		  String myPageCount = request.getParameter("myPageCount");
		  String myPageIndex = request.getParameter("myPageIndex");

		  // The default page size is looked up with an empty tenant here, while doMan and doUpd
		  // pass CST_ID.
		  int pageCount = pagecontrol.getDefaultPageNum("",usrid);  //每页的间隔数
		  int pageIndex = 1;  //页序
		  int pageTotal = 0;  //总页数

		  int recordTotal = 0;  //总共纪录条数
		  String thuflag = request.getParameter("thuflag");
		  if(thuflag == null) {
			  thuflag = "";
		  } else {
			  thuflag = thuflag.trim();
		  }

		  request.setAttribute("thuflag",thuflag);

		  //控制进货信息是否显示以及是否允许修改
		  String controlflag = "N";
		  Vector v = (Vector)usrPrmSesEJB.getSubPrmGrpOrUsrDtl(tenantID,"productadmin",new Character('U'));
		  for(int h = 0; h < v.size(); h++) {
			  if(v.get(h).toString().trim().equals(usrid)) {
				  controlflag = "Y";
				  break;
			  }

		  }

		  String stfnum = (String)session.getAttribute("stfcod");
	  	  if (stfnum == null)
	  		  stfnum = "";

		  // The request or session page size is kept and stored, but the index is overwritten with
		  // 1 just below. After an insert the list always opens on its first page, while the
		  // session still records the requested index.
		  if (myPageCount != null) {
		    session.setAttribute("myPageCount_a0309_decr_rgt", myPageCount);
			if (myPageIndex == null)
			    myPageIndex = "1";
				session.setAttribute("myPageIndex_a0309_decr_rgt", myPageIndex);
				pageCount = Integer.parseInt(myPageCount);
				pageIndex = Integer.parseInt(myPageIndex);
		  } else {
			if (session.getAttribute("myPageCount_a0309_decr_rgt")!= null)
			    pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0309_decr_rgt").toString().trim());

				if (session.getAttribute("myPageIndex_a0309_decr_rgt")!= null)
			    pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0309_decr_rgt").toString().trim());
		  }
		  pageIndex = 1;

		  String goonum   = request.getParameter("goonum");
		  if(goonum==null) goonum = "";
		  else goonum = goonum.trim();
		  // Only a non-empty code is URL-decoded, for example "A%2B1" becomes "A+1", while a
		  // literal '+' in the parameter would become a space.
		  if(!goonum.equals("")){
			  goonum=URLDecoder.decode(goonum,"UTF-8");
		  }

		  String clsnum   = request.getParameter("clsnum");
		  if(clsnum==null) clsnum = "";
		  else clsnum = clsnum.trim();

		  String clsnam   = request.getParameter("clsnam");
		  if(clsnam==null) clsnam = "";

		  String goonam   = request.getParameter("goonam");
		  if (goonam==null) goonam = "";

		  String goodes   = request.getParameter("goodes");
		  if (goodes==null) goodes = "";

		  String basunt   = request.getParameter("basunt");
		  if (basunt==null) basunt = "";

		  String othunt   = request.getParameter("othunt");
		  if (othunt==null) othunt = "";

		  String hlpmrk   = request.getParameter("hlpmrk") ;
		  if (hlpmrk==null) hlpmrk = "";

		  String goothncls  = request.getParameter("goothncls") ;
		  if (goothncls==null) goothncls = "";

		  String s_lenrat = request.getParameter("lenrat");
		  if(s_lenrat==null) s_lenrat = "";
		  else s_lenrat = s_lenrat.toString().trim();
		  // Blank numeric fields become 0. A non-numeric value makes the BigDecimal or Double
		  // constructor throw, which the method's catch only logs, so nothing is inserted or
		  // forwarded.
		  BigDecimal lenrat = new BigDecimal(s_lenrat.equals("")?"0":s_lenrat);

		  String s_refpurpri = request.getParameter("refpurpri");
		  String s_refsalpri = request.getParameter("refsalpri");

		  if(s_refpurpri==null) s_refpurpri = "";
		  else s_refpurpri = s_refpurpri.toString().trim();
		  BigDecimal refpurpri = new BigDecimal (s_refpurpri.equals("")?"0":s_refpurpri);

		  if(s_refsalpri==null) s_refsalpri = "";
		  else s_refsalpri = s_refsalpri.toString().trim();
		  BigDecimal refsalpri = new BigDecimal (s_refsalpri.equals("")?"0":s_refsalpri);

		  String drwnum   = request.getParameter("drwnum");

		  String s_perwgh = request.getParameter("perwgh");
		  if(s_perwgh==null) s_perwgh = "";
		  else s_perwgh = s_perwgh.toString().trim();
		  Double perwgh = new Double(s_perwgh.equals("")?"0":s_perwgh);

		  String s_pervol = request.getParameter("pervol");
		  if(s_pervol==null) s_pervol = "";
		  else s_pervol = s_pervol.toString().trim();
		  Double pervol = new Double(s_pervol.equals("")?"0":s_pervol);

		  String s_wllthn = request.getParameter("wllthn");
		  if(s_wllthn==null) s_wllthn = "";
		  else s_wllthn = s_wllthn.toString().trim();
		  Double wllthn = new Double(s_wllthn.equals("")?"0":s_wllthn);

		  String s_pubdifmin = request.getParameter("pubdifmin");
		  if(s_pubdifmin==null) s_pubdifmin = "";
		  else s_pubdifmin = s_pubdifmin.toString().trim();
		  Double pubdifmin = new Double(s_pubdifmin.equals("")?"0":s_pubdifmin);

		  String s_pubdifmax = request.getParameter("pubdifmax");
		  if(s_pubdifmax==null) s_pubdifmax = "";
		  else s_pubdifmax = s_pubdifmax.toString().trim();
		  Double pubdifmax = new Double(s_pubdifmax.equals("")?"0":s_pubdifmax);

		  String s_ratval = request.getParameter("ratval");
		  if(s_ratval==null) s_ratval = "";
		  else s_ratval = s_ratval.toString().trim();
		  Double ratval = new Double(s_ratval.equals("")?"0":s_ratval);

		  String qlyprt   = request.getParameter("qlyprt");
		  String mrk	  = request.getParameter("mrk");
		  if (mrk==null) mrk = "";

		  // The creator recorded on the row is the session's staff name, not a form field.
		  String creman   = (String)session.getAttribute("stfnam");

		  String c_ex1    = request.getParameter("c_ex1");
		  if (c_ex1==null) c_ex1 = "";
		  String c_ex2    = request.getParameter("c_ex2");
		  if (c_ex2==null) c_ex2 = "";
		  String c_ex3    = request.getParameter("c_ex3");
		  if (c_ex3==null) c_ex3 = "";
		  String c_ex4    = request.getParameter("c_ex4");
		  if (c_ex4==null) c_ex4 = "";
		  String c_ex5    = request.getParameter("c_ex5");
		  if (c_ex5==null) c_ex5 = "";
		  String c_ex6    = request.getParameter("c_ex6");
		  if (c_ex6==null) c_ex6 = "";
		  String c_ex7    = request.getParameter("c_ex7");
		  if (c_ex7==null) c_ex7 = "";
		  String c_ex8    = request.getParameter("c_ex8");
		  if (c_ex8==null) c_ex8 = "";
		  String c_ex9    = request.getParameter("c_ex9");
		  if (c_ex9==null) c_ex9 = "";
		  String c_ex10    = request.getParameter("c_ex10");
		  if (c_ex10==null) c_ex10 = "";
		  String c_ex11    = request.getParameter("c_ex11");
		  if (c_ex11==null) c_ex11 = "";
		  String c_ex12    = request.getParameter("c_ex12");
		  if (c_ex12==null) c_ex12 = "";
		  String c_ex13    = request.getParameter("c_ex13");
		  if (c_ex13==null) c_ex13 = "";
		  String c_ex14    = request.getParameter("c_ex14");
		  if (c_ex14==null) c_ex14 = "";
		  String c_ex15    = request.getParameter("c_ex15");
		  if (c_ex15==null) c_ex15 = "";
		  String c_ex16    = request.getParameter("c_ex16");
		  if (c_ex16==null) c_ex16 = "";
		  String c_ex17    = request.getParameter("c_ex17");
		  if (c_ex17==null) c_ex17 = "";
		  String c_ex18    = request.getParameter("c_ex18");
		  if (c_ex18==null) c_ex18 = "";
		  String c_ex19    = request.getParameter("c_ex19");
		  if (c_ex19==null) c_ex19 = "";
		  String c_ex20    = request.getParameter("c_ex20");
		  if (c_ex20==null) c_ex20 = "";
		  String c_ex21    = request.getParameter("c_ex21");
		  if (c_ex21==null) c_ex21 = "";
		  String c_ex22    = request.getParameter("c_ex22");
		  if (c_ex22==null) c_ex22 = "";
		  String c_ex23    = request.getParameter("c_ex23");
		  if (c_ex23==null) c_ex23 = "";
		  String c_ex24    = request.getParameter("c_ex24");
		  if (c_ex24==null) c_ex24 = "";
		  String c_ex25    = request.getParameter("c_ex25");
		  if (c_ex25==null) c_ex25 = "";
		  String c_ex26    = request.getParameter("c_ex26");
		  if (c_ex26==null) c_ex26 = "";
		  String c_ex27    = request.getParameter("c_ex27");
		  if (c_ex27==null) c_ex27 = "";


		  String c_ex30    = request.getParameter("c_ex30");
		  if (c_ex30==null) c_ex30 = "";
		  String c_ex31    = request.getParameter("c_ex31");
		  if (c_ex31==null) c_ex31 = "";
		  String c_ex32    = request.getParameter("c_ex32");
		  if (c_ex32==null) c_ex32 = "";
		  String c_ex33    = request.getParameter("c_ex33");
		  if (c_ex33==null) c_ex33 = "";
		  String c_ex34    = request.getParameter("c_ex34");
		  if (c_ex34==null) c_ex34 = "";
		  String c_ex35    = request.getParameter("c_ex35");
		  if (c_ex35==null) c_ex35 = "";
		  String c_ex36    = request.getParameter("c_ex36");
		  if (c_ex36==null) c_ex36 = "";
		  String c_ex37    = request.getParameter("c_ex37");
		  if (c_ex37==null) c_ex37 = "";
		  String c_ex38    = request.getParameter("c_ex38");
		  if (c_ex38==null) c_ex38 = "";
		  String c_ex39    = request.getParameter("c_ex39");
		  if (c_ex39==null) c_ex39 = "";

		  String c_salpri1cursys    = request.getParameter("c_salpri1cursys");
		  if (c_salpri1cursys==null) c_salpri1cursys = "";
		  String c_salpri2cursys    = request.getParameter("c_salpri2cursys");
		  if (c_salpri2cursys==null) c_salpri2cursys = "";
		  String c_salpri3cursys    = request.getParameter("c_salpri3cursys");
		  if (c_salpri3cursys==null) c_salpri3cursys = "";


		  String sampleprice   = request.getParameter("sampleprice") ;
		  if (sampleprice==null) sampleprice = "";

		  String moq   = request.getParameter("moq") ;
		  if (moq==null) moq = "";

		  String moqprice   = request.getParameter("moqprice") ;
		  if (moqprice==null) moqprice = "";

		  String qty20   = request.getParameter("qty20") ;
		  if (qty20==null) qty20 = "";

		  String qty40   = request.getParameter("qty40") ;
		  if (qty40==null) qty40 = "";

		  String qty40h   = request.getParameter("qty40h") ;
		  if (qty40h==null) qty40h = "";

		  String refsalpri3   = request.getParameter("refsalpri3") ;
		  if (refsalpri3==null) refsalpri3 = "";

		  String  splnum    =  request.getParameter("splnum") ;
		  if (splnum==null) splnum = "";
		  String splgoonum = request.getParameter("splgoonum") ;
		  if (splgoonum==null) splgoonum = "";

		  //供应商默认价格字段，数量分界点，MOQ，折扣
		  String largeqprice=request.getParameter("largeqprice");
		  if (largeqprice==null) largeqprice = "";
		  String splmoq =request.getParameter("splmoq");
		  if (splmoq==null) splmoq ="";
		  String	periods=	request.getParameter("periods");
		  if (periods==null) periods ="";


		  String splnam =request.getParameter("splnam");
		  if (splnam==null) splnam ="";
		  String packmode =request.getParameter("packmode");
		  if (packmode==null) packmode ="";
		  String brand= request.getParameter("brand");
		  if (brand==null) brand ="";
		  String estandard= request.getParameter("estandard");
		  if (estandard==null) estandard ="";
		  String epackmode= request.getParameter("epackmode");
		  if (epackmode==null) epackmode ="";

		  // The duplicate check runs on the goods code before the insert. An empty result means no
		  // clash, and the same string is passed to the page as dupdtl so it can report the clash.
		  String dupdtl = codSetSesF.gooNamdupchk(goonum,"add");

		  String cisampleprice   = request.getParameter("cisampleprice") ;
		  if (cisampleprice==null) cisampleprice = "";

		  String wahnum = request.getParameter("wahnum") ;
		  if (wahnum==null) wahnum = "";
		  else wahnum = wahnum.trim();

		  String splgoonam = request.getParameter("splgoonam") ;
		  if (splgoonam==null) splgoonam = "";
		  else splgoonam = splgoonam.trim();

		  String splquotedate = request.getParameter("splquotedate") ;
		  if (splquotedate==null) splquotedate = "";
		  else splquotedate = splquotedate.trim();

		  // When a duplicate is reported, the insert is skipped but the list is still rebuilt and
		  // forwarded. The arguments are positional and lenrat comes before refpurpri here, while
		  // updOneGooCod takes refpurpri, refsalpri and then lenrat.
		  if (dupdtl.equals("")||dupdtl == null) {
			  codSetSesF.addOneGooCod (
					  goonum,clsnum,goonam,goodes,basunt,othunt,hlpmrk,goothncls,
					  lenrat,refpurpri,refsalpri,drwnum,perwgh,pervol,wllthn,
					  pubdifmin,pubdifmax,ratval,qlyprt,mrk,creman,
					  c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10,c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,c_ex20,
					  c_ex21,c_ex22,c_ex23,c_ex24,c_ex25,c_ex26,c_ex27,sampleprice,moq,moqprice,qty20,qty40,qty40h,refsalpri3,splnum,
					  splgoonum,largeqprice,splmoq,periods,splnam,packmode,c_ex30,c_ex31,c_ex32,c_ex33,c_ex34,c_ex35,c_ex36,c_ex37,c_ex38,c_ex39,
					  c_salpri1cursys,c_salpri2cursys,c_salpri3cursys,brand,estandard,epackmode, cisampleprice,wahnum,
					  splgoonam,splquotedate
					  );
		  }

		  // The list is read without a sort clause, so a sort chosen earlier in doMan is not
		  // applied to this view.
		  Document prtgoocod = codSetSesF.getPrtGooCodBydeskDecr(tenantID,clsnum,zybj,pageCount,pageIndex,"",controlflag,usrid,stfnum);

		  recordTotal = Integer.parseInt(prtgoocod.selectSingleNode("ent/count").getText());

		  if ( recordTotal != 0){
			  pageTotal = recordTotal/pageCount + 1;
		  }
		  if ( recordTotal %pageCount == 0){
			  pageTotal = pageTotal - 1;
		  }

		  String logid = session.getAttribute("usr_id").toString();
		  clsnam = Utils.specialChar(clsnam);
		  // This paging link leaves out thuflag and orderflag. Following it enters doMan, which
		  // then takes the view mode from the tenant option again.
		  pagecontrol.setPageControlTable(
				  tenantID,logid,"a0309_decr_rgt",pageCount,pageIndex,
				  pageTotal,recordTotal,clsnum+"&act=doMan&isUsed="+zybj+"&root="+clsnum+"&clsnam="+clsnam,null
				  );
		  request.setAttribute("TABLE",pagecontrol.pageControlTable);
		  request.setAttribute("XMLDAT", prtgoocod.asXML());
		  request.setAttribute("prtgoocod", prtgoocod);

		  request.setAttribute("zybj",zybj);

		  request.setAttribute("clsnum", clsnum);
		  request.setAttribute("clsnam", clsnam);
		  request.setAttribute("goonum", goonum);
		  // openflag "open" and the dupdtl text are set only on this path.
		  request.setAttribute("openflag","open");
		  request.setAttribute("dupdtl", dupdtl);
		  String strdetail = "";
		  strdetail = interfaceconfig.GetInterfaceconfig("","A0309RT");

		  if (strdetail==null) {
		      strdetail="";
		  }else{
		      strdetail=strdetail.trim();
		  }

		  if(!"".equals(strdetail)){
		    strdetail="/module/"+strdetail;
		    request.getRequestDispatcher(strdetail).forward(request, response);
		  }else{
		    // This comparison is case-sensitive, so "p" goes to the list JSP, whereas
		    // getRequestUrl treats "p" as thumbnail.
		    if(thuflag.equals("P")) {
			  request.getRequestDispatcher(a0309_DECR_rgt_THUMB_URL).forward(request, response);
		    } else {
		      request.getRequestDispatcher(a0309_DECR_rgt_URL).forward(request, response);
		    }
		  }

	  }catch(Exception ex){
		  log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "doAdd()", ex.getMessage());
	  }
  }

  	/**
  	 * Loads one goods record for the edit form and adds the option lists and class information to
  	 * it. It changes no data.
  	 */
  	private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  		try {
		  	HttpSession session = request.getSession(true);
		  	String asp_cod = (String)session.getAttribute("CST_ID");
		  	if (asp_cod == null) asp_cod = "";

		  	String zybj = request.getParameter("zybj");

		  	String goonum = request.getParameter("goonum");
		  	if (goonum == null) goonum = "";
		  	else goonum = goonum.trim();
		  	// Unlike doAdd, the code is decoded even when it is empty, and any '+' in the raw
		  	// parameter becomes a space.
		  	goonum=URLDecoder.decode(goonum,"UTF-8");

		  	String thuflag = request.getParameter("thuflag");
		  	if (thuflag==null) thuflag = "";
		  	else thuflag = thuflag.trim();

		  	// The document must contain ent/row/basunt, because both selectSingleNode results are
		  	// used without null checks and a missing node ends in the catch.
		  	Document oneGooCod = codSetSesF.getOneGooCod(goonum);

		  	Element basunt = (Element)oneGooCod.selectSingleNode("ent/row/basunt");
		  	Element row    = (Element)oneGooCod.selectSingleNode("ent/row");

		  	// The same four-item grouping as in toAdd, but the options are wrapped as row/ent
		  	// children of a detached basunt element.
		  	Vector v = new Vector(cdsSesEJB.cdsDtlGetLst(asp_cod,"0022"));
		  	Element e = DocumentHelper.createElement("basunt");
		  	for(int i = 0; i < v.size(); i=i+4) {
		  		e.addElement("row").addElement("ent").addText(v.get(i+1).toString().trim());
		  	}
		  	ParXML par = new ParXML();
		  	// The stored basunt element's content is replaced by the content of the element that
		  	// ParXML.getEltLstForOne builds from the option list and the record's current unit
		  	// text.
		  	basunt.setContent(par.getEltLstForOne(e,basunt.getText().trim()).content());

		  	// These option lists are appended inside the record's own ent/row, so the page finds
		  	// the record fields and the lists in one place.
		  	Element node_bzdw = row.addElement("bzdw");
		  	Vector bzdw = new Vector(cdsSesEJB.cdsDtlGetLst(asp_cod,"0074"));
		  	for(int i=0; i<bzdw.size(); i=i+4) {
		  		node_bzdw.addElement("row").addElement("bzdw").addText(bzdw.get(i+1).toString().trim());
		  	}

		  	Element node_zldw = row.addElement("zldw");
		  	Vector zldw = new Vector(cdsSesEJB.cdsDtlGetLst(asp_cod,"0075"));
		  	for(int i = 0; i < zldw.size(); i=i+4) {
		  		node_zldw.addElement("row").addElement("zldw").addText(zldw.get(i+1).toString().trim());
		  	}

		  	//查出第三种货物库存类型数据表0035的所有记录,并填充到下拉列表框内
		  	Vector goothncls = new Vector(cdsSesEJB.cdsDtlGetLst(asp_cod,"0035"));
		  	// Each option adds its own row_thncls element under the record row, whereas toAdd
		  	// nests all options under a single thncls element.
		  	for ( int i = 0; i < goothncls.size(); i=i+4 ) {
		  		Element node = row.addElement("row_thncls").addElement("thncls").addText(goothncls.get(i+1).toString());
		  		String slfdef = cdsSesEJB.getOneCdsDtlSlfDefVal(asp_cod,"0035",goothncls.get(i+1).toString());
		  		node.addAttribute("slfdef", slfdef);
		  	}

	  		String clsnum = "";
	  		String clsnam = "";
		  
	  		// The class number and name come from the record's stored class. They stay empty when
	  		// the EJB returns null.
	  		HashMap hm = codSetSesF.getClsInfoByGoonum(goonum);
		  
	  		if (hm != null) {
	  			clsnum = (String)hm.get("clsnum");
				clsnam = (String)hm.get("clsnam");
	  		}
		  
	  		request.setAttribute("zybj",zybj);
		  	request.setAttribute("XMLDAT", oneGooCod.asXML());
		  	request.setAttribute("oneGooCod_doc", oneGooCod);
		  	request.setAttribute("clsnum",clsnum);
			request.setAttribute("clsnam",clsnam);
		  	request.setAttribute("thuflag",thuflag);

		  	String strdetail = "";
		  	// The edit form has its own configuration key, A0309RTUPD.
		  	strdetail = interfaceconfig.GetInterfaceconfig(asp_cod,"A0309RTUPD");

		  	if (strdetail==null) {
		  		strdetail="";
		  	}else{
		  		strdetail=strdetail.trim();
		  	}

		  	if(!"".equals(strdetail)){
		  		strdetail="/module/"+strdetail;
		  		request.getRequestDispatcher(strdetail).forward(request, response);
		  	}else{
		  		request.getRequestDispatcher(a0309_DECR_rgt_upd_URL).forward(request, response);
		  	}

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "toUpd()", ex.getMessage());
		}
  	}

	/**
	 * Saves the edit form and then re-lists the class the record was opened from (oldclsnum). If
	 * the update moves the record to another class, it is no longer in the list shown.
	 */
	private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String zybj = request.getParameter("zybj");
		if (zybj == null) zybj = "";
		String thuflag = request.getParameter("thuflag");
		if (thuflag==null) thuflag = "";
		else thuflag = thuflag.trim();

		String orderflag    = request.getParameter("orderflag");
		if(orderflag==null) orderflag = "";
		else orderflag = orderflag.trim();

	  	try {
		  	HttpSession session = request.getSession(true);
			String asp_cod = (String)session.getAttribute("CST_ID");
			if (asp_cod ==null) asp_cod = "";
			// The tenant view option, defaulting to "P", is only passed to the page as lookfalg.
			// The forward below uses the thuflag parameter instead.
			String lookfalg= optSesEJB.getOptVal(asp_cod,"LOOKOVERMODE");
			if((lookfalg == null) || lookfalg.equals(""))
				lookfalg ="P";
			request.setAttribute("lookfalg",lookfalg);

			String usrid =  session.getAttribute("usr_id").toString();
			//控制进货信息是否显示以及是否允许修改
			String controlflag = "N";
			Vector v = (Vector)usrPrmSesEJB.getSubPrmGrpOrUsrDtl(asp_cod,"productadmin",new Character('U'));
			for(int h = 0; h < v.size(); h++) {
				if(v.get(h).toString().trim().equals(usrid)) {
					controlflag = "Y";
					break;
				}
			}

			String stfnum = (String)session.getAttribute("stfcod");
			if (stfnum == null)
	   		  stfnum = "";

			//分页
			PageControl pagecontrol = new PageControl("");
			String myPageCount = request.getParameter("myPageCount");
			String myPageIndex = request.getParameter("myPageIndex");

			int pageCount = pagecontrol.getDefaultPageNum(asp_cod,usrid);  //每页的间隔数
			int pageIndex = 1;  //页序
			int pageTotal = 0;  //总页数

			int recordTotal = 0;  //总共纪录条数

			// Unlike doMan and search, this restores paging without comparing the class against
			// the session. The list comes back on the page index last stored in the session.
			if (myPageCount != null) {
				session.setAttribute("myPageCount_a0309_decr_rgt", myPageCount);
				if (myPageIndex == null)
					myPageIndex = "1";
				session.setAttribute("myPageIndex_a0309_decr_rgt", myPageIndex);
				pageCount = Integer.parseInt(myPageCount);
				pageIndex = Integer.parseInt(myPageIndex);
			} else {
				if (session.getAttribute("myPageCount_a0309_decr_rgt")!= null)
					pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0309_decr_rgt").toString().trim());

				if (session.getAttribute("myPageIndex_a0309_decr_rgt")!= null)
					pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0309_decr_rgt").toString().trim());
		  	}
			String goonum = request.getParameter("goonum");
			if (goonum == null) goonum = "";

			// The re-listing and paging link use the class from before the edit. The class sent to
			// the update is read later from "clsnum".
			String clsnum = request.getParameter("oldclsnum");
			if (clsnum == null) clsnum = "";

			String goonam   = request.getParameter("goonam");
			if (goonam==null) goonam = "";

			String goodes   = request.getParameter("goodes");
			if (goodes==null) goodes = "";

			String basunt   = request.getParameter("basunt");
			if (basunt==null) basunt = "";

			String othunt   = request.getParameter("othunt");
			if (othunt==null) othunt = "";

			String hlpmrk   = request.getParameter("hlpmrk");
			if (hlpmrk==null) hlpmrk = "";

			String goothncls  = request.getParameter("goothncls");
			if (goothncls==null) goothncls = "";
			String s_refpurpri = request.getParameter("refpurpri");

			if(s_refpurpri==null) s_refpurpri = "";
			else s_refpurpri = s_refpurpri.toString().trim();
			BigDecimal refpurpri = new BigDecimal(s_refpurpri.equals("")?"0":s_refpurpri);

			String s_refsalpri = request.getParameter("refsalpri");
			if(s_refsalpri==null) s_refsalpri = "";
			else s_refsalpri = s_refsalpri.toString().trim();
			BigDecimal refsalpri = new BigDecimal(s_refsalpri.equals("")?"0":s_refsalpri);

			String s_lenrat = request.getParameter("lenrat");
			if(s_lenrat==null) s_lenrat = "";
			else s_lenrat = s_lenrat.toString().trim();
			BigDecimal lenrat = new BigDecimal(s_lenrat.equals("")?"0":s_lenrat);

			String drwnum   = request.getParameter("drwnum");

			String s_perwgh = request.getParameter("perwgh");
			if(s_perwgh==null) s_perwgh = "";
			else s_perwgh = s_perwgh.toString().trim();
			Double perwgh = new Double(s_perwgh.equals("")?"0":s_perwgh);

			String s_pervol = request.getParameter("pervol");
			if(s_pervol==null) s_pervol = "";
			else s_pervol = s_pervol.toString().trim();
			Double pervol = new Double(s_pervol.equals("")?"0":s_pervol);

			String s_wllthn = request.getParameter("wllthn");
			if(s_wllthn==null) s_wllthn = "";
			else s_wllthn = s_wllthn.toString().trim();
			Double wllthn = new Double(s_wllthn.equals("")?"0":s_wllthn);

			String s_pubdifmin = request.getParameter("pubdifmin");
			if(s_pubdifmin==null) s_pubdifmin = "";
			else s_pubdifmin = s_pubdifmin.toString().trim();
			Double pubdifmin = new Double(s_pubdifmin.equals("")?"0":s_pubdifmin);

			String s_pubdifmax = request.getParameter("pubdifmax");
			if(s_pubdifmax==null) s_pubdifmax = "";
			else s_pubdifmax = s_pubdifmax.toString().trim();
			Double pubdifmax = new Double(s_pubdifmax.equals("")?"0":s_pubdifmax);

			String s_ratval = request.getParameter("ratval");
			if(s_ratval==null) s_ratval = "";
			else s_ratval = s_ratval.toString().trim();
			Double ratval = new Double(s_ratval.equals("")?"0":s_ratval);

			String qlyprt   = request.getParameter("qlyprt");

			// Every update sends mrk as "Y". The form's mrk field is not read here, while doAdd
			// does read it.
			String mrk="Y";

			String updman   = (String)session.getAttribute("stfnam");

			String c_ex1    = request.getParameter("c_ex1");
			if (c_ex1==null) c_ex1 = "";

			String c_ex2    = request.getParameter("c_ex2");
			if (c_ex2==null) c_ex2 = "";

			String c_ex3    = request.getParameter("c_ex3");
			if (c_ex3==null) c_ex3 = "";

			String c_ex4    = request.getParameter("c_ex4");
			if (c_ex4==null) c_ex4 = "";

			String c_ex5    = request.getParameter("c_ex5");
			if (c_ex5==null) c_ex5 = "";

			String c_ex6    = request.getParameter("c_ex6");
			if (c_ex6==null) c_ex6 = "";

			String c_ex7    = request.getParameter("c_ex7");
			if (c_ex7==null) c_ex7 = "";

			String c_ex8    = request.getParameter("c_ex8");
			if (c_ex8==null) c_ex8 = "";

			String c_ex9    = request.getParameter("c_ex9");
			if (c_ex9==null) c_ex9 = "";

			String c_ex10    = request.getParameter("c_ex10");
			if (c_ex10==null) c_ex10 = "";

			String c_ex11    = request.getParameter("c_ex11");
			if (c_ex11==null) c_ex11 = "";

			String c_ex12    = request.getParameter("c_ex12");
			if (c_ex12==null) c_ex12 = "";

			String c_ex13    = request.getParameter("c_ex13");
			if (c_ex13==null) c_ex13 = "";

			String c_ex14    = request.getParameter("c_ex14");
			if (c_ex14==null) c_ex14 = "";

			String c_ex15    = request.getParameter("c_ex15");
			if (c_ex15==null) c_ex15 = "";

			String c_ex16    = request.getParameter("c_ex16");
			if (c_ex16==null) c_ex16 = "";

			String c_ex17    = request.getParameter("c_ex17");
			if (c_ex17==null) c_ex17 = "";

			String c_ex18    = request.getParameter("c_ex18");
			if (c_ex18==null) c_ex18 = "";

			String c_ex19    = request.getParameter("c_ex19");
			if (c_ex19==null) c_ex19 = "";

			String c_ex20    = request.getParameter("c_ex20");
			if (c_ex20==null) c_ex20 = "";
			String c_ex21    = request.getParameter("c_ex21");
			if (c_ex21==null) c_ex21 = "";
			String c_ex22    = request.getParameter("c_ex22");
			if (c_ex22==null) c_ex22 = "";
			String c_ex23    = request.getParameter("c_ex23");
			if (c_ex23==null) c_ex23 = "";
			String c_ex24    = request.getParameter("c_ex24");
			if (c_ex24==null) c_ex24 = "";
			String c_ex25    = request.getParameter("c_ex25");
			if (c_ex25==null) c_ex25 = "";
			String c_ex26    = request.getParameter("c_ex26");
			if (c_ex26==null) c_ex26 = "";
			String c_ex27    = request.getParameter("c_ex27");
			if (c_ex27==null) c_ex27 = "";


			String c_ex30    = request.getParameter("c_ex30");
			if (c_ex30==null) c_ex30 = "";
			String c_ex31    = request.getParameter("c_ex31");
			if (c_ex31==null) c_ex31 = "";
			String c_ex32    = request.getParameter("c_ex32");
			if (c_ex32==null) c_ex32 = "";
			String c_ex33    = request.getParameter("c_ex33");
			if (c_ex33==null) c_ex33 = "";
			String c_ex34    = request.getParameter("c_ex34");
			if (c_ex34==null) c_ex34 = "";
			String c_ex35    = request.getParameter("c_ex35");
			if (c_ex35==null) c_ex35 = "";
			String c_ex36    = request.getParameter("c_ex36");
			if (c_ex36==null) c_ex36 = "";
			String c_ex37    = request.getParameter("c_ex37");
			if (c_ex37==null) c_ex37 = "";
			String c_ex38    = request.getParameter("c_ex38");
			if (c_ex38==null) c_ex38 = "";
			String c_ex39    = request.getParameter("c_ex39");
			if (c_ex39==null) c_ex39 = "";


			String c_salpri1cursys    = request.getParameter("c_salpri1cursys");
			if (c_salpri1cursys==null) c_salpri1cursys = "";
			String c_salpri2cursys    = request.getParameter("c_salpri2cursys");
			if (c_salpri2cursys==null) c_salpri2cursys = "";
			String c_salpri3cursys    = request.getParameter("c_salpri3cursys");
			if (c_salpri3cursys==null) c_salpri3cursys = "";


			// newclsnum is passed unchecked and may be null when the form has no clsnum field.
			String newclsnum  = request.getParameter("clsnum");
			String clsnam     = request.getParameter("oldclsnam");
			String sampleprice   = request.getParameter("sampleprice") ;

			if (sampleprice==null) sampleprice = "";

			String moq   = request.getParameter("moq") ;
			if (moq==null) moq = "";

			String moqprice   = request.getParameter("moqprice") ;
			if (moqprice==null) moqprice = "";

			String qty20   = request.getParameter("qty20") ;
			if (qty20==null) qty20 = "";

			String qty40   = request.getParameter("qty40") ;
			if (qty40==null) qty40 = "";

			String qty40h   = request.getParameter("qty40h") ;
			if (qty40h==null) qty40h = "";

			String refsalpri3   = request.getParameter("refsalpri3") ;
			if (refsalpri3==null) refsalpri3 = "";

			String  splnum    =  request.getParameter("splnum") ;
			if (splnum==null) splnum = "";
			String splgoonum = request.getParameter("splgoonum") ;
			if (splgoonum==null) splgoonum = "";


			//供应商默认价格字段，数量分界点，MOQ，折扣
			String largeqprice=request.getParameter("largeqprice");
			if (largeqprice==null) largeqprice = "";
			String splmoq =request.getParameter("splmoq");
			if (splmoq==null) splmoq ="";
			String	periods=	request.getParameter("periods");
			if (periods==null) periods ="";

			String splnam =request.getParameter("splnam");
			if (splnam==null) splnam ="";
			String packmode =request.getParameter("packmode");
			if (packmode==null) packmode ="";
			String brand= request.getParameter("brand");
			if (brand==null) brand ="";
			String estandard= request.getParameter("estandard");
			if (estandard==null) estandard ="";
			String epackmode= request.getParameter("epackmode");
			if (epackmode==null) epackmode ="";

			String cisampleprice   = request.getParameter("cisampleprice") ;
			if (cisampleprice==null) cisampleprice = "";

			String wahnum = request.getParameter("wahnum") ;
			if (wahnum==null) wahnum = "";

			String splgoonam = request.getParameter("splgoonam") ;
			if (splgoonam==null) splgoonam = "";

			String splquotedate = request.getParameter("splquotedate") ;
			if (splquotedate==null) splquotedate = "";
			else splquotedate = splquotedate.trim();

			// The arguments are positional and must match the EJB signature. Here lenrat follows
			// refsalpri, while doAdd passes lenrat first.
			codSetSesF.updOneGooCod (
					goonum,newclsnum,goonam,goodes,basunt,othunt,hlpmrk,goothncls,
					refpurpri,refsalpri,lenrat,drwnum,perwgh,pervol,wllthn,
					pubdifmin,pubdifmax,ratval,qlyprt,mrk,updman,
					c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10,c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,c_ex20,
					c_ex21,c_ex22,c_ex23,c_ex24,c_ex25,c_ex26,c_ex27,sampleprice,moq,moqprice,qty20,qty40,qty40h,refsalpri3,splnum,
					splgoonum,largeqprice,splmoq,periods,splnam,packmode,c_ex30,c_ex31,c_ex32,c_ex33,c_ex34,c_ex35,c_ex36,c_ex37,c_ex38,c_ex39,
					c_salpri1cursys,c_salpri2cursys,c_salpri3cursys,brand,estandard,epackmode, cisampleprice,wahnum,
					splgoonam,splquotedate
					);

			// Re-reads the list for the pre-edit class with no sort clause, using the page size
			// and index worked out above.
			Document prtgoocod = codSetSesF.getPrtGooCodBydeskDecr(asp_cod,clsnum,zybj,pageCount,pageIndex,"",controlflag,usrid,stfnum);

			recordTotal = Integer.parseInt(prtgoocod.selectSingleNode("ent/count").getText());

			if ( recordTotal != 0){
				pageTotal = recordTotal/pageCount + 1;
			}
			if ( recordTotal %pageCount == 0){
				pageTotal = pageTotal - 1;
			}

			usrid = session.getAttribute("usr_id").toString();

			clsnam = Utils.specialChar(clsnam);

			pagecontrol.setPageControlTable(asp_cod,usrid,"a0309_decr_rgt",pageCount,pageIndex,
					pageTotal,recordTotal,clsnum+"&act=doMan&isUsed="+zybj+"&root="+clsnum+"&clsnam="+clsnam,null);

			request.setAttribute("TABLE",pagecontrol.pageControlTable);

			request.setAttribute("zybj", zybj);
			request.setAttribute("XMLDAT", prtgoocod.asXML());
			request.setAttribute("prtgoocod", prtgoocod);

			request.setAttribute("clsnum", clsnum);
			request.setAttribute("clsnam", clsnam);
			request.setAttribute("thuflag",thuflag);

			String strdetail = "";
			strdetail = interfaceconfig.GetInterfaceconfig(asp_cod,"A0309RT");

			if (strdetail==null) {
			    strdetail="";
			}else{
			    strdetail=strdetail.trim();
			}

			// The forward goes through getRequestUrl with the request's thuflag and orderflag, so
			// sorted views return to the configured or default list page.
			request.getRequestDispatcher(getRequestUrl(strdetail,orderflag,thuflag)).forward(request, response);

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "doUpd()", ex.getMessage());
		}
	}

	/**
	 * Deletes the selected goods only if none of them is referenced in any of the checked tables.
	 * It then shows either the search results or the class list through search or doMan, both of
	 * which read the attributes set here.
	 */
	private void doDel(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
	  	try{
		  	String zybj = request.getParameter("zybj");
		  	if (zybj == null) zybj = "";
		  	else zybj = zybj.trim();

		  	String root = request.getParameter("root");
		  	if (root == null) root = "";
		  	else root = root.trim();

		  	String clsnum = request.getParameter("clsnum");
		  	if (clsnum == null) clsnum = "";
		  	else clsnum = clsnum.trim();

		  	String clsnam = request.getParameter("clsnam");
		  	if (clsnam == null) clsnam = "";
		  	else clsnam = clsnam.trim();
		  	String thuflag = request.getParameter("thuflag");
			if(thuflag == null) {
			   thuflag = "";
			}else{
			   thuflag = thuflag.trim();
			}

			request.setAttribute("thuflag",thuflag);

		  	request.setAttribute("clsnum", clsnum);
		  	request.setAttribute("clsnam", clsnam);
		  	// This marker makes doMan take clsnum, clsnam and thuflag from these attributes
		  	// instead of its own parameters.
		  	request.setAttribute("fromDelete", "fromDelete");

          	// Codes come from the checked ichSubject boxes unless a goonums string is sent. A
          	// non-empty string replaces the checkbox values completely.
          	String goonums[] = request.getParameterValues("ichSubject");
          	String goonums2= request.getParameter("goonums");
          	if(goonums2==null) goonums2="";
          	//还原被替换的加号
		  	goonums2= goonums2.replaceAll("_63_13r", "+");
	        // Codes in the string are separated by ",,,", and each "_63_13r" has already been
	        // turned back into "+". For example "A1,,,B_63_13r2" gives A1 and B+2.
	        String splitGoonums[] = goonums2.split(",,,");

	        if(goonums2!=null && !goonums2.equals("")){
	        	goonums= new String[splitGoonums.length];
	        	for(int k=0; k<splitGoonums.length; k++){
	        		goonums[k]= splitGoonums[k];
	        	}
	        }

			Connection conn = null;
			PreparedStatement statement = null;
			try {
			  	// The connection is closed on both exits of the scan below. On an exception the
			  	// log entry is written and an EJBException is thrown, which the outer catch logs,
			  	// so nothing is deleted and no page is forwarded.
			  	conn = manager.getConnection("usr");
			    // The order of this array matters. The index decides which column each query
			    // tests, so inserting a table shifts the column used for every table after it.
			    String tables[] = {"tbg_useiss","tbg_saliss","tbg_purrec","tbg_prdrec","tbg_nowinv","tbg_movtrrec","tbg_movtrfiss","tbg_iniinv","tbg_gooret","tbg_goolen","tbg_chkdif",
			      "tbn_matdempla","tbm_purordgoo","tbj_salordgoo","tbn_matdemmar"};
			    out:
			    for ( int j = 0; j < goonums.length; j++) {
				    int  i;
				    for( i = 0; i < tables.length; i++) {
				    	String sql = "";
				    	// Indices 0 to 10 are checked on c_goonum and 11 to 13 on c_goocod. Index
				    	// 14 is checked on either c_motgoocod or c_songoocod with the same code
				    	// bound twice.
				    	if(i <= 10) {
				    		sql += "select * from "+tables[i]+" where c_goonum = ?";
				    	}else if(i > 10 && i < 14) {
				    		sql += "select * from "+tables[i]+" where c_goocod = ?";
				    	}else {
				        	sql += "select * from "+tables[i]+" where c_motgoocod = ? or c_songoocod = ?";
				        }

				    	statement = conn.prepareStatement(sql);
				    	statement.setString(1, goonums[j]);
				    	if(i >= 14) {
				    		statement.setString(2, goonums[j]);
				    	}
				      	ResultSet resultSet = statement.executeQuery();
				      	// The first row found anywhere stops both loops through the labelled
				      	// break. result is set to "true" and none of the selected codes are
				      	// deleted, even those with no references.
				      	if (resultSet.next() ) {
				        	resultSet.close();
				        	statement.close();
				        	conn.close();
				        	request.setAttribute("result", "true");
				        	break out;
				      	}
				      	resultSet.close();
				      	statement.close();
				    }
			    }
			    conn.close();
			  }catch (Exception ex) {
			    log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "doDel()", ex.getMessage());
			    throw new EJBException(ex.toString());
			  }
			  // String.valueOf turns a missing attribute into "null", so only an explicit "true"
			  // from the scan blocks the delete. Otherwise all selected codes go to delSomGooCod
			  // in one call.
			  if ( String.valueOf(request.getAttribute("result")).equals("true")) {
			  	System.out.println("不能删除");
			  }else {
			  	codSetSesF.delSomGooCod(goonums);
			  }
		  	request.setAttribute("zybj", zybj);
		  	request.setAttribute("root", root);


		    String helpmark = request.getParameter("helpmark");
		  	if (helpmark == null) helpmark = "";
		  	else helpmark = helpmark.trim();

	        // A non-empty helpmark means the delete came from a search result, so the search is
	        // re-run with it. Otherwise the class list is rebuilt through doMan.
	        if ( ! helpmark.equals("")) {
		        request.setAttribute("helpmark2", helpmark);
		        search(request, response);
	        }else {
	        	doMan(request, response);
	        }
	  	}catch (Exception ex) {
		    log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "doDel()", ex.getMessage());
	    }
  	}

  /**
   * Lists goods matching a keyword across classes, with the same paging, permission and sort
   * handling as doMan, and forwards with flag "search" so the page can tell the two views apart.
   */
  private void search(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  	String helpmark2 = (String)request.getAttribute("helpmark");
		if (helpmark2 == null) helpmark2 = "";
		else helpmark2 = helpmark2.trim();
		String helpmark = "";
		// A non-blank helpmark request attribute takes precedence over the helpmark parameter. A
		// blank or missing attribute falls back to the parameter.
		if (helpmark2.equals(""))
		    helpmark = request.getParameter("helpmark");
		else
	       	helpmark = helpmark2;

	  	if (helpmark == null) helpmark = "";
	  	// The keyword arrives URL-encoded and is decoded here. It is encoded again with URLEncoder
	  	// when it is put into the paging link, so each page request carries the same keyword.
	  	helpmark=URLDecoder.decode(helpmark,"UTF-8");
	  	String thuflag = request.getParameter("thuflag");
	  	if (thuflag==null) thuflag = "";
	  	else thuflag = thuflag.trim();

	  	String orderflag    = request.getParameter("orderflag");
		if(orderflag == null) {
			orderflag = "";
		}

	  	try {
	  		HttpSession session = request.getSession(true);
	  		String usrid 	  =   session.getAttribute("usr_id").toString();
	  		String asp_cod 	  = (String)session.getAttribute("CST_ID");
	  		if (asp_cod ==  null) asp_cod = "";

	  		String root 	  =   request.getParameter("root");
	  		if (root == null || root.equals("") ) {
	  			root = "";
	  		}
	  		String rootValueA0309DECR = "";
	  		if (session.getAttribute("rootValueA0309DECR")!=null) {
	  			rootValueA0309DECR = session.getAttribute("rootValueA0309DECR").toString();
	  		}
	  		String stfnum = (String)session.getAttribute("stfcod");
	  		if (stfnum == null)
	  			stfnum = "";
	  		//控制进货信息是否显示以及是否允许修改
			String controlflag = "N";
			Vector v = (Vector)usrPrmSesEJB.getSubPrmGrpOrUsrDtl(asp_cod,"productadmin",new Character('U'));
			for(int h = 0; h < v.size(); h++) {
				if(v.get(h).toString().trim().equals(usrid)) {
					controlflag = "Y";
					break;
				}
			}

	  		//分页
	  		PageControl pagecontrol = new PageControl("");

	  		String myPageCount = request.getParameter("myPageCount");
	  		String myPageIndex = request.getParameter("myPageIndex");

	  		int pageCount = pagecontrol.getDefaultPageNum(asp_cod,usrid);  //每页的间隔数
		  	int pageIndex = 1;  //页序
		  	int pageTotal = 0;  //总页数

		  	int recordTotal = 0;  //总共纪录条数

			// Paging from the request or session is honoured only when the root parameter matches
			// the class stored in the session. Otherwise the default size and page 1 are used.
			if (rootValueA0309DECR.equals(root)){
				if (myPageCount != null) {
					session.setAttribute("myPageCount_a0309_decr_rgt", myPageCount);
					if (myPageIndex == null)
					  myPageIndex = "1";
					session.setAttribute("myPageIndex_a0309_decr_rgt", myPageIndex);
					pageCount = Integer.parseInt(myPageCount);
				   	pageIndex = Integer.parseInt(myPageIndex);
				} else {
				   if (session.getAttribute("myPageCount_a0309_decr_rgt")!= null)
					pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0309_decr_rgt").toString().trim());

				   if (session.getAttribute("myPageIndex_a0309_decr_rgt")!= null)
					pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0309_decr_rgt").toString().trim());
				}
			}

			Document prtgoocod = null;
			String strWhere = "";
			if (orderflag.equals("1")) {
				String order = "";
			    String strkey = request.getParameter("strkey");
				if(strkey == null ||strkey.equals("")) {
				  strkey = (String)session.getAttribute("a0309_decr_rgt_oldkey");
				}

				String strord = request.getParameter("strord");
				if(strord == null ||strord.equals("")) {
					strord = (String)session.getAttribute("a0309_decr_rgt_oldord");
				}

				if(strord != null && !strord.equals("")){
					if(strord.equals("0")){
					  	order = "desc";
					}else{
						order = "asc";
					}
				}else{
					strord = "0";
					order = "desc";
				}

				//排序字段只允许列名
				if(strkey == null || !strkey.matches("[A-Za-z0-9_.]+")){
					strkey = "c_goonam";
				}

				strWhere = " order by "+strkey+" "+order;
				session.setAttribute("a0309_decr_rgt_oldkey",strkey);
				session.setAttribute("a0309_decr_rgt_oldord",strord);
			}

			// The keyword query gets the same page window, permission flag and optional sort
			// clause as doMan's class query. The result also has to carry ent/count.
			prtgoocod = codSetSesF.getGoocodByhelpmarkDeskDecr(asp_cod,helpmark,pageCount,pageIndex,usrid,stfnum,controlflag,strWhere);

			recordTotal = Integer.parseInt(prtgoocod.selectSingleNode("ent/count").getText());

			if ( recordTotal != 0){
				pageTotal = recordTotal/pageCount + 1;
			}
			if ( recordTotal %pageCount == 0){
				pageTotal = pageTotal - 1;
			}

			usrid = session.getAttribute("usr_id").toString();

			// The link contains act=search and the re-encoded keyword, so paging stays inside this
			// method rather than going to doMan.
			pagecontrol.setPageControlTable(asp_cod,usrid,"a0309_decr_rgt",pageCount,pageIndex,
			                                       pageTotal,recordTotal,root+"&act=search&flag=search&helpmark="+URLEncoder.encode(helpmark,"UTF-8")+"&thuflag="+thuflag+"&orderflag="+orderflag ,null);

			request.setAttribute("TABLE",pagecontrol.pageControlTable);
			request.setAttribute("flag", "search");

			request.setAttribute("XMLDAT", prtgoocod.asXML());
			request.setAttribute("prtgoocod", prtgoocod);


			request.setAttribute("clsnum", root);
			request.setAttribute("clsnam", request.getParameter("clsnam"));

			// Storing root here makes a later doMan call for the same root keep the session
			// paging.
			session.setAttribute("rootValueA0309DECR",root);
			session.setAttribute("actBackPage","search");

			request.setAttribute("thuflag",thuflag);

			request.setAttribute("helpmark", helpmark);

			request.setAttribute("controlflag",controlflag);

			String strdetail = "";
			strdetail = interfaceconfig.GetInterfaceconfig("","A0309RT");

			if (strdetail==null) {
			    strdetail="";
			}else{
			    strdetail=strdetail.trim();
			}

			request.getRequestDispatcher(getRequestUrl(strdetail,orderflag,thuflag)).forward(request, response);

	  	}catch (Exception ex) {
		    log.writeLog(Logger.ERROR, "", "", "a0309_decr_rgt", "doMain()", ex.getMessage());
	    }
  	}

  	/**
  	 * Writes an XML grid (rows/row/cell) straight to the response for goods selection, filtered by
  	 * the request parameters, instead of forwarding to a JSP. An exception after writing has
  	 * started leaves a partial document and is rethrown as ServletException.
  	 */
  	private void toselect(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  		HashMap hm = null;
  		HashMap hm2 = null;
  		ArrayList al = null;
  		String strstatus = "";
  		String hlpmrk = request.getParameter("hlpmrk");
  		if(hlpmrk == null) hlpmrk = "";
  		String clsnum = request.getParameter("clsnum");
  		if(clsnum == null) clsnum = "";
  		String gesnum = request.getParameter("gesnum");
  		if(gesnum == null) gesnum = "";
  		//组织代码，员工代码。进货价（自营、代采），销货价，修改权限
  		String stfnum = request.getParameter("stfnum");
  		if(stfnum == null) stfnum = "";
  		String controlflag = request.getParameter("controlflag");
  		if(controlflag == null) controlflag = "";
  		String splnum = request.getParameter("splnum");
  		if(splnum == null) splnum = "";
  		String inpriceflg = request.getParameter("inpriceflg");
  		if(inpriceflg == null) inpriceflg = "";
  		String outpriceflg = request.getParameter("outpriceflg");
  		if(outpriceflg == null) outpriceflg = "";
  		String stockflg = request.getParameter("stockflg");
  		if(stockflg == null) stockflg = "";

  		try{
  			PrintWriter out= response.getWriter();
  			//获得后台配置的显示字段信息
  			hm2 = codSetSesF.getGooInfoForSelGrid(inpriceflg,outpriceflg,stockflg);

  			// The grid layout code comes from the EJB under "strstatus". A null map or blank value
  			// selects layout 8, which shows the fewest columns.
  			if(hm2!=null)
  			strstatus = (String)hm2.get("strstatus");

  			if(strstatus != null && !strstatus.equals("")) {
  				strstatus = strstatus.trim();
  			}else{
  				strstatus = "8";
  			}

  			//获得商品信息
  			hm = codSetSesF.getGooInfoForSel(clsnum,gesnum,hlpmrk,stfnum,controlflag,splnum,inpriceflg,outpriceflg,stockflg);

  			// Each element of the Record list is itself a list with at least nine values, indexed
  			// 0 to 8, that the cases below pick from.
  			if(hm!=null){
  				al = (ArrayList)hm.get("Record");
  			}

  			// The XML header and opening rows tag are written before any record is checked, so an
  			// empty result still produces a well-formed, empty rows element.
  			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  			out.println("<rows>");

  			// A layout number outside 1 to 8 matches no case and writes no rows, even when records
  			// exist. A non-numeric one throws NumberFormatException, which the catch turns into a
  			// ServletException.
  			if(al!=null && al.size()>0){
  				switch(Integer.parseInt(strstatus)) {
  				// Columns 2 and 3 are written in swapped order (3 before 2) in this and every
  				// other case, so the grid's column headings must follow that order.
  				case 1:  //0,1,2,3,4,5,6,8
  					for(int i=0;i<al.size();i++){
  						// Column 7 of each record becomes the row id and never appears as a cell.
  						// It is escaped with the second argument false, unlike the cell text.
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(4).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(5).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(6).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						// Every row ends with a constant cell holding 0, after the data cells.
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 2: //0,1,2,3,4,6,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(4).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(6).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 3:	//0,1,2,3,5,6,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(5).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(6).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 4:	//0,1,2,3,6,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(6).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 5: //0,1,2,3,4,5,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(4).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(5).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 6:	//0,1,2,3,4,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(4).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				case 7: //0,1,2,3,5,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(5).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;

  				// The default layout: column 7 as id, then columns 0, 1, 3, 2 and 8, then the
  				// constant 0 cell.
  				case 8:	//0,1,2,3,8
  					for(int i=0;i<al.size();i++){
  						out.println("<row id=\""+Utils.specialCharForXml(((ArrayList)al.get(i)).get(7).toString().trim(),false)+"\">");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(0).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(1).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(3).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(2).toString().trim())+"</cell>");
  						out.println("<cell>"+Utils.specialCharForXml(((ArrayList)al.get(i)).get(8).toString().trim())+"</cell>");
  						out.println("<cell>0</cell>");
  						out.println("</row>");
  					}
  					break;
  				}
  			}
  			// The rows element is closed only when no exception occurred above.
  			out.println("</rows>");
  		} catch (Exception ex) {
	  		 log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "toselect()", ex.getMessage());
		     // The failure is logged and rethrown, so unlike the other actions a failure here does
		     // reach doPost's catch, which logs it again.
		     throw new ServletException("----Error:a0309_decr_rgt.toselect():出错!---"+ex.getMessage());
	  	}
  	}

  //后台配置转发信息
	public String getRequestUrl(String strdetail,String orderflag,String thuflag) {
		// Chooses the JSP to forward to. The thumbnail page wins when the view mode is "P" in any
		// case and orderflag is not "1". Otherwise the configured page ("/module/" plus strdetail)
		// is used, or the default list page when nothing is configured. For example strdetail
		// "custom.jsp", thuflag "p" and orderflag "" give the thumbnail page, while the same
		// values with orderflag "1" give "/module/custom.jsp".
		String requestStrUrl = "";

		if(orderflag==null)
			orderflag="";
		else
			orderflag=orderflag.trim();

		if(thuflag==null)
			thuflag="";
		else
			thuflag=thuflag.trim();

		if(strdetail==null)
		  strdetail="";
		else
			strdetail=strdetail.trim();

		try{
			if(!"".equals(strdetail)){
			  	strdetail="/module/"+strdetail;
			  	// Sorting (orderflag "1") always leaves the thumbnail view, because the sort
			  	// clause is applied only to the list layout.
			  	if(thuflag.equalsIgnoreCase("P")&&!orderflag.equals("1")){
				 	requestStrUrl = "/module/a0309_decr_rgt_thumb.jsp";
		    	}else{
				  	// A view mode other than L or P only prints a console message. It still gets
				  	// the configured page, so callers never see an empty result from this branch.
				  	if(!thuflag.equalsIgnoreCase("L")&&!thuflag.equalsIgnoreCase("P")) {
				    	System.out.println("系统选项设置-->查看方式参数设置有误!请选择P或L,而你当前的参数是:"+thuflag);
				  	}
				  	requestStrUrl = strdetail;
		    	}
	  		}else{
			  	// The same rule applies when nothing is configured, with the built-in list JSP as
			  	// the non-thumbnail target.
			  	if(thuflag.equalsIgnoreCase("P")&&!orderflag.equals("1")){
			    	requestStrUrl = "/module/a0309_decr_rgt_thumb.jsp";
			  	}else{
				  	if(!thuflag.equalsIgnoreCase("L")&&!thuflag.equalsIgnoreCase("P")) {
						System.out.println("系统选项设置-->查看方式参数设置有误!请选择P或L,而你当前的参数是:"+thuflag);
				  	}
				  	requestStrUrl = a0309_DECR_rgt_URL;
				 }
		    }
		}catch(Exception e){
			log.writeLog(Logger.ERROR,"","", "a0309_decr_rgt", "getRequestUrl()", e.getMessage());
		}

		return requestStrUrl;
	}

	/**
	 * Prints each argument to standard output padded with two spaces on each side and no line
	 * break, so consecutive calls run together on one console line.
	 */
	static void doPrint(Object ... _args){
	    for(Object _item:_args)
	      System.out.print("  " + _item + "  ");
	}
}
