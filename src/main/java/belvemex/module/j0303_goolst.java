/*
 * Manages the goods lines of one sales order: it lists them, opens the add and edit forms, and
 * adds, updates or deletes lines. init looks up three session beans through JNDI once and keeps
 * the created remote objects in fields for the life of the servlet. doGet and doPost both run the
 * permission check for module J0303 and then pick a handler from the act parameter. Each do*
 * handler reads the form, calls the sales bean, and then calls toMan to reload the order's goods
 * as XML and forward to the list page. Request values are stored in instance fields, which every
 * request handled by this servlet instance shares.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Calendar;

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

import salmng.SalMngSes;
import salmng.SalMngSesHome;

/**
 * <p>Description: 销售服务器端状态切换处理(销售订单货物管理)</p>
 */
public class j0303_goolst extends HttpServlet
{
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	Logger log=new Logger();
	/**
	 * Remote sales bean created in init and used by every handler, both for reads that feed the
	 * pages and for the add, update and delete writes.
	 */
	private SalMngSes salMngSes=null;
	private SalMngSesHome salMngSesHome = null;
	
	/**
	 * Used only by toUpd, to fetch the unit string for a goods code.
	 */
	private CodSetSes codSetSes=null;
	private CodSetSesHome codSetSesHome = null;
	
	/**
	 * Read in doAdd and doUpd for the USEDINCHI option, which decides whether the price parameter
	 * is read at all.
	 */
	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB optSesEJB = null;
	//建立标识变量
	String act=null;
	
	//定义URL常量
	private static final String j0303_goolst_URL = "../module/j0303_goolst.jsp";
	/**
	 * Relative forward targets, resolved by getRequestDispatcher against the path of the current
	 * request.
	 */
	private static final String j0303_goolst_add_URL = "../module/j0303_goolst_add.jsp";
	private static final String j0303_goolst_upd_URL = "../module/j0303_goolst_upd.jsp";
	
	//定义URL参数
	private String ordnum=null;
	/**
	 * Values copied from the latest request; each handler assigns the ones it uses before it reads
	 * them, so no value is meant to survive between requests.
	 */
	private String goocod=null;
	private String dlvdat=null;
	private String goonam=null;
	private String goodes=null;
	private String othunt=null;
	private String basunt=null;
	private String oprnam=null;
    private String ordthncls=null;
    private String not=null;
    private String clsnum=null;
    private String forrecdat=null;

	/**
	 * Assigned only in toUpd, right before it is exposed to the edit page.
	 */
	private String untstr=null;
	
	/**
	 * Static caches for the home interface classes, filled on the first init so Class.forName runs
	 * only while a cache is still null.
	 */
	static Class codSetSesHomeClass;
	static Class salMngSesHomeClass;
	static Class optSesEJBHomeClass;
	
	/**
	 * init
	 *
	 * @throws ServletException
	 */
	public void init() throws ServletException
	{
		//取得CodSetSesHome的JNDI接口及EJBObject
		try
		{
			// Built from the default environment; the three lookups that follow all use this one
			// context.
			Context initial = new InitialContext();
			//事务管理
			Object objRef = initial.lookup("CodSetSes");
			// Reuse the cached class if an earlier init already loaded it; otherwise load it by
			// name and cache it.
			Class clas = codSetSesHomeClass;
			if(clas == null)
			{
				try
				{
					clas = Class.forName("codset.CodSetSesHome");
				}
				catch(ClassNotFoundException exclas)
				{
					// A missing home class becomes NoClassDefFoundError, an Error that the
					// ServletException handlers below do not catch.
					throw new NoClassDefFoundError(exclas.getMessage());
				}
				codSetSesHomeClass = clas;
			}
			// narrow is needed to turn the looked-up RMI-IIOP reference into the home type before
			// the cast; a plain cast can fail on a stub.
			codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objRef,clas);
			// One bean reference is created here and shared by all later requests.
			codSetSes = codSetSesHome.create();

			//取得SalMngSesHome的JNDI接口及EJBObject
			objRef = initial.lookup("SalMngSes");
			Object objSes = objRef;
			clas = salMngSesHomeClass;
			if(clas == null)
			{
				try
				{
					clas = Class.forName("salmng.SalMngSesHome");
				}
				catch(ClassNotFoundException exclas)
				{
					throw new NoClassDefFoundError(exclas.getMessage());
				}
				salMngSesHomeClass = clas;
			}
			salMngSesHome = (SalMngSesHome)PortableRemoteObject.narrow(objRef,clas);
			salMngSes = salMngSesHome.create();
			
			//取得OptSesEJBHome的JNDI接口及EJBObject
			objRef = initial.lookup("OptSesEJB");
			objSes = objRef;
			clas = optSesEJBHomeClass;
			if(clas == null)
			{
				try
				{
					clas = Class.forName("enterepknl.OptSesEJBHome");
				}
				catch(ClassNotFoundException exclas)
				{
					throw new NoClassDefFoundError(exclas.getMessage());
				}
				optSesEJBHomeClass = clas;
			}
			// Same lookup, narrow and create sequence as the two beans above, for the option bean.
			optSesEJBHome = (OptSesEJBHome)PortableRemoteObject
					.narrow(objRef, clas);
			optSesEJB = optSesEJBHome.create();

		}
		catch(NamingException ex)
		{
			// Each failure is logged and rethrown as ServletException, so init fails and the
			// container does not put the servlet into service with null beans.
			log.writeLog(Logger.ERROR,"","","j0303_goolst","init()",ex.getMessage());
			throw new ServletException("------Error:Ser_j0303_goolst.init():NamingException:初始化EJB出错!-----------");
		}
		catch(CreateException ex)
		{
			log.writeLog(Logger.ERROR,"","","j0303_goolst","init()",ex.getMessage());
			throw new ServletException("------Error:Ser_j0303_goolst.init():CreateException:初始化EJB出错!-----------");
		}
		catch(RemoteException ex)
		{
			log.writeLog(Logger.ERROR,"","","j0303_goolst","init()",ex.getMessage());
			throw new ServletException("------Error:Ser_j0303_goolst.init():RemoteException:初始化EJB出错!-----------");
		}
	}
	/**
	 * doGet
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setContentType(CONTENT_TYPE);
		// doPost sets the same content type again, so doGet only delegates.
		doPost(request,response);
	}
	/**
	 * doPost
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setContentType(CONTENT_TYPE);
	    // Must run before the first getParameter call below, or the request body has already been
	    // decoded with another charset.
	    request.setCharacterEncoding("UTF-8");//解决接收数据乱码

	    //取得标识变量值
		act=request.getParameter("act");

		String mod_id = "J0303";
		// Without permission for J0303 the browser is redirected to the URL that RgtMod gives for
		// the module, with one query parameter whose value is URL-encoded with the platform
		// default charset; return then skips every handler, and a failed redirect is only logged.
		if (!RgtMod.havPrm(request, mod_id))
		{
			try
			{
				response.sendRedirect(RgtMod.getToUrl(mod_id) + "?" +RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
			}
			catch(Exception ex)
			{
				log.writeLog(Logger.ERROR,"","","j0303_goolst","doPost()",ex.getMessage());
			}
			return;
		}
		//执行相应功能块
		if(act==null || act.length()==0)
		{
			// A null or empty act ends in ServletException, which propagates to the container.
			throw new ServletException("--------Error:j0303_goolst.doPost():请指定重定向标志值(act)-----------");
		}
		else if(act.equals("toMan"))
		{
			toMan(request,response);
		}
		else if(act.equals("toAdd"))
		{
			toAdd(request,response);
		}
		else if(act.equals("doAdd"))
		{
			doAdd(request,response);
		}
		else if(act.equals("doUpd"))
		{
			doUpd(request,response);
		}
		else if(act.equals("toUpd"))
		{
			toUpd(request,response);
		}
		else if(act.equals("doDel"))
		{
			doDel(request,response);
		}
		else
		{
			// Any act outside the six handled values is rejected the same way.
			throw new ServletException("--------Error:j0303_goolst.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
		}
	}
	/**
	 * 管理页面
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			//跳转到下一张页面需要的处理。
			//取得销售订单号
			ordnum=request.getParameter("ordnum");
			// Passed back as an attribute so the list page can show the order number and post it
			// again.
			request.setAttribute("ordnum",ordnum);

			// The second argument is always the empty string here; the returned dom4j document is
			// sent to the JSP as one XML string.
			Document doc = salMngSes.getPrtSalOrdGoo(ordnum,"");
			request.setAttribute("XMLDAT",doc.asXML());

			//重定向
			request.getRequestDispatcher(j0303_goolst_URL).forward(request, response);
		}
		catch(Exception ex)
		{
			// Here, as in every handler, a failed bean call or forward is only logged and nothing
			// is written to the response.
			log.writeLog(Logger.ERROR,"","","j0303_goolst","toMan()",ex.getMessage());
		}
	}
	/**
	 * 跳转到添加
	 */
	private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			//跳转到下一张页面需要的处理。
			//取得销售订单号
			ordnum=request.getParameter("ordnum");
			request.setAttribute("ordnum",ordnum);
			//取得订单的完成日期
			Document doc = salMngSes.getOneSalOrd(ordnum);
			// Reads the first ent/row element of the order; if the node is missing, getText runs
			// on null and the NullPointerException lands in the catch below.
			String dlvdat = doc.selectSingleNode("ent/row/dlvdat").getText();
			// Keeps the first 10 characters, the yyyy-mm-dd part of a yyyy-mm-dd hh:mm:ss text.
			request.setAttribute("dat",dlvdat.substring(0,10));
			//取得订单的完成日期 end.
			//发票标志
			String taxmrk=doc.selectSingleNode("ent/row/taxmrk").getText();
			//得到服务器当前时间
			
			Calendar cal=Calendar.getInstance();
			
			int hour  = cal.get(Calendar.HOUR_OF_DAY);
			int minute= cal.get(Calendar.MINUTE);
			int second= cal.get(Calendar.SECOND);
			
			// Fields are not zero-padded: at hour 9, minute 5, second 7 this gives 9:5:7.0.
			String curtime=hour+":"+minute+":"+second+".0";
			request.setAttribute("curtime",curtime);
			
			// The order's taxmrk value is passed on to the add form.
			request.setAttribute("taxmrk",taxmrk);
			//重定向
			request.getRequestDispatcher(j0303_goolst_add_URL).forward(request, response);
		}
		catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","j0303_goolst","toAdd()",ex.getMessage());
		}
		
	}
	/**
	 * 添加
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			// Only needed to read the operator name (stfnam) set earlier in the session.
			HttpSession session = request.getSession();
			//取得添加订单的取货信息，填入销售订单货物表
			ordnum=request.getParameter("ordnum");
			goocod=request.getParameter("goocod");
			dlvdat=request.getParameter("dlvdat");
			//将时间取出
			String dlvdattime=request.getParameter("dlvdattime");
			// Date and time are joined with a space and sent to the bean as one string, unlike
			// doUpd, which parses them into a Timestamp.
			dlvdat=dlvdat+" "+dlvdattime;
			goonam=request.getParameter("goonam");
			goodes = request.getParameter("goodes");
			othunt = request.getParameter("othunt");
			// othqty is required: a missing value throws NullPointerException and a non-numeric
			// one NumberFormatException, so nothing is saved and no page is forwarded.
			Double othqty = Double.valueOf(request.getParameter("othqty"));
			basunt = request.getParameter("basunt");
			// untrat is passed as a string here, while doUpd parses it to Double.
			String untrat=request.getParameter("untrat");

			String flag = optSesEJB.getOptVal("","USEDINCHI");
			Double pri = new Double("0");
			// The price is read only when the option equals N; for any other value, or null, it
			// stays 0.0.
			if(flag != null && flag.equals("N"))
				pri = Double.valueOf(request.getParameter("pri"));
			String amt_tmp = request.getParameter("amt");
			// A missing or blank amount becomes 0.00, so amt is 0.0.
			if(amt_tmp == null || amt_tmp.equals(""))
				amt_tmp = "0.00";
			Double amt = Double.valueOf(amt_tmp);

			//取得操作人名称
			oprnam=(String)session.getAttribute("stfnam");
			
			//处理销售范畴
            ordthncls = request.getParameter("ordthncls"); 
            // The three category values are passed to the bean as received, null when absent.
            not=request.getParameter("not"); 
            clsnum=request.getParameter("clsnum");   

			//取得requirement date ,packge ,length,wid,height,volume,marktext,markpicture
			forrecdat = request.getParameter("forrecdat");
			//物件要求日期
			String forrecdattime=request.getParameter("forrecdattime");
			// Same space join as dlvdat, for the requirement date.
			forrecdat=forrecdat+" "+forrecdattime;
			
			

			String packge = request.getParameter("pkg");
			
			String str_len = request.getParameter("len");
			// Each blank or missing dimension (len, wid, het, vol) defaults to 0.0; a non-numeric
			// one throws and aborts the add.
			Double len = new Double(0);		
			if(str_len!=null && !str_len.equals(""))
				len = Double.valueOf(str_len);
			
			String str_wid = request.getParameter("wid");
			Double wid = new Double(0);		
			if(str_wid!=null && !str_wid.equals(""))
				wid = Double.valueOf(str_wid);
			
			String str_het = request.getParameter("het");
			Double het = new Double(0);		
			if(str_het!=null && !str_het.equals(""))
				het = Double.valueOf(str_het);
			
			String str_vol = request.getParameter("vol");
			Double vol = new Double(0);		
			if(str_vol!=null && !str_vol.equals(""))
				vol = Double.valueOf(str_vol);

			String mrktxt = request.getParameter("mrktxt");
			String mrkpic = request.getParameter("mrkpic");
			
			// The twenty extra fields are passed through unchanged, null when the form omits them,
			// in order after mrkpic.
			String c_ex1=request.getParameter("c_ex1");
			String c_ex2=request.getParameter("c_ex2");
			String c_ex3=request.getParameter("c_ex3");
			String c_ex4=request.getParameter("c_ex4");
			String c_ex5=request.getParameter("c_ex5");
			String c_ex6=request.getParameter("c_ex6");
			String c_ex7=request.getParameter("c_ex7");
			String c_ex8=request.getParameter("c_ex8");
			String c_ex9=request.getParameter("c_ex9");
			String c_ex10=request.getParameter("c_ex10");
			String c_ex11=request.getParameter("c_ex11");
			String c_ex12=request.getParameter("c_ex12");
			String c_ex13=request.getParameter("c_ex13");
			String c_ex14=request.getParameter("c_ex14");
			String c_ex15=request.getParameter("c_ex15");
			String c_ex16=request.getParameter("c_ex16");
			String c_ex17=request.getParameter("c_ex17");
			String c_ex18=request.getParameter("c_ex18");
			String c_ex19=request.getParameter("c_ex19");
			String c_ex20=request.getParameter("c_ex20");
			//end
			
			//----调用EJBObject添加方法--------
			salMngSes.addOneSalOrdGoo(ordnum,goocod,dlvdat,goonam,goodes,othunt,othqty,basunt,untrat,pri,amt,oprnam,ordthncls,not,clsnum,forrecdat,packge,len,wid,het,vol,mrktxt,mrkpic,c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10,c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,c_ex20);
			//--end 调用EJBObject添加方法--------

			//转向到查询页面
			toMan(request,response);
		}
		catch(Exception ex)
		{
			// On any failure toMan is skipped, so the browser gets no page.
			log.writeLog(Logger.ERROR,"","","j0303_goolst","doAdd()",ex.getMessage());
		}
	}
	/**
	 * 删除
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			//删除指定的销售订单货物号
			ordnum=request.getParameter("ordnum");
			// Each checked box sends one goods code under ichSubject; when none is checked the
			// array is null and is passed as is.
			String[] str_goocod=request.getParameterValues("ichSubject");
			salMngSes.delSomSalOrdGoo(ordnum,str_goocod);
			//转回管理页面
			toMan(request,response);
		}
		catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","j0303_goolst","doDel()",ex.getMessage());
		}
	}
	/**
	 * 转向单个记录更新页面
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			//跳转到下一张页面需要的处理。
			//取得销售订单号
			ordnum=request.getParameter("ordnum");
			request.setAttribute("ordnum",ordnum);
			//取得货物码
			goocod=request.getParameter("goocod");
			
			// Unit string for the goods code, supplied to the edit page.
			untstr=codSetSes.getGooCodUntStr(goocod);
			request.setAttribute("untstr",untstr);
			
			//取得需求日期
			dlvdat=request.getParameter("dlvdat");
			//取得指定的销售订单货物记录
			Timestamp Date_dlvdat = Timestamp.valueOf(dlvdat);
			// The line is keyed by order number, goods code and dlvdat parsed by
			// Timestamp.valueOf, which needs yyyy-[m]m-[d]d hh:mm:ss[.f...] and otherwise throws
			// IllegalArgumentException.
			Document doc = salMngSes.getOneSalOrdGoo(ordnum,goocod,Date_dlvdat);
			//分开时间
			Element dlvdatElem =(Element) doc.selectSingleNode("ent/row/dlvdat");
			// substring(11) skips yyyy-mm-dd and the space, so a text of the form yyyy-mm-dd
			// hh:mm:ss.f yields hh:mm:ss.f.
			String dlvdattime = dlvdatElem.getText().substring(11);
			request.setAttribute("dlvdattime", dlvdattime);
			
			// Trims the element to its date part inside the document itself, so the form shows
			// date and time in separate fields.
			dlvdatElem.setText(dlvdatElem.getText().substring(0,10));
			//物件要求日期
			Element forrecdatElem=(Element) doc.selectSingleNode("ent/row/forrecdat");
			//分开时间
			String forrecdattime = forrecdatElem.getText().substring(11);
			request.setAttribute("forrecdattime", forrecdattime);
			// Same split for the requirement date; a missing forrecdat node ends in
			// NullPointerException before the forward.
			forrecdatElem.setText(forrecdatElem.getText().substring(0,10));
			
			//取得发票标志
			Document doc2 = salMngSes.getOneSalOrd(ordnum);
			 String taxmrk=doc2.selectSingleNode("ent/row/taxmrk").getText();
			request.setAttribute("taxmrk",taxmrk);
			
			// Must come after the setText edits above, or the page would receive the untrimmed
			// date-time texts.
			request.setAttribute("XMLDAT",doc.asXML());
			//重定向
			request.getRequestDispatcher(j0303_goolst_upd_URL).forward(request, response);
		}
		catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","j0303_goolst","toUpd()",ex.getMessage());
		}
	}
	/**
	 * 更新
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			// Used only for the operator name below.
			HttpSession session = request.getSession();
			//取得更新的订单的取货信息，更新销售订单货物表
			ordnum = request.getParameter("ordnum");
			goocod=request.getParameter("goocod");
			dlvdat=request.getParameter("dlvdat");
			//加上时间段
			
			String dlvdattime=request.getParameter("dlvdattime");
			
			// Date and time are combined and parsed into the Timestamp that, with ordnum and
			// goocod, selects the line to update.
			Timestamp Date_dlvdat = Timestamp.valueOf(dlvdat+" "+dlvdattime);
			goonam = request.getParameter("goonam");
			goodes = request.getParameter("goodes");
			othunt = request.getParameter("othunt");
			// Both othqty and untrat must parse as numbers; a failure aborts the update before the
			// bean is called.
			Double othqty = Double.valueOf(request.getParameter("othqty"));
			basunt = request.getParameter("basunt");
			Double untrat= Double.valueOf(request.getParameter("untrat"));

			String flag = optSesEJB.getOptVal("","USEDINCHI");
			Double pri = new Double("0");
			// Same rule as doAdd: the price is read only when the option equals N.
			if(flag != null && flag.equals("N"))
				pri = Double.valueOf(request.getParameter("pri"));
			String amt_tmp = request.getParameter("amt");
			if(amt_tmp == null || amt_tmp.equals(""))
				amt_tmp = "0.00";
			Double amt = Double.valueOf(amt_tmp);

			//取得操作人名称
			oprnam=(String)session.getAttribute("stfnam");
			
			//处理销售范畴
            ordthncls = request.getParameter("ordthncls"); 
            
            // An empty category falls back to goothncls; a missing ordthncls throws
            // NullPointerException, so the update is skipped and only logged.
            if(ordthncls.equals(""))
				ordthncls = request.getParameter("goothncls"); 
            
            not=request.getParameter("not"); 
            
            //添加requirement date 及添加时间
            forrecdat = request.getParameter("forrecdat");
            String forrecdattime = request.getParameter("forrecdattime");
            // The requirement date must also be a valid Timestamp text once joined with its time.
            Timestamp Date_forrecdat = Timestamp.valueOf(forrecdat+" "+forrecdattime);
            
            
            //添加货物码中flag = 1的部分 package...mrkpic
            
            String pkg = request.getParameter("pkg");
            // Unlike doAdd, the dimensions go to the bean as raw strings, and mrkpic is not read.
            String len=request.getParameter("len");
            String wid=request.getParameter("wid");
            String het=request.getParameter("het");
            String vol=request.getParameter("vol");
            String mrktxt=request.getParameter("mrktxt");
            
   			
   			// Extra fields passed through as received, in the same order as in doAdd.
   			String c_ex1=request.getParameter("c_ex1");
			String c_ex2=request.getParameter("c_ex2");
			String c_ex3=request.getParameter("c_ex3");
			String c_ex4=request.getParameter("c_ex4");
			String c_ex5=request.getParameter("c_ex5");
			String c_ex6=request.getParameter("c_ex6");
			String c_ex7=request.getParameter("c_ex7");
			String c_ex8=request.getParameter("c_ex8");
			String c_ex9=request.getParameter("c_ex9");
			String c_ex10=request.getParameter("c_ex10");
			String c_ex11=request.getParameter("c_ex11");
			String c_ex12=request.getParameter("c_ex12");
			String c_ex13=request.getParameter("c_ex13");
			String c_ex14=request.getParameter("c_ex14");
			String c_ex15=request.getParameter("c_ex15");
			String c_ex16=request.getParameter("c_ex16");
			String c_ex17=request.getParameter("c_ex17");
			String c_ex18=request.getParameter("c_ex18");
			String c_ex19=request.getParameter("c_ex19");
			String c_ex20=request.getParameter("c_ex20");
            
            //end 
            

			//----调用EJBObject修改方法-------
			salMngSes.updOneSalOrdGoo(ordnum,goocod,Date_dlvdat,goonam,goodes,othunt,othqty,basunt,untrat,pri,amt,oprnam,ordthncls,not,Date_forrecdat,pkg,len,wid,het,vol,mrktxt,c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10,c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,c_ex20);
			//--end 调用EJBObject修改方法-------

			//转向到查询页面
			toMan(request,response);

		}
		catch(Exception ex)
		{
			// As in doAdd, a failure here means no forward and no response body.
			log.writeLog(Logger.ERROR,"","","j0303_goolst","doUpd()",ex.getMessage());
		}
	}
	/**
	 * destroy
	 */
	public void destroy()
	{

	}
}
