/*
 * Regions in ta_regcod are added, listed, updated and deleted through /dradetia/a0305 by an admin
 * browser. Each region keeps an inner code built from its parent's inner code, and the tests check
 * how that code and the leaf mark c_endlbl follow when regions are added, moved or deleted.
 */
package dradetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** P3: regions (a0305). */
public class A0305Test extends StaffCase {

	@Test
	public void addWithParentAndDuplicateChecks() throws Exception {
		Browser b = admin();
		// An empty "sel" makes a top-level region with an empty c_regmotnum. Its new inner code is
		// echoed back as reginnum.
		String page = b.post("/dradetia/a0305", "act", "doAdd", "dc_id", "T4R", "dc_name", "t4华南", "sel", "");
		assertEquals("/module/a0305.jsp", view(page));
		String innum = one("select c_reginnum from ta_regcod where c_regnum = 'T4R'");
		assertEquals(innum, dd(page, "reginnum"));
		// A child's inner code is its parent's plus 0001, and the next sibling's is plus 0002.
		assertEquals(innum + "0001", dd(b.post("/dradetia/a0305", "act", "doAdd", "dc_id", "T4R1", "dc_name", "t4广东", "sel", "T4R"), "reginnum"));
		b.post("/dradetia/a0305", "act", "doAdd", "dc_id", "T4R2", "dc_name", "t4广西", "sel", "T4R");

		// the parent must exist (case counts), the code must be new
		page = b.post("/dradetia/a0305", "act", "doAdd", "dc_id", "T4R3", "dc_name", "x", "sel", "t4r");
		assertTrue(dd(page, "motnumExist").contains("母码不存在"));
		page = b.post("/dradetia/a0305", "act", "doAdd", "dc_id", "T4R1", "dc_name", "x", "sel", "");
		assertTrue(dd(page, "msg").contains("已经存在"));
		// The parent T4R has c_endlbl N and its two children, which are leaves, have Y.
		assertEquals("[[T4R, t4华南, , N], [T4R1, t4广东, T4R, Y], [T4R2, t4广西, T4R, Y]]",
				sql("select c_regnum, c_regnam, c_regmotnum, c_endlbl from ta_regcod where c_regnum like 'T4R%' order by 1").toString());

		// the region and its sub-regions by inner code, two a page
		String xml = dd(b.get("/dradetia/a0305?dptcod=" + innum + "&myPageCount=2&myPageIndex=2"), "XMLDAT");
		assertTrue(xml.contains("<count>3</count>"));
		assertTrue(xml.contains("<regnum>T4R2</regnum><regnam>t4广西</regnam><regmotnum>T4R</regmotnum><reginnum>" + innum + "0002</reginnum>"));
		assertFalse(xml.contains("T4R1"));
		// toAdd lists existing regions to choose a parent from.
		assertTrue(dd(b.get("/dradetia/a0305?act=toAdd"), "XMLDAT").contains("<regnum>T4R1</regnum><regnumnam>t4广东</regnumnam>"));
	}

	@Test
	public void updateAndDelete() throws Exception {
		sql("insert into ta_regcod (c_regnum, c_regnam, c_regmotnum, c_endlbl) values ('T4U', 'x', '', 'N'), ('T4U1', 'y', 'T4U', 'N'), ('T4U11', 'z', 'T4U1', 'Y')");
		Browser b = admin();
		String xml = dd(b.get("/dradetia/a0305?act=toUpd&regnum=T4U1"), "XMLDAT");
		assertTrue(xml.contains("<regmotnum>T4U</regmotnum>"));
		assertTrue(xml.contains("<row><own_regnum>T4U</own_regnum><own_regnumnam>x</own_regnumnam>"));

		// An unknown parent is refused, and T4U1 keeps its code, since the next update still finds
		// it by old_id.
		assertTrue(dd(b.post("/dradetia/a0305", "act", "doUpd", "old_id", "T4U1", "dc_id", "T4V1", "dc_name", "y2", "sel", "nothere"), "motnumExist").contains("母码不存在"));
		// new code and no parent: its sub-region follows, the old parent becomes a leaf
		b.post("/dradetia/a0305", "act", "doUpd", "old_id", "T4U1", "dc_id", "T4V1", "dc_name", "y2", "sel", "");
		// T4U has lost its only child and becomes a leaf (Y). T4V1 keeps N because T4U11 now
		// points to it.
		assertEquals("[[T4U, , Y], [T4U11, T4V1, Y], [T4V1, , N]]",
				sql("select c_regnum, c_regmotnum, c_endlbl from ta_regcod where c_regnum in ('T4U', 'T4U11', 'T4V1') order by 1").toString());
		// T4U11's inner code is rebuilt as T4V1's inner code plus 0001.
		assertEquals(one("select c_reginnum || '0001' from ta_regcod where c_regnum = 'T4V1'"), one("select c_reginnum from ta_regcod where c_regnum = 'T4U11'"));

		// the first has no sub-region left and goes, the second has one and stays
		String page = b.post("/dradetia/a0305", "act", "doDel", "ichSubject", new String[] { "T4U", "T4V1" }, "itemcode", "item0001");
		assertEquals("N", dd(page, "flag"));
		assertEquals("0001", dd(page, "regmotinnum"));
		// With the child listed first, both are deleted and the flag is Y.
		assertEquals("Y", dd(b.post("/dradetia/a0305", "act", "doDel", "ichSubject", new String[] { "T4U11", "T4V1" }), "flag"));
		assertEquals("0", one("select count(*) from ta_regcod where c_regnum in ('T4U', 'T4V1', 'T4U11')"));
	}
}
