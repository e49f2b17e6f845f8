/*
 * Sends mail for the empty tenant id every 30 seconds until setStart(false) clears the flag. The
 * constructor looks up the mail session bean and fixes tim, and run reuses that bean each round.
 * The bean's Home class is loaded once and cached in a static field shared by all instances.
 */
package common;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

public class MailSendThreadASP implements Runnable{
	private boolean isStart;
	private int tim;
	MailInfSesLocalHome mailInfSesLocalHome = null;
	MailInfSesLocal mailInfSesLocal = null;
	
    public MailSendThreadASP(){		
		isStart = true;
		try {			
			Context initial = new InitialContext();
			Object objref = initial.lookup("MailInfSesLocal");

			//首次使用时加载 Home 接口的 Class 并缓存
			Class homeClass = mailInfSesLocalHomeClass;
			// NoClassDefFoundError is an Error, so the catch (Exception) below does not stop it
			// leaving the constructor.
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
			
			// Set last in the try, so if a lookup fails first, tim stays 0.
			tim= Integer.parseInt("30");
			
		} catch (Exception ee) {
			System.out.println(new StringBuffer("MailSendThread occur errors1:").append(ee.getMessage()).toString());
		}
	}
	
    public void run(){		
		while (isStart) {
			try {
				System.out.println("开始发送邮件...");
		        mailInfSesLocal.sendMail("");
		        System.out.println("发送邮件结束!!!");
		        // This sleep is inside the try, so a failed sendMail skips the 30000 ms pause.
		        Thread.sleep(tim*1000);
			} catch (Exception ee) {
				System.out.println(new StringBuffer("MailSendThread occur errors2:").append(ee.getMessage()).toString());
			} 
		}
	}

	public static void main(String[] args) {	
		MailSendThreadASP mailSend = new MailSendThreadASP();
		mailSend.run();
	}

	public void setStart(boolean inStart) {
		isStart = inStart;
	}

    static Class mailInfSesLocalHomeClass;

}
