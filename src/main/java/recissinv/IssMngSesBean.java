/*
 * Records two kinds of goods issue against warehouse stock: use issues in tbg_useiss and sales
 * issues in tbg_saliss. Each save method opens one transaction, locks and reverses any rows
 * already stored under the issue number, deletes them, then inserts the submitted lines and moves
 * stock through InvMngSesBean.chgNowInv on the same connection. The sales path also moves the
 * issued quantity on the matching tbj_salordgoo line. Line data arrives as a flat Vector cut into
 * fixed-width groups, so callers must keep the field order given on each method. The two read
 * methods return dom4j documents that pair stored or ordered lines with current stock from
 * tbg_nowinv.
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
 * 领用出库（tbg_useiss）、销售出库（tbg_saliss）：出库从现有库存中减去，销售出库计入订单行的已出库数量
 */
public class IssMngSesBean implements SessionBean {

	/**
	 * Pool name handed to DBQuery by the read queries; the save methods pass the same literal to
	 * DBQuery.begin.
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

	//-----------------领用出库-----------------

	/** 领用单号已存在为"Y"，否则"N" */
	public String getExistIssnum(String c_issnum) {
		// Any matching row gives "Y"; a null number matches nothing in SQL and so gives "N".
		return DBQuery.getRows(POOL, "", "select 1 from tbg_useiss where c_issnum = ?", c_issnum).isEmpty() ? "N" : "Y";
	}

	/** 领用单的货物行；basqty1为仓库的现有库存 */
	public Document getOneIssnum(String issnum) {
		// basqty repeats c_reaqty so the issued quantity appears under both names; coalesce turns
		// a missing tbg_nowinv row for this issue's warehouse and goods into stock 0.
		return DBQuery.getXml(POOL, "", "select u.c_issnum, u.c_salordnum, u.c_goonum, u.c_goonam, u.c_goodes, u.c_clsnum, u.c_basunt, u.c_reaqty as basqty,"
				+ " u.c_issamt, u.c_reaqty, u.c_othunt as otherunit, u.c_othqty as otherqty, coalesce(n.c_basqty, 0) as basqty1, u.c_isspri, u.c_not"
				+ " from tbg_useiss u left join tbg_nowinv n on n.c_wahnum = u.c_wahnum and n.c_goonum = u.c_goonum where u.c_issnum = ? order by u.c_sernum",
				issnum);
	}

	/**
	 * 保存领用单（单号已有时先撤销原单）；proMSN每行13项：货物、货名、规格、数量、基本单位、单价、金额、申购单号、跟踪细类、类别、备注、其它单位、其它数量。
	 * 返回领用单号
	 */
	public String addOrrUpdSomUseIss(String c_issnum, String c_wahnum, String c_usedirnum, String c_usedirnam, java.sql.Date c_makdat, java.sql.Date c_issdat, String c_gisnum, String c_wahnam, String c_usedptnum, String c_usedptnam, String c_apppsn, String c_usepsn, String c_wahpsn, String c_opr, String c_issmrk, String c_splnum, String c_splname, String c_salordnum, String c_billtype, Vector proMSN, String status) {
		Connection con = DBQuery.begin("usr", "");
		try {
			// The old lines are locked and read before the delete below, because the delete
			// removes the only record of what must be put back; a new issue number returns no rows
			// and this step does nothing.
			ArrayList old = DBQuery.getRows(con, "select c_wahnum, c_goonum, c_reaqty from tbg_useiss where c_issnum = ? for update", c_issnum);
			for (int i = 0; i < old.size(); i++) {
				ArrayList row = (ArrayList) old.get(i);
				// The stored quantity goes back with a positive sign and with no names or price,
				// undoing the -qty applied when the line was saved.
				InvMngSesBean.chgNowInv(con, (String) row.get(0), (String) row.get(1), null, null, null, null, InvMngSesBean.num(row.get(2)), 0);
			}
			// Clearing the old lines lets the new ones reuse the same issue number with serial
			// numbers starting again at 1.
			DBQuery.update(con, "delete from tbg_useiss where c_issnum = ?", c_issnum);
			// Only whole groups of 13 are read and a shorter tail is ignored; n counts inserted
			// lines only, so if the first group has a blank goods code and the second does not,
			// the second is stored as serial 1.
			for (int i = 0, n = 0; i + 13 <= proMSN.size(); i += 13) {
				String goonum = (String) proMSN.get(i);
				if (goonum == null || goonum.trim().equals("")) continue;
				double qty = InvMngSesBean.num(proMSN.get(i + 3));
				DBQuery.update(con, "insert into tbg_useiss (c_issnum, c_sernum, c_wahnum, c_wahnam, c_usedirnum, c_usedirnam, c_makdat, c_issdat, c_gisnum,"
						+ " c_usedptnum, c_usedptnam, c_apppsn, c_usepsn, c_wahpsn, c_opr, c_issmrk, c_splnum, c_splnam, c_salordnum, c_billtype, c_sta,"
						+ " c_goonum, c_goonam, c_goodes, c_reaqty, c_basunt, c_isspri, c_issamt, c_purnum, c_prosub, c_clsnum, c_not, c_othunt, c_othqty)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						c_issnum, Integer.valueOf(++n), c_wahnum, c_wahnam, c_usedirnum, c_usedirnam, c_makdat, c_issdat, c_gisnum, c_usedptnum,
						c_usedptnam, c_apppsn, c_usepsn, c_wahpsn, c_opr, c_issmrk, c_splnum, c_splname, c_salordnum, c_billtype, status, goonum,
						proMSN.get(i + 1), proMSN.get(i + 2), Double.valueOf(qty), proMSN.get(i + 4), InvMngSesBean.nul(proMSN.get(i + 5)),
						InvMngSesBean.nul(proMSN.get(i + 6)), proMSN.get(i + 7), proMSN.get(i + 8), proMSN.get(i + 9), proMSN.get(i + 10),
						proMSN.get(i + 11), proMSN.get(i + 12));
				// Stock in the issuing warehouse falls by the issued quantity, with the unit price
				// from field 5 passed along.
				InvMngSesBean.chgNowInv(con, c_wahnum, goonum, (String) proMSN.get(i + 1), (String) proMSN.get(i + 2), (String) proMSN.get(i + 9),
						(String) proMSN.get(i + 4), -qty, InvMngSesBean.num(proMSN.get(i + 5)));
			}
			// Commit is reached only after every line is written; an exception on any line skips
			// it.
			DBQuery.commit(con);
			return c_issnum;
		} finally {
			DBQuery.end(con);
		}
	}

	//-----------------销售出库-----------------

	/** 订单中未出完的货物行，及其在仓库wahnum的现有库存；untstr为货物的单位（单位,小数位数,换算率;…） */
	public Document getSalIssDtaViaSalOrdNum(String salordnum, String wahnum) {
		// Only lines with c_qty above c_issqty are listed, remqty being the difference;
		// placeholders bind warehouse first, then order number. untstr joins each ta_goount row as
		// unit,decimals,rate sorted by rate then unit, so rows (box,0,12) and (pc,2,1) give
		// "pc,2,1;box,0,12", and trim_scale drops trailing zeros from the rate. With no ta_goount
		// rows string_agg yields null and coalesce falls back to the line's other unit with 2
		// decimals and its own rate. Stock columns default to 0.
		return DBQuery.getXml(POOL, "", "select g.c_goocod, g.c_dlvdat, g.c_goonam, g.c_goodes, g.c_basunt, g.c_qty, 2 as basdeclen,"
				+ " g.c_qty - g.c_issqty as remqty, g.c_ordthncls as ordthnclsremstr, g.c_clsnum, o.c_gesnum, c.c_gesnam,"
				+ " coalesce(n.c_basqty, 0) as invbasqty, 2 as invdeclen, coalesce(n.c_invpri, 0) as invpri, coalesce(n.c_invamt, 0) as invamt,"
				+ " n.c_trkthn as trkthnstr, n.c_gooloc, coalesce((select string_agg(u.c_unt || ',' || u.c_declen || ',' || trim_scale(u.c_untrat), ';'"
				+ " order by u.c_untrat, u.c_unt) from ta_goount u where u.c_goonum = g.c_goocod), g.c_othunt || ',2,' || trim_scale(g.c_untrat)) as untstr"
				+ " from tbj_salordgoo g join tbj_salord o on o.c_ordnum = g.c_ordnum left join tba_gescod c on c.c_gesnum = o.c_gesnum"
				+ " left join tbg_nowinv n on n.c_wahnum = ? and n.c_goonum = g.c_goocod"
				+ " where g.c_ordnum = ? and g.c_qty > g.c_issqty order by g.c_goocod, g.c_dlvdat", wahnum, salordnum);
	}

	/**
	 * 保存销售出库单，单号为空时新编（XS+日期+4位序号）；单号已有时先撤销原单。
	 * proMSN每行14项：货物、交货日期、货名、规格、其它单位、数量、基本单位、换算率、单价、金额、订单号、跟踪细类、类别、备注；
	 * 基本数量为数量×换算率。返回出库单号
	 */
	public synchronized String addOrrUpdSomSalIss(String c_issnum, String c_wahnum, java.sql.Date makdat, java.sql.Date issdat, String c_ivcnum, String c_wahnam, String c_gesnum, String c_gesnam, String c_apppsn, String c_bnspsn, String c_wahpsn, String c_opr, String c_issmrk, Vector proMSN) {
		Connection con = DBQuery.begin("usr", "");
		try {
			// The method is synchronized, so calls on this bean instance, number generation
			// included, run one at a time.
			if (c_issnum == null || c_issnum.trim().equals("")) {
				// The prefix is "XS" plus eight date digits, ten characters in all, so substr from
				// position 11 reads the sequence, and like with four underscores limits the search
				// to numbers of exactly that length.
				String pre = "XS" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
				// The new number is the largest sequence under the current prefix plus one,
				// zero-padded to four digits: a maximum of 7 gives the suffix 0008.
				c_issnum = pre + String.format("%04d", (int) InvMngSesBean.num(DBQuery.getRows(con, "select max(cast(substr(c_issnum, 11) as int))"
						+ " from tbg_saliss where c_issnum like ? || '____'", pre)) + 1);
			}
			// Each old line must be undone before the delete: its basic quantity returns to stock
			// and comes off c_issqty on the order line matched by order number, goods code and
			// delivery date.
			ArrayList old = DBQuery.getRows(con, "select c_wahnum, c_goonum, c_basqty, c_salordnum, c_dlvdat from tbg_saliss where c_issnum = ? for update", c_issnum);
			for (int i = 0; i < old.size(); i++) {
				ArrayList row = (ArrayList) old.get(i);
				double qty = InvMngSesBean.num(row.get(2));
				InvMngSesBean.chgNowInv(con, (String) row.get(0), (String) row.get(1), null, null, null, null, qty, 0);
				DBQuery.update(con, "update tbj_salordgoo set c_issqty = c_issqty - ? where c_ordnum = ? and c_goocod = ? and c_dlvdat = ?",
						Double.valueOf(qty), row.get(3), row.get(1), InvMngSesBean.nul(row.get(4)));
			}
			DBQuery.update(con, "delete from tbg_saliss where c_issnum = ?", c_issnum);
			// Serial numbers come from the group index, i/14+1, so every whole group is stored,
			// blank goods code or not; a tail shorter than 14 is ignored.
			for (int i = 0; i + 14 <= proMSN.size(); i += 14) {
				String goonum = (String) proMSN.get(i), untrat = (String) proMSN.get(i + 7);
				// Stock and order totals use basic units: a quantity of 3 at a rate of 12 becomes
				// 36.
				double qty = InvMngSesBean.num(proMSN.get(i + 5)) * InvMngSesBean.rat(untrat);
				DBQuery.update(con, "insert into tbg_saliss (c_issnum, c_sernum, c_wahnum, c_wahnam, c_makdat, c_issdat, c_ivcnum, c_gesnum, c_gesnam, c_apppsn,"
						+ " c_bnspsn, c_wahpsn, c_opr, c_issmrk, c_goonum, c_dlvdat, c_goonam, c_goodes, c_othunt, c_reaqty, c_basunt, c_untrat, c_basqty,"
						+ " c_isspri, c_issamt, c_salordnum, c_prosub, c_clsnum, c_not)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						c_issnum, Integer.valueOf(i / 14 + 1), c_wahnum, c_wahnam, makdat, issdat, c_ivcnum, c_gesnum, c_gesnam, c_apppsn, c_bnspsn,
						c_wahpsn, c_opr, c_issmrk, goonum, proMSN.get(i + 1), proMSN.get(i + 2), proMSN.get(i + 3), proMSN.get(i + 4),
						InvMngSesBean.nul(proMSN.get(i + 5)), proMSN.get(i + 6), untrat, Double.valueOf(qty), InvMngSesBean.nul(proMSN.get(i + 8)),
						InvMngSesBean.nul(proMSN.get(i + 9)), proMSN.get(i + 10), proMSN.get(i + 11), proMSN.get(i + 12), proMSN.get(i + 13));
				InvMngSesBean.chgNowInv(con, c_wahnum, goonum, (String) proMSN.get(i + 2), (String) proMSN.get(i + 3), (String) proMSN.get(i + 12),
						(String) proMSN.get(i + 6), -qty, InvMngSesBean.num(proMSN.get(i + 8)));
				// The order line is found by the order number in field 10, the goods code and the
				// delivery date in field 1; when no line matches, the update changes nothing.
				DBQuery.update(con, "update tbj_salordgoo set c_issqty = c_issqty + ? where c_ordnum = ? and c_goocod = ? and c_dlvdat = ?",
						Double.valueOf(qty), proMSN.get(i + 10), goonum, proMSN.get(i + 1));
			}
			DBQuery.commit(con);
			return c_issnum;
		} finally {
			DBQuery.end(con);
		}
	}
}
