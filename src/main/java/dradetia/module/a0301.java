/*
 * Manages department records for the enterprise code stored in the session: a paged list, editing
 * one department, adding and deleting. init creates a DradeTiaSes and a CodSetSes remote session
 * bean once. On every request, doPost points both beans at the session's asp_cod through
 * setService and then dispatches on the act parameter. Every write action goes on to toMan, which
 * queries one page of departments, builds the paging bar through PageControl and forwards the XML
 * to a JSP, while toUpd loads a single department for an edit form. Page size and index are kept
 * in the session between requests.
 */
package dradetia.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.PageControl;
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
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

public class a0301 extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    
    private DradeTiaSes dradeTiaSes = null;
    private DradeTiaSesHome dradeTiaSesHome = null;
    
    CodSetSesHome codSetSesHome = null;
    CodSetSes codSetSes = null;
    
    //转向路径
    private static final String a0301_URL = "/module/a0301.jsp";
    /**
     * toMan forwards here unless act is doUpd, and toUpd picks between the two update pages by the
     * dptadminfalg parameter.
     */
    private static final String a0301_URL_mod = "/module/a0301_mod.jsp";
    private static final String a0301_upd_URL = "/module/a0301_upd.jsp";
    private static final String a0301_dpt_upd_URL = "/module/a0301_dpt_upd.jsp";
    
    /**
     * doPost writes this before dispatching, and toMan reads it back to choose which list page to
     * forward to.
     */
    String act = null;
    
    /**
     * 初始化方法,获取EJB会话对象的句柄
     */
    public void init() throws ServletException {
        // Both beans are created once per servlet instance; any naming, creation or remote failure
        // is logged and rethrown as a ServletException.
        try{
            Context initial = new InitialContext();
            Object objref = initial.lookup("DradeTiaSes");
            dradeTiaSesHome = (DradeTiaSesHome) PortableRemoteObject.narrow(objref,DradeTiaSesHome.class);
            dradeTiaSes = dradeTiaSesHome.create();
            objref=initial.lookup("CodSetSes");
            codSetSesHome=(CodSetSesHome)PortableRemoteObject.narrow(objref,CodSetSesHome.class);
            codSetSes=codSetSesHome.create();
        }
        catch (NamingException ex){
            log.writeLog("ERROR","","","a0301","init()",ex.getMessage());
            throw new ServletException("------Error:a0301.init():NamingException:初始化EJB出错!-----------");
        }
        catch (CreateException ex){
            log.writeLog("ERROR","","","a0301","init()",ex.getMessage());
            throw new ServletException("------Error:a0301.init():CreateException:初始化EJB出错!-----------");
        }
        catch (RemoteException ex){
            log.writeLog("ERROR","","","a0301","init()",ex.getMessage());
            throw new ServletException("------Error:a0301.init():RemoteException:初始化EJB出错!-----------");
        }   
    }
    
    /**
     * doGet()方法,调用doPost()方法
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{   
        response.setContentType(CONTENT_TYPE);
        doPost(request,response);
    }
    
    /**
     * doPost()方法,具体实现各处理方法的重定向
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        //从session中取到登录用户信息
        HttpSession session = request.getSession(true);
        String asp_cod = (String) session.getAttribute("asp_cod");  //取企业编号
        
        // A missing asp_cod becomes an empty string, so setService below is given a non-null,
        // trimmed code.
        if(asp_cod==null) asp_cod = "";
        asp_cod = asp_cod.trim();
        
        //调用初始化设置程序
        dradeTiaSes.setService(asp_cod,"","");
        
        // Both beans are re-scoped to this request's enterprise before any handler runs, because
        // each handler calls them and the bean fields are shared by all requests.
        codSetSes.setService(asp_cod,"","");
        
        response.setContentType(CONTENT_TYPE);
        // setCharacterEncoding runs before the first getParameter call, which is required for the
        // UTF-8 setting to apply to the form fields.
        request.setCharacterEncoding("UTF-8");
        
        act = request.getParameter("act");
        // A missing or empty act shows the list, the same as act=toMan.
        if ( act==null || act.length()==0 ){
            toMan(request,response);
        }
        else{
            
            if ( act.equals("toMan") ){
                toMan(request,response);
            }
            else if ( act.equals("doUpd") ){
                doUpd(request,response);
            }
            else if ( act.equals("toUpd") ){
                toUpd(request,response);
            }
            else if(act.equals("doAdd")) {
                doAdd(request,response);
            }
            else if ( act.equals("doDel") ){
                doDel(request,response);
            }
            else {
                // Any act value outside the five handled ones ends the request with a
                // ServletException.
                throw new ServletException("--------Error:a0301.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
            }
        }
    }
    
    
    /**
     * 转向多条记录操作(toMan方法)
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    private void toMan(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        try{
            // pageCount starts at PageControl's default size and pageIndex at 1; both may be
            // replaced from the request or the session below.
            PageControl pagecontrol = new PageControl();
            //分页需要的变量
            String myPageCount = request.getParameter("myPageCount");
            String myPageIndex = request.getParameter("myPageIndex");
            int pageCount = pagecontrol.getDefaultPageNum(); //每页显示记录数
            int pageIndex = 1;       //当前页码
            int pageTotal = 0;       //总页数
            int recordTotal = 0;     //总记录数
            
            //从session中取到登录用户信息
            HttpSession session = request.getSession(true);
            String asp_cod = (String) session.getAttribute("asp_cod");  //取企业编号
            if(asp_cod==null) asp_cod = "";
            asp_cod = asp_cod.trim();
            
            //pageCount!=null 表示当前请求是翻页请求
            if (myPageCount != null ){
                //设置新的pageCount参数值到session中
                session.setAttribute("myPageCount_a0301", myPageCount);
                
                // A page-size request without an index restarts at page 1. Both values are saved
                // under session keys ending in _a0301, so later requests without paging parameters
                // reuse them.
                if (myPageIndex == null)myPageIndex = "1";
                
                //设置新的pageIndex参数值到session中
                session.setAttribute("myPageIndex_a0301", myPageIndex);
                
                // A non-numeric paging value throws NumberFormatException, which the catch at the
                // end logs without forwarding anything.
                pageCount = Integer.parseInt(myPageCount);
                pageIndex = Integer.parseInt(myPageIndex);
            }
            //当前请求不是翻页请求(第一次访问)
            else {
                // Without paging parameters, the last size and index stored in the session are
                // used, so the toMan calls made after doUpd, doAdd or doDel stay on that page.
                if( session.getAttribute("myPageCount_a0301") != null )
                    pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0301").toString().trim());
                
                if( session.getAttribute("myPageIndex_a0301") != null )
                    pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0301").toString().trim());
            }
            String dptcod = request.getParameter("dptcod");
            // dptcod is passed through as received, possibly null, together with the page size and
            // index.
            Document conart = dradeTiaSes.getDptLstByMotDpt(asp_cod,dptcod,pageCount,pageIndex);
            
            // The returned document must hold ent/count with the total number of rows; a missing
            // node or non-numeric text ends in the catch.
            recordTotal = Integer.parseInt(conart.selectSingleNode("ent/count").getText());
            // Rounds the page count up. With 10 per page, 25 records give 25/10+1 = 3 pages, and
            // 20 records give 3 and then drop to 2 because 20 % 10 is 0.
            if (recordTotal != 0) pageTotal = recordTotal / pageCount + 1;
            if (recordTotal % pageCount == 0) pageTotal --;
            
            // usr_id must be in the session; toString on a missing attribute throws and is logged
            // by the catch.
            String usrid = session.getAttribute("usr_id").toString();//取用户登录编号
            
            pagecontrol.setPageControlTable(asp_cod,usrid,"a0301",pageCount,pageIndex,pageTotal,recordTotal,
                    "&act=toMan",null);
            
            //将pagecontrol生成的pageControlTable设置到request的TABLE变量中
            request.setAttribute("TABLE",pagecontrol.pageControlTable);
            
            //设置request对象的"XMLDAT"变量
            request.setAttribute("XMLDAT", conart.asXML());
            
            //重定向到响应页面
            if("doUpd".equals(act)) {
                // act still holds the value from doPost, so only a list rebuilt after doUpd uses
                // a0301_URL; an empty act, toMan, doAdd and doDel all forward to a0301_URL_mod.
                RequestDispatcher dispatcher = request.getRequestDispatcher(a0301_URL);
                dispatcher.forward(request,response);
            } else {
                RequestDispatcher dispatcher = request.getRequestDispatcher(a0301_URL_mod);
                dispatcher.forward(request,response);
            }
            
        }
        catch(Exception ex){
            // Exceptions are logged and not rethrown, so after a failure no page is forwarded.
            log.writeLog("ERROR","","","a0301","toMan()",ex.getMessage());
        }
    }
    
    /**
     * 修改单条记录的处理方法
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    private void doUpd(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        HttpSession session = request.getSession();
        
        try{
            //取单位企业编码
            String asp_cod = (String) session.getAttribute("asp_cod");
            if(asp_cod==null) asp_cod = "";
            asp_cod=asp_cod.trim();
            
            String dptadminfalg = request.getParameter("dptadminfalg");
            // Each text field defaults to an empty string, so neither updOneDtp overload receives
            // null from this method.
            if (dptadminfalg == null) dptadminfalg = "";
            //部门代码
            String id = request.getParameter("id");
            if (id == null) id = "";
            //部门名称
            String dptnam = request.getParameter("depart");
            if (dptnam == null) dptnam = "";
            //部门负责人
            String director = request.getParameter("director");
            if (director == null) director = "";
            //电话
            String phone = request.getParameter("phone");
            if (phone == null) phone = "";
            //是否启用
            String checkbox = request.getParameter("checkbox");
            // A browser sends no value for an unticked checkbox, and that case is stored as N.
            if(checkbox == null || checkbox.length() < 1) checkbox="N";
            
            //邮件(化学品管理人)
            String clientmanager = request.getParameter("clientmanager");
            if (clientmanager == null) clientmanager = "";
            //邮件管理人
            String c_mailadmin = request.getParameter("c_mailadmin");
            if (c_mailadmin == null) c_mailadmin = "";
            //传真管理人
            String c_faxadmin = request.getParameter("c_faxadmin");
            if (c_faxadmin == null) c_faxadmin = "";
            //传真号码
            String c_faxnnum = request.getParameter("c_faxnnum");
            if (c_faxnnum == null) c_faxnnum = "";
            
            
            // With dptadminfalg equal to T, only name, director, phone and the enabled flag go
            // through the six-argument overload; any other value also passes the mail, fax,
            // client-manager and fax-number fields.
            if(dptadminfalg.equals("T")) {
               dradeTiaSes.updOneDtp(asp_cod, id, dptnam, director, phone, checkbox);
            } else {
               dradeTiaSes.updOneDtp(asp_cod, id, dptnam, director, phone, checkbox, c_mailadmin, c_faxadmin, clientmanager, c_faxnnum);
            }
            
           // The list is rebuilt only after a successful update; an exception from updOneDtp skips
           // toMan and is only logged.
           toMan(request,response);
        }catch(Exception ex){
         log.writeLog("ERROR","","","a0301","doUpd()",ex.getMessage());
        }
    }
    
    /**
     * 修改单条记录的处理方法,进行跳转进行修改
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    private void toUpd(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        HttpSession session = request.getSession();
        try{
	    //获得ASP号
	    String asp_cod = (String) session.getAttribute("asp_cod");
	    if(asp_cod==null) asp_cod = "";
            asp_cod = asp_cod.trim();
            
            String dptadminfalg = request.getParameter("dptadminfalg");
            if (dptadminfalg == null) dptadminfalg = "";
            //获得部门编号
	    String dptid=request.getParameter("dptid");
	    // dptid must be present, because trim on a null value throws and the catch then logs it
	    // without forwarding.
	    Document doc = dradeTiaSes.getOneDpt(asp_cod,dptid.trim());
	    
	    //设置是否停用的选中状态
	    Element dptmrk=(Element)doc.selectSingleNode("ent/row/dptmrk");
	    // The flag in the XML is rewritten before forwarding: Y becomes checked and any other
	    // value becomes an empty string. If ent/row/dptmrk is missing, the call throws into the
	    // catch.
	    if(dptmrk.getTextTrim().equals("Y")) dptmrk.setText("checked");
	    else dptmrk.setText("");
	    
	    //设置request对象的"XMLDAT"变量
	    request.setAttribute("XMLDAT",doc.asXML());
            
            //重定向到响应页面
            if(dptadminfalg.equals("T")) {
                // A dptadminfalg of T selects a0301_upd.jsp and any other value selects
                // a0301_dpt_upd.jsp, matching the two update variants in doUpd.
                RequestDispatcher dispatcher = request.getRequestDispatcher(a0301_upd_URL);
                dispatcher.forward(request,response);
            } else {
                RequestDispatcher dispatcher = request.getRequestDispatcher(a0301_dpt_upd_URL);
                dispatcher.forward(request,response);
            }
	}catch(Exception ex){
       log.writeLog("ERROR","","","a0301","toUpd()",ex.getMessage());
	}
        
    }
    
    /**
     * 添加
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    private void doAdd(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        HttpSession session = request.getSession();
        try{
            String asp_cod = (String) session.getAttribute("asp_cod");
            if(asp_cod==null) asp_cod = "";
            asp_cod=asp_cod.trim();
            // These values reach addOneDpt as received and may be null; only mrk gets a default.
            String dptnam=request.getParameter("dptnam");
            String dptdir=request.getParameter("director");
            String phone=request.getParameter("phone");
            String mrk=request.getParameter("mrk");
            String sel=request.getParameter("sel");
            
            if(mrk==null) mrk="N";
            
            
            // The new department is added through CodSetSes rather than DradeTiaSes, with the four
            // trailing arguments passed as empty strings.
            codSetSes.addOneDpt(asp_cod, dptnam, dptdir, phone, mrk, sel,"","","","");
            
        }catch(Exception ex){
        log.writeLog("ERROR","","","a0301","doUpd()",ex.getMessage());
        }
        // toMan sits outside the try, so the list is shown whether or not the insert succeeded.
        toMan(request,response);
        
    }
    
    /**
     * 删除多条记录的处理方法
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    private void doDel(HttpServletRequest request,HttpServletResponse response)
    throws ServletException, IOException{
        HttpSession session = request.getSession();
        try{
            // flag stays Y only if every selected department is deleted.
            String flag = "Y";
            boolean b = true;
	    //获得ASP号
	    String asp_cod = (String) session.getAttribute("asp_cod");
	    if(asp_cod==null) asp_cod = "";
            asp_cod = asp_cod.trim();
	    
	    //获得多个部门号
	    String[] str_dptcod = request.getParameterValues("ichSubject");
	    // getParameterValues returns null when no box was ticked; the length read then throws, and
	    // the catch logs it without showing the list.
	    for(int i=0; i<str_dptcod.length; i++) {
		b = dradeTiaSes.delOneDpt(asp_cod,str_dptcod[i]);
		// The loop stops at the first code that delOneDpt refuses. That code is stored as
		// strdptcod and flag becomes N, while the earlier codes have already been passed to
		// delOneDpt.
		if (b == false) {
		    flag = "N";
		    request.setAttribute("strdptcod", str_dptcod[i]);
		    break;
		}
	    }
	    
	    //设置request对象的"flag"变量
	    request.setAttribute("flag", flag);
	    //设置request对象的"dptcod"变量
	    request.setAttribute("dptcod", request.getParameter("dptcod"));
	    //重定向到响应页面
	    toMan(request,response);
		
	}catch(Exception ex){
       // Failures are only logged; toMan is not reached, so nothing is forwarded.
       log.writeLog("ERROR","","","a0301","doDel()",ex.getMessage());
	}
    }
    
    public void destroy() {
    }
    
    
}
