/*
 * Checks module access against the "prm" string stored in the HTTP session. The other static
 * methods return fixed values used for a denial message. The constructor obtains the remote
 * permission bean through JNDI, the same way Purview does.
 */
package taldedex;

import common.log.Logger;

import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RgtMod
{
  UsrPrmSesEJBHome usrPrmSesEJBHome = null;
  UsrPrmSesEJB usrPrmSesEJB = null;
  Logger log = new Logger();

  public RgtMod()throws Exception
  {

    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("UsrPrmSesEJB");
      Class type = UsrPrmSesEJBHome.class;
      usrPrmSesEJBHome = (UsrPrmSesEJBHome) PortableRemoteObject.narrow(objref,type);
    }
    catch(Exception ex)
    {
      log.writeLog(Logger.ERROR, "", "", "RgtMod", "RgtMod()", ex.getMessage());
      throw new Exception(ex.toString());
    }
    usrPrmSesEJB = usrPrmSesEJBHome.create();
    usrPrmSesEJB.setService("","","");
  }




  public static boolean
        havPrm(HttpServletRequest request ,String mod_id){
          HttpSession session = null;
          // getSession(true) creates a session if none exists. A new session has no prm, so access
          // is denied.
          session = request.getSession(true);
          String    prm = (String)session.getAttribute("prm");
          if(prm == null || mod_id == null)
           return false;
          // This is a substring test, so any mod_id that appears inside prm passes, e.g. "12" in
          // "A123;B7". With a non-null prm, an empty mod_id always passes.
          if(prm.indexOf(mod_id)<0)
           return false;

          return true;
  }


  /**
   * Each of these getters ignores mod_id and returns a constant: a session attribute name, a
   * message text or a relative URL.
   */
  public static String
        getSesNam(String mod_id)throws Exception{
          String seeNam = "curmsg";
          return seeNam;
  }


  public static String
        getSesVal(String mod_id)throws Exception{
          String sesVal = "你无权限操作此模块，请联系管理员！";
          return sesVal;
  }


  public static String
        getToUrl(String mod_id)throws Exception{
          String toUrl = "../ep/message.jsp";
          return toUrl;
  }



}
