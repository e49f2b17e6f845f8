/*
 * Session bean that stores purchase orders through DBQuery on the usr pool: headers in tbm_purord,
 * goods lines in tbm_purordgoo, and numbered payments in tbm_purordfnd. Reads return dom4j
 * Documents, and single-row writes are one DBQuery.update each. Multi-row deletes and the plan
 * import open a connection with begin, run their statements, commit, and always call end in
 * finally. getPrtPurOrdSouDta lists plan quantities still to order, and savPurOrdGooFrmPla folds a
 * chosen plan into an order line, so repeated imports accumulate.
 */
package purmng;

import common.db.DBQuery;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 采购订单：主表（tbm_purord，按c_billtype分O/C/S三类）、货物明细（tbm_purordgoo）、即期付款（tbm_purordfnd）
 */
public class PurMngSesBean implements SessionBean {

	/**
	 * Pool name passed to every DBQuery call in this bean.
	 */
	static final String POOL = "usr";

	//主表中订单号以外的字段
	static final String ORD = "c_splnum, c_splnam, c_dlvadd, c_orddat, c_purmannam, c_conart, c_oprnam, c_not";

	//货物明细中键以外、页面录入的字段
	static final String GOO = "c_goonam, c_goodes, c_othunt, c_basqty, c_basunt, c_untrat, c_purpri, c_puramt, c_clsnum, c_dlvdat"
			+ ", c_refpurpri, c_oprnam, c_ordthncls, c_not";

	/**
	 * Full key of a goods line. It is appended after set or delete clauses, so its four
	 * placeholders always take the last four arguments.
	 */
	static final String KEY = " where c_purordnum = ? and c_salordnum = ? and c_goocod = ? and c_forrecdat = ?";

	/**
	 * Tenant id for every DBQuery call; nothing in this class assigns it, so it stays the empty
	 * string.
	 */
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

	/** 订单列表；where为调用者给出的条件（如"where c_billtype='O'"） */
	public Document getAllPurOrd(String where) {
		// where is concatenated as given, so it must be empty or a complete clause starting with
		// where.
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purord " + where + " order by c_orddat desc, c_purordnum");
	}

	public Document getOnePurOrd(String purordnum) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purord where c_purordnum = ?", purordnum);
	}

	public void addOnePurOrd(String purordnum, String splnum, String splnam, String dlvadd, Timestamp orddat, String purmannam, String conart, String oprnam, String not, String billtype, String goodstype, String deptcode, String deptname, Timestamp dlvdate) {
		// Fourteen placeholders: order number, the eight ORD columns in ORD's order, then bill
		// type, goods type, department code and name, and delivery date.
		DBQuery.update(POOL, tenantID, "insert into tbm_purord (c_purordnum, " + ORD + ", c_billtype, c_goodstype, c_deptcode, c_deptname, c_dlvdate)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				purordnum, splnum, splnam, dlvadd, orddat, purmannam, conart, oprnam, not, billtype, goodstype, deptcode, deptname, dlvdate);
	}

	/** 修改订单；单据类型、物料凭证类型、部门、交货日期为null时（修改页面没有这些字段）保持原值 */
	public void updOnePurOrd(String purordnum, String splnum, String splnam, String dlvadd, Timestamp orddat, String purmannam, String conart, String oprnam, String not, String billtype, String goodstype, String deptcode, String deptname, Timestamp dlvdate) {
		// ORD.replace turns "a, b" into "a = ?, b", and the appended " = ?" completes the last
		// column, giving eight assignments. coalesce keeps the stored value for the five nullable
		// fields, and the order number binds last for the where.
		DBQuery.update(POOL, tenantID, "update tbm_purord set " + ORD.replace(",", " = ?,") + " = ?, c_billtype = coalesce(?, c_billtype),"
				+ " c_goodstype = coalesce(?, c_goodstype), c_deptcode = coalesce(?, c_deptcode), c_deptname = coalesce(?, c_deptname),"
				+ " c_dlvdate = coalesce(?, c_dlvdate) where c_purordnum = ?",
				splnum, splnam, dlvadd, orddat, purmannam, conart, oprnam, not, billtype, goodstype, deptcode, deptname, dlvdate, purordnum);
	}

	/** 删除订单及其货物明细、付款 */
	public void delSomPurOrd(String[] str_purordnum) {
		// Lines and payments are deleted before each header, and every order's deletes share one
		// commit. If a statement throws, the commit is skipped and end still runs.
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			for (int i = 0; i < str_purordnum.length; i++) {
				DBQuery.update(con, "delete from tbm_purordgoo where c_purordnum = ?", str_purordnum[i]);
				DBQuery.update(con, "delete from tbm_purordfnd where c_purordnum = ?", str_purordnum[i]);
				DBQuery.update(con, "delete from tbm_purord where c_purordnum = ?", str_purordnum[i]);
			}
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------即期付款-----------------

	public Document getPrtPurOrdFnd(String purordnum) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purordfnd where c_purordnum = ? order by c_paytim", purordnum);
	}

	public Document getOnePurOrdFnd(String purordnum, Integer paytim) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purordfnd where c_purordnum = ? and c_paytim = ?", purordnum, paytim);
	}

	/** 剩余应付金额：货物明细金额合计减去已登记的付款 */
	public double getRemPurOrdFndAmt(String purordnum) {
		String amt = DBQuery.getOne(POOL, tenantID, "select coalesce((select sum(c_puramt) from tbm_purordgoo where c_purordnum = ?), 0)"
				+ " - coalesce((select sum(c_payamt) from tbm_purordfnd where c_purordnum = ?), 0)", purordnum, purordnum);
		return Double.parseDouble(amt);
	}

	/** 添加付款，付款次序为订单内下一个 */
	public void addOnePurOrdFnd(String purordnum, Timestamp paydat, Double payamt, String oprnam, String not) {
		// An aggregate with no group by always yields one row. The first payment of an order gets
		// sequence 1 (max is null, coalesced to 0), and later ones get max + 1; for example,
		// existing 1 and 3 give 4.
		DBQuery.update(POOL, tenantID, "insert into tbm_purordfnd (c_purordnum, c_paytim, c_paydat, c_payamt, c_oprnam, c_not)"
				+ " select ?, coalesce(max(c_paytim), 0) + 1, ?, ?, ?, ? from tbm_purordfnd where c_purordnum = ?",
				purordnum, paydat, payamt, oprnam, not, purordnum);
	}

	public void updOnePurOrdFnd(String purordnum, Integer paytim, Timestamp paydat, Double payamt, String oprnam, String not) {
		// Order number and sequence are only the key and are never changed.
		DBQuery.update(POOL, tenantID, "update tbm_purordfnd set c_paydat = ?, c_payamt = ?, c_oprnam = ?, c_not = ?"
				+ " where c_purordnum = ? and c_paytim = ?", paydat, payamt, oprnam, not, purordnum, paytim);
	}

	public void delSomPurOrdFnd(String purordnum, Integer[] result) {
		// The listed sequences are removed in one transaction. The remaining ones are not
		// renumbered, so gaps stay and the next add continues after the maximum.
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			for (int i = 0; i < result.length; i++)
				DBQuery.update(con, "delete from tbm_purordfnd where c_purordnum = ? and c_paytim = ?", purordnum, result[i]);
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------货物明细-----------------

	/** 订单的货物明细（flag调用者均为""，不用） */
	public Document getPrtPurOrdGoo(String purordnum, String flag) {
		// Sorted by the three key columns other than the order number.
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purordgoo where c_purordnum = ? order by c_salordnum, c_goocod, c_forrecdat",
				purordnum);
	}

	public Document getOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbm_purordgoo" + KEY, purordnum, salordnum, goocod, forrecdat);
	}

	public void addOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat, String goonam, String goodes, String othunt, Double basqty, String basunt, String untrat, Double purpri, Double puramt, String clsnum, Timestamp dlvdat, Double refpurpri, String oprnam, String ordthncls, String not) {
		// The column list is GOO's fourteen columns followed by the four key columns, matching the
		// argument order below.
		DBQuery.update(POOL, tenantID, "insert into tbm_purordgoo (" + GOO + ", c_purordnum, c_salordnum, c_goocod, c_forrecdat)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				goonam, goodes, othunt, basqty, basunt, untrat, purpri, puramt, clsnum, dlvdat, refpurpri, oprnam, ordthncls, not,
				purordnum, salordnum, goocod, forrecdat);
	}

	public void updOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat, String goonam, String goodes, String othunt, Double basqty, String basunt, String untrat, Double purpri, Double puramt, String clsnum, Timestamp dlvdat, Double refpurpri, String oprnam, String ordthncls, String not) {
		// The same replace step as updOnePurOrd turns GOO into fourteen assignments, and KEY's
		// four placeholders follow.
		DBQuery.update(POOL, tenantID, "update tbm_purordgoo set " + GOO.replace(",", " = ?,") + " = ?" + KEY,
				goonam, goodes, othunt, basqty, basunt, untrat, purpri, puramt, clsnum, dlvdat, refpurpri, oprnam, ordthncls, not,
				purordnum, salordnum, goocod, forrecdat);
	}

	/** 删除明细：params为一个或几个键{采购订单号, 销售订单号, 货物码, 需求日期}依次排列 */
	public void delSomPurOrdGoo(Vector params) {
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			// The condition i + 3 < size stops at complete groups of four, so a trailing partial
			// group is ignored; for example, size 9 deletes two keys.
			for (int i = 0; i + 3 < params.size(); i += 4)
				DBQuery.update(con, "delete from tbm_purordgoo" + KEY, params.get(i), params.get(i + 1), params.get(i + 2), params.get(i + 3));
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------由采购计划导入-----------------

	/**
	 * 尚未订完的采购计划（tbn_matdempla中c_purmrk='Y'）：remqty为计划数量减去各采购订单已导入的基本数量；
	 * 其余字段为导入页面回传的初值（其他单位为基本单位、换算率1、其他数量为剩余数量、单价0、交货日期为需求日期）
	 */
	public Document getPrtPurOrdSouDta() {
		return DBQuery.getXml(POOL, tenantID, "select t.*, remqty as othqty from (select p.c_ordnum as salordnum, p.c_goocod as goocod, p.c_forrecdat as forrecdat,"
				+ " p.c_goonam as goonam, p.c_goodes as goodes, p.c_basunt as othunt, p.c_basunt as basunt, '1' as untrat, 0 as purpri,"
				+ " 0 as refpurpri, p.c_clsnum as clsnum, p.c_forrecdat as dlvdat, '' as ordthncls, p.c_qty as qty,"
				+ " p.c_qty - coalesce((select sum(g.c_basqty) from tbm_purordgoo g where g.c_salordnum = p.c_ordnum and g.c_goocod = p.c_goocod"
				+ " and g.c_forrecdat = p.c_forrecdat), 0) as remqty from tbn_matdempla p where p.c_purmrk = 'Y') t"
				+ " where remqty > 0 order by salordnum, goocod, forrecdat");
	}

	/**
	 * 把一条采购计划存为订单的货物明细。row: 采购订单号, 销售订单号, 货物码, 需求日期, 名称, 规格, 其他单位, 其他数量(Double),
	 * 基本单位, 换算率, 采购单价(Double), 本次导入数量(Double), 序列号, 交货日期, 参考采购单价(Double), 操作员, 自定义大类。
	 * 订单已有此计划的明细时数量和金额累加
	 */
	public void savPurOrdGooFrmPla(Vector row) {
		// Index 11 is the import quantity and index 10 the unit price; amt is their product, for
		// example 5 × 2.5 = 12.5.
		double qty = ((Double) row.get(11)).doubleValue();
		Double amt = Double.valueOf(qty * ((Double) row.get(10)).doubleValue());
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			// Adds to an existing line with the same key first. Base quantity, other quantity
			// (null counted as 0) and amount increase, the operator is replaced, and other columns
			// keep their values.
			int n = DBQuery.update(con, "update tbm_purordgoo set c_basqty = c_basqty + ?, c_othqty = coalesce(c_othqty, 0) + ?, c_puramt = c_puramt + ?,"
					+ " c_oprnam = ?" + KEY, row.get(11), row.get(7), amt, row.get(15), row.get(0), row.get(1), row.get(2), row.get(3));
			// No line matched, so the plan is inserted as a new line with amt as its amount,
			// binding the same indexes 11 and 7 for the two quantities.
			if (n == 0)
				DBQuery.update(con, "insert into tbm_purordgoo (c_purordnum, c_salordnum, c_goocod, c_forrecdat, c_goonam, c_goodes, c_othunt,"
						+ " c_othqty, c_basunt, c_untrat, c_purpri, c_basqty, c_puramt, c_clsnum, c_dlvdat, c_refpurpri, c_oprnam, c_ordthncls)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						row.get(0), row.get(1), row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), row.get(7), row.get(8), row.get(9),
						row.get(10), row.get(11), amt, row.get(12), row.get(13), row.get(14), row.get(15), row.get(16));
			// The update or insert is committed as one unit.
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------事务-----------------

}
