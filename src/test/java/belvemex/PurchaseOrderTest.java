/*
 * Drives the three purchase-order screens, which differ in bill type, through the same steps:
 * header add, update, list and delete, payments with the amount still payable, goods lines, and
 * import of the purchase plans made by material planning. addOrd and addGoo post fixed forms that
 * the tests build on. xml turns a view's XMLDAT block into a dom4j Document, and imp posts the
 * multi-row import form using n to repeat values. Each test uses its own PO7 order numbers; the
 * import test also builds a sales order and its plans with the SalesOrderTest helpers.
 */
package belvemex;

import static belvemex.SalesOrderTest.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import common.WebCase;

import java.util.Arrays;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** U1-U4: purchase orders of the three bill types (m0301 O, m0501 C, m0601 S), payments, goods lines, import of purchase plans. */
public class PurchaseOrderTest extends WebCase {

	/**
	 * The two arrays are read in parallel: index i pairs screen SCR[i] with bill type TYPE[i], and
	 * every loop here depends on that pairing.
	 */
	static final String[] SCR = { "m0301", "m0501", "m0601" }, TYPE = { "O", "C", "S" };

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/**
	 * Posts a header with supplier P01, goods type 原料 and delivery date 2026-04-20; the headers
	 * test shows which of these m0301 keeps after an update.
	 */
	static String addOrd(Browser b, String scr, String num) throws Exception {
		return b.post("/belvemex/" + scr, "act", "doAdd", "purordnum", num, "splnum", "P01", "splnam", "甲", "dlvadd", "一号库",
				"orddat", "2026-04-01", "purmannam", "张三", "conart", "合同", "not", "", "goodstype", "原料", "dlvdate", "2026-04-20",
				"deptcode", "01", "deptname", "采购部");
	}

	/**
	 * Posts one goods line to the screen's own line servlet. The times are sent unpadded, such as
	 * 8:0:0.0, and come back as 08:00:00.0. The empty refpurpri is read back as 0.0000.
	 */
	static String addGoo(Browser b, String scr, String num, String salordnum, String goocod, String qty, String pri, String amt) throws Exception {
		return b.post("/belvemex/" + scr + "_lstfrmslfifr", "act", "doAdd", "purordnum", num, "salordnum", salordnum, "goocod", goocod,
				"forrecdat", "2026-06-01", "forrecdattime", "8:0:0.0", "dlvdat", "2026-06-10", "dlvdattime", "9:30:0.0", "goonam", "螺丝",
				"goodes", "M8", "othunt", "盒", "basunt", "个", "basqty", qty, "purpri", pri, "puramt", amt, "clsnum", "01", "refpurpri", "",
				"ordthncls", "A", "not", "");
	}

	/** the XMLDAT attribute of a view */
	static Document xml(String page) throws Exception {
		// (?s) lets the dot span line breaks, and the lazy group takes the content of the XMLDAT
		// element. The entities are decoded with &amp; last, so a value written as &amp;lt; stays
		// the text &lt; and does not turn into a tag.
		return DocumentHelper.parseText(page.replaceAll("(?s).*<dd id=\"XMLDAT\">(.*?)</dd>.*", "$1").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
	}

	/**
	 * Builds an array of n copies of v, for form fields that take one value per row.
	 */
	static String[] n(int n, String v) {
		String[] a = new String[n];
		Arrays.fill(a, v);
		return a;
	}

	@Test
	public void headersOfTheThreeBillTypes() throws Exception {
		Browser b = admin();
		for (int i = 0; i < 3; i++) {
			String scr = SCR[i], num = "PO7-H" + TYPE[i];
			assertEquals("/module/" + scr + "_add.jsp", view(b.get("/belvemex/" + scr + "?act=toAdd")));
			String page = addOrd(b, scr, num);
			assertEquals("/module/" + scr + ".jsp", view(page));
			assertTrue(has(page, "purordnum", num) && has(page, "orddat", "2026-04-01") && has(page, "billtype", TYPE[i]));

			page = b.get("/belvemex/" + scr + "?act=toUpd&purordnum=" + num);
			assertEquals("/module/" + scr + "_upd.jsp", view(page));
			assertTrue(has(page, "orddat", "2026-04-01") && has(page, "splnam", "甲"));
			page = b.post("/belvemex/" + scr, "act", "doUpd", "purordnum", num, "splnum", "P02", "splnam", "乙", "dlvadd", "二号库",
					"orddat", "2026-04-02", "purmannam", "李四", "conart", "", "not", "改", "deptcode", "02", "deptname", "二部",
					"goodstype", "辅料", "dlvdate", "2026-04-25");
			assertEquals("/module/" + scr + ".jsp", view(page));

			page = b.get("/belvemex/" + scr + "?act=toIfr&purordnum=" + num);
			assertEquals("/module/" + scr + "_lst.jsp", view(page));
			assertTrue(page.contains("<dd id=\"purordnum\">" + num + "</dd>"));
		}
		// the update keeps the bill type; m0501 and m0601 take goods type and delivery date from their form (not those of the
		// last order added), m0301 keeps them; only m0601 reads the department
		assertEquals("[[PO7-HC, C, P02, 乙, 2026-04-02 00:00:00, 辅料, null, 2026-04-25 00:00:00, 管理员],"
				+ " [PO7-HO, O, P02, 乙, 2026-04-02 00:00:00, 原料, null, 2026-04-20 00:00:00, 管理员],"
				+ " [PO7-HS, S, P02, 乙, 2026-04-02 00:00:00, 辅料, 02, 2026-04-25 00:00:00, 管理员]]",
				sql("select c_purordnum, c_billtype, c_splnum, c_splnam, c_orddat, c_goodstype, c_deptcode, c_dlvdate, c_oprnam"
						+ " from tbm_purord where c_purordnum like 'PO7-H%' order by 1").toString());

		// each screen lists its own bill type only; deleting an order deletes its lines and payments
		addGoo(b, "m0301", "PO7-HO", "S1", "G1", "1", "1", "1");
		// One goods line and one payment on PO7-HO let the delete check below also cover the
		// tables of lines and payments.
		b.post("/belvemex/m0301_fndlst", "act", "doAdd", "purordnum", "PO7-HO", "paydat", "2026-04-05", "payamt", "1", "not", "");
		for (int i = 0; i < 3; i++) {
			String page = b.get("/belvemex/" + SCR[i] + "?act=toMan");
			// Screen i lists an order exactly when the order has the same index, that is, when it
			// is of its own bill type.
			for (int j = 0; j < 3; j++)
				assertEquals(i == j, has(page, "purordnum", "PO7-H" + TYPE[j]));
			page = b.post("/belvemex/" + SCR[i], "act", "doDel", "ichSubject", new String[] { "PO7-H" + TYPE[i] });
			assertFalse(has(page, "purordnum", "PO7-H" + TYPE[i]));
		}
		// The three counts are summed, so a single zero proves that the headers, lines and
		// payments are all gone.
		assertEquals("[[0]]", sql("select (select count(*) from tbm_purord where c_purordnum like 'PO7-H%') + (select count(*) from"
				+ " tbm_purordgoo where c_purordnum = 'PO7-HO') + (select count(*) from tbm_purordfnd where c_purordnum = 'PO7-HO')").toString());
	}

	@Test
	public void paymentsAndRemainingPayable() throws Exception {
		Browser b = admin();
		addOrd(b, "m0301", "PO7-F1");
		// The two lines are 10 × 5 = 50 and 2 × 25 = 50, so the payable total is 100, which the
		// add form shows as sxje.
		addGoo(b, "m0301", "PO7-F1", "S1", "G1", "10", "5", "50");
		addGoo(b, "m0301", "PO7-F1", "S1", "G2", "2", "25", "50");
		String page = b.get("/belvemex/m0301_fndlst?act=toAdd&purordnum=PO7-F1");
		assertEquals("/module/m0301_fndlst_add.jsp", view(page));
		assertTrue(page.contains("<dd id=\"sxje\">100.0</dd>") && page.contains("<dd id=\"purordnum\">PO7-F1</dd>"));

		b.post("/belvemex/m0301_fndlst", "act", "doAdd", "purordnum", "PO7-F1", "paydat", "2026-04-05", "payamt", "30", "not", "首付");
		// Payments are numbered per order in the order they are added: the 30 becomes paytim 1 and
		// the 20 paytim 2. That leaves 100 − 50 = 50 to pay.
		page = b.post("/belvemex/m0301_fndlst", "act", "doAdd", "purordnum", "PO7-F1", "paydat", "2026-04-09", "payamt", "20", "not", "");
		assertEquals("/module/m0301_fndlst.jsp", view(page));
		assertTrue(has(page, "paydat", "2026-04-05") && has(page, "paytim", "2") && has(page, "payamt", "20.00") && has(page, "oprnam", "管理员"));
		assertTrue(b.get("/belvemex/m0301_fndlst?act=toAdd&purordnum=PO7-F1").contains("<dd id=\"sxje\">50.0</dd>"));

		page = b.get("/belvemex/m0301_fndlst?act=toUpd&purordnum=PO7-F1&paytim=1");
		assertEquals("/module/m0301_fndlst_upd.jsp", view(page));
		assertTrue(has(page, "paydat", "2026-04-05") && has(page, "payamt", "30.00") && page.contains("<dd id=\"paytim\">1</dd>"));
		// Raising payment 1 from 30 to 45 leaves 100 − 45 − 20 = 35.
		b.post("/belvemex/m0301_fndlst", "act", "doUpd", "purordnum", "PO7-F1", "paytim", "1", "paydat", "2026-04-06", "payamt", "45", "not", "");
		assertTrue(b.get("/belvemex/m0301_fndlst?act=toAdd&purordnum=PO7-F1").contains("<dd id=\"sxje\">35.0</dd>"));

		// Deleting both payments brings the remainder back to 100; an order with no lines shows
		// 0.0.
		page = b.post("/belvemex/m0301_fndlst", "act", "doDel", "purordnum", "PO7-F1", "ichSubject", new String[] { "1", "2" });
		assertFalse(page.contains("paytim&gt;"));
		assertTrue(b.get("/belvemex/m0301_fndlst?act=toAdd&purordnum=PO7-F1").contains("<dd id=\"sxje\">100.0</dd>"));
		assertTrue(b.get("/belvemex/m0301_fndlst?act=toAdd&purordnum=PO7-none").contains("<dd id=\"sxje\">0.0</dd>"));
	}

	@Test
	public void goodsLinesOfEachScreen() throws Exception {
		Browser b = admin();
		for (int i = 0; i < 3; i++) {
			String scr = SCR[i] + "_lstfrmslfifr", num = "PO7-G" + TYPE[i];
			addOrd(b, SCR[i], num);
			String page = b.get("/belvemex/" + scr + "?act=toAdd&purordnum=" + num);
			assertEquals("/module/" + scr + "_add.jsp", view(page));
			// curtime carries the current time of day, so only its shape is matched.
			assertTrue(page.contains("<dd id=\"purordnum\">" + num + "</dd>") && page.matches("(?s).*<dd id=\"curtime\">\\d+:\\d+:\\d+\\.0</dd>.*"));

			// The three lines differ in sales order or goods code: (SA, GA), (SA, GB) and (SB,
			// GA).
			addGoo(b, SCR[i], num, "SA", "GA", "10", "5", "50");
			addGoo(b, SCR[i], num, "SA", "GB", "1", "1", "1");
			page = addGoo(b, SCR[i], num, "SB", "GA", "1", "1", "1");
			assertEquals("/module/" + scr + ".jsp", view(page));
			assertTrue(has(page, "dlvdat", "2026-06-10") && has(page, "forrecdat", "2026-06-01 08:00:00.0") && has(page, "refpurpri", "0.0000"));

			// A line is found by purchase order, sales order, goods code and expected receipt time
			// together.
			page = b.post("/belvemex/" + scr, "act", "toUpd", "purordnum", num, "salordnum", "SA", "goocod", "GA", "forrecdat", "2026-06-01 08:00:00.0");
			assertEquals("/module/" + scr + "_upd.jsp", view(page));
			assertTrue(page.contains("<dd id=\"dlvdattime\">09:30:00.0</dd>") && page.contains("<dd id=\"forrecdat\">2026-06-01</dd>")
					&& page.contains("<dd id=\"forrecdattime\">08:00:00.0</dd>") && has(page, "dlvdat", "2026-06-10") && has(page, "basqty", "10.0000"));
			b.post("/belvemex/" + scr, "act", "doUpd", "purordnum", num, "salordnum", "SA", "goocod", "GA", "forrecdat", "2026-06-01",
					"forrecdattime", "08:00:00.0", "goonam", "螺母", "goodes", "M10", "othunt", "盒", "basqty", "12", "basunt", "个", "untrat", "1",
					"purpri", "6", "puramt", "72", "clsnum", "02", "dlvdat", "2026-06-11", "dlvdattime", "09:30:00.0", "refpurpri", "4",
					"ordthncls", "B", "not", "n");
			// The stored amount 72.00 is the posted value and matches 12 × 6; the line now carries
			// rate 1 and the updated delivery time.
			assertEquals("[[螺母, 12.0000, 6.0000, 72.00, 4.0000, 2026-06-11 09:30:00, 1, 管理员]]", sql("select c_goonam, c_basqty, c_purpri,"
					+ " c_puramt, c_refpurpri, c_dlvdat, c_untrat, c_oprnam from tbm_purordgoo where c_purordnum='" + num + "' and c_goocod='GA'"
					+ " and c_salordnum='SA'").toString());
			addGoo(b, SCR[i], num, "SC", "GA", "1", "1", "1"); // a new line has no rate of the line updated before
			assertNull(one("select c_untrat from tbm_purordgoo where c_purordnum='" + num + "' and c_salordnum='SC'"));

			// ticking sales order SA deletes both of its lines; ticking nothing deletes nothing
			String[] dat = n(3, "2026-06-01 08:00:00.0");
			// salordnum, goocod and forrecdat are parallel arrays, one entry per listed line.
			// Ticking SA removes both SA lines and keeps the SB line.
			page = b.post("/belvemex/" + scr, "act", "doDel", "purordnum", num, "salordnum", new String[] { "SA", "SA", "SB" }, "goocod",
					new String[] { "GA", "GB", "GA" }, "forrecdat", dat, "ichSubject", new String[] { "SA" });
			assertEquals("/module/" + scr + ".jsp", view(page));
			assertTrue(!has(page, "salordnum", "SA") && has(page, "salordnum", "SB"));
			// Without any ichSubject value, nothing is deleted.
			page = b.post("/belvemex/" + scr, "act", "doDel", "purordnum", num, "salordnum", "SB", "goocod", "GA", "forrecdat", dat[0]);
			assertTrue(has(page, "salordnum", "SB"));
		}
	}

	/** posts the import form of screen scr: one row per goods code of PO7-SO's plans, quantities qty ("" = not imported) */
	static String imp(Browser b, String scr, String num, String[] goo, String[] qty) throws Exception {
		// k is the number of rows, and every per-row array has that length. The quantities are
		// also sent as puramt, yet the stored amounts, such as 3 × 3 = 9.00, show that the amount
		// is derived from quantity and price.
		int k = goo.length;
		return b.post("/belvemex/" + scr + "_lstfrmplaifr", "act", "doAdd", "purordnum", num, "salordnum", n(k, "PO7-SO"), "goocod", goo,
				"forrecdat", n(k, "2026-05-10 08:00:00.0"), "goonam", n(k, "料"), "goodes", n(k, ""), "othunt", n(k, "块"), "othqty", qty,
				"basunt", n(k, "块"), "untrat", n(k, "1"), "purpri", n(k, "3"), "puramt", qty, "clsnum", n(k, "01"), "dlvdat",
				n(k, "2026-05-10"), "refpurpri", n(k, "2"), "ordthncls", n(k, ""));
	}

	@Test
	public void importPurchasePlansMadeByPlanning() throws Exception {
		// PO7-A is made of 2 PO7-B; PO7-B and PO7-C are bought
		sql("insert into tbn_matdemmar (c_motgoocod, c_songoocod, c_qty) values ('PO7-A', 'PO7-B', 2)");
		Browser b = admin();
		SalesOrderTest.addOrder(b, "PO7-SO", "S0001", "100");
		SalesOrderTest.addLine(b, "PO7-SO", "PO7-A", "5", "1");
		SalesOrderTest.addLine(b, "PO7-SO", "PO7-C", "4", "1");
		b.get("/belvemex/n0303?act=toMan&make=yes&ordnum=PO7-SO&userid=admin");
		for (int i = 0; i < 3; i++)
			addOrd(b, SCR[i], "PO7-I" + TYPE[i]);

		String page = b.get("/belvemex/m0301_lstfrmplaifr?act=toMan");
		assertEquals("/module/m0301_lstfrmplaifr.jsp", view(page));
		Document doc = xml(page);
		// The remaining quantities are 10 of PO7-B and 4 of PO7-C; the expected receipt time comes
		// from the sales-order line.
		assertEquals("10.0000 4.0000 2026-05-10 08:00:00.0", doc.valueOf("//row[goocod='PO7-B']/remqty") + " "
				+ doc.valueOf("//row[goocod='PO7-C']/remqty") + " " + doc.valueOf("//row[goocod='PO7-C']/forrecdat"));
		// PO7-A has a child in the bill of materials, so it is not offered as a purchase plan.
		assertTrue(doc.selectNodes("//row[goocod='PO7-A']").isEmpty());

		// in parts, from each screen; a second import into the same order adds to its line
		page = imp(b, "m0301", "PO7-IO", new String[] { "PO7-B", "PO7-C" }, new String[] { "4", "" });
		assertEquals("/module/m0301_lstfrmplaifr.jsp", view(page));
		assertEquals("6.0000", xml(page).valueOf("//row[goocod='PO7-B']/remqty"));
		// The second import into PO7-IO adds 2 to its existing PO7-B line, which ends at 6 with
		// amount 18.00.
		imp(b, "m0301", "PO7-IO", new String[] { "PO7-B" }, new String[] { "2" });
		page = imp(b, "m0501", "PO7-IC", new String[] { "PO7-B" }, new String[] { "3" });
		assertEquals("/module/m0501_lstfrmplaifr.jsp", view(page));
		assertEquals("/module/m0601_lstfrmplaifr.jsp", view(b.get("/belvemex/m0601_lstfrmplaifr?act=toMan")));
		page = imp(b, "m0601", "PO7-IS", new String[] { "PO7-B", "PO7-C" }, new String[] { "1", "4" });
		// After 4 + 2 + 3 + 1 = 10 of PO7-B and 4 of PO7-C, nothing is left, so PO7-SO offers no
		// rows.
		assertTrue(xml(page).selectNodes("//row[salordnum='PO7-SO']").isEmpty());
		assertEquals("[[PO7-IC, PO7-B, 3.0000, 3.0000, 9.00, 2.0000], [PO7-IO, PO7-B, 6.0000, 3.0000, 18.00, 2.0000],"
				+ " [PO7-IS, PO7-B, 1.0000, 3.0000, 3.00, 2.0000], [PO7-IS, PO7-C, 4.0000, 3.0000, 12.00, 2.0000]]",
				sql("select c_purordnum, c_goocod, c_basqty, c_purpri, c_puramt, c_refpurpri from tbm_purordgoo where c_salordnum='PO7-SO'"
						+ " order by 1, 2").toString());
		// An imported line appears in the order's ordinary goods list as well.
		assertTrue(has(b.get("/belvemex/m0301_lstfrmslfifr?act=toMan&purordnum=PO7-IO"), "goocod", "PO7-B"));
	}
}
