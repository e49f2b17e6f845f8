/*
 * Manages region records for the tenant code held in the session attribute asp_cod, through two
 * remote session beans that init looks up and creates once. doPost scopes both beans to that
 * tenant and then dispatches on the act parameter. toAdd and toUpd load data and forward to a form
 * page. doAdd, doUpd and doDel change records, set result attributes on the request and end by
 * calling toMan, which builds the paged list and forwards to the list page. The bean references
 * and act are instance fields shared by every request this servlet handles.
 */
package dradetia.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.PageControl;
import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.rmi.RemoteException;
import java.util.Iterator;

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
import org.dom4j.Element;

public class a0305 extends HttpServlet{

	private static final long serialVersionUID = -935541269758465562L;
private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log=new Logger();
  /**
   * This and the three bean fields below stay null until init succeeds, and doPost uses them
   * without checks.
   */
  private DradeTiaSes dradeTiaSes=null;
  private DradeTiaSesHome dradeTiaSesHome=null;
  private CodSetSes codSetSes=null;
  private CodSetSesHome codSetSesHome=null;
  private static final String a0305_URL="/module/a0305.jsp";
  private static final String a0305_upd_URL="/module/a0305_upd.jsp";
  private static final String a0305_add_URL="/module/a0305_add.jsp";

/**
 * act is held on the instance rather than locally, so concurrent requests write the same field;
 * doPost reads it right after assigning it.
 */
String act=null;
/**
 * Each naming, create or remote failure is logged and rethrown as a ServletException, so the
 * servlet does not start without both beans.
 */
public void init() throws ServletException {
try {
    Context initial = new InitialContext();
    Object objref = initial.lookup("DradeTiaSes");
    dradeTiaSesHome = (DradeTiaSesHome) PortableRemoteObject.narrow(objref, DradeTiaSesHome.class);
    dradeTiaSes=dradeTiaSesHome.create();

    objref = initial.lookup("CodSetSes");
    codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(objref, CodSetSesHome.class);
    codSetSes=codSetSesHome.create();
  }
  catch(NamingException ex) {
    log.writeLog(Logger.ERROR,"","","a0305","init()",ex.getMessage());
    throw new ServletException("------Error:a0305.init():NamingException:初始化EJB出错!-----------");
  }
  catch(CreateException ex) {
    log.writeLog(Logger.ERROR,"","","a0305","init()",ex.getMessage());
    throw new ServletException("------Error:a0305.init():CreateException:初始化EJB出错!-----------");
  }
  catch(RemoteException ex) {
    log.writeLog(Logger.ERROR,"","","a0305","init()",ex.getMessage());
    throw new ServletException("------Error:a0305.init():RemoteException:初始化EJB出错!-----------");
  }

}

public void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
	response.setContentType(CONTENT_TYPE);
	// GET requests go through the same act dispatch as POST.
	doPost(request,response);
}

public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
	HttpSession session=request.getSession(true);
  // A missing asp_cod becomes an empty string, and both beans are scoped to it before any action
  // runs.
  String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
  dradeTiaSes.setService(asp_cod,"","");
  codSetSes.setService(asp_cod,"","");
  response.setContentType(CONTENT_TYPE);
  // The encoding must be set before the first getParameter call on the next line, or the
  // parameters are not decoded as UTF-8.
  request.setCharacterEncoding("UTF-8");
  act=request.getParameter("act");
  // A missing or empty act falls back to the list view.
  if(act==null||act.length()==0){
    toMan(request,response);
  }
  else{
    if(act.equals("toMan")){
      toMan(request,response);
    }
    else if(act.equals("doAdd")){
      doAdd(request,response);
    }
    else if(act.equals("toAdd")){
      toAdd(request,response);
    }
    else if(act.equals("doUpd")){
      doUpd(request,response);
    }
    else if(act.equals("toUpd")){
      toUpd(request,response);
    }
    else if(act.equals("doDel")){
      doDel(request,response);
    }
    else{
      throw   new ServletException("--------Error:a0305.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,toAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
 }
}

private void toMan(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
try{
   HttpSession session=request.getSession(true);
   String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
   // msg, flag and motnumExist are set by doAdd, doDel or doUpd before they call toMan; they are
   // copied onto the request so the list page can read them.
   request.setAttribute("msg",request.getAttribute("msg"));
   request.setAttribute("flag",request.getAttribute("flag"));
   request.setAttribute("motnumExist",request.getAttribute("motnumExist"));
   request.setAttribute("itemcode",request.getParameter("itemcode"));
   // usr_id must be in the session, otherwise a NullPointerException ends in the catch below and
   // nothing is forwarded.
   String usr_id=session.getAttribute("usr_id").toString();
   PageControl pagecontrol=new PageControl(asp_cod);
   String myPageCount,myPageIndex,strwhere;
   myPageCount=request.getParameter("myPageCount");
   myPageIndex=request.getParameter("myPageIndex");
   // The dptcod parameter is passed to getAllReg as the filter, and it is empty when absent.
   strwhere=request.getParameter("dptcod");
   if(strwhere==null||"".equals(strwhere)){strwhere="";}
   // The user's default page size applies unless myPageCount is given; a non-numeric value in
   // either paging parameter throws and is only logged.
   int pageCount=pagecontrol.getDefaultPageNum(asp_cod,usr_id);
   int pageIndex=1,pageTotal=0,recordTotal=0;
   if(myPageCount!=null){ pageCount=Integer.parseInt(myPageCount); }
   if(myPageIndex!=null){ pageIndex=Integer.parseInt(myPageIndex); }
   Document XMLDAT=dradeTiaSes.getAllReg(asp_cod,pageCount,pageIndex,strwhere);
   // The result document carries its total record count in ent/count.
   recordTotal=Integer.parseInt(XMLDAT.selectSingleNode("ent/count").getText());
   // Page count by integer division: 25 records at 10 per page gives 25/10+1 = 3, and since 25%10
   // = 5 it stays 3; 20 records gives 3, then 20%10 = 0 lowers it to 2.
   if(recordTotal!=0){pageTotal=recordTotal/pageCount+1;}
   if(recordTotal%pageCount==0){pageTotal--;}
   pagecontrol.setPageControlTable(asp_cod,usr_id,"a0305",pageCount,pageIndex,
                                   pageTotal,recordTotal,new StringBuffer("&act=toMan&dptcod=").append(strwhere).toString(),null);
   request.setAttribute("TABLE",pagecontrol.pageControlTable);
   request.setAttribute("XMLDAT",XMLDAT.asXML());
   request.getRequestDispatcher(a0305_URL).forward(request,response);
}
   catch(Exception ex){
    log.writeLog(Logger.ERROR,"","","a0305","toMan()",ex.getMessage());
   }
}

private void toAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
  HttpSession session=request.getSession();
  try{
    String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
    // The list of all region numbers and names is passed to the add page as XMLDAT.
    Document d=dradeTiaSes.getAllRegNumAndNam(asp_cod);
    request.setAttribute("XMLDAT",d.asXML());
    request.getRequestDispatcher(a0305_add_URL).forward(request,response);
  }
  catch(Exception ex){
    log.writeLog(Logger.ERROR,"","","a0305","toAdd()",ex.getMessage());
  }
}
private void doAdd(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
  HttpSession session=request.getSession();
  try{
    String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
    String reginnum="";
    // dc_id is trimmed only when present, so a missing one reaches the bean calls as null.
    String dc_id=request.getParameter("dc_id");if(dc_id!=null){dc_id=dc_id.trim();}
    String dc_name=request.getParameter("dc_name");if(dc_name==null){dc_name="";}
    String select=request.getParameter("sel");if(select==null){select="";}
    boolean motnumOk=true;
    boolean regnumExists;
    // A non-empty sel must name an existing parent code; an empty sel skips the check and leaves
    // motnumOk true.
    if(!select.equals("")){
        motnumOk=dradeTiaSes.hasExistofRegmotnum(asp_cod,select);
    }
    if(!motnumOk){
       request.setAttribute("motnumExist","该地区母码不存在，请注意大小写");
    }
    else{
        regnumExists=dradeTiaSes.hasExistofRegnum(asp_cod,dc_id);
        // The region is added only if dc_id is new. Afterwards codSetSes syncs and sets the
        // superior for it, and its inner number is read back into reginnum.
        if(!regnumExists){
             dradeTiaSes.addOneReg(asp_cod,dc_id,dc_name,select);
             codSetSes.regsyn(asp_cod);
             codSetSes.setSuperior(asp_cod,dc_id);
             reginnum=dradeTiaSes.getOneReginnum(asp_cod,dc_id);
        }else{
            request.setAttribute("msg","您输入的地区代码已经存在 ！");
        }
    }
    // formID and reginnum are set on every path; reginnum stays empty unless the add ran.
    request.setAttribute("formID","doAdd");
    request.setAttribute("reginnum",reginnum);
    toMan(request,response);
  }
  catch(Exception ex){
    log.writeLog(Logger.ERROR,"","","a0305","doAdd()",ex.getMessage());
  }
}

private void doDel(HttpServletRequest request,HttpServletResponse response)throws ServletException,java.io.IOException{
  HttpSession session=request.getSession();
  try{
   String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
   String flag="Y";
   boolean deleted=true;
   // ichSubject holds the region codes to delete; if it is absent the loop below throws, and the
   // error is only logged.
   String[] str_artcod = request.getParameterValues("ichSubject");
   String itemcode="";
   itemcode=request.getParameter("itemcode");
   if(itemcode!=null){
     // Strips "item" from the parameter: "item12" becomes "12", which is passed on as regmotinnum.
     itemcode=itemcode.replaceAll("item","");
   }else{itemcode="";}
   // Deletes run in order and stop at the first failure with flag N; regions deleted before that
   // stay deleted.
   for(int i = 0 ;i<str_artcod.length;i++){
     deleted=dradeTiaSes.delOneReg(asp_cod,str_artcod[i]);
     if(!deleted){
        flag="N";break;
     }
   }
   request.setAttribute("formID","doDel");
   request.setAttribute("flag",flag);
   request.setAttribute("regmotinnum",itemcode);
   toMan(request,response);
 }
   catch(Exception ex){
     log.writeLog(Logger.ERROR,"","","a0305","doDel()",ex.getMessage());
   }
}

private void doUpd(javax.servlet.http.HttpServletRequest request,
	javax.servlet.http.HttpServletResponse response) throws
	javax.servlet.ServletException,java.io.IOException {

    try{
	HttpSession session=request.getSession();
        String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();

	// old_id and dc_id are trimmed below without null checks, so a missing one ends in the catch
	// block.
	String old_id=request.getParameter("old_id");
	String dc_id=request.getParameter("dc_id");
	String dc_name=request.getParameter("dc_name");if(dc_name==null){dc_name="";}
	String select=request.getParameter("sel");if(select==null){select="";}
        boolean motnumOk=true;
        // The parent code check works as in doAdd; when it fails no update is made and the message
        // is shown.
        if(!select.equals("")){motnumOk=dradeTiaSes.hasExistofRegmotnum(asp_cod,select);}
    if(!motnumOk){
       request.setAttribute("motnumExist","该地区母码不存在，请注意大小写");
    }else{
       dradeTiaSes.updOneReg(asp_cod,dc_id.trim(),old_id.trim(),dc_name.trim(),select);
    }
        // The list is rebuilt whether or not the update ran.
        toMan(request,response);
      }
        catch(Exception ex){
        log.writeLog(Logger.ERROR,"","","a0305","doUpd()",ex.getMessage());
      }
}

private void toUpd(javax.servlet.http.HttpServletRequest request,
javax.servlet.http.HttpServletResponse response) throws
javax.servlet.ServletException,java.io.IOException {
 try{
    HttpSession session=request.getSession();
    String asp_cod=(String)session.getAttribute("asp_cod");if(asp_cod==null){asp_cod="";}asp_cod=asp_cod.trim();
    String regnum=request.getParameter("regnum");
    Document doc=dradeTiaSes.getOneReg(asp_cod,regnum);
    Element row=(Element)doc.selectSingleNode("ent/row");
    // regmotnum of the edited row is the code of its current parent region.
    String regmotnum=row.selectSingleNode("regmotnum").getText();
    Document d=dradeTiaSes.getAllRegNumAndNam(asp_cod);
      // Every region row is copied under a new mot element inside the edited row, so the edit page
      // gets the record and the parent choices in one document.
      Iterator it=d.selectNodes("ent/row").iterator();
     Element mot=row.addElement("mot");;
      while(it.hasNext()) {
        Element r=(Element)it.next();
        // the current parent region gets its fields renamed to own_* so the page can mark it
        if(r.selectSingleNode("regnum").getText().equals(regmotnum)){
          r.element("regnum").setName("own_regnum");
          r.element("regnumnam").setName("own_regnumnam");
          mot.addElement("row").setContent(r.content());
        }
        else{
          mot.addElement("row").setContent(r.content());
        }
      }
   // Only doc is forwarded; d serves only as the source for the mot rows.
   request.setAttribute("XMLDAT",doc.asXML());
   request.getRequestDispatcher(a0305_upd_URL).forward(request,response);
 }
   catch(Exception ex){
     log.writeLog(Logger.ERROR,"","","a0305","toUpd()",ex.getMessage());
   }
}

  /**
   * Nothing is released here; the bean references are simply dropped with the servlet.
   */
  public void destroy() {
  }
}
