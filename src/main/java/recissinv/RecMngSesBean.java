/*
 * Stores finished-goods receipts in tbg_prdrec and keeps two totals in step: stock in tbg_nowinv
 * and the received quantity c_recqty on sales order lines in tbj_salordgoo. Saving a receipt first
 * undoes every stored line under its number, lowering both totals, deletes them, then inserts the
 * submitted 15-field groups and raises both totals again. addRecQty spreads a received amount over
 * an order's lines for the same goods by delivery date. All of it runs on one connection committed
 * at the end.
 */
package recissinv;

import common.db.DBQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 产成品入库（tbg_prdrec）：入库计入现有库存及销售订单的已入库数量
 */
public class RecMngSesBean implements SessionBean {

	static final String POOL = "usr";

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

	/** 入库单号已存在为"Y"，否则"N" */
	public String getExistRecnumPrd(String c_recnum) {
		return DBQuery.getRows(POOL, "", "select 1 from tbg_prdrec where c_recnum = ?", c_recnum).isEmpty() ? "N" : "Y";
	}

	/** 入库单的货物行，及其订单的数量、剩余未入库数量 */
	public Document getOneRecPrd(String recnum) {
		// qty and remqty sum every delivery-date line of that goods on the receipt's order; with
		// no such line both come back null.
		return DBQuery.getXml(POOL, "", "select c_recnum, c_salnum, c_recdat, c_goonum, c_goonam, c_goodes, c_standard, c_clsnum, c_basunt,"
				+ " (select sum(c_qty) from tbj_salordgoo g where g.c_ordnum = r.c_salnum and g.c_goocod = r.c_goonum) as qty,"
				+ " (select sum(c_qty - c_recqty) from tbj_salordgoo g where g.c_ordnum = r.c_salnum and g.c_goocod = r.c_goonum) as remqty,"
				+ " c_not, c_recqty, c_recpri, c_recamt from tbg_prdrec r where c_recnum = ? order by c_sernum", recnum);
	}

	/**
	 * 保存入库单（单号已有时先撤销原单）；proMSN每行15项：货物、订单号、""、货名、""、""、实收数量、基本单位、""、单价、金额、""、类别、备注、规格。
	 * 返回入库单号
	 */
	public String addOrrUpdSomPrdRec(String c_recnum, String c_wahnum, java.sql.Date c_recdat, String c_wahnam, String c_recdptnum, String c_recdptnam, String c_bnspsn, String c_chkpsn, String c_wahpsn, String c_opr, String c_recmrk, Vector proMSN) {
		Connection con = DBQuery.begin("usr", "");
		try {
			// Old lines are locked and read before the delete, which would otherwise erase the
			// quantities needed to undo them.
			ArrayList old = DBQuery.getRows(con, "select c_wahnum, c_goonum, c_salnum, c_recqty from tbg_prdrec where c_recnum = ? for update", c_recnum);
			for (int i = 0; i < old.size(); i++) {
				ArrayList row = (ArrayList) old.get(i);
				double qty = InvMngSesBean.num(row.get(3));
				// Stock loses the old received quantity and the same amount comes off the order
				// lines, latest delivery date first.
				InvMngSesBean.chgNowInv(con, (String) row.get(0), (String) row.get(1), null, null, null, null, -qty, 0);
				addRecQty(con, (String) row.get(2), (String) row.get(1), -qty);
			}
			DBQuery.update(con, "delete from tbg_prdrec where c_recnum = ?", c_recnum);
			// Only whole 15-field groups are read and serial numbers follow the group index;
			// fields 2, 5, 8 and 11 are never read, and a tail shorter than 15 is dropped.
			for (int i = 0; i + 15 <= proMSN.size(); i += 15) {
				String goonum = (String) proMSN.get(i), salnum = (String) proMSN.get(i + 1);
				double qty = InvMngSesBean.num(proMSN.get(i + 6));
				DBQuery.update(con, "insert into tbg_prdrec (c_recnum, c_sernum, c_wahnum, c_wahnam, c_recdat, c_recdptnum, c_recdptnam, c_bnspsn, c_chkpsn,"
						+ " c_wahpsn, c_opr, c_recmrk, c_goonum, c_salnum, c_goonam, c_goodes, c_recqty, c_basunt, c_recpri, c_recamt, c_clsnum, c_not, c_standard)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", c_recnum, Integer.valueOf(i / 15 + 1), c_wahnum,
						c_wahnam, c_recdat, c_recdptnum, c_recdptnam, c_bnspsn, c_chkpsn, c_wahpsn, c_opr, c_recmrk, goonum, salnum, proMSN.get(i + 3),
						proMSN.get(i + 4), Double.valueOf(qty), proMSN.get(i + 7), InvMngSesBean.nul(proMSN.get(i + 9)), InvMngSesBean.nul(proMSN.get(i + 10)), proMSN.get(i + 12),
						proMSN.get(i + 13), proMSN.get(i + 14));
				// Stock gets the spec from field 14, the same value stored in c_standard, and the
				// price from field 9.
				InvMngSesBean.chgNowInv(con, c_wahnum, goonum, (String) proMSN.get(i + 3), (String) proMSN.get(i + 14), (String) proMSN.get(i + 12),
						(String) proMSN.get(i + 7), qty, InvMngSesBean.num(proMSN.get(i + 9)));
				addRecQty(con, salnum, goonum, qty);
			}
			DBQuery.commit(con);
			return c_recnum;
		} finally {
			DBQuery.end(con);
		}
	}

	/** 订单ordnum中货物goocod的已入库数量增加qty：按交货日期依次补足各行（减少时从后往前），余数记在最后一行 */
	private void addRecQty(Connection con, String ordnum, String goocod, double qty) {
		// Adding fills lines from the earliest delivery date; removing drains them from the
		// latest.
		ArrayList rows = DBQuery.getRows(con, "select c_dlvdat, c_qty, c_recqty from tbj_salordgoo where c_ordnum = ? and c_goocod = ? order by c_dlvdat"
				+ (qty < 0 ? " desc" : ""), ordnum, goocod);
		for (int i = 0; i < rows.size() && qty != 0; i++) {
			ArrayList row = (ArrayList) rows.get(i);
			double rec = InvMngSesBean.num(row.get(2));
			// Each line but the last takes at most its open room (c_qty minus c_recqty, never
			// below 0) when adding, or at most its c_recqty when removing; the last line takes
			// whatever is left, even past its ordered quantity. Example: lines A (qty 10, received
			// 8) and B (qty 5, received 0); adding 10 gives A 2 and B 8. With no lines nothing is
			// recorded.
			double q = i == rows.size() - 1 ? qty : qty > 0 ? Math.min(qty, Math.max(InvMngSesBean.num(row.get(1)) - rec, 0)) : Math.max(qty, -rec);
			DBQuery.update(con, "update tbj_salordgoo set c_recqty = c_recqty + ? where c_ordnum = ? and c_goocod = ? and c_dlvdat = ?",
					Double.valueOf(q), ordnum, goocod, row.get(0));
			qty -= q;
		}
	}
}
