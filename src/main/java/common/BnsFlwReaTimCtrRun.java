/*
 * Periodic loop that drives the workflow's TreadRun and the user auto-checkout scan. The
 * constructor looks up the OptSesEJB, WrkFlwSes and UsrPrmSesEJB beans and reads the poll
 * interval. run then repeats both calls, sleeping for the interval after each pass, until another
 * thread calls setStart(false).
 */
package common;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import wrkflwses.WrkFlwSes;
import wrkflwses.WrkFlwSesHome;

public class BnsFlwReaTimCtrRun implements Runnable {
  private boolean isStart = true;
  long ChangeTim = 0;
  WrkFlwSesHome wrkFlwSesHome = null;
  WrkFlwSes wrkFlwSes = null;
  OptSesEJBHome optSesEJBHome = null;
  OptSesEJB optSesEJB = null;
  UsrPrmSesEJBHome usrPrmSesHome = null;
  UsrPrmSesEJB usrPrmSes = null;
  String Tmptim = null;
  int tim = 0;
  Vector pools = null;

  public BnsFlwReaTimCtrRun() {
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("OptSesEJB");
      optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(objref, OptSesEJBHome.class);
      optSesEJB = optSesEJBHome.create();

      objref = initial.lookup("WrkFlwSes");
      wrkFlwSesHome = (WrkFlwSesHome)PortableRemoteObject.narrow(objref, WrkFlwSesHome.class);
      wrkFlwSes = wrkFlwSesHome.create();

      objref = initial.lookup("UsrPrmSesEJB");
      usrPrmSesHome = (UsrPrmSesEJBHome)PortableRemoteObject.narrow(objref, UsrPrmSesEJBHome.class);
      usrPrmSes = usrPrmSesHome.create();

      // REATIMCTRITVTIM is read as seconds. Only null falls back to 30; a value that parseInt
      // rejects throws into the catch, which leaves tim at 0, so passes run without a pause.
      Tmptim = optSesEJB.getOptVal("", "REATIMCTRITVTIM");
      if (Tmptim == null) Tmptim = "30";
      tim = Integer.parseInt(Tmptim);
   
    }
    catch (Exception ee) {
      System.out.println("BnsFlwReaTimCtrRun-->run-->" +ee.getMessage());
    }
  }

  /**
   * Each pass makes both calls. An exception from TreadRun skips pdaUsrAutoCheckout for that pass,
   * but not the sleep. If the constructor failed, the bean fields are null and every pass just
   * prints the resulting error.
   */
  public void run() {
      while (isStart) {
      try {
        wrkFlwSes.TreadRun("enter");
         //多点登录解决方案，定期从数据库中扫描超时未操作的用户，并自动退出系统
          usrPrmSes.pdaUsrAutoCheckout("");
      }
      catch (Exception ee) {
        System.out.println("BnsFlwReaTimCtrRun-->run-->"+ee.getMessage());
      }finally{
    	try {
			// The interval is in seconds, so the default of 30 gives 30000 ms. An interruption is
			// printed and the loop continues; only the start flag ends it.
			Thread.sleep(tim*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
      }
    }
  }

  public void setStart(boolean inStart) {
    isStart = inStart;
  }
  
  /**
   * Runs the loop on the calling thread, so main does not return while the loop is running.
   */
  public static void main(String[] args)
	  {
		try
		{
	  		BnsFlwReaTimCtrRun bnsFlwReaTimCtrRun=new BnsFlwReaTimCtrRun();
	  		bnsFlwReaTimCtrRun.run();
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
	  }
}
