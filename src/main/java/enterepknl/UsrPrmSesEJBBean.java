package enterepknl;

import common.db.DBQuery;

import java.util.ArrayList;
import java.util.Vector;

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
		tenantID = dbURL == null ? "" : dbURL.trim();
	}

	/**
	 * 登录：帐号口令正确时依次为用户ID、用户名、人员编号、人员姓名、模块权限（以","连接）、缺省仓库编号、仓库名称、租户；否则为空
	 */
	public ArrayList logon(String dbURL, String usr_id, String password) throws Exception {
		ArrayList rows = DBQuery.getRows("enter", dbURL,
				"select u.c_id, u.c_name, u.c_stfnum, s.c_stfnam, u.c_wahnum, w.c_wahnam from ts_usr u"
						+ " left join ta_stfcod s on s.c_stfcod = u.c_stfnum left join ta_wahcod w on w.c_wahnum = u.c_wahnum"
						+ " where u.c_id = ? and u.c_pwd = ?", usr_id, MD5.MD5StrEncodeToStr(password == null ? "" : password));
		ArrayList al = new ArrayList();
		if (rows.isEmpty()) return al;
		ArrayList row = (ArrayList) rows.get(0);
		StringBuffer prm = new StringBuffer();
		for (Object mod : DBQuery.getRows("enter", dbURL, "select c_mod_id from ts_usrprm where c_usr_id = ? order by c_mod_id", usr_id)) {
			prm.append(prm.length() == 0 ? "" : ",").append(((ArrayList) mod).get(0));
		}
		al.add(row.get(0));
		al.add(row.get(1));
		al.add(row.get(2));
		al.add(row.get(3));
		al.add(prm.toString());
		al.add(row.get(4));
		al.add(row.get(5));
		al.add(dbURL == null ? "" : dbURL);
		return al;
	}

	public boolean havPrm(String dbURL, String usr_id, String mod_id) {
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
}
