/*
 * Counts rows in ts_usronl whose c_onllbl is 'Y'; the count comes back from getOne as text and is
 * parsed to an int.
 */
package enterepknl;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 系统信息
 */
public class SysInfSesBean implements SessionBean {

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

	/** 在线用户数（ts_usronl） */
	public int getonloginusrnum(String dbURL) {
		return Integer.parseInt(DBQuery.getOne("enter", dbURL, "select count(*) from ts_usronl where c_onllbl = 'Y'"));
	}
}
