/*
 * Lists, adds, updates and deletes SalCod entries through the CodSetSes bean, and links or unlinks
 * wah codes to one SalCod entry. Every request first passes the module permission check for
 * "A0420" in doPost. The "act" parameter then selects one handler. Each handler calls the bean,
 * puts the results into request attributes and forwards to one of the JSP pages below. Both bean
 * references are created once in init and then used by every request, and the add, update and form
 * handlers also use CdsSesEJB to fetch the code lists "0031" and "0033".
 */
package belvemex.module;

import java.net.URLEncoder;
import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.CdsSesEJB;
import enterepknl.CdsSesEJBHome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * The container uses one servlet instance for all requests, so the bean fields set in init are
 * shared by concurrent requests.
 */
public class a0420_rgt extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  private CodSetSesHome codSetSesHome = null;
  private CodSetSes codSetSes = null;
  private CdsSesEJB cdsSesEJB = null;
  private CdsSesEJBHome cdsSesEJBHome = null;
  Logger log = new Logger();

  /**
   * JSP targets are resolved from the web application root because they start with "/".
   */
  private static final String a0420_rgt_URL = "/module/a0420_rgt.jsp";
  private static final String a0420_URL = "/module/a0420.jsp";
  private static final String a0420_rgt_add_URL = "/module/a0420_rgt_add.jsp";
  private static final String a0420_rgt_upd_URL = "/module/a0420_rgt_upd.jsp";
  private static final String a0420_rgt_wah_URL = "/module/a0420_rgt_wah.jsp";

  public void init() throws ServletException
  {

    // Looks up each home by its JNDI name, narrows it and creates the bean. Any Exception is only
    // logged, so init still completes, and a bean field stays null if its step fails.
    try{
                   // 初始化 CodSetSes
     Context initial = new InitialContext();
     Object objref = initial.lookup("CodSetSes");
     // The Class object is cached in a static field, so Class.forName runs once per class loader.
     // A missing class becomes NoClassDefFoundError, which is an Error, so it escapes the
     // catch(Exception) below and makes init fail.
     if(codSetSesHomeClassCache == null){
         try{
           codSetSesHomeClassCache = Class.forName("codset.CodSetSesHome");
         }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
         }
     }
     // The remote reference from JNDI must be narrowed through RMI-IIOP before it can be cast to
     // the home interface.
     codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objref,codSetSesHomeClassCache);
     codSetSes = codSetSesHome.create();

                   // 初始化 CdsSesEJB
     Object cdsSesRef = initial.lookup("CdsSesEJB");
     if(cdsSesEJBHomeClassCache == null){
       try{
         cdsSesEJBHomeClassCache = Class.forName("enterepknl.CdsSesEJBHome");
       }catch(ClassNotFoundException e){
         throw new NoClassDefFoundError(e.getMessage());
       }
     }
     cdsSesEJBHome = (CdsSesEJBHome)PortableRemoteObject.narrow(cdsSesRef, cdsSesEJBHomeClassCache);
     cdsSesEJB = cdsSesEJBHome.create();

    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","init()",ex.getMessage());
    }
  }

  /**
   * GET requests are handled exactly like POST.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // The encoding must be set before the first getParameter call. Otherwise the parameters are
    // decoded with the container's default charset.
    request.setCharacterEncoding("UTF-8");

    String act=request.getParameter("act");
    String mod_id = "A0420";
    // The permission check runs before any act is read. On denial the redirect has the form
    // url?name=value, with the value URL-encoded; for example a value "a b" is sent as "a+b".
    if((RgtMod.havPrm(request,mod_id))==false){
       try{
          // String.valueOf turns a null target URL into the text "null" instead of throwing.
          response.sendRedirect(new StringBuffer(String.valueOf(RgtMod.getToUrl(mod_id))).append("?").append(RgtMod.getSesNam(mod_id)).append("=").append(URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8")).toString());
          return ;
       }catch(Exception e){
          log.writeLog(Logger.ERROR,"","","a0420_rgt","doPost()",e.getMessage());
          return ;
       }
    }

    // With no act, the list page gets an XML document whose only element is an empty "ent" root,
    // and no prtsalcod list.
    if(act == null || act.length() == 0){
      Document doc = DocumentHelper.createDocument();
      doc.addElement("ent");
      request.setAttribute("XMLDAT",doc.asXML());
      request.getRequestDispatcher(a0420_rgt_URL).forward(request,response);
    }
    else{
       // Matching is exact and case-sensitive. Any other value raises ServletException.
       if(act.equals("toMan"))
         toMan(request,response);
       else if(act.equals("toAdd"))
         toAdd(request,response);
       else if(act.equals("doAdd"))
         doAdd(request,response);
       else if(act.equals("toUpd"))
         toUpd(request,response);
       else if(act.equals("doDel"))
         doDel(request,response);
       else if(act.equals("doUpd"))
         doUpd(request,response);
       else if(act.equals("toSalWahSet"))
         toSalWahSet(request,response);
       else if(act.equals("dpDelSalWah"))
         dpDelSalWah(request,response);
       else if(act.equals("doWahAdd"))
         doWahAdd(request,response);
       else{
         throw new ServletException("--------Error:a0420_rgt.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
       }
    }

  }

  /************************
  *函数:toMan
  *描述:转到a0420_rgt.jsp页面
  *参数:request,response
  ************************/
   private void toMan(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
      // Any failure here, including a failed forward, is only logged, and nothing is written to
      // the response.
      try{
        request.getSession(true);

        String root = request.getParameter("root");

        // The root parameter selects which entries are listed. Copying the result into a new
        // ArrayList gives the JSP an ArrayList whatever Collection type the bean returns.
        ArrayList list = new ArrayList(codSetSes.getPrtSalCod(root,1,1));
        request.setAttribute("prtsalcod",list);
        // The root value is stored under "regnum", the same attribute name doAdd and doUpd use for
        // their reg value.
        request.setAttribute("regnum",root);
        request.getRequestDispatcher(a0420_rgt_URL).forward(request,response);
      }catch(Exception ex){
        log.writeLog(Logger.ERROR,"","","a0420_rgt","toMan()",ex.getMessage());
      }
   }

  /************************
  *函数:toAdd
  *描述:转到a0420_rgt_add.jsp页面
  *参数:request,response
  ************************/
   public void toAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      // Code lists "0031" and "0033" are exposed as "ecopro" and "condut", which are also the
      // names of the form fields doAdd reads back.
      Vector ecoprovalue = new Vector(cdsSesEJB.cdsDtlGetLst("","0031"));
      Vector condutvalue = new Vector(cdsSesEJB.cdsDtlGetLst("","0033"));
      request.setAttribute("ecopro",ecoprovalue);
      request.setAttribute("condut",condutvalue);
      request.getRequestDispatcher(a0420_rgt_add_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","toAdd",ex.getMessage());
    }
   }

  /************************
  *函数:doAdd
  *描述:转到a0420_rgt.jsp页面
  *参数:request,response
  ************************/
   private void doAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      String salnam = request.getParameter("salnam");
      String reg = request.getParameter("regnum");
      String add = request.getParameter("add");
      String pos = request.getParameter("pos");
      String tratel = request.getParameter("tratel");
      String conman = request.getParameter("conman");
      String condut = request.getParameter("condut");
      String contel = request.getParameter("contel");
      String conmbl = request.getParameter("conmbl");
      String eml = request.getParameter("eml");
      String ecopro = request.getParameter("ecopro");
      String bnkacc = request.getParameter("bnkacc");
      String opnbnk = request.getParameter("opnbnk");
      String taxnum = request.getParameter("taxnum");
      String hlpmrk = request.getParameter("hlpmrk");
      String oth = request.getParameter("oth");
      String uselbl = request.getParameter("uselbl");
      // An absent uselbl parameter, for example from an unchecked checkbox, is stored as "0".
      // Every other field is passed on as received, possibly null.
      if(uselbl == null)uselbl="0";

      // The arguments are positional and must stay in the order the bean method declares.
      codSetSes.addOneSalCod(salnam,reg,add,pos,tratel,conman,condut,contel,conmbl,eml,ecopro,bnkacc,opnbnk,taxnum,hlpmrk,oth,uselbl);
      // The list for the same reg is read again after the insert, so the page shows the new entry.
      ArrayList list = new ArrayList(codSetSes.getPrtSalCod(reg,1,1));
      request.setAttribute("prtsalcod",list);
      request.setAttribute("regnum",reg);
      request.getRequestDispatcher(a0420_rgt_URL).forward(request,response);
    }catch(Exception ex){
        log.writeLog(Logger.ERROR,"","","a0420_rgt","doAdd()",ex.getMessage());
    }
   }

  /************************
  *函数:toUpd
  *描述:转到a0420_rgt_upd.jsp页面
  *参数:request,response
  ************************/
   public void toUpd(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      // The same two code lists as toAdd are loaded, so the update form can offer the same
      // choices.
      Vector ecoprovalue = new Vector(cdsSesEJB.cdsDtlGetLst("","0031"));
      Vector condutvalue = new Vector(cdsSesEJB.cdsDtlGetLst("","0033"));
      request.setAttribute("ecopro",ecoprovalue);
      request.setAttribute("condut",condutvalue);
      String salnum = request.getParameter("salnum");

      // The result is cast rather than copied. If the bean returns any other List type, a
      // ClassCastException follows, and the catch below logs it.
      ArrayList al = (ArrayList)codSetSes.getOneSalCod(salnum);
      request.setAttribute("onesalcod",al);

      request.getRequestDispatcher(a0420_rgt_upd_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","toUpd()",ex.getMessage());
    }
   }

  /************************
  *函数:doUpd
  *描述:转到a0420_rgt.jsp页面
  *参数:request,response
  ************************/
    public void doUpd(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      // Same fields as doAdd, with salnum leading to identify the entry to update.
      String salnum = request.getParameter("salnum");;
      String salnam = request.getParameter("salnam");
      String reg = request.getParameter("regnum");
      String add = request.getParameter("add");
      String pos = request.getParameter("pos");
      String tratel = request.getParameter("tratel");
      String conman = request.getParameter("conman");
      String condut = request.getParameter("condut");
      String contel = request.getParameter("contel");
      String conmbl = request.getParameter("conmbl");
      String eml = request.getParameter("eml");
      String ecopro = request.getParameter("ecopro");
      String bnkacc = request.getParameter("bnkacc");
      String opnbnk = request.getParameter("opnbnk");
      String taxnum = request.getParameter("taxnum");
      String hlpmrk = request.getParameter("hlpmrk");
      String oth = request.getParameter("oth");
      String uselbl = request.getParameter("uselbl");
      if(uselbl == null)uselbl="0";

      // salnum comes first, followed by the same positional order as addOneSalCod.
      codSetSes.updOneSalCod( salnum,salnam,reg,add,pos,tratel,conman,condut,contel,conmbl,eml,ecopro,bnkacc,opnbnk,taxnum,hlpmrk,oth,uselbl);
      ArrayList list = new ArrayList(codSetSes.getPrtSalCod(reg,1,1));
      request.setAttribute("prtsalcod",list);
      request.setAttribute("regnum",reg);
      request.getRequestDispatcher(a0420_rgt_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","doUpd()",ex.getMessage());
    }
   }

  /************************
  *函数:doDel
  *描述:转到a0420_rgt.jsp页面
  *参数:request,response
  ************************/
    private void doDel(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      // Each checked "ichSubject" value is one salnum, and each is deleted by its own bean call.
      String[] salnums = request.getParameterValues("ichSubject");
      for(int i = 0; i<salnums.length; i++){
        codSetSes.delOneSalCod(salnums[i]);
      }
      // toMan rebuilds the list from the "root" parameter, not from "regnum", so the delete form
      // must send root.
      toMan(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","doDel()",ex.getMessage());
    }
   }

  /************************
  *函数:toSalWahSet
  *描述:转到a0420_rgt_wah.jsp页面
  *参数:request,response
  ************************/
    private void toSalWahSet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      // The page gets all wah codes as XML plus the wah codes already linked to this salnum.
      Document doc = codSetSes.getAllWahCod();
      String salnum = request.getParameter("salnum");
      ArrayList al = new ArrayList(codSetSes.getPrtSalWah(salnum));
      request.setAttribute("parsalwah",al);
      request.setAttribute("salnum",salnum);
      request.setAttribute("XMLDAT",doc.asXML());
      request.getRequestDispatcher(a0420_rgt_wah_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","toSalWahSet()",ex.getMessage());
    }
   }

  /************************
  *函数:doWahAdd
  *描述:转到a0420_rgt_wah.jsp页面
  *参数:request,response
  ************************/
    private void doWahAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      String salnum = request.getParameter("salnum");
      String wahnum = request.getParameter("wah");

      // toSalWahSet then redisplays the page, reading the same salnum parameter from this request.
      codSetSes.addOneSalWah(salnum,wahnum);
      toSalWahSet(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","doWahAdd()",ex.getMessage());
    }
   }

  /************************
  *函数:dpDelSalWah
  *描述:转到a0420_rgt_wah.jsp页面
  *参数:request,response
  ************************/
    private void dpDelSalWah(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException{
    try{
      String salnum = request.getParameter("salnum");
      // Here "ichSubject" carries the wah numbers to unlink from the one salnum.
      String[] salWahNums = request.getParameterValues("ichSubject");



      // Links are removed one by one. A failing call stops the loop, the earlier removals stay
      // done, and the page is not redisplayed.
      for(int i = 0; i<salWahNums.length; i++){
        codSetSes.delOneSalWah(salnum,salWahNums[i]);
      }
      toSalWahSet(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR,"","","a0420_rgt","dpDelSalWah()",ex.getMessage());
    }
   }

  public void destroy() {
  }


  // cached home interface classes for PortableRemoteObject.narrow
  private static Class codSetSesHomeClassCache;
  private static Class cdsSesEJBHomeClassCache;

}
