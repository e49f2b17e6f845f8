/*
 * ASP variant of the startup listener. On start it runs the company mailbox receiver in a new
 * thread, waits 5 seconds, then runs the mail sender; on shutdown it clears the start flag of
 * both.
 */
package common;

import common.log.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/*
 *ASP版监听类，启动邮件接收和邮件发送线程
 */
public class BnsFlwReaTimCtrListenerByASP implements ServletContextListener {
	Logger log = new Logger();
    /**
     * Both workers are built together with the listener, so contextDestroyed can call setStart on
     * them even if contextInitialized failed before starting either one.
     */
    private MailSendThreadASP mailSendThreadasp = new MailSendThreadASP();
    private MailRecThreadByASP mailRecThreadbyasp = new MailRecThreadByASP();

    public BnsFlwReaTimCtrListenerByASP() {
    }

    public void contextInitialized(ServletContextEvent sce) {
        try {
            System.out.println("启动公司邮箱接收线程");
            Thread thread2 = new Thread(mailRecThreadbyasp);
            thread2.start();

            Thread.sleep(5000);
            System.out.println("启动邮件发送线程");
            Thread thread1 = new Thread(mailSendThreadasp);
            thread1.start();

        }
        catch (Exception e) {
        	log.writeLog(Logger.ERROR, "", "", "common.BnsFlwReaTimCtrListenerByASP" ,"contextInitialized",e.getMessage());
            System.out.println(e.getMessage());
        }
    }

    public void contextDestroyed(ServletContextEvent sce) {
        mailSendThreadasp.setStart(false);
        mailRecThreadbyasp.setStart(false);
    }
}
