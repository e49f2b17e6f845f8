/*
 * Drives background jobs against the running web app and checks their effects in the database and
 * on disk. The jobs covered are importing mail from configured POP3 mailboxes, the daily job
 * (birthday reminders, returning idle customers to the public pool, applying price changes that
 * have come due) and the periodic data backup to CSV files. Most jobs are run through runUntil,
 * shared with WorkflowThreadTest, which takes the job, a query and the value that query must
 * reach. The backup job instead runs on a daemon thread that the test polls and then stops.
 * Options changed with opt() are reset in finally blocks so other tests see the defaults.
 */
package common;

import static common.WorkflowThreadTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** B9, B11, B12: stake-out mailboxes, the daily public jobs, data backup. */
public class HousekeepingTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	@Test
	public void stakeOutMailboxesAreImported() throws Exception {
		// Dynamic ports keep the SMTP and POP3 servers from clashing with anything already bound.
		GreenMail server = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3.dynamicPort() });
		server.start();
		try {
			// The login equals the address and the password is "pw"; the first ts_stakeout row
			// deliberately uses a different password.
			server.setUser("so11@localhost", "so11@localhost", "pw");
			GreenMailUtil.sendTextEmail("so11@localhost", "cust@example.com", "so11 offer", "price", new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp"));
			String pop3 = String.valueOf(server.getPop3().getPort());
			// a mailbox that refuses the login is passed over
			sql("insert into ts_stakeout (c_mailadd, c_mailpsw, c_mailpopadd, c_mailpopport, c_usr_id) values"
					+ " ('so11@localhost', 'wrong', '127.0.0.1', '" + pop3 + "', 'so11bad'),"
					+ " ('so11@localhost', 'pw', '127.0.0.1', '" + pop3 + "', 'so11usr')");
			// Rows are ordered by c_id, so the failing login comes first; the import of so11usr
			// shows that a failed mailbox does not stop the pass.
			runUntil(new GetStakeOutInfoThread(), "select c_usr_id from ts_mail where c_subject = 'so11 offer'", "so11usr");
		} finally {
			server.stop();
		}
		assertEquals("[[R, so11@localhost, cust@example.com]]",
				sql("select c_type, c_mailadd, c_from from ts_mail where c_subject = 'so11 offer'").toString());
		// c_lstrecdat is set only for the mailbox that logged in, which gives f for so11bad and t
		// for so11usr.
		assertEquals("[[so11bad, f], [so11usr, t]]", sql("select c_usr_id, c_lstrecdat is not null from ts_stakeout"
				+ " where c_mailadd = 'so11@localhost' order by c_id").toString());
	}

	@Test
	public void birthdayTomorrowGivesMessage() throws Exception {
		Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
		// md is tomorrow's month and day, used both to build birthdays and in the expected message
		// text.
		String md = new SimpleDateFormat("MM-dd").format(tomorrow);
		assumeFalse(md.equals("12-31")); // the thread's MM-dd range is empty on Dec 30
		sql("insert into ts_usr (c_id, c_name, c_pwd, c_stfnum) values ('pt11', 'pt', '', 'S11P')");
		sql("insert into tba_usrges (c_stfnum, c_gesnum, c_gesnam, c_hismrk) values ('S11P', 'G11P', '客户P', 'Y')");
		// The first contact's birthday is tomorrow and the second's is the day after, so exactly
		// one message (for 张三) is expected. The contacts reach pt11 through customer G11P and
		// staff number S11P.
		sql("insert into tba_gesconman (c_gesnum, c_connum, c_connam, c_birday) values ('G11P', 1, '张三', '2000-" + md + "'),"
				+ " ('G11P', 2, '李四', date '2000-" + md + "' + 1)");
		runUntil(new PublicThread(), "select count(*) from ts_msg where c_receiver = 'pt11'", "1");
		assertEquals("[[L, S, System, 客户生日提醒, 客户[ 客户P ] 联系人[ 张三 ]明天( " + md + " )过生日，请关注！]]",
				sql("select c_msgtyp, c_sndtyp, c_sender, c_title, c_content from ts_msg where c_receiver = 'pt11'").toString());
	}

	@Test
	public void dayMakesIdleCustomersPublicAndFixesPrices() throws Exception {
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_credat) values ('G11A', 'a', getdate() - interval '100 days'),"
				+ " ('G11B', 'b', getdate() - interval '100 days'), ('G11C', 'c', getdate() - interval '5 days')");
		sql("insert into tba_gestrk (c_gesnum, c_trktyp, c_trkid, c_trkdat) values ('G11B', 'M', '11', getdate() - interval '5 days')");
		sql("insert into tba_usrges (c_stfnum, c_gesnum, c_gesnam, c_hismrk) values ('S11G', 'G11A', 'a', 'Y'), ('S11G', 'G11B', 'b', 'Y'),"
				+ " ('S11G', 'G11C', 'c', 'Y')");
		sql("insert into ta_goocod (c_goonum, c_goonam, c_refsalpri) values ('P11A', 'a', 10), ('P11B', 'b', 5)");
		// P11A has two adjustments already due, 13 from an hour ago and 12 from a day ago. The
		// final price is the more recent 13 and both get 'D'. P11B's adjustment is due tomorrow,
		// so it stays 'W' and the price stays 5.
		sql("insert into ta_goopriadj (c_goonum, c_newpri, c_effdat) values ('P11A', 13, getdate() - interval '1 hour'),"
				+ " ('P11A', 12, getdate() - interval '1 day'), ('P11B', 7, getdate() + interval '1 day')");
		// the public pool (module customization 2060) is on, customers idle for 30 days go to it
		sql("insert into ts_modcst (c_modnum, c_modnam, c_cstval) values ('2060', '公共客户', 'Y')");
		opt("KEEPTIMEOFCLIENT", "30");
		try {
			// Waits on the older P11A adjustment turning 'D', which happens in the same pass as
			// the customer check.
			runUntil(new PublicThread(), "select c_sta from ta_goopriadj where c_goonum = 'P11A' and c_newpri = 12", "D");
		} finally {
			opt("KEEPTIMEOFCLIENT", null);
			sql("delete from ts_modcst where c_modnum = '2060'");
		}
		assertEquals("[[G11A, N], [G11B, Y], [G11C, Y]]",
				sql("select c_gesnum, c_hismrk from tba_usrges where c_stfnum = 'S11G' order by c_gesnum").toString());
		assertEquals("[[P11A, 13.0000], [P11B, 5.0000]]", sql("select c_goonum, c_refsalpri from ta_goocod where c_goonum like 'P11%' order by 1").toString());
		assertEquals("[[P11A, D], [P11A, D], [P11B, W]]", sql("select c_goonum, c_sta from ta_goopriadj where c_goonum like 'P11%' order by 1, 2").toString());
	}

	@Test
	public void backupThreadWritesTheData() throws Exception {
		File dir = new File("target/enterdoc/backup");
		long before = System.currentTimeMillis() - 1000;
		// The interval options are set only around the constructor and reset right after, so the
		// values the thread uses are fixed when it is built.
		opt("DATBASAUTBAKITVTIM", "0");
		opt("REATIMCTRITVTIM", "1");
		SysDtaBakThread thread = new SysDtaBakThread();
		opt("DATBASAUTBAKITVTIM", null);
		opt("REATIMCTRITVTIM", null);
		Thread t = new Thread(thread);
		t.setDaemon(true);
		t.start();
		String opts = "";
		try {
			// Polls up to 150 times at 100 ms, about 15 seconds, and stops as soon as the options
			// file holds the DATBASAUTBAKITVTIM row.
			for (int i = 0; i < 150 && !opts.contains("\nDATBASAUTBAKITVTIM,"); i++) {
				Thread.sleep(100);
				File[] baks = dir.listFiles();
				for (int j = 0; baks != null && j < baks.length; j++) {
					File f = new File(baks[j], "ts_opt.csv");
					// Only directories modified since the start count, so older backups in the
					// same folder are ignored.
					if (baks[j].lastModified() >= before && f.exists()) opts = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				}
			}
		} finally {
			// setStart(false) ends the thread's loop, and the interrupt wakes it if it is sleeping
			// between runs.
			thread.setStart(false);
			t.interrupt();
		}
		// Passing opts as the message prints the file content when the header or the row is
		// missing.
		assertTrue(opts, opts.startsWith("c_id,c_name,c_curval,c_dft\n") && opts.contains("\nDATBASAUTBAKITVTIM,"));
	}
}
