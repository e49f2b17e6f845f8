/*
 * Checks the department, region and staff pickers that an admin browser sees. It also checks
 * fax-number and mailbox assignment through stfcodsel_rgt. The last test calls the DradeTiaSes
 * session bean, found through JNDI, for the departments a client manager runs and the staff in
 * them.
 */
package dradetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import javax.naming.InitialContext;

import org.junit.Test;

/** P4: the pickers of departments, regions and staff; giving a fax number or a mailbox to staff. */
public class PickerTest extends StaffCase {

	@Test
	public void departmentRegionAndStaffPickers() throws Exception {
		sql("insert into ta_regcod (c_regnum, c_regnam, c_regmotnum, c_reginnum) values ('T4P', 't4华北', '', '9901')");
		sql("insert into ta_dptcod (c_dptcod, c_dptnam) values ('000000029901', 't4采购一组')");
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('T4P01', '钱八', '00000002'), ('T4P02', '孙九', '000000029901')");
		Browser b = admin();
		// Both the department and staff pickers carry the department tree, including base-data
		// department 00000002.
		for (String sel : new String[] { "dptcodsel", "stfcodsel" }) {
			String page = b.get("/dradetia/" + sel);
			assertEquals("/pubsel/" + sel + ".jsp", view(page));
			assertTrue(dd(page, "XMLDAT").contains("<dptcod>00000002</dptcod><dptnam>采购部</dptnam>"));
		}
		String page = b.get("/dradetia/regcodsel");
		assertEquals("/pubsel/regcodsel.jsp", view(page));
		assertTrue(dd(page, "XMLDAT").contains("<row><regnum>T4P</regnum><regnumnam>t4华北</regnumnam><reginnum>9901</reginnum></row>"));
		// The region picker carries regions only and no departments.
		assertFalse(dd(page, "XMLDAT").contains("<dptcod>"));

		// staff of a department and its sub-departments; by help mark: code start or name
		String xml = dd(b.get("/dradetia/stfcodsel_rgt?root=00000002"), "XMLDAT");
		assertTrue(xml.contains("<row><Stfnum>T4P01</Stfnum><Stfnam>钱八</Stfnam><dptnum>00000002</dptnum></row>"));
		assertTrue(xml.contains("<Stfnum>T4P02</Stfnum>"));
		xml = dd(b.get("/dradetia/stfcodsel_rgt?root=000000029901"), "XMLDAT");
		assertFalse(xml.contains("T4P01"));
		// Help mark t4p0 matches the start of code T4P01 despite the lower case.
		assertTrue(dd(b.get("/dradetia/stfcodsel_rgt?hlpmrk=t4p0"), "XMLDAT").contains("<Stfnum>T4P01</Stfnum>"));
		assertEquals("/pubsel/stfcodsel_rgt.jsp", view(b.get("/dradetia/stfcodsel_rgt")));
	}

	@Test
	public void faxNumberAndMailboxGivenToStaff() throws Exception {
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('T4F01', 'x', '00000001')");
		sql("insert into ts_usr (c_id, c_name, c_stfnum) values ('t4fax', 'x', 'T4F01')");
		Browser b = admin();
		// With excuteFlag=Y the number is assigned to the staff member's login and echoed back in
		// faxnumber.
		String page = b.get("/dradetia/stfcodsel_rgt?root=00000001&stfnumber=T4F01&faxnumber=0755-9901&faxno=7&all=N&excuteFlag=Y");
		assertEquals("0755-9901", dd(page, "faxnumber"));
		// Repeating the same number, and sending 0755-9902 without excuteFlag, leave a single
		// ts_faxusr row for t4fax.
		b.get("/dradetia/stfcodsel_rgt?root=00000001&stfnumber=T4F01&faxnumber=0755-9901&excuteFlag=Y");
		b.get("/dradetia/stfcodsel_rgt?root=00000001&stfnumber=T4F01&faxnumber=0755-9902");
		assertEquals("[[t4fax]]", sql("select c_usr from ts_faxusr where c_faxadd like '0755-990%'").toString());
		assertEquals("Y", one("select c_giveout from ta_stfcod where c_stfcod = 'T4F01'"));

		// The mailbox maps the address to gesmail and to the login tied to T4F01.
		b.get("/dradetia/stfcodsel_rgt?stfnumber=T4F01&mailfrom=t4@ges.cn&gesmail=t4ges&excuteFlag=Y");
		assertEquals("[[t4ges, t4fax]]", sql("select c_gesmail, c_usr from ts_mailusr where c_mailfrom = 't4@ges.cn'").toString());
	}

	@Test
	public void customerQueryRightsByManagedDepartments() throws Exception {
		sql("insert into ta_dptcod (c_dptcod, c_dptnam, c_cltmag) values ('T4M1', 'x', 't4主管'), ('T4M10001', 'x', ''), ('T4M2', 'x', 't4主管')");
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('T4M01', 'x', 'T4M1'), ('T4M02', 'x', 'T4M10001'), ('T4M03', 'x', 'T4M2')");
		DradeTiaSes ses = ((DradeTiaSesHome) new InitialContext().lookup("DradeTiaSes")).create();
		// Returns the codes of departments whose client manager has this name, joined by ";", or
		// an empty string when there are none.
		assertEquals("T4M1;T4M2", ses.getDptCltMag("DBA", "t4主管"));
		assertEquals("", ses.getDptCltMag("DBA", "t4无"));
		// Returns the staff of the listed departments, each quoted and joined by commas.
		assertEquals("'T4M01','T4M02','T4M03'", ses.getStfStrByMoreDptnum("DBA", "T4M1;T4M10001;T4M2"));
		// T4M1 and its sub-department T4M10001 hold two staff between them, and two rows come
		// back.
		assertEquals(2, ses.getPrtStf("DBA", "T4M1").getRootElement().elements("row").size());
	}
}
