/*
 * Serves a second page over the same PurMngSes bean and checks permission for module M0501 before
 * any act is handled. toMan fetches the bean's getPrtPurOrdSouDta XML and forwards it to
 * m0501_lstfrmplaifr.jsp as XMLDAT. doAdd reads each row of a posted grid as parallel parameter
 * arrays and saves every row with a non-empty puramt through savPurOrdGooFrmPla, one call per row.
 * It then returns the refreshed page through toMan.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

public class m0501_lstfrmplaifr extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	Logger log = new Logger();
	/**
	 * One bean reference, made in init, serves every request.
	 */
	private PurMngSes purMngSes = null;
    private PurMngSesHome  purMngSesHome = null;
    String act = null;
  
    private static final String m0501_lstfrmplaifr_URL = "../module/m0501_lstfrmplaifr.jsp";
    //获取表单值
    private String purordnum = null;
    /**
     * Parallel arrays that doAdd fills from the parameters of the same name (forrecdat_old from
     * forrecdat, dlvdat_old from dlvdat). Entry j of each array belongs to grid row j.
     */
    private String[] salordnum;
    private String[] goocod;
    private String[] forrecdat_old;
    private String[] goonam;
    private String[] goodes;
    private String[] othunt;
    private String[] othqty;
    private String[] basunt;
    private String[] untrat;
    private String[] purpri;
    private String[] puramt;
    private String[] clsnum;
    private String[] dlvdat_old;
    private String[] refpurpri;
    private String oprnam = null;
    private String[] ordthncls;
	/**
	 * Looks up and narrows the PurMngSes home and creates the bean once. Any naming, creation or
	 * remote failure is logged and becomes a ServletException, so the servlet is not put in
	 * service.
	 */
	public void init() throws ServletException {
		try {
        	InitialContext initial = new InitialContext();
        	Object objref = initial.lookup("PurMngSes");
            purMngSesHome = (PurMngSesHome) javax.rmi.PortableRemoteObject.narrow(objref, PurMngSesHome.class);
	        purMngSes = (PurMngSes) purMngSesHome.create();
        }
		catch (NamingException ex) {
            log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmplaifr.init():NamingException:初始化EJB出错!-----------");
        }catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmplaifr.init():CreateException:初始化EJB出错!-----------");
        }catch (java.rmi.RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmplaifr.init():RemoteException:初始化EJB出错!-----------");
        }
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
        //把请求数据编码
        request.setCharacterEncoding("UTF-8");
        //取得系统标识符
        act = request.getParameter("act");
        String mod_id = "M0501";
        // The permission check comes first, so a user without rights for M0501 is redirected and
        // act is never examined.
        if(!RgtMod.havPrm(request, mod_id)){
	        try {
				// The target is the module's redirect URL plus one query parameter whose name and
				// value come from RgtMod, with the value URL-encoded in UTF-8. A failing redirect
				// is only logged.
				response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
			}catch(Exception e) {
				log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","doPost()",e.getMessage());
			}
	        
	    }else{
	    	//判断重定向标志值是否为空
		    if(act ==null || act.length() == 0){
	           throw new ServletException("--------Error:m0501_lstfrmplaifr.doPost():请指定重定向标志值(act)-----------");
	        }else if(act.equals("toMan")) {
	           toMan(request,response);
	        }else if (act.equals("doAdd")) {
	           doAdd(request, response);
	        }else {
	           throw new ServletException("--------Error:m0501_lstfrmplaifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
	        }
		}
		
		
	}
	//0循环列表管理页面
    private void toMan(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            Document doc = purMngSes.getPrtPurOrdSouDta();
            request.setAttribute("XMLDAT", doc.asXML());
            RequestDispatcher disp = request.getRequestDispatcher(m0501_lstfrmplaifr_URL);
            disp.forward(request, response);
        }catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","toMan()",ex.getMessage());
        }
    }
    //1保存订单明细
    private void doAdd(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException {
    	try {
    		HttpSession session = request.getSession();
    		//接收主表基本参数
            purordnum = request.getParameter("purordnum");      //采购订单号0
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
            oprnam = session.getAttribute("stfnam").toString();
            ordthncls = request.getParameterValues("ordthncls");  
	        // The loop runs over puramt, so every other array needs at least as many entries. A
	        // shorter array throws and ends the loop.
	        for(int j = 0;j<puramt.length;j++)
	        {
	        	// Rows with an empty puramt are skipped. For example, puramt values '', '12.5', ''
	        	// save only row 1.
	        	if(!puramt[j].equals("")){
	        		// The values carry no names, only positions, so savPurOrdGooFrmPla receives
	        		// these seventeen entries in insertion order, and that order must not change.
	        		Vector row = new Vector();
	        		row.add(purordnum);
	        		row.add(salordnum[j]);
	        		row.add(goocod[j]);
	        		// forrecdat is parsed as posted and must already hold a full date-time, unlike
	        		// dlvdat below, which gets midnight appended.
	        		row.add(Timestamp.valueOf(forrecdat_old[j]));
	        		row.add(goonam[j]);
	        		row.add(goodes[j]);
	        		row.add(othunt[j]);
	        		// Numeric fields go through Double.valueOf. A blank or non-numeric value
	        		// throws NumberFormatException and ends the loop.
	        		row.add(Double.valueOf(othqty[j]));
	        		row.add(basunt[j]);
	        		row.add(untrat[j]);
	        		row.add(Double.valueOf(purpri[j]));
	        		row.add(Double.valueOf(puramt[j]));
	        		row.add(clsnum[j]);
	        		row.add(Timestamp.valueOf(dlvdat_old[j]+" 00:00:00.0"));
	        		row.add(Double.valueOf(refpurpri[j]));
	        		row.add(oprnam);
	        		row.add(ordthncls[j]);
	        		// Each row is saved in its own call, so this method does not undo rows saved
	        		// before a failure.
	        		purMngSes.savPurOrdGooFrmPla(row);
	        	}
	        }
	        // The page is rebuilt only when every row was processed. On any exception the error is
	        // logged and toMan is not reached.
	        toMan(request,response);
    	}catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "","m0501_lstfrmplaifr","doAdd()",ex.getMessage());
        }    	
    }

}
