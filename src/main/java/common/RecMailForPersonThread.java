/*
 * Receives personal mailbox mail on a fixed interval through the mail-info bean, choosing per
 * tenant between the normal and the exception mailbox receive. The constructor looks up the mail
 * and option beans through JNDI. run first fixes the interval, then loops one cycle per interval
 * until setStart(false) is seen. In online mode every tenant ID from EntAsp is processed in turn;
 * otherwise the single tenant "DBA" is used. main builds one instance and runs it on the calling
 * thread.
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

public class RecMailForPersonThread implements Runnable
{
    /**
     * Checked only at the top of each cycle; clearing it ends run after the current sleep.
     */
    private boolean isStart;
    /**
     * Receive interval in seconds, set once at the start of run rather than in the constructor.
     */
    private int tim;
    MailInfSesLocalHome  mailInfSesLocalHome = null;
    MailInfSesLocal mailInfSesLocal = null;
    OptSesEJBHome optSesEJBHome = null;//客户选项接口
    OptSesEJB optSesEJB = null;//客户选项业务

    public RecMailForPersonThread()
    {
        isStart = true;

        // A failure is only printed and leaves the bean fields that were not yet set as null.
        try {
            Context initial = new InitialContext();
            Object objRef = initial.lookup("MailInfSesLocal");
            mailInfSesLocalHome = (MailInfSesLocalHome)PortableRemoteObject.narrow(objRef,MailInfSesLocalHome.class);
            mailInfSesLocal = mailInfSesLocalHome.create();

            //目的：注册客户选项接口
            Object obj = initial.lookup("OptSesEJB");
            optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
            optSesEJB = optSesEJBHome.create();
        } catch(Exception ee) {
            System.out.println("recMailForPersonThread occur errors1:"+ee.getMessage());
        }
    }

    public void run()
    {
        //共享版固定使用200秒的接收间隔
		String tmpTim = null;
        // Offline, the interval comes from MAILRECINTERVAL for tenant "DBA", with blank or null
        // giving 200; online it is fixed at 200 seconds.
        if (!EntSys.getSysOnline()) {
            try {
                tmpTim = optSesEJB.getOptVal("DBA", "MAILRECINTERVAL");
                if (tmpTim==null || tmpTim.trim().equals("")) tmpTim = "200";
                // A non-numeric value throws here and is printed, leaving tim at 0.
                tim = Integer.parseInt(tmpTim);
            } catch(Exception e) {
                System.out.println("recMailForPersonThread occur errors2:"+e.getMessage());
            }
        } else {
            tim = 200;
        }

        while(true)
        {
            if(isStart)
            {
                try
                {
                    //系统轻载时不接收邮件
                    String strSystemLight = optSesEJB.getOptVal("","SYSTEMLIGHT");
                    // Under light load ("Y" or "R") nothing is received; the cycle waits 5 minutes
                    // here and then the normal tim-second sleep in finally, so with tim 200 the
                    // gap is 500 seconds.
                    if(strSystemLight.equals("Y") || strSystemLight.equals("R")){
                        System.out.println("SystemLight="+strSystemLight+" 个人邮箱邮件接收线程sleep 5分钟...");
                        Thread.sleep(5*60*1000);
                    }else{
                        //个人邮箱类型设置为2时接收例外个人邮箱的邮件
                        if (EntSys.getSysOnline()) {
                            // One try wraps the whole tenant loop, so an exception for one tenant
                            // skips every remaining tenant until the next cycle.
                            Iterator itList = EntAsp.getAllTenantIdList();
                            while(itList.hasNext()) {
                                String tenantID = (String)itList.next();
                                String personMail = optSesEJB.getOptVal(tenantID,"ISALLOWUSEPERSONMAIL");
                                // ISALLOWUSEPERSONMAIL equal to "2" selects recMailForLWPerson;
                                // any other value selects recMailForPerson.
                                if(!personMail.equals("2")){
                                    System.out.println("开始接收个人邮件...");
                                    mailInfSesLocal.recMailForPerson(tenantID);
                                    System.out.println("个人邮件接收完成!!!");
                                } else {
                                    System.out.println("开始接收例外个人邮箱的邮件...");
                                    mailInfSesLocal.recMailForLWPerson(tenantID);
                                    System.out.println("例外个人邮箱的邮件接收完成!!!");
                                }
                            }
                        } else {
                            // Same choice as the tenant loop, applied to the fixed tenant "DBA".
                            String personMail = optSesEJB.getOptVal("DBA","ISALLOWUSEPERSONMAIL");
                            if (!personMail.equals("2")) {
                            	System.out.println("开始接收个人邮件...");
                                mailInfSesLocal.recMailForPerson("DBA");
                                System.out.println("个人邮件接收完成!!!");
                            } else {
                            	System.out.println("开始接收例外个人邮箱的邮件...");
                                mailInfSesLocal.recMailForLWPerson("DBA");
                                System.out.println("例外个人邮箱的邮件接收完成!!!");	
                            }
                        }
                    }
                }
                catch(Exception ee)
                {
                    // The exception is only printed; the loop continues after the usual sleep.
                    System.out.println("recMailForPersonThread occur errors3:"+ee.getMessage());
                }
                finally
                {
                    try
                    {
                    	// Runs after every cycle, including failed and light-load ones; an
                    	// interrupt is printed and the loop continues.
                    	Thread.sleep(tim*1000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
                break;
        }
    }

    /**
     * Runs on the calling thread and does not return while isStart stays true.
     */
    public static void main(String args[])
    {
        RecMailForPersonThread recMailForPersonThread = new RecMailForPersonThread();
        recMailForPersonThread.run();
    }

    public void setStart(boolean inStart)
    {
        isStart = inStart;
    }
}
