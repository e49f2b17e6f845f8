/*
 * Expands each goods line of a sales order through the bill of materials into plan rows.
 * Quantities accumulate in an insertion-ordered map keyed by goods code and need date, and the
 * order's stored plan is then replaced with those rows over one connection and committed together.
 * Goods with child parts are expanded recursively, each level multiplying the parent quantity by
 * the child's unit usage. Reading returns the stored rows as an XML document.
 */
package demmar;

import common.db.DBQuery;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 物料需求：按物料清单（tbn_matdemmar）把销售订单的货物展开为生产计划和采购计划（tbn_matdempla）
 */
public class DemMarSesBean implements SessionBean {

	static final String POOL = "usr";

	String tenantID = "";

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	/** 订单的计划：purmrk "N" 生产计划，"Y" 采购计划 */
	public Document getPlaViaCnd(String ordnum, String purmrk) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbn_matdempla where c_ordnum = ? and c_purmrk = ? order by c_goocod, c_forrecdat",
				ordnum, purmrk);
	}

	/**
	 * 重新生成订单的计划：有子件的货物生产（N），其子件按单位用量逐层展开；无子件的货物采购（Y）。
	 * 同一货物同一需求日期（物件要求日期，没有时为交货日期）的数量合计
	 */
	public void makPlaAndRetPla(String ordnum, String userid) {
		// All reads, the delete and the inserts share this connection; end runs in the finally
		// block so it is released even when a step throws.
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			LinkedHashMap pla = new LinkedHashMap();
			// Column order matters: index 1 is the need date with delivery date as fallback, index
			// 2 is the quantity parsed as BigDecimal text, and indexes 3 to 6 are copied into plan
			// slots 4 to 7 by expand.
			Iterator it = DBQuery.getRows(con, "select c_goocod, isnull(c_forrecdat, c_dlvdat), c_qty, c_goonam, c_goodes, c_basunt, c_clsnum"
					+ " from tbj_salordgoo where c_ordnum = ? order by c_goocod, c_dlvdat", ordnum).iterator();
			while (it.hasNext()) {
				ArrayList row = (ArrayList) it.next();
				expand(con, pla, (String) row.get(0), (String) row.get(1), new BigDecimal((String) row.get(2)), row);
			}
			// Old rows are deleted only after every order line has expanded; the inserts then
			// write one row per map entry in first-seen order.
			DBQuery.update(con, "delete from tbn_matdempla where c_ordnum = ?", ordnum);
			it = pla.values().iterator();
			while (it.hasNext()) {
				Object[] p = (Object[]) it.next();
				DBQuery.update(con, "insert into tbn_matdempla (c_ordnum, c_goocod, c_forrecdat, c_purmrk, c_qty, c_goonam, c_goodes, c_basunt,"
						+ " c_clsnum, c_opr, c_makdat) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, getdate())",
						ordnum, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], userid);
			}
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 货物goocod在dat需要qty：记入计划，再展开其子件；line为订单货物行（子件为null） */
	private void expand(Connection con, LinkedHashMap pla, String goocod, String dat, BigDecimal qty, ArrayList line) {
		ArrayList sons = DBQuery.getRows(con, "select c_songoocod, c_qty from tbn_matdemmar where c_motgoocod = ? order by c_songoocod", goocod);
		// Example key "A01|D1": the same goods reached on the same date from two order lines or
		// two parents merges into one entry.
		String key = goocod + "|" + dat;
		Object[] p = (Object[]) pla.get(key);
		if (p == null) {
			// Slots: 0 code, 1 date, 2 purchase mark, 3 running quantity, 4 to 7 descriptive
			// fields. The mark is fixed when the entry is first created: "Y" when the goods has no
			// child parts, "N" otherwise.
			p = new Object[] { goocod, dat, sons.isEmpty() ? "Y" : "N", BigDecimal.ZERO, "", "", "", "" };
			pla.put(key, p);
		}
		// Example: order line A with qty 2 and a bill row A to B with usage 3 gives B 2 × 3 = 6;
		// another line needing B on the same date adds to that 6.
		p[3] = ((BigDecimal) p[3]).add(qty);
		if (line == null) { // 子件：名称、规格、单位、类别取自商品档案
			// Three leading nulls pad the row so its columns 3 to 6 line up with the order row; a
			// goods missing from the master leaves line null and the slots keep their previous
			// values.
			ArrayList goo = DBQuery.getRows(con, "select null, null, null, c_goonam, c_goodes, c_basunt, c_clsnum from ta_goocod where c_goonum = ?", goocod);
			line = goo.isEmpty() ? null : (ArrayList) goo.get(0);
		}
		if (line != null) {
			for (int i = 4; i < 8; i++) p[i] = line.get(i - 1);
		}
		for (int i = 0; i < sons.size(); i++) {
			ArrayList son = (ArrayList) sons.get(i);
			// The child keeps the parent's need date; its quantity is the parent's quantity times
			// the unit usage.
			expand(con, pla, (String) son.get(0), dat, qty.multiply(new BigDecimal((String) son.get(1))), null);
		}
	}
}
