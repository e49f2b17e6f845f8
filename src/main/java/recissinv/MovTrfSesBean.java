/*
 * Handles stock transfers between warehouses as an issue row in tbg_movtrfiss followed by receipt
 * rows in tbg_movtrrec. An issue lowers stock in the sending warehouse; a receipt raises c_recqty
 * on its issue row and adds stock to the receiving warehouse stored on that row. The pending list
 * shows issues whose received quantity is still below the issued one, so a transfer drops out once
 * received in full. Each write commits its row and the stock change on one connection.
 */
package recissinv;

import common.db.DBQuery;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 移库：调出（tbg_movtrfiss）从调出仓库减去，调入（tbg_movtrrec）计入调入仓库
 */
public class MovTrfSesBean implements SessionBean {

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

	/** 调出一种货物（issqty为基本数量） */
	public void addOneMovTrfIss(String movnum, String goonum, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double issqty, String trkthn, Double movpri, Double movamt, Timestamp issdat, String recwahnum, String recwahnam, String isswahnum, String isswahnam, String clsnum, String apppsn, String udtpsn, String wahpsn, String opr, String not) {
		Connection con = DBQuery.begin("usr", "");
		try {
			DBQuery.update(con, "insert into tbg_movtrfiss (c_movnum, c_goonum, c_goonam, c_goodes, c_othunt, c_othqty, c_basunt, c_untrat, c_issqty, c_trkthn,"
					+ " c_movpri, c_movamt, c_issdat, c_recwahnum, c_recwahnam, c_isswahnum, c_isswahnam, c_clsnum, c_apppsn, c_udtpsn, c_wahpsn, c_opr, c_not)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", movnum, goonum, goonam, goodes, othunt, othqty, basunt,
					untrat, issqty, trkthn, movpri, movamt, issdat, recwahnum, recwahnam, isswahnum, isswahnam, clsnum, apppsn, udtpsn, wahpsn, opr, not);
			// issqty is already in basic units and is subtracted as given; a null issqty throws
			// before the commit.
			InvMngSesBean.chgNowInv(con, isswahnum, goonum, goonam, goodes, clsnum, basunt, -issqty.doubleValue(), InvMngSesBean.num(movpri));
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 调往仓库wahnum而未调入完的货物；remqty为未调入的基本数量 */
	public Document getPrtMovTrfIssViaRecWah(String wahnum) {
		// Example: issued 10 and received 4 gives remqty 6; once 10 are received the row is no
		// longer listed.
		return DBQuery.getXml(POOL, "", "select c_movnum, c_goonum, c_goonam, c_goodes, c_othunt, c_othqty, c_basunt, c_untrat, c_issqty, c_recqty,"
				+ " c_issqty - c_recqty as remqty, c_trkthn, c_movpri, c_movamt, c_issdat, c_isswahnum, c_isswahnam, c_recwahnum, c_recwahnam, c_clsnum,"
				+ " c_not from tbg_movtrfiss where c_recwahnum = ? and c_issqty > c_recqty order by c_movnum, c_goonum", wahnum);
	}

	/** 调入调出单movnum的货物goonum，基本数量为othqty×换算率 */
	public void addOneMovTrfRec(String movnum, String goonum, String othunt, Double othqty, String basunt, String untrat, String trkthn, Double movpri, Double movamt, Timestamp recdat, String opr, String not) {
		// The receipt converts from the other unit: othqty 2 at a rate of 6 gives 12 basic units,
		// the amount both c_recqty and stock rise by. This runs before the connection opens, so a
		// null othqty fails without touching the database.
		Double qty = Double.valueOf(othqty.doubleValue() * InvMngSesBean.rat(untrat));
		Connection con = DBQuery.begin("usr", "");
		try {
			// The issue row is locked and supplies both warehouse numbers and the goods names, so
			// the caller names only the transfer and the goods; no matching row aborts the
			// receipt.
			ArrayList iss = DBQuery.getRows(con, "select c_recwahnum, c_isswahnum, c_goonam, c_goodes, c_clsnum from tbg_movtrfiss"
					+ " where c_movnum = ? and c_goonum = ? for update", movnum, goonum);
			if (iss.isEmpty()) throw new EJBException("no transfer issue " + movnum + "/" + goonum);
			ArrayList row = (ArrayList) iss.get(0);
			DBQuery.update(con, "insert into tbg_movtrrec (c_movnum, c_goonum, c_recwahnum, c_isswahnum, c_othunt, c_othqty, c_basunt, c_untrat, c_recqty,"
					+ " c_trkthn, c_movpri, c_movamt, c_recdat, c_opr, c_not) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", movnum, goonum,
					row.get(0), row.get(1), othunt, othqty, basunt, untrat, qty, trkthn, movpri, movamt, recdat, opr, not);
			DBQuery.update(con, "update tbg_movtrfiss set c_recqty = c_recqty + ? where c_movnum = ? and c_goonum = ?", qty, movnum, goonum);
			// Stock rises in the receiving warehouse taken from the issue row, not from any
			// argument.
			InvMngSesBean.chgNowInv(con, (String) row.get(0), goonum, (String) row.get(2), (String) row.get(3), (String) row.get(4), basunt,
					qty.doubleValue(), InvMngSesBean.num(movpri));
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}
}
