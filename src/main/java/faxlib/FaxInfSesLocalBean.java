/*
 * Session bean for fax records in ts_fax. addOneFax stores a fax and returns its generated ID,
 * delOneFax marks or removes one, and addfaxtrk copies a received fax into the tracking of every
 * customer whose fax numbers match its sender. RecFax reads option FAXCOMP and, for two of its
 * values, fetches new faxes through MyFaxBean. faxMsg scans for unannounced received faxes and for
 * finished sends, messages each user through the MsgSesEJB bean, and then flips flags so that the
 * same fax is not announced twice.
 */
package faxlib;

import common.db.DBQuery;
import common.fax.MyFaxBean;
import common.log.Logger;

import doclib.ExceptionHandle;

import enterepknl.MsgSesEJB;
import enterepknl.MsgSesEJBHome;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * 传真：传真记录（ts_fax）、客户跟踪中的传真、按选项FAXCOMP接收新传真、新传真及发送结果的消息
 */
public class FaxInfSesLocalBean implements SessionBean {

	/** 传真号（参数3次）所属的客户：客户传真号、其它传真号（c_ex5）、联系人传真号 */
	public static final String GESOFFAX = "select c_gesnum from tba_gescod where c_tratel = ? or c_ex5 like '%' || ? || '%'"
			+ " union select c_gesnum from tba_gesconman where c_confax = ?";

	/**
	 * Records failures while sending notices.
	 */
	Logger log = new Logger();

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

	/** 添加一条传真，返回其ID；用户ID取ts_usr中的写法（原库不分大小写，如"Admin"） */
	public int addOneFax(String tenantID, String usr, String faxAdd, String folder, String faxNumFrom, String sndnam, String title,
			String content, String fileName, String fileSize, String pages, Timestamp faxDate, String rcvnam, String company, String tel,
			String sendStatus, String not, String strangeFlg, String UnreadFlag, String UID) {
		// The user column takes the ts_usr spelling of an existing ID matched case-insensitively
		// (min picks one when several differ only in case), or usr unchanged when none matches.
		// "returning c_id" makes the insert yield the generated ID.
		String id = DBQuery.getOne("enter", tenantID, "insert into ts_fax (c_user, c_faxadd, c_folder, c_from, c_sndnam, c_title, c_content,"
				+ " c_filename, c_filesize, c_pages, c_senddate, c_rcvnam, c_company, c_tel, c_sendstatus, c_not, c_strangeflg, c_readflg, c_msg_id)"
				+ " values (coalesce((select min(c_id) from ts_usr where lower(c_id) = lower(?)), ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				+ " returning c_id", usr, usr, faxAdd, folder, faxNumFrom, sndnam, title, content, fileName, fileSize, pages, faxDate, rcvnam,
				company, tel, sendStatus, not, strangeFlg, UnreadFlag, UID);
		return Integer.parseInt(id);
	}

	/** 删除传真：delFlg为"1"时只作删除标记（记录留下，其UID不再接收），否则删除记录 */
	public void delOneFax(String tenantID, String id, String delFlg) {
		// Only the exact string "1" marks the fax; null or any other value deletes the row. id
		// must be numeric text, with surrounding blanks allowed, or Integer.valueOf throws.
		if ("1".equals(delFlg)) {
			DBQuery.update("enter", tenantID, "update ts_fax set c_delflg = '1' where c_id = ?", Integer.valueOf(id.trim()));
		} else {
			DBQuery.update("enter", tenantID, "delete from ts_fax where c_id = ?", Integer.valueOf(id.trim()));
		}
	}

	/** 传真记入发件号码所属客户的跟踪（c_trktyp F，c_trkid 传真的ID） */
	public void addfaxtrk(String tenantID, String faxnumFrom, String title, String dtl, Timestamp receiveTime, String strFileName,
			String strfaxid, String usrid) {
		// Without a sender number no customer can match, so nothing is logged.
		if (faxnumFrom == null || faxnumFrom.trim().equals("")) return;
		// Inserts one tracking row for each customer that GESOFFAX finds. GESOFFAX takes
		// faxnumFrom three times: as the main fax, as a substring of the other-numbers field, and
		// as a contact fax. The not-exists test skips customers that already have an 'F' row for
		// this fax ID, so repeated calls add nothing. Parameters follow the placeholders in order:
		// six select values, then the three numbers, then the ID again.
		DBQuery.update("usr", tenantID, "insert into tba_gestrk (c_gesnum, c_trktyp, c_trkid, c_from, c_trkdat, c_subjct, c_dtl, c_filename)"
				+ " select g.c_gesnum, 'F', ?, ?, ?, ?, ?, ? from (" + GESOFFAX + ") g where not exists"
				+ " (select 1 from tba_gestrk t where t.c_gesnum = g.c_gesnum and t.c_trktyp = 'F' and t.c_trkid = ?)",
				strfaxid, faxnumFrom, receiveTime, title, dtl, strFileName, faxnumFrom, faxnumFrom, faxnumFrom, strfaxid);
	}

	/** 接收新传真：FAXCOMP为A（GFAX）、M（MYFAX）时收传真帐号FaxUser的信箱；CoFax的由RecFaxThread的CoFax步骤导入 */
	public void RecFax(String tenantID) {
		// Any other value, including "" for a missing option, fetches nothing here.
		String comp = opt(tenantID, "FAXCOMP");
		if (comp.equals("A") || comp.equals("M")) {
			String usr = opt(tenantID, "FaxUser");
			// FaxUser is passed as both arguments to receiveFax.
			new MyFaxBean().receiveFax(tenantID, usr, usr);
		}
	}

	/** 告诉用户其新传真（c_readflg 2改为1）和传真的发送结果（c_msgflg 0改为1） */
	public void faxMsg(String tenantID) {
		// Groups received faxes by user; LinkedHashMap keeps the query's user order, so notices go
		// out user by user.
		Map<String, ArrayList> news = new LinkedHashMap<String, ArrayList>();
		// Flag '2' marks a received fax that has not been announced yet; faxes marked deleted are
		// excluded.
		for (Object o : DBQuery.getRows("enter", tenantID, "select c_user, c_id, c_from from ts_fax where c_folder = '接收传真'"
				+ " and c_readflg = '2' and c_delflg <> '1' order by c_user, c_id")) {
			ArrayList row = (ArrayList) o;
			if (!news.containsKey(row.get(0))) news.put((String) row.get(0), new ArrayList());
			news.get(row.get(0)).add(row);
		}
		for (String usr : news.keySet()) {
			StringBuilder from = new StringBuilder();
			// Joins the sender numbers with commas. Example: faxes from 111 and 222 give "111,222"
			// and a count of 2.
			for (Object o : news.get(usr)) from.append(from.length() == 0 ? "" : ",").append(((ArrayList) o).get(2));
			msgSnd(tenantID, usr, "您有" + news.get(usr).size() + "份新传真，来自" + from);
			// Flags are set to '1' only after the message is sent; if msgSnd throws, the rows stay
			// at '2' and a later call finds them again.
			for (Object o : news.get(usr)) {
				DBQuery.update("enter", tenantID, "update ts_fax set c_readflg = '1' where c_id = ?", Integer.valueOf((String) ((ArrayList) o).get(1)));
			}
		}
		for (Object o : DBQuery.getRows("enter", tenantID, "select c_id, c_user, c_senddate, c_from, c_sendstatus, c_not from ts_fax"
				+ " where c_folder = '发送传真' and c_msgflg = '0' order by c_id")) {
			ArrayList row = (ArrayList) o;
			String date = (String) row.get(2);
			// The send date text is cut to its first 19 characters. Status "3" reports success;
			// any other status reports failure, with c_not as the reason.
			msgSnd(tenantID, (String) row.get(1), "您在" + (date.length() > 19 ? date.substring(0, 19) : date) + "发送给" + row.get(3)
					+ ("3".equals(row.get(4)) ? "的传真发送成功!" : "的传真发送失败! 失败原因 " + row.get(5)));
			// Marked only after the message, so a failed send leaves the row for the next run.
			DBQuery.update("enter", tenantID, "update ts_fax set c_msgflg = '1' where c_id = ?", Integer.valueOf((String) row.get(0)));
		}
	}

	private void msgSnd(String tenantID, String usr, String msg) {
		try {
			// The bean is looked up and created on every call; nothing is cached.
			Object objref = new InitialContext().lookup("MsgSesEJB");
			MsgSesEJB msgSesEJB = ((MsgSesEJBHome) PortableRemoteObject.narrow(objref, MsgSesEJBHome.class)).create();
			msgSesEJB.msgSnd(tenantID, "L", "S", "System", usr, msg, "", "", "", "", "");
		} catch (Exception e) {
			log.writeLog(Logger.ERROR, "", "", "faxlib.FaxInfSesLocalBean", "faxMsg " + usr, e.getMessage());
			// Any lookup, create or send failure is logged and rethrown as EJBException, which
			// stops faxMsg before that batch's flags change.
			throw new EJBException(ExceptionHandle.exceptionHandle(3, e.getMessage()));
		}
	}

	private String opt(String tenantID, String optId) {
		// Takes the current value, or the default when the current value is null.
		String val = DBQuery.getOne("enter", tenantID, "select isnull(c_curval, c_dft) from ts_opt where c_id = ?", optId);
		// A missing option reads as ""; trimming makes "A " compare equal to "A".
		return val == null ? "" : val.trim();
	}
}
