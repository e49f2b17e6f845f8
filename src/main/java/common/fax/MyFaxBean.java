/*
 * Connects the application's fax tasks to a mail-based fax service. Outgoing faxes are sent as
 * SMTP mail with the document attached. Incoming faxes arrive as POP3 mail and are stored as fax
 * records, and send outcomes are polled over HTTP. A static initializer reads the account,
 * password and provider flag from stored options, picks the mailbox, submit address and hosts for
 * one of two providers, and looks up the EJBs that every method shares. sendFax mails the file
 * under a self-made Message-ID, and updateStatus stores that id or a failure in ts_fax;
 * querySingleFax later posts the id and updateFaxId marks each task sent or failed. receiveFax
 * walks the inbox, skips UIDs already recorded for the user, and passes provider notices to
 * doBusinessJob, which creates one record for each user mapped to the sender number.
 */
package common.fax;

import com.sun.mail.pop3.POP3Folder;
import com.sun.net.ssl.internal.ssl.Provider;

import common.db.DBConnectionManager;
import common.mail.EmailAttach;
import common.mail.EmailMultiPartEmail;
import common.mail.ReceiveMimeMessage;
import common.utils.Utils;

import taldedex.EntAsp;
import taldedex.EntSys;
import taldedex.MD5;

import enterepknl.MsgSesEJB;
import enterepknl.MsgSesEJBHome;
import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import faxlib.FaxInfSesLocal;
import faxlib.FaxInfSesLocalHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * All configuration lives in static fields that are set once when the class loads, so instances
 * share it and a change to the stored options is not seen until the class is loaded again.
 */
public class MyFaxBean extends AbstrFaxInterface{
	/*******************常量配置定义部分***************/

	private final static String GFAX_FLAG="A";   //使用GFAX传真系统的标志
	
	/**
	 * Compared with M_G_FLAG, as is GFAX_FLAG; the matching value selects the host, address and
	 * Message-ID format.
	 */
	private final static String MYFAX_FLAG="M";  //使用MYFAX传真系统的标志
	
	/**
	 * Milliseconds per second; querySingleFax divides the current millis by it with long division,
	 * e.g. 1700000000123 / 1000 = 1700000000.
	 */
	private final static int SECONDS_UNIT=1000;
	
	/**
	 * Passed as the read-state argument of every fax record this class stores, and used as the
	 * starting value of the stranger flag in doBusinessJob before both branches overwrite it.
	 */
	private final static String UnreadFlag = "2";   		//未读新传真标志
	

	/***************** 开发者注意，以下参数不可变更！ 用于XML解析等问题**********/
	private static final String CHECK = "check";
		
	/**
	 * Form field names posted to the query endpoint, alongside CHECK, TIMESTAMP and MSGID.
	 */
	private static final String USRID = "userid";
	
	private static final String TIMESTAMP = "timestamp";
	
	private static final String MSGID = "message-id";
	
	/**
	 * Header name under which sendFax places its own id, so the value later written to
	 * ts_fax.c_msg_id is the same one carried by the outgoing mail.
	 */
	private static final String MSGIDForSnd = "Message-ID";
	
	/**系统管理员配置，传真信箱参数，不可轻易变更**/
	private static String USRNAM;

	/**
	 * Used for POP3 login, SMTP authentication and the MD5 check; stays null if reading the
	 * options fails in the static block.
	 */
	private static String PASSWD;

	/*
	 * 传真帐号的MAIL地址
	 */
	private static String FAXADD;
	/*
	 * 请求传真的邮件服务器名
	 */
	private static String SMTPHOST;

	/**
	 * MailServer
	 */
	private static String POP3HOST;

	/**
	 * 新传真通知邮件的发件人地址
	 */
	private static String FAXSERVER;

	/**
	 * FAXMAILAdress 描述
	 */
	private static String SUBMITHOST;
	
	
	/**
	 * Only called when the provider flag equals GFAX_FLAG.
	 */
	private static final String FAX_QUERY_ADD="http://www.gfax.cn/queryinterface/querytask2.php";
	
	/**
	 * Attachment directory for receiveFax, built once from the install path that
	 * EntAsp.getEntsoftPath returns.
	 */
	private static final String FILEOUTPUTPATH = (EntAsp.getEntsoftPath("")
			+ "Entsoft/EnterDOC/EnterFax/");

	/**
	 * Hands out per-tenant connections; each method that takes one returns it in a finally block.
	 */
	private DBConnectionManager manager = DBConnectionManager.getInstance();

	 /**
	  * Plain POP3 settings (port 110) used by the Session in receiveFax.
	  */
	 private static Properties props	= new Properties();	
	 /**
	  * SSL POP3 settings for port 995, filled in by the static block.
	  */
	 private static Properties props_SSL	= new Properties();	
		
	 /**
	  * Sends user notification messages about fax outcomes; null if the lookup in the static block
	  * failed.
	  */
	 static MsgSesEJB msgSesEJB = null;

	/**
	 * Stores, deletes and tracks fax records; null if its lookup failed.
	 */
	static FaxInfSesLocal faxInfSesLocal = null;
	
	
	/**
	 * Provider flag read from option FAXCOMP; any value other than GFAX_FLAG or MYFAX_FLAG leaves
	 * FAXADD, SUBMITHOST, SMTPHOST, POP3HOST and FAXSERVER null.
	 */
	private static String M_G_FLAG;
	
	static {
		// Timeouts are in milliseconds: 200000 is 200 s to connect and 600000 is 10 min per read;
		// disabletop makes JavaMail fetch whole messages instead of using the TOP command.
		try {
			props.put("mail.pop3.connectiontimeout", "200000");
	        props.put("mail.pop3.timeout", "600000");
	        props.put("mail.pop3.port", "110");
	        props.setProperty("mail.pop3.disabletop","true");

	        // Registers the JSSE provider before the SSL socket factory settings below are made.
	        Security.addProvider(new Provider());
			String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
			// This is the JVM's own System properties object, so the SSL settings made on it apply
			// JVM-wide.
			props_SSL=System.getProperties();
			props_SSL.setProperty("mail.pop3.socketFactory.class", SSL_FACTORY); 
			props_SSL.setProperty("mail.pop3.socketFactory.fallback", "false");
			props_SSL.setProperty("mail.pop3.port", "995");
			props_SSL.setProperty("mail.pop3.socketFactory.port", "995");
			
			// A NamingException, RemoteException or CreateException at any step is only logged,
			// leaving every field assigned after that step null.
			Context initial = new InitialContext();
			Object objref = initial.lookup("OptSesEJB");
			OptSesEJBHome optSesEJBHome = (OptSesEJBHome) PortableRemoteObject.narrow(objref, OptSesEJBHome.class);
			OptSesEJB optSesEJB = optSesEJBHome.create();	
			objref = initial.lookup("MsgSesEJB");
			MsgSesEJBHome msgSesEJBHome = (MsgSesEJBHome) PortableRemoteObject.narrow(objref, MsgSesEJBHome.class);
			msgSesEJB = msgSesEJBHome.create();		
			objref = initial.lookup("FaxInfSesLocal");
			FaxInfSesLocalHome faxInfSesLocalHome = (FaxInfSesLocalHome) PortableRemoteObject.narrow(objref, FaxInfSesLocalHome.class);
			faxInfSesLocal = faxInfSesLocalHome.create();
	
			
			//登录到传真系统
			USRNAM = optSesEJB.getOptVal("", "FaxUser");
			// The options are read with an empty first argument, so they are not tenant-specific.
			PASSWD = optSesEJB.getOptVal("", "FaxPwd");
			M_G_FLAG =  optSesEJB.getOptVal("", "FAXCOMP");
			
			
			// FAXADD is the account name at the provider's domain; SUBMITHOST receives outgoing
			// faxes and FAXSERVER is the sender expected on incoming fax notices.
			if(GFAX_FLAG.equals(M_G_FLAG)){
				//如果是GFAX
				FAXADD = USRNAM+"@gfax.cn";
				SUBMITHOST = "outfax@gfax.cn";
				SMTPHOST = "gfax.cn";
				POP3HOST = "gfax.cn";
				FAXSERVER = "server@gfax.cn";
			}else if(MYFAX_FLAG.equals(M_G_FLAG)){ //如果是MYFAX
				FAXADD = USRNAM+"@myfax.cn";
				SUBMITHOST = "outfax@myfax.cn";
				SMTPHOST = "myfax.cn";
				POP3HOST ="myfax.cn";
				FAXSERVER ="server@myfax.cn";
			}
			System.out.println("MyFaxBean.static Field()."+"现在的传真系统为	"+M_G_FLAG);
			System.out.println("MyFaxBean.static Field()."+"现在的传真用户名	"+FAXADD);
			System.out.println("MyFaxBean.static Field()."+"现在的传真提交服务器	"+SUBMITHOST);
			System.out.println("MyFaxBean.static Field()."+"现在的传真SMTP服务器	"+SMTPHOST);
			System.out.println("MyFaxBean.static Field()."+"现在的传真POP3服务器	"+POP3HOST);
			System.out.println("MyFaxBean.static Field()."+"接收到的新传真来自与发件人	"+FAXSERVER);
		} catch (NamingException e) {
			System.err.println("MyFaxBean.enclosing_method()."+e.getMessage());
			e.printStackTrace(); 
		} catch (RemoteException e) {
			System.err.println("MyFaxBean.enclosing_method()."+e.getMessage());
			e.printStackTrace();  
		} catch (CreateException e) {
			System.err.println("MyFaxBean.enclosing_method()."+e.getMessage());
			e.printStackTrace();  
		}
		
		
	}


	@Override
	public void querySingleFax(String tenantID,String faxUsr,String faxID,String faxAdd,String strSendDate,String strUsrName) {
		
		// Only the GFAX_FLAG provider has a query endpoint; with any other flag the method returns
		// without doing anything.
		if(GFAX_FLAG.equals(M_G_FLAG))   //仅当配置使用为GFAX才能查询
		{
			HttpClient client = new HttpClient();
			//将发送满传真的XML结构返回值给此String变量
			String XMLResult = "";
			
			//如果是GFAX，查询传真
			PostMethod method = new PostMethod(FAX_QUERY_ADD);
			
			// Whole seconds are sent, and the same string goes into the MD5 check below, so both
			// fields carry the same value.
			String curTimeSecond =String.valueOf(getCurTimeStamp()/SECONDS_UNIT);
			//设置Post参数
			try {
				// The check field is the MD5 of mailbox address + password + seconds string; the
				// fax id sent is the c_msg_id that updateStatus stored.
				NameValuePair[] requestParam = {
						   new  NameValuePair(MSGID,faxID),         
						   new	NameValuePair(USRID,FAXADD),         
						   new	NameValuePair(TIMESTAMP,curTimeSecond), 
						   new  NameValuePair(CHECK,MD5.MD5StrEncodeToStr(new StringBuilder(String.valueOf(FAXADD)).append(PASSWD).append(curTimeSecond).toString()))
						};
				method.setRequestBody(requestParam);
			
				} catch (NoSuchAlgorithmException ex) {
					ex.printStackTrace();
				}
			
			//向服务器发送请求
			try {
				// On an HTTP or IO failure XMLResult stays an empty string, and parsing is still
				// attempted below.
				client.executeMethod(method);
				// The response bytes are decoded with the platform default charset.
				XMLResult = new String(method.getResponseBody());
				System.out.println("MyFaxBean.querySingleFax()"+XMLResult);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//分析传回的XML
			try {
				// The reply must have root gfaxroot with result and count children; items are
				// processed only when result is "0" and count is at least 1.
				Document docXML = DocumentHelper.parseText(XMLResult);
				Element rootNode=(Element)docXML.selectNodes("gfaxroot").iterator().next();
				String result = rootNode.elementText("result");
				String count = rootNode.elementText("count");
				
				//查询成功且至少返回1条传真
				if ("0".equals(result) && Integer.parseInt(count)>= 1){
					//提取标签“gfaxroot”下的所有faxitem节点
					Iterator<Element> elementItr=docXML.selectNodes("gfaxroot//faxitem").iterator();
					// Each faxitem's own messageid, not the faxID argument, picks the ts_fax row
					// to update.
					while(elementItr.hasNext()){
						Element el=elementItr.next();
						String faxno=el.elementText("faxno");
						String status=el.elementText("status");
						String innerDescription=el.elementText("description");
						String messageid=el.elementText("messageid");
						updateFaxId(tenantID, messageid, faxno, strSendDate, strUsrName,innerDescription,status);
					}
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		
		
	}


	/**
	 * Maps status "0" to c_sendstatus '3' and any other status to '2', adding the reason to the
	 * user's failure notice. The notice is sent before the update runs, so it goes out even if the
	 * update then fails.
	 */
	private void updateFaxId(String tenantID, String c_msg_id, String strFaxNum, String strSendDate, String strUsrName,String strReason,String strStatus) {
		
		Connection cnn = null;
		String strSql = "";
		// When the system is offline and no tenant is given, the DBA schema is used.
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))) {
			tenantID = "DBA";
		}
		
		try {
			cnn = manager.getConnection("enter", tenantID);
			
			if("0".equals(strStatus)){
				// The table name is qualified with the tenant schema, e.g. DBA.ts_fax.
				strSql = "update " +tenantID+".ts_fax set  c_sendstatus='3' where c_msg_id=?";
				msgSesEJB.msgSnd(tenantID,"L","S","System",strUsrName,"您在"+strSendDate+"发送给"+strFaxNum+"的传真(发送)成功!","","","","","");//添加消息日志。
			}else{
				strSql = "update " +tenantID+".ts_fax set c_sendstatus='2' where c_msg_id=?";
				msgSesEJB.msgSnd(tenantID,"L","S","System",strUsrName,"您在"+strSendDate+"发送给"+strFaxNum+"的传真(发送)失败!"+strReason,"","","","","");//添加消息日志。
			}
			PreparedStatement pst = cnn.prepareStatement(strSql);
			pst.setString(1, c_msg_id);
			pst.executeUpdate();

		} catch (Exception e) {
			System.err.println("Error in FaxBean---->updateFaxId"+e.getMessage());
			e.printStackTrace();

		} finally {
			if (cnn != null) {
				// Released under the key "enter" + tenant, e.g. "enterDBA" for tenant DBA,
				// matching how getConnection was called.
				manager.freeConnection(new StringBuilder("enter").append(tenantID).toString(),
					cnn);
			}
		}
	}


	 /**
     * 接收本地传真的号码传真类型字符串，和标志，调用相关的实现方法，接收邮件并处理其中的内容。
     * @param tenantID 租户的id号
     * @param faxAdd 传真的地址/号码
     * @param faxUsr 传真用户名
     */
	@Override
	public void receiveFax(String tenantID,String faxAdd,String faxUsr) {
		// Processes each new inbox message once per faxUsr. Provider notices become fax records
		// through doBusinessJob, and any other mail is recorded and deleted at once.
		System.out.println("本地传真号码 "+faxAdd);
		System.out.println("本地传真用户名 "+faxUsr);
		// Same offline default tenant as updateFaxId.
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))) {
			tenantID = "DBA";
		}
		
		
		
		
		Store store = null;
		//下面的消息数组中的消息并没有rfc822格式的内容哟
		Message message[] = (Message[])null;	
		// Uses the shared static props, i.e. plain POP3 on port 110.
		Session session = Session.getInstance(props, null);
		ReceiveMimeMessage pmm = null;
		POP3Folder folder = null;
		try {
			store = session.getStore("pop3");
			store.connect(POP3HOST,FAXADD,PASSWD);
	
			folder = (POP3Folder)store.getFolder("INBOX");
			// Opened read-write because the folder is closed with expunge at the end.
			folder.open(POP3Folder.READ_WRITE);
			FetchProfile profile = new FetchProfile();
		    // Only UIDs are prefetched, so the check against recorded UIDs happens before any
		    // message body is downloaded.
		    profile.add(UIDFolder.FetchProfileItem.UID);
		    message = folder.getMessages();
		    folder.fetch(message,profile);
		}catch (NoSuchProviderException e) {
			System.err.println("MyFaxBean.receiveFax().11");
			e.printStackTrace();
		}catch (MessagingException e) {
			System.err.println("MyFaxBean.receiveFax().22");
			e.printStackTrace();
		}catch (Exception e) {
			System.err.println("MyFaxBean.receiveFax().33");
			e.printStackTrace();
		}
		
		//已接收邮件UID的记录（单例）
		UIDForFax uid = UIDForFax.getSingleton();
		
		System.out.println("共有"+(message == null ? 0 : message.length)+"封传真");
		if (message != null) {
			int j = message.length;
			for (int i = 0; i < j; i++) {
				try {
					String UID = folder.getUID((MimeMessage)message[i]);
					
					//如果faxUsr用户没有接收过该UID的邮件，则进行传真接收
					if(!uid.isReceived(faxUsr, UID)){   
						pmm = new ReceiveMimeMessage((MimeMessage)message[i]);
						pmm.setAttachPath(FILEOUTPUTPATH);
						String mailFrom = pmm.getFrom();
						// An empty sender is replaced with a fixed text, so it can never equal
						// FAXSERVER.
						mailFrom = mailFrom == null ? "" : mailFrom.trim();
						if("".equals(mailFrom)){
							mailFrom = "该邮件地址无法解析";
						}
						
						String subject = pmm.getSubject();
						subject = subject == null ? "" : subject.trim();
						
						String faxNumFrom = "";
						//判断邮件的Subject是否是新传真的通知,若是，提取传真号码
						if(subject.contains("的传真") && FAXSERVER.equalsIgnoreCase(mailFrom)){
							System.out.println("接收第"+i+"封传真:"+subject);
							// Captures the text between the fixed prefix and suffix, e.g. a
							// subject of 接收到来自12345的传真 gives 12345; with no match faxNumFrom stays
							// "".
							Pattern p = Pattern.compile("接收到来自(.+)的传真");
							Matcher m = p.matcher(subject);
							if(m.find()){
								faxNumFrom = m.group(1);
							}
							// The message content is read before the attachment is saved, and
							// doBusinessJob needs the attachment file name and mail size that
							// these calls leave on pmm.
							pmm.getMailContent(message[i]);	
							
							pmm.saveAttachMent(message[i]);
							
							doBusinessJob(faxAdd,tenantID,faxNumFrom,subject,new java.sql.Timestamp(getCurTimeStamp()),pmm.getAttachmentFileName(),String.valueOf(pmm.getMailSize()),UID);

						}else{
							//该邮件并不是来自传真服务器的，也就是非正常传真：登记后立即删除
							int id=faxInfSesLocal.addOneFax(tenantID, "Admin", faxAdd, "接收传真",faxNumFrom, "", "MYFAX检测邮件", "","无", "0", "",
									new java.sql.Timestamp(getCurTimeStamp()), "", "","", "","","1", UnreadFlag,UID);
							faxInfSesLocal.delOneFax(tenantID, String.valueOf(id), "1");				
						}
						
						//记录faxUsr用户已接收该UID的邮件
						uid.addAbsentUID(faxUsr, UID);
					}

				}
				catch (MessagingException e) {
					// A closed folder or a socket EOF ends the loop; any other error only skips
					// the current message.
					String strMsg=Utils.nullToSpace(e.getMessage());
					if(strMsg.indexOf("Folder is not Open")!=-1||strMsg.indexOf("EOF on socket")!=-1){
						break;
					}					
					System.err.println("MyFaxBean.receiveFax()."+strMsg);
				}
				catch (IOException e) {
					// Same rule as for MessagingException.
					String strMsg=Utils.nullToSpace(e.getMessage());
					if(strMsg.indexOf("Folder is not Open")!=-1||strMsg.indexOf("EOF on socket")!=-1){
						break;
					}					
					System.err.println("MyFaxBean.receiveFax()."+strMsg);
				}
				catch (Exception e) {
					// Same rule as for MessagingException.
					String strMsg=Utils.nullToSpace(e.getMessage());
					if(strMsg.indexOf("Folder is not Open")!=-1||strMsg.indexOf("EOF on socket")!=-1){
						break;
					}					
					System.err.println("MyFaxBean.receiveFax()."+strMsg);
				}
			}
		}
		// close(true) expunges messages flagged as deleted before the store is closed.
		if (store != null) {
			try {
				System.err.println("MyFaxBean.receiveFax()~~~~~~~~~~~~~~~~~~~~~~~~~.");
				if(folder!=null){
					folder.close(true);
				}
				
				store.close();
			}catch (MessagingException e) {
				System.err.println("MyFaxBean.receiveFax()!!!!!!!.");
			}
		}
	}
	
	
	/**
	 * 接收入库时，调用此方法操作数据库。
	 * doBusinessJob
	 * 
	 * @param faxAdd
	 *            本地传真号
	 * @param tenantID
	 *            租户ID
	 * @param faxnumFrom
	 *            发件人传真号
	 * @param subject
	 *            SUBJECT
	 * @param receiveTime
	 *            Timestamp
	 * @param strFileName
	 *            附件名
	 * @param strFilelength
	 *            邮件大小
	 * @param c_msg_id
	 *            邮件UID
	 */
	private void doBusinessJob(String faxAdd,String tenantID,String faxnumFrom,String subject,java.sql.Timestamp receiveTime,String strFileName,String strFilelength,String c_msg_id) {
		Connection cnn = null;
		try {
			// Finds every distinct user whose fax mapping c_faxadd equals the sender number; this
			// query, unlike the others, names ts_faxusr without a tenant schema.
			String sql = "" +
					"  select distinct c_usr " +
					"from ts_faxusr " +
					"where c_faxadd= ? " ;
			cnn = manager.getConnection("enter", tenantID);
			PreparedStatement cs = cnn.prepareStatement(sql);
			cs.setString(1, faxnumFrom);
			ResultSet rst = cs.executeQuery();
			int fax_id = 0;
			String usrid = "";
			// With matches, one record is stored per user, all with the same stranger flag; with
			// none, a single record goes to Admin with flag "2".
			if (rst.next()) {
				String strStrangeFlg = UnreadFlag;
				usrid = rst.getString("c_usr");
				
				//调用自身方法，进行传真白名单匹配，包括对陌生传真添加接收标记
				if(isGesFax(tenantID,faxnumFrom)){
					strStrangeFlg="3";
				}else{
					strStrangeFlg="1";
				}
				fax_id = addFaxReceiveInfo(faxInfSesLocal,
						tenantID, usrid, faxAdd, faxnumFrom,
						subject, strFileName,strFilelength, receiveTime,strStrangeFlg,c_msg_id);
				// fax_id and usrid end up holding the last row's values, and the tracking entry
				// below uses them; in the Admin branch usrid stays "".
				while (rst.next()) {
					usrid = rst.getString("c_usr");
					fax_id = addFaxReceiveInfo(faxInfSesLocal,
							tenantID, usrid, faxAdd, faxnumFrom,
							subject, strFileName,strFilelength, receiveTime,strStrangeFlg,c_msg_id);
				}
			} else {
				fax_id = addFaxReceiveInfo(faxInfSesLocal,
						tenantID, "Admin", faxAdd, faxnumFrom,
						subject, strFileName, strFilelength,receiveTime, "2",c_msg_id);
			}
			rst.close();
			cs.close();
			
			// Tracking key is the trimmed mailbox address, a slash and the record id, e.g. id 57
			// gives the address followed by "/57".
			String strfaxid = new StringBuilder(FAXADD.trim()).append("/").append(String.valueOf(fax_id)).toString();
			// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so the first 19 characters
			// keep the date and time to the second.
			faxInfSesLocal.addfaxtrk(tenantID, faxnumFrom, new StringBuilder(receiveTime.toString().substring(0, 19)).append(" 传真").toString(), "",
					receiveTime, strFileName,strfaxid,usrid);
			
			System.out.println("新传真,接收完毕");
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}finally{
			if (cnn != null) {
				// Released with the one-argument freeConnection, unlike the keyed release in the
				// other methods.
				manager.freeConnection(cnn);
			}
		}

	}
	
	/**
	 * doBusinessJob底层方法
	 * 
	 * @param faxInfSesLocal
	 * @param tenantID
	 *            租户ID
	 * @param usrid
	 *            用户ID
	 * @param faxnum
	 *            本地传真号
	 * @param faxnumFrom
	 *            发件人传真号
	 * @param title
	 *            邮件主题
	 * @param strFileName
	 *            附件名称
	 * @param receiveTime
	 *            java.sql.Timestamp
	 * @param strStrangeFlg
	 *            STRANGFAXFLAG
	 * @return fax_id
	 */
	private int addFaxReceiveInfo(FaxInfSesLocal faxInfSesLocal,String tenantID,String usrid,String faxnum,String faxnumFrom,String title,String strFileName,String strFilelength,java.sql.Timestamp receiveTime,String strStrangeFlg,String strURLName) {
		// Stores one incoming fax with the fixed category 接收传真, UnreadFlag as read state and
		// strURLName (the mail UID) as the message id, and returns the new record id.
		return faxInfSesLocal.addOneFax(tenantID, usrid, faxnum, "接收传真",
				faxnumFrom, "", title, "", strFileName,
				strFilelength, "", receiveTime,
				"", "", "", "", "",strStrangeFlg, UnreadFlag,strURLName);
	}


	/**
	 * 发送传真
	 * 
	 * @param strSenderName String
	 * @param strRcverName String
	 * @param strFaxNum String
	 * @param SchSendTime Timestamp
	 * @param strUserID String
	 * @param filePath String
	 * @param strFaxAdd String
	 * @param tenantID String
	 * @param strTaskID String
	 */
	@Override
	void sendFax(String strSenderName,String strRcverName,String strFaxNum,Timestamp SchSendTime,String strUserID,String filePath, String strFaxAdd,String tenantID,String strTaskID){
		//发送传真返回结果，“传真(提交)成功”或具体的失败原因
		String sendResult = "传真(提交)成功";
		// Created before sending so updateStatus gets an id even when sending fails.
		String c_msg_id = generateMsgId();
		
		try {
			// The fax is a mail from FAXADD to SUBMITHOST, authenticated with the mailbox
			// password; the subject carries the destination number and the file goes as an
			// attachment.
			EmailMultiPartEmail email = new EmailMultiPartEmail();
			email.setHostName(SMTPHOST);
			//创建一个HashMap，用于存储邮件的头域信息
			Map mp = new HashMap();
			//指定邮件发送后，邮件ID为自己填写的MsgId。
			mp.put(MSGIDForSnd, c_msg_id);
			email.setHeaders(mp);
			email.setAuthentication(FAXADD, PASSWD);
			email.addTo(SUBMITHOST);
			email.setFrom(FAXADD);
			email.setSubject(strFaxNum);
			EmailAttach attachM = new EmailAttach();
			attachM.setPath(filePath);
			attachM.setDisposition("attachment");
			email.attach(attachM);
			email.send();
		} catch (Exception e) {
			// Classified by exception text: authentication failure text gives the password
			// message; a text that as a whole equals one of the three names (matches needs a
			// full-string match) gives the unreachable message; anything else gives the generic
			// failure.
			String strErr = e.toString();
			System.err.println(strErr);
			//如果出现传真服务器登录验证失败。
			if(strErr != null && strErr.contains("javax.mail.AuthenticationFailedException")){
				sendResult = "传真服务器验证失败,可能是传真帐号密码有误！";
			}else if(strErr != null && strErr.matches("UnknownHostException|MessagingException|IllegalMonitorStateException")){
				//网络通信出现问题，连接不上传真服务器，抛出有以下几个出现概率比较高：
				/**
				 * UnknownHostException ：网络通信层报的错，一般是网络不通，或服务器工作不正常
				 * MessagingException：发送执行时出现的错，一般是发送邮件人地址等问题
				 * IllegalMonitorStateException ：如果当前线程不是此对象监视器的所有者，则抛出此异常。 
					（如果正在调用一个 wait 方法。或者用通知所有线程或通知任意单个线程的方法通知正在等待的线程等。） 
				 */
				sendResult = "连不上传真服务器！["+strErr+"]";
			}else{
				//传真其他方面的错误
				sendResult = "传真发送失败";
			}
		}
		
		// Runs whether sending succeeded or not; only the text in sendResult tells the two apart.
		updateStatus(tenantID,strTaskID,sendResult,c_msg_id);
	}
	
	
	
	/**
	 * Reads user, date and number from the ts_fax row whose c_id is strTaskID, notifies the user,
	 * then either marks the task failed with its reason or stores c_msg_id for later polling.
	 */
	private void updateStatus(String tenantID,String strTaskID,String result,String c_msg_id){
		Connection connectionCommon = null;
		String sql = "";
		String strSendDate = "";
		String strUserName = "";
		String strFaxNum = "";
		if (!EntSys.getSysOnline() && (tenantID == null || tenantID.equals(""))) {		
			tenantID = "DBA";			
		}
		try {
			//查找发送时间等相关提示信息
			connectionCommon  = manager.getConnection("enter",tenantID);
			String strsql = "select cc.c_user,cc.c_sendstatus,cc.c_senddate,cc.c_from from  "+tenantID+".ts_fax as cc  where cc.c_id= ? ";
			PreparedStatement pst = connectionCommon.prepareStatement(strsql);
			pst.setString(1, strTaskID);
			ResultSet rtst = pst.executeQuery();
			// With no matching row the three strings stay "" and the notice still goes out with
			// blanks.
			if(rtst.next()){
				strSendDate = rtst.getString("c_senddate").toString().trim();
				strUserName = rtst.getString("c_user").toString().trim();
				strFaxNum = rtst.getString("c_from").toString().trim();
			}
			rtst.close();
			pst.close();

			// Any result text without 成功 counts as a failure.
			if(!result.contains("成功")){
				System.out.println("传真发送失败：当前状态为"+result);	
				msgSesEJB.msgSnd(tenantID,"L","S","System",strUserName,"您在"+strSendDate+"发送给"+strFaxNum+"的传真提交失败! 失败原因 "+result,"","","","","");
				sql = "update ts_fax set c_sendstatus = ? , c_not = ? where c_id = ?";
				pst = connectionCommon.prepareStatement(sql);
				pst.setString(1, "2");
				pst.setString(2, result);
				// A non-numeric strTaskID throws NumberFormatException here, which the catch below
				// only logs.
				pst.setInt(3, Integer.parseInt(strTaskID));
				pst.executeUpdate();
				pst.close();
			}else{
				System.out.println("传真提交成功：当前状态为"+result);
				//提交成功之后，不立刻更新任务状态为“成功”，只记录c_msg_id，
				//真实的发送状态由查询接口获取。
				msgSesEJB.msgSnd(tenantID,"L","S","System",strUserName,"您在"+strSendDate+"发送给"+strFaxNum+"的传真(提交)成功!","","","","","");
				System.out.println("开始为更新ts_fax状态");
				// Success stores only c_msg_id; c_sendstatus is left for querySingleFax and
				// updateFaxId to set once the provider reports.
				sql = "update ts_fax set c_msg_id = ? where c_id = ?";
				pst = connectionCommon.prepareStatement(sql);
				pst.setString(1, c_msg_id);
				pst.setInt(2, Integer.parseInt(strTaskID));
				pst.executeUpdate();
				pst.close();
			}
			
		} catch (Exception ex) {
			System.out.println("error in FaxBean-->updateFax99Table , sql:"+sql);
			System.err.println("MyFaxBean.updateStatus()."+ex.getMessage());
			ex.printStackTrace();
		} finally {
			try{
				if(connectionCommon!=null){
					// Released under "enter" + tenant, the same key used in updateFaxId.
					manager.freeConnection(new StringBuilder("enter").append(tenantID).toString(), connectionCommon);
				}
			}catch(Exception e1){
				
			}
			
		}

	}
	
	/**
	 * 生成一个发送邮件时的ID，作为传真的标志。
	 * 
	 * @return String
	 */
	private  String generateMsgId() {
		// For GFAX_FLAG the id is a fixed prefix plus millis, e.g. 1700000000123 gives
		// interfaceentsoft1700000000123; any other flag gives just 1700000000123.
		if(GFAX_FLAG.equals(M_G_FLAG)){
			return new StringBuilder("interfaceentsoft").append(getCurTimeStamp()).toString();
		}else{
			return String.valueOf(getCurTimeStamp()) ;
		}
	}
	
	/**
	 * 当前时间的毫秒数
	 * 
	 * @return long
	 */
	private static long getCurTimeStamp (){
		return System.currentTimeMillis();
	}


	/**
	 * Stand-alone receive run that replaces the shared static props with a new port-110 set, reads
	 * a fixed mailbox and saves notice attachments to a fixed local directory. It only prints
	 * results, and stores no records and no UIDs.
	 */
	public void receiveFax() {
		Store store = null;
		//下面的消息数组中的消息并没有rfc822格式的内容哟
		Message message[] = (Message[])null;	
		props = new Properties();
		props.put("mail.pop3.connectiontimeout", "200000");
		props.put("mail.pop3.timeout", "600000");
		props.put("mail.pop3.port", "110");
		props.put("mail.pop3.disabletop","true");
		Session session = Session.getInstance(props, null);
		ReceiveMimeMessage pmm = null;
		POP3Folder folder = null;
		try {
			store = session.getStore("pop3");
			//这里简单测试一下，直接传递地址
			store.connect("203.0.113.10","faxuser@myfax.cn","PASSWORD_PLACEHOLDER");
	
			folder = (POP3Folder)store.getFolder("INBOX");
			folder.open(POP3Folder.READ_WRITE);
			FetchProfile profile = new FetchProfile();
		    profile.add(UIDFolder.FetchProfileItem.UID);
		    message = folder.getMessages();
		    folder.fetch(message,profile);

		}catch (NoSuchProviderException e) {
			System.err.println("MyFaxBean.receiveFax().11");
			e.printStackTrace();
		}catch (MessagingException e) {
			System.err.println("MyFaxBean.receiveFax().22");
			e.printStackTrace();
		}catch (Exception e) {
			System.err.println("MyFaxBean.receiveFax().33");
			e.printStackTrace();
		}
		System.err.println("MyFaxBean.receiveFax()."+message.length);

		int j = message.length;
		for (int i = 0; i < j; i++) {
			try {

				String UID = folder.getUID((MimeMessage)message[i]);
				// Only the first 10 UIDs are printed.
				if(i<10)
					System.err.println("MyFaxBean.receiveFax()."+UID);
				pmm = new ReceiveMimeMessage((MimeMessage)message[i]);
				pmm.setAttachPath("C:/in");
				String mailFrom = pmm.getFrom();
				mailFrom = mailFrom == null ? "" : mailFrom.trim();
				if("".equals(mailFrom)){
					mailFrom = "该邮件地址无法解析";
				}
				
				String subject = pmm.getSubject();
				subject = subject == null ? "" : subject.trim();
				
				String faxNumFrom = "";
				// Here the sender is compared case-sensitively to one fixed notice address.
				if(subject.contains("的传真") && "server@myfax.cn".equals(mailFrom)){
					
					pmm.getMailContent(message[i]);
					
					Pattern p = Pattern.compile("接收到来自(.+)的传真");
					Matcher m = p.matcher(subject);
					if(m.find()){
						faxNumFrom = m.group(1);
					}
					System.out.println(faxNumFrom+"____"+i);
					pmm.saveAttachMent(message[i]);
				}else{
					System.err.println("MyFaxBean.receiveFax()."+subject);
					System.err.println("MyFaxBean.receiveFax()."+i);
				}

			} catch (MessagingException e) {
				String strMsg=e.getMessage();
				if(strMsg.indexOf("Folder is not Open")!=-1||strMsg.indexOf("EOF on socket")!=-1){
					break;
				}					

			}catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();

			}
		}
		if (store != null) {
			try {
				System.err.println("MyFaxBean.receiveFax()~~~~~~~~~~~~~~~~~~~~~~~~~.");
				if(folder!=null){
					folder.close(true);
				}
				
				store.close();
			}catch (MessagingException e) {
				System.err.println("MyFaxBean.receiveFax()!!!!!!!.");
			}
		}

	}
	
	
}
