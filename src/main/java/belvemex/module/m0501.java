/*
 * Serves one screen set over a remote PurMngSes session bean. init looks the bean up once, and
 * every GET or POST is routed by the act parameter to a handler. The listing (toMan) and edit
 * (toUpd) handlers fetch XML from the bean, cut each orddat element to its first ten characters
 * and forward the XML to a JSP as the XMLDAT attribute. doAdd, doUpd and doDel copy form fields
 * into instance fields and call the bean, then reuse toMan so the browser lands on the refreshed
 * list. toAdd and toIfr only forward to a JSP.
 */
package belvemex.module;

import common.log.Logger;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;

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
import org.dom4j.Element;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

/**
 * 说明：功能:采购订单主表管理
 */
public class m0501 extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    /**
     * Created once in init and used by every handler. If init fails, the container does not put
     * the servlet in service, so handlers never run with it unset.
     */
    private PurMngSes purMngSes = null;
    private PurMngSesHome  purMngSesHome = null;
    /**
     * Overwritten from the request on every doPost call.
     */
    String act = null;
  
    private static final String m0501_URL = "../module/m0501.jsp";
    private static final String m0501_upd_URL = "../module/m0501_upd.jsp";
    private static final String m0501_add_URL = "../module/m0501_add.jsp";
    private static final String m0501_lst_URL = "../module/m0501_lst.jsp";
    //获取表单值
    private String purordnum = null;
    private String splnum = null;
    private String splnam = null;
    private String dlvadd = null;
    private String orddat = null;
    private String purmannam = null;
    private String conart = null;
    private String oprnam = null;
    private String not = null;
    private String billtype = null;
    private String goodstype = null;
    private String deptcode = null;
    private String deptname = null;
    /**
     * Built from the dlvdate parameter with midnight appended, in the same way as orddat.
     */
    private Timestamp dlvdate = null;
    public void init() throws ServletException {
        try {
        	// Resolves the home by the JNDI name PurMngSes. narrow is used because the lookup can
        	// return a remote stub rather than a plain PurMngSesHome instance.
        	InitialContext initial = new InitialContext();
        	Object objref = initial.lookup("PurMngSes");
            purMngSesHome = (PurMngSesHome) javax.rmi.PortableRemoteObject.narrow(objref, PurMngSesHome.class);
	        // create() runs once here, so all requests share this one bean reference instead of
	        // creating one per request.
	        purMngSes = (PurMngSes) purMngSesHome.create();
        }catch (NamingException ex) {
            // Each of the three failure kinds is logged and turned into a ServletException, which
            // keeps the container from putting the servlet in service.
            log.writeLog(Logger.ERROR, "", "","m0501","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501.init():NamingException:初始化EJB出错!-----------");
        }catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "","m0501","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501.init():CreateException:初始化EJB出错!-----------");
        }catch (java.rmi.RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "","m0501","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // GET is handled exactly like POST, so links and form posts go through the same act
        // routing.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        //把请求数据编码
        request.setCharacterEncoding("UTF-8");
        //取得系统标识符
        act = request.getParameter("act");
        // Routing is by exact, case-sensitive match on act, and any other value ends in a
        // ServletException.
        if(act.equals("toMan")) {
           toMan(request,response);
        }else if(act.equals("toAdd")){
           toAdd(request,response);
        }else if (act.equals("doAdd")) {
           doAdd(request, response);
        }else if (act.equals("doUpd")) {
           doUpd(request, response);
        }else if (act.equals("toUpd")) {
           toUpd(request, response);
        }else if (act.equals("doDel")) {
           doDel(request, response);
        }else if (act.equals("toIfr")) {
          toIfr(request, response);
        }else {
           throw new ServletException("--------Error:m0501.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }
    //0循环列表管理页面
    private void toMan(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            // Only rows whose c_billtype is C are listed. doAdd stamps the same value on new
            // records, so added orders appear here.
            Document doc = purMngSes.getAllPurOrd("where c_billtype='C'");
            for (Iterator it = doc.selectNodes("ent/row/orddat").iterator();it.hasNext();) {
           	 Element e = (Element)it.next();
           	 // Keeps the first ten characters, so 'yyyy-mm-dd hh:mm:ss.f' becomes 'yyyy-mm-dd',
           	 // the form the add and update forms post back. A shorter text throws and is caught
           	 // below.
           	 e.setText(e.getText().substring(0,10));
            }
            request.setAttribute("XMLDAT", doc.asXML());
            RequestDispatcher disp = request.getRequestDispatcher(m0501_URL);
            disp.forward(request, response);
        }catch (Exception ex) {
            // Failures are logged and not rethrown, so nothing is forwarded for this request.
            log.writeLog(Logger.ERROR, "", "","m0501","toMan()",ex.getMessage());
        }
    }
    //1跳转到添加页面
    private void toAdd(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        RequestDispatcher disp = request.getRequestDispatcher(m0501_add_URL);
        disp.forward(request, response);
    }
    //2.doAdd
    private void doAdd(HttpServletRequest request,HttpServletResponse response)
        throws ServletException, IOException {
        try {
            HttpSession session = request.getSession();
            //接收主表基本参数
            purordnum = request.getParameter("purordnum");      //采购订单号0
            splnum = request.getParameter("splnum");            //供应商号1
            splnam = request.getParameter("splnam");
            dlvadd = request.getParameter("dlvadd");
            orddat = request.getParameter("orddat");          //订货日期4
            // Timestamp.valueOf needs a full date-time, so midnight is appended and 'yyyy-mm-dd'
            // becomes 'yyyy-mm-dd 00:00:00.0'. Any other input format throws
            // IllegalArgumentException and the add is abandoned.
            Timestamp Date_orddat = Timestamp.valueOf(orddat+" 00:00:00.0");
            purmannam = request.getParameter("purmannam");
            conart = request.getParameter("conart");
            // The operator name comes from the session, not the form. If stfnam is missing,
            // toString throws before addOnePurOrd is called.
            oprnam = session.getAttribute("stfnam").toString();
            not = request.getParameter("not");
            // Fixed to C so the new record matches the filter toMan lists by.
            billtype = "C";
            goodstype = request.getParameter("goodstype");
            String strDlvdate = request.getParameter("dlvdate");
            dlvdate = Timestamp.valueOf(strDlvdate+" 00:00:00.0");
            purMngSes.addOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart,oprnam,not,billtype,goodstype,deptcode,deptname,dlvdate);
            // After the add, the list is rebuilt through toMan rather than by a redirect, so this
            // same request answers with the list page.
            toMan(request,response);
        }catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "","m0501","doAdd()",ex.getMessage());
        }
    }

   // doDel
   private void doDel(HttpServletRequest request,HttpServletResponse response)
          throws ServletException, IOException {
       try {
      	  //接收主表基本参数
        String[] str_purordnum = request.getParameterValues("ichSubject");
        purMngSes.delSomPurOrd(str_purordnum);
        toMan(request,response);
       }catch (Exception ex) {
           log.writeLog(Logger.ERROR, "", "","m0501","doDel()",ex.getMessage());
       }
  }
   //toUpd
   private void toUpd(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException {
       try {
           //接收主表基本参数
           purordnum = request.getParameter("purordnum");      //采购订单号
           // purordnum selects the single record whose XML fills the edit page.
           Document doc = purMngSes.getOnePurOrd(purordnum);
           for (Iterator it = doc.selectNodes("ent/row/orddat").iterator();it.hasNext();){
         	  Element e = (Element)it.next();
         	  // Same ten-character cut as in toMan, so the edit form shows only the date part.
         	  e.setText(e.getText().substring(0,10));
           }
           request.setAttribute("XMLDAT", doc.asXML());
           RequestDispatcher disp = request.getRequestDispatcher(m0501_upd_URL);
           disp.forward(request, response);
       }catch (Exception ex) {
           log.writeLog(Logger.ERROR, "", "","m0501","toUpd()",ex.getMessage());
       }
   }
   //doUpd
   private void doUpd(HttpServletRequest request,HttpServletResponse response)
       throws ServletException, IOException {
       try {
           HttpSession session = request.getSession(true);
           //接收主表基本参数
           purordnum = request.getParameter("purordnum");      //采购订单号0
           splnum = request.getParameter("splnum");            //供应商号1
           splnam = request.getParameter("splnam");
           dlvadd = request.getParameter("dlvadd");
           orddat = request.getParameter("orddat");          //订货日期4
           Timestamp Date_orddat = Timestamp.valueOf(orddat+" 00:00:00.0");
           purmannam = request.getParameter("purmannam");
           conart = request.getParameter("conart");
           // Unlike doAdd, a missing stfnam gives a null operator name here instead of an
           // exception.
           oprnam= (String) session.getAttribute("stfnam");
           not = request.getParameter("not");
           goodstype = request.getParameter("goodstype");
           String strDlvdate = request.getParameter("dlvdate");
           dlvdate = Timestamp.valueOf(strDlvdate+" 00:00:00.0");
           purMngSes.updOnePurOrd(purordnum,splnum,splnam,dlvadd,Date_orddat,purmannam,conart,oprnam,not,billtype,goodstype,deptcode,deptname, dlvdate);
           toMan(request,response);
        }catch (Exception ex) {
           log.writeLog(Logger.ERROR, "", "","m0501","doUpd()",ex.getMessage());
       }
   }

   //4进入列表管理
   private void toIfr(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException {
       try {
            response.setContentType(CONTENT_TYPE);
  		    //把请求数据编码
  		    request.setCharacterEncoding("UTF-8");
            //接收主表键值参数
            String purordnum = request.getParameter("purordnum");
            // The key is handed on as the purordnum request attribute for the list page.
            request.setAttribute("purordnum",purordnum);
            RequestDispatcher disp = request.getRequestDispatcher(m0501_lst_URL);
            disp.forward(request, response);
        }catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "","m0501","toIfr()",ex.getMessage());
        }
   }

    public void destroy() {
    }
}
