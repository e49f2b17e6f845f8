/*
 * Serves the list and edit pages for ticket print settings through a remote session bean that init
 * obtains once. Every request goes to doPost, which picks toMan, toUpd or doUpd from the act
 * parameter. toMan and toUpd load XML from the bean and forward it to a JSP as the XMLDAT
 * attribute. doUpd writes one record and then reruns toMan so the list page shows the result. The
 * bean reference and the form-value fields are instance fields, so every request this servlet
 * object handles reads and writes the same ones.
 */
package belvemex.ep;

import common.log.Logger;

import entereppub.TrkPrtSes;
import entereppub.TrkPrtSesHome;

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

import org.dom4j.Document;

public class tktprtset extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    Logger log = new Logger();
    /**
     * Created once in init and then used by every handler for all requests.
     */
    private TrkPrtSes trkPrtSes = null;
    private TrkPrtSesHome trkPrtSesHome = null;
    /**
     * Holds the act value of the latest request; as an instance field it is shared by all requests
     * this servlet object serves.
     */
    String act = null;
    private static final String tktprtset_URL = "../ep/tktprtset.jsp";
    private static final String tktprtset_upd_URL="../ep/tktprtset_upd.jsp";
    //工艺变量
    String tktnum=null;
    String tktnam=null;
    String tktrow=null;
    String tktmod=null;
    String nstmrk=null;
    String rowcol=null;
	public void init() throws ServletException {
        try {
            Context initial = new InitialContext();
            // Looks up the bean's home under the JNDI name TrkPrtSes; the narrow call is the
            // RMI-IIOP way to cast the remote reference to TrkPrtSesHome.
            Object objref = initial.lookup("TrkPrtSes");
            trkPrtSesHome =
                    (TrkPrtSesHome) PortableRemoteObject.narrow(objref,
                    TrkPrtSesHome.class);
            trkPrtSes = trkPrtSesHome.create();
        } catch (NamingException ex) {
            // Each lookup or create failure is logged and rethrown as ServletException, so the
            // container does not put the servlet into service.
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_tktprtset.init():NamingException:初始化EJB出错!-----------");
        } catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_tktprtset.init():CreateException:初始化EJB出错!-----------");
        } catch (RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_tktprtset.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
           ServletException {
        response.setContentType(CONTENT_TYPE);
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
           ServletException {
        response.setContentType(CONTENT_TYPE);
        // GBK decoding must be set before the first getParameter call, or the parameters are
        // already decoded with the default charset.
        request.setCharacterEncoding("GBK");
        act = request.getParameter("act");
        // A missing or empty act, or any value other than the three handled below, ends the
        // request with a ServletException.
        if (act == null || act.length() == 0) {
            throw new ServletException("--------Error:tktprtset.doPost():请指定重定向标志值(act)-----------");
        } else if (act.equals("toMan")) {
            toMan(request, response);
        } else if (act.equals("toUpd")) {
            toUpd(request, response);
        } else if (act.equals("doUpd")) {
            doUpd(request, response);
        } else {
            throw new ServletException("--------Error:tktprtset.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }

    //查询显示所有票据打印设置
    private void toMan(HttpServletRequest request, HttpServletResponse response) throws IOException,
           ServletException {
        try {
            // Any failure here, including a failed forward, is only logged, so nothing is written
            // to the response.
            Document doc = trkPrtSes.getAllTktPrtSet();
            request.setAttribute("XMLDAT", doc.asXML());
            request.getRequestDispatcher(tktprtset_URL).forward(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "toMan()", ex.getMessage());
        }
    }

    private void toUpd(HttpServletRequest request, HttpServletResponse response) throws IOException,
           ServletException {
        try {
        	tktnum=request.getParameter("tktnum");
            request.setAttribute("tktnum", tktnum);
            Document oneTktPrt=trkPrtSes.getOneTktPrtSet(tktnum);
            // The nstmrk flag is rewritten in place before the XML is serialized: T becomes
            // checked and any other value becomes empty. If the ent/row/nstmrk node is absent,
            // selectSingleNode returns null, the NullPointerException is logged in the catch and
            // no page is forwarded.
            if(oneTktPrt.selectSingleNode("ent/row/nstmrk").getText().equals("T")){
                oneTktPrt.selectSingleNode("ent/row/nstmrk").setText("checked");
            }else{
            	oneTktPrt.selectSingleNode("ent/row/nstmrk").setText("");
            }
            request.setAttribute("XMLDAT", oneTktPrt.asXML());
            request.getRequestDispatcher(tktprtset_upd_URL).forward(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "toUpd()", ex.getMessage());
        }
    }

    private void doUpd(HttpServletRequest request, HttpServletResponse response) throws IOException,
           ServletException {
        try {
            tktnum=request.getParameter("tktnum");
            tktnam=request.getParameter("tktnam");
            tktrow=request.getParameter("tktrow");
            tktmod=request.getParameter("tktmod");
            nstmrk=request.getParameter("nstmrk");
            // A missing or empty nstmrk, as when a form checkbox is left unchecked and sends
            // nothing, is stored as F.
            if(null==nstmrk||nstmrk.length()<1){
            	nstmrk="F";
            }
            rowcol=request.getParameter("rowcol");
            trkPrtSes.updOneTktPrtSet(tktnum,tktnam,tktrow,tktmod,nstmrk,rowcol);
            // After the update the list page is rebuilt through toMan; if the update throws, toMan
            // is skipped and the error is only logged.
            toMan(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "tktprtset", "doUpd()", ex.getMessage());
        }
    }

    public void destroy() {
    }
}
