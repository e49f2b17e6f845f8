/*
 * Exercises the pop-up pickers for customers, suppliers and stocked goods, plus the ticket print
 * settings, through the admin Browser. Each test first inserts its own rows, then posts doMan with
 * filters and matches the page text; pages passed through x are matched on plain tags. The
 * customer picker also records received faxes and mails, and those side effects are checked in
 * tba_gescod and tba_gestrk.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** C6 pickers gescodsel_rgt, splcodsel_rgt, gooinvsel_rgt; C7 ticket print settings tktprtset. */
public class PubselTest extends CodCase {

	@Test
	public void customerPickerByStaffAndAttachingFaxAndMail() throws Exception {
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_reg, c_hlpmrk, c_tratel, c_eml) values"
				+ " ('C6G1', 'c6甲公司', 'C6R', 'c6jgs', '021-1', ''), ('C6G2', 'c6乙公司', 'C6R', 'c6ygs', '', 'y@c6.cn')");
		// S0001 currently looks after C6G1 (history mark Y), and C6G2 is linked to S0001 with
		// history mark N.
		sql("insert into tba_usrges (c_stfnum, c_gesnum, c_gesnam, c_hismrk) values ('S0001', 'C6G1', 'c6甲公司', 'Y'), ('S0001', 'C6G2', '', 'N')");
		Browser b = admin();
		assertTrue(b.get("/belvemex/gescodsel_rgt").contains("/pubsel/gescodsel_rgt.jsp"));
		// without the watalltrk group: only the customers the staff looks after now
		String p = x(b.post("/belvemex/gescodsel_rgt", "act", "doMan", "hlpmrk", "C6", "stfcod", "S0001"));
		assertTrue(p.contains("<gesnum>C6G1</gesnum><gesnam>c6甲公司</gesnam>") && !p.contains("C6G2"));
		// S0002 looks after no customer in region C6R, so the picker answers with an empty ent
		// element.
		assertTrue(x(b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0002")).contains("<ent/>"));
		// Membership in watalltrk lists the region's customers whatever the staff is; it is
		// granted for one request only and then removed.
		sql("insert into ts_prmgrpdtl values ('watalltrk', 'U', 'admin')");
		p = x(b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0002"));
		sql("delete from ts_prmgrpdtl where c_prmgrpid = 'watalltrk'");
		assertTrue(p.contains("C6G1") && p.contains("C6G2"));

		// a received fax and a mail given to customers
		p = b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "flag", "fax", "id", "7", "faxnumber", "021-9",
				"gesnumber", "C6G1", "excuteFlag", "Y");
		// With flag fax, the page echoes the fax number back.
		assertTrue(p.contains("<dd id=\"faxnumber\">021-9</dd>"));
		b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "id", "8", "faxnumber", "021-9", "gesnumber", "C6G1",
				"excuteFlag", "Y");
		b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "id", "9", "faxnumber", "021-1", "gesnumber", "C6G1",
				"excuteFlag", "Y");
		// The third fax came from 021-1, which is C6G1's stored phone number, and it leaves c_ex5
		// at 021-9, the number set by the earlier faxes.
		assertEquals("021-9", one("select c_ex5 from tba_gescod where c_gesnum='C6G1'"));
		// Every fax adds a tracking row whose type F is followed by the posted id: F7, F8 and F9.
		assertEquals("F7 F8 F9", one("select string_agg(c_trktyp||c_trkid, ' ' order by c_trkid) from tba_gestrk where c_gesnum='C6G1'"));
		b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "id", "m1", "mailfrom", "a@c6.cn", "gesnumber", "C6G1",
				"all", "Y", "strate", "2026-11-30 08:00:00", "excuteFlag", "Y");
		b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "id", "m2", "mailfrom", "b@c6.cn", "gesnumber", "C6G2",
				"all", "Y", "strate", "", "excuteFlag", "Y");
		b.post("/belvemex/gescodsel_rgt", "act", "doMan", "reg", "C6R", "stfcod", "S0001", "id", "m3", "mailfrom", "c@c6.cn", "gesnumber", "C6G2",
				"all", "N", "excuteFlag", "Y");
		assertEquals("a@c6.cn|", one("select c_eml||'|'||coalesce(c_gesothereml,'') from tba_gescod where c_gesnum='C6G1'"));
		assertEquals("y@c6.cn|b@c6.cn", one("select c_eml||'|'||c_gesothereml from tba_gescod where c_gesnum='C6G2'"));
		// strate becomes the tracking date of mail m1.
		assertEquals("2026-11-30 08:00:00|a@c6.cn", one("select c_trkdat||'|'||c_from from tba_gestrk where c_trkid='m1'"));
		// Mail m3, posted with all N, still records one tracking row, and C6G2's addresses stay as
		// checked above.
		assertEquals("1", one("select count(*) from tba_gestrk where c_trkid='m3'"));
	}

	@Test
	public void supplierPickerByHelpMarkOrRegion() throws Exception {
		sql("insert into tba_splcod (c_splnum, c_splnam, c_reg, c_hlpmrk) values ('C6P1', 'c6供应商', 'C6S', 'c6gys'), ('C6P2', 'c6其它', 'C6T', 'c6qt')");
		Browser b = admin();
		assertTrue(b.get("/belvemex/splcodsel_rgt").contains("/pubsel/splcodsel_rgt.jsp"));
		// The upper-case help mark GYS finds the stored c6gys, so matching ignores case.
		String p = x(b.post("/belvemex/splcodsel_rgt", "act", "doMan", "hlpmrk", "GYS"));
		assertTrue(p.contains("<splnum>C6P1</splnum><splnam>c6供应商</splnam>") && !p.contains("C6P2"));
		// With a region given, C6P2 is listed even though its help mark lacks GYS, and C6P1 from
		// region C6S is left out.
		p = x(b.post("/belvemex/splcodsel_rgt", "act", "doMan", "hlpmrk", "GYS", "reg", "C6T"));
		assertTrue(p.contains("C6P2") && !p.contains("C6P1"));
	}

	@Test
	public void stockPickerOfTheUsersWarehouse() throws Exception {
		sql("insert into ta_goocls (c_clsnum, c_clsnam, c_clslbl) values ('C6A', 'c6原料', 'M'), ('C6B', 'c6成品', 'F')");
		sql("insert into ta_goocod (c_goonum, c_clsnum, c_goonam, c_hlpmrk) values ('C6M1', 'C6A', 'c6钢板', 'c6gb'), ('C6F1', 'C6B', 'c6钢柜', 'c6gg')");
		sql("insert into tbg_nowinv (c_wahnum, c_goonum, c_goonam, c_clsnum, c_basqty) values ('W01', 'C6M1', 'c6钢板', 'C6A', 3),"
				+ " ('W01', 'C6F1', 'c6钢柜', 'C6B', 4), ('C6W', 'C6M1', 'c6钢板', 'C6A', 9)");
		Browser b = admin();
		// A plain get, before any search, answers with a single empty row.
		assertTrue(x(b.get("/belvemex/gooinvsel_rgt")).contains("<ent><row/></ent>"));
		String p = x(b.post("/belvemex/gooinvsel_rgt", "act", "doMan", "hlpmrk", "C6G"));
		assertTrue(p.contains("/pubsel/gooinvsel_rgt.jsp") && p.contains("<goonum>C6F1</goonum>") && p.contains("<goonum>C6M1</goonum>"));
		// Only warehouse W01 rows are listed; the 9 units of C6M1 held in warehouse C6W do not
		// appear.
		assertFalse(p.contains("<basqty>9"));
		// clslbl F keeps only goods whose class carries label F, which here is C6F1.
		p = x(b.post("/belvemex/gooinvsel_rgt", "act", "doMan", "hlpmrk", "c6g", "clslbl", "F"));
		assertTrue(p.contains("C6F1") && !p.contains("C6M1"));
		p = x(b.post("/belvemex/gooinvsel_rgt", "act", "doMan", "clsnum", "C6A"));
		assertTrue(p.contains("<goonum>C6M1</goonum><goonam>c6钢板</goonam>") && p.contains("<basqty>3.0000</basqty>") && !p.contains("C6F1"));
		// doMan with no filter at all answers with the same empty row as the first get.
		assertTrue(x(b.post("/belvemex/gooinvsel_rgt", "act", "doMan")).contains("<ent><row/></ent>"));
	}

	@Test
	public void ticketPrintSettingsListAndEdit() throws Exception {
		// A nest mark of T is shown as checked in the update form.
		sql("insert into ts_tktprtset values ('C7', 'c7票据', '5', 'c7.xml', 'T', '4')");
		Browser b = admin();
		String p = x(b.get("/belvemex/tktprtset?act=toMan"));
		assertTrue(p.contains("/ep/tktprtset.jsp") && p.contains("<tktnum>C7</tktnum><tktnam>c7票据</tktnam>"));
		p = x(b.get("/belvemex/tktprtset?act=toUpd&tktnum=C7"));
		assertTrue(p.contains("/ep/tktprtset_upd.jsp") && p.contains("<nstmrk>checked</nstmrk>"));
		// No nest mark is posted, so the stored mark becomes F, and the update form then shows it
		// empty.
		p = x(b.post("/belvemex/tktprtset", "act", "doUpd", "tktnum", "C7", "tktnam", "c7bill", "tktrow", "6", "tktmod", "m.xml", "rowcol", "3"));
		assertTrue(p.contains("/ep/tktprtset.jsp") && p.contains("<tktnam>c7bill</tktnam><tktrow>6</tktrow><tktmod>m.xml</tktmod><nstmrk>F</nstmrk>"));
		assertTrue(x(b.get("/belvemex/tktprtset?act=toUpd&tktnum=C7")).contains("<nstmrk></nstmrk>"));
	}
}
