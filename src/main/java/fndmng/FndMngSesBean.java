/*
 * Computes what is still owed on sales and purchase orders and records each receipt or payment
 * against it. REC and PAY derive a balance per order and instalment: the planned amount minus all
 * amounts recorded for that instalment. due wraps either query, keeps rows with a positive balance
 * and applies the optional filters. The add and update methods write the very tables those queries
 * subtract, so each change shows in the next balance query.
 */
package fndmng;

import common.db.DBQuery;

import java.sql.Timestamp;
import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 应收款、应付款：应收款为销售订单的每次预收款（tbj_salordfnd，按收款次序rectim）减去已登记的到款（tbd_shdrecfndenl），
 * 应付款为采购订单的每次付款（tbm_purordfnd，按付款次序paytim）减去已登记的付款（tbd_shdpayfndenl）
 */
public class FndMngSesBean implements SessionBean {

	/**
	 * Every query here uses the "usr" pool.
	 */
	static final String POOL = "usr";

	//每个订单每次收款的应收款
	static final String REC = "select f.c_ordnum as ordnum, f.c_rectim as rectim, o.c_gesnum as gesnum, g.c_gesnam as gesnam,"
			+ " f.c_amt - coalesce((select sum(e.c_nowrecfnd) from tbd_shdrecfndenl e where e.c_ordnum = f.c_ordnum"
			+ " and e.c_rectim = f.c_rectim), 0) as shdrecfnd, f.c_recdat as shdrecdat, '' as ivcnum, o.c_salman as salpsn"
			+ " from tbj_salordfnd f join tbj_salord o on o.c_ordnum = f.c_ordnum left join tba_gescod g on g.c_gesnum = o.c_gesnum";

	//每个采购订单每次付款的应付款
	static final String PAY = "select f.c_purordnum as purordnum, f.c_paytim as paytim, o.c_splnum as splnum, o.c_splnam as splnam,"
			+ " f.c_payamt - coalesce((select sum(e.c_nowpayfnd) from tbd_shdpayfndenl e where e.c_purordnum = f.c_purordnum"
			+ " and e.c_paytim = f.c_paytim), 0) as shdpayfnd, f.c_paydat as shdpaydat, '' as ivcnum, o.c_purmannam as purmannam"
			+ " from tbm_purordfnd f join tbm_purord o on o.c_purordnum = f.c_purordnum";

	/**
	 * Tenant passed to every query; it starts as "" and no method here changes it.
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

	//-----------------应收款-----------------

	/** 尚未收完的应收款 */
	public Document getPrtShdRecFndViaCal() {
		// With no filters, due keeps only the positive-balance condition.
		return getSomShdRecFndCalDtaViaCnd(null, null, null, null);
	}

	/** 按客户、销售员、应收日期（含起止日）查询尚未收完的应收款；条件为空时不限 */
	public Document getSomShdRecFndCalDtaViaCnd(String gesnum, String salpsn, Timestamp strdat_new, Timestamp stpdat_new) {
		// The balance shdrecfnd is the instalment amount minus the sum of recorded receipts for
		// the same order and instalment, or the full amount when there are none. Example: an
		// instalment of 1000 with receipts of 300 and 200 leaves 500 and is listed; a further 500
		// brings it to 0 and drops it.
		return due(REC, "shdrecfnd", "gesnum", gesnum, "salpsn", salpsn, "shdrecdat", strdat_new, stpdat_new, "ordnum, rectim");
	}

	/** 登记本次到款 */
	public void addSomShdRecFndEnl(String ordnum, int rectim, String gesnum, String gesnam, double shdrecfnd, Timestamp shdrecdat, double nowrecfnd, String ivcnum, String salpsn, String opr, String not) {
		// The database sets the operation time; the new row lowers the balance REC computes for
		// this ordnum and rectim.
		DBQuery.update(POOL, tenantID, "insert into tbd_shdrecfndenl (c_ordnum, c_rectim, c_gesnum, c_gesnam, c_shdrecfnd, c_shdrecdat,"
				+ " c_nowrecfnd, c_ivcnum, c_salpsn, c_opr, c_oprdat, c_not) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, getdate(), ?)",
				ordnum, rectim, gesnum, gesnam, shdrecfnd, shdrecdat, nowrecfnd, ivcnum, salpsn, opr, not);
	}

	/** 客户的到款登记 */
	public Document getPrtShdRecFndViaGes(String gesnum) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbd_shdrecfndenl where c_gesnum = ? order by c_ordnum, c_rectim, c_sernum", gesnum);
	}

	public void updSomShdRecFndEnl(String sernum, Double nowrecfnd_old, String ivcnum, String opr, String not) {
		// c_nowrecfnd is replaced by nowrecfnd_old, not added to it, so the balance is recomputed
		// from the new figure.
		DBQuery.update(POOL, tenantID, "update tbd_shdrecfndenl set c_nowrecfnd = ?, c_ivcnum = ?, c_opr = ?, c_oprdat = getdate(), c_not = ?"
				+ " where c_sernum = ?", nowrecfnd_old, ivcnum, opr, not, sernum);
	}

	//-----------------应付款-----------------

	/** 尚未付完的应付款 */
	public Document getPrtShdPayFndViaCal() {
		return getSomShdPayFndCalDtaViaCnd(null, null, null, null);
	}

	/** 按供应商、采购员、应付日期（含起止日）查询尚未付完的应付款；条件为空时不限 */
	public Document getSomShdPayFndCalDtaViaCnd(String splnum, String purmannam, Timestamp strdat_new, Timestamp stpdat_new) {
		// Filters the same way as the receivable side; PAY takes the supplier name from the
		// purchase order itself.
		return due(PAY, "shdpayfnd", "splnum", splnum, "purmannam", purmannam, "shdpaydat", strdat_new, stpdat_new, "purordnum, paytim");
	}

	/** 登记本次付款 */
	public void addSomShdPayFndEnl(String purordnum, Integer paytim, String splnum, String splnam, Double shdpayfnd, Timestamp shdpaydat, Double nowpayfnd, String ivcnum, String purmannam, String opr, String not) {
		DBQuery.update(POOL, tenantID, "insert into tbd_shdpayfndenl (c_purordnum, c_paytim, c_splnum, c_splnam, c_shdpayfnd, c_shdpaydat,"
				+ " c_nowpayfnd, c_ivcnum, c_purmannam, c_opr, c_oprdat, c_not) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, getdate(), ?)",
				purordnum, paytim, splnum, splnam, shdpayfnd, shdpaydat, nowpayfnd, ivcnum, purmannam, opr, not);
	}

	/** 供应商的付款登记 */
	public Document getPrtShdPayFndViaSpl(String splnum) {
		return DBQuery.getXml(POOL, tenantID, "select * from tbd_shdpayfndenl where c_splnum = ? order by c_purordnum, c_paytim, c_sernum", splnum);
	}

	public void updSomShdPayFndEnl(String sernum, Double nowpayfnd_old, String ivcnum, String opr, String not) {
		// Replaces the recorded payment amount; the payable balance follows on the next query.
		DBQuery.update(POOL, tenantID, "update tbd_shdpayfndenl set c_nowpayfnd = ?, c_ivcnum = ?, c_opr = ?, c_oprdat = getdate(), c_not = ?"
				+ " where c_sernum = ?", nowpayfnd_old, ivcnum, opr, not, sernum);
	}

	/** 余额大于0的应收（付）款，按两个代码和日期范围筛选（止日当天整天在内），按日期、单号、次序排列 */
	private Document due(String sql, String amt, String col1, String val1, String col2, String val2, String dat, Timestamp str, Timestamp stp, String ord) {
		// amt names a column of the wrapped query, so the filter applies to the computed balance.
		StringBuffer where = new StringBuffer(" where " + amt + " > 0");
		ArrayList params = new ArrayList();
		// Null and "" both mean no filter.
		if (val1 != null && val1.length() > 0) {
			where.append(" and " + col1 + " = ?");
			// Values go into params in the same order as their placeholders are appended.
			params.add(val1);
		}
		if (val2 != null && val2.length() > 0) {
			where.append(" and " + col2 + " = ?");
			params.add(val2);
		}
		if (str != null) {
			where.append(" and " + dat + " >= ?");
			params.add(str);
		}
		if (stp != null) {
			where.append(" and " + dat + " < cast(? as timestamp) + interval '1 day'");
			// Adding one day to the stop date and comparing with < includes every time on that
			// day. Example: a stop date at midnight on the 5th keeps rows up to, but not
			// including, midnight on the 6th.
			params.add(stp);
		}
		// Column names come only from this class's own constants; caller values arrive only as
		// parameters.
		return DBQuery.getXml(POOL, tenantID, "select * from (" + sql + ") t" + where + " order by " + dat + ", " + ord, params.toArray());
	}
}
