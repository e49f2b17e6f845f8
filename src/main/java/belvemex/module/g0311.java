/*
 * Servlet that first checks the caller's rights for module "G0311" and then branches on the "act"
 * request parameter. "toMan" forwards to a JSP page. "toInnUpd" loads one issnum record through
 * the remote IssMngSes bean and writes its rows as an XML data island for a parent frame. "toUpd"
 * gathers header fields and parallel item arrays from the request, saves them through the same
 * bean, and reports the result to the parent frame. init() looks up and creates both remote beans
 * once, and the request methods reuse them. The act and session fields are overwritten by every
 * doPost call.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import lorronor.dat.Dat;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import recissinv.IssMngSes;
import recissinv.IssMngSesHome;

public class g0311 extends HttpServlet {



    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();

    /**
     * Remote IssMngSes instance created once in init(); toInnUpd uses it to fetch a record, and
     * toUpd uses it for the existence check and the save.
     */
    private IssMngSes issMngSes = null;
    private IssMngSesHome issMngSesHome = null;

    /**
     * Home and remote OptSesEJB objects are created in init(), and setService is called once there
     * with three empty strings.
     */
    private OptSesEJBHome optSesEJBHome;
    private OptSesEJB optSesEJB;


    private Dat dat = new Dat();

    /**
     * Instance field rather than local variable, so each doPost overwrites it for every request
     * handled by this servlet instance.
     */
    String act = null;


    private final static String g0311_URL = "../module/g0311.jsp";
    private final static String a0316_upd_URL = "../module/g0311_upd.jsp";

    /**
     * Set by doPost on each request; toUpd reads "stfnam" from it and writes the warehouse number
     * and name into it.
     */
    HttpSession session = null;

    /**
     * Static caches for the home interface classes, loaded on the first init() and reused by later
     * instances.
     */
    static Class issMngSesHomeClass;
    static Class optSesEJBHomeClass;


    public void init() throws ServletException {

        try {
            // Each bean is found by its JNDI name in the default initial context.
            Context initial = new InitialContext();
            Object objref = initial.lookup("IssMngSes");
                

            // The ClassNotFoundException is rethrown as NoClassDefFoundError, which is an Error,
            // so the catch(Exception) below does not catch it.
            if (issMngSesHomeClass == null) try {
                issMngSesHomeClass = Class.forName("recissinv.IssMngSesHome");
            } catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage());}
            // The lookup result must be narrowed before the cast, because with RMI-IIOP a plain
            // cast of the stub can fail.
            Object o = PortableRemoteObject.narrow(objref, issMngSesHomeClass);
            issMngSesHome = (IssMngSesHome)o;
            // create() returns the remote session object that this servlet keeps and uses for its
            // whole life.
            issMngSes = issMngSesHome.create();

            Object objref1 = initial.lookup("OptSesEJB");
            

            if (optSesEJBHomeClass == null) try {
                optSesEJBHomeClass = Class.forName("enterepknl.OptSesEJBHome");
            } catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage());}
            Object o1 = PortableRemoteObject.narrow(objref1, optSesEJBHomeClass);
            optSesEJBHome = (OptSesEJBHome)o1;
            optSesEJB=optSesEJBHome.create();
            optSesEJB.setService("","","");
        } catch (Exception ex) {
            // A failure in either lookup or create is logged and then rethrown as
            // ServletException, so init() fails instead of leaving the bean fields null.
            log.writeLog(Logger.ERROR, "", "","g0311", "init()", ex.getMessage());
            throw new ServletException("----Error:g0311.init():ClassCast:" +
                                       "初始化EJB出错!---" + ex.getMessage());
        }
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
            IOException {
        // Sets the content type and hands over to doPost, so GET and POST behave the same.
        response.setContentType("text/html; charset=UTF-8");
        doPost(request, response);
        
       
        
    }

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // getSession(true) creates a session when the request has none, so the field is never null
        // after this line.
        session = request.getSession(true);
        response.setContentType("text/html; charset=UTF-8");
        // The encoding must be set before the first getParameter call, or parameters are decoded
        // with the container default.
        request.setCharacterEncoding("UTF-8");
       
       
        
        
        act = request.getParameter("act");
        
        String mod_id="G0311";        
        // When the permission check fails, the client is redirected to the URL given by RgtMod,
        // with one query pair name=encodedValue. A failed redirect is only logged, and the method
        // returns either way without dispatching.
        if(! RgtMod.havPrm(request,mod_id))
        {
            try{
             response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)
                            +"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            }
            catch(Exception e)
            {
                log.writeLog(Logger.ERROR, "", "","g0311", "doPost()", e.getMessage());
            }
 
            return;
         }
         
        
        
        // A missing or empty act, or any value other than the three handled below, ends in a
        // ServletException.
        if (act == null || act.length() == 0) {
            throw new ServletException("--------Error:g0311.doPost():请指定重定向标志值(act)-----------");
        } else {
            if (act.equals("toMan")) {
                
                toMan(request, response);
            } else {
                if (act.equals("toUpd")) {
                    toUpd(request, response);
                } else {
                    if (act.equals("toInnUpd")) {
                        
                        toInnUpd(request, response);

                    } else {
                        throw new ServletException(
                                "--------Error:a0316.doPost():指定的重定向标志值(act)有错,请在toMan,toInnIfr,toUpd中选择一个-----------");
                    }
                }
            }
        }
    }

    private void toMan(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
    {
         // Plain server-side forward; the browser URL stays on this servlet.
         request.getRequestDispatcher(g0311_URL).forward(request, response);
         
        
         
         
    }

    // Escapes a value for use inside a double-quoted attribute
    private static String escAttr(String s)
    {
        // A null input gives null, which string concatenation later prints as the text "null".
        if (s == null)
            return null;
        // "&" is replaced first so the entities added by later replacements are not escaped again.
        // For example, a<b&" becomes a&lt;b&amp;&quot;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private void toInnUpd(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
    {
        try
        {
            // Passed to the bean unchanged, including null when the parameter is absent.
            String issnum=request.getParameter("issnum");
            
            Document doc=issMngSes.getOneIssnum(issnum);
            
        response.setContentType("text/html; charset=UTF-8");     
 
        PrintWriter out = response.getWriter();
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE>Request Headers</TITLE>");
        out.println("</HEAD>");
        // The parent frame's xml_ready() is called only after the whole page, including the data
        // island below, has loaded.
        out.println("<BODY onLoad=\"parent.xml_ready()\">");
        // Hidden form that posts back to this servlet with act=toUpd, carrying a single fixed
        // field.
        out.println("<form name=\"form1\" action=\"../belvemex/g0311?act=toUpd\" method=\"post\"><input name=\"num\" type=\"text\" value=\"hell\" ></form>");
        

        out.println("<xml id=\"xmlUnit\">");
        out.println("<units>");

        // Each "row" child of the root becomes one self-closing unit element with the row's fields
        // as escaped attributes.
        Element e = doc.getRootElement();
        Iterator it = e.elementIterator("row");
        while (it.hasNext())
        {
            Element esub = (Element)it.next();
            // Most children are read without a null check. If one is missing, getText throws a
            // NullPointerException, which is caught below and leaves the page cut off mid-output.
            Element issnumw = esub.element("issnum");
            out.print(" <unit issnum=\"" +escAttr(issnumw.getText()) + "\" ");

            out.print(" salordnum=\"" +escAttr(esub.element("salordnum").getText()) + "\" ");

            out.print(" goonum=\"" +escAttr(esub.element("goonum").getText()) + "\" ");

            Element goonamw = esub.element("goonam");
            out.print(" goonam=\"" +escAttr(goonamw.getText()) + "\" ");

            Element goodesw = esub.element("goodes");
            out.print(" goodes=\"" +escAttr(goodesw.getText()) + "\" ");

            Element clsnumw = esub.element("clsnum");
            out.print(" clsnum=\"" +escAttr(clsnumw.getText()) + "\" ");

            // othunt is always written empty; it is not read from the row.
            out.print(" othunt=\"\" ");

            Element basuntw = esub.element("basunt");
            // basunt and basqty are the only children allowed to be absent; they then become empty
            // attributes.
            if (basuntw==null)
                out.print(" basunt=\"\" ");
            else
                out.print(" basunt=\"" +escAttr(basuntw.getText()) + "\" ");

            Element basqtyw = esub.element("basqty");
            if (basqtyw==null)
                out.print(" basqty=\"\" ");
            else
                out.print(" basqty=\"" +escAttr(basqtyw.getText()) + "\" ");
            Element issamtw = esub.element("issamt");
            out.print(" issamt=\"" +escAttr(issamtw.getText()) + "\" ");

            Element reaqtyw = esub.element("reaqty");
            out.print(" reaqty=\"" +escAttr(reaqtyw.getText()) + "\" ");
            
            Element  otherunit = esub.element("otherunit");
            out.print(" otherunit=\"" +escAttr(otherunit.getText()) + "\" ");
            
            Element otherqty = esub.element("otherqty");
            out.print(" otherqty=\"" +escAttr(otherqty.getText()) + "\" ");
            
            Element basqty1 = esub.element("basqty1");
            out.print(" basqty1=\"" +escAttr(basqty1.getText()) + "\" ");
            
            Element isspri = esub.element("isspri");
            out.print(" isspri=\"" +escAttr(isspri.getText()) + "\" ");
            
            Element   c_not = esub.element("not");
            out.print(" not=\"" +escAttr(c_not.getText()) + "\" ");
            
            out.println("/>");
            
            
        }
        // Closes the data island and the page; the lowercase closing tags match the uppercase
        // opening ones case-insensitively in HTML.
        out.println("</units></xml></body></html>");


        }catch(Exception ex)
        {
            // Errors are printed and logged but not rethrown, so the client gets whatever was
            // already written, or an empty response.
            System.out.println("g0311-->toInnUpd()---:"+ex.getMessage());
           log.writeLog(Logger.ERROR, "", "","g0311", "toInnUpd()", ex.getMessage());
        }
        
    }

    private void toUpd(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException
    {
        String ss1;
        try
        {
            
            String c_issnum = request.getParameter("issnum");//出库单号
            // Without issnum the value "0" is used for both the existence check and the save.
            if (c_issnum == null)
                c_issnum = "0"; //出库单号

            String c_usedirnum = request.getParameter("spcode");
            String c_usedirnam = request.getParameter("spname");
            String makdat = request.getParameter("makdat");

            java.sql.Date c_makdat = Dat.strToDat(makdat);
            String issdat = request.getParameter("issdat");

            java.sql.Date c_issdat = Dat.strToDat(issdat);
            String c_gisnum = request.getParameter("gisnum");
            // Expected to hold "number,name". A null value fails at split, and a value with no
            // comma fails when reading wahParts[1]; both are caught by the outer catch and nothing
            // is written.
            String c_wahnam = request.getParameter("G0311wahNunNam");
            System.out.println("G0311wahNunNam=" + c_gisnum);

            String c_splnum=request.getParameter("c_splnum");
            if(c_splnum ==null)
                c_splnum="";
            String c_splname=request.getParameter("c_splname");
            if(c_splname==null)
                c_splname="";

            String c_billtype=request.getParameter("billtype");
            if (c_billtype==null)
                c_billtype="";
            String c_salordnum=request.getParameter("c_salordnum");
            if(c_salordnum==null)
                c_salordnum="";

            String status=request.getParameter("status");
            if(status==null)
                status="";
            // Only the trimmed value "upd" has an effect, and only when the issnum already exists.
            String  actflag=request.getParameter("actflag");
            if(actflag==null)
                actflag="";
            else
                actflag=actflag.trim();


            // "number,name" pair of the warehouse
            String[] wahParts = c_wahnam.split(",");
            String G0311wahNum = wahParts[0];
            String G0311wahNam = wahParts[1];

            // The chosen warehouse number and name are kept in the session, where they outlive
            // this request.
            this.session.setAttribute("G0311wahNum", G0311wahNum);
            this.session.setAttribute("G0311wahNam", G0311wahNam);
            c_wahnam=G0311wahNam;
            String c_wahnum=G0311wahNum;

            String c_usedptnum = request.getParameter("usedptnum");
            if (c_usedptnum == null)
                c_usedptnum = "";

            String c_usedptnam = request.getParameter("usedptnam");
            if (c_usedptnam == null)
                c_usedptnam = "";
            String c_apppsn = request.getParameter("apppsn");
            String c_usepsn = request.getParameter("usepsn");
            String c_wahpsn = request.getParameter("wahpsn");

            String c_issmrk = request.getParameter("issmrk");

            // Requires a "stfnam" session attribute; without it a NullPointerException ends the
            // method before any output.
            String c_opr = this.session.getAttribute("stfnam").toString().trim();
            
            // The item arrays are parallel by index, and goocod sets the row count. Any array
            // shorter than goocod, or missing, throws an exception and nothing is saved.
            String[] c_purnum = request.getParameterValues("purnum"); //申购单号

            String[] c_goonum = request.getParameterValues("goocod"); //货号编号
            String[] c_goonam = request.getParameterValues("goonam"); //货名
            String[] c_goodes = request.getParameterValues("goodes"); // 规格
            String[] c_reaqty = request.getParameterValues("reaqty"); //实收数
            String[] c_basunt = request.getParameterValues("basunt"); // 计量单位
            String[] c_ivcpri = request.getParameterValues("purpri"); //单价
            String[] c_ivcamt = request.getParameterValues("ivcamt"); //金额
            String[] proSub = request.getParameterValues("proSub");// 备注
            String[] c_clsnum = request.getParameterValues("clsnum");//分类

            String[] c_not = request.getParameterValues("not");//备注

            String[] otherunit = request.getParameterValues("otherunit");
            String[] otherqty = request.getParameterValues("otherqty");

            // Flattened to 13 values per row in a fixed order, so row i starts at index 13*i. For
            // example, 2 rows give 26 entries, and the second row's clsnum is at index 13+9=22.
            Vector proMSN = new Vector();

            for (int i = 0; i < c_goonum.length; i++)
            {
                proMSN.add(c_goonum[i]); //货号
                proMSN.add(c_goonam[i]); //货名
                proMSN.add(c_goodes[i]); //规格
                proMSN.add(c_reaqty[i]);//数量
                proMSN.add(c_basunt[i]); //计量单位
                proMSN.add(c_ivcpri[i]);//单价
                proMSN.add(c_ivcamt[i]);//金额
                proMSN.add(c_purnum[i]);//申购单号
                proMSN.add(proSub[i]);//备注
                proMSN.add(c_clsnum[i].trim());//类别
                proMSN.add(c_not[i]);
                proMSN.add(otherunit[i]);
                proMSN.add(otherqty[i]);
            }
            String strExistissnum = "N";
            // The bean's reply is trimmed and compared with "N". "N" saves a new record. Any other
            // reply saves only when actflag is "upd"; otherwise the save is skipped and a message
            // is returned instead.
            strExistissnum=issMngSes.getExistIssnum(c_issnum);
            strExistissnum=strExistissnum.trim();
            ss1="";
            System.out.println("status:"+status);
            if(strExistissnum.equals("N")){
                System.out.println("增加领用出库:"+status);
                    ss1 = issMngSes.addOrrUpdSomUseIss(c_issnum, c_wahnum, c_usedirnum, c_usedirnam, c_makdat, c_issdat,c_gisnum, c_wahnam, c_usedptnum, c_usedptnam, c_apppsn, c_usepsn, c_wahpsn, c_opr, c_issmrk,c_splnum, c_splname, c_salordnum, c_billtype, proMSN,status);
                
            } else if("upd".equals(actflag)) {
                System.out.println("修改领用出库状态:"+status);
                ss1 = issMngSes.addOrrUpdSomUseIss(c_issnum, c_wahnum, c_usedirnum, c_usedirnam, c_makdat, c_issdat,c_gisnum, c_wahnam, c_usedptnum, c_usedptnam, c_apppsn, c_usepsn, c_wahpsn, c_opr, c_issmrk,c_splnum, c_splname, c_salordnum, c_billtype, proMSN,status);
                
            } else {
                ss1="该领用单号已存在！";
            }

            // This reply is declared as gb2312, unlike the UTF-8 used by the other responses.
            response.setContentType("text/html; charset=gb2312");
            PrintWriter out = response.getWriter();
            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("<TITLE>Request Headers</TITLE>");
            out.println("</HEAD>");
            
            // On load the page calls the parent's chgMSN(), which can read the result text,
            // escaped, from the input named "tn".
            out.println("<BODY onLoad=\"parent.chgMSN()\">Helllo");
            out.println("<input type=\"text\" name=\"tn\" value=\""+escAttr(ss1)+"\">");
           
            out.println("</body></html>");
        }catch(Exception ex)
        {
            // As in toInnUpd, failures are only logged, so the parent frame gets no tn field and
            // no chgMSN call.
            System.out.println("g0311-->toUpd()---:"+ex.getMessage());
           log.writeLog(Logger.ERROR, "", "","g0311", "toUpd()", ex.getMessage());
        }
    }

    /**
     * Releases nothing; the remote bean references are kept until the servlet instance is
     * discarded.
     */
    public void destroy() {
    }

}
