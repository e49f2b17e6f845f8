/*
 * Answers user and permission queries against the "enter" pool for the tenant string given to each
 * call. Logon encodes the supplied password through MD5.MD5StrEncodeToStr, matches it against
 * c_pwd, joins staff and warehouse names, and gathers module permissions into one comma-separated
 * string. PDA sessions live in ts_usronl: ifLoginAgain claims the user's row for a session, and
 * pdaUsrAutoCheckout clears the online flag on rows idle longer than a configured number of
 * minutes. Most results are flat lists with a fixed number of values per record.
 */
package enterepknl;

import common.db.DBQuery;

import java.util.ArrayList;
import java.util.Vector;
import java.util.HashMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import taldedex.MD5;

/**
 * 用户与权限（ts_usr、ts_usrprm）
 */
public class UsrPrmSesEJBBean implements SessionBean {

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

	/**
	 * 登录：帐号口令正确时依次为用户ID、用户名、人员编号、人员姓名、模块权限（以","连接）、缺省仓库编号、仓库名称、租户；否则为空
	 */
	public ArrayList logon(String dbURL, String usr_id, String password) throws Exception {
		// Left joins keep the user row even when the staff code or warehouse has no match, in
		// which case those name columns come back null; a null password is encoded as an empty
		// string.
		ArrayList rows = DBQuery.getRows("enter", dbURL,
				"select u.c_id, u.c_name, u.c_stfnum, s.c_stfnam, u.c_wahnum, w.c_wahnam from ts_usr u"
						+ " left join ta_stfcod s on s.c_stfcod = u.c_stfnum left join ta_wahcod w on w.c_wahnum = u.c_wahnum"
						+ " where u.c_id = ? and u.c_pwd = ?", usr_id, MD5.MD5StrEncodeToStr(password == null ? "" : password));
		ArrayList al = new ArrayList();
		// No row for this id and encoded password gives an empty list, which is how callers see a
		// failed logon.
		if (rows.isEmpty()) return al;
		ArrayList row = (ArrayList) rows.get(0);
		StringBuffer prm = new StringBuffer();
		for (Object mod : DBQuery.getRows("enter", dbURL, "select c_mod_id from ts_usrprm where c_usr_id = ? order by c_mod_id", usr_id)) {
			// Example: permission rows M1 and M3 give "M1,M3"; the comma is added only once the
			// buffer is non-empty, so there is no leading comma, and a user with no permissions
			// gets an empty string.
			prm.append(prm.length() == 0 ? "" : ",").append(((ArrayList) mod).get(0));
		}
		al.add(row.get(0));
		al.add(row.get(1));
		al.add(row.get(2));
		al.add(row.get(3));
		al.add(prm.toString());
		al.add(row.get(4));
		al.add(row.get(5));
		// The tenant string the logon ran against, or an empty string when it is null.
		al.add(dbURL == null ? "" : dbURL);
		return al;
	}

	public boolean havPrm(String dbURL, String usr_id, String mod_id) {
		// True when at least one permission row exists for this user and module; the selected
		// constant itself is irrelevant.
		return DBQuery.getOne("enter", dbURL, "select 1 from ts_usrprm where c_usr_id = ? and c_mod_id = ?", usr_id, mod_id) != null;
	}

	/** 用户口令密文（ts_usr.c_pwd）；无此用户时为"" */
	public ArrayList getUsrPwd(String dbURL, String usr_id) {
		String pwd = DBQuery.getOne("enter", dbURL, "select c_pwd from ts_usr where c_id = ?", usr_id);
		ArrayList al = new ArrayList();
		al.add(pwd == null ? "" : pwd);
		return al;
	}

	/** 权限组（如watalltrk、productadmin）的下级：typ为'U'时是组中的用户ID，'G'时是下级组 */
	public Vector getSubPrmGrpOrUsrDtl(String dbURL, String prmgrp, Character typ) {
		Vector v = new Vector();
		for (Object row : DBQuery.getRows("enter", dbURL, "select c_dtlid from ts_prmgrpdtl where c_prmgrpid = ? and c_dtltyp = ? order by c_dtlid",
				prmgrp, String.valueOf(typ))) {
			v.add(((ArrayList) row).get(0));
		}
		return v;
	}

	/** 用户可确认出入库的仓库：仓库编号、仓库名称依次排列 */
	public ArrayList getInvCfmPrm(String dbURL, String inUser) {
		ArrayList al = new ArrayList();
		for (Object row : DBQuery.getRows("enter", dbURL, "select u.c_wahnum, w.c_wahnam from ts_usrwah u"
				+ " join ta_wahcod w on w.c_wahnum = u.c_wahnum where u.c_usr_id = ? order by u.c_wahnum", inUser)) {
			al.addAll((ArrayList) row);
		}
		return al;
	}

	/** 用户列表：用户ID、用户名、人员编号依次排列 */
	public ArrayList getUsrLstActive(String dbURL) {
		ArrayList al = new ArrayList();
		for (Object row : DBQuery.getRows("enter", dbURL, "select c_id, c_name, c_stfnum from ts_usr order by c_id")) {
			al.addAll((ArrayList) row);
		}
		return al;
	}

	/** 人员编号对应的用户（ts_usr的c_id、c_name）；无此用户时为空 */
	public HashMap getUsrinfBystfnum(String dbURL, String stfnum) {
		HashMap map = new HashMap();
		// Ordering by c_id means that when several users share a staff number, the one with the
		// lowest id is returned.
		ArrayList rows = DBQuery.getRows("enter", dbURL, "select c_id, c_name from ts_usr where c_stfnum = ? order by c_id", stfnum);
		if (!rows.isEmpty()) {
			map.put("c_id", ((ArrayList) rows.get(0)).get(0));
			map.put("c_name", ((ArrayList) rows.get(0)).get(1));
		}
		return map;
	}

	/**
	 * PDA：用户已在另一会话中登录且在线时为true；否则记下本会话为该用户的PDA登录（ts_usronl）
	 */
	public boolean ifLoginAgain(String dbURL, String usrid, String sessionid) {
		// A different session still flagged online for this user counts as a second login; the
		// caller's own session id is excluded, so checking again from the same session returns
		// false.
		if (DBQuery.getOne("enter", dbURL, "select 1 from ts_usronl where c_usrnum = ? and c_pdaonline = 'Y' and c_sessionid <> ?",
				usrid, sessionid) != null) return true;
		// PostgreSQL upsert keyed on c_usrnum, which needs a unique constraint on that column: one
		// row per user, overwritten with the new session id and the current time, which is the
		// clock pdaUsrAutoCheckout measures idleness against.
		DBQuery.update("enter", dbURL, "insert into ts_usronl (c_usrnum, c_sessionid, c_pdaonline, c_pdadate) values (?, ?, 'Y', getdate())"
				+ " on conflict (c_usrnum) do update set c_sessionid = excluded.c_sessionid, c_pdaonline = 'Y', c_pdadate = getdate()",
				usrid, sessionid);
		return false;
	}

	/** 超过选项SETPDAAUTOCHECKOUT（分钟）未操作的PDA用户自动登出 */
	public void pdaUsrAutoCheckout(String dbURL) {
		// Example: with the option at 30, online rows whose c_pdadate is more than 30 minutes
		// before now are set to 'N'; the option text is cast to int, so it must be numeric.
		DBQuery.update("enter", dbURL, "update ts_usronl set c_pdaonline = 'N' where c_pdaonline = 'Y' and c_pdadate < getdate()"
				+ " - cast((select isnull(c_curval, c_dft) from ts_opt where c_id = 'SETPDAAUTOCHECKOUT') as int) * interval '1 minute'");
	}
}
