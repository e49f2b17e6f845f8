/*
 * Servlet that logs a user in and fills the session from the result. On init it looks up five
 * remote session beans by JNDI name, narrows each home, creates one bean from it and keeps both in
 * instance fields that every request shares. A GET is handled exactly like a POST. The request's
 * credentials go to the user bean's logon call. An empty result forwards to a message page, and
 * otherwise eight positional values are copied into the session before redirecting to the WEBURL
 * parameter or the application's index page.
 */
package belvemex.module;

import common.log.Logger;

import enterepknl.LogManSesEJB;
import enterepknl.LogManSesEJBHome;
import enterepknl.MsgSesEJB;
import enterepknl.MsgSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import entereppub.SysDtaPrcSes;
import entereppub.SysDtaPrcSesHome;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class logonctr extends HttpServlet 
{

    /**java.lang-Constants*/
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    private static final String a0308_URL = "/ep/message.jsp";

    /**java.lang-Properties*/
    Logger log = new Logger();

    /**
     * Home and bean references are set once by init and then reused by every request thread the
     * container sends to this servlet instance.
     */
    UsrPrmSesEJBHome usrPrmSesHome = null;
    UsrPrmSesEJB usrPrmSes = null;

    DradeTiaSesHome dradeTiaSesHome = null;
    DradeTiaSes  dradeTiaSes = null;

    MsgSesEJBHome msgSesEJBHome = null;
    MsgSesEJB msgSesEJB = null;

    SysDtaPrcSesHome sysDtaPrcSesHome = null;
    SysDtaPrcSes     sysDtaPrcSes = null;

	LogManSesEJBHome logManSesEJBHome = null;
    LogManSesEJB     logManSesEJB = null;

    /**
     * Per-class cache of the resolved home interface classes. Each is loaded by name the first
     * time init runs and reused afterwards while this class stays loaded.
     */
    static Class usrPrmHomeClass;
    static Class dradeTiaHomeClass;
    static Class msgHomeClass;
    static Class sysDtaHomeClass;
    static Class logManHomeClass;

    public void init() throws ServletException
    {
        try
        {
            // A no-argument InitialContext uses the container's default JNDI environment, so the
            // names looked up below must be bound there.
            Context initial = new InitialContext();
            Object objref = initial.lookup("UsrPrmSesEJB");
            Class cls;
            // Reads the cached class into cls and loads it by name only when the cache is still
            // null.
            if ((cls = usrPrmHomeClass) == null)
            {
                try
                {
                    cls = Class.forName("enterepknl.UsrPrmSesEJBHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    // Rethrown as an Error, so it is not caught by the catch(Exception) at the end
                    // of init and does not become a ServletException.
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                usrPrmHomeClass = cls;
            }
            // Narrowing is needed because a remote lookup may return a stub that a plain Java cast
            // cannot convert to the home interface.
            usrPrmSesHome = (UsrPrmSesEJBHome)PortableRemoteObject.narrow(objref, cls);
            // A single bean instance is created here and used for the whole life of the servlet.
            usrPrmSes =  usrPrmSesHome.create();

            // The same lookup, cache, narrow and create steps repeat for each remaining bean, and
            // each JNDI name and class name must match the deployment.
            objref = initial.lookup("DradeTiaSes");
            Class dradeTiaCls;
            if ((dradeTiaCls = dradeTiaHomeClass) == null)
            {
                try
                {
                    dradeTiaCls = Class.forName("enterepusr.DradeTiaSesHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                dradeTiaHomeClass = dradeTiaCls;
            }
            dradeTiaSesHome = (DradeTiaSesHome)PortableRemoteObject.narrow(objref, dradeTiaCls);
            dradeTiaSes =  dradeTiaSesHome.create();


            objref = initial.lookup("MsgSesEJB");
            Class msgCls;
            if ((msgCls = msgHomeClass) == null)
            {
                try
                {
                    msgCls = Class.forName("enterepknl.MsgSesEJBHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                msgHomeClass = msgCls;
            }
            msgSesEJBHome = (MsgSesEJBHome)PortableRemoteObject.narrow(objref, msgCls);
            msgSesEJB = msgSesEJBHome.create();

            objref = initial.lookup("SysDtaPrcSes");
            Class sysDtaCls;
            if ((sysDtaCls = sysDtaHomeClass) == null)
            {
                try
                {
                    sysDtaCls = Class.forName("entereppub.SysDtaPrcSesHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                sysDtaHomeClass = sysDtaCls;
            }
            sysDtaPrcSesHome = (SysDtaPrcSesHome)PortableRemoteObject.narrow(objref, sysDtaCls);
            sysDtaPrcSes = sysDtaPrcSesHome.create();

            objref = initial.lookup("LogManSesEJB");
            Class logManCls;
            if ((logManCls = logManHomeClass) == null)
            {
                try
                {
                    logManCls = Class.forName("enterepknl.LogManSesEJBHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                logManHomeClass = logManCls;
            }
            logManSesEJBHome = (LogManSesEJBHome)PortableRemoteObject.narrow(objref, logManCls);
            logManSesEJB = logManSesEJBHome.create();

        }
        catch(Exception ex)
        {
            // Any naming, remote or create failure is logged with its message and wrapped in a
            // ServletException, and the container then does not put the servlet into service.
            log.writeLog(Logger.ERROR,"","","a0308","init()",ex.getMessage());
            throw new ServletException("----Error:a0308.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // GET requests take the same path as POST, so credentials may also arrive as query
        // parameters.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // Must run before the first getParameter call, otherwise parameters are decoded with the
        // container's default encoding.
        request.setCharacterEncoding("UTF-8");
        // Creates a session if none exists, so the attributes below always have somewhere to go.
        HttpSession session = request.getSession(true);
        //获取登陆信息
        String usr_id=request.getParameter("usr_id");
        String password=request.getParameter("password");
        String w_state=request.getParameter("w_state");
        String weburl=request.getParameter("WEBURL");
        // WEBURL is stored even when login fails, and it may be null.
        session.setAttribute("WEBURL",weburl);
        Collection mycol=null;
          
        try
        {
            // The first argument is passed as an empty string. Any exception is only printed and
            // leaves mycol null, so it falls into the failure branch below.
            mycol=usrPrmSes.logon("",usr_id,password);
        }
        catch(java.lang.Exception ex)
        {System.out.println(ex.toString());}
        //如果登陆失败,跳转到message页面,并提示错误
        if (mycol==null || mycol.size()==0)
        {
            // The failure text is kept in the session under curmsg for the page forwarded to
            // below.
            session.setAttribute("curmsg","登录失败,请检查帐号及口令是否正确（注意大小写）！");
            System.out.println(session.getAttribute("curmsg"));
            System. out. println(request.getRequestURI() + "--" +  request.getContextPath());
            RequestDispatcher dispatcher = request.getRequestDispatcher( "/ep/message.jsp" );
            dispatcher.forward(request, response);
                
            // Returning right after the forward keeps the redirect at the end from running on a
            // response that is already committed.
            return;
        }
        //登陆成功,保存登陆信息并转到WEBURL或首页
        ArrayList usr=new ArrayList(mycol);
        // Values are positional in the order the logon collection iterates. At least eight
        // elements are required or get throws IndexOutOfBoundsException, and index 7 is stored
        // under both asp_cod and CST_ID.
        session.setAttribute("usr_id",usr.get(0));
        session.setAttribute("usrnam",usr.get(1));
        session.setAttribute("stfcod",usr.get(2));
        session.setAttribute("stfnam",usr.get(3));
        session.setAttribute("prm",usr.get(4));
        session.setAttribute("wahnum",usr.get(5));
        session.setAttribute("wahnam",usr.get(6));
        session.setAttribute("asp_cod",usr.get(7));
        session.setAttribute("CST_ID",usr.get(7));
        // A missing or empty WEBURL falls back to the context path plus /index.jsp, so context
        // "/app" gives "/app/index.jsp".
        response.sendRedirect(weburl==null || weburl.equals("") ? request.getContextPath()+"/index.jsp" : weburl);
    }
}
