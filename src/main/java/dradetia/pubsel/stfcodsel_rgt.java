/*
 * Servlet that loads an XML list from a remote session bean and forwards it to stfcodsel_rgt.jsp,
 * and can first run a fax or mail send for a stf number. init binds the two remote session beans
 * once. GET and POST both reach toMan, which reads the request parameters, optionally calls the
 * send methods, loads a document either for a tree root or for a hlpmrk search, and stores it with
 * the echoed parameters as request attributes before forwarding. The tree links written by
 * stfcodtree call this servlet with root set.
 */
package dradetia.pubsel;

import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import gesman.GesManSes;
import gesman.GesManSesHome;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class stfcodsel_rgt extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  Logger log =new Logger();
  private DradeTiaSes dradeTiaSes = null;
  private DradeTiaSesHome dradeTiaSesHome = null;
  private GesManSesHome gesManSesHome = null;
  private GesManSes gesManSes = null;
  private static final String stfcodsel_rgt_URL = "/pubsel/stfcodsel_rgt.jsp";
  String act=null;
  /**
   * Cached Class objects for the two home interfaces; because they are static, they are loaded by
   * name on the first init and reused by later instances.
   */
  static Class dradeTiaSesHomeClass;
  static Class gesManSesHomeClass;
  /**Initialize global variables*/
  public void init() throws ServletException {
    try {
      // Both beans are looked up in the same default JNDI context. A failed lookup or create is
      // logged and ends init with a ServletException, so the container does not put the servlet
      // into service.
      javax.naming.Context initial = new javax.naming.InitialContext();
      Object objRef = initial.lookup("DradeTiaSes");
      Object obj = objRef;
      Class clss = dradeTiaSesHomeClass;
      if (clss == null) {
        try {
          clss = Class.forName("enterepusr.DradeTiaSesHome");
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        dradeTiaSesHomeClass = clss;
      }
      // narrow turns the looked-up remote reference into the home interface, as RMI-IIOP requires
      // instead of a plain cast; create() then gives the session bean that every request uses.
      dradeTiaSesHome = (DradeTiaSesHome)PortableRemoteObject.narrow(obj, clss);
      dradeTiaSes = dradeTiaSesHome.create();
      objRef = initial.lookup("GesManSes");
      obj = objRef;
      Class clss1 = gesManSesHomeClass;
      if (clss1 == null) {
        try {
          clss1 = Class.forName("gesman.GesManSesHome");
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        gesManSesHomeClass = clss1;
      }
      gesManSesHome = (GesManSesHome)PortableRemoteObject.narrow(obj, clss1);
      gesManSes = gesManSesHome.create();
    } catch (NamingException ex) {
      log.writeLog(Logger.ERROR ,"","","stfcodsel_rgt","init()", ex.getMessage());
      throw new ServletException("------Error:stfcodsel_rgt.init():NamingException:初始化EJB出错!-----------");
    } catch (CreateException ex) {
      log.writeLog(Logger.ERROR ,"","","stfcodsel_rgt","init()", ex.getMessage());
      throw new ServletException("------Error:stfcodsel_rgt.init():CreateException:初始化EJB出错!-----------");
    } catch (RemoteException ex) {
      log.writeLog(Logger.ERROR ,"","","stfcodsel_rgt","init()", ex.getMessage());
      throw new ServletException("------Error:stfcodsel_rgt.init():RemoteException:初始化EJB出错!-----------");
    }
  }
  /**Process the HTTP Get request*/
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }
  /**Process the HTTP Post request*/
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    request.setCharacterEncoding("GBK");
    act=request.getParameter("act");
     // Every branch calls toMan, so the value of act does not change the outcome.
     if(act != null && act.length()!=0){
          if(act.equals("toMan")){
            toMan(request, response);
          }
          else{
              toMan(request, response);
          }
    }
    else{
        toMan(request, response);
    }
  }
  //Destroy the servlet
  public void destroy() {
  }
  //toMan
  private void toMan(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
      try{
      String root=request.getParameter("root");
      String hlpmrk=request.getParameter("hlpmrk");
      String flag=request.getParameter("flag");
      String stfnumber=request.getParameter("stfnumber");
      String faxnumber=request.getParameter("faxnumber");
      String faxno=request.getParameter("faxno");
      String mailfrom=request.getParameter("mailfrom");
      String gesmail=request.getParameter("gesmail");
      String stfname=request.getParameter("stfname");
      if(stfname == null) stfname = "";
      String c_filename=request.getParameter("c_filename");
      if(c_filename == null) c_filename = "";
      String c_dtl=request.getParameter("c_dtl");
      if(c_dtl == null) c_dtl = "";
      String c_subjct=request.getParameter("c_subjct");
      if(c_subjct == null) c_subjct = "";
      String c_trkdat=request.getParameter("c_trkdat");
      if(c_trkdat == null) c_trkdat = "";
      String all=request.getParameter("all");
      String excuteFlag=request.getParameter("excuteFlag");
      // A fax is sent only when excuteFlag equals Y and faxnumber is neither absent nor the
      // literal text "null". After faxDeploy, SetFlgGiveoutByStfnum is called with the same
      // stfnumber.
      if(faxnumber!=null&&!faxnumber.equals("null")&&excuteFlag!=null&&excuteFlag.equals("Y")){
          gesManSes.faxDeploy("",stfnumber,faxnumber,faxno,all,"stf");
          dradeTiaSes.SetFlgGiveoutByStfnum(stfnumber);
      }
      // This check is independent of the fax branch, so a request carrying both faxnumber and
      // mailfrom runs both sends and calls SetFlgGiveoutByStfnum twice.
      if(mailfrom!=null&&!mailfrom.equals("null")&&excuteFlag!=null&&excuteFlag.equals("Y")){
          gesManSes.mailDeploy("",stfnumber,mailfrom,gesmail,all,"stf");
          dradeTiaSes.SetFlgGiveoutByStfnum(stfnumber);
      }
      // These attributes pass the raw inputs on to the JSP; absent parameters are stored as null.
      request.setAttribute("flag",flag);
      request.setAttribute("faxnumber",faxnumber);
      request.setAttribute("mailfrom",mailfrom);
      request.setAttribute("gesmail",gesmail);
      request.setAttribute("faxno",faxno);
       // From here on root is never null, so getPrtStf always runs, with an empty root when none
       // was sent. A non-null hlpmrk then replaces that result with findPrtStfByHlpmrk.
       if(root == null || root.equals("")) root = "";
        org.dom4j.Document XMLDAT = null;
        if(root != null){
             XMLDAT = dradeTiaSes.getPrtStf("",root);
         }
            if(hlpmrk != null){
              XMLDAT = dradeTiaSes.findPrtStfByHlpmrk("",hlpmrk);
          }
       // asXML serializes the document to a string for the JSP, and after the forward the JSP
       // writes the response.
       request.setAttribute("XMLDAT",XMLDAT.asXML());
      RequestDispatcher mySelf=request.getRequestDispatcher(stfcodsel_rgt_URL);
      mySelf.forward(request, response);
      }
      catch(Exception ex){
        // Any failure, including a bean call or the forward, is only printed and logged here; no
        // error page or status is sent.
        System.out.print("-----------------"+ex.getMessage());
        log.writeLog(Logger.ERROR ,"","","stfcodsel_rgt","toMan()", ex.getMessage());
      }
  }
}
