/*
 * Runs daily housekeeping in a loop until setStart(false) clears the flag. The constructor creates
 * the message, user, option, client, module and price session beans once, all in one try, so the
 * first failed lookup leaves the later fields null. Each round opens a database connection and
 * messages the staff whose customer contacts have a birthday tomorrow. When modSes lists entries
 * for 2060, it moves clients not contacted for KEEPTIMEOFCLIENT days to public. It then updates
 * goods prices, closes the connection and sleeps for a day.
 */
package common;

import common.db.DBManipulation1;

import taldedex.EntAsp;
import taldedex.EntSys;

import enterepknl.ModSes;
import enterepknl.ModSesHome;
import enterepknl.MsgSesEJB;
import enterepknl.MsgSesEJBHome;
import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import gesman.GesManSes;
import gesman.GesManSesHome;

import good.RegulatePriceSesLocal;
import good.RegulatePriceSesLocalHome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class PublicThread implements Runnable{
	
	private boolean isStart;
	
	private int tim;
	
	MsgSesEJBHome msgSesEJBHome = null;
	MsgSesEJB     msgSesEJB = null;
	UsrPrmSesEJBHome  usrPrmSesEJBHome = null;
	OptSesEJBHome  optSesEJBHome = null;
	OptSesEJB  optSesEJB = null;
	UsrPrmSesEJB     usrPrmSesEJB = null;
	/**
	 * sql, dbManipulation, c_gesnam and c_stfnum are fields that run overwrites each round instead
	 * of locals.
	 */
	String      sql = "";
	DBManipulation1 dbManipulation = null;
	String c_gesnam = "";

	String c_stfnum = "";
		
	GesManSesHome gesManSesHome = null;
	GesManSes gesManSes = null;

	ModSesHome modSesHome = null;
	ModSes modSes = null;

  public PublicThread() {
    isStart = true;
    
	try {
		Context initial = new InitialContext();
		Object objref = initial.lookup("MsgSesEJB");
		msgSesEJBHome = (MsgSesEJBHome)PortableRemoteObject.narrow(objref, MsgSesEJBHome.class);
		msgSesEJB = msgSesEJBHome.create();

		objref = initial.lookup("UsrPrmSesEJB");
		usrPrmSesEJBHome = (UsrPrmSesEJBHome)PortableRemoteObject.narrow(objref, UsrPrmSesEJBHome.class);
		usrPrmSesEJB = usrPrmSesEJBHome.create();
		
		initial = new InitialContext();
		objref = initial.lookup("OptSesEJB");
		optSesEJBHome = (OptSesEJBHome)PortableRemoteObject.narrow(objref, OptSesEJBHome.class);
		optSesEJB = optSesEJBHome.create();


		objref = initial.lookup("GesManSes");
		gesManSesHome = (GesManSesHome)PortableRemoteObject.narrow(objref, GesManSesHome.class);
		gesManSes = gesManSesHome.create();

		//商品零售价固定化
		initial = new InitialContext();		
	    objref = initial.lookup("RegulatePriceSesLocal");
	    regulatepriceHome = (RegulatePriceSesLocalHome)PortableRemoteObject.narrow(objref, RegulatePriceSesLocalHome.class);
	    regulatepriceSes = regulatepriceHome.create();  
	    
	    initial = new InitialContext();	    
	    objref = initial.lookup("ModSes");
	    modSesHome = (ModSesHome)PortableRemoteObject.narrow(objref, ModSesHome.class);
	    modSes = modSesHome.create();   
	    
	} catch (Exception ee) {
		System.out.println("PublicThread occur errors 1:" + ee.getMessage());
	}
  }

  public void run() {
	// 24 * 3600 = 86400 seconds; multiplied by 1000 this gives 86,400,000 ms, which still fits in
	// an int.
	tim = 24 * 3600; //一天的秒数
	while (isStart) {
		try {
			System.out.println("公共线程开始...");
			System.out.println("客户生日提醒开始...");
			
			// A new connection is opened every round and closed in the finally block below.
			dbManipulation = new DBManipulation1("usr");
			
			ArrayList al_Tmp = new ArrayList();
			ArrayList al_Tmp2 = new ArrayList();
			HashMap   map = new HashMap();
			String    msg = "";
			String c_connam="";
			
			Date date=new Date();
			long now=date.getTime();
			// date1 is now plus 86,400,000 ms, and date2 is now plus 172,800,000 ms, that is
			// tomorrow and the day after at the current time.
			Date date1 = new Date(now+1000*60*60*24);
			Date date2 = new Date(now+2000*60*60*24);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			
			//查询明天过生日的联系人
			sql = "SELECT c_gesnum,c_connam FROM tba_gesconman where " +
					"DATEFORMAT(c_birday,'mm-dd') >='" + sdf.format(date1) + "' " +
					"and DATEFORMAT(c_birday,'mm-dd')<'" + sdf.format(date2) + "' " ;
					
			// Keeps birthdays whose month-day text is at least tomorrow's and below the next
			// day's. For example, tomorrow 03-15 and next day 03-16 select only 03-15. Each row is
			// read as a list whose first two entries are the customer number and the contact name.
			al_Tmp = dbManipulation.execSQL(sql, 2);
			for(int i=0;i<al_Tmp.size();i++){
				c_connam= ((ArrayList)al_Tmp.get(i)).get(1).toString();
				// Single quotes in the customer number are doubled so the value stays inside the
				// SQL string literal.
				sql = "select c_stfnum,c_gesnam from tba_usrges as a where c_gesnum = '" + String.valueOf(((ArrayList)al_Tmp.get(i)).get(0)).replace("'", "''") + "'" ;
				al_Tmp2 = dbManipulation.execSQL(sql, 2);
				for (int j=0;j<al_Tmp2.size();j++){
					c_stfnum = ((ArrayList)al_Tmp2.get(j)).get(0).toString();	
					c_gesnam = ((ArrayList)al_Tmp2.get(j)).get(1).toString().trim();
					map = usrPrmSesEJB.getUsrinfBystfnum("", c_stfnum);
					msg = "客户[ "+ c_gesnam + " ] 联系人[ "+c_connam+" ]明天( " + sdf.format(date1) + " )过生日，请关注！";
					// A message goes out only when the staff number maps to a non-empty c_id; the
					// null check covers a missing key.
					if(!"".equals(map.get("c_id"))&&map.get("c_id")!=null)
						msgSesEJB.msgSnd("", "L", "S", "System", map.get("c_id").toString(), msg, "", "", "", "客户生日提醒");					
				}
			}

			System.out.println("客户生日提醒结束!");
					String strdate ="";
					//只进行一次权限的检查
					boolean hasPub=false;
					// Checked once per round, before any tenant loop, and the result gates both
					// the online and the offline branch.
					Vector modList = (Vector)modSes.getOneModCst("","2060");

					if(modList.size() > 0){
						hasPub=true;
					}				
					if(hasPub){
						if (EntSys.getSysOnline()){
							Iterator itList = EntAsp.getAllTenantIdList();
							while (itList.hasNext()){
								String TenantID = (String)itList.next();
								strdate=optSesEJB.getOptVal(TenantID,"KEEPTIMEOFCLIENT");
								//如果存在选项和时间不为0天则
									if(strdate !=null && !strdate.trim().equals("0")){
										System.out.println("租户" + TenantID + "正在将长时间未联系客户置为公共客户...");
										gesManSes.clientToPublic(TenantID,strdate);
										System.out.println("租户" + TenantID + "长时间未联系客户置为公共客户完成!!!");
							    	}
								}
							}
					else{
							strdate=optSesEJB.getOptVal("","KEEPTIMEOFCLIENT");
							//如果存在选项和时间不为0天则
							if(strdate !=null && !strdate.trim().equals("0")){
								System.out.println("正在将长时间未联系客户置为公共客户...");
								gesManSes.clientToPublic("",strdate);
								System.out.println("长时间未联系客户置为公共客户完成!!!");
							}
						}
					}
					
					//商品零售价固定化
					regulatepriceSes.updGoocodPrice();
					
			System.out.println("公共线程结束!");

		} catch (Exception ee) {
			System.out.println("PublicThread occur errors 3:" + ee.getMessage());
		} finally{
			try {
				// Both calls share one try, so if disConnect throws, that round's day-long sleep
				// is skipped as well.
				dbManipulation.disConnect();
				Thread.sleep(tim * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 }

	public void setStart(boolean inStart) {
		isStart = inStart;
	}

	/**
	 * Declared after the methods but set in the constructor like the other beans; it is used once
	 * per round, after the client step.
	 */
	RegulatePriceSesLocal regulatepriceSes = null;
    RegulatePriceSesLocalHome regulatepriceHome=null;
}
