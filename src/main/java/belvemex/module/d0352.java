/*
 * Serves the D0352 page. After a permission check through RgtMod, the act parameter chooses one of
 * three paths: forward to the main JSP, load the data for one splnum into the lower JSP, or save
 * edited nowpayfnd amounts and then reload that data. init creates one FndMngSes session, and
 * every request on this servlet instance uses it. The dom4j Documents it returns reach the JSP as
 * XML text in the XMLDAT request attribute. doGet and doPost share one path, and doUpd ends by
 * calling toBtmifr, so a save request must carry splnum as well as the row arrays.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import fndmng.FndMngSes;
import fndmng.FndMngSesHome;

import java.io.IOException;
import java.net.URLEncoder;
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

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class d0352 extends HttpServlet {
    private final static String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    private FndMngSes fndMngSes=null;
    private FndMngSesHome fndMngSesHome=null;
    String act = null;
    private final static String d0352_URL="../module/d0352.jsp";
    private final static String d0352_btmifr_URL="../module/d0352_btmifr.jsp";

    /**
     * These hold values read from the current request in toBtmifr and doUpd, and they are read
     * back within the same call.
     */
    private String splnum=null;
    private String[] sernum;
    private String[] nowpayfnd_old;
    private String[] ivcnum;
    private String opr = null;
    private String[] not;

    /**
     * Looks up the FndMngSes home through JNDI, narrows it for RMI-IIOP and creates the session. A
     * naming, create or remote failure is logged and rethrown as ServletException, so the
     * container does not put the servlet into service without a session.
     */
    public void init() throws ServletException {
        try{
             Context initial = new InitialContext();
             Object objref = initial.lookup("FndMngSes");
             fndMngSesHome = (FndMngSesHome)PortableRemoteObject.narrow(objref, FndMngSesHome.class);
             fndMngSes = fndMngSesHome.create();
        }catch ( NamingException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0352","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0352.init():NamingException:初始化EJB出错!-----------");
        }catch ( CreateException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0352","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0352.init():CreateException:初始化EJB出错!-----------");
        }catch ( RemoteException ex ){
             this.log.writeLog(Logger.ERROR,"","","d0352","init()",ex.getMessage());
             throw new ServletException ("------Error:Ser_d0352.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        doPost(request,response);
    }

     public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // The encoding must be set before the first getParameter call, or the UTF-8 form values
        // would be decoded with the container default.
        request.setCharacterEncoding ( "UTF-8" );
        this.act = request.getParameter("act");
        //验证权限控制
        String mod_id = "D0352";
        if (!RgtMod.havPrm(request,mod_id)){
            try{
               // The redirect target is built as getToUrl + "?" + getSesNam + "=" + the
               // URL-encoded getSesVal for this module id. The one-argument URLEncoder.encode uses
               // the platform default charset.
               response.sendRedirect( RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
               return;
            }catch(Exception e){
               this.log.writeLog(Logger.ERROR,"","","d0352","doPost()",e.getMessage());
            }
            // Reached when sendRedirect or the RgtMod calls throw: the error is logged and the
            // request ends with no redirect and no forward.
            return;
        };

        // With no act, the lower JSP gets a document holding root element ent with a single empty
        // row element.
        if ((act == null)||(act.length()==0)) {
             Document doc = DocumentHelper.createDocument();
             Element root = doc.addElement("ent");
             Element row = root.addElement("row");
             request.setAttribute("XMLDAT", doc.asXML());
             request.getRequestDispatcher(d0352_btmifr_URL).forward(request,response);
             return;
        }else if(this.act.equals("toMan")) {
             this.toMan(request,response);
        }else if(this.act.equals("toBtmifr")) {
             this.toBtmifr(request,response);
        }else if(this.act.equals("doUpd")) {
             this.doUpd(request,response);
        }
        else {
             // Any act value other than the three names above, including one differing only in
             // case, fails the request.
             throw new ServletException ("--------Error:d0352.doPost():指定的重定向标志值(act)有错,请在toMan,doUpd,toBtmifr中选择一个-----------");
        }
    }

    private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        request.getRequestDispatcher(d0352_URL).forward(request,response);
    }

    private void toBtmifr(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        try{
            this.splnum = request.getParameter("splnum");
            // FndMngSes builds the document for this splnum, and its XML is what the lower JSP
            // renders. Any exception here, including a failed forward, is only logged, so the
            // client gets no page.
            Document doc = fndMngSes.getPrtShdPayFndViaSpl(splnum);
            request.setAttribute("XMLDAT", doc.asXML());
            request.getRequestDispatcher(d0352_btmifr_URL).forward(request,response);
        }catch(Exception ex){
            this.log.writeLog(Logger.ERROR,"","","d0352","toBtmifr()",ex.getMessage());
        }
    }

    private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
         try {
             this.sernum = request.getParameterValues("sernum");
             // nowpayfnd sets the row count, and sernum, ivcnum and not are indexed in step with
             // it. A missing nowpayfnd throws NullPointerException, and a shorter parallel array
             // throws ArrayIndexOutOfBoundsException. Both are caught below after the earlier rows
             // were already saved.
             int len = request.getParameterValues("nowpayfnd").length;
             this.nowpayfnd_old = request.getParameterValues("nowpayfnd");
             this.ivcnum = request.getParameterValues("ivcnum");
             this.opr = "sysopr";
             this.not = request.getParameterValues("not");
             for ( int i=0 ;i<len ; i++){
                 // Blank amounts are skipped. For example, nowpayfnd = ["12.5", ""] updates only
                 // row 0 with 12.5. A non-numeric amount makes Double.valueOf throw
                 // NumberFormatException and stops the loop at that row.
                 if (!nowpayfnd_old[i].equals("")){
                     fndMngSes.updSomShdPayFndEnl(sernum[i],Double.valueOf(nowpayfnd_old[i]),ivcnum[i],opr,not[i]);
                 }
             };
             // Re-reads splnum from the same request and forwards the refreshed data, so the page
             // shows the amounts just saved.
             this.toBtmifr(request,response);
             return;
         }catch(Exception ex) {
             this.log.writeLog(Logger.ERROR,"","","d0352","doUpd()",ex.getMessage());
         }
    }
    public void destroy() {
    }
}
