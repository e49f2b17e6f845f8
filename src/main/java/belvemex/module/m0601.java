/*
 * Serves the purchase order screens for orders with bill type S: it lists them, shows the add and
 * edit forms, adds, updates and deletes orders, and shows the goods iframe. init looks up the
 * PurMngSes session bean once, and every handler then uses that bean. doPost picks a handler from
 * the act parameter. Each write action ends by calling toMan, which reads the list again and
 * forwards it in the same request. Form values are kept in fields of the servlet instance, not in
 * locals. Handler exceptions are logged and not rethrown.
 */
package belvemex.module;

import common.log.Logger;

import java.io.IOException;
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
import org.dom4j.Element;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

public class m0601 extends HttpServlet {

	/**
	 * Set on every response so that the forwarded JSP output is sent as UTF-8 HTML.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	Logger log = new Logger();
	private PurMngSes purMngSes = null;
	private PurMngSesHome purMngSesHome = null;

	/**
	 * Set by doPost from the act parameter; as an instance field it is overwritten by each
	 * request.
	 */
	String act = null;

	/**
	 * Forward targets are relative paths, so they are resolved against the path of the current
	 * request.
	 */
	private static final String m0601_URL = "../module/m0601.jsp";
	private static final String m0601_upd_URL = "../module/m0601_upd.jsp";
	private static final String m0601_add_URL = "../module/m0601_add.jsp";
	private static final String m0601_lst_URL = "../module/m0601_lst.jsp";

	/** 采购订单编号 */
	private String  purordnum=null;

	/** 供应商编号   */
	private String splnum=null;

	/** 供应商名称 */
	private String  splnam=null;

	/** 交货地址 */
	private String  dlvadd=null;

	/** 订单日期 */
	private String  orddat=null;

	/** 采购经办人 */
	private String purmannam=null;

	/** 合同条款 */
	private String  conart=null;

	/** 操作人   */
	private String  oprnam=null;

	/** 备注 */
	private String  not=null;

	/** 单据类型 */
	private String  billtype=null;

	/** 货品类型 */
	private String  goodstype=null;

	/** 部门编号 */
	private String  deptcode=null;

	/** 部门名称 */
	private String  deptname=null;

	/** 交货日期 */
	private java.sql.Timestamp dlvdate=null;

	/**
	 * Looks up PurMngSes through JNDI, narrows it to its home interface and creates one bean
	 * instance for this servlet. Each of the three failures is logged and rethrown as
	 * ServletException, so the container does not put the servlet into service.
	 */
	public void init()  throws ServletException{

		try
		{
			Context initial = new InitialContext();
			Object objref = initial.lookup("PurMngSes");
			purMngSesHome =
			(PurMngSesHome)PortableRemoteObject.narrow(objref,PurMngSesHome.class);
			purMngSes = purMngSesHome.create();
		}catch(NamingException ex)
		{

    log.writeLog(Logger.ERROR,"","","m0601","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601.init():NamingException:初始化EJB出错!-----------");
		}catch(CreateException ex)
		{
 		log.writeLog(Logger.ERROR,"","","m0601","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601.init():CreateException:初始化EJB出错!-----------");
		}catch(RemoteException ex)
		{
	  log.writeLog(Logger.ERROR,"","","m0601","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601.init():RemoteException:初始化EJB出错!-----------");
		}
	}

	/**
	 * GET and POST are handled the same way.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {

		response.setContentType(CONTENT_TYPE);
		doPost(request, response);

	}
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);

		// This must run before any getParameter call, or UTF-8 form fields would be decoded with
		// the container's default encoding.
		request.setCharacterEncoding("UTF-8");
		act = (String) request.getParameter("act");

		// The action name must match exactly, including case; any other value ends in a
		// ServletException.
		if ( act.equals( "toMan" )){
			toMan(request, response);
		}else if ( act.equals( "toAdd" )){
			toAdd(request, response);
		}else if ( act.equals( "doAdd" )){
			doAdd(request, response);
		}else if ( act.equals( "doUpd" )){
			doUpd(request, response);
		}else if ( act.equals( "toUpd" )){
			toUpd(request, response);
		}else if ( act.equals("doDel") ){
			doDel(request, response);
		}else if ( act.equals( "toIfr" ) ){
			toIfr(request, response);
		}else{
			throw new ServletException("--------Error:m0601.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
		}
    }

	/** 返回到采购订单主界面 */
	private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		Document doc;
		try {
			// The filter keeps only bill type S, the same value doAdd writes, so new orders show
			// up in this list.
			doc=purMngSes.getAllPurOrd("where c_billtype='S'");
			Element e;
			// Cuts each order date down to its first 10 characters, so a timestamp text of the
			// form yyyy-MM-dd hh:mm:ss.f shows as yyyy-MM-dd. A shorter text throws, and the
			// exception is caught below.
			Iterator it=doc.selectNodes("ent/row/orddat").iterator();
			while (it.hasNext()) {
				e=(Element)it.next();
				e.setText(e.getText().substring(0,10));
			}
			// The JSP reads the whole result set as one XML string from the XMLDAT attribute.
			request.setAttribute("XMLDAT",doc.asXML());
			request.getRequestDispatcher(m0601_URL).forward(request, response);
		}
		catch(Exception ex) {
			log.writeLog(Logger.ERROR,"","","m0601","toMan()",ex.getMessage());
		}
	}

	/** 重定向到增加界面 */
	private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
			request.getRequestDispatcher(m0601_add_URL).forward(request, response);
	}

	/** 增加 */
	private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			// The session supplies the operator name under stfnam.
			HttpSession session=request.getSession();
			purordnum=request.getParameter("purordnum");
			splnum=request.getParameter("splnum");
			splnam=request.getParameter("splnam");
			dlvadd=request.getParameter("dlvadd");
			orddat=request.getParameter("orddat");
			// Timestamp.valueOf needs a time part, so midnight is appended to the yyyy-MM-dd form
			// value. Any other format throws IllegalArgumentException, and no order is added.
			java.sql.Timestamp Date_orddat=java.sql.Timestamp.valueOf((String)orddat+" 00:00:00.0");
			purmannam=request.getParameter("purmannam");
			conart=request.getParameter("conart");
			// toString on a missing stfnam attribute throws, which is caught below before anything
			// is saved.
			oprnam=session.getAttribute("stfnam").toString();
			not=request.getParameter("not");
			deptcode=request.getParameter("deptcode");
			deptname=request.getParameter("deptname");
			// Fixed to S so that the new order passes the filter in toMan.
			billtype="S";
			goodstype=request.getParameter("goodstype");
			String strDlvdate = request.getParameter("dlvdate");
			dlvdate = java.sql.Timestamp.valueOf(strDlvdate+" 00:00:00.0");
			purMngSes.addOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart,oprnam,not,billtype,goodstype,deptcode,deptname,dlvdate);
			toMan(request, response);
		}catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","m0601","doAdd()",ex.getMessage());
		}
	}

	/** 删除 */
	private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try
		{
			// Each checked box named ichSubject carries one order number, and all of them are
			// deleted in one call.
			String str_purordnum[] = request.getParameterValues("ichSubject");
			purMngSes.delSomPurOrd(str_purordnum) ;
			toMan(request,response);
		}catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","m0601","doDel()",ex.getMessage());
		}
	}

	/** 重定向到修改界面 */
	private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		Document doc;
		try {
			// The single order to edit is chosen by the purordnum parameter.
			purordnum=request.getParameter("purordnum");
			doc=purMngSes.getOnePurOrd(purordnum);
			Element e;
			Iterator it=doc.selectNodes("ent/row/orddat").iterator();
			while (it.hasNext()) {
				e=(Element)it.next();
				e.setText(e.getText().substring(0,10));
			}
			request.setAttribute("XMLDAT",doc.asXML());
			request.getRequestDispatcher(m0601_upd_URL).forward(request, response);
		}
		catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","m0601","toUpd()",ex.getMessage());
		}
	}

	/** 修改 */
	private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			// getSession(true) creates a session when none exists.
			HttpSession session=request.getSession(true);

			purordnum=request.getParameter("purordnum");
			splnum=request.getParameter("splnum");
			splnam=request.getParameter("splnam");
			dlvadd=request.getParameter("dlvadd");
			orddat=request.getParameter("orddat");
			// Same date rule as in doAdd: only yyyy-MM-dd plus the appended midnight parses.
			java.sql.Timestamp Date_orddat=java.sql.Timestamp.valueOf((String)orddat+" 00:00:00.0");
			purmannam=request.getParameter("purmannam");
			conart=request.getParameter("conart");
			// This is a cast rather than toString, so a missing stfnam is passed on to the update
			// as null instead of throwing.
			oprnam=(String)session.getAttribute("stfnam");
			not=request.getParameter("not");
			deptcode=request.getParameter("deptcode");
			deptname=request.getParameter("deptname");
			goodstype=request.getParameter("goodstype");
			String strDlvdate = request.getParameter("dlvdate");
			dlvdate = java.sql.Timestamp.valueOf(strDlvdate+" 00:00:00.0");
			purMngSes.updOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart,oprnam,not,billtype,goodstype,deptcode,deptname,dlvdate);
			toMan(request, response);
		}
		catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","m0601","doUpd()",ex.getMessage());
		}
	}

	/** 根据订单编号，显示iframe */
	private void toIfr(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			response.setContentType(CONTENT_TYPE);
			request.setCharacterEncoding("UTF-8");
			// This local shadows the purordnum field. It is passed to the list JSP as the
			// purordnum request attribute.
			String purordnum=request.getParameter("purordnum");
			request.setAttribute("purordnum",purordnum);
			request.getRequestDispatcher(m0601_lst_URL).forward(request, response);
		}
		catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","m0601","toIfr()",ex.getMessage());
		}
	}

	public void destroy(){}
}
