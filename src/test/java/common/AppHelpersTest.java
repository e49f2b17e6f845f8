/*
 * Checks the app's helper layer against a web app started once for the class: app-ID and tenant
 * lookups, URL reading, raw queries, the history-database cache, option lists, module and
 * warehouse data, input checks, and the two abstract bases for page models and request patterns.
 * Each test seeds rows with sql() and compares the helpers' results with literal values. Those
 * values also depend on rows the shared database already holds, such as the admin user, the
 * ROWPERPAG default and warehouse W01. The servlet objects are dynamic proxies from stub(),
 * request() and session(). Every call on them is appended to one list that the assertions search,
 * which is how forwards and redirects are checked without a container.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import common.business.BaseBusinessModel;
import common.data.Data;
import common.exception.ErrorList;
import common.history.HisCache;
import common.history.HisLoad;
import common.opt.OptValList;
import common.servlet.AbstractRequestPattern;
import common.utils.InputCheck;

import enter.lang.FindByLike;

import enterepknl.ModSes;
import enterepknl.ModSesHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.naming.InitialContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import taldedex.MD5;

/** H5: the app, tenant, option, history and data helpers, the input checks and the abstract bases. */
public class AppHelpersTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	@Test
	public void appsTenantsAndEcpAccounts() throws Exception {
		sql("insert into ts_app (c_appid, c_key, c_appwebadd) values ('AP13', 'k13', 'http://app13.test/')");
		sql("insert into ts_usrecp (c_ecpid, c_id, c_idmd5) values ('ecp13', 'admin', '" + MD5.MD5StrEncodeToStr("ecp13") + "')");
		sql("insert into ts_asp (c_id, c_aspcod) values ('CORP13', 'T13')");
		assertTrue(TheAppIDVerifier.isAppIder("", "AP13"));
		// A near-miss ID and a null must both give false; with || the assertion fails if either
		// one returns true.
		assertFalse(TheAppIDVerifier.isAppIder("", "AP13x") || TheAppIDVerifier.isAppIder("", null));
		assertEquals("k13;http://app13.test/", TheAppIDVerifier.getAppInfo("", "AP13"));
		assertEquals("", TheAppIDVerifier.getAppInfo("", "AP13x"));
		// usrIDECPAcctTrans maps c_ecpid to c_id. Unlike getAppInfo, it signals a miss with null.
		assertEquals("admin", TheAppIDVerifier.usrIDECPAcctTrans("", "ecp13"));
		assertNull(TheAppIDVerifier.usrIDECPAcctTrans("", "ecp13x"));
		assertEquals("ecp13", TheAppIDVerifier.MD5Match("", MD5.MD5StrEncodeToStr("ecp13")));
		assertEquals("", TheAppIDVerifier.MD5Match("", "x"));
		// The ASP code T13 maps to its corp id. An empty code gives null rather than an empty
		// string.
		assertEquals("CORP13", TheAppIDVerifier.getCorpIdByAspCod("T13"));
		assertNull(TheAppIDVerifier.getCorpIdByAspCod(""));
	}

	@Test
	public void urlQueriesHistoryAndOptions() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// HttpServer matches contexts by path prefix, so /u13/missing also reaches this handler;
		// the exact-path check below then answers 404.
		http.createContext("/u13", x -> {
			// The body has two lines, and the expected "line1line2" shows that readURL joins lines
			// without their terminators.
			byte[] body = "line1\nline2\n".getBytes();
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/u13") ? 200 : 404, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			String url = "http://localhost:" + http.getAddress().getPort() + "/u13";
			assertEquals("line1line2", URLManage.readURL(url));
			// A 404 answer and an unparsable URL both make readURL return null instead of
			// throwing.
			assertNull(URLManage.readURL(url + "/missing"));
			assertNull(URLManage.readURL("no url"));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			http.stop(0);
		}

		FindByLike find = new FindByLike();
		ResultSet rs = find.query("select c_name from ts_usr where c_id like 'adm%'");
		assertTrue(rs.next() && rs.getString(1).equals("系统管理员"));
		// The result set is fully read before closecon, and closecon runs before the same
		// FindByLike object issues its next query.
		find.closecon();
		// entsysQuery takes the JNDI data-source name explicitly, whereas query uses the object's
		// own source.
		rs = find.entsysQuery("java:/jdbc/enter", "select c_dft from ts_opt where c_id = 'ROWPERPAG'");
		assertTrue(rs.next() && rs.getString(1).equals("10"));
		find.closecon();

		sql("insert into ts_historydb values ('HI13A', '2024', 'usrhis24', '2025-01-01', 'Y'), ('HI13B', '2025', 'usrhis25', '2026-01-01', 'Y'),"
				+ " ('HI13C', 'old', 'usrhis23', '2024-01-01', 'N')");
		sql("insert into ts_historytable values ('HI13A', 'tbj_salord', 'tbj_salord24'), ('HI13A', 'tbj_salordgoo', 'tbj_salordgoo24')");
		// The cache is dropped and rebuilt after the inserts so that the instance fetched next
		// reflects the rows just added.
		HisCache.removeHisLoad();
		HisCache.init();
		HisLoad his = HisCache.getHisLoadInstance();
		assertEquals("usrhis24", his.getHisDbById("HI13A"));
		assertNull(his.getHisDbById("HI13C"));
		assertEquals("tbj_salordgoo24", his.getRealTabByIdAndTab("HI13A", "tbj_salordgoo"));
		// A known history id with an unmapped table gives "", while an id with no mappings at all
		// (HI13B) gives null.
		assertEquals("", his.getRealTabByIdAndTab("HI13A", "tbj_x"));
		assertNull(his.getRealTabByIdAndTab("HI13B", "tbj_salord"));
		List all = his.getAllHisDb();
		// getAllHisDb yields [id, name] pairs, and HI13B (2025) must come before HI13A (2024), so
		// newer entries come first.
		assertTrue(all.indexOf(List.of("HI13B", "2025")) >= 0 && all.indexOf(List.of("HI13B", "2025")) < all.indexOf(List.of("HI13A", "2024")));

		sql("insert into ts_usr (c_id, c_name) values ('ov13', 'ov13')");
		// Per-user option values, keyed by user and option id. The ts_usr row for ov13 is inserted
		// first.
		sql("insert into ts_optusrset values ('ov13', 'OV13A', 'u13'), ('ov13', 'OV13B', 'v13')");
		OptValList opts = new OptValList();
		// process must run before getResult, which returns a map nested as "DBA", then user id,
		// then option id to value.
		opts.process();
		assertEquals(Map.of("OV13A", "u13", "OV13B", "v13"), opts.getResult().get("DBA").get("ov13"));
		// the system options stand under "admin"
		assertEquals("10", opts.getResult().get("DBA").get("admin").get("ROWPERPAG"));
	}

	@Test
	public void modulesWarehousesAndUsersFromBeans() throws Exception {
		// c2 is inserted first but has fifth value 2 and fourth value 0. With argument 0 both
		// columns come back ordered c1 then c2, flattened as id and name. With argument 1 only c1
		// appears, the one whose fourth value is 1.
		sql("insert into ts_modcolprp values ('MD13', 'c2', '隐藏列', 0, 2), ('MD13', 'c1', '名称', 1, 1)");
		sql("insert into ts_modcst values ('MD13', '模块13', 'v13')");
		assertEquals(List.of("c1", "名称", "c2", "隐藏列"), Data.getNamByMod("", "MD13", 0));
		assertEquals(List.of("c1", "名称"), Data.getNamByMod("", "MD13", 1));
		// getOneModCst returns the third column of ts_modcst. An unknown module gives "".
		assertEquals("v13", Data.getOneModCst("", "MD13", 0));
		assertEquals("", Data.getOneModCst("", "MD13x", 0));
		// The bean's variant returns the whole row as a list, and an empty list for an unknown
		// module.
		ModSes mod = ((ModSesHome) new InitialContext().lookup("ModSes")).create();
		assertEquals(List.of("MD13", "模块13", "v13"), mod.getOneModCst("", "MD13"));
		assertTrue(mod.getOneModCst("", "MD13x").isEmpty());
		assertEquals("0", Data.getChinaExcelRevision());

		sql("insert into ta_wahcod values ('W13', '仓13')");
		sql("insert into ts_usr (c_id, c_name, c_stfnum) values ('wh13', 'wh13', 'S13')");
		sql("insert into ts_usrwah values ('wh13', 'W13'), ('wh13', 'W01')");
		// W01 already exists in the database. Options are ordered by code although W13 was
		// inserted first, and only the code passed as the third argument gets "selected".
		// Unselected options keep a space before '>'.
		assertEquals("<option value=\"W01\" >总仓</option>\n<option value=\"W13\" selected>仓13</option>\n", Data.getWahOpt("", "wh13", "W13"));
		// A user with no ts_usrwah rows gets an empty string.
		assertEquals("", Data.getWahOpt("", "ov13", ""));
		UsrPrmSesEJB usr = ((UsrPrmSesEJBHome) new InitialContext().lookup("UsrPrmSesEJB")).create();
		// The list is flat with three entries per user: id, name and staff number. It is copied so
		// indexOf and subList can run on it, and indexOf finds the id because that is the first
		// "wh13" of the triple.
		List users = new ArrayList(usr.getUsrLstActive(""));
		assertEquals(List.of("wh13", "wh13", "S13"), users.subList(users.indexOf("wh13"), users.indexOf("wh13") + 3));
	}

	/** a proxy of a servlet interface: each call is recorded; answers by method name */
	static Object stub(Class type, List calls, Map<String, Object> answers) {
		// A method with no answer returns null, which fails for primitive return types; that is
		// why isCommitted is always given Boolean.FALSE. Function answers get only the first
		// argument, so they suit one-argument methods such as getParameter.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			// Calls are recorded as the method name followed by the argument list's toString, for
			// example "setStatus[303]"; calls without arguments record just the name.
			calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
			Object v = answers.get(m.getName());
			return v instanceof Function ? ((Function) v).apply(a[0]) : v;
		});
	}

	static HttpServletRequest request(Map<String, String> params, HttpSession session, List calls) {
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getParameter", (Function<String, String>) params::get);
		// Each parameter has a single value, so getParameterValues wraps it in a one-element array
		// and gives null for a missing name.
		answers.put("getParameterValues", (Function<String, String[]>) k -> params.containsKey(k) ? new String[] { params.get(k) } : null);
		answers.put("getParameterNames", Collections.enumeration(params.keySet()));
		answers.put("getSession", session);
		answers.put("getMethod", "POST");
		answers.put("getProtocol", "HTTP/1.1");
		answers.put("isCommitted", Boolean.FALSE);
		// The dispatcher stub writes to the same calls list, so a forward shows up as "forward["
		// right after "getRequestDispatcher[path]".
		answers.put("getRequestDispatcher", stub(RequestDispatcher.class, calls, Map.of()));
		return (HttpServletRequest) stub(HttpServletRequest.class, calls, answers);
	}

	static HttpSession session() {
		Map<String, Object> attrs = new HashMap<String, Object>();
		// Backed by a plain map; only setAttribute, removeAttribute and getAttribute have effect,
		// and every other method returns null.
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> {
			if (m.getName().equals("setAttribute")) attrs.put((String) a[0], a[1]);
			if (m.getName().equals("removeAttribute")) attrs.remove(a[0]);
			return m.getName().equals("getAttribute") ? attrs.get(a[0]) : null;
		});
	}

	/** a page model: history databases of a prefix, two a page */
	static class HisPage extends BaseBusinessModel {
		/**
		 * Filled by performTask and read by the test after execute returns.
		 */
		String[][] rows;

		public void performTask() throws Exception {
			setMaxPageCount(2);
			String sql = "select c_id, c_name from ts_historydb where c_id like '" + getParameters().get("prefix") + "%' order by c_id";
			setSessionObject("pages", Integer.valueOf(getPageCount(sql, 2)));
			// Page 2 of three rows holds only the third one, BB13C.
			rows = getPageResult(sql, 2, Integer.parseInt(request.getParameter("page")));
			requestForward("/module/his.jsp");
		}
	}

	/** a request pattern that goes on to the page its parameters name */
	static class NextPage extends AbstractRequestPattern {
		String next() throws Exception {
			// With next_1=list.html and _1=/module/a.jsp this gives "/module/list.html": the
			// directory of the _1 value joined with the next_1 value. With only next=/module/b.jsp
			// that value is returned unchanged.
			String page = getPageName(httpServletRequest, "next", "_1");
			displayRedirectPage(page, httpServletRequest, httpServletResponse, servletContext);
			return page;
		}
	}

	@Test
	public void inputChecksAndAbstractBases() throws Exception {
		HttpSession session = session();
		assertTrue(InputCheck.checkNumber("123.45", 1, 3, 2) && InputCheck.checkTime("23:59", "E13", session, true));
		assertFalse(InputCheck.checkNumber("123.456", 1, 3, 2) || InputCheck.checkNumber("1e3"));
		assertTrue(InputCheck.checkDateYYYY_MM_DD("2024/02/29", "E13", session, true));
		assertNull(ErrorList.getErrorList(session));
		assertFalse(InputCheck.checkDateYYYY_MM_DD("2023/02/29", "E13D", session, true));
		assertFalse(InputCheck.checkTime("24:00", "E13T", session, false));
		ErrorList errors = ErrorList.getErrorList(session);
		assertEquals(List.of(1, "E13D", "E13D"), List.of(errors.getNumOfError(), errors.getErrorCode(0), errors.getErrorMessageFromFile(0)));
		// clear removes the list from the session entirely, so getErrorList returns null, not an
		// empty list.
		ErrorList.clear(session);
		assertNull(ErrorList.getErrorList(session));

		sql("insert into ts_historydb (c_id, c_name) values ('BB13A', 'a'), ('BB13B', 'b'), ('BB13C', 'c')");
		List calls = new ArrayList();
		HisPage model = new HisPage();
		// The response stub also answers isCommitted with FALSE, because a null there would fail
		// for the boolean return.
		model.execute(request(Map.of("prefix", "BB13", "page", "2"), session, calls),
				(HttpServletResponse) stub(HttpServletResponse.class, calls, Map.of("isCommitted", Boolean.FALSE)));
		assertEquals(Integer.valueOf(2), session.getAttribute("pages"));
		assertEquals(1, model.rows.length);
		assertEquals(List.of("BB13C", "c"), List.of(model.rows[0]));
		assertTrue(calls.contains("getRequestDispatcher[/module/his.jsp]") && calls.toString().contains("forward["));
		// a batch update commits all; a bad statement rolls back and leaves DB_ERROR in the session
		assertTrue(model.executeUpdate(new String[] { "update ts_historydb set c_name = 'a2' where c_id = 'BB13A'",
				"delete from ts_historydb where c_id = 'BB13B'" }));
		assertFalse(model.executeUpdate(new String[] { "delete from ts_historydb where c_id = 'BB13C'", "update BB13none set c = 1" }));
		assertEquals("[[BB13A, a2], [BB13C, c]]", sql("select c_id, c_name from ts_historydb where c_id like 'BB13%' order by 1").toString());
		assertTrue(session.getAttribute("DB_ERROR") != null);
		assertTrue(model.executeUpdate("update ts_historydb set c_name = 'c2' where c_id = 'BB13C'")); // committed as before the batches
		assertEquals("c2", one("select c_name from ts_historydb where c_id = 'BB13C'"));

		// Cleared so that the contains checks below see only NextPage's calls.
		calls.clear();
		NextPage next = new NextPage();
		HttpServletResponse response = (HttpServletResponse) stub(HttpServletResponse.class, calls, Map.of());
		// next() reads the request, response and servlet context fields, so all three setters must
		// run before it.
		next.setHttpResponse(response);
		next.setServletContext((ServletContext) stub(ServletContext.class, calls, Map.of()));
		next.setHttpRequest(request(Map.of("next_1", "list.html", "_1", "/module/a.jsp"), session, calls));
		assertEquals("/module/list.html", next.next());
		assertTrue(calls.contains("setStatus[303]") && calls.contains("setHeader[Location, /module/list.html]"));
		next.setHttpRequest(request(Map.of("next", "/module/b.jsp"), session, calls));
		assertEquals("/module/b.jsp", next.next());
		assertTrue(calls.contains("getRequestDispatcher[/module/b.jsp]") && calls.toString().contains("forward["));
	}
}
