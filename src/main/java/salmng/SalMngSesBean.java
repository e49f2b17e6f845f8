/*
 * Serves sales orders from three tables: headers in tbj_salord, goods lines in tbj_salordgoo and
 * advance payments in tbj_salordfnd. Column lists live in the ORD and GOO constants and are reused
 * for inserts, updates and copies, with marks building the needed number of placeholders and sets
 * turning a list into assignments, so the argument order of every call must follow those lists
 * exactly. Single statements go straight through DBQuery with the pool and tenant; multi-row
 * deletes and the order copy open a connection, commit once after their loop, and end it in
 * finally.
 */
package salmng;

import common.db.DBQuery;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 销售订单：主单（tbj_salord）、货物明细（tbj_salordgoo）、人工预收款（tbj_salordfnd）
 */
public class SalMngSesBean implements SessionBean {

	static final String POOL = "usr";

	/**
	 * Twenty extension columns, each led by a comma, so the string can be appended directly after
	 * another list.
	 */
	static final String EX = ", c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8, c_ex9, c_ex10"
			+ ", c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20";

	//主单中由页面录入的字段（订单号除外）
	static final String ORD = "c_gesnum, c_ordamt, c_dlvdat, c_dlvadd, c_stlway, c_gatsta, c_sndsta, c_orddat, c_salman"
			+ ", c_saltyp, c_dlvtyp, c_curtyp, c_taxmrk, c_gesordnum, c_conart, c_oprnam, c_not" + EX;

	//货物明细中订单号、货物码、交货日期以外的字段
	static final String GOO = "c_goonam, c_goodes, c_othunt, c_othqty, c_basunt, c_untrat, c_qty, c_pri, c_amt, c_oprnam"
			+ ", c_ordthncls, c_not, c_clsnum, c_forrecdat, c_pkg, c_len, c_wid, c_het, c_vol, c_mrktxt, c_mrkpic" + EX;

	/**
	 * Tenant id given to every DBQuery call; it stays "" as nothing here sets it.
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

	/** 未审核（audmrk）的全部订单，分页 */
	public Document getAllSalOrd(String audmrk, int pageCount, int pageIndex) {
		// Lists orders whose c_audmrk equals audmrk, newest order date first and ties by order
		// number descending; paging is left to DBQuery.getPageXml.
		return DBQuery.getPageXml(POOL, tenantID, "select * from tbj_salord where c_audmrk = ? order by c_orddat desc, c_ordnum desc",
				pageCount, pageIndex, audmrk);
	}

	/** 销售员stfnum的订单，分页 */
	public Document getSalOrdbyStfnam(String stfnum, String audmrk, int pageCount, int pageIndex) {
		return DBQuery.getPageXml(POOL, tenantID,
				"select * from tbj_salord where c_salman = ? and c_audmrk = ? order by c_orddat desc, c_ordnum desc",
				pageCount, pageIndex, stfnum, audmrk);
	}

	/** 订单号列表：cnd为"1"时只列已提交审核的订单（入库、出库用），否则全部 */
	public Document getSalOrdNumViaCnd(String cnd) {
		// A null cnd is bound as "", so the filter stays open unless cnd is exactly "1"; the cast
		// types the bare parameter for the comparison.
		return DBQuery.getXml(POOL, tenantID, "select c_ordnum, c_gesnum, c_gesordnum, c_orddat, c_dlvdat, c_salman, c_submrk, c_audmrk"
				+ " from tbj_salord where cast(? as varchar) <> '1' or c_submrk = 'Y' order by c_ordnum", cnd == null ? "" : cnd);
	}

	public Document getOneSalOrd(String ordnum) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbj_salord where c_ordnum = ?", ordnum);
	}

	public void addOneSalOrd(String ordnum, String gesnum, Double ordamt, String dlvdat, String dlvadd, String stlway, String gatsta, String sndsta, String orddat, String salmannam, String saltyp, String dlvtyp, String curtyp, String taxmrk, String gesordnum, String conart, String oprnam, String not, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) {
		// Arguments follow ORD with ordnum last, 38 values for 38 placeholders.
		DBQuery.update(POOL, tenantID, "insert into tbj_salord (" + ORD + ", c_ordnum) values (" + marks(38) + ")",
				gesnum, ordamt, dlvdat, dlvadd, stlway, gatsta, sndsta, orddat, salmannam, saltyp, dlvtyp, curtyp, taxmrk, gesordnum, conart, oprnam, not,
				c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8, c_ex9, c_ex10,
				c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20, ordnum);
	}

	public void updOneSalOrd(String ordnum, String gesnum, Double ordamt, String dlvdat, String dlvadd, String stlway, String gatsta, String sndsta, String orddat, String salmannam, String saltyp, String dlvtyp, String curtyp, String taxmrk, String gesordnum, String conart, String oprnam, String not, String ex1, String ex2, String ex3, String ex4, String ex5, String ex6, String ex7, String ex8, String ex9, String ex10, String ex11, String ex12, String ex13, String ex14, String ex15, String ex16, String ex17, String ex18, String ex19, String ex20) {
		// sets(ORD) yields 37 assignments, and ordnum binds to the last placeholder in the where
		// clause.
		DBQuery.update(POOL, tenantID, "update tbj_salord set " + sets(ORD) + " where c_ordnum = ?",
				gesnum, ordamt, dlvdat, dlvadd, stlway, gatsta, sndsta, orddat, salmannam, saltyp, dlvtyp, curtyp, taxmrk, gesordnum, conart, oprnam, not,
				ex1, ex2, ex3, ex4, ex5, ex6, ex7, ex8, ex9, ex10, ex11, ex12, ex13, ex14, ex15, ex16, ex17, ex18, ex19, ex20, ordnum);
	}

	/** 删除订单及其货物明细、预收款、物料需求计划 */
	public void delSomSalOrd(String[] str_salOrd) {
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			for (int i = 0; i < str_salOrd.length; i++) {
				// Child rows go first and the header last, all in one transaction committed after
				// every order is processed; a failure skips the commit.
				DBQuery.update(con, "delete from tbj_salordgoo where c_ordnum = ?", str_salOrd[i]);
				DBQuery.update(con, "delete from tbj_salordfnd where c_ordnum = ?", str_salOrd[i]);
				DBQuery.update(con, "delete from tbn_matdempla where c_ordnum = ?", str_salOrd[i]);
				DBQuery.update(con, "delete from tbj_salord where c_ordnum = ?", str_salOrd[i]);
			}
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 设置订单为已提交审核 */
	public void setOrdSubmit(String ordnum) {
		// After this, getSalOrdNumViaCnd("1") includes the order, since it filters on c_submrk =
		// 'Y'.
		DBQuery.update(POOL, tenantID, "update tbj_salord set c_submrk = 'Y', c_subdat = getdate() where c_ordnum = ?", ordnum);
	}

	/** 由旧订单生成新订单（主单及货物明细）：成功为"Y"，新订单号已存在或旧订单不存在为"N" */
	public String newSalordFromOld(String oldOrdnum, String newOrdnum) {
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			// Both checks run on the transaction's connection; returning "N" skips the commit, and
			// finally still ends the connection.
			if (DBQuery.getRows(con, "select 1 from tbj_salord where c_ordnum = ?", newOrdnum).size() > 0
					|| DBQuery.getRows(con, "select 1 from tbj_salord where c_ordnum = ?", oldOrdnum).isEmpty())
				return "N";
			// Only ORD columns are copied, so submit and audit marks are not carried over; the new
			// number binds to the first placeholder, in the select list.
			DBQuery.update(con, "insert into tbj_salord (c_ordnum, " + ORD + ") select ?, " + ORD + " from tbj_salord where c_ordnum = ?",
					newOrdnum, oldOrdnum);
			// Goods lines keep their codes and delivery dates; c_recqty and c_issqty are not in
			// GOO, so received and issued totals are not copied.
			DBQuery.update(con, "insert into tbj_salordgoo (c_ordnum, c_goocod, c_dlvdat, " + GOO + ") select ?, c_goocod, c_dlvdat, " + GOO
					+ " from tbj_salordgoo where c_ordnum = ?", newOrdnum, oldOrdnum);
			DBQuery.commit(con);
			return "Y";
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------货物明细-----------------

	/** 订单的货物明细；flag为"1"时只列未入库完的（剩余数量remqty大于0） */
	public Document getPrtSalOrdGoo(String ordnum, String flag) {
		// remqty is ordered minus received; a flag of "1" keeps only lines with remqty above 0,
		// and a null flag keeps all. The decimal-length columns are fixed at 2 and the three
		// string columns after ordthnclsstr are returned empty.
		return DBQuery.getXml(POOL, tenantID, "select g.*, c_qty - c_recqty as remqty, 2 as othdeclen, 2 as basdeclen,"
				+ " c_ordthncls as ordthnclsstr, '' as goonumthnstr, '' as untstr from tbj_salordgoo g"
				+ " where c_ordnum = ? and (cast(? as varchar) <> '1' or c_qty > c_recqty) order by c_goocod, c_dlvdat", ordnum, flag == null ? "" : flag);
	}

	public Document getOneSalOrdGoo(String ordnum, String goocod, Timestamp dlvdat) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbj_salordgoo where c_ordnum = ? and c_goocod = ? and c_dlvdat = ?",
				ordnum, goocod, dlvdat);
	}

	/** 添加货物明细：基本数量为订货数量乘换算率；dlvdat、forrecdat为"日期 时间" */
	public void addOneSalOrdGoo(String ordnum, String goocod, String dlvdat, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double pri, Double amt, String oprnam, String ordthncls, String not, String clsnum, String forrecdat, String packge, Double len, Double wid, Double het, Double vol, String mrktxt, String mrkpic, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) {
		// Double.valueOf throws on a blank or non-numeric rate and a null othqty throws when
		// unboxed; example: othqty 3 with rate "12" stores c_qty 36.
		Double rat = Double.valueOf(untrat);
		// Arguments follow GOO with the three key values last, 44 in all.
		DBQuery.update(POOL, tenantID, "insert into tbj_salordgoo (" + GOO + ", c_ordnum, c_goocod, c_dlvdat) values (" + marks(44) + ")",
				goonam, goodes, othunt, othqty, basunt, rat, Double.valueOf(othqty.doubleValue() * rat.doubleValue()), pri, amt, oprnam,
				ordthncls, not, clsnum, forrecdat, packge, len, wid, het, vol, mrktxt, mrkpic,
				c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8, c_ex9, c_ex10,
				c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20, ordnum, goocod, dlvdat);
	}

	/** 修改货物明细（按订单号、货物码、交货日期）；尺寸为空时为0 */
	public void updOneSalOrdGoo(String ordnum, String goocod, Timestamp dlvdat, String goonam, String goodes, String othunt, Double othqty, String basunt, Double untrat, Double pri, Double amt, String oprnam, String ordthncls, String not, Timestamp forrecdat, String pkg, String len, String wid, String het, String vol, String mrktxt, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) {
		// With c_clsnum and c_mrkpic removed, 39 assignments remain, bound in the order listed;
		// c_qty is recomputed from othqty and untrat, so neither may be null.
		DBQuery.update(POOL, tenantID, "update tbj_salordgoo set " + sets(GOO.replace(", c_clsnum", "").replace(", c_mrkpic", ""))
				+ " where c_ordnum = ? and c_goocod = ? and c_dlvdat = ?",
				goonam, goodes, othunt, othqty, basunt, untrat, Double.valueOf(othqty.doubleValue() * untrat.doubleValue()), pri, amt, oprnam,
				ordthncls, not, forrecdat, pkg, num(len), num(wid), num(het), num(vol), mrktxt,
				c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8, c_ex9, c_ex10,
				c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20, ordnum, goocod, dlvdat);
	}

	/** 删除订单中这些货物码的明细 */
	public void delSomSalOrdGoo(String ordnum, String[] str_goocod) {
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			// Each goods code deletes all its delivery-date lines; a code not present deletes
			// nothing.
			for (int i = 0; i < str_goocod.length; i++)
				DBQuery.update(con, "delete from tbj_salordgoo where c_ordnum = ? and c_goocod = ?", ordnum, str_goocod[i]);
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------人工预收款-----------------

	public Document getPrtSalOrdFnd(String ordnum) {
		// Payments come back in c_rectim order.
		return DBQuery.getXml(POOL, tenantID, "select * from tbj_salordfnd where c_ordnum = ? order by c_rectim", ordnum);
	}

	public Document getOneSalOrdFnd(String ordnum, Integer rectim) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbj_salordfnd where c_ordnum = ? and c_rectim = ?", ordnum, rectim);
	}

	/** 剩余预收款金额：订单金额减去已登记的预收款 */
	public double getRemSalOrdFndAmt(String ordnum) {
		// Example: an order amount of 1000 with payments of 300 and 200 gives 500; coalesce gives
		// the full amount when no payment exists.
		String amt = DBQuery.getOne(POOL, tenantID, "select c_ordamt - coalesce((select sum(c_amt) from tbj_salordfnd f"
				+ " where f.c_ordnum = o.c_ordnum), 0) from tbj_salord o where c_ordnum = ?", ordnum);
		// A null or empty result returns 0; any other text is parsed as a double.
		return amt == null || amt.equals("") ? 0 : Double.parseDouble(amt);
	}

	/** 添加预收款，收款次序为订单内下一个 */
	public void addOneSalOrdFnd(String ordnum, Timestamp recdat, Double amt, String oprnam, String not) {
		// The aggregate select always yields one row, so an order's first payment gets c_rectim 1
		// and later ones the maximum plus one: with 1 and 2 present the next is 3, and numbers
		// freed below the maximum are not reused.
		DBQuery.update(POOL, tenantID, "insert into tbj_salordfnd (c_ordnum, c_rectim, c_recdat, c_amt, c_oprnam, c_not)"
				+ " select ?, coalesce(max(c_rectim), 0) + 1, ?, ?, ?, ? from tbj_salordfnd where c_ordnum = ?", ordnum, recdat, amt, oprnam, not, ordnum);
	}

	public void updOneSalOrdFnd(String ordnum, Integer rec, Timestamp recdat, Double amt, String oprnam, String not) {
		// The order number and payment number rec pick the row; no match changes nothing.
		DBQuery.update(POOL, tenantID, "update tbj_salordfnd set c_recdat = ?, c_amt = ?, c_oprnam = ?, c_not = ? where c_ordnum = ? and c_rectim = ?",
				recdat, amt, oprnam, not, ordnum, rec);
	}

	public void delSomSalOrdFnd(String ordnum, Integer[] result) {
		Connection con = DBQuery.begin(POOL, tenantID);
		try {
			for (int i = 0; i < result.length; i++)
				DBQuery.update(con, "delete from tbj_salordfnd where c_ordnum = ? and c_rectim = ?", ordnum, result[i]);
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------事务及SQL拼写-----------------

	/** n个"?" */
	static String marks(int n) {
		// Example: marks(3) gives "?, ?, ?"; any n below 2 gives a single "?".
		StringBuffer sb = new StringBuffer("?");
		for (int i = 1; i < n; i++) sb.append(", ?");
		return sb.toString();
	}

	/** "c_a, c_b" → "c_a = ?, c_b = ?" */
	static String sets(String cols) {
		// Every comma becomes " = ?," and one more " = ?" closes the last column, so column names
		// must not contain commas.
		return cols.replace(",", " = ?,") + " = ?";
	}

	static Double num(String s) {
		// Null or blank text gives 0; other text must parse as a number or Double.valueOf throws
		// NumberFormatException.
		return s == null || s.trim().equals("") ? Double.valueOf(0) : Double.valueOf(s);
	}
}
