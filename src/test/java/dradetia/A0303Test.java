/*
 * One admin browser works the department tree through a0303_lft and department staff through
 * a0303_rgt. Each page is checked by its forwarded view and dd values, and writes are checked
 * against ta_dptcod, ta_stfcod and ts_usr. The delete cases set up blocking rows first and remove
 * them afterwards, so the same delete runs once refused and once accepted.
 */
package dradetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** P2: the department tree (a0303, a0303_lft) and the staff of a department (a0303_rgt). */
public class A0303Test extends StaffCase {

	@Test
	public void treeNodes() throws Exception {
		Browser b = admin();
		String page = b.get("/dradetia/a0303");
		assertEquals("/module/a0303.jsp", view(page));
		// The root 0000, named 本公司, is expected in the base data.
		assertTrue(dd(page, "XMLDAT").contains("<row><dptcod>0000</dptcod><dptnam>本公司</dptnam></row>"));

		// Creating under 0000 returns the new node's code in CURFOCUS as 0000 plus four digits. A
		// first child of a fresh node gets node+0001.
		page = b.post("/dradetia/a0303_lft", "act", "create", "root", "0000");
		assertEquals("/module/a0303_ifrlft.jsp", view(page));
		String node = dd(page, "CURFOCUS");
		assertTrue(node.matches("0000\\d{4}"));
		assertEquals(node, dd(b.post("/dradetia/a0303_lft", "act", "save", "root", node, "changevalue", "t4节点"), "CURFOCUS"));
		String child = dd(b.post("/dradetia/a0303_lft", "act", "create", "root", node), "CURFOCUS");
		assertEquals(node + "0001", child);
		assertTrue(dd(b.get("/dradetia/a0303_lft"), "XMLDAT").contains("<dptcod>" + node + "</dptcod><dptnam>t4节点</dptnam>"));

		// refused: the root, a node with children, a node with staff
		assertEquals("true", dd(b.post("/dradetia/a0303_lft", "act", "del", "root", "0000"), "result"));
		assertEquals("true", dd(b.post("/dradetia/a0303_lft", "act", "del", "root", node), "result"));
		// Staff in the child block its deletion; removing that staff row lets it go.
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('T4T01', 'x', '" + child + "')");
		assertEquals("true", dd(b.post("/dradetia/a0303_lft", "act", "del", "root", child), "result"));
		sql("delete from ta_stfcod where c_stfcod = 'T4T01'");
		assertEquals("false", dd(b.post("/dradetia/a0303_lft", "act", "del", "root", child), "result"));
		// The node is deletable only once its child is gone, so the child must be deleted first.
		assertEquals("false", dd(b.post("/dradetia/a0303_lft", "act", "del", "root", node), "result"));
		assertEquals("0", one("select count(*) from ta_dptcod where c_dptcod like '" + node + "%'"));
	}

	@Test
	public void staffAddUpdateDelete() throws Exception {
		Browser b = admin();
		String page = b.get("/dradetia/a0303_rgt");
		assertEquals("/module/a0303_ifrrgt.jsp", view(page));
		String xml = b.get("/dradetia/a0303_rgt?act=toAdd");
		// toAdd supplies the choice lists for duty, sex, education and nation.
		assertTrue(dd(xml, "XMLDAT").contains("<zw>总经理</zw><zw>部门经理</zw><zw>职员</zw><xb>男</xb><xb>女</xb>"));
		assertTrue(dd(xml, "XMLDAT").contains("<whcd>本科</whcd>") && dd(xml, "XMLDAT").contains("<mz>汉族</mz>"));

		// "checkbox" on stores c_mrk Y and "id2" creates login t4usr1 tied to T4S01. "birthday2"
		// lands in c_jondat and "birthday" in c_birday, as the next assertion shows.
		page = b.post("/dradetia/a0303_rgt", "act", "doAdd", "id", "T4S01", "name", "赵六", "id2", "t4usr1", "dptnum", "00000001", "id3", "440301",
				"statue", "职员", "gender", "女", "nation", "汉族", "knolodge", "本科", "email", "z@x.cn", "phtone", "111", "id4", "139", "address", "深圳",
				"id5", "518000", "birthday2", "2020-03-01", "birthday", "1990-05-06", "checkbox", "on");
		assertEquals("/module/a0303_ifrrgt.jsp", view(page));
		assertEquals("[[赵六, 00000001, 440301, 职员, 女, 汉族, 本科, z@x.cn, 111, 139, 深圳, 518000, 2020-03-01, 1990-05-06, Y]]",
				sql("select c_stfnam, c_dptnum, c_idcard, c_dut, c_sex, c_nat, c_kng, c_eml, c_tel, c_mbl, c_add, c_pstcod, c_jondat, c_birday, c_mrk"
						+ " from ta_stfcod where c_stfcod = 'T4S01'").toString());
		assertEquals("[[赵六, T4S01]]", sql("select c_name, c_stfnum from ts_usr where c_id = 't4usr1'").toString());

		// all staff (no department chosen yet), one a page
		xml = dd(b.get("/dradetia/a0303_rgt?myPageCount=1&myPageIndex=1"), "XMLDAT_RGT");
		// With no department chosen, the count equals every staff row that has a department.
		assertTrue(xml.contains("<count>" + one("select count(*) from ta_stfcod where c_dptnum is not null") + "</count>"));

		// Sets a known password so the update below can be shown to keep it.
		sql("update ts_usr set c_pwd = md5('pw1') where c_id = 't4usr1'");
		xml = dd(b.get("/dradetia/a0303_rgt?act=toUpd&dpt=T4S01"), "XMLDAT");
		// own_ tags hold the staff member's own value, and oth_sex holds the other choice.
		for (String s : new String[] { "<c_mrk>checked</c_mrk>", "<c_usrid>t4usr1</c_usrid>", "<sex><oth_sex>男</oth_sex><own_sex>女</own_sex></sex>",
				"<own_zw>职员</own_zw>", "<own_kng>本科</own_kng>", "<own_nat>汉族</own_nat>" })
			assertTrue(s, xml.contains(s));

		// the update keeps the user's password
		page = b.post("/dradetia/a0303_rgt", "act", "doUpd", "id", "T4S01", "name", "赵七", "id2", "t4usr1", "dptnum", "00000002", "id3", "", "statue",
				"职员", "gender", "男", "nation", "汉族", "knolodge", "本科", "email", "", "phtone", "", "id4", "", "address", "", "id5", "", "birthday2",
				"2020-03-01", "birthday", "1990-05-06");
		// Without "checkbox", c_mrk becomes N. Department 00000002 is shown with its base-data
		// name 采购部.
		assertTrue(dd(page, "XMLDAT_RGT").contains("<stfcod>T4S01</stfcod><stfnam>赵七</stfnam><dptnum>00000002</dptnum><dptnam>采购部</dptnam>"));
		assertEquals("[[赵七, 男, N]]", sql("select c_stfnam, c_sex, c_mrk from ta_stfcod where c_stfcod = 'T4S01'").toString());
		assertEquals("赵七", one("select c_name from ts_usr where c_id = 't4usr1' and c_pwd = md5('pw1')"));
		// A 302 on logging in with pw1 confirms the password survived the update.
		assertEquals(302, new Browser().login("t4usr1", "pw1").status);

		// refused while salary or workday records name the staff
		sql("insert into tbc_salary (c_stfcod, c_salmon, c_amt) values ('T4S01', '2026-01', 100)");
		// "true" again means refused: a salary record naming T4S01 blocks the delete, and so does
		// a workday record below.
		assertEquals("true", dd(b.post("/dradetia/a0303_rgt", "act", "doDel", "ichSubject", "T4S01"), "result"));
		sql("delete from tbc_salary where c_stfcod = 'T4S01'");
		sql("insert into tbc_workday (c_stfcod, c_wrkdat, c_hours) values ('T4S01', '2026-01-05', 8)");
		assertEquals("true", dd(b.post("/dradetia/a0303_rgt", "act", "doDel", "ichSubject", "T4S01"), "result"));
		sql("delete from tbc_workday where c_stfcod = 'T4S01'");
		// With nothing naming the staff member, the delete removes both the ta_stfcod row and the
		// ts_usr login.
		b.post("/dradetia/a0303_rgt", "act", "doDel", "ichSubject", "T4S01");
		assertEquals("0", one("select (select count(*) from ta_stfcod where c_stfcod = 'T4S01') + (select count(*) from ts_usr where c_id = 't4usr1')"));
	}
}
