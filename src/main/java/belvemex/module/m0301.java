/*
 * Servlet that lists, adds, edits and deletes purchase order records through one remote PurMngSes
 * bean, which is created in init and shared by all requests. Each request must first pass the
 * RgtMod permission check for module M0301, and without permission it is redirected to a URL that
 * RgtMod builds. With permission, the act parameter picks one of seven handlers. List and edit
 * handlers fetch an XML Document, cut each orddat value to ten characters, put the XML text into
 * the XMLDAT request attribute and forward to a JSP. Add, update and delete call the bean and then
 * re-render the list through toMan, while handler exceptions are logged and not rethrown.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

/**采购订单管理*/
public class m0301 extends HttpServlet
{

    /**java.lang-Constants*/
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    /**
     * The dispatcher resolves these relative paths against the current request's servlet path.
     */
    private static final String m0301_URL = "../module/m0301.jsp";
    private static final String m0301_upd_URL ="../module/m0301_upd.jsp";
    private static final String m0301_add_URL ="../module/m0301_add.jsp";
    private static final String m0301_lst_URL ="../module/m0301_lst.jsp";
    /**ejb and log and global properties*/
    Logger log = new Logger();
    private PurMngSes purMngSes = null;
    private PurMngSesHome purMngSesHome = null;
    String act=null;//重定向标志
    private String purordnum=null;//采购凭证号
    private String splnum=null;//供应商号
    private String splnam=null;//供应商名
    private String dlvadd=null;//交货地址
    private String orddat=null; //订货日期
    private String purmannam=null; //采购员
    private String conart=null; //合同类型
    private String oprnam=null; //创建人
    private String not=null; //备注
    private String billtype=null; //采购凭证类型
    private String goodstype=null; //物料凭证类型
    /**
     * Instance fields are shared by every request on this servlet. doAdd reads only deptcode and
     * deptname from here, doUpd reads goodstype, deptcode, deptname and dlvdate, and every other
     * handler value comes from locals of the same name that shadow these fields.
     */
    private String deptcode=null; //部门号
    private String deptname=null; //部门名
    private Timestamp dlvdate=null; //交货日期
    
    static Class purMngSesHomeClass;
    public void init()
        throws ServletException
    {
        try
        {
            Context initial = new InitialContext();
            Object objref = initial.lookup("PurMngSes");
            Class cls;
            // The resolved home class is cached in the static field on first use.
            if ((cls = purMngSesHomeClass) == null)
            {
                try
                {
                    cls = Class.forName("purmng.PurMngSesHome");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    // Rethrown as an Error, so none of the three catches below handle it.
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                purMngSesHomeClass = cls;
            }
            purMngSesHome = (PurMngSesHome)PortableRemoteObject.narrow(objref, cls);
            purMngSes =  purMngSesHome.create();
        }
        catch(NamingException ex)
        {
            // Each catch logs the message and throws a ServletException, so the container does not
            // put the servlet into service. Runtime exceptions propagate unchanged.
            log.writeLog(Logger.ERROR,"","","m0301","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0301.init():NamingException:初始化EJB出错!-----------");
        }
        catch(CreateException ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","init()",ex.getMessage());

            throw new ServletException("------Error:Ser_m0301.init():CreateException:初始化EJB出错!-----------");
        }
        catch(RemoteException ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","init()",ex.getMessage());

            throw new ServletException("------Error:Ser_m0301.init():RemoteException:初始化EJB出错!-----------");
        }
    }
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // GET is handled exactly like POST.
        doPost(request, response);
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // Must precede the first getParameter call so that form values are decoded as UTF-8.
        request.setCharacterEncoding("UTF-8");

        //获取重定向标志
        String act = request.getParameter("act");

        //设定视图编号并判断用户是否已经登录，并具有进入此模块的权限
        String mod_id = "M0301";
        // The permission check runs before act is even validated, so a user without permission
        // never reaches any handler.
        if(RgtMod.havPrm(request,mod_id))
        {
            // A missing or empty act is an error rather than a default to the list view.
            if(act==null||act.length()==0)
                throw new ServletException("--------Error:m0301.doPost():请指定重定向标志值(act)-----------");

            // Case-sensitive exact match against the seven supported act values.
            if(act.equals("toMan"))
            {
                toMan(request, response);
            }
            else if(act.equals("toAdd"))
            {
                toAdd(request, response);
            }
            else if(act.equals("doAdd"))
            {
                doAdd(request, response);
            }
            else if(act.equals("doUpd"))
            {
                doUpd(request, response);
            }
            else if(act.equals("toUpd"))
            {
                toUpd(request, response);
            }
            else if(act.equals("doDel"))
            {
                doDel(request, response);
            }
            else if(act.equals("toIfr"))
            {
                toIfr(request, response);
            }
            else
            {
                throw new ServletException("--------Error:m0301.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
            }
        }
        else
        {
            try
            {
                // The URL is built as toUrl?name=value. For example, toUrl "/x.jsp", name "m" and
                // value "a b" give "/x.jsp?m=a+b". The one-argument encode uses the platform
                // default charset.
                response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            }
            catch(Exception e)
            {
                log.writeLog(Logger.ERROR,"","","m0301","doPost()",e.getMessage());
            }
            return;
        }
    }

    private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            //搜索条件
            String string_where="where c_billtype='O'";
            Document doc = purMngSes.getAllPurOrd(string_where);
            // Each orddat value keeps only its first ten characters, so "yyyy-MM-dd HH:mm:ss.S"
            // becomes "yyyy-MM-dd". A shorter value throws StringIndexOutOfBoundsException, which
            // is logged below and skips the forward.
            Iterator it=doc.selectNodes("ent/row/orddat").iterator();
	        while (it.hasNext())
		    {
			    Element e=(Element)it.next();
			    e.setText(e.getText().substring(0,10));
		    }
            //将主机XML数据放入request
            request.setAttribute("XMLDAT",doc.asXML());
            RequestDispatcher dispatcher = request.getRequestDispatcher(m0301_URL);
            dispatcher.forward(request, response);
        }
        catch(Exception ex)
        {
            // Failures are only logged, and nothing is forwarded to the client in that case.
            log.writeLog(Logger.ERROR,"","","m0301","toMan()",ex.getMessage());
        }
    }

    private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Forwards to the blank entry form without loading any data.
        RequestDispatcher dispatcher = request.getRequestDispatcher(m0301_add_URL);
        dispatcher.forward(request,response);
    }

    private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            HttpSession session = request.getSession();
            //获取参数
            String purordnum = request.getParameter("purordnum");//采购凭证号
            String splnum = request.getParameter("splnum");//供应商号
            String splnam = request.getParameter("splnam");//供应商名
            String dlvadd = request.getParameter("dlvadd");//交货地址
            String orddat = request.getParameter("orddat"); //订货日期
            //日期转化
            Timestamp Date_orddat=Timestamp.valueOf(orddat+ (" 00:00:00.0"));
            String purmannam = request.getParameter("purmannam"); //采购组
            String conart = request.getParameter("conart"); //合同形式
            // stfnam is the attribute the logon servlet stores. If it is absent, toString throws
            // NullPointerException and the add is abandoned.
            String oprnam = session.getAttribute("stfnam").toString(); //创建人
            String not = request.getParameter("not"); //备注K
            // Fixed to O so the new record appears in the toMan list filter.
            String billtype = "O"; //采购凭证类型
            String goodstype = request.getParameter("goodstype"); //物料凭证类型
            String strDlvdate=request.getParameter("dlvdate"); //交货日期
            Timestamp dlvdate=Timestamp.valueOf(strDlvdate+ (" 00:00:00.0"));
            //执行
            purMngSes.addOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart, oprnam,not,
            billtype,goodstype,deptcode, deptname, dlvdate);
            // The refreshed list is rendered in the same request, so a browser reload repeats the
            // add.
            toMan(request, response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","doAdd()",ex.getMessage());
        }
    }

    private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // Multi-valued parameter holding each ticked order number. It is null when nothing was
            // ticked, and that null is passed to the bean as is.
            String[] str_purordnum = request.getParameterValues("ichSubject");
            purMngSes.delSomPurOrd(str_purordnum);
            toMan(request, response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","doDel()",ex.getMessage());
        }
    }

    private void toUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
    {
        try
        {
            String purordnum = request.getParameter("purordnum");
            Document doc=purMngSes.getOnePurOrd(purordnum);
            //转化日期类型
            Iterator it=doc.selectNodes("ent/row/orddat").iterator();
	        while (it.hasNext())
		    {
			    Element e=(Element)it.next();
			    e.setText(e.getText().substring(0,10));
		    }
            //将主机XML数据放入request
            request.setAttribute("XMLDAT",doc.asXML());
            //跳转页面
            RequestDispatcher dispatcher = request.getRequestDispatcher(m0301_upd_URL);
            dispatcher.forward(request,response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","toUpd()",ex.getMessage());
        }
    }

    private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            HttpSession session = request.getSession(true);
            //获取参数
            String purordnum = request.getParameter("purordnum");//采购凭证号
            String splnum = request.getParameter("splnum");//供应商号
            String splnam = request.getParameter("splnam");//供应商名
            String dlvadd = request.getParameter("dlvadd");//交货地址
            String orddat = request.getParameter("orddat"); //订货日期
            //日期转化
            Timestamp Date_orddat=Timestamp.valueOf(orddat+ (" 00:00:00.0"));
            String purmannam = request.getParameter("purmannam"); //采购员
            String conart = request.getParameter("conart"); //合同类型
            // A cast instead of toString, so a missing stfnam is passed to the bean as null rather
            // than failing here.
            String oprnam = (String)session.getAttribute("stfnam"); //修改人
            String not = request.getParameter("not"); //备注K
            String billtype = "O"; //采购凭证类型
            //执行
            purMngSes.updOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart, oprnam,not,
            billtype,goodstype,deptcode, deptname, dlvdate);
            // Re-renders the list after the update, within the same request.
            toMan(request, response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","doUpd()",ex.getMessage());
        }
    }

    //跳转到采购明细列表页面
    private void toIfr(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            response.setContentType(CONTENT_TYPE);
            request.setCharacterEncoding("UTF-8");
            String str_purordnum=request.getParameter("purordnum");
            // The order number is copied into a request attribute for the detail list page, and it
            // is null when the parameter is absent.
            request.setAttribute("purordnum",str_purordnum);
            RequestDispatcher dispatcher = request.getRequestDispatcher(m0301_lst_URL);
            dispatcher.forward(request,response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0301","toIfr()",ex.getMessage());
        }
    }

    public void destroy()
    {
    }



}
