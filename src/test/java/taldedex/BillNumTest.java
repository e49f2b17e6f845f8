/*
 * Tests BillNum.getBillNumSe and MailBillNum.getBillNum against ts_codingrule rows that each test
 * inserts through WebCase.sql. Each getBillNumSe call returns a two-item list: the row's
 * c_genmode, then the number. The tests also read back c_maxdate and c_maxnum to check what a call
 * stores for the next one.
 */
package taldedex;

import static org.junit.Assert.assertEquals;

import common.WebCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** H4: the next bill number from ts_codingrule. */
public class BillNumTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	@Test
	public void twoBillNumbersInARow() throws Exception {
		sql("insert into ts_codingrule (c_type, c_genmode, c_rule, c_length, c_prefix, c_yearlength) values ('BN13D', 'A', 'D', 3, 'FC', 2)");
		// With rule 'D', c_yearlength 2 and c_length 3, the number is the prefix, the date as
		// yyMMdd and a three-digit counter, such as "FC" + day + "001".
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals(List.of("A", "FC" + day + "001"), BillNum.getBillNumSe("BN13D"));
		assertEquals(List.of("A", "FC" + day + "002"), BillNum.getBillNumSe("BN13D"));
		// The stored c_maxnum leaves out the prefix: day + "002", with c_maxdate set to today.
		assertEquals(List.of(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day + "002"),
				sql("select c_maxdate::date::text, c_maxnum from ts_codingrule where c_type='BN13D'").get(0));
	}

	@Test
	public void rulesAndModes() throws Exception {
		// a numbering of yesterday starts again at 1; a running number goes on from c_maxnum
		sql("insert into ts_codingrule (c_type, c_genmode, c_rule, c_maxdate, c_maxnum, c_length, c_yearlength, c_prefix)"
				+ " values ('BN13Y', 'A', 'D', localtimestamp - interval '1 day', '261231007', 3, 4, ''),"
				+ " ('BN13I', 'A', 'I', null, '0041', 4, null, null), ('BN13P', 'A', 'I', null, '7', 3, null, 'P')");
		sql("insert into ts_codingrule (c_type, c_genmode, c_prefix) values ('BN13H', 'H', 'HX'), ('BN13Z', 'Z', '')");
		// c_yearlength 4 gives a yyyyMMdd date, and a c_maxdate of yesterday restarts the counter
		// at 001 although c_maxnum ends in 007.
		assertEquals(List.of("A", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "001"), BillNum.getBillNumSe("BN13Y"));
		// Rule 'I' adds one to c_maxnum and pads it to c_length: "0041" becomes "0042".
		assertEquals(List.of("A", "0042"), BillNum.getBillNumSe("BN13I"));
		assertEquals(List.of("A", "0043"), BillNum.getBillNumSe("BN13I"));
		// c_maxnum "7" becomes 8, padded to three digits and led by prefix "P".
		assertEquals(List.of("A", "P008"), BillNum.getBillNumSe("BN13P"));
		assertEquals(List.of("A", "P009"), BillNum.getBillNumSe("BN13P"));
		// hand-made and no numbers are not counted
		assertEquals(List.of("H", "HX"), BillNum.getBillNumSe("BN13H"));
		// A type with no row gives mode "H" and an empty number.
		assertEquals(List.of("H", ""), BillNum.getBillNumSe("BN13none"));
		assertEquals(List.of("Z", "1"), BillNum.getBillNumSe("BN13Z"));
	}

	@Test
	public void mailIdsInARow() throws Exception {
		// substring(1) drops the leading letter, so a result of "A5" gives n = 5 and the next id
		// expected is "A6".
		int n = Integer.parseInt(MailBillNum.getBillNum("").substring(1));
		assertEquals("A" + (n + 1), MailBillNum.getBillNum("DBA"));
		assertEquals(String.valueOf(n + 1), sql("select c_maxnum from ts_codingrule where c_type='MailId'").get(0).get(0));
	}
}
