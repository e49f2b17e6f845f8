/*
 * Links customers, staff and incoming faxes and mails. faxDeploy and mailDeploy route a number or
 * address to every login user of a staff member. faxManageAddtrk and mailManageAddtrkByAll write a
 * tracking row through addtrk and can add the sender to the customer's own numbers or addresses.
 * clientToPublic releases customers with no recent tracking, and getAllStfcod flattens the staff
 * list.
 */
package gesman;

import common.db.DBQuery;

import java.sql.Timestamp;
import java.util.ArrayList;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 客户管理：传真、邮件归到客户（客户跟踪 tba_gestrk），人员列表
 */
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
		// Adds one row per login user of the staff member and skips users already mapped to this
		// number, so repeated calls add nothing; a staff member without users gets no rows.
		DBQuery.update("enter", dbURL, "insert into ts_faxusr (c_usr, c_faxadd) select c_id, ? from ts_usr where c_stfnum = ?"
				+ " and c_id not in (select c_usr from ts_faxusr where c_faxadd = ?)", faxnumber, stfnumber, faxnumber);
	}

	/** 把邮箱mailfrom分给人员stfnumber：此地址来的邮件归该人员的用户（ts_mailusr） */
	public void mailDeploy(String dbURL, String stfnumber, String mailfrom, String gesmail, String all, String type) {
		// Works like faxDeploy for mail: one row per user, skipping users that already hold this
		// sender address.
		DBQuery.update("enter", dbURL, "insert into ts_mailusr (c_mailfrom, c_gesmail, c_usr) select ?, ?, c_id from ts_usr where c_stfnum = ?"
				+ " and c_id not in (select c_usr from ts_mailusr where c_mailfrom = ?)", mailfrom, gesmail, stfnumber, mailfrom);
	}

	/** 客户跟踪记录：typ为F传真、M邮件，id为传真或邮件的编号 */
	private void addtrk(String gesnum, String typ, String id, String from, Timestamp trkdat) {
		// Tenant is "" here; on conflict do nothing drops a duplicate row instead of failing
		// wherever a unique constraint applies.
		DBQuery.update("usr", "", "insert into tba_gestrk (c_gesnum, c_trktyp, c_trkid, c_from, c_trkdat) values (?, ?, ?, ?, ?) on conflict do nothing",
				gesnum, typ, id, from, trkdat);
	}

	/** 传真归到客户：记入客户跟踪；传真号不是客户已有的号码时加入客户的其它传真号（c_ex5） */
	public void faxManageAddtrk(String gesnumber, String id, String faxnumber) {
		addtrk(gesnumber, "F", id, faxnumber, new Timestamp(System.currentTimeMillis()));
		// Appends faxnumber to c_ex5 unless it is the main fax number or is already listed. The
		// list is wrapped in commas so that only whole entries match: with c_ex5 "111,222",
		// ",111,222," is searched for "%,22,%", so "22" is still added, giving "111,222,22".
		DBQuery.update("usr", "", "update tba_gescod set c_ex5 = case when coalesce(c_ex5, '') = '' then ? else c_ex5 || ',' || ? end"
				+ " where c_gesnum = ? and coalesce(c_tratel, '') <> ? and ',' || coalesce(c_ex5, '') || ',' not like '%,' || ? || ',%'",
				faxnumber, faxnumber, gesnumber, faxnumber, faxnumber);
	}

	/**
	 * 邮件归到客户：记入客户跟踪（strate为邮件日期，非“yyyy-mm-dd hh:mm:ss”时取当前时间）；
	 * all为"Y"时发件地址成为客户的邮件地址（无主地址时为主地址，否则加入其它地址），以后该地址的邮件都归此客户
	 */
	public void mailManageAddtrkByAll(String gesnumber, String id, String all, String mailfrom, String strate) {
		Timestamp trkdat = new Timestamp(System.currentTimeMillis());
		try {
			// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with an optional fraction; any failure,
			// including a null strate, keeps the current time.
			trkdat = Timestamp.valueOf(strate.trim());
		} catch (Exception ex) {
		}
		addtrk(gesnumber, "M", id, mailfrom, trkdat);
		if ("Y".equals(all)) {
			// With no main address, the sender becomes the main address and the other list is
			// kept; otherwise the sender is appended to the other list. Rows that already hold it
			// as the main address or as a whole entry in the other list are not changed.
			DBQuery.update("usr", "", "update tba_gescod set c_eml = case when coalesce(c_eml, '') = '' then ? else c_eml end,"
					+ " c_gesothereml = case when coalesce(c_eml, '') = '' then c_gesothereml when coalesce(c_gesothereml, '') = '' then ?"
					+ " else c_gesothereml || ',' || ? end where c_gesnum = ? and coalesce(c_eml, '') <> ?"
					+ " and ',' || coalesce(c_gesothereml, '') || ',' not like '%,' || ? || ',%'",
					mailfrom, mailfrom, mailfrom, gesnumber, mailfrom, mailfrom);
		}
	}

	/** 全部人员：人员编号、姓名依次排列 */
	public ArrayList getAllStfcod(String asp_cod) {
		ArrayList al = new ArrayList();
		for (Object row : DBQuery.getRows("usr", asp_cod, "select c_stfcod, c_stfnam from ta_stfcod order by c_stfcod")) {
			// Each row's two values are appended, so the list alternates code and name: code1,
			// name1, code2, name2.
			al.addAll((ArrayList) row);
		}
		return al;
	}

	/**
	 * 超过days天未联系（最后一次客户跟踪，无跟踪时为建档日期）的客户转为公共客户：不再归任何人员负责（tba_usrges.c_hismrk='N'）
	 */
	public void clientToPublic(String dbURL, String days) {
		// days is trimmed and parsed, so non-numeric text throws. The last contact is the newest
		// tracking date, or the creation date when there is no tracking. Example: days "30"
		// releases customers whose last contact is more than 30 days before now; only rows still
		// at 'Y' change.
		DBQuery.update("usr", dbURL, "update tba_usrges set c_hismrk = 'N' where c_hismrk = 'Y' and c_gesnum in (select g.c_gesnum from tba_gescod g"
				+ " where isnull((select max(t.c_trkdat) from tba_gestrk t where t.c_gesnum = g.c_gesnum), g.c_credat) < getdate() - ? * interval '1 day')",
				Integer.valueOf(days.trim()));
	}
}
