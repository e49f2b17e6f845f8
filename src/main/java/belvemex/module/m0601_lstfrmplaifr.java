/*
 * Adds goods lines to a purchase order from a source data list. Every request is first checked
 * against module M0601 through RgtMod. Users without that right are redirected. Otherwise act
 * chooses toMan or doAdd. toMan fetches the source data as XML from the PurMngSes bean created in
 * init and forwards it to the JSP. doAdd reads the goods form as parallel arrays, saves one row
 * for each line whose amount is not empty, and then shows the list again through toMan.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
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

public class m0601_lstfrmplaifr extends HttpServlet {

	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	Logger log = new Logger();
	private PurMngSes purMngSes = null;
	private PurMngSesHome purMngSesHome = null;

	String act = null;

	/**
	 * The only page this servlet forwards to.
	 */
	private static final String m0601_lstfrmplaifr_URL = "../module/m0601_lstfrmplaifr.jsp";

	/** 采购订单编号 */
	private String  purordnum=null;

	/** 子订单编号 */
	private String[] salordnum = null;

	/** 货品编号   */
	private String[] goocod=null;

	/* 需求日期(原) */
	private String[] forrecdat_old=null;

	/**货品名称*/
	private String[] goonam = null;

	/** 规格型号*/
	private String[] goodes = null;

	/**其他单位*/
	private String[] othunt = null;

	/**其他单位数量*/
	private String[] othqty = null;

	/**基本单位*/
	private String[] basunt = null;

	/** 单位率*/
	private String[] untrat = null;

	/**采购单价*/
	private String[] purpri = null;

	/**采购金额*/
	private String[] puramt = null;

	private String[] clsnum = null;

	/**交货日期(原) */
	private String[] dlvdat_old=null;

	/** 参考采购单价 */
	private String[] refpurpri=null;

	/**操作人*/
	private String oprnam=null;

	/**订单子项编号*/
	private String[] ordthncls=null;

	/**
	 * Same bean lookup as m0601: one PurMngSes instance is created for this servlet, and any
	 * lookup or create failure is logged and stops init with a ServletException.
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

    log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601_lstfrmplaifr.init():NamingException:初始化EJB出错!-----------");
		}catch(CreateException ex)
		{
 		log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601_lstfrmplaifr.init():CreateException:初始化EJB出错!-----------");
		}catch(RemoteException ex)
		{
	  log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","init()",ex.getMessage());
		throw new ServletException("------Error:Ser_m0601_lstfrmplaifr.init():RemoteException:初始化EJB出错!-----------");
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {

		response.setContentType(CONTENT_TYPE);
		doPost(request, response);

	}
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);

		request.setCharacterEncoding("UTF-8");
		act = (String) request.getParameter("act");

		/** 判断当前用户是否有该模块权限 */
		String mod_id = "M0601";
		// The redirect URL is the target from getToUrl, with the session value from getSesVal
		// URL-encoded as one query parameter. If sending the redirect fails, the error is only
		// logged.
		if(!RgtMod.havPrm(request,mod_id)){
			try{
				response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
			}catch(Exception e){
				log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","doPost()",e.getMessage());
			}
		}else{
			// A missing or empty act is rejected only after the permission check has passed.
			if(act == null || act.length() == 0) throw new ServletException("--------Error:m0601_lstfrmplaifr.doPost():请指定重定向标志值(act)-----------");
			if ( act.equals( "toMan" )){
				toMan(request, response);
			}else if ( act.equals( "doAdd" )){
				doAdd(request, response);
			}else{
				throw new ServletException("--------Error:m0601_lstfrmplaifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
			}
		}

    }

	/** 返回到采购订单货品界面 */
	private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		Document doc;
		try {
			// Takes no filter argument; the whole source data set is shown.
			doc = purMngSes.getPrtPurOrdSouDta();
			request.setAttribute("XMLDAT",doc.asXML());
			request.getRequestDispatcher(m0601_lstfrmplaifr_URL).forward(request, response);
		}
		catch(Exception ex) {
			log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","toMan()",ex.getMessage());
		}
	}

	/** 增加带进来的货品 */
	private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			HttpSession session=request.getSession();

			purordnum = request.getParameter("purordnum");
			// getParameterValues returns null for an absent field. Every array is indexed by
			// puramt's positions, so each needs at least as many entries as puramt, or the loop
			// throws partway through.
			salordnum = request.getParameterValues("salordnum");
			goocod = request.getParameterValues("goocod");
			forrecdat_old = request.getParameterValues("forrecdat");
	    goonam = request.getParameterValues("goonam");
			goodes = request.getParameterValues("goodes");
			othunt = request.getParameterValues("othunt");
			othqty = request.getParameterValues("othqty");
			basunt = request.getParameterValues("basunt");
			untrat = request.getParameterValues("untrat");
			purpri = request.getParameterValues("purpri");
			puramt = request.getParameterValues("puramt");
			clsnum = request.getParameterValues("clsnum");
			dlvdat_old = request.getParameterValues("dlvdat");
			refpurpri = request.getParameterValues("refpurpri");
			oprnam=session.getAttribute("stfnam").toString();
			ordthncls = request.getParameterValues("ordthncls");

			//遍历采购金额,如不为空,则进行添加
			for(int j=0;j<puramt.length;j++){
				if(!puramt[j].equals("")){
					// The row is positional with 17 entries; the order of the add calls is the
					// order savPurOrdGooFrmPla receives them in.
					Vector row = new Vector();
					row.add(purordnum);
					row.add(salordnum[j]);
					row.add(goocod[j]);
					// forrecdat is parsed as it stands, so it must already be full timestamp text,
					// while dlvdat below is a bare date with midnight appended.
					row.add(java.sql.Timestamp.valueOf(forrecdat_old[j]));
	        row.add(goonam[j]);
	        row.add(goodes[j]);
		      row.add(othunt[j]);
		      // Non-numeric text here throws NumberFormatException, which is caught below; rows
		      // saved for earlier indexes are not undone here.
		      row.add(Double.valueOf(othqty[j]));
		      row.add(basunt[j]);
		      row.add(untrat[j]);
					row.add(Double.valueOf(purpri[j]));
					row.add(Double.valueOf(puramt[j]));
					row.add(clsnum[j]);
		      row.add(java.sql.Timestamp.valueOf((String)dlvdat_old[j]+" 00:00:00.0"));
		      row.add(Double.valueOf(refpurpri[j]));
		      row.add(oprnam);
		      row.add(ordthncls[j]);		//订单项编号
					// Each line is saved with its own call to the bean.
					purMngSes.savPurOrdGooFrmPla(row);
				}
			}
			// After the loop the source list is fetched again and shown.
			toMan(request, response);
		}catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","m0601_lstfrmplaifr","doAdd()",ex.getMessage());
		}
	}
}
