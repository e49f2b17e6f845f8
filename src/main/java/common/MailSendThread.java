/*
 * Sends queued mail in an endless loop until setStart(false) clears the flag. The constructor
 * creates the mail and option session beans once. run sets the pause from MAILSENDINTERVAL when
 * offline, or to 200 seconds when online. Each round then either waits five minutes on SYSTEMLIGHT
 * Y or R, or calls sendMail for each tenant, or once with the empty tenant id when offline.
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

public class MailSendThread implements Runnable{
	
	private boolean isStart;
	
	private int tim;
	
	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB     optSesEJB = null;
	
	MailInfSesLocalHome mailInfSesLocalHome = null;
	MailInfSesLocal     mailInfSesLocal = null;	
	
    public MailSendThread(){
    	
    	isStart = true;
    	 	
		// Both lookups share one try, so a failure in the first also leaves the option bean null.
		try {			
			Context initial = new InitialContext();
			Object objref = initial.lookup("MailInfSesLocal");
			mailInfSesLocalHome = (MailInfSesLocalHome)PortableRemoteObject.narrow(objref, MailInfSesLocalHome.class);
			mailInfSesLocal = mailInfSesLocalHome.create();
			
			Object obj = initial.lookup("OptSesEJB");
			optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
			optSesEJB = optSesEJBHome.create();   
			
		} catch (Exception ee) {
			System.out.println("MailSendThread occur errors1:" + ee.getMessage());
		}
	}
	
    public void run(){
	
		String Tmptim = null;
	
		// A blank or missing MAILSENDINTERVAL becomes 200. If the read or the parse throws, tim
		// keeps the value it already had.
		if (!EntSys.getSysOnline()){
			try {
				Tmptim = optSesEJB.getOptVal("","MAILSENDINTERVAL");
				if (Tmptim == null || Tmptim.trim().equals("")){
					Tmptim = "200";
				}
				tim = Integer.parseInt(Tmptim);
			} catch (Exception e) {
				System.out.println("MailSendThread occur errors2:" + e.getMessage());
			}	
		}
		else{
			tim = 200;
		}
		
		while (isStart) {
			try {
				String strSystemLight = optSesEJB.getOptVal("","SYSTEMLIGHT");
				if (strSystemLight.equals("Y") || strSystemLight.equals("R")){
					System.out.println("SystemLight=" + strSystemLight + " 邮件发送线程sleep 5分钟...");
					Thread.sleep(300000);
				}
				else{
				    System.out.println("开始发送邮件...");

				    if (EntSys.getSysOnline()){
				    	Iterator itList = EntAsp.getAllTenantIdList();
				    	while (itList.hasNext()){
							// A throw for one tenant ends the loop for the remaining tenants in
							// this round; they are tried again next round.
							mailInfSesLocal.sendMail((String)itList.next());
				    	}
				    }
				    else{
				    	mailInfSesLocal.sendMail("");
				    }
				    
				    System.out.println("发送邮件结束!!!");
				}
			} catch (Exception ee) {
				System.out.println("MailSendThread occur errors3:" + ee.getMessage());
			} 
			finally{
				try {
					// Runs after every round, including the five-minute wait, so with tim at 200
					// that path pauses 500 seconds in all.
					Thread.sleep(tim * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
	
		MailSendThread mailSend = new MailSendThread();
		mailSend.run();
	}

	public void setStart(boolean inStart) {
	
		isStart = inStart;
	}
}
