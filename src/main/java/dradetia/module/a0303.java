/*
 * Serves the department-tree page. On each GET or POST it reads the logged-in user's asp_cod from
 * the session and asks the DradeTiaSes session bean for the department list as a dom4j Document.
 * It then puts that document's XML text in the request as XMLDAT and forwards to
 * /module/a0303.jsp. The bean is looked up and created once in init() and is shared by every
 * request after that. Only act=toMan or a missing or empty act is accepted.
 */
package dradetia.module;

import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.io.IOException;
import java.rmi.RemoteException;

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

/**
 * EXTSCM的servlet之一：部门维护的servlet,本servlet只处理一种情况
 * 1、打开模块（显示部门树）
 *
 * 本servlet并没有进行JDBC处理，它将数据处理交由EJB DradeTiaSes进行；
 * EJB在init()方法中进行初始化；
 * doPost()方法通过客户端传递的act参数来提供不同的请求服务。
 */
public class a0303 extends HttpServlet
{
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    Logger log=new Logger();

    /**
     * Set once in init() and used by every request; if init() throws, the servlet is not put into
     * service, so requests never see it null.
     */
    private DradeTiaSes dradeTiaSes=null;
    private DradeTiaSesHome dradeTiaSesHome=null;
    private static final String a0303_URL="/module/a0303.jsp";
    String act=null;

    /**
	 * 初始化方法：通过JNDI查找并创建本servlet所依赖的EJB DradeTiaSes，以便在doPost()方法中进行使用。
	 */
    public void init() throws ServletException
    {
    	try{
    	  //查找并创建EJB
    	  Context initial = new InitialContext();
    	  // The JNDI name must match the name the bean is bound under; a miss raises the
    	  // NamingException handled below.
    	  Object objref = initial.lookup("DradeTiaSes");
    	  dradeTiaSesHome=(DradeTiaSesHome)PortableRemoteObject.narrow(objref,DradeTiaSesHome.class);
    	  dradeTiaSes=dradeTiaSesHome.create();
        }
        catch(NamingException ex){
           // Each failure is logged with its message and rethrown as ServletException, which stops
           // the servlet from being put into service.
           log.writeLog(Logger.ERROR,"","","a0303","init()",ex.getMessage());
           throw new ServletException("------Error:a0305.init():NamingException:初始化EJB出错!-----------");
        }
        catch(CreateException ex){
           log.writeLog(Logger.ERROR,"","","a0303","init()",ex.getMessage());
           throw new ServletException("------Error:a0305.init():CreateException:初始化EJB出错!-----------");
        }
        catch(RemoteException ex){
           log.writeLog(Logger.ERROR,"","","a0303","init()",ex.getMessage());
           throw new ServletException("------Error:a0305.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    /**
	 * 此方法为本servlet的控制(重定向)方法
	 *@param request  本doGet方法的请求，它是上一个UI路线中的Request
	 *@param response  本doGet方法的响应，即它给下一个UI路线的Response
     */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // doPost sets the same content type again, so GET is handled exactly as POST.
        response.setContentType(CONTENT_TYPE);

        doPost(request,response);
    }

   /**
	 * 此方法为本servlet的控制(重定向)方法
	 *@param request  本doPost方法的请求，它是上一个UI路线中的Request
	 *@param response  本doPost方法的响应，即它给下一个UI路线的Response
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        //获得登录用户信息
        HttpSession session=request.getSession(true);
        // A missing session attribute becomes the empty string and spaces are trimmed, so
        // setService always gets a non-null code; for example " A01 " becomes "A01".
        String asp_cod=(String)session.getAttribute("asp_cod");
        if (asp_cod==null) asp_cod="";
        asp_cod=asp_cod.trim();
        dradeTiaSes.setService(asp_cod,"","");

        response.setContentType(CONTENT_TYPE);
        // The encoding must be set before getParameter is first called; once parameters are parsed
        // it no longer affects them.
        request.setCharacterEncoding("UTF-8");
        act=request.getParameter("act");
        // A null or empty act falls through to the same toMan call as act=toMan; any other value
        // raises ServletException.
        if(act!=null&&act.length()!=0){
          if(act.equals("toMan")){
           //打开模块行为
           toMan(request,response);
          }
          else throw new ServletException("--------Error:a0303.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
        else{
           //打开模块行为
           toMan(request,response);
       }
    }

    /**
	*显示所有的部门
	*/
    private void toMan(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
     //显示部门树
     HttpSession session=request.getSession();
     try{
          //获得登录用户信息
          String asp_cod=(String)session.getAttribute("asp_cod");
          // Read again from the session rather than passed in from doPost, with the same
          // null-to-empty and trim rule.
          if (asp_cod==null) asp_cod="";
          asp_cod=asp_cod.trim();
          //取出部门树

          Document XMLDAT=dradeTiaSes.getAllDptLstForSel(asp_cod);

          //将各个数据放到request中
          request.setAttribute("XMLDAT",XMLDAT.asXML());
          //以下开始设定自己的显示页面的跳转项
          request.getRequestDispatcher(a0303_URL).forward(request, response);
       }
  	   catch( Exception ex )
  	   {
         // Any failure, including a null Document or a forward error, is only logged, and nothing
         // is written to the response.
         log.writeLog(Logger.ERROR,"","","a0303","toMan()",ex.getMessage());
    	}
    }

    public void destroy()
    {

    }
}
