/*
 * Web tests for the code-setting pages: a0314 opening, contract articles a0316 with the conartsel
 * picker, warehouses a0318 with deletion refused while referenced, and sales outlets a0420_rgt
 * with their linked warehouses. Each test works as the admin browser, posts an act value naming
 * the step, then checks the view name and data in the returned page or reads the database through
 * one and sql.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** C1-C4: a0314, contract articles a0316 with the picker conartsel, warehouses a0318, sales outlets a0420_rgt. */
public class CodSetTest extends CodCase {

	@Test
	public void codePageOpens() throws Exception {
		// Only the view heading is checked, not the page data.
		assertTrue(admin().get("/belvemex/a0314").contains("<h1 id=\"view\">/module/a0314.jsp</h1>"));
	}

	@Test
	public void contractArticlesListAddUpdateDeleteAndPick() throws Exception {
		Browser b = admin();
		// doAdd answers with the list view, which must show the new article.
		String p = x(b.post("/belvemex/a0316", "act", "doAdd", "artnam", "c2付款条款", "arttxt", "货到付款", "not", "n"));
		assertTrue(p.contains("/module/a0316.jsp"));
		assertTrue(p.contains("<artnam>c2付款条款</artnam><arttxt>货到付款</arttxt>"));
		// The code is assigned by the server, so it is read back by name for the later steps.
		String artcod = one("select c_artcod from ta_conart where c_artnam='c2付款条款'");
		b.post("/belvemex/a0316", "act", "doAdd", "artnam", "c2交货条款", "arttxt", "t", "not", "");
		b.post("/belvemex/a0316", "act", "doAdd", "artnam", "c2质量条款", "arttxt", "t", "not", "");
		// numbers follow on; page 2 of 2 rows holds the 3rd and 4th article
		assertEquals(Integer.parseInt(artcod) + 2, Integer.parseInt(one("select c_artcod from ta_conart where c_artnam='c2质量条款'")));
		int total = Integer.parseInt(one("select count(*) from ta_conart"));
		p = x(b.post("/belvemex/a0316", "act", "toMan", "myPageCount", "2", "myPageIndex", "2"));
		assertTrue(p.contains("<count>" + total + "</count>"));
		// With two rows per page, page 2 holds rows 3 and 4: total 5 gives 2 rows, total 3 gives
		// 1.
		assertEquals(Math.min(2, total - 2), p.split("<row>").length - 1);
		// A plain GET with no act lists too, with the same count.
		assertTrue(x(b.get("/belvemex/a0316")).contains("<count>" + total + "</count>"));

		p = x(b.post("/belvemex/a0316", "act", "toUpd", "artcod", artcod));
		assertTrue(p.contains("/module/a0316_upd.jsp"));
		assertTrue(p.contains("<artcod>" + artcod + "</artcod><artnam>c2付款条款</artnam>"));
		b.post("/belvemex/a0316", "act", "doUpd", "artcod", artcod, "artnam", "c2预付条款", "arttxt", "预付30%", "not", "x");
		// Concatenating the three columns checks name, text and note in one value.
		assertEquals("c2预付条款|预付30%|x", one("select c_artnam||'|'||c_arttxt||'|'||c_not from ta_conart where c_artcod='" + artcod + "'"));

		p = x(b.get("/belvemex/conartsel?act=toMan"));
		assertTrue(p.contains("/pubsel/conartsel.jsp"));
		// The picker lists the article under its updated name.
		assertTrue(p.contains("<artcod>" + artcod + "</artcod><artnam>c2预付条款</artnam>"));

		// ichSubject carries the codes of the selected rows.
		b.post("/belvemex/a0316", "act", "doDel", "ichSubject", new String[] { artcod });
		assertEquals("0", one("select count(*) from ta_conart where c_artcod='" + artcod + "'"));
	}

	@Test
	public void warehousesListAddUpdateAndDeleteUnlessUsed() throws Exception {
		Browser b = admin();
		// viewman is sent as one code and comes back with a trailing comma.
		String p = x(b.post("/belvemex/a0318", "act", "doAdd", "wahnum", "C3W1", "wahnam", "c3成品仓", "loc", "一楼", "dir", "张三", "tel", "1",
				"viewman", "S0001"));
		assertTrue(p.contains("/module/a0318.jsp"));
		assertTrue(p.contains("<wahnum>C3W1</wahnum><wahnam>c3成品仓</wahnam><loc>一楼</loc><dir>张三</dir><tel>1</tel><viewman>S0001,</viewman>"));
		// Fields left out of the post are not needed for an add.
		b.post("/belvemex/a0318", "act", "doAdd", "wahnum", "C3W2", "wahnam", "c3原料仓");
		p = x(b.post("/belvemex/a0318", "act", "toMan", "myPageCount", "1", "myPageIndex", "1"));
		assertTrue(p.contains("<count>" + one("select count(*) from ta_wahcod") + "</count>"));
		// A page size of 1 yields exactly one row.
		assertEquals(1, p.split("<row>").length - 1);

		p = x(b.post("/belvemex/a0318", "act", "toUpd", "wahnum", "C3W1"));
		assertTrue(p.contains("/module/a0318_upd.jsp") && p.contains("<wahnam>c3成品仓</wahnam>"));
		// Sending empty strings clears the director, phone and viewman.
		b.post("/belvemex/a0318", "act", "doUpd", "wahnum", "C3W1", "wahnam", "c3总仓", "loc", "二楼", "dir", "", "tel", "", "viewman", "");
		assertEquals("c3总仓|二楼|", one("select c_wahnam||'|'||c_loc||'|'||c_viewman from ta_wahcod where c_wahnum='C3W1'"));

		// in use by a transfer (as receiving warehouse): the whole selection is kept
		sql("insert into tbg_movtrfiss (c_movnum, c_recwahnum, c_isswahnum, c_goonum) values ('C3M', 'C3W2', 'W01', 'c3g')");
		// A true result reports the delete refused, and it keeps both rows, even the unused C3W1.
		p = b.post("/belvemex/a0318", "act", "doDel", "ichSubject", new String[] { "C3W1", "C3W2" });
		assertTrue(p.contains("<dd id=\"result\">true</dd>"));
		assertEquals("2", one("select count(*) from ta_wahcod where c_wahnum like 'C3W_'"));
		sql("delete from tbg_movtrfiss where c_recwahnum='C3W2'");
		p = b.post("/belvemex/a0318", "act", "doDel", "ichSubject", new String[] { "C3W1", "C3W2" });
		// Once nothing refers to them, no result element is shown and both rows go.
		assertFalse(p.contains("<dd id=\"result\">"));
		assertEquals("0", one("select count(*) from ta_wahcod where c_wahnum like 'C3W_'"));
	}

	@Test
	public void salesOutletsOfARegionAndTheirWarehouses() throws Exception {
		Browser b = admin();
		assertTrue(b.get("/belvemex/a0420_rgt").contains("/module/a0420_rgt.jsp"));
		String p = b.get("/belvemex/a0420_rgt?act=toAdd");
		// The add form offers the choice 国有 and a condut field.
		assertTrue(p.contains("/module/a0420_rgt_add.jsp") && p.contains("国有") && p.contains("<dd id=\"condut\">"));
		p = b.post("/belvemex/a0420_rgt", "act", "doAdd", "salnam", "c4东门店", "regnum", "C4R", "add", "东门", "tratel", "88", "hlpmrk", "dmd");
		// The response lists the new outlet as name, region and address.
		assertTrue(p.contains("c4东门店, C4R, 东门"));
		String salnum = one("select c_salnum from ta_salcod where c_salnam='c4东门店'");
		// A new outlet starts with c_uselbl 0.
		assertEquals("0", one("select c_uselbl from ta_salcod where c_salnum='" + salnum + "'"));

		p = b.post("/belvemex/a0420_rgt", "act", "toUpd", "salnum", salnum);
		// The update form shows the outlet as a list starting with code, name and region.
		assertTrue(p.contains("/module/a0420_rgt_upd.jsp") && p.contains("[" + salnum + ", c4东门店, C4R"));
		p = b.post("/belvemex/a0420_rgt", "act", "doUpd", "salnum", salnum, "salnam", "c4西门店", "regnum", "C4R", "uselbl", "1");
		assertTrue(p.contains("c4西门店") && !p.contains("c4东门店"));
		// Listing by root=C4R shows the renamed outlet.
		assertTrue(b.get("/belvemex/a0420_rgt?act=toMan&root=C4R").contains("c4西门店"));

		p = b.post("/belvemex/a0420_rgt", "act", "toSalWahSet", "salnum", salnum);
		// The warehouse picker lists the preloaded W01 总仓.
		assertTrue(p.contains("/module/a0420_rgt_wah.jsp") && x(p).contains("<wahnum>W01</wahnum><wahnam>总仓</wahnam>"));
		p = b.post("/belvemex/a0420_rgt", "act", "doWahAdd", "salnum", salnum, "wah", "W01");
		// parsalwah shows the linked warehouses as [number, name] pairs.
		assertTrue(p.contains("<dd id=\"parsalwah\">[[W01, 总仓]]</dd>"));
		p = b.post("/belvemex/a0420_rgt", "act", "dpDelSalWah", "salnum", salnum, "ichSubject", new String[] { "W01" });
		assertTrue(p.contains("<dd id=\"parsalwah\">[]</dd>"));

		// Relinking W01 first lets the last check show that deleting the outlet removes its
		// ta_salwah links too.
		b.post("/belvemex/a0420_rgt", "act", "doWahAdd", "salnum", salnum, "wah", "W01");
		p = b.post("/belvemex/a0420_rgt", "act", "doDel", "root", "C4R", "ichSubject", new String[] { salnum });
		// An empty prtsalcod list means region C4R shows no outlets after the delete.
		assertTrue(p.contains("<dd id=\"prtsalcod\">[]</dd>"));
		assertEquals("0", one("select count(*) from ta_salwah where c_salnum='" + salnum + "'"));
	}
}
