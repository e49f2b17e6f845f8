/*
 * Records entries through the FndMngSes bean and shows the bean's XML result, after checking
 * permission for module "D0301". doPost redirects when the check fails and otherwise requires an
 * "act" of "toMan" or "doAdd". doAdd reads parallel arrays of form values, one index per row. It
 * saves every row whose nowrecfnd is not empty, then calls toMan to redisplay the XML data.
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
import javax.servlet.http.HttpSession;

import org.dom4j.Document;

public class d0301 extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log = new Logger();
  private FndMngSes fndMngSes = null;
  private FndMngSesHome fndMngSesHome = null;
  String act = null;
  /**
   * With no leading "/", this path is resolved relative to the current request's path.
   */
  private static final String d0301_URL="../module/d0301.jsp";
  private String[] ordnum,rectim,gesnum,gesnam,shdrecfnd,shdrecdat ,nowrecfnd,ivcnum,salpsn;
  private String opr = null;
  private String[] not;

  /**
   * Each of the three failures is logged and rethrown as ServletException, so the servlet is not
   * put into service without its bean.
   */
  public void init() throws ServletException{
    try{
      Context ctx = new InitialContext();
      Object oref = ctx.lookup("FndMngSes");
      if(fndMngSesHomeClassCache == null){
         try{
           fndMngSesHomeClassCache = Class.forName("fndmng.FndMngSesHome");
         }
         catch(ClassNotFoundException e){
           throw new NoClassDefFoundError(e.getMessage());
         }
      }
      fndMngSesHome = (FndMngSesHome)PortableRemoteObject.narrow(oref,fndMngSesHomeClassCache);
      fndMngSes = fndMngSesHome.create();
    }
    catch(NamingException ex){
  		log.writeLog(Logger.ERROR,"","","d0301","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_d0301.init():NamingException:初始化EJB出错!-----------");
    }
    catch(CreateException ex){
  		log.writeLog(Logger.ERROR,"","","d0301","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_d0301.init():CreateException:初始化EJB出错!-----------");
    }
    catch(RemoteException ex){
  		log.writeLog(Logger.ERROR,"","","d0301","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_d0301.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost( request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    request.setCharacterEncoding("UTF-8");
    String act=request.getParameter("act");
    String mod_id = "D0301";
   // The single-argument URLEncoder.encode uses the platform default charset.
   if((RgtMod.havPrm(request,mod_id))==false){
       try{
           response.sendRedirect(new StringBuffer(String.valueOf(RgtMod.getToUrl(mod_id))).append("?").append(RgtMod.getSesNam(mod_id)).append("=").append(URLEncoder.encode(RgtMod.getSesVal(mod_id))).toString());
       }catch(Exception e){
          log.writeLog(Logger.ERROR,"","","d0301","doPost()",e.getMessage());
       }
   }
   else{
  // Unlike the listing servlet, a missing act is an error here rather than a default page.
  if(act == null || act.length() == 0){
   throw new ServletException("--------Error:d0301.doPost():请指定重定向标志值(act)-----------");
    }
    else{
       if(act.equals("toMan"))
         toMan(request,response);
       else if(act.equals("doAdd"))
         doAdd(request,response);
       else{
         throw new ServletException("--------Error:d0301.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
       }
    }
  }
}

    private void toMan(HttpServletRequest request, HttpServletResponse response)
 throws ServletException,IOException{
 try{
     // The bean returns a dom4j Document, which is passed to the JSP as an XML string under
     // "XMLDAT".
     Document doc=fndMngSes.getPrtShdRecFndViaCal();
  request.setAttribute("XMLDAT",doc.asXML());
  request.getRequestDispatcher(d0301_URL).forward(request,response);
 }catch(Exception ex){
   log.writeLog(Logger.ERROR,"","","d0301","toMan()",ex.getMessage());
 }
  }

 private void doAdd(HttpServletRequest request, HttpServletResponse response)
 throws ServletException,IOException{
 try{
  HttpSession session = request.getSession(true);
   // Index i in every array describes the same row. Each array must have at least as many entries
   // as nowrecfnd.
   String[] ordnum = (String[])request.getParameterValues("ordnum");
   String[] rectim = (String[])request.getParameterValues("rectim");
   String[] gesnum = (String[])request.getParameterValues("gesnum");
   String[] gesnam = (String[])request.getParameterValues("gesnam");
   String[] shdrecfnd =(String[])request.getParameterValues("shdrecfnd");
   String[] shdrecdat = (String[])request.getParameterValues("shdrecdat");
   String[] nowrecfnd = (String[])request.getParameterValues("nowrecfnd");
   String[] ivcnum = (String[])request.getParameterValues("ivcnum");
   String[] salpsn = (String[])request.getParameterValues("salpsn");
   // The operator name comes from the session attribute "stfnam" and is the same for every row. It
   // is null when the attribute is absent.
   String opr =(String)session.getAttribute("stfnam");
   String[] not = (String[])request.getParameterValues("not");

   for(int i=0;i<nowrecfnd.length;i++){
     // Rows with an empty nowrecfnd are skipped; for example, nowrecfnd {"", "50.5"} saves only
     // row 1.
     if(!nowrecfnd[i].equals("")){
        // rectim must parse as an int, and both amounts as doubles. shdrecdat must follow the
        // yyyy-mm-dd hh:mm:ss[.fffffffff] format that Timestamp.valueOf expects. If any row fails,
        // the loop stops, earlier rows have already been sent to the bean, and toMan is not
        // reached.
        fndMngSes.addSomShdRecFndEnl(ordnum[i],Integer.valueOf(rectim[i]).intValue(),gesnum[i],gesnam[i],Double.valueOf(shdrecfnd[i]).doubleValue(),
        Timestamp.valueOf(shdrecdat[i])
         ,Double.valueOf(nowrecfnd[i]).doubleValue(),ivcnum[i],salpsn[i],opr,not[i]);
    }
 }
  // Redisplays the data so the newly saved rows appear.
  toMan(request,response);

  }catch(Exception ex){
   log.writeLog(Logger.ERROR,"","","d0301","doAdd()",ex.getMessage());
  }
 }

  public void destroy() {
  }

   /**
    * Caches the home interface Class so Class.forName runs only on first use.
    */
   private static Class fndMngSesHomeClassCache;

}
