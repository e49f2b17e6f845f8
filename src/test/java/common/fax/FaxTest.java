/*
 * Runs the fax threads and beans directly against local servers. A GreenMail SMTP/POP3 server
 * plays the provider's mail gateway, a CofaxServer writes to target/cofax, and there are a fax web
 * service and a fax card program. Class setup starts the web app, the mail server with an inbox
 * and an outgoing box for each of the two providers, and GfaxServer; the mail server is stopped
 * after the class. Tests seed ts_fax and options with sql and opt, then run threads through start
 * and stop them with setStart(false) and an interrupt. Each test waits for the rows the threads
 * write with waitFor. Received fax files are written under faxDir.
 */
package common.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cofaxsrv.CofaxServer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import common.BnsFlwThread;
import common.FaxMsgThread;
import common.RecFaxThread;
import common.WebCase;


import gfax.GfaxServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import net.entsoft.EntFaxWebService;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import taldedex.EntAsp;

/**
 * B7 (fax part), B8, H3: the fax threads and helpers started directly, moving faxes through the stand-ins:
 * the GFAX/MYFAX provider (its mail gateway on a GreenMail of the test at gfax.cn/myfax.cn, stubs/hosts; stubs/gfax), the CoFax
 * server (stubs/cofaxsrv), the fax web service (stubs/net/entsoft) and the fax card (stubs/ssm).
 */
public class FaxTest extends WebCase {

	/**
	 * The part before @ is the account's fax number, passed as the number and fax address to
	 * receiveFax below.
	 */
	static final String FAXADD = "075588886666@gfax.cn", MYFAXADD = "075588886666@myfax.cn";

	static GreenMail provider;

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
		// The SMTP port is the same one newFax and the text mails send to. The provider's mails
		// are read back from this server.
		provider = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(110, "127.0.0.1", "pop3") });
		provider.start();
		// setUser takes the address, the login and the password. The outfax boxes collect what the
		// beans send.
		provider.setUser(FAXADD, FAXADD, "faxpwd");
		provider.setUser("outfax@gfax.cn", "outfax@gfax.cn", "outfax");
		provider.setUser(MYFAXADD, MYFAXADD, "faxpwd");
		provider.setUser("outfax@myfax.cn", "outfax@myfax.cn", "outfax");
		GfaxServer.start();
	}

	@AfterClass
	public static void stop() {
		provider.stop();
	}

	static Thread start(Runnable r) {
		// The thread is not a daemon; each caller stops it in a finally.
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	static File faxDir() {
		return new File(EntAsp.getEntsoftPath("") + "Entsoft/EnterDOC/EnterFax/");
	}

	static String text(File f) throws Exception {
		// A missing file gives null, so assertEquals fails by comparison instead of throwing.
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	/** the provider's notice to the account of a new fax from num, with the fax attached */
	static void newFax(String to, String num, String file) {
		// The subject carries the sender number as 接收到来自<num>的传真. The TIFF attachment's bytes are
		// "fax of <num>". The sender is server@ followed by the recipient's domain.
		GreenMailUtil.sendAttachmentEmail(to, "server@" + to.split("@")[1], "接收到来自" + num + "的传真", "fax", ("fax of " + num).getBytes(),
				"image/tiff", file, file, new ServerSetup(25, "127.0.0.1", "smtp"));
	}

	/** MyFaxBean of a program started with FAXCOMP M (MYFAX): loaded anew, since it reads its settings once when loaded */
	static Object myFax() throws Exception {
		// FAXCOMP is M only while the bean is loaded and built; finally puts it back to its
		// default.
		opt("FAXCOMP", "M");
		try {
			return new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, FaxTest.class.getClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					// Classes of common.fax are defined from target/classes by this loader, and
					// everything else goes to the parent first. That way MyFaxBean is defined
					// afresh and reads FAXCOMP then.
					if (!name.startsWith("common.fax.")) return super.loadClass(name, resolve);
					synchronized (getClassLoadingLock(name)) {
						// A class already defined by this loader is reused, since defining one
						// twice fails.
						Class<?> c = findLoadedClass(name);
						return c != null ? c : findClass(name);
					}
				}
			}.loadClass("common.fax.MyFaxBean").getDeclaredConstructor().newInstance();
		} finally {
			opt("FAXCOMP", null);
		}
	}

	/** calls the bean's method of that name and number of arguments */
	static void call(Object bean, String name, Object... args) throws Exception {
		// Every declared method with that name and argument count is invoked, including private
		// ones. No match does nothing and raises no error.
		for (Method m : bean.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(bean, args);
			}
		}
	}

	@Test
	public void providerFaxIsStoredOnceAndTold() throws Exception {
		sql("insert into ts_faxusr (c_usr, c_faxadd) values ('admin', '02150000001')");
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_tratel) values ('FAXG1', '传真客户', '02150000001')");
		Object myfax = myFax();
		// The first receiveFax call runs while the box holds no mail.
		call(myfax, "receiveFax", "", "075588886666", "075588886666"); // its first pass finds no fax
		newFax(FAXADD, "02150000001", "b8-1.tif");
		// A mail without a fax attachment, which is registered as a check mail and deleted below.
		GreenMailUtil.sendTextEmail(FAXADD, "someone@example.com", "hello", "no fax", new ServerSetup(25, "127.0.0.1", "smtp"));
		// The FAXAUTORECEIVETIMEFLG option is set to 1 for the run of RecFaxThread.
		opt("FAXAUTORECEIVETIMEFLG", "1");
		RecFaxThread rec = new RecFaxThread();
		Thread t = start(rec);
		try {
			waitFor("select count(*) from ts_fax where c_from = '02150000001'", "1");
			// This second fax arrives while the first is still in the box, yet only the new one is
			// added.
			newFax(FAXADD, "02150000002", "b8-2.tif"); // received on a later pass, the first one still in the box
			waitFor("select count(*) from ts_fax where c_from = '02150000002'", "1");
		} finally {
			rec.setStart(false);
			t.interrupt();
			opt("FAXAUTORECEIVETIMEFLG", null);
		}
		assertEquals("[[admin, 075588886666, 接收传真, b8-1.tif, 2, 0]]", sql("select c_user, c_faxadd, c_folder, c_filename, c_readflg,"
				+ " c_delflg from ts_fax where c_from = '02150000001'").toString());
		// The stored file holds exactly the attachment's bytes.
		assertEquals("fax of 02150000001", text(new File(faxDir(), "b8-1.tif")));
		// no user of the number: Admin's; the mail that is no fax: registered and deleted
		assertEquals("[[admin, 2, 2, 0]]", sql("select c_user, c_strangeflg, c_readflg, c_delflg from ts_fax where c_from = '02150000002'").toString());
		assertEquals("[[admin, 1, 1]]", sql("select c_user, c_strangeflg, c_delflg from ts_fax where c_title = 'MYFAX检测邮件'").toString());
		// The customer track row's c_trkid joins the mailbox address and the fax's id with '/'.
		assertEquals("[[02150000001, 075588886666@gfax.cn/" + one("select c_id from ts_fax where c_from = '02150000001'") + ", b8-1.tif]]",
				sql("select c_from, c_trkid, c_filename from tba_gestrk where c_gesnum = 'FAXG1' and c_trktyp = 'F'").toString());
		// MYFAX: the same from the account's box at myfax.cn, once
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_tratel) values ('FAXM1', '传真客户', '02150000008')");
		newFax(MYFAXADD, "02150000008", "b8-3.tif");
		call(myfax, "receiveFax", "", "075588886666", "075588886666");
		// Two passes over the same mail still leave one ts_fax row and one track row.
		call(myfax, "receiveFax", "", "075588886666", "075588886666");
		String id = one("select c_id from ts_fax where c_from = '02150000008'");
		assertEquals("[[02150000008, 075588886666@myfax.cn/" + id + ", b8-3.tif]]",
				sql("select c_from, c_trkid, c_filename from tba_gestrk where c_gesnum = 'FAXM1' and c_trktyp = 'F'").toString());
		assertEquals("[[1, admin, 075588886666]]", sql("select count(*), min(c_user), min(c_faxadd) from ts_fax where c_from = '02150000008'").toString());
		assertEquals("fax of 02150000008", text(new File(faxDir(), "b8-3.tif")));

		// The option value 1 is set only while FaxMsgThread runs and is reset in finally.
		opt("REATIMCTRITVTIM", "1");
		FaxMsgThread msg = new FaxMsgThread();
		t = start(msg);
		try {
			// The thread sets c_readflg to 1 on both new faxes once it has told their users.
			waitFor("select count(*) from ts_fax where c_from in ('02150000001', '02150000002') and c_readflg = '1'", "2");
		} finally {
			msg.setStart(false);
			t.interrupt();
			opt("REATIMCTRITVTIM", null);
		}
		assertEquals("1", one("select count(*) from ts_msg where c_receiver = 'admin' and c_content like '%新传真%02150000001%'"));
		// The check mail stays at read flag 2, so it gets no notice.
		assertEquals("1", one("select count(*) from ts_fax where c_title = 'MYFAX检测邮件' and c_readflg = '2'"));
	}

	@Test
	public void cofaxRoundTrip() throws Exception {
		for (File dir : new File[] { new File("target/cofax"), new File(faxDir(), "cofax") }) { // files of an earlier run
			// Reverse order of the walked paths deletes children before their directories, so each
			// directory is empty when deleted.
			if (dir.exists()) Files.walk(dir.toPath()).sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Files.createDirectories(faxDir().toPath());
		Files.write(new File(faxDir(), "b8-offer.txt").toPath(), "offer by fax".getBytes("UTF-8"));
		// The three rows to send are a good number, a malformed number and a missing file;
		// returning c_id gives their ids for the queries below.
		String ok = one("insert into ts_fax (c_user, c_folder, c_from, c_filename, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '02150000003', 'b8-offer.txt', localtimestamp, '0') returning c_id");
		String bad = one("insert into ts_fax (c_user, c_folder, c_from, c_filename, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '0215x', 'b8-offer.txt', localtimestamp, '0') returning c_id");
		String nofile = one("insert into ts_fax (c_user, c_folder, c_from, c_filename, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '02150000003', 'b8-none.txt', localtimestamp, '0') returning c_id");
		CofaxServer server = new CofaxServer(new File("target/cofax"));
		Thread st = start(server);
		// An incoming fax is placed in the server before the receiving thread starts.
		server.receive("02150000004", "fax of 02150000004".getBytes("UTF-8"));
		opt("FAXCOMP", "C");
		opt("FAXAUTORECEIVETIMEFLG", "1");
		RecFaxThread rec = new RecFaxThread();
		Thread t = start(rec);
		try {
			waitFor("select c_sendstatus from ts_fax where c_id = " + ok, "3");
			// A failed send gets status 2 and the reason in c_not.
			waitFor("select c_sendstatus || c_not from ts_fax where c_id = " + bad, "2空号");
			waitFor("select count(*) from ts_fax where c_from = '02150000004'", "1");
		} finally {
			rec.setStart(false);
			t.interrupt();
			server.stop();
			st.interrupt();
			opt("FAXCOMP", null);
			opt("FAXAUTORECEIVETIMEFLG", null);
		}
		// The sent document arrives under line/<number>.fax with its content unchanged.
		assertEquals("offer by fax", text(new File("target/cofax/line/02150000003.fax")));
		assertEquals("2传真文件不存在", one("select c_sendstatus || c_not from ts_fax where c_id = " + nofile));
		// All three rows have c_msgflg 0 before BnsFlwThread runs; the next step waits for it to
		// set them to 1.
		assertEquals("3", one("select count(*) from ts_fax where c_msgflg = '0' and c_id in (" + ok + ", " + bad + ", " + nofile + ")"));
		List<String> fax = sql("select c_user, c_folder, c_strangeflg, c_readflg, c_filename from ts_fax where c_from = '02150000004'").get(0);
		assertEquals("[admin, 接收传真, 2, 2]", fax.subList(0, 4).toString());
		assertEquals("fax of 02150000004", text(new File(faxDir(), fax.get(4))));

		opt("REATIMCTRITVTIM", "1");
		opt("FAXSOFTFLG", "Y");
		BnsFlwThread flw = new BnsFlwThread();
		t = start(flw);
		try {
			waitFor("select count(*) from ts_fax where c_msgflg = '1' and c_id in (" + ok + ", " + bad + ", " + nofile + ")", "3");
		} finally {
			flw.setStart(false);
			t.interrupt();
			opt("REATIMCTRITVTIM", null);
			opt("FAXSOFTFLG", null);
		}
		// Only the failed send to 0215x is reported to admin with its reason 空号.
		assertEquals("1", one("select count(*) from ts_msg where c_receiver = 'admin' and c_content like '%发送给0215x的传真发送失败! 失败原因 空号'"));
	}

	@Test
	public void myFaxSendsAndQueriesStatus() throws Exception {
		File doc = new File("target/h3-offer.txt");
		Files.write(doc.toPath(), "offer".getBytes("UTF-8"));
		String ok = one("insert into ts_fax (c_user, c_folder, c_from, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '02150000005', localtimestamp, '0') returning c_id");
		String bad = one("insert into ts_fax (c_user, c_folder, c_from, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '0215y', localtimestamp, '0') returning c_id");
		// This MyFaxBean is the test's own class, loaded with the default options, so it sends
		// through the first provider.
		MyFaxBean fax = new MyFaxBean();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		fax.sendFax("", "", "02150000005", now, "admin", doc.getPath(), FAXADD, "", ok);
		fax.sendFax("", "", "0215y", now, "admin", doc.getPath(), FAXADD, "", bad);
		MimeMessage sent = null, wrong = null;
		for (MimeMessage m : provider.getReceivedMessagesForDomain("outfax@gfax.cn")) {
			// Each sent mail's subject is the destination number, which is how the two are told
			// apart.
			if (m.getSubject().equals("02150000005")) sent = m;
			if (m.getSubject().equals("0215y")) wrong = m;
		}
		assertEquals(FAXADD, sent.getFrom()[0].toString());
		// The Message-ID is kept as c_msg_id and used as the key of the status query.
		assertTrue(sent.getMessageID().startsWith("interfaceentsoft"));
		assertEquals("h3-offer.txt", ((Multipart) sent.getContent()).getBodyPart(0).getFileName());
		fax.querySingleFax("", "075588886666", sent.getMessageID(), FAXADD, now.toString(), "admin");
		fax.querySingleFax("", "075588886666", wrong.getMessageID(), FAXADD, now.toString(), "admin");

		// After the queries, the good number has status 3 and the wrong one status 2.
		assertEquals("[[" + sent.getMessageID() + ", 3], [" + wrong.getMessageID() + ", 2]]",
				sql("select c_msg_id, c_sendstatus from ts_fax where c_id in (" + ok + ", " + bad + ") order by c_id").toString());
		assertEquals("1", one("select count(*) from ts_msg where c_receiver = 'admin' and c_content like '%发送给0215y的传真(发送)失败!号码错误'"));

		// MYFAX: sent from the account at myfax.cn, its Message-ID the time; the status query is GFAX's only
		String my = one("insert into ts_fax (c_user, c_folder, c_from, c_senddate, c_sendstatus) values"
				+ " ('admin', '发送传真', '02150000009', localtimestamp, '0') returning c_id");
		Object myfax = myFax();
		call(myfax, "sendFax", "", "", "02150000009", now, "admin", doc.getPath(), MYFAXADD, "", my);
		// The bean loaded by myFax sends from the second provider's account to its outgoing box.
		MimeMessage viaMyfax = provider.getReceivedMessagesForDomain("outfax@myfax.cn")[0];
		assertEquals(MYFAXADD + " 02150000009", viaMyfax.getFrom()[0] + " " + viaMyfax.getSubject());
		assertTrue(viaMyfax.getMessageID().matches("\\d+"));
		call(myfax, "querySingleFax", "", "075588886666", viaMyfax.getMessageID(), MYFAXADD, now.toString(), "admin");
		// Its status query leaves the row at status 0 with the time-based Message-ID stored.
		assertEquals("[[" + viaMyfax.getMessageID() + ", 0]]", sql("select c_msg_id, c_sendstatus from ts_fax where c_id = " + my).toString());
	}

	@Test
	public void faxWebServiceSendsAndAnswers() throws Exception {
		EntFaxWebService.start();
		Element sent = DocumentHelper.parseText(FaxWSAssembly.invokeWebServiceFax(
				"<fax><faxadd>02150000006</faxadd><faxno>02150000007</faxno><title>h3</title></fax>")).getRootElement();
		// Code 0 marks an accepted request, which also returns the faxid used below.
		assertEquals("0", sent.elementText("code"));
		Element fax = DocumentHelper.parseText(FaxWSAssembly.qryFaxSendResult(sent.elementText("faxid"))).getRootElement().element("fax");
		assertEquals("02150000007 3", fax.elementText("faxno") + " " + fax.elementText("status"));
		// The received fax is listed under the destination number, with the same faxid as the sent
		// one.
		Element received = DocumentHelper.parseText(FaxWSAssembly.qryFaxReceived("02150000007")).getRootElement();
		assertEquals(sent.elementText("faxid"), received.element("fax").elementText("faxid"));
		// A body that is not fax XML is answered with code 1.
		assertEquals("1", DocumentHelper.parseText(FaxWSAssembly.invokeWebServiceFax("no fax")).getRootElement().elementText("code"));
	}

	@Test
	public void faxCardSendsFile() throws Exception {
		File doc = new File("target/ssm/D/test4404/aaaa.fax"); // Faxes.main's D:\test4404\aaaa.fax
		Files.createDirectories(doc.getParentFile().toPath());
		// The form feed between the two pages must reach the line file unchanged.
		Files.write(doc.toPath(), "page 1\fpage 2".getBytes("UTF-8"));
		File line = new File("target/ssm/line/2016.fax");
		// An earlier run's file is deleted so the wait sees only the new one.
		line.delete();
		Faxes.main(new String[0]);
		// The test polls up to 100 × 100 ms = 10 s for the file to appear.
		for (int i = 0; i < 100 && !line.isFile(); i++) Thread.sleep(100);
		assertEquals("page 1\fpage 2", text(line));
	}
}
