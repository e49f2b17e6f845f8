/*
 * Keeps a ledger of goods lent from a warehouse in tbg_goolen and of their returns in tbg_gooret.
 * A lending lowers stock in the lending warehouse; a return raises the lending row's c_retqty and
 * adds stock to the warehouse named on the return, which may differ from the lending one. Each
 * write runs in its own transaction, and stock moves through InvMngSesBean.chgNowInv on the same
 * connection, so the record and the stock change commit together. The open-lendings query lists
 * rows whose returned quantity is still below the lent one.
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
 * 零货领用（tbg_goolen）从仓库减去，归还（tbg_gooret）计入归还的仓库
 */
public class LenRetSesBean implements SessionBean {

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

	/** 领用一种货物，数量lenqty从仓库wahnum中减去 */
	public void addOneGooLen(String wahnum, String wahnam, String clsnum, String goonum, String goonam, String goodes, String basunt, Double lenpri, Double lenamt, Double lenqty, String trkthn, Double lenrat, String usedirnum, String usedirnam, String lendptnum, String lendptnam, Timestamp lendat, String apppsn, String wahpsn, String lenpsn, String opr) {
		Connection con = DBQuery.begin("usr", "");
		try {
			DBQuery.update(con, "insert into tbg_goolen (c_wahnum, c_wahnam, c_clsnum, c_goonum, c_goonam, c_goodes, c_basunt, c_lenpri, c_lenamt, c_lenqty,"
					+ " c_trkthn, c_lenrat, c_usedirnum, c_usedirnam, c_lendptnum, c_lendptnam, c_lendat, c_apppsn, c_wahpsn, c_lenpsn, c_opr)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", wahnum, wahnam, clsnum, goonum, goonam, goodes, basunt,
					lenpri, lenamt, lenqty, trkthn, lenrat, usedirnum, usedirnam, lendptnum, lendptnam, lendat, apppsn, wahpsn, lenpsn, opr);
			// lenqty is unboxed here, so a null quantity throws before the commit is reached.
			InvMngSesBean.chgNowInv(con, wahnum, goonum, goonam, goodes, clsnum, basunt, -lenqty.doubleValue(), InvMngSesBean.num(lenpri));
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}

	/** 仓库lenwahnum中领用人lenpsn（空为全部）未还完的领用；remqty为未还数量 */
	public Document getPrtLenDtaViaWahAndPsn(String lenwahnum, String lenpsn) {
		// A null person becomes "", and the query's cast(? as varchar) = '' test then matches
		// every person in the warehouse; the cast gives the bare parameter a type.
		lenpsn = lenpsn == null ? "" : lenpsn;
		return DBQuery.getXml(POOL, "", "select c_sernum, c_wahnum, c_wahnam, c_clsnum, c_goonum, c_goonam, c_goodes, c_basunt, c_lenpri, c_lenqty,"
				+ " c_retqty, c_lenqty - c_retqty as remqty, c_trkthn as trkthnrem, c_lendptnam, c_lendat, c_lenpsn from tbg_goolen"
				+ " where c_wahnum = ? and (c_lenpsn = ? or cast(? as varchar) = '') and c_lenqty > c_retqty order by c_sernum", lenwahnum, lenpsn, lenpsn);
	}

	/** 归还领用sernum的retqty到仓库wahnum */
	public void addOneGooRet(String sernum, String wahnum, String wahnam, String lenpsn, Timestamp retdat, Double retqty, String trkthn, String rettyp, String wahpsn, String opr) {
		Connection con = DBQuery.begin("usr", "");
		try {
			// The lending row is locked so concurrent returns against it wait for one another
			// while c_retqty is raised.
			ArrayList len = DBQuery.getRows(con, "select c_wahnum, c_goonum, c_goonam, c_goodes, c_clsnum, c_basunt, c_lenpri from tbg_goolen"
					+ " where c_sernum = cast(? as int) for update", sernum);
			// An unknown serial number aborts before anything is written.
			if (len.isEmpty()) throw new EJBException("no lending " + sernum);
			ArrayList row = (ArrayList) len.get(0);
			DBQuery.update(con, "insert into tbg_gooret (c_sernum, c_lenwahnum, c_retwahnum, c_retwahnam, c_goonum, c_lenpsn, c_retdat, c_retqty, c_trkthn,"
					+ " c_rettyp, c_wahpsn, c_opr) values (cast(? as int), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", sernum, row.get(0), wahnum, wahnam, row.get(1),
					lenpsn, retdat, retqty, trkthn, rettyp, wahpsn, opr);
			DBQuery.update(con, "update tbg_goolen set c_retqty = c_retqty + ? where c_sernum = cast(? as int)", retqty, sernum);
			// Stock goes into the return warehouse wahnum at the lending price, using the names
			// and class stored on the lending row.
			InvMngSesBean.chgNowInv(con, wahnum, (String) row.get(1), (String) row.get(2), (String) row.get(3), (String) row.get(4),
					(String) row.get(5), retqty.doubleValue(), InvMngSesBean.num(row.get(6)));
			DBQuery.commit(con);
		} finally {
			DBQuery.end(con);
		}
	}
}
