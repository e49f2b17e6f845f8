package codset;

import common.db.DBQuery;

import enterepusr.DradeTiaSesBean;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class CodSetSesBean implements SessionBean {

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

	// 部门、地区（issue 4）
	String tenantID = "";

	public void setService(String dbURL, String ip, String usr) {
		tenantID = dbURL == null ? "" : dbURL.trim();
	}

	/** 新增部门：上级部门sel（空时为根部门0000）的下级 */
	public void addOneDpt(String dbURL, String dptnam, String dptdir, String tel, String dptmrk, String sel, String mailadmin, String faxadmin,
			String cltmag, String faxnum) {
		DradeTiaSesBean.addDpt(dbURL, sel == null || sel.trim().equals("") ? "0000" : sel.trim(), dptnam, dptdir, tel, dptmrk, mailadmin, faxadmin,
				cltmag, faxnum);
	}

	/** 按地区母码重建地区内码 */
	public void regsyn(String dbURL) {
		DBQuery.update("usr", dbURL, DradeTiaSesBean.REGSYN);
	}

	/** 地区regnum的母地区不再是末级 */
	public void setSuperior(String dbURL, String regnum) {
		DBQuery.update("usr", dbURL, "update ta_regcod set c_endlbl = 'N' where c_regnum = (select c_regmotnum from ta_regcod where c_regnum = ?)", regnum);
	}
}
