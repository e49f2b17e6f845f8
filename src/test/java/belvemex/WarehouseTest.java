/*
 * Drives the warehouse pages through a logged-in browser session and checks each posting against
 * the database: receipts against sales orders, requisition and sales issues, transfers out and in,
 * lending and returns, opening inventory, price and limit changes, and stock-take differences.
 * Each test seeds its own goods and current-stock rows with direct SQL, posts the page forms, then
 * reads back `tbg_nowinv` and the document tables. Goods and order numbers differ per test, so the
 * tests do not share rows. Only the one shared option, `AUDANDCFMFORSALISS`, is switched inside a
 * test, and it is reset in a finally block.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W1-W10: receipts, issues, transfers, lending and returns, opening inventory, price adjustment and stock-take
 * differences (g0304 … g0394), each with the current stock (tbg_nowinv) it changes.
 */
public class WarehouseTest extends CodCase {

	@BeforeClass
	public static void start() throws Exception {
		// The warehouses W9A to W9E that the tests post into are inserted once for the whole
		// class, after the application has started.
		startWebApp();
		sql("insert into ta_wahcod (c_wahnum, c_wahnam) values ('W9A', 'w9a'), ('W9B', 'w9b'), ('W9C', 'w9c'), ('W9D', 'w9d'), ('W9E', 'w9e')");
	}

	/** current stock of a goods in a warehouse, "-" when none */
	static String inv(String wah, String goo) throws Exception {
		// `trim_scale` strips trailing zeros, so a stored 5.0000 compares as "5"; with no row for
		// the pair the result list is empty and "-" is returned.
		java.util.List<java.util.List<String>> r = sql("select trim_scale(c_basqty) from tbg_nowinv where c_wahnum='" + wah + "' and c_goonum='" + goo + "'");
		return r.isEmpty() ? "-" : r.get(0).get(0);
	}

	/** a message as the test client reads it from a gb2312 page */
	static String gb(String s) throws Exception {
		// Encodes the expected text as GB2312 bytes and decodes those bytes as UTF-8, giving the
		// same garbled string the client gets when it reads the page as UTF-8; assertions compare
		// against this form, not the readable text.
		return new String(s.getBytes("GB2312"), "UTF-8");
	}

	/**
	 * Creates a submitted order with two lines for the same goods, dated 2026-05-01 (2 boxes of 2
	 * = 4 pieces) and 2026-06-01 (3 boxes of 2 = 6 pieces), 10 pieces in all.
	 */
	static String order(String ordnum, String goo) throws Exception {
		sql("insert into tbj_salord (c_ordnum, c_gesnum, c_orddat, c_submrk) values ('" + ordnum + "', 'G9', '2026-05-01', 'Y')");
		sql("insert into tbj_salordgoo (c_ordnum, c_goocod, c_dlvdat, c_goonam, c_goodes, c_othunt, c_othqty, c_basunt, c_untrat, c_qty, c_pri, c_amt,"
				+ " c_ordthncls, c_clsnum, c_forrecdat) values ('" + ordnum + "', '" + goo + "', '2026-05-01 08:00', 'bolt', 'M8', 'box', 2, 'pc', 2, 4, 1, 4,"
				+ " 'A', 'C9', '2026-04-20'), ('" + ordnum + "', '" + goo + "', '2026-06-01 08:00', 'bolt', 'M8', 'box', 3, 'pc', 2, 6, 1, 6, 'A', 'C9', '2026-05-20')");
		return ordnum;
	}

	static String recqty(String ordnum, String col) throws Exception {
		// The values are joined in delivery-date order, so "4,1" reads as 4 on the May line and 1
		// on the June line.
		return sql("select string_agg(trim_scale(" + col + ")::text, ',' order by c_dlvdat) from tbj_salordgoo where c_ordnum='" + ordnum + "'").get(0).get(0);
	}

	static String receipt(Browser b, String recnum, String qty, String actflag) throws Exception {
		// An empty `actflag` posts a new receipt and "upd" replaces an existing one with the same
		// `c_recnum`; only the quantity varies between calls.
		return b.post("/belvemex/g0304", "act", "toUpd", "actflag", actflag, "c_recnum", recnum, "recdat", "2026/12/05", "G0304wahNunNam", "W9A,w9a",
				"recdptnum", "01", "recdptnam", "prd", "bnspsn", "p1", "chkpsn", "p2", "wahpsn", "p3", "reenter", "mark", "salordnum", "SO9-R",
				"dlvdat", "", "goonum", "G9R", "goonam", "bolt", "goodes", "M8", "slct", "", "reaqty", qty, "basunt", "pc", "ivcpri", "2", "ivcamt", "10",
				"proSub", "", "clsnum", "C9", "not", "n", "standard", "M8");
	}

	@Test
	public void w1ProductionReceiptFromSalesOrder() throws Exception {
		Browser b = admin();
		order("SO9-R", "G9R");
		// The receipt page lists the open order among the ones to choose from.
		String p = x(b.get("/belvemex/g0304?act=toMan"));
		assertTrue(p.contains("<h1 id=\"view\">/module/g0304.jsp</h1>") && p.contains("<ordnum>SO9-R</ordnum>"));
		p = b.get("/belvemex/g0304?act=toInnIfr&num=SO9-R");
		// The order lines appear with the first line's 4 pieces and 6 remaining for the goods.
		assertTrue(p.contains("parent.xml_ready()") && p.contains("<unit goonum=\"G9R\"  dlvdat=\"2026-05-01 08:00:00.0\""));
		assertTrue(p.contains(" qty=\"4.0000\" ") && p.contains(" remqty=\"6.0000\" "));

		// 5 received: the first delivery line is filled, the rest goes to the next; stock of W9A grows
		p = receipt(b, "R9-1", "5", "");
		assertTrue(p.contains("parent.chgMSN()") && p.contains("name=\"tn\" value=\"R9-1\""));
		assertEquals("5", inv("W9A", "G9R"));
		// 5 pieces fill the May line's 4 and the 1 left over goes to the June line.
		assertEquals("4,1", recqty("SO9-R", "c_recqty"));
		assertEquals("[[2026-12-05, p1, mark, SO9-R, 5.0000, 10.0000, M8, 管理员]]", sql("select c_recdat, c_bnspsn, c_recmrk, c_salnum, c_recqty,"
				+ " c_recamt, c_standard, c_opr from tbg_prdrec where c_recnum='R9-1'").toString());
		p = b.get("/belvemex/g0304?act=toInnIfr&num=SO9-R");
		// With its 4 pieces received, the May line drops out of the list of open lines.
		assertFalse(p.contains("2026-05-01"));
		p = b.get("/belvemex/g0304?act=toInnUpd&num=R9-1");
		assertTrue(p.contains("<unit recnum=\"R9-1\"  salordnum=\"SO9-R\"  forrecdat=\"2026-12-05\"  goonum=\"G9R\""));
		// Opening the receipt shows the order total of 10 (4 + 6), 5 received and 5 still to come.
		assertTrue(p.contains(" qty=\"10.0000\" ") && p.contains(" remqty=\"5.0000\" ") && p.contains(" recqty=\"5.0000\" "));

		// the number again: refused, nothing changes; as an update it replaces the receipt
		p = receipt(b, "R9-1", "9", "");
		// Reusing the number returns the duplicate-number message, and stock stays at 5, not 14.
		assertTrue(p.contains("value=\"" + gb("该入库单号已存在！") + "\""));
		assertEquals("5", inv("W9A", "G9R"));
		receipt(b, "R9-1", "7", "upd");
		// The update replaces the 5 rather than adding to it: stock becomes 7, not 12, and the
		// lines read 4 and 3.
		assertEquals("7", inv("W9A", "G9R"));
		assertEquals("4,3", recqty("SO9-R", "c_recqty"));
		assertEquals("1", one("select count(*) from tbg_prdrec where c_recnum='R9-1'"));
	}

	static String useIss(Browser b, String qty, String actflag) throws Exception {
		// Posts two line rows where the second is blank, as the form sends it; only the first row
		// leads to an issue.
		return b.post("/belvemex/g0311", "act", "toUpd", "issnum", "I9-1", "actflag", actflag, "status", "1", "spcode", "U1", "spname", "repair",
				"makdat", "2026-12-01", "issdat", "2026-12-02", "gisnum", "", "G0311wahNunNam", "W9A,w9a", "usedptnum", "01", "usedptnam", "prd",
				"apppsn", "a", "usepsn", "u", "wahpsn", "w", "issmrk", "m", "purnum", new String[] { "", "" }, "goocod", new String[] { "G9U", "" },
				"goonam", new String[] { "nut", "" }, "goodes", new String[] { "M8", "" }, "reaqty", new String[] { qty, "" },
				"basunt", new String[] { "pc", "" }, "purpri", new String[] { "1.5", "" }, "ivcamt", new String[] { "3", "" },
				"proSub", new String[] { "", "" }, "clsnum", new String[] { "C9 ", "" }, "not", new String[] { "n", "" },
				"otherunit", new String[] { "box", "" }, "otherqty", new String[] { "1", "" });
	}

	@Test
	public void w2RequisitionIssue() throws Exception {
		Browser b = admin();
		// The issue page reads stock directly, so 10 pieces at price 1.5 are seeded in W9A.
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_basqty, c_invpri) values ('W9A', 'G9U', 'nut', 10, 1.5)");
		assertTrue(b.get("/belvemex/g0311?act=toMan").contains("<h1 id=\"view\">/module/g0311.jsp</h1>"));
		String p = useIss(b, "3", "");
		assertTrue(p.contains("parent.chgMSN()") && p.contains("name=\"tn\" value=\"I9-1\""));
		// 10 in stock minus 3 issued leaves 7.
		assertEquals("7", inv("W9A", "G9U"));
		assertEquals("[[1, W9A, 2026-12-01, 2026-12-02, U1, C9, 3.0000, 1]]", sql("select c_sernum, c_wahnum, c_makdat, c_issdat, c_usedirnum, c_clsnum,"
				+ " c_reaqty, c_sta from tbg_useiss where c_issnum='I9-1'").toString());
		p = b.get("/belvemex/g0311?act=toInnUpd&issnum=I9-1");
		assertTrue(p.contains("parent.xml_ready()") && p.contains("<unit issnum=\"I9-1\"  salordnum=\"\"  goonum=\"G9U\""));
		// `basqty` is the issued 3, and `basqty1` is the 7 left in the warehouse after the issue.
		assertTrue(p.contains(" basqty=\"3.0000\" ") && p.contains(" otherunit=\"box\" ") && p.contains(" basqty1=\"7.0000\" ") && p.contains(" isspri=\"1.5000\" "));

		assertTrue(useIss(b, "4", "").contains("value=\"" + gb("该领用单号已存在！") + "\""));
		assertEquals("7", inv("W9A", "G9U"));
		useIss(b, "4", "upd");
		// The update replaces the issued 3 with 4, so stock is 10 - 4 = 6, not 7 - 4 = 3.
		assertEquals("6", inv("W9A", "G9U"));
	}

	static String salIss(Browser b, String qty) throws Exception {
		// `slct` "box,2,2" selects the box unit, which holds 2 pieces, so `reaqty` counts boxes
		// and the issued pieces are twice that; the line is the order's June delivery.
		return b.post("/belvemex/g0314", "act", "toUpd", "makdat", "2026-12-03", "issdat", "2026-12-04", "ivcnum", "F9", "G0314wahNunNam", "W01,main",
				"gesnum", "G9", "gesnam", "cust", "apppsn", "a", "bnspsn", "b", "wahpsn", "w", "issmrk", "m", "salordnum", "SO9-S", "goocod", "G9S",
				"dlvdat", "2026-06-01 08:00:00.0", "goonam", "bolt", "goodes", "M8", "slct", "box,2,2", "reaqty", qty, "basunt", "pc", "isspri", "3",
				"issamt", "6", "proSub", "", "clsnum", "C9", "not", "");
	}

	@Test
	public void w3SalesIssue() throws Exception {
		Browser b = admin();
		order("SO9-S", "G9S");
		// Stock is seeded in W01 with tracking number L1; the page is expected to show it in the
		// `invbasqty` and `trkthnstr` attributes.
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_basqty, c_invpri, c_trkthn) values ('W01', 'G9S', 'bolt', 20, 1, 'L1')");
		assertTrue(x(b.get("/belvemex/g0314?act=toMan")).contains("<ordnum>SO9-S</ordnum>"));
		// the order's lines with the stock of the user's warehouse
		String p = b.get("/belvemex/g0314?act=toInnIfr&num=SO9-S");
		assertTrue(p.contains("<unit goonum=\"G9S\"  dlvdat=\"2026-06-01 08:00:00.0\"") && p.contains(" remqty=\"6.0000\" "));
		assertTrue(p.contains(" invbasqty=\"20.0000\" ") && p.contains(" trkthnstr=\"L1\" ") && p.contains(" untstr=\"box,2,2\""));

		// 2 boxes of 2: 4 taken from W01 and counted as issued on the order line; a new number each time
		p = salIss(b, "2");
		// The issue number is generated by the page, so it is read back from the hidden "tn" input
		// in the response.
		String issnum = p.replaceAll("(?s).*name=\"tn\" value=\"([^\"]*)\".*", "$1");
		assertTrue(issnum, issnum.matches("XS\\d{12}"));
		// 2 boxes of 2 take 4 pieces: 20 - 4 = 16.
		assertEquals("16", inv("W01", "G9S"));
		// The 4 pieces count against the June line, leaving the May line at 0.
		assertEquals("0,4", recqty("SO9-S", "c_issqty"));
		assertEquals("[[2026-12-04, F9, 2.0000, 4.0000, Y, Y]]", sql("select c_issdat, c_ivcnum, c_reaqty, c_basqty, c_audmrk, c_cfmmrk from tbg_saliss"
				+ " where c_issnum='" + issnum + "'").toString());
		// The June line's remaining quantity is no longer the full 6.
		assertFalse(b.get("/belvemex/g0314?act=toInnIfr&num=SO9-S").contains(" remqty=\"6.0000\" "));

		// with AUDANDCFMFORSALISS the issue waits for audit and confirmation
		sql("update ts_opt set c_curval='Y' where c_id='AUDANDCFMFORSALISS'");
		try {
			String next = salIss(b, "1").replaceAll("(?s).*name=\"tn\" value=\"([^\"]*)\".*", "$1");
			assertFalse(next.equals(issnum));
			assertEquals("[[N, N]]", sql("select c_audmrk, c_cfmmrk from tbg_saliss where c_issnum='" + next + "'").toString());
		} finally {
			sql("update ts_opt set c_curval=null where c_id='AUDANDCFMFORSALISS'");
		}
		// The unaudited issue still took stock: 1 box of 2 leaves 16 - 2 = 14.
		assertEquals("14", inv("W01", "G9S"));
	}

	static String recv(Browser b, String othqty) throws Exception {
		// `othqty` counts boxes of 3 pieces (`untrat` 3) received into W9B.
		return x(b.post("/belvemex/g0321", "act", "doAdd", "G0321wahNunNam", "W9B,w9b", "movnum", "M9-1", "goonum", "G9M", "othunt", "box",
				"othqty", othqty, "basunt", "pc", "untrat", "3", "trkthn", "", "movpri", "2", "movamt", "6", "recdat", "2026-12-06", "not", ""));
	}

	@Test
	public void w4w5TransferOutAndIn() throws Exception {
		Browser b = admin();
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_basqty, c_invpri) values ('W9A', 'G9M', 'pin', 10, 2)");
		String p = x(b.get("/belvemex/g0324?act=toMan"));
		// W9B is offered as a receiving warehouse, and W01 is not offered.
		assertTrue(p.contains("<recwahnum>W9B</recwahnum><recwahnam>w9b</recwahnam>") && !p.contains("<recwahnum>W01</recwahnum>"));
		p = x(b.post("/belvemex/g0324", "act", "doAdd", "movnum", "M9-1", "goonum", "G9M", "goonam", "pin", "goodes", "", "othunt", "pc", "othqty", "4",
				"basunt", "pc", "untrat", "1", "issqty", "4", "trkthn", "", "movpri", "2", "movamt", "8", "issdat", "2026-12-05", "recwahnum", "W9B",
				"recwahnam", "w9b", "G0324wahNunNam", "W9A,w9a", "clsnum", "C9", "apppsn", "a", "udtpsn", "u", "wahpsn", "w"));
		assertTrue(p.contains("<h1 id=\"view\">/module/g0324.jsp</h1>"));
		// The transfer-out takes 4 of the 10 from W9A at once, while W9B gets nothing until a
		// receipt is posted.
		assertEquals("6", inv("W9A", "G9M"));
		assertEquals("-", inv("W9B", "G9M"));

		p = x(b.get("/belvemex/g0321?act=toMan&G0321wahNunNam=W9B,w9b"));
		// The receiving page for W9B lists the pending transfer from W9A with 4 pieces
		// outstanding.
		assertTrue(p.contains("<movnum>M9-1</movnum><goonum>G9M</goonum>") && p.contains("<remqty>4.0000</remqty>") && p.contains("<isswahnum>W9A</isswahnum>"));
		// one box of 3 received, then the last piece
		p = recv(b, "1");
		assertTrue(p.contains("<h1 id=\"view\">/module/g0321.jsp</h1>") && p.contains("<remqty>1.0000</remqty>"));
		// One box of 3 puts 3 pieces in W9B and leaves 1 outstanding.
		assertEquals("3", inv("W9B", "G9M"));
		// The last piece is posted with an empty `untrat`; once nothing is outstanding the
		// transfer no longer appears in the response.
		assertFalse(b.post("/belvemex/g0321", "act", "doAdd", "movnum", "M9-1", "goonum", "G9M", "othunt", "pc", "othqty", "1", "basunt", "pc",
				"untrat", "", "trkthn", "", "movpri", "2", "movamt", "2", "recdat", "2026-12-07", "not", "", "G0321wahNunNam", "W9B,w9b").contains("M9-1"));
		assertEquals("4", inv("W9B", "G9M"));
		// Each receipt is kept as its own row, in posting order: 3, then 1.
		assertEquals("[[W9B, W9A, 3.0000], [W9B, W9A, 1.0000]]", sql("select c_recwahnum, c_isswahnum, c_recqty from tbg_movtrrec where c_movnum='M9-1'"
				+ " order by c_sernum").toString());
	}

	@Test
	public void w6w7LendingAndPartialReturn() throws Exception {
		Browser b = admin();
		// W9C holds 8 drills at price 5, and all 5 lent out leave 3.
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_basqty, c_invpri) values ('W9C', 'G9L', 'drill', 8, 5)");
		assertTrue(b.get("/belvemex/g0331?act=toMan").contains("<h1 id=\"view\">/module/g0331.jsp</h1>"));
		String p = b.post("/belvemex/g0331", "act", "doAdd", "G0331wahNunNam", "W9C,w9c", "clsnum", "C9", "goonum", "G9L", "goonam", "drill",
				"goodes", "", "basunt", "pc", "lenpri", "5", "lenamt", "25", "lenqty", "5", "trkthn", "T1", "spcode", "", "spname", "", "lendptnum", "01",
				"lendptnam", "prd", "lendat", "2026-12-01", "apppsn", "a", "wahpsn", "w", "lenpsn", "P9");
		assertTrue(p.contains("<h1 id=\"view\">/module/g0331.jsp</h1>"));
		assertEquals("3", inv("W9C", "G9L"));
		// The lending row's serial number is generated, so it is read back to drive the return
		// pages.
		String sernum = one("select c_sernum from tbg_goolen where c_goonum='G9L'");

		p = x(b.get("/belvemex/g0334?act=toMan"));
		assertTrue(p.contains("<lenwahnum>W9C</lenwahnum><lenwahnam>w9c</lenwahnam>"));
		p = x(b.get("/belvemex/g0334?act=toBtmIfr&lenwahnum=W9C&lenpsn=P9"));
		assertTrue(p.contains("<sernum>" + sernum + "</sernum>") && p.contains("<remqty>5.0000</remqty><trkthnrem>T1</trkthnrem>"));
		// Outstanding loans are filtered by borrower, so a different borrower sees none.
		assertFalse(x(b.get("/belvemex/g0334?act=toBtmIfr&lenwahnum=W9C&lenpsn=P8")).contains("<sernum>"));
		p = x(b.get("/belvemex/g0334?act=toAdd&lenwahnum=W9C&lenpsn=P9&sernum=" + sernum + "&remqty=5&trkthnrem=T1"));
		// The return form offers return types; code 01 is used below.
		assertTrue(p.contains("/module/g0334_ret.jsp") && p.contains("<row2><cod>01</cod><nam>完好归还</nam></row2>"));

		// 2 of 5 returned: back in stock, 3 still out
		p = x(b.post("/belvemex/g0334", "act", "doAdd", "sernum", sernum, "lenpsn", "P9", "lenwahnum", "W9C", "G0334wahNunNam", "W9C,w9c", "retpsn", "P9",
				"retdat", "2026-12-03", "retqty", "2", "trkthn", "T1", "rettyp", "01", "wahpsn", "w"));
		// 2 of the 5 come back: 5 - 2 = 3 still lent out.
		assertTrue(p.contains("/module/g0334_btmifr.jsp") && p.contains("<remqty>3.0000</remqty>"));
		// 3 in stock plus the 2 returned makes 5.
		assertEquals("5", inv("W9C", "G9L"));
		assertEquals("[[W9C, W9C, G9L, 2.0000, 01]]", sql("select c_lenwahnum, c_retwahnum, c_goonum, c_retqty, c_rettyp from tbg_gooret"
				+ " where c_sernum=" + sernum).toString());
	}

	static String ini(Browser b, String act, String qty) throws Exception {
		// Stock is `qty` times the unit ratio 5; `basqty` is left empty, and the stock shown is
		// still derived from these two values.
		return x(b.post("/belvemex/g0391", "act", act, "goonum", "G9I", "goonam", "gear", "goodes", "", "basunt", "pc", "basqty", "", "invpri", "2",
				"qty", qty, "invamt", "20", "invmax", "100", "invmin", "1", "gooloc", "A1", "untrat", "5", "trkthn", "", "clsnum", "C9"));
	}

	@Test
	public void w8OpeningInventory() throws Exception {
		Browser b = admin();
		String p = x(b.get("/belvemex/g0391?act=toMan&warehouse=W9D,w9d"));
		assertTrue(p.contains("<h1 id=\"view\">/module/g0391.jsp</h1>") && p.contains("<dd id=\"wahnum\">W9D</dd>"));
		// 2 of the unit 5 = 10 in stock
		p = ini(b, "doAdd", "2");
		// 2 units of 5 give 10 pieces, valued at price 2.
		assertTrue(p.contains("[G9I, gear, , 10.0000, pc, 2.0000, 20.0000, 100.0000, 1.0000, A1]") && p.contains("id=\"TABLE\""));
		assertEquals("10", inv("W9D", "G9I"));
		p = x(b.get("/belvemex/g0391?act=toUpd&goonum=G9I"));
		assertTrue(p.contains("/module/g0391_upd.jsp") && p.contains("<qty>2.0000</qty>") && p.contains("<goonum>G9I</goonum><unt"));
		// a later receipt stays when the opening quantity changes
		sql("update tbg_nowinv set c_basqty = c_basqty + 1 where c_wahnum='W9D' and c_goonum='G9I'");
		ini(b, "doUpd", "3");
		// The opening quantity becomes 3 × 5 = 15, and current stock keeps the extra piece: 15 + 1
		// = 16.
		assertEquals("16", inv("W9D", "G9I"));
		// The current value is recomputed from stock as 16 × 2 = 32, not taken from the posted 20.
		assertEquals("[[15.0000, 32.0000, A1]]", sql("select i.c_basqty, n.c_invamt, n.c_gooloc from tbg_iniinv i join tbg_nowinv n using (c_wahnum, c_goonum)"
				+ " where c_wahnum='W9D' and c_goonum='G9I'").toString());
		p = x(b.post("/belvemex/g0391", "act", "doDel", "mycheckbox", "G9I"));
		assertFalse(p.contains("G9I"));
		// Deleting the opening entry removes its 15 pieces from current stock, and the extra piece
		// stays.
		assertEquals("1", inv("W9D", "G9I"));
	}

	@Test
	public void w9PriceAndLimitAdjustment() throws Exception {
		Browser b = admin();
		// The goods class C9P is created so the adjustment page can filter by it.
		sql("insert into ta_goocls (c_clsnum, c_clsnam) values ('C9P', 'c9p')");
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_clsnum, c_basqty, c_invpri) values ('W9E', 'G9P', 'cam', 'C9P', 4, 1)");
		assertTrue(x(b.get("/belvemex/g0393?act=toMan")).contains("<clsnum>C9P</clsnum><clsnam>c9p</clsnam>"));
		String p = x(b.get("/belvemex/g0393?act=toBtmIfr&G0393wahNunNam=W9E,w9e&clsnum=C9P"));
		assertTrue(p.contains("/module/g0393_btmifr.jsp") && p.contains("<wahnum>W9E</wahnum><goonum>G9P</goonum>") && p.contains("<clsnum>C9P</clsnum></ent>"));
		p = x(b.post("/belvemex/g0393", "act", "doUpd", "wahnum", "W9E", "goonum", "G9P", "invpri", "2.5", "invmax", "50", "invmin", "2", "gooloc", "B2",
				"clsnum", "C9P", "G0393wahNunNam", "W9E,w9e"));
		// The value is recomputed from the new price: 4 in stock × 2.5 = 10.
		assertTrue(p.contains("<invpri>2.5000</invpri><invamt>10.0000</invamt><invmax>50.0000</invmax><invmin>2.0000</invmin><gooloc>B2</gooloc>"));
	}

	@Test
	public void w10StockTakeDifferences() throws Exception {
		Browser b = admin();
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_clsnum, c_basqty, c_invpri) values ('W9E', 'G9K', 'key', 'C9K', 7, 3)");
		// The stock-take page opens and lists warehouses.
		assertTrue(x(b.get("/belvemex/g0394?act=toMan")).contains("<wahnam>"));
		String p = x(b.get("/belvemex/g0394?act=toBtmIfr&G0394wahNunNam=W9E,w9e&clsnum=C9K&chknum=K9-1&chkdat=2026-12-08"));
		assertTrue(p.contains("/module/g0394_btmifr.jsp") && p.contains("<goonum>G9K</goonum>") && p.contains("<chknum type=\"hidden\" dspnam=\"盘点单号\">K9-1</chknum>"));
		p = x(b.get("/belvemex/g0394?act=toAdd&goonum=G9K&chknum=K9-1&chkdat=2026-12-08&clsnum=C9K"));
		assertTrue(p.contains("/module/g0394_btmifr_add.jsp") && p.contains("<basqty>7.0000</basqty>") && p.contains("<clsnum>C9K</clsnum></row>"));
		// A difference of -2 at price 3 is posted, giving a value of -6; `difmrk` "L" is stored
		// with the row.
		p = x(b.post("/belvemex/g0394", "act", "doAdd", "chknum", "K9-1", "goonum", "G9K", "goonam", "key", "goodes", "", "othunt", "pc", "othqty", "-2",
				"basunt", "pc", "untrat", "1", "invpri", "3", "invamt", "-6", "chkdat", "2026-12-08", "trkthn", "", "clsnum", "C9K", "gooloc", "",
				"difmrk", "L", "apppsn", "a", "wahpsn", "w", "opr", "管理员", "not", "", "G0394wahNunNam", "W9E,w9e"));
		assertTrue(p.contains("/module/g0394_btmifr.jsp"));
		assertEquals("[[W9E, w9e, -2.0000, 2026-12-08, L, 管理员]]", sql("select c_wahnum, c_wahnam, c_othqty, c_chkdat, c_difmrk, c_opr from tbg_chkdif"
				+ " where c_chknum='K9-1'").toString());
		// The difference is only recorded: current stock stays at 7.
		assertEquals("7", inv("W9E", "G9K"));
	}
}
