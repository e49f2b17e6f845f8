/*
 * Polls on a fixed interval to receive faxes and, when the FAXCOMP option is "C", to drive a
 * sequence of calls on the cofax session bean. The constructor looks up the fax-info, option and
 * cofax beans through JNDI and reads the interval in seconds. run repeats one cycle per interval
 * until setStart(false) is seen at the top of a cycle. main builds one instance and runs it on the
 * calling thread.
 */
package common;

import cofax.CofaxSes;
import cofax.CofaxSesHome;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import faxlib.FaxInfSesLocal;
import faxlib.FaxInfSesLocalHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class RecFaxThread implements Runnable
{
	/**
	 * Checked only at the top of each cycle, so clearing it stops the loop after the current sleep
	 * ends.
	 */
	private boolean isStart;
    /**
     * Seconds between cycles; multiplied by 1000 for Thread.sleep.
     */
    private int tim;
	FaxInfSesLocalHome  faxInfSesLocalHome = null;
	FaxInfSesLocal faxInfSesLocal = null;
	OptSesEJBHome optSesEJBHome = null;//客户选项接口
	OptSesEJB optSesEJB = null;//客户选项业务
    CofaxSes coFaxSes=null;
    CofaxSesHome coFaxSesHome=null;

    public RecFaxThread()
    {
        isStart = true;

		// Any failure here is only printed: the fields after the failing step stay null, and tim
		// stays 0 when the failure comes before parseInt.
		try {
			Context initial = new InitialContext();
			Object objRef = initial.lookup("FaxInfSesLocal");
			faxInfSesLocalHome = (FaxInfSesLocalHome)PortableRemoteObject.narrow(objRef,FaxInfSesLocalHome.class);
            faxInfSesLocal = faxInfSesLocalHome.create();

			//目的：注册客户选项接口
			Object obj = initial.lookup("OptSesEJB");
			optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
			optSesEJB = optSesEJBHome.create();
            //目的：注册coFax对象及接口
            objRef=initial.lookup("CofaxSes");
            coFaxSesHome=(CofaxSesHome)PortableRemoteObject.narrow(objRef,CofaxSesHome.class);
            coFaxSes=coFaxSesHome.create();

            // A null or blank option value falls back to "180", giving a 180000 ms sleep; a
            // non-numeric value makes parseInt throw into the catch below.
            String tmpTim = optSesEJB.getOptVal("","FAXAUTORECEIVETIMEFLG");
            if (tmpTim == null || tmpTim.trim().equals(""))
                tmpTim = "180";
            tim = Integer.parseInt(tmpTim);
		} catch(Exception ee) {
			System.out.println("RecFaxThread occur errors1:"+ee.getMessage());
		}
    }

    public void run()
    {
        while(true)
        {
            if(isStart)
            {
                // Faxes are received every cycle. The cofax steps run only when FAXCOMP equals
                // exactly "C", in the order print, copy print file, send, update status, read
                // status, copy status file, import. An exception in any step skips the rest of
                // that cycle.
                try
                {
                    //通过选项控制是否使用CoFax
                    String cofaxComp = optSesEJB.getOptVal("","FAXCOMP");

                    //收取接收到的传真文件
                    faxInfSesLocal.RecFax("");

                    //通过coFax调用发送部分传真程序
                    if(cofaxComp.equals("C")){
                    //通过coFax调用打印部分程序，将所发送的邮件打印成P文件
                    coFaxSes.printFax("");
                    //通过coFax复制打印成的P文件，为编码做准备
                    coFaxSes.copyPrintFile("");
                    //编码打印成的P文件，准备通过经过将编码后的文件复制到新思路的发送目录进行发送操作
                    coFaxSes.sendFax("");
                    //更新传真发送状态
                    coFaxSes.updateFaxSendStatus("");
                    //得到传真发送的状态
                    coFaxSes.getFaxSendStatus("");
                    //通过coFax复制传真发送的状态文件至系统的新思路发送目录
                    coFaxSes.copyFaxFile("");
                    //通过coFax导入发送日志
					coFaxSes.importFax("");
                    }
                }
                catch(Exception ee)
                {
                    System.out.println("RecFaxThread occur errors2:"+ee.getMessage());
                }
                finally
                {
                    try
                    {
                        // Sits in finally, so the wait happens after failed cycles too; an
                        // interrupt is printed and the loop carries on.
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

	public static void main(String args[])
    {
        RecFaxThread recFaxThread = new RecFaxThread();
        recFaxThread.run();
	}

    /**
     * Takes effect at the next check in run, not immediately.
     */
    public void setStart(boolean inStart)
    {
        isStart = inStart;
    }
}
