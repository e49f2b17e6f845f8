/*
 * Session bean for warehouse stock: current stock per warehouse and goods, initial stock entries,
 * and stocktake differences, all through DBQuery with an empty tenant. Adding, updating or
 * deleting initial stock each runs in one begin/commit/end transaction. The write to tbg_iniinv
 * comes first, then chgNowInv moves current stock by the base-quantity change, and on add and
 * update setNowInv applies the entered price, limits, location and batch. Stocktake differences
 * are only recorded. chgNowInv, num, nul and rat are package-visible static helpers.
 */
package recissinv;

import common.db.DBQuery;

import java.sql.Connection;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 库存管理：现有库存（tbg_nowinv）、库存初始化（tbg_iniinv）、盘点差异（tbg_chkdif）；
 * 及各出入库单共用的库存增减
 */
public class InvMngSesBean implements SessionBean {

	/**
	 * Pool name; some methods pass the literal "usr" instead, which is the same string.
	 */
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

	/** 仓库中某类别的现有库存（供选择） */
	public Document getPrtNowInvForSel(String wahnum, String clsnum) {
		return DBQuery.getXml("usr", "", "select c_goonum, c_goonam, c_goodes, c_clsnum, c_basunt, c_basqty, c_invpri, c_invamt, c_gooloc, c_trkthn"
				+ " from tbg_nowinv where c_wahnum = ? and c_clsnum = ? order by c_goonum", wahnum, clsnum);
	}

	/** 仓库中某类别的现有库存（调整单价、上下限、库位） */
	public Document getPrtNowInvForPriAdj(String wahnum, String clsnum) {
		return DBQuery.getXml(POOL, "", "select c_wahnum, c_goonum, c_goonam, c_goodes, c_basunt, c_basqty, c_invpri, c_invamt, c_invmax, c_invmin, c_gooloc"
				+ " from tbg_nowinv where c_wahnum = ? and c_clsnum = ? order by c_goonum", wahnum, clsnum);
	}

	/** 一件现有库存（类别由调用者加入） */
	public Document getOneNowInv(String wahnum, String goonum) {
		return DBQuery.getXml(POOL, "", "select c_wahnum, c_goonum, c_goonam, c_goodes, c_basunt, c_basqty, c_invpri, c_invamt, c_invmax, c_invmin,"
				+ " c_gooloc, c_trkthn from tbg_nowinv where c_wahnum = ? and c_goonum = ?", wahnum, goonum);
	}

	/** vct：仓库、货物、单价、上限、下限、库位、操作员 */
	public void updSomNowInvForPriAdj(Vector vct) {
		// Index 2 is bound twice, as the new price and again to recompute the amount from the
		// stored base quantity; for example, 40 units at 2.5 gives 100.
		DBQuery.update(POOL, "", "update tbg_nowinv set c_invpri = ?, c_invamt = c_basqty * ?, c_invmax = ?, c_invmin = ?, c_gooloc = ?"
				+ " where c_wahnum = ? and c_goonum = ?", vct.get(2), vct.get(2), vct.get(3), vct.get(4), vct.get(5), vct.get(0), vct.get(1));
	}

	//-----------------库存初始化-----------------

	public Document getPrtIniInv(String wahnum, int myPageCountI, int myPageIndexI) {
		return DBQuery.getPageXml(POOL, "", "select c_goonum, c_goonam, c_goodes, c_basqty, c_basunt, c_invpri, c_invamt, c_invmax, c_invmin, c_gooloc"
				+ " from tbg_iniinv where c_wahnum = ? order by c_goonum", myPageCountI, myPageIndexI, wahnum);
	}

	/** 一条初始化库存（货物码由调用者加入） */
	public Document getOneIniInv(String wahnum, String goonum) {
		return DBQuery.getXml(POOL, "", "select c_wahnum, c_wahnam, c_goonam, c_goodes, c_clsnum, c_basunt, c_qty, c_untrat, c_basqty, c_invpri, c_invamt,"
				+ " c_invmax, c_invmin, c_trkthn, c_invmrk, c_gooloc, c_opr from tbg_iniinv where c_wahnum = ? and c_goonum = ?", wahnum, goonum);
	}

	/** 添加初始化库存，其基本数量（数量×换算率）计入现有库存 */
	public void addOneIniAndNowInv(String wahnum, String goonum, String goonam, String goodes, String basunt, Double qty, String untrat, Double invpri, Double invamt, Double invmax, Double invmin, String wahnam, String trkthn, String invmrk, String clsnum, String gooloc, String stfnam) {
		// Base quantity is qty × rate, with rate 1 when blank; for example, 3 at rate 12 gives 36.
		// A null qty throws before any connection is opened.
		double basqty = qty.doubleValue() * rat(untrat);
		Connection con = DBQuery.begin("usr", "");
		try {
			DBQuery.update(con, "insert into tbg_iniinv (c_wahnum, c_goonum, c_goonam, c_goodes, c_basunt, c_qty, c_untrat, c_basqty, c_invpri, c_invamt,"
					+ " c_invmax, c_invmin, c_wahnam, c_trkthn, c_invmrk, c_clsnum, c_gooloc, c_opr) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					wahnum, goonum, goonam, goodes, basunt, qty, untrat, basqty, invpri, invamt, invmax, invmin, wahnam, trkthn, invmrk, clsnum, gooloc, stfnam);
			// Adds the base quantity, creating the stock row at the entered price (0 if null) when
			// absent. setNowInv then overwrites price, limits, location and batch and recomputes
			// the amount, in the same transaction.
			chgNowInv(con, wahnum, goonum, goonam, goodes, clsnum, basunt, basqty, num(invpri));
			setNowInv(con, wahnum, goonum, invpri, invmax, invmin, gooloc, trkthn);
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 修改初始化库存，现有库存按基本数量之差增减 */
	public void updOneIniAndNowInv(String wahnum, String goonum, String goonam, String goodes, String basunt, Double qty, String untrat, Double invpri, Double invamt, Double invmax, Double invmin, String wahnam, String trkthn, String invmrk, String clsnum, String gooloc, String stfnam) {
		double basqty = qty.doubleValue() * rat(untrat);
		Connection con = DBQuery.begin("usr", "");
		try {
			// Locks the stored row and reads its base quantity (0 if missing) before overwriting
			// it, so only the difference moves stock. Old 36 and new 48 adds 12; new 30 subtracts
			// 6.
			double old = num(DBQuery.getRows(con, "select c_basqty from tbg_iniinv where c_wahnum = ? and c_goonum = ? for update", wahnum, goonum));
			DBQuery.update(con, "update tbg_iniinv set c_goonam = ?, c_goodes = ?, c_basunt = ?, c_qty = ?, c_untrat = ?, c_basqty = ?, c_invpri = ?,"
					+ " c_invamt = ?, c_invmax = ?, c_invmin = ?, c_wahnam = ?, c_trkthn = ?, c_invmrk = ?, c_clsnum = ?, c_gooloc = ?, c_opr = ?"
					+ " where c_wahnum = ? and c_goonum = ?", goonam, goodes, basunt, qty, untrat, basqty, invpri, invamt, invmax, invmin,
					wahnam, trkthn, invmrk, clsnum, gooloc, stfnam, wahnum, goonum);
			chgNowInv(con, wahnum, goonum, goonam, goodes, clsnum, basunt, basqty - old, num(invpri));
			setNowInv(con, wahnum, goonum, invpri, invmax, invmin, gooloc, trkthn);
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 删除初始化库存，其基本数量从现有库存中减去 */
	public void delSomIniInv(String wahnum, String[] str_goonum) {
		Connection con = DBQuery.begin("usr", "");
		try {
			for (int i = 0; i < str_goonum.length; i++) {
				// The base quantity is read before the delete, and it is subtracted only when a
				// row was actually deleted.
				double old = num(DBQuery.getRows(con, "select c_basqty from tbg_iniinv where c_wahnum = ? and c_goonum = ? for update", wahnum, str_goonum[i]));
				if (DBQuery.update(con, "delete from tbg_iniinv where c_wahnum = ? and c_goonum = ?", wahnum, str_goonum[i]) > 0)
					chgNowInv(con, wahnum, str_goonum[i], null, null, null, null, -old, 0);
			}
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------盘点差异-----------------

	/** 登记一条盘点差异（不改变现有库存） */
	public void addOneChkDif(String chknum, String wahnum, String goonum, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double invpri, Double invamt, String wahnam, java.sql.Date chkdat, String trkthn, String clsnum, String gooloc, String difmrk, String apppsn, String wahpsn, String opr, String not) {
		DBQuery.update(POOL, "", "insert into tbg_chkdif (c_chknum, c_wahnum, c_goonum, c_goonam, c_goodes, c_othunt, c_othqty, c_basunt, c_untrat,"
				+ " c_invpri, c_invamt, c_wahnam, c_chkdat, c_trkthn, c_clsnum, c_gooloc, c_difmrk, c_apppsn, c_wahpsn, c_opr, c_not)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", chknum, wahnum, goonum, goonam, goodes, othunt, othqty,
				basunt, untrat, invpri, invamt, wahnam, chkdat, trkthn, clsnum, gooloc, difmrk, apppsn, wahpsn, opr, not);
	}

	//-----------------各单据共用：库存增减、事务-----------------

	/** 仓库wahnum中货物goonum的现有库存增减qty（基本数量），金额按库存单价；无此库存时以单价pri新增 */
	static void chgNowInv(Connection con, String wahnum, String goonum, String goonam, String goodes, String clsnum, String basunt, double qty, double pri) {
		// Upsert on (c_wahnum, c_goonum), which needs a unique constraint on those columns. A new
		// row gets qty at price pri with amount qty × pri. An existing row adds qty and recomputes
		// its amount with its stored price, ignoring pri and the descriptive fields. Example:
		// stored 10 at 3 with qty −4 gives 6 and 18.
		DBQuery.update(con, "insert into tbg_nowinv as n (c_wahnum, c_goonum, c_goonam, c_goodes, c_clsnum, c_basunt, c_basqty, c_invpri, c_invamt)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?) on conflict (c_wahnum, c_goonum) do update"
				+ " set c_basqty = n.c_basqty + excluded.c_basqty, c_invamt = (n.c_basqty + excluded.c_basqty) * n.c_invpri",
				wahnum, goonum, goonam, goodes, clsnum, basunt, Double.valueOf(qty), Double.valueOf(pri), Double.valueOf(qty * pri));
	}

	/** 初始化库存设定的单价、上下限、库位、批号 */
	private static void setNowInv(Connection con, String wahnum, String goonum, Double invpri, Double invmax, Double invmin, String gooloc, String trkthn) {
		// The amount uses the base quantity already updated by chgNowInv in this transaction, so
		// it reflects the new total.
		DBQuery.update(con, "update tbg_nowinv set c_invpri = ?, c_invamt = c_basqty * ?, c_invmax = ?, c_invmin = ?, c_gooloc = ?, c_trkthn = ?"
				+ " where c_wahnum = ? and c_goonum = ?", invpri, invpri, invmax, invmin, gooloc, trkthn, wahnum, goonum);
	}

	/** 数字：Double或字符串，空为0；行列表时取第一行第一列 */
	static double num(Object v) {
		// A row list from getRows is reduced to its first cell, and an empty list to null.
		// Example: [["36"]] gives 36.0 and blank text gives 0, while non-numeric text throws
		// NumberFormatException.
		if (v instanceof java.util.List) v = ((java.util.List) v).isEmpty() ? null : ((java.util.List) ((java.util.List) v).get(0)).get(0);
		if (v == null || v.toString().trim().equals("")) return 0;
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
	}

	/** 空串为null（数字列） */
	static Object nul(Object v) {
		// Blank or whitespace-only values become null; any other value is returned as is.
		return v == null || v.toString().trim().equals("") ? null : v;
	}

	/** 换算率，空为1 */
	static double rat(String untrat) {
		// A blank rate means 1; otherwise the text is parsed, so "12" gives 12.0 and non-numeric
		// text throws.
		return untrat == null || untrat.trim().equals("") ? 1 : Double.parseDouble(untrat.trim());
	}

}
