/*
 * Serves a selection page that searches CodSetSes data either by help mark or by the reg
 * parameter. init creates one CodSetSes remote session bean through JNDI, and all requests share
 * it. GET and POST both go through doPost. No act forwards an empty ent/row XML document to the
 * JSP, act=doMan runs doMan, which forwards the lookup result under the XMLDAT request attribute,
 * and any other act raises a ServletException.
 */
package belvemex.pubsel;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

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

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class splcodsel_rgt extends HttpServlet {
    
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    
    Logger log = new Logger();
    
    private CodSetSes codSetSes = null;
    private CodSetSesHome codSetSesHome = null;
    
    /**
     * doPost sets this from the act parameter of each request before dispatching.
     */
    String act = null;
    
    //转向路径
    private static final String splcodsel_rgt_URL = "/pubsel/splcodsel_rgt.jsp";
    
    /**
     * doMan refills reg from the request parameter of the same name on every call.
     */
    private String reg = null; //货号
    private String clsnum = null;//商品号
    
    
    /**
     * 初始化方法,获取EJB会话对象的句柄
     */
    public void init() throws ServletException {
        // The bean is created once per servlet instance; a naming, creation or remote failure is
        // logged and rethrown as a ServletException, so the servlet is not put into service.
        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("CodSetSes");
            codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(objref,CodSetSesHome.class);
            
            codSetSes = codSetSesHome.create();
        } catch (NamingException ex) {
            log.writeLog(Logger.ERROR, "", "", "splcodsel_rgt", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_splcodsel_rgt.init():NamingException:初始化EJB出错!-----------");
        } catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "", "splcodsel_rgt", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_oocodsel.init():CreateException:初始化EJB出错!-----------");
        } catch (RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "", "splcodsel_rgt", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_oocodsel.init():RemoteException:初始化EJB出错!-----------");
        }
    }
    
    public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
        response.setContentType(CONTENT_TYPE);
        doPost(request,response);
    }
    
    /**
     * 请求的分发处理方法
     * @param request,HttpServletRequest
     * @param response,HttpServletResponse
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException{
        response.setContentType( CONTENT_TYPE );
        // The encoding must be set before any getParameter call, or the GBK form data would
        // already be decoded with the container's default charset.
        request.setCharacterEncoding("GBK");
        
        act = request.getParameter("act");
        if ( act == null || act.length() == 0 ){
            //初始转向
            Document doc = DocumentHelper.createDocument();
            // First display gets a well-formed XMLDAT with one empty row element and no data.
            Element root = doc.addElement("ent").addElement("row");
            request.setAttribute("XMLDAT", doc.asXML());
            RequestDispatcher dispatcher = request.getRequestDispatcher(splcodsel_rgt_URL);
            dispatcher.forward(request,response);
        }
        else if ( act.equals("doMan") ){
            //细明处理方法
            doMan(request,response);
        }
        else{
            throw new ServletException("--------Error:splcodsel_rgt.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }
    
    
    /*
     *专业分词的多条记录操作
     */
    private void doMan(HttpServletRequest request,HttpServletResponse response)
    throws IOException,ServletException{
        try{    
	//获得参数
        Document doc= null;
        reg=request.getParameter("reg"); //表单提交的参数
        String hlpmrk=request.getParameter("hlpmrk");
        
          // When both hlpmrk and reg are filled, the reg lookup runs second and its document
          // replaces the help-mark result.
          if (hlpmrk != null && !hlpmrk.equals("")){
              doc = codSetSes.getSplCodByHlpmrk(hlpmrk);
          }
          if(reg!=null && !reg.equals("")){
            doc = codSetSes.getPrtSplCodForSel(reg);
          }
          // With neither parameter filled, doc is still null here, so asXML throws and the request
          // ends in the catch below without a forward.
          request.setAttribute("XMLDAT", doc.asXML());
          RequestDispatcher dispatcher = request.getRequestDispatcher(splcodsel_rgt_URL);
          dispatcher.forward(request,response);
	}catch(Exception ex){
        // Lookup and forward failures are logged with the exception message only and are not
        // rethrown to the container.
        log.writeLog(Logger.ERROR,"","","splcodsel_rgt","doMan()",ex.getMessage());
	}
    }
    
    
    
    public void destroy() {
    }
}
