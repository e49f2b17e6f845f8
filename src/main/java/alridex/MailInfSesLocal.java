/*
 * Declares the local EJB interface of a mail service, so callers in the same application reach it
 * without remote calls, and every method reports failure as EJBException. The operations store one
 * mail record from its many fields and return a String for it, send a stored mail by its id,
 * receive mail automatically, manually or per user, and import mail from a POP3 server given host,
 * user and password. Others write mail history entries and read them back a page at a time through
 * starting and showNum. The rest list sent-box contents, hide mails, and set a cache flag from a
 * Vector of mailbox UIDs. Lists come back as raw ArrayList, so callers cast the elements
 * themselves.
 */
package alridex;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * Extending EJBLocalObject makes this a local component interface: arguments and results are
 * passed by reference rather than serialized.
 */
public interface MailInfSesLocal  extends EJBLocalObject{

    //ﾒｰﾙを1件MAIL INFへ書き込む
    public String addOneMailEx(String ent_id,String mail_user, String mail_subject, String mail_sender,
                               String mail_to, String mail_cc, String mail_bcc, String mail_send_inf,
                               String mail_status, int mail_priority, String mail_message,Timestamp mail_atime,
                               String mail_attachments1, String mail_attachments2,
                               String mail_attachments3, String mail_attachments4,
                               String mail_attachments5, String mail_attachments6,
                               String mail_attachments7, String mail_attachments8,
                               String mail_attachments9, String mail_remark1,
                               String mail_remark2, String mail_remark3,Timestamp mail_rec_date,String mail_rule_rec_id)  throws EJBException;

    //MAIL IDを指定してﾒｰﾙを送信する
    public void sendMail(String mail_id) throws EJBException;

    //自動ﾒｰﾙ受信タスク
    public void mailAutoReceive(String ent_id) throws EJBException;

    //郵便ﾎﾞｯｸｽ中のﾒｰﾙを受信する
    public void recMailForPerson(String l_user) throws EJBException;

    //郵便ﾎﾞｯｸｽ中のﾒｰﾙを受信する
    public void recMailForLWPerson(String l_user) throws EJBException;

    //手動ﾒｰﾙ受信タスク
    public void manualReceive(String ent_id,String taskname,String server,String user,String password,String dacharge)  throws EJBException;
    
    //SendBoxのﾒｰﾙを取る
    public ArrayList getEmailsFromSendBox(String dnym_id) throws EJBException;

	//ﾕｰｻﾞｰ（管理者）がPOP3ADDRESSからﾒｰﾙをインポートする
	public void importMail(String ent_id,String dacharge,String server,String user,String password) throws EJBException;
	
	//企業外ﾕｰｻﾞｰ（管理者）がPOP3ADDRESSからﾒｰﾙをインポートする
	public void importMailByStakeOut(String ent_id,String dacharge,String server,String user,String password,String stake_id) throws EJBException;
	
	//MAIL HISTORYにﾒｰﾙの行為を記帳する
	public void addMailLog(String ent_id,String dacharge,String mail_id,String hos_type,String hos_remark) throws EJBException;
	
	//MAIL HISTORYよりﾒｰﾙログを取得する
	public ArrayList getMailLog(String ent_id,String dacharge,String mail_id,String rel_emp_id,int starting,int showNum,String orderByType,String hos_type) throws EJBException;

    //SendBoxのﾒｰﾙを種類と宛先で取る
    public ArrayList getEmailsFromSendBoxandall(String mail_type, String mail_to) throws EJBException;
    
    //ﾒｰﾙを非表示に設定する
    public void setMailNotdisplay(String ent_id,String dacharge,String stake_id)  throws EJBException;

    //ﾒｰﾙボックスのUIDリストでキャッシュフラグを設定する
    public void updCacheflag(String ent_id,String mail_user,Vector uids) throws EJBException;
	
}
