/*
 * Pulls new mail by POP3 into ts_mail from the company mailboxes in ts_mailparam and the personal
 * ones in ts_usrmail. It also sends the queued rows of ts_mail through SMTP and resets per-mailbox
 * cache flags. receiveAll and importMailByStakeOut both funnel into receive, which filters each
 * server UID through the tenant's UIDCache and two tables before store writes the message and its
 * attachments. Work on one mailbox is serialized on an interned "tenant|mailbox" string. sendMail
 * claims each queued row with a conditional status update, so only the caller whose update hits
 * the row goes on to send it.
 */
package alridex;

import common.cache.mail.MailNotice;
import common.cache.mail.RejectMailAdd;
import common.db.DBConnectionManager;
import common.db.DBQuery;
import common.log.Logger;
import common.mail.EmailAttach;
import common.mail.EmailMultiPartEmail;
import common.mail.ReceiveMimeMessage;
import common.mail.UIDCache;

import taldedex.EntAsp;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.sun.mail.pop3.POP3Folder;

/**
 * 邮件：公司邮箱（ts_mailparam）与个人邮箱（ts_usrmail）的接收、待发邮件（ts_mail）的发送、邮箱UID缓存标志
 */
public class MailInfSesLocalBean implements SessionBean {

	/**
	 * Column order fixes the row indices read in receiveAll: 0 address, 1 password, 2 POP host, 3
	 * port, 4 SSL flag, 5 owning user.
	 */
	private static final String MAILBOX = "c_mailadd, c_mailpsw, c_mailpopadd, c_mailpopport, c_mailpopsslflg, c_usr_id";

	Logger log = new Logger();

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	/** 单公司时租户为""（"DBA"同） */
	private String tenant(String ent_id) {
		// The value is trimmed before the comparison, so " DBA " also maps to ""; null gives "" as
		// well.
		return ent_id == null || ent_id.trim().equals("DBA") ? "" : ent_id.trim();
	}

	/** 自动接收全部公司邮箱 */
	public void mailAutoReceive(String ent_id) {
		receiveAll(tenant(ent_id), "select " + MAILBOX + " from ts_mailparam order by c_mailadd");
	}

	/** 接收全部个人邮箱 */
	public void recMailForPerson(String l_user) {
		receiveAll(tenant(l_user), "select " + MAILBOX + " from ts_usrmail order by c_mailadd");
	}

	/** 接收例外个人邮箱 */
	public void recMailForLWPerson(String l_user) {
		receiveAll(tenant(l_user), "select " + MAILBOX + " from ts_usrmail where c_lwflg = 'Y' order by c_mailadd");
	}

	private void receiveAll(String tenantID, String sql) {
		for (Object o : DBQuery.getRows("enter", tenantID, sql)) {
			ArrayList row = (ArrayList) o;
			String mailAdd = (String) row.get(0);
			// intern() makes every thread in this JVM lock the same String object for equal keys;
			// importMailByStakeOut builds its key the same way.
			try {
				// 同一邮箱不同时接收
				synchronized ((tenantID + "|" + mailAdd).intern()) {
					int num = receive(tenantID, mailAdd, (String) row.get(1), (String) row.get(2), (String) row.get(3), (String) row.get(4),
							(String) row.get(5));
					// Only a positive count raises a notice, and it goes to the user in column 5.
					if (num > 0) MailNotice.add(tenantID, (String) row.get(5), num);
				}
			} catch (Exception e) {
				// A failing mailbox is logged and the loop moves on, so one bad server does not
				// stop the remaining mailboxes.
				log.writeLog(Logger.ERROR, "", "", "alridex.MailInfSesLocalBean", "receive " + mailAdd, e.getMessage());
			}
		}
	}

	/**
	 * 监控邮箱stake_id（ts_stakeout）的新邮件导入给负责人dacharge：server为"主机[:端口]"，登录名user
	 */
	public void importMailByStakeOut(String ent_id, String dacharge, String server, String user, String password, String stake_id) {
		String tenantID = tenant(ent_id);
		// Example: "host:995" gives port "995", and a bare "host" falls back to 110. The SSL flag
		// is always "N" on this path.
		String[] host = server.split(":");
		try {
			synchronized ((tenantID + "|" + user).intern()) {
				int num = receive(tenantID, user, password, host[0], host.length > 1 ? host[1] : "110", "N", dacharge);
				if (num > 0) MailNotice.add(tenantID, dacharge, num);
			}
		} catch (Exception e) {
			// Wrapping the error in EJBException reports the failure to the caller and skips the
			// c_lstrecdat update below.
			throw new EJBException(e.getMessage());
		}
		// This line is reached only after a successful receive, and stake_id must parse as an
		// integer.
		DBQuery.update("enter", tenantID, "update ts_stakeout set c_lstrecdat = getdate() where c_id = ?", Integer.valueOf(stake_id));
	}

	/**
	 * POP3接收一个邮箱的新邮件（UID不在缓存、ts_mail、ts_mailfailuid中的），返回保存的封数
	 */
	private int receive(String tenantID, String mailAdd, String psw, String popAdd, String port, String ssl, String usr) throws Exception {
		Properties props = new Properties();
		props.put("mail.pop3.port", port);
		// Both timeouts are in milliseconds: 200 s to connect and 600 s per read.
		props.put("mail.pop3.connectiontimeout", "200000");
		props.put("mail.pop3.timeout", "600000");
		// SSL is enabled only for the exact flag "Y".
		if (ssl.equals("Y")) props.put("mail.pop3.ssl.enable", "true");
		Store store = Session.getInstance(props).getStore("pop3");
		store.connect(popAdd, mailAdd, psw);
		int num = 0;
		try {
			POP3Folder folder = (POP3Folder) store.getFolder("INBOX");
			// The folder is opened read-only and closed below with expunge false, so nothing on
			// the server is deleted or flagged.
			folder.open(Folder.READ_ONLY);
			Message[] message = folder.getMessages();
			FetchProfile profile = new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			// UIDs for all messages are fetched in one batch before the loop reads them one by
			// one.
			folder.fetch(message, profile);
			UIDCache uidCache = UIDCache.getInstance(tenantID);
			for (int i = 0; i < message.length; i++) {
				String uid = folder.getUID(message[i]);
				// UIDs already in the cache are skipped without touching the database.
				if (uid == null || uidCache.search(mailAdd, uid) != -1) continue;
				// A UID found in ts_mail (received) or in ts_mailfailuid (rejected) is not stored
				// again, but it is still added to the cache below.
				if (DBQuery.getOne("enter", tenantID, "select 1 from ts_mail where c_type = 'R' and c_mailadd = ? and c_msg_id = ?"
						+ " union all select 1 from ts_mailfailuid where c_mailadd = ? and c_uid = ?", mailAdd, uid, mailAdd, uid) == null) {
					try {
						if (store(tenantID, mailAdd, usr, uid, (MimeMessage) message[i])) num++;
					} catch (Exception e) {
						log.writeLog(Logger.ERROR, "", "", "alridex.MailInfSesLocalBean", "receive " + mailAdd + " " + uid, e.getMessage());
						// continue bypasses uidCache.add, so a message that failed to store is
						// tried again on the next run.
						continue;
					}
				}
				// The cache gets the UID for stored, rejected and already-known messages alike.
				uidCache.add(mailAdd, uid);
			}
			folder.close(false);
		} finally {
			store.close();
		}
		return num;
	}

	/** 保存一封邮件（附件存到租户文档目录下），拒收的发件人只记下UID */
	private boolean store(String tenantID, String mailAdd, String usr, String uid, MimeMessage mime) throws Exception {
		ReceiveMimeMessage pmm = new ReceiveMimeMessage(mime);
		String from = pmm.getFrom();
		// A rejected sender leaves only a ts_mailfailuid row, which the lookup in receive then
		// treats as handled. No content or attachments are saved, and the count does not grow.
		if (RejectMailAdd.isReject(tenantID, from)) {
			DBQuery.update("enter", tenantID, "insert into ts_mailfailuid (c_mailadd, c_uid, c_from) values (?, ?, ?)", mailAdd, uid, from);
			return false;
		}
		// Any character other than a letter, digit, underscore, dot or hyphen in the UID becomes
		// "_", so "ab/c:1" gives "ab_c_1" and a UID cannot add directory levels.
		String path = EntAsp.getEnterdocPath(tenantID) + File.separator + "mail" + File.separator + mailAdd + File.separator
				+ uid.replaceAll("[^\\w.-]", "_");
		pmm.setAttachPath(path);
		pmm.getMailContent(mime);
		pmm.saveAttachMent(mime);
		// For received rows c_msg_id holds the POP3 UID, which receive and updCacheflag both match
		// on. A missing sent date is stored as null.
		DBQuery.update("enter", tenantID, "insert into ts_mail (c_type, c_mailadd, c_usr_id, c_msg_id, c_from, c_to, c_cc, c_subject,"
				+ " c_content, c_size, c_attach, c_attpath, c_status, c_snddat) values ('R', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?)",
				mailAdd, usr, uid, from, addresses(mime, Message.RecipientType.TO), addresses(mime, Message.RecipientType.CC),
				pmm.getSubject(), pmm.getBodyText(), Integer.valueOf(pmm.getMailSize()), pmm.getAttachmentFileName(), path,
				mime.getSentDate() == null ? null : new Timestamp(mime.getSentDate().getTime()));
		return true;
	}

	private String addresses(MimeMessage mime, Message.RecipientType type) throws Exception {
		// No recipients of this type yields ""; otherwise the addresses are joined with commas.
		return mime.getRecipients(type) == null ? "" : InternetAddress.toString(mime.getRecipients(type));
	}

	/**
	 * 发送租户的待发邮件（c_type S，c_status 0）：经发件邮箱的SMTP服务器
	 */
	public void sendMail(String ent_id) {
		String tenantID = tenant(ent_id);
		// Credentials and the SMTP server come from whichever mailbox table holds the sender
		// address, and union merges identical rows from both tables. Indices used below: 0 id, 1
		// sender, 2 password, 3 host, 4 port, 5-7 to/cc/bcc, 8 subject, 9 body, 10 attachment
		// paths.
		ArrayList rows = DBQuery.getRows("enter", tenantID, "select m.c_id, m.c_mailadd, p.c_mailpsw, p.c_mailsmtpadd, p.c_mailsmtpport,"
				+ " m.c_to, m.c_cc, m.c_bcc, m.c_subject, m.c_content, m.c_attach from ts_mail m left join"
				+ " (select c_mailadd, c_mailpsw, c_mailsmtpadd, c_mailsmtpport from ts_mailparam"
				+ " union select c_mailadd, c_mailpsw, c_mailsmtpadd, c_mailsmtpport from ts_usrmail) p on p.c_mailadd = m.c_mailadd"
				+ " where m.c_type = 'S' and m.c_status = '0' order by m.c_id");
		for (Object o : rows) {
			ArrayList row = (ArrayList) o;
			String id = (String) row.get(0);
			// 取得发送权（其它发送线程不再发送）
			if (DBQuery.update("enter", tenantID, "update ts_mail set c_status = '3' where c_id = ? and c_status = '0'", Integer.valueOf(id)) != 1) {
				// Zero rows updated means another sender already moved the row off status 0.
				continue;
			}
			try {
				EmailMultiPartEmail email = new EmailMultiPartEmail();
				email.setCharset("UTF-8");
				email.setHostName((String) row.get(3));
				if (!row.get(4).equals("")) email.setSmtpPort(Integer.parseInt((String) row.get(4)));
				email.setAuthentication((String) row.get(1), (String) row.get(2));
				email.setFrom((String) row.get(1));
				for (String to : split(row.get(5))) email.addTo(to);
				for (String cc : split(row.get(6))) email.addCc(cc);
				for (String bcc : split(row.get(7))) email.addBcc(bcc);
				email.setSubject((String) row.get(8));
				email.setMsg(row.get(9).equals("") ? " " : (String) row.get(9));
				for (String file : split(row.get(10))) {
					EmailAttach attach = new EmailAttach();
					attach.setPath(file);
					attach.setDisposition("attachment");
					attach.setName(new File(file).getName());
					email.attach(attach);
				}
				String msgId = email.send();
				// Status 1 records the returned message id and the send time, and c_err is set to
				// null.
				DBQuery.update("enter", tenantID, "update ts_mail set c_status = '1', c_msg_id = ?, c_snddat = getdate(), c_err = null where c_id = ?",
						msgId, Integer.valueOf(id));
			} catch (Exception e) {
				log.writeLog(Logger.ERROR, "", "", "alridex.MailInfSesLocalBean", "sendMail " + id, e.getMessage());
				String err = String.valueOf(e.getMessage());
				// Status 2 marks failure. The message is cut to its first 500 characters, and a
				// null message is stored as the text "null" by String.valueOf.
				DBQuery.update("enter", tenantID, "update ts_mail set c_status = '2', c_err = ? where c_id = ?",
						err.length() > 500 ? err.substring(0, 500) : err, Integer.valueOf(id));
			}
		}
	}

	/** 地址或文件列表（以;或,分隔） */
	private String[] split(Object list) {
		String s = ((String) list).trim();
		// Separators are ";" or "," with the spaces around them removed, so "a; b,c" gives [a, b,
		// c]; a blank string gives an empty array.
		return s.equals("") ? new String[0] : s.split("\\s*[;,]\\s*");
	}

	/**
	 * 按夜间读到的邮箱UID列表设置缓存标志：仍在服务器上的邮件为0（缓存），其余为1（不再缓存）
	 */
	public void updCacheflag(String ent_id, String mail_user, Vector uids) {
		String tenantID = tenant(ent_id);
		DBConnectionManager manager = DBConnectionManager.getInstance();
		// One connection serves all the updates and is released in finally.
		Connection con = manager.getConnection("enter", tenantID);
		try {
			// All received rows of the mailbox are set to 1 first, then each listed UID back to 0.
			// Reversing the order would leave every row at 1, and an empty vector also leaves all
			// rows at 1.
			DBQuery.update(con, "update ts_mail set c_cacheflag = '1' where c_type = 'R' and c_mailadd = ?", mail_user);
			for (int i = 0; i < uids.size(); i++) {
				DBQuery.update(con, "update ts_mail set c_cacheflag = '0' where c_type = 'R' and c_mailadd = ? and c_msg_id = ?",
						mail_user, uids.get(i));
			}
		} finally {
			manager.freeConnection(con);
		}
	}
}
