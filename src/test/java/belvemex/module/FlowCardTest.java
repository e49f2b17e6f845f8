/*
 * Calls FlowCardBean the way its page does, with no HTTP in between, and checks piece-rate flow
 * cards. Each card has a header and process lines, and the tests cover adding, listing, paging,
 * the work definitions, and wage and quantity statistics over a date range. They also cover
 * updating, handling a bad quantity, and deleting. Each test uses its own machine type (FC13A or
 * FC13B), so the listing and count assertions see only that test's cards.
 */
package belvemex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.WebCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** H1: piece-rate flow cards as their page calls FlowCardBean. */
public class FlowCardTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	private static String add(FlowCardBean bean, String machtype, String date, String qty) {
		// Each card gets two process lines, cut by zhang and sew by li; only the first line's
		// quantity varies, and the last array gives 1 for cut and 6 for sew.
		bean.addFlowCard(machtype, "SO13", date, "FC13", "B1", "衬衫", "蓝", "XL", new String[] { "01", "02" },
				new String[] { "cut", "sew" }, new String[] { "zhang", "li" }, new String[] { qty, "3" }, new String[] { "0.5", "2" },
				new String[] { "1", "6" });
		// Returns the first column of the listing's first row, which both tests use as the number
		// of the card just added.
		return ((List) ((ArrayList) bean.getFlowCardAll("%", 10, 1, machtype).get("Record")).get(0)).get(0).toString();
	}

	@Test
	public void addListAndStatistics() throws Exception {
		sql("insert into tba_workdefine values ('FC13A', '02', '缝制', 2), ('FC13A', '01', '裁剪', 0.5)");
		FlowCardBean bean = new FlowCardBean();
		String first = add(bean, "FC13A", "2026-03-01", "2");
		String second = add(bean, "FC13A", "2026-03-05", "4");
		assertTrue(second.compareTo(first) > 0);

		// One row per page, page 2, returns the earlier card, while the count still covers both.
		HashMap all = bean.getFlowCardAll("%", 1, 2, "FC13A");
		assertEquals("2", all.get("allCount"));
		List row = (List) ((List) all.get("Record")).get(0);
		assertEquals(16, row.size());
		assertEquals(List.of(first, "FC13A", "SO13", "2026-03-01", "FC13", "B1", "衬衫", "蓝", "XL"), row.subList(0, 9));
		// Searching by a card number instead of "%" narrows the count to that card.
		assertEquals("1", bean.getFlowCardAll(first, 10, 1, "FC13A").get("allCount"));

		HashMap one = bean.getFlowCardlistnum(second);
		List lines = (List) one.get("Record1");
		assertEquals(2, lines.size());
		assertEquals(8, ((List) lines.get(0)).size());
		assertEquals(List.of("01", "02"), List.of(((List) lines.get(0)).get(1), ((List) lines.get(1)).get(1)));
		// The definitions come back ordered by process code, though 02 was inserted first.
		assertEquals("[[FC13A, 01, 裁剪, 0.5000], [FC13A, 02, 缝制, 2.0000]]", bean.getWorkDefine("FC13A").get("Record").toString());

		// wages per operator and process, quantities per process, in the date range
		assertEquals("[[li, sew, 6.00, 12.00], [zhang, cut, 6.00, 2.00]]",
				bean.getSalaStat("FC13A", "2026-03-01", "2026-03-31").get("Record").toString());
		// Starting on 03-02 leaves out the 03-01 card, so only the second card's 4 cut and 3 sew
		// are counted.
		assertEquals("[[cut, 4.00], [sew, 3.00]]", bean.getqtyStat("%", "2026-03-02", "2026-03-31").get("Record").toString());
	}

	@Test
	public void updateAndDelete() throws Exception {
		FlowCardBean bean = new FlowCardBean();
		String listnum = add(bean, "FC13B", "", "2");
		// update changes the header and the existing lines only (09 is not added)
		bean.updateFlowCard(listnum, "SO13X", "2026-04-01", "FC13X", "B2", "裤子", "黑", "L", new String[] { "01", "09" },
				new String[] { "裁剪", "熨烫" }, new String[] { "王五", "赵六" }, new String[] { "5", "1" }, new String[] { "1", "1" },
				new String[] { "5", "1" });
		// The header row comes first, then the lines by process code: 01 is rewritten, 02 keeps li
		// and 3, and there is no 09 line.
		assertEquals("[[SO13X, 2026-04-01, 裤子], [01, 王五, 5.00], [02, li, 3.00]]",
				sql("select c_ordernum, c_loaddate::text, c_goonam from tbg_workloadnoteh where c_listnum='" + listnum + "'"
						+ " union all (select c_worknum, c_opername, c_qty::text from tbg_workloadnoted where c_listnum='" + listnum
						+ "' order by 1)").toString());
		// a bad quantity is logged, not thrown (the header stays); an empty date becomes 1999-01-01
		bean.addFlowCard("FC13B", "", "", "", "", "", "", "", new String[] { "01" }, new String[] { "x" }, new String[] { "x" },
				new String[] { "many" }, new String[] { "1" }, new String[] { "1" });
		assertEquals("2", bean.getFlowCardAll("%", 10, 1, "FC13B").get("allCount"));
		// The second card listed is the one just added with an empty date.
		assertEquals("1999-01-01", ((List) ((List) bean.getFlowCardAll("%", 10, 1, "FC13B").get("Record")).get(1)).get(3));

		bean.delFlowCard(new String[] { listnum });
		assertEquals("1", bean.getFlowCardAll("%", 10, 1, "FC13B").get("allCount"));
		// Deleting a card also removes its process lines.
		assertEquals("[[0]]", sql("select count(*) from tbg_workloadnoted where c_listnum='" + listnum + "'").toString());
	}
}
