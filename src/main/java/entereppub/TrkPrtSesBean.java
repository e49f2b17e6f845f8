/*
 * Reads and updates ts_tktprtset in the "enter" pool. The shared column list TKT makes both read
 * methods return the same six columns as an XML document, and the update writes the five non-key
 * fields for one ticket number.
 */
package entereppub;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 票据打印设置（ts_tktprtset）
 */
public class TrkPrtSesBean implements SessionBean {

	private static final String TKT = "select c_tktnum, c_tktnam, c_tktrow, c_tktmod, c_nstmrk, c_rowcol from ts_tktprtset";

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

	public Document getAllTktPrtSet() {
		// Every setting, ordered by ticket number.
		return DBQuery.getXml("enter", "", TKT + " order by c_tktnum");
	}

	/** ent/row/nstmrk为"T"时页面勾选 */
	public Document getOneTktPrtSet(String tktnum) {
		return DBQuery.getXml("enter", "", TKT + " where c_tktnum = ?", tktnum);
	}

	public void updOneTktPrtSet(String tktnum, String tktnam, String tktrow, String tktmod, String nstmrk, String rowcol) {
		// Matches on ticket number only; when no row has that number, nothing is written and no
		// row is inserted.
		DBQuery.update("enter", "", "update ts_tktprtset set c_tktnam = ?, c_tktrow = ?, c_tktmod = ?, c_nstmrk = ?, c_rowcol = ? where c_tktnum = ?",
				tktnam, tktrow, tktmod, nstmrk, rowcol, tktnum);
	}
}
