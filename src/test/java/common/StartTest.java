/*
 * Covers application start, login, the request filter and the module permission check in the
 * running web app. Each Browser keeps its own session cookie, so anonymous, admin and clerk
 * clients run side by side. Options and authentication rows are read directly with sql.
 * UrlFilterCache is a shared singleton, so the signed-URL test removes the entry it adds.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.cache.urlfilter.UrlFilterCache;
import common.cache.urlfilter.UrlFilterDTO;

import org.junit.BeforeClass;
import org.junit.Test;

import taldedex.MD5;

/** S1-S4: start, login, the request filter and the module permission check. */
public class StartTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	@Test
	public void startListenerSetsLightAndLoadsUrlFilter() throws Exception {
		// not registered: the listener turns the system light yellow
		assertEquals("Y", sql("select c_curval from ts_opt where c_id='SYSTEMLIGHT'").get(0).get(0));
		// The listener writes this session key as the parameter of the entersoft-sid row.
		String sid = sql("select c_parameter from ts_authentication where c_urlkey='entersoft-sid'").get(0).get(0);
		assertEquals(36, sid.length());
		// The cache holds the same value as the table, which shows the filter cache was loaded at
		// startup.
		assertEquals(sid, UrlFilterCache.getInstance("").getUrlFilter("", "entersoft-sid").getParameter());
	}

	@Test
	public void loginGoodAndBad() throws Exception {
		Browser b = new Browser();
		// A failed login does not redirect; the page renders the message view with the failure
		// text.
		assertTrue(b.post("/ep/logonctr.jsp", "usr_id", "admin", "password", "wrong").contains("<h1 id=\"view\">/ep/message.jsp</h1>"));
		assertTrue(b.post("/ep/logonctr.jsp", "usr_id", "admin", "password", "wrong").contains("登录失败"));
		b.get("/belvemex/a0314");
		// Without a session, the filter redirects the module path instead of serving it.
		assertEquals(302, b.status);
		b.login("admin", "admin");
		assertEquals(302, b.status);
		// The Browser does not follow redirects, so the 302 and its Location header can be checked
		// directly.
		assertTrue(b.location.endsWith("/entsoft/index.jsp"));
		assertTrue(b.get("/index.jsp").contains("系统管理员 (admin)"));
		// The h1 with id view names the JSP that the module path was forwarded to.
		assertTrue(b.get("/belvemex/a0314").contains("<h1 id=\"view\">/module/a0314.jsp</h1>"));
	}

	@Test
	public void filterRedirectsWithoutSessionAndChecksSignedUrls() throws Exception {
		Browser anon = new Browser();
		anon.get("/belvemex/a0314");
		assertEquals(302, anon.status);
		assertTrue(anon.get("/index.jsp").contains("ep/logonctr.jsp"));

		UrlFilterDTO dto = new UrlFilterDTO();
		dto.setUrlkey("/entsoft/belvemex/a0314");
		dto.setParameter("ordid");
		// This marks ordid as the signed parameter of the path, so a request with it must carry a
		// matching mid.
		UrlFilterCache.getInstance("").addUrlFilter("", "/entsoft/belvemex/a0314", dto);
		String sid = UrlFilterCache.getInstance("").getUrlFilter("", "entersoft-sid").getParameter();
		Browser b = admin();
		b.get("/belvemex/a0314?ordid=42&mid=forged");
		assertEquals(302, b.status);
		assertTrue(b.location.endsWith("/entsoft/ep/error.html?info=Invalid request"));
		// A valid mid is the MD5 of the session key followed by the ordid value, here sid + "42".
		String page = b.get("/belvemex/a0314?ordid=42&mid=" + MD5.MD5StrEncodeToStr(sid + "42"));
		assertTrue(page.contains("/module/a0314.jsp"));
		UrlFilterCache.getInstance("").removeUrl("", "/entsoft/belvemex/a0314");
	}

	@Test
	public void filterCompressesForGzipClients() throws Exception {
		Browser b = admin();
		b.gzip = true;
		assertTrue(b.get("/belvemex/a0314").contains("/module/a0314.jsp"));
		// Browser asked for gzip, and unzips the body when the response's Content-Encoding is
		// gzip.
		assertEquals("gzip", b.encoding);
	}

	@Test
	public void moduleWithoutPermissionIsRefused() throws Exception {
		sql("insert into ts_usr (c_id, c_name, c_pwd, c_stfnum, c_wahnum) values ('st_clerk', 'clerk', md5('pw'), 'S0001', 'W01')");
		// The clerk holds only A0314, so every other module path below is refused.
		sql("insert into ts_usrprm (c_usr_id, c_mod_id) values ('st_clerk', 'A0314')");
		Browser clerk = new Browser().login("st_clerk", "pw");
		assertTrue(clerk.get("/belvemex/a0314").contains("/module/a0314.jsp"));
		clerk.get("/belvemex/a0316");
		assertEquals(302, clerk.status);
		// A refusal redirects to the message page, with the text carried in curmsg.
		assertTrue(clerk.location.contains("/entsoft/ep/message.jsp?curmsg="));
		for (String scr : new String[] { "a0316", "a0420_rgt", "g0304", "m0301_fndlst", "m0301_lstfrmplaifr", "m0301_lstfrmslfifr",
				"m0501_lstfrmplaifr", "m0501_lstfrmslfifr", "m0601_lstfrmplaifr", "m0601_lstfrmslfifr" }) {
			clerk.get("/belvemex/" + scr); // the message page shows the refusal
			// The replaceAll cuts scheme, host and context from the Location, because get adds
			// /entsoft itself. For example, ".../entsoft/ep/message.jsp?curmsg=x" becomes
			// "/ep/message.jsp?curmsg=x".
			assertTrue(scr, clerk.get(clerk.location.replaceAll(".*/entsoft", "")).contains("你无权限操作此模块，请联系管理员！"));
		}
	}
}
