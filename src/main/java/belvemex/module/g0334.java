/*
 * Handles the return of items lent out from warehouses. Every request first passes a permission
 * check for module G0334, and then the act parameter picks one of four handlers: list warehouses,
 * show lending records for one warehouse and lending number, build the return form with code list
 * 0037, or save one return. Each handler builds a dom4j XML document, puts its text in the XMLDAT
 * request attribute and forwards to a JSP. Three remote session beans are created once in init and
 * shared by all requests. Saving a return ends by rerunning the lending-record view with the same
 * request.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.CdsSesEJB;
import enterepknl.CdsSesEJBHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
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
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import recissinv.LenRetSes;
import recissinv.LenRetSesHome;

/***
 * <P>Title:租借归还
 * <P>Description:<P>完成租借归还模块
 */
public class g0334 extends HttpServlet
{
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log=new Logger(); //定义log实例变量
  //SesRef引用
  private CodSetSes codSetSes=null;
  private CodSetSesHome codSetSesHome=null;
  /**
   * Remote bean references are set once in init and then used by every request this servlet
   * instance serves.
   */
  private LenRetSes lenRetSes=null;
  private LenRetSesHome lenRetSesHome=null;
  private CdsSesEJB cdsSesEJB=null;       	//编码组件
  private CdsSesEJBHome cdsSesEJBHome=null;
  //变量定义
  String act=null;
  //URL定义
  private static final String g0334_URL="/module/g0334.jsp";
  private static final String g0334_btmifr_URL="/module/g0334_btmifr.jsp";
  private static final String g0334_ret_URL="/module/g0334_ret.jsp";
  //参数定义
  private String lenwahnum=null;
  private String lenpsn=null;
  private String sernum=null;
  private String wahnum=null;
  private  String wahnam=null;
  private String retpsn=null;
  private java.sql.Timestamp retdat=null;
  private Double retqty=null;
  private String trkthn=null;
  private String rettyp=null;
  private String wahpsn=null;
  private String opr=null;
  private String remqty=null;
  private String trkthnrem=null;
  /**
   * <P>初始化<P>
   */
  public void init() throws ServletException
  {
    try
    {
		// Each bean is found by its JNDI name, narrowed to its home interface as RMI-IIOP
		// requires, and then created.
		Context initial=new InitialContext();
        Object objref=initial.lookup("CodSetSes");
		codSetSesHome=(CodSetSesHome)PortableRemoteObject.narrow(objref,CodSetSesHome.class);
		codSetSes=codSetSesHome.create();
	   initial=new InitialContext();
       objref=initial.lookup("LenRetSes");
       lenRetSesHome=(LenRetSesHome)PortableRemoteObject.narrow(objref,LenRetSesHome.class);
       lenRetSes=lenRetSesHome.create();//租借管理组件
       initial=new InitialContext();
       objref=initial.lookup("CdsSesEJB");
       cdsSesEJBHome=(CdsSesEJBHome)PortableRemoteObject.narrow(objref,CdsSesEJBHome.class);
       cdsSesEJB=cdsSesEJBHome.create();
     }
     catch(NamingException ex)
     {
		// Any lookup or create failure is logged and turned into a ServletException, so the
		// container does not put the servlet into service.
		log.writeLog(Logger.ERROR,"","","g0334","init()",ex.getMessage()); //记录出错信息
		throw new ServletException("------Error:Ser_g0334.init():NamingException:初始化EJB出错!-----------");
     }
     catch(CreateException ex)
     {
		log.writeLog(Logger.ERROR,"","","g0334","init()",ex.getMessage()); //记录出错信息
		throw new ServletException("------Error:Ser_g0334.init():CreateException:初始化EJB出错!-----------");
     }
      catch(RemoteException ex)
      {
		log.writeLog(Logger.ERROR,"","","g0334","init()",ex.getMessage()); //记录出错信息
		throw new ServletException("------Error:Ser_g0334.init():RemoteException:初始化EJB出错!-----------");
      }
  }
  /**
   * <P>doGet方法<P>
   * @param request 页面请求和信息
   * @param response 页面响应
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {
    // GET is handled exactly like POST, so every action can be reached by either method.
    response.setContentType(CONTENT_TYPE);
     doPost(request, response);
  }
  /**
   * <P>doPost方法<P>
   * @param request 页面请求和信息
   * @param response 页面响应
   * @see #toMan(HttpServletRequest,HttpServletResponse)
   * @see #toBtmIfr(HttpServletRequest,HttpServletResponse)
   * @see #toAdd(HttpServletRequest,HttpServletResponse)
   * @see #doAdd(HttpServletRequest,HttpServletResponse)
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    response.setContentType(CONTENT_TYPE);
	// The encoding must be set before the first getParameter call, or non-ASCII values such as
	// warehouse names are decoded with the container default.
	request.setCharacterEncoding("UTF-8");
	String act=request.getParameter("act");
	String mod_id="G0334";
	// Permission is checked before act is validated, so an unauthorized request is redirected even
	// when act is missing. The redirect target is RgtMod's URL plus one query parameter whose name
	// and URL-encoded value also come from RgtMod.
	if(!RgtMod.havPrm(request,mod_id))		//检查权限
	{
		try
		{
		  //检查模块执行权限,禁止操作时重定向到访问控制页面;
		  response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+java.net.URLEncoder.encode(RgtMod.getSesVal(mod_id)));
		}
		catch(Exception e)
		{
			// A failed redirect is only logged, and the return below still stops all further
			// handling.
			log.writeLog(Logger.ERROR,"","","g0334","doPost()",e.getMessage());
		}
		return;
	}
	// A missing or empty act is rejected with an error rather than falling back to a default page.
	if(act==null||act.length()==0)
	{
		throw new ServletException("--------Error:g0334.doPost():请指定重定向标志值(act)"+"-----------");
	}
	// Act values are matched by exact, case-sensitive string equality.
	if(act.equals("toMan"))//到租借信息管理主页面
	{
		toMan(request,response);
	}
	else if(act.equals("toBtmIfr"))//到对应仓库的租借iframe页面
	{
		toBtmIfr(request,response);
	}
	else if(act.equals("toAdd"))//到增加归还信息的页面
	{
		toAdd(request,response);
	}
	else if(act.equals("doAdd"))//增加一条归还信息
	{
		doAdd(request,response);
	}
	else//未定义的指定重定向标志值(act)
	{
		throw new ServletException("--------Error:g0334.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个"
		                           +"-----------");
	}
  }//end doPost()
  /**
   * <p>到租借信息管理主页面
   * 获取租借库号对照表
   * @param request 页面请求和信息
   * @param response 页面响应
   * @see #codSetSes.getAllWahCod()
   * @return 转发到租借信息管理主页g0334.jsp
   */
  private void toMan(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
  {
		try
		{
    		Document getAllWahCod=codSetSes.getAllWahCod();
		Document g0334Doc=org.dom4j.DocumentHelper.createDocument();
		// The number and name node lists are walked in parallel, pairing the n-th number with the
		// n-th name. The loop stops at the shorter list, so 3 numbers and 2 names give 2 rows.
		Iterator wahnumIt=getAllWahCod.selectNodes("ent/row/wahnum").iterator();
		Iterator wahnamIt=getAllWahCod.selectNodes("ent/row/wahnam").iterator();
		Element row=g0334Doc.addElement("ent");
			while(wahnumIt.hasNext()&&wahnamIt.hasNext())
		{ System.out.println("ok");
			Element node=row.addElement("row");
			// setContent copies the child content of each source element, so the text reappears
			// under the new tags lenwahnum and lenwahnam.
			node.addElement("lenwahnum").setContent(((Element)wahnumIt.next()).content());
			node.addElement("lenwahnam").setContent(((Element)wahnamIt.next()).content());
		}
		request.setAttribute("XMLDAT",g0334Doc.asXML());
		System.out.println(g0334Doc.asXML()+"");
		request.getRequestDispatcher(g0334_URL).forward(request,response);
	}
	
	catch(Exception ex)
	{
		// Any failure, including one during forward, is logged and not rethrown.
		log.writeLog(Logger.ERROR,"","","g0334","toMan()",ex.getMessage());
	}
   
  }//end toMan

  /**
   * <p>到对应仓库的iframe页面
   * 获取所对应的租借号码的租借信息
   * @param request 页面请求和信息
   * @param response 页面响应
   * @see #getPrtLenDtaViaWahAndPsn(String,String)
   * @return 转发到租借信息管理主页的对应仓库iframe页面g0334_btmifr.jsp
   */
  private void toBtmIfr(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
  {
		try
		{
			// Both parameters are echoed back as request attributes so the JSP can show them next
			// to the XML. Each is null when the parameter is absent.
			String lenwahnum=request.getParameter("lenwahnum");//获得仓库号码
			request.setAttribute("lenwahnum",lenwahnum);
			String lenpsn=request.getParameter("lenpsn");//获得租借号码
			request.setAttribute("lenpsn",lenpsn);
			// The bean returns the lending records for this warehouse and lending number as a
			// ready XML document.
			Document g0334_btmifr=lenRetSes.getPrtLenDtaViaWahAndPsn(lenwahnum,lenpsn);
			request.setAttribute("XMLDAT",g0334_btmifr.asXML());
			System.out.println(g0334_btmifr.asXML()+"");
			request.getRequestDispatcher(g0334_btmifr_URL).forward(request,response);//转发到租借iframe页面
		}
		catch(Exception ex)
		{
    		log.writeLog(Logger.ERROR,"","","g0334","toBtmIfr()",ex.getMessage());
		}
  }//end toBtmIfr()
  /**
   * <p>到增加归还信息的页面
   * 获取租借条目信息及编码表0037的编码和名称
   * @param request 页面请求和信息
   * @param response 页面响应
   * @return 转发到归还页面g0334_ret.jsp
   */
  private void toAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
  {
    try
    {
	  // The five parameters go unchanged into one row, except that trkthnrem is stored under the
	  // tag trkthnrem_old.
	  String lenwahnum=request.getParameter("lenwahnum");
	  System.out.println("--------lenwahnum="+lenwahnum);
	  String lenpsn=request.getParameter("lenpsn");
	  System.out.println("---------lenpsn="+lenpsn);
	  String sernum=request.getParameter("sernum");
	  System.out.println("-----------sernum="+sernum);
	  String remqty=request.getParameter("remqty");
	  System.out.println("---------remqty="+remqty);
	  String trkthnrem=request.getParameter("trkthnrem");
	  System.out.println("----------trkthnrem="+trkthnrem);
	  System.out.println("ok");
	  // The code list for category 0037 comes back as one flat list, copied into a Vector for
	  // indexed access.
	  Vector cdsDtlGetLstXML=new Vector(cdsSesEJB.cdsDtlGetLst("","0037"));
      Document g0334_ret=DocumentHelper.createDocument();
	  Element row=g0334_ret.addElement("ent").addElement("row");
	  row.addElement("lenwahnum").addText(lenwahnum);
	  row.addElement("lenpsn").addText(lenpsn);
	  row.addElement("sernum").addText(sernum);
	  row.addElement("remqty").addText(remqty);
	  row.addElement("trkthnrem_old").addText(trkthnrem);
	  //编码列表每4项为一组,取前两项作为编码和名称
	  for(int i=0;i<cdsDtlGetLstXML.size();i+=4)
	  {
          // Entries are read in groups of four, using only the first two of each group. For 8
          // entries, i takes 0 and 4, giving codes from elements 0 and 4 and names from elements 1
          // and 5. A final group with fewer than two entries throws an index exception, which the
          // catch below logs. The row2 elements nest inside the single row rather than beside it.
          Element row2=row.addElement("row2");
      	  row2.addElement("cod").addText((String)cdsDtlGetLstXML.elementAt(i));
      	  row2.addElement("nam").addText((String)cdsDtlGetLstXML.elementAt(i+1));
      }
	  request.setAttribute("XMLDAT",g0334_ret.asXML());
	  System.out.println(g0334_ret.asXML()+"");
	  request.getRequestDispatcher(g0334_ret_URL).forward(request,response);
    }
    catch(Exception ex)
    {
       log.writeLog(Logger.ERROR,"","","g0334","toAdd()",ex.getMessage());
    }
  }
  private void doAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
  {
   try
    {  
    	HttpSession session=request.getSession();
    	String sernum=request.getParameter("sernum");
    	String lenpsn=request.getParameter("lenpsn");
    	// G0334wahNunNam carries the warehouse number and name as one comma-separated value, so
    	// "W01,Main" gives number W01 and name Main. A value without a comma fails at parts[1],
    	// and nothing is saved.
    	String c_wahnam=request.getParameter("G0334wahNunNam");
		String[]parts=c_wahnam.split(",");
		String G0334wahNum=parts[0];
		String G0334wahNam=parts[1];
		// The chosen warehouse is stored in the session, so it stays available to later requests
		// from the same user.
		session.setAttribute("G0334wahNum",G0334wahNum);
		session.setAttribute("G0334wahNam",G0334wahNam);
	   	String wahnam=G0334wahNam;
	   	String wahnum=G0334wahNum;
    	String retpsn=request.getParameter("retpsn");
    	// retdat is expected as yyyy-mm-dd. Midnight is appended because Timestamp.valueOf
    	// requires the full yyyy-mm-dd hh:mm:ss[.f] form. A malformed date or quantity throws
    	// before the save.
    	java.sql.Timestamp retdat=java.sql.Timestamp.valueOf(request.getParameter("retdat")+" 00:00:00.0");
    	Double retqty=Double.valueOf(request.getParameter("retqty"));
    	String trkthn=request.getParameter("trkthn");
    	String rettyp=request.getParameter("rettyp");
    	String wahpsn=request.getParameter("wahpsn");
    	// The operator name comes from the session attribute stfnam. If that attribute is absent,
    	// toString throws and the return is not saved.
    	String opr=session.getAttribute("stfnam").toString();
    	// After the save, the lending view is rebuilt from this same request's lenwahnum and
    	// lenpsn parameters. The return form must therefore post those too, or the refreshed list
    	// will not match.
    	lenRetSes.addOneGooRet(sernum,wahnum,wahnam,lenpsn,retdat,retqty,trkthn,rettyp,wahpsn,opr);
    	//以上添加一条归还条目
		toBtmIfr(request,response);
 	    }
	    catch(Exception ex)
	    {
	       log.writeLog(Logger.ERROR,"","","g0334","doAdd()",ex.getMessage());
	    }
  }
  /**
   * The session beans created in init are not removed here. Their references are simply dropped
   * with the servlet.
   */
  public void destroy()
  {
  }
}
