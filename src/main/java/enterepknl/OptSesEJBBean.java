/*
 * Reads and writes options in the "enter" pool; a per-user lookup falls back to the system value
 * when the user has no setting. setService stores a trimmed tenant string in the instance, but
 * each query uses the dbURL passed to that call.
 */
package enterepknl;

import common.db.DBQuery;

import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 系统选项（ts_opt）及人员选项（ts_optusrset）
 */
public class OptSesEJBBean implements SessionBean {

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

	public void setService(String dbURL, String ip, String usr) {
		// null becomes an empty string, and surrounding spaces are trimmed.
		tenantID = dbURL == null ? "" : dbURL.trim();
	}

	/** 选项的当前值，未设置时为缺省值 */
	public String getOptVal(String dbURL, String optId) {
		// isnull takes c_curval when it is not null, otherwise c_dft; a null overall result is
		// returned as an empty string.
		String val = DBQuery.getOne("enter", dbURL, "select isnull(c_curval, c_dft) from ts_opt where c_id = ?", optId);
		return val == null ? "" : val;
	}

	public void setOptCurVal(String dbURL, String optId, String curVal) {
		// Only an existing row is updated; an unknown option id changes nothing.
		DBQuery.update("enter", dbURL, "update ts_opt set c_curval = ? where c_id = ?", curVal, optId);
	}

	/** 人员的选项值，人员未设置时为系统值 */
	public String getOptUsrSet(String dbURL, String usr_id, String optId) {
		String val = DBQuery.getOne("enter", dbURL, "select c_optset from ts_optusrset where c_usr_id = ? and c_opt_id = ?", usr_id, optId);
		// Both null and an empty stored setting fall through to the system value, so a user cannot
		// hold an empty override.
		return val == null || val.equals("") ? getOptVal(dbURL, optId) : val;
	}

	/** 全部用户：用户ID、用户名依次排列；admin的选项即系统选项（选项缓存以admin为缺省），不在其中 */
	public Vector getAllUsrID(String dbURL) {
		Vector v = new Vector();
		// Flattened to two entries per user, id then name, ordered by id.
		for (Object row : DBQuery.getRows("enter", dbURL, "select c_id, c_name from ts_usr where c_id <> 'admin' order by c_id")) {
			v.addAll((ArrayList) row);
		}
		return v;
	}
}
