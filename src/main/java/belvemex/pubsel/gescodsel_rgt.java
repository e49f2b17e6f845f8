/*
 * Serves a code selection page that can also record fax or mail tracking. With no act it forwards
 * an empty skeleton document. With act=doMan, it checks whether the session user appears in the
 * list UsrPrmSesEJB returns for "watalltrk" and 'U'. It may then call GesManSes to add tracking,
 * and it queries codes by help mark or by reg. Listed users get the unrestricted query. Other
 * users get the stfcod-restricted one, and only when stfcod is present. The three remote sessions
 * are created once in init.
 */
package belvemex.pubsel;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import gesman.GesManSes;
import gesman.GesManSesHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Vector;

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
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class gescodsel_rgt extends HttpServlet
{
  /**
   * UTF-8, unlike the GBK pages; doPost decodes parameters with the same charset.
   */
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log=new Logger();
  private CodSetSes codSetSes = null;
  private CodSetSesHome codSetSesHome = null;
  private GesManSesHome gesManSesHome=null;
  private GesManSes gesManSes=null;
  private UsrPrmSesEJBHome usrPrmSesEJBHome=null;
  private UsrPrmSesEJB usrPrmSesEJB=null;
  String act=null;
  private static final String gescodsel_rgt_URL = "/pubsel/gescodsel_rgt.jsp";
  /**
   * Set from the reg parameter on each doMan call.
   */
  private String reg=null;
  private String clsnum=null;

  /**
   * Creates CodSetSes, GesManSes and UsrPrmSesEJB in that order; a failure at any step is logged
   * and rethrown as ServletException.
   */
  public void init() throws ServletException {
    try{
      Context initial = new InitialContext();
      Object objref = initial.lookup("CodSetSes");
      codSetSesHome = (CodSetSesHome)PortableRemoteObject.narrow(objref, CodSetSesHome.class);
      codSetSes=codSetSesHome.create();
      objref=initial.lookup("GesManSes");
      gesManSesHome=(GesManSesHome)PortableRemoteObject.narrow(objref,GesManSesHome.class);
      gesManSes=gesManSesHome.create();

      objref=initial.lookup("UsrPrmSesEJB");
      usrPrmSesEJBHome=(UsrPrmSesEJBHome)PortableRemoteObject.narrow(objref,UsrPrmSesEJBHome.class);
      usrPrmSesEJB=usrPrmSesEJBHome.create();

    }catch(NamingException ex){
      log.writeLog(Logger.ERROR, "", "", "gescodsel_rgt", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_gescodsel_rgt.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex) {
      log.writeLog(Logger.ERROR, "", "", "gescodsel_rgt", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_oocodsel.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex) {
      log.writeLog(Logger.ERROR, "", "", "gescodsel_rgt", "init()", ex.getMessage());
      throw new ServletException("------Error:Ser_oocodsel.init():RemoteException:初始化EJB出错!-----------");
    }
  }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    request.setCharacterEncoding("UTF-8");
    act=request.getParameter("act");
    if(act==null||act.length()==0){
       // With no act, no query runs; the page receives the document ent containing one empty row
       // element.
       Document doc=DocumentHelper.createDocument();
       Element ent=doc.addElement("ent");
       Element row=ent.addElement("row");
       request.setAttribute("XMLDAT",doc.asXML());
       request.getRequestDispatcher(gescodsel_rgt_URL).forward(request,response);
    }else if(!act.equals("doMan")){
      throw new ServletException("--------Error:gescodsel_rgt.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }else {
        doMan(request,response);
    }
  }

  private void doMan(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
    try{
        // getSession() creates a session if none exists; usr_id is then null, no item equals null,
        // and flag2 stays "N".
        HttpSession session=request.getSession();
        String usrid=(String)session.getAttribute("usr_id");
        String flag2="N";
        // The loop has no break, and any match sets "Y". Items are compared after
        // toString().trim(), so " u01 " matches usr_id "u01".
        Vector items=(Vector)usrPrmSesEJB.getSubPrmGrpOrUsrDtl("","watalltrk",new Character('U'));
        for(int i=0;i<items.size();i++){
            if(items.get(i).toString().trim().equals(usrid)){
                flag2="Y";
            }
        }

      Document doc=null;
      // 数据涉及到的帮助码
      reg = request.getParameter("reg");
      String hlpmrk = request.getParameter("hlpmrk");
      String stfcod=request.getParameter("stfcod");
      String id=request.getParameter("id");
      String flag=request.getParameter("flag");

      String faxnumber=request.getParameter("faxnumber");
      String gesnumber=request.getParameter("gesnumber");
      String mailfrom=request.getParameter("mailfrom");

      String all=request.getParameter("all");
      String strate=request.getParameter("strate");
      String excuteFlag=request.getParameter("excuteFlag");

      // A literal "null" string counts as absent. Both the fax and mail calls can run in one
      // request, and each requires excuteFlag to be exactly "Y".
      if(faxnumber!=null&&!faxnumber.equals("null")){
          if((excuteFlag!=null)&&(excuteFlag.equals("Y"))){
              gesManSes.faxManageAddtrk(gesnumber,id,faxnumber);
              }}

    if(mailfrom!=null&&!mailfrom.equals("null")){
           if((excuteFlag!=null)&&(excuteFlag.equals("Y"))){
             gesManSes.mailManageAddtrkByAll(gesnumber,id,all,mailfrom,strate);
           }
				}

        /**
         * set flag val to request
         */
        request.setAttribute("flag",flag);
        // These parameters are echoed back unchanged so the page can redisplay them.
        request.setAttribute("faxnumber",faxnumber);
        request.setAttribute("id",id);
        request.setAttribute("mailfrom",mailfrom);


      // 通过帮助码查询数据
    if (hlpmrk != null && !hlpmrk.equals("")){
        if(flag2.equals("Y")){
            doc = codSetSes.getGesCodByHlpmrk(hlpmrk);
        }else{
            if(stfcod!=null){doc = codSetSes.getGesCodByHlpmrk(hlpmrk,stfcod);}
        }
     }
     if(reg != null && !reg.equals("")){
        if(flag2.equals("Y")){
            doc =codSetSes.getPrtGesCodForSel(reg);
        }else{
            // For users not in the list, a missing stfcod skips the query and leaves doc as it
            // was.
            if(stfcod!=null){doc=codSetSes.getPrtGesCodForSel(reg,stfcod);}
        }
     }
      request.setAttribute("XMLDAT",doc.asXML());
      request.getRequestDispatcher(gescodsel_rgt_URL).forward(request,response);
    }catch(Exception ex){
      log.writeLog(Logger.ERROR, "", "", "gescodsel_rgt", "doMan()", ex.getMessage());

    }
  }
  /**
   * Does nothing, so the sessions created in init are not removed here.
   */
  public void destroy() {
  }
}
