/*
 * Serves the D0353 search page. After the RgtMod permission check, act chooses between forwarding
 * to the main JSP and running a search. The search uses splnum, purmannam and an optional start
 * and stop date, and FndMngSes returns the result as a dom4j Document whose XML goes to the lower
 * JSP in the XMLDAT attribute. init creates one FndMngSes session, and every request on this
 * servlet instance uses it. doGet and doPost share one path.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import fndmng.FndMngSes;
import fndmng.FndMngSesHome;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class d0353 extends HttpServlet {
    private final static String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    private FndMngSes fndMngSes=null;
    private FndMngSesHome fndMngSesHome=null;
    String act = null;
    private final static String d0353_URL="../module/d0353.jsp";
    private final static String d0353_btmifr_URL="../module/d0353_btmifr.jsp";

    private String splnum=null;
    private String purmannam=null;
    private String strdat_old=null;
    private String stpdat_old=null;

    /**
     * Creates the session through JNDI and RMI-IIOP narrowing. Each lookup, create or remote
     * failure is logged and turned into ServletException, so the servlet is not put into service
     * without it.
     */
    public void init() throws ServletException {
        try{
             Context initial = new InitialContext();
             Object objref = initial.lookup("FndMngSes");
             fndMngSesHome = (FndMngSesHome)PortableRemoteObject.narrow(objref, FndMngSesHome.class);
             fndMngSes = fndMngSesHome.create();
        }catch ( NamingException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0353","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0353.init():NamingException:初始化EJB出错!-----------");
        }catch ( CreateException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0353","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0353.init():CreateException:初始化EJB出错!-----------");
        }catch ( RemoteException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0353","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0353.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        doPost(request,response);
    }

     public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // Set before any getParameter call so the UTF-8 form values decode correctly.
        request.setCharacterEncoding ( "UTF-8" );
        this.act = request.getParameter("act");

        //验证权限控制
        String mod_id = "D0353";
        if (!RgtMod.havPrm(request,mod_id)){
            try{
               // Sends the user to the module's RgtMod target URL, with the session name and
               // URL-encoded value as the only query parameter.
               response.sendRedirect( RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
               return;
            }catch(Exception e){
               this.log.writeLog(Logger.ERROR,"","","d0353","doPost()",e.getMessage());
            }
            return;
        };

        // A request without act shows the lower JSP with a document of root ent and one empty row
        // element.
        if ((act == null)||(act.length()==0)) {
             Document doc = DocumentHelper.createDocument();
             Element root = doc.addElement("ent");
             Element row = root.addElement("row");
             request.setAttribute("XMLDAT", doc.asXML());
             request.getRequestDispatcher(d0353_btmifr_URL).forward(request,response);
             return;
        }else if(this.act.equals("toMan")) {
             this.toMan(request,response);
        }else if(this.act.equals("toBtmifr")) {
             this.toBtmifr(request,response);
        }else if(this.act.equals("doUpd")) {
             this.doUpd(request,response);
        }
        else {
             throw new ServletException ("--------Error:d0353.doPost():指定的重定向标志值(act)有错,请在toMan,doUpd,toBtmifr中选择一个-----------");
        }
    }

    private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        request.getRequestDispatcher(d0353_URL).forward(request,response);
    }

    private void toBtmifr(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        try{
            this.splnum = request.getParameter("splnum");
            this.purmannam = request.getParameter("purmannam");
            this.strdat_old = request.getParameter("strdat");
            java.sql.Timestamp strdat_new;
            // An empty field means no bound for that side of the range and is passed on as null. A
            // missing strdat parameter is null, so equals throws NullPointerException, which the
            // catch below only logs.
            if (strdat_old.equals("")){
                strdat_new = null;
            }else{
                // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f], so a day such as
                // yyyy-mm-dd becomes yyyy-mm-dd 00:00:00.0, midnight at the start of that day. Any
                // other input format throws IllegalArgumentException.
                String strdat = strdat_old+" 00:00:00.0";
                strdat_new = Timestamp.valueOf(strdat);
            }
            this.stpdat_old = request.getParameter("stpdat");
            java.sql.Timestamp stpdat_new;
            if (stpdat_old.equals("")){
                stpdat_new = null;
            }else{
                // The stop date gets the same midnight time as the start date, which is the first
                // instant of its day.
                String stpdat = stpdat_old+" 00:00:00.0";
                stpdat_new = Timestamp.valueOf(stpdat);
            }

            // The search takes splnum and purmannam as sent, with either date possibly null.
            // Failures here or in the forward are logged and leave the response without a page.
            Document doc = fndMngSes.getSomShdPayFndCalDtaViaCnd(splnum,purmannam,strdat_new,stpdat_new);
            request.setAttribute("XMLDAT", doc.asXML());
            request.getRequestDispatcher(d0353_btmifr_URL).forward(request,response);
        }catch(Exception ex){
            this.log.writeLog(Logger.ERROR,"","","d0353","toBtmifr()",ex.getMessage());
        }
    }

    private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }
    public void destroy() {
    }
}
