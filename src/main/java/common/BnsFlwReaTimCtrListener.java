/*
 * Starts the application's background workers when the web application starts, and clears the
 * start flag of several of them when it shuts down. The constructor runs first. It obtains the
 * OptSesEJB bean and initialises the EntSys, EntAsp and option caches. It then stores a
 * SYSTEMLIGHT option derived from the register state, loads the mail, message and URL filter
 * caches, and reads the fax and monitoring flags. contextInitialized then starts workers one at a
 * time, choosing them by the register state, the online flag and those two flags. Worker
 * references are kept in fields so contextDestroyed can reach them later.
 */
package common;

import common.cache.mail.MailNotice;
import common.cache.mail.RejectMailAdd;
import common.cache.msg.MsgCache;
import common.cache.urlfilter.UrlFilterCache;
import common.log.Logger;
import common.mail.UIDCache;
import common.opt.OptValCache;

import taldedex.EntAsp;
import taldedex.EntSys;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import mail.GroupSendController;

import msnrobot.MsnRobot;

/*
 *动态表单及流程引擎监听类，启动流程、邮件、传真等后台线程；
 */
public class BnsFlwReaTimCtrListener implements ServletContextListener {
  Logger log = new Logger();
  /**
   * Each worker field stays null unless contextInitialized reached the branch that creates it,
   * which is why contextDestroyed checks every one for null before calling setStart.
   */
  private BlackCatThread blackCatThread;
  private MailSendThread mailSendThread;
  private MailRecThread mailRecThread;
  private RecMailForPersonThread recMailForPersonThread;
  private GetStakeOutInfoThread getStakeOutInfoThread;
  private RecFaxThread recFaxThread;  //传真接收线程          
  private SysDtaBakThread sysDtaBakThread; //系统数据备份线程
  private BnsFlwThread bnsFlwThread;//流程线程
  private MsnRobot msnRobot; //msn机器人线程
  private BnsFlwReaTimCtrRun bnsFlwReaTimCtrRun; //实时流程分配判断线程
  private PublicThread PublicThread;

  OptSesEJBHome optSesEJBHome = null;
  OptSesEJB optSesEJB = null;
  /**
   * Both flags are filled in by the constructor and only compared with "Y" in contextInitialized.
   * If the constructor fails before reading them, they keep this initial value, and the fax and
   * monitoring workers are not started.
   */
  String FaxSoftFlg = "";
  String stakeOutSoftUserFlag = "";

  public BnsFlwReaTimCtrListener() {
    try {
      // Runs when the container builds the listener, before contextInitialized. Any exception in
      // this block is only printed, and every step after the failing one is skipped.
      Context initial = new InitialContext();
      Object obj = initial.lookup("OptSesEJB");
      optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
      optSesEJB = optSesEJBHome.create();

      EntSys.setEntSys();
      EntAsp.setEntAsp();
      OptValCache.init();

      // Maps the register state to a SYSTEMLIGHT value: Y stores G, N stores Y and O stores R. Any
      // other state leaves the stored value untouched, and the print below shows whatever value is
      // current.
      if( EntSys.getSysRegister().equals("Y")){
        optSesEJB.setOptCurVal("","SYSTEMLIGHT","G");
      }else if( EntSys.getSysRegister().equals("N")){
        optSesEJB.setOptCurVal("","SYSTEMLIGHT","Y");
      }else{
        if( EntSys.getSysRegister().equals("O")){
          optSesEJB.setOptCurVal("","SYSTEMLIGHT","R");
        }
      }
      System.out.println("SYSTEMLIGHT="+optSesEJB.getOptVal("","SYSTEMLIGHT"));

      UIDCache.init();
      MsgCache.init();
      MailNotice.init();
      RejectMailAdd.init();
      UrlFilterCache.init();

      //非云平台客户进入此环节
      if( !EntSys.getSysOnline() ){
      	if( !EntSys.getSysOnline() ){
    	      // A null or blank option value becomes N, so the trim().equals calls in
    	      // contextInitialized never meet null.
    	      FaxSoftFlg = optSesEJB.getOptVal("","FAXSOFTFLG");
    	      if (FaxSoftFlg == null || FaxSoftFlg.trim().equals(""))
    	          FaxSoftFlg = "N";
    	      stakeOutSoftUserFlag = optSesEJB.getOptVal("","StakeOutSoftUserFlag");
    	      if (stakeOutSoftUserFlag == null || stakeOutSoftUserFlag.trim().equals(""))
    	          stakeOutSoftUserFlag = "N";
      	}
      }
    }
    catch (Exception e) {
       System.out.println("BnsFlwReaTimCtrListener-->error1:"+e.getMessage());
    }
  }

  /**
   * Starts workers in a fixed order and pauses 5 seconds before most of them, and these sleeps
   * block this call. With register Y on a non-online system there are 8 sleeps, or 10 when both
   * flags are Y, so the call waits 40 to 50 seconds. Any exception, including an interrupted
   * sleep, jumps to the catch: later workers are not started, while earlier ones keep running.
   */
  public void contextInitialized(ServletContextEvent sce) {
    try {
    	System.out.println("系统启动BlackCat线程");
    	// The BlackCat and group-send workers start for every register state. The group-send
    	// thread is held only in a local variable.
    	blackCatThread = new BlackCatThread();
		Thread threadCat = new Thread(blackCatThread);
		threadCat.start();

    	//营销管理的批量发邮件
    	GroupSendController groupSendThread = new GroupSendController();
    	Thread groupSend = new Thread(groupSendThread);
    	groupSend.start();

      // Every remaining worker requires register state Y, and the ones inside the next block also
      // require a non-online system.
      if (EntSys.getSysRegister().equals("Y"))
      {
          Thread.sleep(5000);
          System.out.println("启动公司邮箱接收线程");
          mailRecThread = new MailRecThread();
          Thread thread2 = new Thread(mailRecThread);
          thread2.start();

          Thread.sleep(5000);
          System.out.println("启动个人邮箱接收线程");
          recMailForPersonThread = new RecMailForPersonThread();
          Thread thread3 = new Thread(recMailForPersonThread);
          thread3.start();

          Thread.sleep(5000);
          System.out.println("启动邮件发送线程");
          mailSendThread = new MailSendThread();
          Thread thread1 = new Thread(mailSendThread);
          thread1.start();

          Thread.sleep(5000);
          System.out.println("启动公共线程");
          PublicThread = new PublicThread();
          Thread thread6 = new Thread(PublicThread);
          thread6.start();

          //非云平台客户进入此环节
          if( !EntSys.getSysOnline() ){
              Thread.sleep(5000);
              bnsFlwReaTimCtrRun = new BnsFlwReaTimCtrRun();
              Thread thread = new Thread(bnsFlwReaTimCtrRun);
              thread.start();

              if (FaxSoftFlg.trim().equals("Y"))  //传真接收
              {
                  Thread.sleep(5000);
                  System.out.println("启动传真接收线程");
                  recFaxThread = new RecFaxThread();
                  Thread thread4 = new Thread(recFaxThread);
                  thread4.start();
              }
              if (stakeOutSoftUserFlag.trim().equals("Y")) //监控数据获取服务
              {
                  Thread.sleep(5000);
                  System.out.println("启动监控数据获取线程");
                  getStakeOutInfoThread = new GetStakeOutInfoThread();
                  Thread thread5 = new Thread(getStakeOutInfoThread);
                  thread5.start();
              }
              Thread.sleep(5000);
              System.out.println("启动流程线程");
              bnsFlwThread = new BnsFlwThread();
              Thread thread7 = new Thread(bnsFlwThread);
              thread7.start();

              Thread.sleep(5000);
              System.out.println("启动MSN机器人线程");
              msnRobot = new MsnRobot();
              Thread thread8 = new Thread(msnRobot);
              thread8.start();
        
              Thread.sleep(5000);
              System.out.println("启动系统数据备份线程");
              sysDtaBakThread = new SysDtaBakThread();
              Thread thread9 = new Thread(sysDtaBakThread);
              thread9.start();

              // 启动系统数据的批量同步
              new BatchUpdateThread();
          }
      }
    }
    catch (Exception e) {
      log.writeLog("ERROR", "", "", "common.BnsFlwReaTimCtrListener" ,"contextInitialized",e.getMessage());
      System.out.println(e.getMessage());
    }
  }

  /**
   * Clears the start flag of each worker created above, skipping any that is null because its
   * branch never ran. BnsFlwReaTimCtrRun and BnsFlwThread check the flag only after the current
   * pass and sleep end, so they stop up to one interval later.
   */
  public void contextDestroyed(ServletContextEvent sce) {
      if (bnsFlwReaTimCtrRun != null) bnsFlwReaTimCtrRun.setStart(false);
      if( mailSendThread != null ) mailSendThread.setStart(false);
      if( mailRecThread != null ) mailRecThread.setStart(false);
      if( recMailForPersonThread != null ) recMailForPersonThread.setStart(false);
      if( recFaxThread != null ) recFaxThread.setStart(false);
      if( sysDtaBakThread != null ) sysDtaBakThread.setStart(false);
      if( bnsFlwThread != null ) bnsFlwThread.setStart(false);
      if( msnRobot != null ) msnRobot.setStart(false);
  }
}
