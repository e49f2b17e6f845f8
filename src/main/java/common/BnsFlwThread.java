/*
 * Periodic worker that sends pending faxes when fax software is enabled, then runs the workflow's
 * real-time control. The constructor looks up OptSesEJB, WrkFlwSes and FaxInfSesLocal and reads
 * the interval and FAXSOFTFLG once. A change to either option therefore takes effect only in a
 * newly built instance. run repeats the pass until setStart(false) is called.
 */
package common;

import common.fax.FaxBean;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import faxlib.FaxInfSesLocal;
import faxlib.FaxInfSesLocalHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import wrkflwses.WrkFlwSes;
import wrkflwses.WrkFlwSesHome;

public class BnsFlwThread implements Runnable {
  private boolean isStart = true;
  OptSesEJBHome optSesEJBHome = null;
  OptSesEJB optSesEJB = null;
  private String Tmptim = null;
  WrkFlwSesHome wrkFlwSesHome = null;
  WrkFlwSes wrkFlwSes = null;
  FaxInfSesLocal faxInfSes = null;
  FaxInfSesLocalHome faxInfSesHome = null;
  int tim = 0;
  String FaxSoftFlg = "";
  FaxBean faxBean = new FaxBean();

  public BnsFlwThread() {
    try {
      Context initial = new InitialContext();
      Object objref = initial.lookup("OptSesEJB");
      optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(objref, OptSesEJBHome.class);
      optSesEJB = optSesEJBHome.create();


      objref = initial.lookup("WrkFlwSes");
      wrkFlwSesHome = (WrkFlwSesHome)PortableRemoteObject.narrow(objref, WrkFlwSesHome.class);
      wrkFlwSes = wrkFlwSesHome.create();

      objref = initial.lookup("FaxInfSesLocal");
      faxInfSesHome = (FaxInfSesLocalHome) PortableRemoteObject.narrow(objref, FaxInfSesLocalHome.class);
      faxInfSes = faxInfSesHome.create();

      // Uses the same REATIMCTRITVTIM option, in seconds, as BnsFlwReaTimCtrRun, and null gives
      // 30. A value that parseInt rejects skips the FAXSOFTFLG read below, so the flag keeps its
      // initial value and tim stays 0.
      Tmptim = optSesEJB.getOptVal("", "REATIMCTRITVTIM");
      if (Tmptim == null) Tmptim = "30";
      tim = Integer.parseInt(Tmptim);

      FaxSoftFlg = optSesEJB.getOptVal("","FAXSOFTFLG");
      // A null or blank value becomes N, so the trim() call in run never meets null.
      if (FaxSoftFlg == null || FaxSoftFlg.trim().equals(""))
          FaxSoftFlg = "N";

    }
    catch (Exception e) {
      System.out.println("BnsFlwThread occur errors1:" + e.getMessage());
    }
  }

  public void run() {
    while (isStart) {
      try {
        // Faxing comes first in each pass. If faxMsg throws, bnsFlwReaTimCtr is skipped until the
        // next pass.
        if (FaxSoftFlg.trim().equals("Y")) //传真发送
        {
            faxInfSes.faxMsg("");
        }
        wrkFlwSes.bnsFlwReaTimCtr("");

      }
      catch (Exception e) {
        System.out.println("BnsFlwThread-->run():"+e.getMessage());
      }finally{
		    	try {
					// With the default of 30 the pause is 30000 ms. An interrupted sleep is
					// printed and the loop goes on.
					Thread.sleep(tim*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
      }
    }
  }

  /**
   * Runs the loop directly on the calling thread, with no listener involved.
   */
  public static void main(String[] args) {
	  BnsFlwThread bnsFlwThread=new BnsFlwThread();
	  bnsFlwThread.run();
  }
  
  public void setStart(boolean inStart) {
    isStart = inStart;
  }
}
