/*
 * Receives mail for the empty tenant id every 200 seconds until setStart(false) clears the flag,
 * using one mail session bean created in the constructor. The Home interface class is loaded by
 * name on first use and cached in a static field shared by all instances.
 */
package common;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

public class MailRecThreadByASP implements Runnable {
	
  private boolean isStart;
  
  MailInfSesLocalHome mailInfSesLocalHome = null;
  MailInfSesLocal     mailInfSesLocal = null;

  public MailRecThreadByASP() {
		
    isStart = true;

    try {			
      Context initial = new InitialContext();
      Object objref = initial.lookup("MailInfSesLocal");

    //首次使用时加载 Home 接口的 Class 并缓存
  	Class homeClass = mailInfSesLocalHomeClass;
    // A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that the surrounding
    // catch (Exception) does not catch, so it leaves the constructor.
    if(homeClass == null)
        try
        {
            homeClass = Class.forName("alridex.MailInfSesLocalHome");
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    mailInfSesLocalHomeClass = homeClass;

      mailInfSesLocalHome = (MailInfSesLocalHome)PortableRemoteObject.narrow(objref, homeClass);
      mailInfSesLocal = mailInfSesLocalHome.create();
      
    } catch (Exception ee) {
      System.out.println(new StringBuffer("MailRecThreadByASP occur errors1:").append(ee.getMessage()).toString());      
    }
  }

  public void run() {
    while (isStart) {			
      try {				
        System.out.println("公司邮箱开始接收邮件...");
		mailInfSesLocal.mailAutoReceive("");
        System.out.println("公司邮箱邮件接收完成!!!");
 
		// The sleep sits inside the try, so when mailAutoReceive throws, the pause is skipped and
		// the next round starts at once.
		Thread.sleep(200000);
      } catch (Exception ee) {
        System.out.println(new StringBuffer("MailRecThreadByASP occur errors2:").append(ee.getMessage()).toString());      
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

  static Class mailInfSesLocalHomeClass;
}
