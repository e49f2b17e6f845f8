/*
 * Runs the mail threads and mail beans directly against a GreenMail SMTP and POP3 server started
 * once for the class. It checks what lands in the mail tables, on the server and in the mail
 * caches. mailbox() registers a server account with a matching configuration row, deliver() drops
 * a message into a mailbox by SMTP, received() finds what the server got, and uids() reads or
 * deletes POP3 messages outside the application. Thread tests set SYSTEMLIGHT to G, start a worker
 * and poll with waitFor until a query reaches its expected value. They then stop the worker and
 * restore the options in finally, because server and options are shared by every test here. Each
 * test uses its own mailbox addresses so rows do not mix.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

import blackcat.OnedayOnce;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import common.cache.mail.MailNotice;
import common.cache.mail.RejectMailAdd;
import common.mail.EmailAttach;
import common.mail.EmailMultiPartEmail;
import common.mail.UIDCache;

import enterepknl.SysInfSesHome;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import mail.GroupSendController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.mail.pop3.POP3Folder;

/** B1-B5, B15: the mail threads started directly, moving mail through a GreenMail server of the test. */
public class MailTest extends WebCase {

	static GreenMail server;
	static int smtp, pop3;

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
		// Both services get free ports, read back into smtp and pop3 for the configuration rows
		// and for direct connections.
		server = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3.dynamicPort() });
		server.start();
		smtp = server.getSmtp().getPort();
		pop3 = server.getPop3().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** a mailbox of the test server in ts_mailparam or ts_usrmail (login = address, password pw) */
	static void mailbox(String table, String add, String usr, String extraCol, String extraVal) throws Exception {
		server.setUser(add, add, "pw");
		sql("insert into " + table + " (c_mailadd, c_usr_id, c_mailpsw, c_mailpopadd, c_mailpopport, c_mailsmtpadd, c_mailsmtpport" + extraCol
				+ ") values ('" + add + "', '" + usr + "', 'pw', '127.0.0.1', '" + pop3 + "', '127.0.0.1', '" + smtp + "'" + extraVal + ")");
	}

	static void deliver(String to, String from, String subject) {
		GreenMailUtil.sendTextEmail(to, from, subject, "body of " + subject, new ServerSetup(smtp, "127.0.0.1", "smtp"));
	}

	static MimeMessage received(String subject) throws Exception {
		// The first message with that subject, or null; subjects are unique per test so the first
		// match is the right one.
		for (MimeMessage m : server.getReceivedMessages()) if (subject.equals(m.getSubject())) return m;
		return null;
	}

	static MailInfSesLocal bean() throws Exception {
		return ((MailInfSesLocalHome) new InitialContext().lookup("MailInfSesLocal")).create();
	}

	/** POP3 UIDs of a mailbox; the message at index delete (if >= 0) is deleted from the server */
	static List<String> uids(String box, int delete) throws Exception {
		Properties p = new Properties();
		// Only the port is a property; the host is given to connect.
		p.put("mail.pop3.port", String.valueOf(pop3));
		Store store = Session.getInstance(p).getStore("pop3");
		store.connect("127.0.0.1", box, "pw");
		POP3Folder f = (POP3Folder) store.getFolder("INBOX");
		f.open(Folder.READ_WRITE);
		List<String> uids = new ArrayList<String>();
		for (Message m : f.getMessages()) uids.add(f.getUID(m));
		// POP3 message numbers start at 1, hence delete + 1. The deletion takes effect when the
		// folder closes with expunge set to true.
		if (delete >= 0) f.getMessage(delete + 1).setFlag(Flags.Flag.DELETED, true);
		f.close(true);
		store.close();
		return uids;
	}

	@Test
	public void companyMailboxIsReceivedOnce() throws Exception {
		mailbox("ts_mailparam", "b1@localhost", "b1usr", "", "");
		File file = new File("target/b1-offer.txt");
		Files.write(file.toPath(), "price list".getBytes("UTF-8"));
		EmailMultiPartEmail email = new EmailMultiPartEmail();
		email.setHostName("127.0.0.1");
		email.setSmtpPort(smtp);
		email.setHeaders(Collections.singletonMap("Message-ID", "<b1-first@entsoft>"));
		email.setFrom("cust1@example.com");
		email.addTo("b1@localhost");
		email.setSubject("b1 first");
		email.setMsg("hello b1");
		EmailAttach attach = new EmailAttach();
		attach.setPath(file.getPath());
		attach.setDisposition("attachment");
		email.attach(attach);
		email.send();
		assertEquals("<b1-first@entsoft>", received("b1 first").getMessageID());

		MailRecThread thread = new MailRecThread();
		Thread t = new Thread(thread);
		try {
			// The receiving thread works only under light G (see the end of receivingRules), and
			// an interval of 1 keeps the passes close together.
			opt("SYSTEMLIGHT", "G");
			opt("MAILRECINTERVAL", "1");
			t.start();
			waitFor("select count(*) from ts_mail where c_mailadd = 'b1@localhost'", "1");
			deliver("b1@localhost", "cust1@example.com", "b1 second");
			// The count reaching 2 rather than 3 shows the running thread picks up new mail
			// without importing the first message again.
			waitFor("select count(*) from ts_mail where c_mailadd = 'b1@localhost'", "2");
		} finally {
			thread.setStart(false);
			t.interrupt();
			opt("SYSTEMLIGHT", "Y");
			opt("MAILRECINTERVAL", null);
		}
		List<String> row = sql("select c_type, c_usr_id, c_from, c_content, c_attach, c_attpath, c_status from ts_mail"
				+ " where c_mailadd = 'b1@localhost' and c_subject = 'b1 first'").get(0);
		assertEquals("[R, b1usr, cust1@example.com, hello b1, b1-offer.txt]", row.subList(0, 5).toString());
		// c_attpath is the directory where the attachment was saved under its original file name.
		assertEquals("price list", new String(Files.readAllBytes(new File(row.get(5), "b1-offer.txt").toPath()), "UTF-8"));
		for (int i = 0; i < 50 && MailNotice.getNewMailNum("", "b1usr") < 2; i++) Thread.sleep(100); // the pass ends after the insert
		assertEquals(2, MailNotice.getNewMailNum("", "b1usr"));
	}

	@Test
	public void queuedMailIsSent() throws Exception {
		mailbox("ts_mailparam", "b2@localhost", "b2usr", "", "");
		File file = new File("target/b2-order.txt");
		Files.write(file.toPath(), "order 42".getBytes("UTF-8"));
		sql("insert into ts_mail (c_type, c_mailadd, c_to, c_cc, c_subject, c_content, c_attach, c_status) values"
				+ " ('S', 'b2@localhost', 'c2@localhost', 'c2cc@localhost', 'b2 order', '订单已发货', '" + file.getPath() + "', '0'),"
				+ " ('S', 'nobox@localhost', 'c2@localhost', '', 'b2 lost', 'x', '', '0')");
		MailSendThread thread = new MailSendThread();
		Thread t = new Thread(thread);
		try {
			opt("SYSTEMLIGHT", "G");
			t.start();
			waitFor("select c_status from ts_mail where c_subject = 'b2 order'", "1");
		} finally {
			thread.setStart(false);
			t.interrupt();
			opt("SYSTEMLIGHT", "Y");
		}
		MimeMessage m = received("b2 order");
		assertEquals("b2@localhost", m.getFrom()[0].toString());
		// The Message-ID of the sent message is stored back in c_msg_id.
		assertEquals(m.getMessageID(), one("select c_msg_id from ts_mail where c_subject = 'b2 order'"));
		Multipart mp = (Multipart) m.getContent();
		assertEquals("订单已发货", mp.getBodyPart(0).getContent());
		assertEquals("b2-order.txt", mp.getBodyPart(1).getFileName());
		waitFor("select c_status from ts_mail where c_subject = 'b2 lost'", "2");
		assertTrue(one("select c_err from ts_mail where c_subject = 'b2 lost'").length() > 0);
	}

	@Test
	public void personalMailboxesAreReceived() throws Exception {
		mailbox("ts_usrmail", "b3a@localhost", "b3ausr", "", "");
		// Only b3b carries c_lwflg = 'Y', so only it is read while ISALLOWUSEPERSONMAIL is 2.
		mailbox("ts_usrmail", "b3b@localhost", "b3busr", ", c_lwflg", ", 'Y'");
		deliver("b3a@localhost", "friend@example.com", "b3 for a");
		deliver("b3b@localhost", "friend@example.com", "b3 for b");
		RecMailForPersonThread thread = new RecMailForPersonThread();
		Thread t = new Thread(thread);
		try {
			opt("SYSTEMLIGHT", "G");
			opt("MAILRECINTERVAL", "1");
			opt("ISALLOWUSEPERSONMAIL", "2"); // only the exception mailboxes
			t.start();
			waitFor("select c_usr_id from ts_mail where c_subject = 'b3 for b'", "b3busr");
			assertEquals(null, one("select c_usr_id from ts_mail where c_subject = 'b3 for a'"));
			// Changing the option while the thread runs makes b3a's mail arrive too, so the option
			// is read again on each pass.
			opt("ISALLOWUSEPERSONMAIL", "1");
			waitFor("select c_usr_id from ts_mail where c_subject = 'b3 for a'", "b3ausr");
		} finally {
			thread.setStart(false);
			t.interrupt();
			opt("SYSTEMLIGHT", "Y");
			opt("MAILRECINTERVAL", null);
			opt("ISALLOWUSEPERSONMAIL", null);
		}
	}

	@Test
	public void nightPassSetsCacheFlag() throws Exception {
		mailbox("ts_mailparam", "b4@localhost", "b4usr", "", "");
		deliver("b4@localhost", "cust4@example.com", "b4 old");
		deliver("b4@localhost", "cust4@example.com", "b4 new");
		bean().mailAutoReceive("");
		List<String> uids = uids("b4@localhost", 0); // the old one leaves the server
		// The private method is reached by reflection so that one pass can run without starting
		// the thread.
		Method deal = BlackCatThread.class.getDeclaredMethod("mailMsgidCacheDeal");
		deal.setAccessible(true);
		BlackCatThread cat = new BlackCatThread();
		deal.invoke(cat);
		assertEquals("[[b4 new, 0], [b4 old, 1]]",
				sql("select c_subject, c_cacheflag from ts_mail where c_mailadd = 'b4@localhost' order by c_subject").toString());
		assertEquals("1", one("select c_dealflag from ts_mailparam where c_mailadd = 'b4@localhost'"));
		// dealt again only after MSGIDCACHEINTERVALTIME days
		String dealt = one("select c_lastdealtime from ts_mailparam where c_mailadd = 'b4@localhost'");
		deal.invoke(cat);
		assertEquals(dealt, one("select c_lastdealtime from ts_mailparam where c_mailadd = 'b4@localhost'"));
		// Back-dating two days makes the next call deal with the mailbox again, which moves
		// c_lastdealtime forward.
		sql("update ts_mailparam set c_lastdealtime = getdate() - interval '2 days' where c_mailadd = 'b4@localhost'");
		deal.invoke(cat);
		assertTrue(one("select c_lastdealtime from ts_mailparam where c_mailadd = 'b4@localhost'").compareTo(dealt) > 0);

		// once a day the UID cache is reloaded: the UID no longer on the server leaves it
		opt("ONEDAYONCEDATE", null);
		new OnedayOnce().doOnedayOnce();
		assertEquals(-1, UIDCache.getInstance("").search("b4@localhost", uids.get(0)));
		// With the old message gone, the remaining UID is found at index 0; -1 means absent.
		assertEquals(0, UIDCache.getInstance("").search("b4@localhost", uids.get(1)));
		sql("insert into ts_mail (c_type, c_mailadd, c_msg_id) values ('R', 'b4@localhost', 'b4-later')");
		new OnedayOnce().doOnedayOnce();
		assertEquals(-1, UIDCache.getInstance("").search("b4@localhost", "b4-later"));

		int online = ((SysInfSesHome) new InitialContext().lookup("SysInfSes")).create().getonloginusrnum("");
		sql("insert into ts_usronl (c_usrnum, c_onllbl) values ('b4usr', 'Y')");
		// One more ts_usronl row with c_onllbl 'Y' must raise the count by exactly one.
		assertEquals(online + 1, ((SysInfSesHome) new InitialContext().lookup("SysInfSes")).create().getonloginusrnum(""));
	}

	@Test
	public void groupMailIsSent() throws Exception {
		mailbox("ts_mailparam", "b5@localhost", "b5usr", "", "");
		// RETURNING c_id makes the insert yield the new group id as a one-value result.
		int id = Integer.parseInt(one("insert into tba_grpmail (c_mailadd, c_usr_id, c_subject, c_content) values"
				+ " ('b5@localhost', 'b5usr', 'b5 news', 'new goods') returning c_id"));
		sql("insert into tba_grpmailto (c_grpid, c_to) values (" + id + ", 'g1@localhost'), (" + id + ", 'g2@localhost')");
		GroupSendController thread = new GroupSendController();
		Thread t = new Thread(thread);
		try {
			opt("SYSTEMLIGHT", "G");
			t.start();
			waitFor("select count(*) from ts_mail where c_subject = 'b5 news' and c_status = '1'", "2");
		} finally {
			thread.setStart(false);
			t.interrupt();
			opt("SYSTEMLIGHT", "Y");
		}
		assertEquals("1", one("select c_status from tba_grpmail where c_id = " + id));
		List<String> to = new ArrayList<String>();
		for (MimeMessage m : server.getReceivedMessages()) if ("b5 news".equals(m.getSubject())) to.add(m.getAllRecipients()[0].toString());
		// Sorted because the order in which recipients are sent is not fixed.
		Collections.sort(to);
		assertEquals("[g1@localhost, g2@localhost]", to.toString());
	}

	@Test
	public void aspListenerStartsReceiveAndSend() throws Exception {
		mailbox("ts_mailparam", "b15@localhost", "b15usr", "", "");
		deliver("b15@localhost", "cust15@example.com", "b15 in");
		sql("insert into ts_mail (c_type, c_mailadd, c_to, c_subject, c_content) values ('S', 'b15@localhost', 'c15@localhost', 'b15 out', 'x')");
		BnsFlwReaTimCtrListenerByASP listener = new BnsFlwReaTimCtrListenerByASP();
		try {
			// The event is not used here, so null is passed. Starting the listener must both
			// receive the incoming mail and send the queued one.
			listener.contextInitialized(null);
			waitFor("select c_from from ts_mail where c_subject = 'b15 in'", "cust15@example.com");
			waitFor("select c_status from ts_mail where c_subject = 'b15 out'", "1");
		} finally {
			// Called in finally so the threads the listener started are stopped even when a wait
			// times out.
			listener.contextDestroyed(null);
		}
		assertTrue(received("b15 out") != null);
	}

	@Test
	public void receivingRules() throws Exception {
		mailbox("ts_mailparam", "r@localhost", "rusr", "", "");
		deliver("r@localhost", "spam@example.com", "r spam");
		deliver("r@localhost", "ok@example.com", "r ok");
		deliver("r@localhost", "ok@example.com", "r cached");
		sql("insert into ts_rejectmailadd (c_mailadd) values ('SPAM@example.com')");
		RejectMailAdd.init();
		List<String> uids = uids("r@localhost", -1);
		// Putting the third message's UID into the cache makes it count as already received, so it
		// is skipped without a trace.
		UIDCache.getInstance("").add("r@localhost", uids.get(2));
		bean().mailAutoReceive("");
		// A second pass must not import anything again.
		bean().mailAutoReceive("");
		assertEquals("[[r ok]]", sql("select c_subject from ts_mail where c_mailadd = 'r@localhost'").toString());
		// Only the rejected message is logged in ts_mailfailuid, with its UID and sender; the
		// cached one is not.
		assertEquals("[[" + uids.get(0) + ", spam@example.com]]", sql("select c_uid, c_from from ts_mailfailuid where c_mailadd = 'r@localhost'").toString());
		assertEquals(1, MailNotice.getNewMailNum("", "rusr"));

		// a light that is not green: the receiving thread does not work
		mailbox("ts_mailparam", "y@localhost", "yusr", "", "");
		deliver("y@localhost", "ok@example.com", "y mail");
		MailRecThread thread = new MailRecThread();
		Thread t = new Thread(thread);
		try {
			opt("MAILRECINTERVAL", "1");
			t.start();
			// About 1.5 seconds with an interval of 1 leaves room for at least one pass;
			// SYSTEMLIGHT is still 'Y' from the earlier resets.
			Thread.sleep(1500);
			assertEquals("0", one("select count(*) from ts_mail where c_mailadd = 'y@localhost'"));
		} finally {
			thread.setStart(false);
			t.interrupt();
			opt("MAILRECINTERVAL", null);
		}
	}
}
