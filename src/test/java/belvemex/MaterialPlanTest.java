/*
 * Checks material demand planning on n0303. A sales order is built with the SalesOrderTest
 * helpers, and the make request expands its lines through the parent-to-child quantities in
 * tbn_matdemmar into plan rows in tbn_matdempla, which plans reads back. The test then checks the
 * production, purchase and goods lists, a second make that replaces the plans, and the empty
 * answers for an order with neither lines nor plans.
 */
package belvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.WebCase;

import org.junit.BeforeClass;
import org.junit.Test;

/** O4: material planning from a sales order (n0303) through the bill of materials. */
public class MaterialPlanTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/**
	 * Gives the order's plan rows sorted by goods code, in the List toString form of sql, so each
	 * expectation is compared as a single string.
	 */
	static String plans(String ordnum) throws Exception {
		return sql("select c_goocod, c_purmrk, c_qty, c_forrecdat, c_goonam, c_opr from tbn_matdempla where c_ordnum='" + ordnum
				+ "' order by c_goocod").toString();
	}

	@Test
	public void makeAndListPlansThroughBillOfMaterials() throws Exception {
		// MP6-A is made of 2 MP6-B and 3 MP6-C; MP6-B of 4 MP6-D; C and D are bought
		sql("insert into tbn_matdemmar (c_motgoocod, c_songoocod, c_qty) values ('MP6-A', 'MP6-B', 2), ('MP6-A', 'MP6-C', 3), ('MP6-B', 'MP6-D', 4)");
		sql("insert into ta_goocod (c_goonum, c_goonam) values ('MP6-B', '钢管MP6-B'), ('MP6-C', '螺栓MP6-C')");
		Browser b = admin();
		SalesOrderTest.addOrder(b, "MP6-O1", "S0001", "100");
		SalesOrderTest.addLine(b, "MP6-O1", "MP6-A", "5", "1");
		SalesOrderTest.addLine(b, "MP6-O1", "MP6-D", "1", "1");

		String page = b.get("/belvemex/n0303?act=toMan&make=yes&ordnum=MP6-O1&userid=admin&index=3");
		assertEquals("/module/n0303.jsp", view(page));
		assertTrue(page.contains("<dd id=\"index\">3</dd>") && SalesOrderTest.has(page, "ordnum", "MP6-O1"));
		// Worked through: 5 of A need 2 × 5 = 10 of B and 3 × 5 = 15 of C, and the 10 of B need 4
		// × 10 = 40 of D; the direct line for 1 D brings D to 41. Purchase mark Y goes to C and D,
		// which have no children.
		assertEquals("[[MP6-A, N, 5.0000, 2026-05-10 08:00:00, 钢板MP6-A, admin], [MP6-B, N, 10.0000, 2026-05-10 08:00:00, 钢管MP6-B, admin],"
				+ " [MP6-C, Y, 15.0000, 2026-05-10 08:00:00, 螺栓MP6-C, admin], [MP6-D, Y, 41.0000, 2026-05-10 08:00:00, 钢板MP6-D, admin]]", plans("MP6-O1"));

		page = b.get("/belvemex/n0303?act=toprdplalst&ordnum=MP6-O1");
		assertEquals("/module/n0303_prdplalst.jsp", view(page));
		assertTrue(SalesOrderTest.has(page, "goocod", "MP6-B") && !SalesOrderTest.has(page, "goocod", "MP6-C"));
		page = b.get("/belvemex/n0303?act=topurplalst&ordnum=MP6-O1");
		assertEquals("/module/n0303_purplalst.jsp", view(page));
		assertTrue(SalesOrderTest.has(page, "goocod", "MP6-C") && !SalesOrderTest.has(page, "goocod", "MP6-B"));
		page = b.get("/belvemex/n0303?act=togoolst&ordnum=MP6-O1");
		assertEquals("/module/n0303_goolst.jsp", view(page));

		// making again replaces the plans; without lines or plans the lists answer nothing
		sql("delete from tbj_salordgoo where c_ordnum='MP6-O1' and c_goocod='MP6-D'");
		b.get("/belvemex/n0303?make=yes&ordnum=MP6-O1&userid=u2");
		// After the direct D line is removed and the plans are made again as u2, D falls to 40,
		// the operator is u2 and the name comes out empty.
		assertTrue(plans("MP6-O1").contains("[MP6-D, Y, 40.0000, 2026-05-10 08:00:00, , u2]"));
		SalesOrderTest.addOrder(b, "MP6-O2", "S0001", "1");
		// Order MP6-O2 has no lines and therefore no plans, and both list requests answer with an
		// empty string.
		assertEquals("", b.get("/belvemex/n0303?act=togoolst&ordnum=MP6-O2"));
		assertEquals("", b.get("/belvemex/n0303?act=topurplalst&ordnum=MP6-O2"));
	}
}
