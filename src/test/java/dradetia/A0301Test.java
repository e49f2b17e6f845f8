/*
 * An admin browser drives /dradetia/a0301 with act values doAdd, toMan, toUpd, doUpd and doDel.
 * Each case is checked through the forwarded view, values read with dd, and the rows left in
 * ta_dptcod. Deletion is checked in the order the codes are given and stops at the first
 * department in use.
 */
package dradetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** P1: departments (a0301). */
public class A0301Test extends StaffCase {

	@Test
	public void listAddUpdate() throws Exception {
		Browser b = admin();
		// "sel" names the parent department. Under root 0000 the new code is 0000 followed by four
		// digits, as the next assertions show.
		String page = b.post("/dradetia/a0301", "act", "doAdd", "dptnam", "t4部门甲", "director", "张三", "phone", "123", "sel", "0000");
		assertEquals("/module/a0301_mod.jsp", view(page));
		String parent = one("select c_dptcod from ta_dptcod where c_dptnam = 't4部门甲'");
		assertTrue(parent.matches("0000\\d{4}"));
		// Children take parent+0001, then parent+0002, in insert order. When "mrk" is absent, as
		// in the second post, c_dptmrk is stored as N.
		b.post("/dradetia/a0301", "act", "doAdd", "dptnam", "t4部门甲一", "director", "李四", "phone", "456", "mrk", "Y", "sel", parent);
		b.post("/dradetia/a0301", "act", "doAdd", "dptnam", "t4部门甲二", "director", "", "phone", "", "sel", parent);
		assertEquals("[[" + parent + "0001, t4部门甲一, 李四, 456, Y], [" + parent + "0002, t4部门甲二, , , N]]",
				sql("select c_dptcod, c_dptnam, c_dptdir, c_tel, c_dptmrk from ta_dptcod where c_dptcod like '" + parent + "____' order by 1").toString());

		// the department and its sub-departments, two a page: page 2 holds the third
		String xml = dd(b.get("/dradetia/a0301?act=toMan&dptcod=" + parent + "&myPageCount=2&myPageIndex=2"), "XMLDAT");
		assertTrue(xml.contains("<count>3</count>"));
		assertTrue(xml.contains("<dptnam>t4部门甲二</dptnam>"));
		assertFalse(xml.contains("t4部门甲一"));

		page = b.get("/dradetia/a0301?act=toUpd&dptid=" + parent + "0001");
		assertEquals("/module/a0301_dpt_upd.jsp", view(page));
		assertTrue(dd(page, "XMLDAT").contains("<dptmrk>checked</dptmrk>"));
		// Without dptadminfalg, toUpd forwards to a0301_dpt_upd.jsp; with dptadminfalg=T it
		// forwards to a0301_upd.jsp.
		assertEquals("/module/a0301_upd.jsp", view(b.get("/dradetia/a0301?act=toUpd&dptadminfalg=T&dptid=" + parent + "0002")));

		page = b.post("/dradetia/a0301", "act", "doUpd", "id", parent + "0001", "depart", "t4部门乙", "director", "王五", "phone", "789", "c_mailadmin", "m",
				"c_faxadmin", "f", "clientmanager", "t4经理", "c_faxnnum", "0755");
		assertEquals("/module/a0301.jsp", view(page));
		// This second update, with dptadminfalg=T, changes the name and mark. The asserted row
		// still holds the mail and fax admins, the client manager and the fax number from the
		// first update, so "changed" is not stored.
		b.post("/dradetia/a0301", "act", "doUpd", "dptadminfalg", "T", "id", parent + "0001", "depart", "t4部门丙", "director", "王五", "phone", "789",
				"checkbox", "Y", "clientmanager", "changed");
		assertEquals("[[t4部门丙, 王五, 789, Y, m, f, t4经理, 0755]]", sql("select c_dptnam, c_dptdir, c_tel, c_dptmrk, c_mailadmin, c_faxadmin,"
				+ " c_cltmag, c_faxnum from ta_dptcod where c_dptcod = '" + parent + "0001'").toString());
	}

	@Test
	public void deleteRefusedWhenInUse() throws Exception {
		sql("insert into ta_dptcod (c_dptcod, c_dptnam) values ('T4A1', 'x'), ('T4A10001', 'x'), ('T4A10002', 'x')");
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('T4A01', 'x', 'T4A10002')");
		Browser b = admin();
		// the first deletes, the second has staff: stop there
		String page = b.post("/dradetia/a0301", "act", "doDel", "ichSubject", new String[] { "T4A10001", "T4A10002", "T4A1" }, "dptcod", "T4A1");
		assertEquals("N", dd(page, "flag"));
		assertEquals("T4A10002", dd(page, "strdptcod"));
		assertEquals("[[T4A1], [T4A10002]]", sql("select c_dptcod from ta_dptcod where c_dptcod like 'T4A1%' order by 1").toString());
		// a department with a sub-department stays
		sql("delete from ta_stfcod where c_stfcod = 'T4A01'");
		// T4A1 alone is refused while T4A10002 exists. Listing the child first lets both go and
		// returns flag Y.
		assertEquals("N", dd(b.post("/dradetia/a0301", "act", "doDel", "ichSubject", "T4A1"), "flag"));
		assertEquals("Y", dd(b.post("/dradetia/a0301", "act", "doDel", "ichSubject", new String[] { "T4A10002", "T4A1" }), "flag"));
		assertEquals("0", one("select count(*) from ta_dptcod where c_dptcod like 'T4A1%'"));
	}
}
