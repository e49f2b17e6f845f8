/*
 * Wraps a remote permission bean. The constructor looks up UsrPrmSesEJB through JNDI, narrows the
 * home, creates the bean and calls setService with empty strings; havPrm forwards each check to
 * it.
 */
package taldedex;

import common.log.Logger;

import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class Purview
{
  UsrPrmSesEJBHome usrPrmSesEJBHome = null;
  UsrPrmSesEJB usrPrmSesEJB = null;
  Logger log = new Logger();


  public Purview()throws Exception
  {

    try
    {
    	Context initial = new InitialContext();
    	Object objref = initial.lookup("UsrPrmSesEJB");
    	usrPrmSesEJBHome = (UsrPrmSesEJBHome) PortableRemoteObject.narrow(objref,UsrPrmSesEJBHome.class);
    }
    catch(Exception ex)
    {
      log.writeLog(Logger.ERROR, "", "", "Purview", "Purview()", ex.getMessage());
      // Lookup failures are logged and rethrown as a plain Exception carrying only the text. A
      // failure in create() propagates unwrapped.
      throw new Exception(ex.toString());
    }
    usrPrmSesEJB = usrPrmSesEJBHome.create();
    usrPrmSesEJB.setService("","","");
  }



  public boolean havPrm(String dbURL, String usr_id, String mod_id)throws Exception{
   	  return usrPrmSesEJB.havPrm(dbURL, usr_id, mod_id);
  }
}
