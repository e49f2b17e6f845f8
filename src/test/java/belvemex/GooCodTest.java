/*
 * Drives the goods-master servlet at URL through the admin Browser and checks both the returned
 * page and the rows left in ta_goocod and related tables. The helper add posts a complete doAdd
 * form for class C5, so later checks can rely on its fixed values: lenrat 1, purchase price 2,
 * sale price 3, weight 0.5. The first test is one ordered sequence in which each step depends on
 * the rows made before it: adding, refusing a duplicate, paging, sorting, setting a class-wide
 * price, updating and searching. The other tests cover refused deletion of goods in use, the
 * column set of the selection grid, and unit, class and staff lookups through the CodSetSes and
 * GesManSes beans.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import codset.CodSetSes;
import codset.CodSetSesHome;

import gesman.GesManSes;
import gesman.GesManSesHome;

import javax.naming.InitialContext;

import org.junit.Test;

/** C5: the goods master a0309_decr_rgt (list, add, update, delete, help-mark search, selection grid). */
public class GooCodTest extends CodCase {

	/**
	 * Every request in this class goes to this path; only the act parameter chooses the operation.
	 */
	private static final String URL = "/belvemex/a0309_decr_rgt";

	/**
	 * Returns the response passed through x, so callers match plain tags such as <goonum> rather
	 * than escaped ones. Every goods added here carries lenrat 1, refpurpri 2, refsalpri 3 and
	 * perwgh 0.5, and the later assertions on 1.0000, 2.0000 and 3.0000 depend on these values.
	 */
	private static String add(Browser b, String goonum, String goonam, String hlpmrk) throws Exception {
		return x(b.post(URL, "act", "doAdd", "zybj", "Y", "thuflag", "L", "goonum", goonum, "clsnum", "C5", "clsnam", "c5类", "goonam", goonam,
				"basunt", "个", "hlpmrk", hlpmrk, "mrk", "Y", "lenrat", "1", "refpurpri", "2", "refsalpri", "3", "perwgh", "0.5", "c_ex39", "x39",
				"splquotedate", "2026-12-01"));
	}

	@Test
	public void goodsAddListUpdateSearch() throws Exception {
		// The class row has to exist before toAdd, because the proposed goods number is built from
		// it: class C5 plus a four-digit sequence gives C50001 while the class has no goods.
		sql("insert into ta_goocls (c_clsnum, c_clsnam, c_clslbl) values ('C5', 'c5类', 'F')");
		Browser b = admin();
		assertTrue(x(b.get(URL)).contains("/module/a0309_decr_rgt.jsp</h1>"));
		String p = x(b.post(URL, "act", "toAdd", "clsnum", "C5", "clsnam", "c5类", "zybj", "Y", "thuflag", "L"));
		assertTrue(p.contains("/module/a0309_decr_rgt_add.jsp") && p.contains("<dd id=\"curGooCod\">C50001</dd>"));
		assertTrue(p.contains("<dw><row><jbdw>个</jbdw></row>") && p.contains("<thncls slfdef=\"1\">批号跟踪</thncls>")
				&& p.contains("<zldw><row><zldw>千克</zldw>"));

		p = add(b, "C50001", "c5 bolt", "c5ls");
		assertTrue(p.contains("/module/a0309_decr_rgt.jsp") && p.contains("<goonum>C50001</goonum>") && p.contains("<dd id=\"dupdtl\"></dd>"));
		// The stored values come back with four decimals, so "1" is read back as 1.0000. c_creman
		// holds the admin user's stored display name, and mrk keeps the posted Y.
		assertEquals("1.0000|2.0000|3.0000|0.5000|管理员|x39|2026-12-01|Y", one("select c_lenrat||'|'||c_refpurpri||'|'||c_refsalpri||'|'||c_perwgh"
				+ "||'|'||c_creman||'|'||c_ex39||'|'||c_splquotedate||'|'||c_mrk from ta_goocod where c_goonum='C50001'"));
		// the same number again is refused with the duplicate text
		assertTrue(add(b, "C50001", "c5 other", "x").contains("<dd id=\"dupdtl\">商品编号C50001已存在</dd>"));
		// The refused duplicate left the first row untouched, so its name is still the one given
		// at the first add.
		assertEquals("c5 bolt", one("select c_goonam from ta_goocod where c_goonum='C50001'"));
		add(b, "C50002", "c5 axle", "c5zc");
		// After C50001 and C50002 the proposal is C50003, so the next number follows the goods
		// already in the class.
		assertTrue(b.post(URL, "act", "toAdd", "clsnum", "C5").contains("<dd id=\"curGooCod\">C50003</dd>"));

		// paging applies once the class is the session's; the purchase price is shown to product admins only
		b.post(URL, "act", "doMan", "root", "C5", "isUsed", "Y", "thuflag", "L");
		// The bare doMan before this one makes C5 the session's class, and paging applies only
		// after that. Here a page size of 1 and page index 2 show only the second row, C50002,
		// while count still reports both rows of the class.
		p = x(b.post(URL, "act", "doMan", "root", "C5", "isUsed", "Y", "thuflag", "L", "myPageCount", "1", "myPageIndex", "2"));
		assertTrue(p.contains("<count>2</count>") && p.contains("<goonum>C50002</goonum>") && !p.contains("C50001</goonum>"));
		assertTrue(p.contains("<dd id=\"controlflag\">N</dd>") && p.contains("<refpurpri></refpurpri>"));
		// The productadmin group is granted to admin for this single request and removed straight
		// afterwards, so every later request sees controlflag N again.
		sql("insert into ts_prmgrpdtl values ('productadmin', 'U', 'admin')");
		p = x(b.post(URL, "act", "doMan", "root", "C5", "isUsed", "Y", "thuflag", "L", "orderflag", "1", "strkey", "c_goonam", "strord", "1",
				"myPageCount", "10"));
		sql("delete from ts_prmgrpdtl where c_prmgrpid = 'productadmin'");
		assertTrue(p.contains("<dd id=\"controlflag\">Y</dd>") && p.contains("<refpurpri>2.0000</refpurpri>"));
		// Sorting on c_goonam with strord 1 puts "c5 axle" ahead of "c5 bolt"; the next request,
		// with strord 0, reverses that order.
		assertTrue(p.indexOf("c5 axle") < p.indexOf("c5 bolt"));
		p = x(b.post(URL, "act", "doMan", "root", "C5", "orderflag", "1", "strord", "0"));
		assertTrue(p.contains("/module/a0309_decr_rgt.jsp") && p.indexOf("c5 bolt") < p.indexOf("c5 axle"));
		// Without isUsed and thuflag, doMan answers with the thumb view instead of the list view.
		assertTrue(b.post(URL, "act", "doMan", "root", "C5").contains("/module/a0309_decr_rgt_thumb.jsp</h1>"));

		// the second sale price of the whole class at once
		p = b.post(URL, "act", "doMan", "root", "C5", "handprice", "1", "strprice", "2", "price", "9.9");
		// handprice 1 with strprice 2 writes price 9.9 as the second sale price for every goods in
		// root class C5. This page is not passed through x, so the updated row is matched in its
		// printed list form.
		assertTrue(p.contains("<dd id=\"backhandle\">Y</dd>") && p.contains("[C50001, , 9.9, ]"));

		p = x(b.post(URL, "act", "toUpd", "goonum", "C50001", "thuflag", "L"));
		assertTrue(p.contains("/module/a0309_decr_rgt_upd.jsp") && p.contains("<dd id=\"clsnam\">c5类</dd>"));
		// The update form lists the goods' own base unit and the other units it could take; the
		// thncls entry now shows slfdef 0, where the add form showed 1.
		assertTrue(p.contains("<basunt><own_basunt>个</own_basunt><oth_basunt>件</oth_basunt>") && p.contains("<row_thncls><thncls slfdef=\"0\">"));
		p = x(b.post(URL, "act", "doUpd", "goonum", "C50001", "oldclsnum", "C5", "clsnum", "C5", "oldclsnam", "c5类", "goonam", "c5 bolt M8",
				"basunt", "件", "hlpmrk", "c5ls", "lenrat", "10", "refpurpri", "20", "refsalpri", "30", "c_ex1", "e1", "thuflag", "L"));
		assertTrue(p.contains("/module/a0309_decr_rgt.jsp") && p.contains("c5 bolt M8"));
		// c_updman records the admin user. c_mrk stays Y even though doUpd posted no mrk.
		assertEquals("10.0000|20.0000|30.0000|件|e1|管理员|Y", one("select c_lenrat||'|'||c_refpurpri||'|'||c_refsalpri||'|'||c_basunt||'|'||c_ex1"
				+ "||'|'||c_updman||'|'||c_mrk from ta_goocod where c_goonum='C50001'"));

		// The help mark is sent as upper-case C5LS and still finds the stored c5ls, so the search
		// ignores case.
		p = x(b.post(URL, "act", "search", "helpmark", "C5LS", "thuflag", "L"));
		assertTrue(p.contains("<dd id=\"flag\">search</dd>") && p.contains("<count>1</count>") && p.contains("<goonum>C50001</goonum>"));
	}

	@Test
	public void goodsInUseAreNotDeleted() throws Exception {
		Browser b = admin();
		add(b, "C5D1", "c5 used", "c5d");
		add(b, "C5D2", "c5 free", "c5d");
		// An order line that references C5D1 marks that goods as in use.
		sql("insert into tbj_salordgoo (c_ordnum, c_goocod, c_dlvdat) values ('C5ORD', 'C5D1', '2026-01-01')");
		// Both codes are ticked, and the page reports result true, yet both rows remain
		// afterwards. With one code in use, the free C5D2 is kept as well.
		String p = b.post(URL, "act", "doDel", "root", "C5", "clsnum", "C5", "clsnam", "c5类", "thuflag", "L", "ichSubject", new String[] { "C5D2", "C5D1" });
		assertTrue(p.contains("<dd id=\"result\">true</dd>"));
		assertEquals("2", one("select count(*) from ta_goocod where c_goonum like 'C5D_'"));
		sql("delete from tbj_salordgoo where c_goocod='C5D1'");
		// The codes can also come as a comma list; the empty entries between the commas do not
		// stop C5D1 and C5D2 from being deleted. Because helpmark is given, the answer is the
		// search view of c5d, which now finds nothing, instead of a result flag.
		p = x(b.post(URL, "act", "doDel", "root", "C5", "thuflag", "L", "goonums", "C5D1,,,C5D2", "helpmark", "c5d"));
		assertFalse(p.contains("<dd id=\"result\">"));
		assertTrue(p.contains("<dd id=\"flag\">search</dd>") && p.contains("<count>0</count>"));
		assertEquals("0", one("select count(*) from ta_goocod where c_goonum like 'C5D_'"));
	}

	@Test
	public void selectionGridCarriesTheColumnsAsked() throws Exception {
		Browser b = admin();
		add(b, "C5S1", "c5 grid", "c5grid");
		// Five units of stock in warehouse W01 supply the stock cell of the grid.
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_basqty) values ('W01', 'C5S1', 5)");
		// purchase price and stock, no sale price: status 2
		String p = b.post(URL, "act", "select", "hlpmrk", "c5grid", "controlflag", "Y", "inpriceflg", "Y", "outpriceflg", "N", "stockflg", "Y");
		assertTrue(p.contains("<row id=\"C5S1\">"));
		// Splitting on "<cell>" leaves one more piece than there are cells, hence the minus one.
		// With purchase price and stock asked for, the row has 8 cells; the expected order shows
		// the purchase price 2.0000 followed by the stock 5.0000.
		assertEquals(8, p.split("<cell>").length - 1);
		assertTrue(p.contains("<cell>c5 grid</cell>\n<cell>个</cell>\n<cell></cell>\n<cell>2.0000</cell>\n<cell>5.0000</cell>\n<cell>C5</cell>\n<cell>0</cell>"));
		// none of them, and no purchase price without the control flag
		p = b.post(URL, "act", "select", "hlpmrk", "c5grid", "inpriceflg", "N", "outpriceflg", "N", "stockflg", "N");
		// With every flag set to N the row drops to 6 cells.
		assertEquals(6, p.split("<cell>").length - 1);
		// inpriceflg Y is sent without controlflag, so the purchase-price cell stays empty. The
		// sale price 3.0000 follows it, and since stock is not asked for, the class C5 comes
		// straight after.
		p = b.post(URL, "act", "select", "clsnum", "C5", "hlpmrk", "c5grid", "inpriceflg", "Y", "outpriceflg", "Y", "stockflg", "N");
		assertTrue(p.contains("<cell></cell>\n<cell></cell>\n<cell>3.0000</cell>\n<cell>C5</cell>"));
	}

	@Test
	public void unitsClassesAndStaffForTheOtherScreens() throws Exception {
		startWebApp();
		CodSetSes cod = ((CodSetSesHome) new InitialContext().lookup("CodSetSes")).create();
		sql("insert into ta_goocod (c_goonum, c_clsnum, c_goonam, c_basunt) values ('C5U1', 'C5U', 'c5 box', '个')");
		// Two extra units with rates 12 and 0.5 are added next to the base unit, which has no
		// ta_goount row yet.
		sql("insert into ta_goount (c_goonum, c_unt, c_declen, c_untrat) values ('C5U1', '箱', 0, 12), ('C5U1', '千克', 2, 0.5)");
		// by rate; the base unit with rate 1 when ta_goount has no row for it
		assertEquals("千克,2,0.5;个,0,1;箱,0,12", cod.getGooCodUntStr("C5U1"));
		sql("insert into ta_goount (c_goonum, c_unt, c_declen, c_untrat) values ('C5U1', '个', 0, 1)");
		// With an explicit rate-1 row for the base unit, the string is unchanged; the base unit is
		// not listed twice.
		assertEquals("千克,2,0.5;个,0,1;箱,0,12", cod.getGooCodUntStr("C5U1"));
		sql("insert into ta_goocls (c_clsnum, c_clsnam) values ('C5U', 'c5单位类')");
		assertTrue(cod.getAllGooClsNumAndNam().asXML().contains("<row><clsnum>C5U</clsnum><clsnam>c5单位类</clsnam></row>"));
		// The admin user of the DBA set maps to staff number S0001 together with the stored
		// display name.
		assertEquals("[S0001, 管理员]", cod.getStfnumByUsrId("DBA", "admin").toString());
		GesManSes ges = ((GesManSesHome) new InitialContext().lookup("GesManSes")).create();
		// getAllStfcod returns a collection; it is copied into a list so that its first element
		// can be read, which is S0001.
		assertEquals("S0001", new java.util.ArrayList(ges.getAllStfcod("DBA")).get(0));
	}
}
