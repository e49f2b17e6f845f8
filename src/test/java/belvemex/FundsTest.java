/*
 * Web tests for receivables and payables. salOrd and purOrd create orders with scheduled receipts
 * or payments, enter posts back a due-entry page with one row filled in, and due and keys read
 * rows from the page XML, keyed as "order/installment". Tests check that an entered amount lowers
 * only its row's due amount and drops the row once paid in full, that the per-customer and
 * per-supplier pages rewrite recorded amounts, and that the query pages filter by party, person
 * and a date range.
 */
package belvemex;

import static belvemex.PurchaseOrderTest.xml;
import static org.junit.Assert.assertEquals;

import common.WebCase;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F1-F6: receivables (d0301-d0303) from the advance receipts of sales orders, payables (d0351-d0353) from the
 * payments of purchase orders; each due row is an order's receipt/payment less the amounts recorded against it.
 */
public class FundsTest extends WebCase {

	/**
	 * Field names of a due row in REC and PAY run in parallel; the first two identify the row.
	 */
	static final String[] REC = { "ordnum", "rectim", "gesnum", "gesnam", "shdrecfnd", "shdrecdat", "ivcnum", "salpsn" };
	/**
	 * enter and due rely on order number and installment being first and second here.
	 */
	static final String[] PAY = { "purordnum", "paytim", "splnum", "splnam", "shdpayfnd", "shdpaydat", "ivcnum", "purmannam" };

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, before any test.
		startWebApp();
	}

	/** a sales order of customer ges and salesman salman, with an advance receipt (date, amount) per pair */
	static void salOrd(Browser b, String ordnum, String ges, String salman, String... fnd) throws Exception {
		// Order amount and dates are fixed; only the receipt schedule varies per test.
		b.post("/belvemex/j0303", "act", "doAdd", "ordnum", ordnum, "gesnum", ges, "ordamt", "1000", "dlvdat", "2026-12-01", "dlvadd", "",
				"stlway", "", "gatsta", "", "sndsta", "", "orddat", "2026-06-01", "salmannam", salman, "conart", "", "not", "", "gesordnum", "",
				"dlvtyp", "", "curtyp", "", "saltyp", "");
		// fnd holds date and amount pairs, installments 1, 2, ... in that order; an odd count
		// throws at fnd[i + 1].
		for (int i = 0; i < fnd.length; i += 2)
			b.post("/belvemex/j0303_fndlst", "act", "doAdd", "ordnum", ordnum, "recdat", fnd[i], "amt", fnd[i + 1], "not", "");
	}

	/** a purchase order of supplier spl and buyer purman, with a payment (date, amount) per pair */
	static void purOrd(Browser b, String num, String spl, String purman, String... fnd) throws Exception {
		b.post("/belvemex/m0301", "act", "doAdd", "purordnum", num, "splnum", spl, "splnam", "供" + spl, "dlvadd", "", "orddat", "2026-06-01",
				"purmannam", purman, "conart", "", "not", "", "goodstype", "", "dlvdate", "2026-06-20", "deptcode", "", "deptname", "");
		for (int i = 0; i < fnd.length; i += 2)
			b.post("/belvemex/m0301_fndlst", "act", "doAdd", "purordnum", num, "paydat", fnd[i], "payamt", fnd[i + 1], "not", "");
	}

	/** posts back every row of the entry page (d0301/d0351); the row "num/tim" gets the amount now and invoice ivc */
	static String enter(Browser b, String scr, String[] f, String page, String row, String amt, String ivc) throws Exception {
		// Each row element of the page is one due installment.
		List<?> rows = xml(page).selectNodes("ent/row");
		// One array per field plus the amount and note, each holding that column over all rows, so
		// every field posts as a repeated parameter.
		String[][] v = new String[f.length + 2][rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			Element r = (Element) rows.get(i);
			// The row is matched on "order/installment", e.g. "FT-R1/1".
			boolean me = row.equals(r.elementText(f[0]) + "/" + r.elementText(f[1]));
			for (int j = 0; j < f.length; j++)
				v[j][i] = me && f[j].equals("ivcnum") ? ivc : r.elementText(f[j]);
			v[f.length][i] = me ? amt : "";
			// The matched row's note is always 备注, which the journal checks expect.
			v[f.length + 1][i] = me ? "备注" : "";
		}
		List<Object> p = new ArrayList<Object>(List.of("act", "doAdd"));
		for (int j = 0; j < f.length; j++) p.addAll(List.of(f[j], v[j]));
		// The amount field is chosen by identity with REC, so a copy of REC would post nowpayfnd.
		p.addAll(List.of(f == REC ? "nowrecfnd" : "nowpayfnd", v[f.length], "not", v[f.length + 1]));
		return b.post("/belvemex/" + scr, p.toArray());
	}

	/** element e of the due row num/tim of a page ("" when the row is not listed) */
	static String due(String page, String[] f, String row, String e) throws Exception {
		String[] k = row.split("/");
		// valueOf yields "" when no row matches.
		return xml(page).valueOf("ent/row[" + f[0] + "='" + k[0] + "' and " + f[1] + "='" + k[1] + "']/" + e);
	}

	/** the rows of a page as num/tim */
	static String keys(String page, String[] f) throws Exception {
		List<String> l = new ArrayList<String>();
		// Only rows holding f[0] count, which skips the empty placeholder row of an empty page.
		for (Object r : xml(page).selectNodes("ent/row[" + f[0] + "]"))
			l.add(((Element) r).elementText(f[0]) + "/" + ((Element) r).elementText(f[1]));
		// The List format, e.g. "[FT-R3/2, FT-R4/1]", is what the tests compare against.
		return l.toString();
	}

	@Test
	public void receivablesEntryLeavesTheRestDue() throws Exception {
		Browser b = admin();
		// The customer is inserted directly so its name 福泰 appears in the due row.
		sql("insert into tba_gescod (c_gesnum, c_gesnam) values ('FT-G1', '福泰')");
		// Two installments, 600 and 400, become rows FT-R1/1 and FT-R1/2.
		salOrd(b, "FT-R1", "FT-G1", "S0001", "2026-07-01", "600", "2026-08-01", "400");
		String page = b.get("/belvemex/d0301?act=toMan");
		assertEquals("/module/d0301.jsp", view(page));
		assertEquals("600.00 2026-07-01 00:00:00.0 FT-G1 福泰 S0001", due(page, REC, "FT-R1/1", "shdrecfnd") + " "
				+ due(page, REC, "FT-R1/1", "shdrecdat") + " " + due(page, REC, "FT-R1/1", "gesnum") + " "
				+ due(page, REC, "FT-R1/1", "gesnam") + " " + due(page, REC, "FT-R1/1", "salpsn"));

		page = enter(b, "d0301", REC, page, "FT-R1/1", "250", "INV-1");
		assertEquals("/module/d0301.jsp", view(page));
		// Entering 250 leaves 600 - 250 = 350 on row 1, while row 2 keeps 400.
		assertEquals("350.00 400.00", due(page, REC, "FT-R1/1", "shdrecfnd") + " " + due(page, REC, "FT-R1/2", "shdrecfnd"));
		// The journal keeps the original due 600 beside the 250 entered, the operator 管理员 and the
		// note; the final t shows c_oprdat was set.
		assertEquals("[[1, FT-G1, 福泰, 600.00, 2026-07-01 00:00:00, 250.00, INV-1, S0001, 管理员, 备注, t]]", sql("select c_rectim, c_gesnum,"
				+ " c_gesnam, c_shdrecfnd, c_shdrecdat, c_nowrecfnd, c_ivcnum, c_salpsn, c_opr, c_not, c_oprdat is not null from tbd_shdrecfndenl"
				+ " where c_ordnum = 'FT-R1'").toString());

		// the rest received: the receipt is no longer due, the other one still is
		page = enter(b, "d0301", REC, page, "FT-R1/1", "350", "INV-2");
		// 250 + 350 = 600 clears row 1, so due returns "" and the string starts with a space.
		assertEquals(" 400.00", due(page, REC, "FT-R1/1", "shdrecfnd") + " " + due(page, REC, "FT-R1/2", "shdrecfnd"));
	}

	@Test
	public void receivedAmountsUpdatedPerCustomer() throws Exception {
		Browser b = admin();
		salOrd(b, "FT-R2", "FT-G2", "S0001", "2026-07-05", "500");
		// Two entries of 200 and 100 on the same installment give two journal rows.
		enter(b, "d0301", REC, enter(b, "d0301", REC, b.get("/belvemex/d0301?act=toMan"), "FT-R2/1", "200", ""), "FT-R2/1", "100", "");
		assertEquals("/module/d0302.jsp", view(b.get("/belvemex/d0302?act=toMan")));
		String page = b.get("/belvemex/d0302");
		assertEquals("/module/d0302_btmifr.jsp", view(page));
		// Without a customer the bottom frame shows only an empty placeholder row.
		assertEquals("<ent><row/></ent>", xml(page).getRootElement().asXML());

		page = b.get("/belvemex/d0302?act=toBtmifr&gesnum=FT-G2");
		assertEquals("/module/d0302_btmifr.jsp", view(page));
		// Journal rows come in entry order, each with the original due of 500.
		assertEquals("200.00 100.00 500.00", xml(page).valueOf("ent/row[1]/nowrecfnd") + " " + xml(page).valueOf("ent/row[2]/nowrecfnd")
				+ " " + xml(page).valueOf("ent/row[1]/shdrecfnd"));
		String[] ser = { xml(page).valueOf("ent/row[1]/sernum"), xml(page).valueOf("ent/row[2]/sernum") };

		// a row with an empty amount is left as it is
		page = b.post("/belvemex/d0302", "act", "doUpd", "gesnum", "FT-G2", "sernum", ser, "nowrecfnd", new String[] { "300", "" },
				"ivcnum", new String[] { "INV-9", "x" }, "not", new String[] { "改", "x" });
		assertEquals("/module/d0302_btmifr.jsp", view(page));
		assertEquals("300.00 INV-9 改 100.00 ", xml(page).valueOf("ent/row[1]/nowrecfnd") + " " + xml(page).valueOf("ent/row[1]/ivcnum")
				+ " " + xml(page).valueOf("ent/row[1]/not") + " " + xml(page).valueOf("ent/row[2]/nowrecfnd") + " "
				+ xml(page).valueOf("ent/row[2]/ivcnum"));
		// 500 - (300 + 100) = 100 still due.
		assertEquals("100.00", due(b.get("/belvemex/d0301?act=toMan"), REC, "FT-R2/1", "shdrecfnd"));
	}

	@Test
	public void receivablesQueryByCustomerSalesmanAndDueDays() throws Exception {
		Browser b = admin();
		// FT-R3 installments 1 to 4 fall on 9-01, 9-10, 9-30 and 10-01.
		salOrd(b, "FT-R3", "FT-G3", "S0001", "2026-09-01", "10", "2026-09-10", "20", "2026-09-30", "30", "2026-10-01", "40");
		salOrd(b, "FT-R4", "FT-G3", "FT-S2", "2026-09-10", "50");
		salOrd(b, "FT-R5", "FT-G4", "S0001", "2026-09-10", "60");
		// Moving installment 3 to 15:00 on the end day tests that the end bound runs until
		// midnight.
		sql("update tbj_salordfnd set c_recdat = '2026-09-30 15:00' where c_ordnum = 'FT-R3' and c_rectim = 3");
		assertEquals("/module/d0303.jsp", view(b.get("/belvemex/d0303?act=toMan")));
		assertEquals("<ent><row/></ent>", xml(b.get("/belvemex/d0303")).getRootElement().asXML());
		String q = "/belvemex/d0303?act=toBtmifr&gesnum=FT-G3&salpsn=";
		// 9-10 to 9-30 takes R3/2, R4/1 and R3/3; R5 is left out by its customer FT-G4.
		String page = b.get(q + "&strdat=2026-09-10&stpdat=2026-09-30");
		assertEquals("/module/d0303_btmifr.jsp", view(page));
		// both bounds whole days (the end day until midnight), in order of the due day
		assertEquals("[FT-R3/2, FT-R4/1, FT-R3/3]", keys(page, REC));
		assertEquals("20.00 FT-G3", due(page, REC, "FT-R3/2", "shdrecfnd") + " " + due(page, REC, "FT-R3/2", "gesnum"));
		// Salesman S0001 drops R4/1, whose salesman is FT-S2.
		assertEquals("[FT-R3/2, FT-R3/3]", keys(b.get(q + "S0001&strdat=2026-09-10&stpdat=2026-09-30"), REC));
		// An empty start date leaves the lower bound open.
		assertEquals("[FT-R3/1]", keys(b.get(q + "&strdat=&stpdat=2026-09-01"), REC));
		assertEquals("[FT-R3/4]", keys(b.get(q + "&strdat=2026-10-01&stpdat="), REC));
		assertEquals("[FT-R3/1, FT-R3/2, FT-R4/1, FT-R3/3, FT-R3/4]", keys(b.get(q + "&strdat=&stpdat="), REC));
		// what is received in full is no longer due
		enter(b, "d0301", REC, b.get("/belvemex/d0301?act=toMan"), "FT-R3/2", "20", "");
		assertEquals("[FT-R4/1, FT-R3/3]", keys(b.get(q + "&strdat=2026-09-10&stpdat=2026-09-30"), REC));
		// doUpd on the query page returns an empty body.
		assertEquals("", b.post("/belvemex/d0303", "act", "doUpd"));
	}

	@Test
	public void payablesEntryLeavesTheRestDue() throws Exception {
		Browser b = admin();
		// Installments of 300 and 100 become rows FT-P1/1 and FT-P1/2.
		purOrd(b, "FT-P1", "FT-S1", "张三", "2026-07-01", "300", "2026-08-01", "100");
		String page = b.get("/belvemex/d0351?act=toMan");
		assertEquals("/module/d0351.jsp", view(page));
		assertEquals("300.00 2026-07-01 00:00:00.0 FT-S1 供FT-S1 张三", due(page, PAY, "FT-P1/1", "shdpayfnd") + " "
				+ due(page, PAY, "FT-P1/1", "shdpaydat") + " " + due(page, PAY, "FT-P1/1", "splnum") + " "
				+ due(page, PAY, "FT-P1/1", "splnam") + " " + due(page, PAY, "FT-P1/1", "purmannam"));

		page = enter(b, "d0351", PAY, page, "FT-P1/1", "120", "PI-1");
		assertEquals("/module/d0351.jsp", view(page));
		// 300 - 120 = 180 left on row 1, row 2 unchanged.
		assertEquals("180.00 100.00", due(page, PAY, "FT-P1/1", "shdpayfnd") + " " + due(page, PAY, "FT-P1/2", "shdpayfnd"));
		assertEquals("[[1, FT-S1, 供FT-S1, 300.00, 2026-07-01 00:00:00, 120.00, PI-1, 张三, 管理员, 备注]]", sql("select c_paytim, c_splnum,"
				+ " c_splnam, c_shdpayfnd, c_shdpaydat, c_nowpayfnd, c_ivcnum, c_purmannam, c_opr, c_not from tbd_shdpayfndenl"
				+ " where c_purordnum = 'FT-P1'").toString());
		page = enter(b, "d0351", PAY, page, "FT-P1/1", "180", "PI-2");
		// 120 + 180 = 300 clears row 1, so only row 2's 100 remains.
		assertEquals(" 100.00", due(page, PAY, "FT-P1/1", "shdpayfnd") + " " + due(page, PAY, "FT-P1/2", "shdpayfnd"));
	}

	@Test
	public void paidAmountsUpdatedPerSupplier() throws Exception {
		Browser b = admin();
		purOrd(b, "FT-P2", "FT-S2", "李四", "2026-07-05", "500");
		enter(b, "d0351", PAY, b.get("/belvemex/d0351?act=toMan"), "FT-P2/1", "200", "");
		assertEquals("/module/d0352.jsp", view(b.get("/belvemex/d0352?act=toMan")));
		assertEquals("<ent><row/></ent>", xml(b.get("/belvemex/d0352")).getRootElement().asXML());
		String page = b.get("/belvemex/d0352?act=toBtmifr&splnum=FT-S2");
		assertEquals("/module/d0352_btmifr.jsp", view(page));
		// A single journal row, so row needs no index here.
		assertEquals("200.00 500.00 FT-P2", xml(page).valueOf("ent/row/nowpayfnd") + " " + xml(page).valueOf("ent/row/shdpayfnd") + " "
				+ xml(page).valueOf("ent/row/purordnum"));

		// With one row, every field posts a single value.
		page = b.post("/belvemex/d0352", "act", "doUpd", "splnum", "FT-S2", "sernum", xml(page).valueOf("ent/row/sernum"), "nowpayfnd", "450",
				"ivcnum", "PI-9", "not", "改");
		assertEquals("/module/d0352_btmifr.jsp", view(page));
		assertEquals("450.00 PI-9 改", xml(page).valueOf("ent/row/nowpayfnd") + " " + xml(page).valueOf("ent/row/ivcnum") + " "
				+ xml(page).valueOf("ent/row/not"));
		// 500 - 450 = 50 still due.
		assertEquals("50.00", due(b.get("/belvemex/d0351?act=toMan"), PAY, "FT-P2/1", "shdpayfnd"));
	}

	@Test
	public void payablesQueryBySupplierBuyerAndDueDays() throws Exception {
		Browser b = admin();
		// FT-P3 installments fall on 9-01, 9-30 and 10-01; FT-P4's on 9-15.
		purOrd(b, "FT-P3", "FT-S3", "王五", "2026-09-01", "10", "2026-09-30", "30", "2026-10-01", "40");
		purOrd(b, "FT-P4", "FT-S3", "赵六", "2026-09-15", "50");
		assertEquals("/module/d0353.jsp", view(b.get("/belvemex/d0353?act=toMan")));
		assertEquals("<ent><row/></ent>", xml(b.get("/belvemex/d0353")).getRootElement().asXML());
		// 9-01 to 9-30 excludes P3/3 on 10-01 and orders the rest by due day.
		String page = b.post("/belvemex/d0353", "act", "toBtmifr", "splnum", "FT-S3", "purmannam", "", "strdat", "2026-09-01", "stpdat", "2026-09-30");
		assertEquals("/module/d0353_btmifr.jsp", view(page));
		assertEquals("[FT-P3/1, FT-P4/1, FT-P3/2]", keys(page, PAY));
		assertEquals("50.00", due(page, PAY, "FT-P4/1", "shdpayfnd"));
		// Buyer 赵六 with empty dates keeps only FT-P4's row.
		assertEquals("[FT-P4/1]", keys(b.post("/belvemex/d0353", "act", "toBtmifr", "splnum", "FT-S3", "purmannam", "赵六", "strdat", "",
				"stpdat", ""), PAY));
		assertEquals("", b.post("/belvemex/d0353", "act", "doUpd"));
	}
}
