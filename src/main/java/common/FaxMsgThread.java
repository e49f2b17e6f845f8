/*
 * Worker that repeatedly calls faxMsg on the FaxInfSesLocal bean. Between calls it pauses for the
 * REATIMCTRITVTIM interval, in seconds, which it reads once in the constructor. The loop runs
 * until setStart(false) is called.
 */
package common;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import faxlib.FaxInfSesLocal;
import faxlib.FaxInfSesLocalHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * <p>Description: 用于传真消息处理的线程</p>
 */

public class FaxMsgThread implements Runnable {
  private boolean isStart = true;
  FaxInfSesLocalHome faxInfSesLocalHome = null;
  FaxInfSesLocal faxInfSesLocal = null;
  OptSesEJBHome optSesEJBHome = null;
  OptSesEJB optSesEJB = null;
  private String Tmptim = null;
  int tim = 0;

  public FaxMsgThread() {
    try {
    	Context initial = new InitialContext();
        Object objref = initial.lookup("FaxInfSesLocal");
        faxInfSesLocalHome=(FaxInfSesLocalHome)PortableRemoteObject.narrow(objref, FaxInfSesLocalHome.class);
        faxInfSesLocal = faxInfSesLocalHome.create();

        Object obj = initial.lookup("OptSesEJB");
        optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
        optSesEJB = optSesEJBHome.create();

        //取系统轮询时间
        Tmptim = optSesEJB.getOptVal("", "REATIMCTRITVTIM");
        if (Tmptim == null) Tmptim = "30";
        tim = Integer.parseInt(Tmptim);
    }
    catch (Exception ee) {
      System.out.println("RecFaxThread occur errors1:" + ee.getMessage());
    }
  }

  /**
   * A failure in one faxMsg call is printed, and the next pass still runs after the sleep. If the
   * constructor failed, the bean is null and each pass prints that error instead.
   */
  public void run() {
    while (isStart) {
      try {  faxInfSesLocal.faxMsg("");
      } catch (Exception ee) {
        System.out.println("RecFaxThread occur errors2:" + ee.getMessage());
      }finally{
		    	try {
					// The default of 30 seconds gives 30000 ms. An interruption is printed and
					// does not stop the loop.
					Thread.sleep(tim*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
      }
    }
  }

  /**
   * Runs the loop on the calling thread and does not return while the loop runs.
   */
  public static void main(String[] args) {
	  FaxMsgThread faxMsgThread=new FaxMsgThread();
	  faxMsgThread.run();
  }

  public void setStart(boolean inStart) {
    isStart = inStart;
  }
}
