/*
 * Checks the SMS paths against two databases: the send and receive pages of the running web app,
 * and the task that turns gateway replies into internal messages. Each test seeds the gateway's
 * tables through gw. It then either drives the pages with a WebCase Browser or runs the task
 * directly. Last, it reads the gateway tables back with gw and the application's tables with sql.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** H2, B13: SMS through the gateway's database (its pages, SMSBean) and SMS replies as messages (SmsTask). */
public class SmsTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		// startWebApp returns at once once a port is set, so every test class that calls it shares
		// one server.
		startWebApp();
	}

	/** runs SQL on the SMS gateway's database (the settings SMSBean loads); text in GBK bytes as the gateway keeps it */
	static String gw(String query) throws Exception {
		// The connection settings are read from the properties file again on each call; a missing
		// file fails the call with an exception.
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("c:/jb3-tom4/bin/entsms.properties")) {
			p.load(in);
		}
		try (Connection con = DriverManager.getConnection(p.getProperty("entsms.url"), p.getProperty("entsms.user"), p.getProperty("entsms.password"));
				Statement st = con.createStatement()) {
			// The regex turns every gbk('...') into convert_from(convert_to('...', 'GBK'),
			// 'LATIN1'), so the literal is stored as its GBK bytes read as LATIN1 text. For
			// example, gbk('收到') becomes convert_from(convert_to('收到', 'GBK'), 'LATIN1'). An
			// update makes execute return false, and the method then returns null.
			if (!st.execute(query.replaceAll("gbk\\('([^']*)'\\)", "convert_from(convert_to('$1', 'GBK'), 'LATIN1')"))) return null;
			StringBuilder rows = new StringBuilder();
			// Only the first column is kept, each value followed by ';'. Two rows give "a;b;", and
			// no rows give the empty string.
			for (java.sql.ResultSet rs = st.getResultSet(); rs.next();) rows.append(rs.getString(1)).append(';');
			return rows.toString();
		}
	}

	@Test
	public void smsIsSentAndReplyReceivedThroughThePages() throws Exception {
		// The two accounts differ only in usestatus (U for sms11, S for sms11x), which accounts
		// for the different answers below.
		gw("insert into smsnoconfigure (clientid, pwd, no, usestatus) values ('sms11', 'pw11', '11', 'U'), ('sms11x', 'pw', '12', 'S')");
		Browser b = new Browser(); // the pages need no login
		String send = "/module/sendSMS.jsp?clientid=sms11&usrid=0011&phone=13900000011&msg=" + URLEncoder.encode("到货通知", "UTF-8");
		assertEquals("SUCCESS", b.get(send + "&pwd=pw11").trim());
		assertEquals("F", b.get(send + "&pwd=bad").trim());
		assertEquals("S", b.get(send.replace("sms11", "sms11x") + "&pwd=pw").trim());
		// The whole result is one row, so only the accepted send reached em_tran. Its callback
		// 110011 is short number 11 followed by user 0011. Converting back through LATIN1 and GBK
		// gives the message readable again.
		assertEquals("13900000011 110011 1 到货通知;", gw("select tran_phone || ' ' || tran_callback || ' ' || tran_status || ' '"
				+ " || convert_from(convert_to(tran_msg, 'LATIN1'), 'GBK') from em_tran where tran_phone = '13900000011'"));

		// replies to the client's numbers (gateway number 1065, short number 11, user 0011), once each
		gw("insert into em_mo_tran (tran_phone, tran_callback, tran_msg) values ('1065110011', '13900000011', gbk('收到')),"
				+ " ('1065120011', '13900000011', 'other client')");
		// Replies addressed to 1065 + 11 + 0011 belong to sms11; the one to short number 12
		// belongs to the other account.
		String page = b.get("/module/recSMS.jsp?clientid=sms11&pwd=pw11");
		assertTrue(page, page.contains("<row><UserID>0011</UserID><Phone>13900000011</Phone><Msg>收到</Msg><SendDate>"));
		assertTrue(!page.contains("other client"));
		// A second read finds no rows, so the first read used up the reply.
		assertTrue(!b.get("/module/recSMS.jsp?clientid=sms11&pwd=pw11").contains("<row>"));
		// A wrong password yields an empty page rather than an error message.
		assertEquals("", b.get("/module/recSMS.jsp?clientid=sms11&pwd=bad").trim());
	}

	@Test
	public void smsRepliesBecomeMessages() throws Exception {
		// the company's account (options SMSCLIENTID/SMSPASSWORD: short number 01); admin's reply number is 0001
		gw("insert into em_mo_tran (tran_phone, tran_callback, tran_msg) values ('1065010001', '13900000012', gbk('好的')),"
				+ " ('1065010999', '13900000012', 'no user')");
		// The task is run once on the test's own thread, not as a background thread.
		new SmsTask(null).run();
		// The reply to 0001 goes to admin, and the one to 0999 still becomes a message addressed
		// to 0999. With descending order, 'admin' sorts before '0999'.
		assertEquals("[[admin, L, M, 短信回复, 好的], [0999, L, M, 短信回复, no user]]", sql("select distinct c_receiver, c_msgtyp, c_sndtyp,"
				+ " c_title, c_content from ts_msg where c_sender = '13900000012' order by c_receiver desc").toString());
		// Each reply row gets tran_etc1 = 1 once it has been turned into a message.
		assertEquals("1;1;", gw("select tran_etc1 from em_mo_tran where tran_callback = '13900000012'"));
	}
}
