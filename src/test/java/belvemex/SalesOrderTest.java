/*
 * Exercises the sales-order screens through the admin Browser and checks the effects in
 * tbj_salord, tbj_salordgoo, tbj_salordfnd and ts_wrkflwtsk, reading results from the database or
 * the SalMngSes bean where the list page cannot be used. addOrder, addLine, has and bean are
 * static, and MaterialPlanTest and PurchaseOrderTest call them to set up their own orders. Each
 * test works on its own SO6 prefix, which keeps the rows of different tests apart. The tests cover
 * header add, update and delete; list scope by user; submit and the approval task; copying an
 * order to a new number; goods lines; and advance receipts.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.WebCase;

import java.util.List;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

/**
 * O1-O3: sales orders (j0303), their advance receipts (j0303_fndlst) and goods lines (j0303_goolst).
 * j0303's list (toMan, which also ends doAdd/doUpd/doDel/doAud) needs UsrPrmSesEJB.getSubPrmGrpOrUsrDtl of another
 * issue; those acts are checked here by their data, and the lists by the bean calls toMan makes.
 */
public class SalesOrderTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/**
	 * Posts a header for customer G001 with delivery on 2026-05-20 and the given salesman and
	 * amount. The response is discarded, so callers check the stored rows instead.
	 */
	static void addOrder(Browser b, String ordnum, String salman, String amt) throws Exception {
		b.post("/belvemex/j0303", "act", "doAdd", "ordnum", ordnum, "gesnum", "G001", "ordamt", amt, "dlvdat", "2026-05-20",
				"dlvadd", "上海", "stlway", "支票", "gatsta", "未收款", "sndsta", "未发货", "orddat", "2026-04-01", "salmannam", salman,
				"conart", "条款", "not", "", "gesordnum", "PO-1", "dlvtyp", "送货", "curtyp", "人民币", "saltyp", "内销");
	}

	/**
	 * The quantity is given in the other unit together with a rate, and the stored c_qty is their
	 * product: 2 × 12 = 24 and 4 × 3 = 12 in the tests below. Times are sent unpadded and stored
	 * as full timestamps.
	 */
	static void addLine(Browser b, String ordnum, String goocod, String othqty, String untrat) throws Exception {
		b.post("/belvemex/j0303_goolst", "act", "doAdd", "ordnum", ordnum, "goocod", goocod, "dlvdat", "2026-05-20", "dlvdattime",
				"9:30:0.0", "goonam", "钢板" + goocod, "goodes", "Q235", "othunt", "箱", "othqty", othqty, "basunt", "块", "untrat", untrat,
				"pri", "2.5", "amt", "50", "ordthncls", "A", "not", "", "clsnum", "01", "forrecdat", "2026-05-10", "forrecdattime",
				"8:0:0.0", "pkg", "木箱", "len", "", "wid", "1.5", "het", "", "vol", "", "mrktxt", "", "mrkpic", "");
	}

	/**
	 * Pages carry their data as escaped markup, so the element is matched in its &lt;…&gt; form,
	 * and only an exact text between the tags counts.
	 */
	static boolean has(String page, String element, String text) {
		return page.contains("&lt;" + element + "&gt;" + text + "&lt;/" + element + "&gt;");
	}

	/**
	 * Looks up and creates a new SalMngSes on each call.
	 */
	static SalMngSes bean() throws Exception {
		return ((SalMngSesHome) new InitialContext().lookup("SalMngSes")).create();
	}

	@Test
	public void orderAddShowUpdateDelete() throws Exception {
		Browser b = admin();
		String page = b.get("/belvemex/j0303?act=toAdd");
		assertEquals("/module/j0303_add.jsp", view(page));
		// The add form carries the option lists for the settlement way, receipt state and delivery
		// state.
		assertTrue(has(page, "jsfs", "支票") && has(page, "skqk", "部分收款") && has(page, "fkqk", "已发货"));

		addOrder(b, "SO6-A1", "S0001", "1000");
		// A new order starts with its tax mark and submit mark set to N, and the amount is stored
		// with two decimals.
		assertEquals("[[G001, 1000.00, 2026-05-20 00:00:00, S0001, 管理员, N, N]]", sql("select c_gesnum, c_ordamt, c_dlvdat, c_salman,"
				+ " c_oprnam, c_taxmrk, c_submrk from tbj_salord where c_ordnum='SO6-A1'").toString());

		page = b.get("/belvemex/j0303?act=toUpd&ordnum=SO6-A1");
		assertEquals("/module/j0303_upd.jsp", view(page));
		assertTrue(has(page, "orddat", "2026-04-01") && has(page, "dlvdat", "2026-05-20"));
		// own_ entries hold the order's current choice, and oth_ entries hold the alternatives
		// offered with it.
		assertTrue(has(page, "own_jsfs", "支票") && has(page, "oth_jsfs", "现金") && has(page, "own_bizhong", "人民币")
				&& has(page, "own_jhfs", "送货") && has(page, "own_xslx", "内销") && has(page, "own_skqk", "未收款") && has(page, "own_fkqk", "未发货"));

		b.post("/belvemex/j0303", "act", "doUpd", "ordnum", "SO6-A1", "gesnum", "G002", "ordamt", "1200.5", "dlvdat", "2026-06-01",
				"dlvadd", "北京", "stlway", "电汇", "gatsta", "已收款", "sndsta", "未发货", "orddat", "2026-04-02", "salmannam", "S0001",
				"conart", "", "not", "改", "gesordnum", "PO-2", "dlvtyp", "自提", "curtyp", "美元", "saltyp", "外销", "taxmrk", "Y", "c_ex3", "x3");
		// The tax mark and the extra column c_ex3 are stored only when doUpd posts them.
		assertEquals("[[G002, 1200.50, 电汇, 美元, Y, x3, 2026-04-02 00:00:00]]", sql("select c_gesnum, c_ordamt, c_stlway, c_curtyp,"
				+ " c_taxmrk, c_ex3, c_orddat from tbj_salord where c_ordnum='SO6-A1'").toString());
		assertTrue(has(b.get("/belvemex/j0303?act=toUpd&ordnum=SO6-A1"), "own_bizhong", "美元"));

		addLine(b, "SO6-A1", "GA", "2", "1");
		b.post("/belvemex/j0303_fndlst", "act", "doAdd", "ordnum", "SO6-A1", "recdat", "2026-04-05", "amt", "100", "not", "");
		addOrder(b, "SO6-A2", "S0001", "10");
		// Deleting SO6-A1 also removes its goods line and its receipt, as the summed count of zero
		// below shows.
		b.post("/belvemex/j0303", "act", "doDel", "ichSubject", new String[] { "SO6-A1", "SO6-A2" });
		assertEquals("[[0]]", sql("select (select count(*) from tbj_salord where c_ordnum like 'SO6-A%') + (select count(*) from tbj_salordgoo"
				+ " where c_ordnum='SO6-A1') + (select count(*) from tbj_salordfnd where c_ordnum='SO6-A1')").toString());
	}

	@Test
	public void listPagesAllOrOwnOrders() throws Exception {
		// Three open orders of salesman SO6-MAN, dated 1 to 3 March. SO6-L4 is approved, and
		// SO6-L5 belongs to another salesman.
		for (int i = 1; i <= 3; i++)
			sql("insert into tbj_salord (c_ordnum, c_salman, c_orddat, c_ordamt) values ('SO6-L" + i + "', 'SO6-MAN', '2026-03-0" + i + "', 10)");
		sql("insert into tbj_salord (c_ordnum, c_salman, c_orddat, c_audmrk) values ('SO6-L4', 'SO6-MAN', '2026-03-04', 'Y')");
		sql("insert into tbj_salord (c_ordnum, c_salman, c_orddat) values ('SO6-L5', 'SO6-OTHER', '2026-03-05')");
		// so6man's staff number is SO6-MAN, so it sees its own orders. so6all has an unrelated
		// staff number and sees every order only through the watallsalord group.
		sql("insert into ts_usr (c_id, c_name, c_pwd, c_stfnum) values ('so6man', 'so6', md5('pw'), 'SO6-MAN'), ('so6all', 'so6', md5('pw'), 'SO6-X')");
		sql("insert into ts_usrprm (c_usr_id, c_mod_id) values ('so6man', 'J0303'), ('so6all', 'J0303')");
		sql("insert into ts_prmgrpdtl (c_prmgrpid, c_dtltyp, c_dtlid) values ('watallsalord', 'U', 'so6all')");
		// own orders, not yet approved, newest first, two a page, dates cut to the day
		Browser man = new Browser().login("so6man", "pw");
		String page = x(man.get("/belvemex/j0303?act=toMan&myPageCount=2&myPageIndex=1"));
		assertEquals("/module/j0303.jsp", view(page));
		// The count is 3: L1 to L3, without the approved L4 or the other salesman's L5. Two per
		// page, newest first, puts L3 and L2 on page 1.
		assertTrue(page.contains("<count>3</count>") && page.indexOf("<ordnum>SO6-L3</ordnum>") < page.indexOf("<ordnum>SO6-L2</ordnum>"));
		assertTrue(page.contains("<orddat>2026-03-03</orddat>") && !page.contains("SO6-L1") && !page.contains("SO6-L5"));
		page = x(man.get("/belvemex/j0303?act=toMan&myPageCount=2&myPageIndex=2"));
		// Page 2 holds only the oldest order, L1.
		assertTrue(page.contains("<ordnum>SO6-L1</ordnum>") && !page.contains("SO6-L2"));
		// a user who sees all orders: the other salesman's too, never the approved one
		page = x(new Browser().login("so6all", "pw").get("/belvemex/j0303?act=toMan&myPageCount=1000&myPageIndex=1"));
		// The page size of 1000 puts every order on one page: L5 from the other salesman is now
		// shown, but the approved L4 is still not.
		assertTrue(page.contains("<ordnum>SO6-L5</ordnum>") && page.contains("<ordnum>SO6-L1</ordnum>") && !page.contains("SO6-L4"));
	}

	@Test
	public void submitNeedsGoodsLinesAndRecordsApprovalTask() throws Exception {
		Browser b = admin();
		addOrder(b, "SO6-S1", "S0001", "100");
		addOrder(b, "SO6-S2", "S0001", "100");
		// Submitting an order without goods lines changes nothing: the submit mark stays N and no
		// task is written.
		b.post("/belvemex/j0303", "act", "doAud", "ordnum", "SO6-S1");
		assertEquals("[[N]]", sql("select c_submrk from tbj_salord where c_ordnum='SO6-S1'").toString());
		assertTrue(sql("select * from ts_wrkflwtsk where c_bnsnum='SO6-S1'").isEmpty());

		// 4 × 3 = 12 base units, the quantity the warehouse screen shows below.
		addLine(b, "SO6-S1", "GS", "4", "3");
		b.post("/belvemex/j0303", "act", "doAud", "ordnum", "SO6-S1");
		assertEquals("[[Y, t]]", sql("select c_submrk, c_subdat is not null from tbj_salord where c_ordnum='SO6-S1'").toString());
		// The task is for module J0304 with act submit and status W, has no handler yet, and is at
		// step 0.
		assertEquals("[[J0304, submit, admin, 系统管理员, W, null, 0, t]]", sql("select c_modid, c_act, c_subusr, c_subusrnam, c_sta,"
				+ " c_hdlusr, c_stp, c_subdat is not null from ts_wrkflwtsk where c_bnsnum='SO6-S1'").toString());

		// the warehouse screens pick from the submitted orders, and the lines with quantity left to receive
		String page = b.get("/belvemex/g0304?act=toMan");
		// The warehouse screen lists only submitted orders, while n0303 also offers the
		// unsubmitted SO6-S2.
		assertTrue(has(page, "ordnum", "SO6-S1") && !has(page, "ordnum", "SO6-S2"));
		assertTrue(b.get("/belvemex/n0303").contains("&lt;ordnum&gt;SO6-S2&lt;"));
		page = b.get("/belvemex/g0304?act=toInnIfr&num=SO6-S1");
		assertTrue(page, page.contains("<unit goonum=\"GS\"  dlvdat=\"2026-05-20 09:30:00.0\""));
		assertTrue(page.contains(" qty=\"12.0000\"") && page.contains("remqty=\"12.0000\"") && page.contains("forrecdat=\"2026-05-10 08:00:00.0\""));
		// Once the received quantity equals the ordered one, nothing is left to receive and no
		// unit element is produced.
		sql("update tbj_salordgoo set c_recqty = c_qty where c_ordnum='SO6-S1'");
		assertFalse(b.get("/belvemex/g0304?act=toInnIfr&num=SO6-S1").contains("<unit "));
	}

	@Test
	public void copyOldOrderToNewNumber() throws Exception {
		Browser b = admin();
		addOrder(b, "SO6-C1", "S0001", "300");
		addLine(b, "SO6-C1", "GC", "1", "1");
		// The old order is marked as submitted; its copy below starts unsubmitted, with the same
		// amount and line.
		sql("update tbj_salord set c_submrk='Y' where c_ordnum='SO6-C1'");
		String page = b.get("/belvemex/j0303?act=toUpd&ordnum=SO6-C1&ordnum_new=SO6-C2");
		assertEquals("/module/j0303_oldToNew.jsp", view(page));
		assertTrue(page.contains("<dd id=\"ordnum_new\">SO6-C2</dd>"));
		b.post("/belvemex/j0303", "act", "oldToNew", "ordnum", "SO6-C1", "ordnum_new", "SO6-C2");
		// The copy answers by redirect, and the flag in the target address tells whether it
		// succeeded.
		assertTrue(b.location.endsWith("/module/j0303_add_edtord.jsp?flag=Y"));
		assertEquals("[[300.00, N, GC, 1.0000]]", sql("select c_ordamt, c_submrk, c_goocod, c_qty from tbj_salord o join tbj_salordgoo g"
				+ " on g.c_ordnum = o.c_ordnum where o.c_ordnum='SO6-C2'").toString());
		// the new number is taken now, and an unknown old order gives nothing
		b.post("/belvemex/j0303", "act", "oldToNew", "ordnum", "SO6-C1", "ordnum_new", "SO6-C2");
		// A second copy to the existing number SO6-C2 gives flag N.
		assertTrue(b.location.endsWith("flag=N"));
		b.post("/belvemex/j0303", "act", "oldToNew", "ordnum", "SO6-none", "ordnum_new", "SO6-C3");
		assertTrue(b.location.endsWith("flag=N"));
		assertTrue(sql("select * from tbj_salord where c_ordnum='SO6-C3'").isEmpty());
	}

	@Test
	public void goodsLinesAddListUpdateDelete() throws Exception {
		Browser b = admin();
		addOrder(b, "SO6-G1", "S0001", "500");
		String page = b.get("/belvemex/j0303_goolst?act=toAdd&ordnum=SO6-G1");
		assertEquals("/module/j0303_goolst_add.jsp", view(page));
		// The add form takes its date from the order's delivery date and shows the order's tax
		// mark N.
		assertTrue(page.contains("<dd id=\"dat\">2026-05-20</dd>") && page.contains("<dd id=\"taxmrk\">N</dd>"));

		addLine(b, "SO6-G1", "GG1", "2", "12");
		addLine(b, "SO6-G1", "GG2", "5", "1");
		page = b.get("/belvemex/j0303_goolst?act=toMan&ordnum=SO6-G1");
		assertEquals("/module/j0303_goolst.jsp", view(page));
		// 2 × 12 = 24, and with nothing received the remaining quantity equals the ordered one.
		assertTrue(has(page, "goocod", "GG1") && has(page, "qty", "24.0000") && has(page, "remqty", "24.0000") && has(page, "pri", "2.5000"));
		// The posted width 1.5 is stored, and the empty length is stored as 0.0000.
		assertEquals("[[24.0000, 1.5000, 0.0000, 管理员, 2026-05-10 08:00:00]]", sql("select c_qty, c_wid, c_len, c_oprnam, c_forrecdat"
				+ " from tbj_salordgoo where c_ordnum='SO6-G1' and c_goocod='GG1'").toString());

		// toUpd reads the line by its delivery time and splits the dates for the form
		page = b.get("/belvemex/j0303_goolst?act=toUpd&ordnum=SO6-G1&goocod=GG1&dlvdat=2026-05-20%2009:30:00.0");
		assertEquals("/module/j0303_goolst_upd.jsp", view(page));
		assertTrue(page, page.contains("<dd id=\"dlvdattime\">09:30:00.0</dd>") && page.contains("<dd id=\"forrecdattime\">08:00:00.0</dd>"));

		// 3 × 10 = 30 base units. amt 120 is stored as posted. ordthncls is empty, yet the stored
		// mark becomes B, the goothncls value. clsnum is not posted and stays 01.
		b.post("/belvemex/j0303_goolst", "act", "doUpd", "ordnum", "SO6-G1", "goocod", "GG1", "dlvdat", "2026-05-20", "dlvdattime",
				"09:30:00.0", "goonam", "钢板", "goodes", "Q345", "othunt", "箱", "othqty", "3", "basunt", "块", "untrat", "10", "pri", "4",
				"amt", "120", "ordthncls", "", "goothncls", "B", "not", "n", "forrecdat", "2026-05-12", "forrecdattime", "08:00:00.0",
				"pkg", "", "len", "2", "wid", "", "het", "", "vol", "", "mrktxt", "");
		assertEquals("[[Q345, 30.0000, 4.0000, 120.00, B, 2.0000, 0.0000, 01, 2026-05-12 08:00:00]]", sql("select c_goodes, c_qty, c_pri,"
				+ " c_amt, c_ordthncls, c_len, c_wid, c_clsnum, c_forrecdat from tbj_salordgoo where c_ordnum='SO6-G1' and c_goocod='GG1'").toString());

		page = b.post("/belvemex/j0303_goolst", "act", "doDel", "ordnum", "SO6-G1", "ichSubject", new String[] { "GG1" });
		assertTrue(!has(page, "goocod", "GG1") && has(page, "goocod", "GG2"));
	}

	@Test
	public void advanceReceiptsAndRemainingAmount() throws Exception {
		Browser b = admin();
		addOrder(b, "SO6-F1", "S0001", "1000");
		String page = b.get("/belvemex/j0303_fndlst?act=toAdd&ordnum=SO6-F1");
		assertEquals("/module/j0303_fndlst_add.jsp", view(page));
		// With no receipts yet, the remaining amount sxje is the full order amount of 1000.
		assertTrue(page.contains("<dd id=\"sxje\">1000.0</dd>"));

		b.post("/belvemex/j0303_fndlst", "act", "doAdd", "ordnum", "SO6-F1", "recdat", "2026-04-05", "amt", "300", "not", "首付");
		page = b.post("/belvemex/j0303_fndlst", "act", "doAdd", "ordnum", "SO6-F1", "recdat", "2026-04-09", "amt", "200", "not", "");
		assertEquals("/module/j0303_fndlst.jsp", view(page));
		assertTrue(has(page, "recdat", "2026-04-05") && has(page, "rectim", "2") && has(page, "oprnam", "管理员"));
		// 1000 − 300 − 200 = 500 remains. Receipts are numbered in the order they are added, so
		// the 200 is rectim 2.
		assertTrue(b.get("/belvemex/j0303_fndlst?act=toAdd&ordnum=SO6-F1").contains("<dd id=\"sxje\">500.0</dd>"));

		page = b.get("/belvemex/j0303_fndlst?act=toUpd&ordnum=SO6-F1&rectim=1");
		assertEquals("/module/j0303_fndlst_upd.jsp", view(page));
		assertTrue(has(page, "recdat", "2026-04-05") && has(page, "amt", "300.00"));
		b.post("/belvemex/j0303_fndlst", "act", "doUpd", "ordnum", "SO6-F1", "rectim", "1", "recdat", "2026-04-06", "amt", "450", "not", "");
		// Raising receipt 1 to 450 leaves 1000 − 450 − 200 = 350.
		assertEquals(350.0, bean().getRemSalOrdFndAmt("SO6-F1"), 0.001);

		// Removing receipt 2 leaves 1000 − 450 = 550, and an unknown order gives 0.
		b.post("/belvemex/j0303_fndlst", "act", "doDel", "ordnum", "SO6-F1", "ichSubject", new String[] { "2" });
		List<List<String>> rows = sql("select c_rectim, c_recdat, c_amt from tbj_salordfnd where c_ordnum='SO6-F1'");
		assertEquals("[[1, 2026-04-06 00:00:00, 450.00]]", rows.toString());
		assertEquals(550.0, bean().getRemSalOrdFndAmt("SO6-F1"), 0.001);
		assertEquals(0.0, bean().getRemSalOrdFndAmt("SO6-none"), 0.001);
	}
}
