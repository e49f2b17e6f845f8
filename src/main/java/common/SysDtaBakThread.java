/*
 * Runs the data backup once enough time has been counted, advancing a counter by one fixed step
 * per sleep. The constructor looks up the option and data-processing beans and reads both
 * intervals. run loops while isStart is true, adding one step per iteration until the counter
 * reaches the backup interval, then calls sysDtaBak and resets. Example: 24 hours with a
 * 3600-second step gives TimeSpace 86400000 ms; the counter reaches it after 24 sleeps, so the
 * first backup runs after 24 hours and later ones every 25 hours, since the backup iteration also
 * sleeps once.
 */
package common;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import entereppub.SysDtaPrcSes;
import entereppub.SysDtaPrcSesHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * 定时自动备份数据
 * 由客户选项读取的时间间隔确定定时时间
 */
public class SysDtaBakThread implements Runnable
{
    /**
     * Checked before each iteration; clearing it stops the loop after the current sleep.
     */
    private boolean isStart;

    /**
     * Static, so the counted time is shared by every instance in the JVM.
     */
    private static long ChangeTim = 0;
    /**
     * Backup interval in ms, computed as DATBASAUTBAKITVTIM hours × 3600000; static, so each new
     * instance overwrites it.
     */
    private static long TimeSpace = 0;
    OptSesEJBHome optSesEJBHome = null;// 客户选项接口
    OptSesEJB optSesEJB = null;// 客户选项业务

    /**
     * Step length in seconds, kept as text and parsed on every use; null or non-numeric text makes
     * each iteration fail into the 15-minute wait.
     */
    private String tmpTim = null;

    SysDtaPrcSesHome sysDtaPrcSesHome = null;
    SysDtaPrcSes sysDtaPrcSes = null;

    public SysDtaBakThread()
    {
        isStart = true;

		try {
            //注册客户选项业务
			Context initial = new InitialContext();
			Object objRef = initial.lookup("OptSesEJB");
            optSesEJBHome = (OptSesEJBHome) PortableRemoteObject
					.narrow(objRef, OptSesEJBHome.class);
            optSesEJB = optSesEJBHome.create();

            //注册数据库维护业务
			objRef = initial.lookup("SysDtaPrcSes");
			sysDtaPrcSesHome = (SysDtaPrcSesHome) PortableRemoteObject.narrow(objRef, SysDtaPrcSesHome.class);
            sysDtaPrcSes = sysDtaPrcSesHome.create();

            //得到时间间隔时间
            TimeSpace = Long.parseLong(optSesEJB.getOptVal("", "DATBASAUTBAKITVTIM"))*60*60*1000;

            tmpTim = optSesEJB.getOptVal("", "REATIMCTRITVTIM")  ;


		} catch(Exception e) {
			System.out.println("SysDtaBakThread occur errors1:" + e.getMessage());
		}
    }

    public void run()
    {
        while (isStart)
        {
            try
            {
                // Strictly less-than: the backup runs on the first iteration where the counted
                // time has reached TimeSpace.
                if (ChangeTim < TimeSpace)
                {
                    ChangeTim += Long.parseLong(tmpTim) * 1000;
                }
                else
                {
                    //进行数据备份
                    sysDtaPrcSes.sysDtaBak("", "admin");
                    // Reached only after sysDtaBak returns, so a failed backup leaves the counter
                    // at or above TimeSpace and the next iteration tries again.
                    ChangeTim = 0;
                }

                // The step length is both the sleep and the amount added, so ChangeTim tracks
                // elapsed time in ms.
                Thread.sleep(Long.parseLong(tmpTim) * 1000);
            }
            catch (Exception e)
            {
                // After any failure the thread waits 15 minutes, then prints the message, then
                // loops again.
                try
                {
                    System.err.println("SysDtaBakThread.run().数据库备份异常15分钟后继续");
                    Thread.sleep(15*60*1000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                System.out.println("SysDtaBakThread occur errors2:" + e.getMessage());
            }
        }
    }

    public static void main(String[] args)
    {
        SysDtaBakThread sysDtaBakThread = new SysDtaBakThread();
        sysDtaBakThread.run();
    }

    public void setStart(boolean inStart)
    {
        isStart = inStart;
    }
}
