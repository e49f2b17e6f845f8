/*
 * Worker that periodically gathers monitoring data through a new StakeOutBean on each pass. The
 * constructor reads STAKEOUTRECTIMESET as an interval in minutes, unlike the other workers in this
 * package, which use seconds. run loops until setStart(false) is called.
 */
package common;

import common.stakeout.StakeOutBean;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class GetStakeOutInfoThread implements Runnable {
    private boolean isStart = true;
    private int tim = 0;
    OptSesEJBHome optSesEJBHome = null;
    OptSesEJB optSesEJB = null;

    public GetStakeOutInfoThread() {
        try {
        	Context initial = new InitialContext();
            Object obj = initial.lookup("OptSesEJB");
            optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
            optSesEJB = optSesEJBHome.create();

            //取系统轮询时间
            String Tmptim = optSesEJB.getOptVal("", "STAKEOUTRECTIMESET");
            // Both null and blank fall back to 30 minutes. A non-numeric value throws into the
            // catch and leaves tim at 0.
            if (Tmptim == null||Tmptim.trim().equals("")) Tmptim = "30";
            tim = Integer.parseInt(Tmptim);
        }
        catch (Exception ee) {
          System.out.println("GetStakeOutInfoThread-->error1:" + ee.getMessage());
        }
    }

    public void run() {
        while (isStart) {
            try {
                // A fresh bean on each pass means nothing the bean holds carries over from one
                // pass to the next.
                StakeOutBean stakeOutBean = new StakeOutBean();
                stakeOutBean.GetAllStakeOutInfo();
            }
            catch (Exception ee) {
                System.out.println("GetStakeOutInfoThread-->error2:" + ee.getMessage());
            }finally{
  		    	try {
  					// Converts minutes to milliseconds: the default gives 30 × 60 × 1000 =
  					// 1,800,000 ms, half an hour. An interruption is printed and the loop
  					// continues.
  					Thread.sleep(tim*60*1000);
  				} catch (InterruptedException e) {
  					e.printStackTrace();
  				}
            }
        }
    }
    
    /**
     * Runs the loop on the calling thread, so main does not return while it runs.
     */
    public static void main(String[] args) {
		  GetStakeOutInfoThread getStakeOutInfoThread=new GetStakeOutInfoThread();
		  getStakeOutInfoThread.run();
    }

    public void setStart(boolean inStart) {
        isStart = inStart;
    }
}
