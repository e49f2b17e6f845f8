package gesman;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class GesManSesBean implements SessionBean {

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

	/** 把传真号faxnumber分给人员stfnumber：此号码来的传真归该人员的用户（ts_faxusr） */
	public void faxDeploy(String dbURL, String stfnumber, String faxnumber, String faxno, String all, String type) {
		DBQuery.update("enter", dbURL, "insert into ts_faxusr (c_usr, c_faxadd) select c_id, ? from ts_usr where c_stfnum = ?"
				+ " and c_id not in (select c_usr from ts_faxusr where c_faxadd = ?)", faxnumber, stfnumber, faxnumber);
	}

	/** 把邮箱mailfrom分给人员stfnumber：此地址来的邮件归该人员的用户（ts_mailusr） */
	public void mailDeploy(String dbURL, String stfnumber, String mailfrom, String gesmail, String all, String type) {
		DBQuery.update("enter", dbURL, "insert into ts_mailusr (c_mailfrom, c_gesmail, c_usr) select ?, ?, c_id from ts_usr where c_stfnum = ?"
				+ " and c_id not in (select c_usr from ts_mailusr where c_mailfrom = ?)", mailfrom, gesmail, stfnumber, mailfrom);
	}

	/**
	 * 超过days天未联系（最后一次客户跟踪，无跟踪时为建档日期）的客户转为公共客户：不再归任何人员负责（tba_usrges.c_hismrk='N'）
	 */
	public void clientToPublic(String dbURL, String days) {
		DBQuery.update("usr", dbURL, "update tba_usrges set c_hismrk = 'N' where c_hismrk = 'Y' and c_gesnum in (select g.c_gesnum from tba_gescod g"
				+ " where isnull((select max(t.c_trkdat) from tba_gestrk t where t.c_gesnum = g.c_gesnum), g.c_credat) < getdate() - ? * interval '1 day')",
				Integer.valueOf(days.trim()));
	}
}
