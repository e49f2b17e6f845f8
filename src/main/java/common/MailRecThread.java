/*
 * Polls company mailboxes for incoming mail in an endless loop until setStart(false) clears the
 * flag. The constructor looks up the mail and option session beans once and keeps them in fields
 * that run reuses every round. run first fixes the pause length. Then, each round, it reads the
 * SYSTEMLIGHT option: on Y or R it waits five minutes. Otherwise it receives mail for every tenant
 * when the system is online, or for the empty tenant id when it is not.
 */
package common;

import taldedex.EntAsp;
import taldedex.EntSys;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

public class MailRecThread implements Runnable {
	
  private boolean isStart;
  
  private int tim;
  
  MailInfSesLocalHome mailInfSesLocalHome = null;
  MailInfSesLocal     mailInfSesLocal = null;
  
  OptSesEJBHome optSesEJBHome = null;
  OptSesEJB     optSesEJB = null;

  public MailRecThread() {
		
    isStart = true;

    // Both lookups share one try, so a failure in the first leaves the option bean null as well;
    // errors are only printed.
    try {			
      Context initial = new InitialContext();
      Object objref = initial.lookup("MailInfSesLocal");
      mailInfSesLocalHome = (MailInfSesLocalHome)PortableRemoteObject.narrow(objref, MailInfSesLocalHome.class);
      mailInfSesLocal = mailInfSesLocalHome.create();
      
      Object obj = initial.lookup("OptSesEJB");
      optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
      optSesEJB = optSesEJBHome.create();   
      
    } catch (Exception ee) {
      System.out.println("MailRecThread occur errors1:" + ee.getMessage());
    }
  }

  public void run() {
		
    String Tmptim = null;

    // Only the offline mode reads MAILRECINTERVAL, and a blank or missing value becomes 200
    // seconds. If the read or the parse throws, tim keeps the value it already had.
    if (!EntSys.getSysOnline()){
		try {
			Tmptim = optSesEJB.getOptVal("","MAILRECINTERVAL");
			if (Tmptim == null || Tmptim.trim().equals("")){
				Tmptim = "200";
			}
			tim = Integer.parseInt(Tmptim);
		} catch (Exception e) {
			System.out.println("MailRecThread occur errors2:" + e.getMessage());
		}	
    }
	else{
		tim = 200;
	}

    while (isStart) {
			
      try {
				
        String strSystemLight = optSesEJB.getOptVal("","SYSTEMLIGHT");
        if (strSystemLight.equals("Y") || strSystemLight.equals("R")){
          System.out.println("SystemLight=" + strSystemLight + " 公司邮箱邮件接收线程sleep 5分钟...");
          // The finally block still sleeps tim seconds after this, so with tim at 200 this path
          // waits 300 + 200 = 500 seconds per round.
          Thread.sleep(300000);
        }
        else{
            if (EntSys.getSysOnline()){
            	Iterator itList = EntAsp.getAllTenantIdList();
            	while (itList.hasNext()){
					String TenantID = (String)itList.next();
					System.out.println("租户" + TenantID + "的公司邮箱开始接收邮件...");
					// A throw for one tenant ends this round's tenant loop, and the remaining
					// tenants are tried again next round.
					mailInfSesLocal.mailAutoReceive(TenantID);
					System.out.println("租户" + TenantID + "的公司邮箱接收完成!");
            	}
            }
            else{
				System.out.println("公司邮箱邮件开始接收...");
				mailInfSesLocal.mailAutoReceive("");
				System.out.println("公司邮箱邮件接收完成!!!");
            }
        }
				
      } catch (Exception ee) {
        System.out.println("MailRecThread occur errors3:" + ee.getMessage());
      } 
      finally {
        try {
          // tim is in seconds, so 200 gives 200000 ms. An interrupt is only printed, and the loop
          // goes on while isStart is true.
          Thread.sleep(tim * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public static void main(String[] args) {

    MailRecThread mailRec = new MailRecThread();
    mailRec.run();
  }

  public void setStart(boolean inStart) {
    isStart = inStart;
  }
}
