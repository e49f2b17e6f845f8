/*
 * Session bean for the organisation tables. It creates, edits, lists and deletes departments,
 * staff with their optional login users, and regions, all through DBQuery against the "usr" pool;
 * login users and their permissions sit in the "enter" pool. Department codes are hierarchical by
 * prefix: each child is its parent's code plus four digits, so a prefix LIKE selects a whole
 * subtree. Regions form a tree through their mother code; after a region is changed, REGSYN
 * rebuilds the inner codes and setEndlbl refreshes the leaf flags of the affected mothers. Most
 * methods take the tenant database per call, but SetFlgGiveoutByStfnum uses the value kept by
 * setService, so setService must run first.
 */
package enterepusr;

import common.db.DBQuery;

import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 部门（ta_dptcod）、人员（ta_stfcod，有用户名的人员即ts_usr用户）、地区（ta_regcod）
 */
public class DradeTiaSesBean implements SessionBean {

	/** 按地区母码重建地区内码：每级4位，同级按地区代码排序 */
	public static final String REGSYN = "with recursive t(c_regnum, c_reginnum) as ("
			+ "select c_regnum, lpad((row_number() over (order by c_regnum))::text, 4, '0') from ta_regcod where coalesce(c_regmotnum, '') = ''"
			+ " union all select r.c_regnum, t.c_reginnum || lpad((row_number() over (partition by r.c_regmotnum order by r.c_regnum))::text, 4, '0')"
			+ " from ta_regcod r join t on r.c_regmotnum = t.c_regnum)"
			+ " update ta_regcod set c_reginnum = t.c_reginnum from t where ta_regcod.c_regnum = t.c_regnum";

	/** 选择用的人员行：Stfnum、Stfnam（common.utils.PrgForCstQry按此读取） */
	private static final String STFSEL = "select c_stfcod as \"Stfnum\", c_stfnam as \"Stfnam\", c_dptnum from ta_stfcod where ";

	/**
	 * Tenant database used only by SetFlgGiveoutByStfnum; it stays "" until setService runs.
	 */
	String tenantID = "";

	/**
	 * The bean keeps no resources to open or release, so these container callbacks are empty.
	 */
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
		// Only dbURL is kept: trimmed, with null stored as "".
		tenantID = dbURL == null ? "" : dbURL.trim();
	}

	/** 新增部门root的下级部门，编码为root加4位顺序号 */
	public static String addDpt(String dbURL, String root, String dptnam, String dptdir, String tel, String dptmrk, String mailadmin,
			String faxadmin, String cltmag, String faxnum) {
		// The pattern is root plus four underscores, which are single-character wildcards, so only
		// direct children with exactly four more characters match, not deeper descendants; max is
		// therefore the highest direct child code.
		String max = DBQuery.getOne("usr", dbURL, "select max(c_dptcod) from ta_dptcod where c_dptcod like ?", root + "____");
		// Strips the root prefix from the highest child and adds one, or starts at 1 when there is
		// none. Example: root "0001" with max "00010007" gives 7 + 1, so the new code is
		// "00010008". Past 9999 children the suffix grows to five digits.
		String dptcod = root + String.format("%04d", max.equals("") ? 1 : Integer.parseInt(max.substring(root.length())) + 1);
		DBQuery.update("usr", dbURL, "insert into ta_dptcod (c_dptcod, c_dptnam, c_dptdir, c_tel, c_dptmrk, c_mailadmin, c_faxadmin, c_cltmag, c_faxnum)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", dptcod, dptnam, dptdir, tel, dptmrk, mailadmin, faxadmin, cltmag, faxnum);
		// Callers such as addOneDptFld receive the new code so they can place the node.
		return dptcod;
	}

	/** 部门dptcod及其下级部门（分页） */
	public Document getDptLstByMotDpt(String dbURL, String dptcod, int pageCount, int pageIndex) {
		// The trailing % includes dptcod itself and every descendant; a null or blank dptcod
		// becomes "%" and lists all departments, paged by DBQuery.
		return DBQuery.getPageXml("usr", dbURL, "select * from ta_dptcod where c_dptcod like ? order by c_dptcod", pageCount, pageIndex,
				(dptcod == null ? "" : dptcod.trim()) + "%");
	}

	public Document getOneDpt(String dbURL, String dptcod) {
		return DBQuery.getXml("usr", dbURL, "select * from ta_dptcod where c_dptcod = ?", dptcod);
	}

	public void updOneDtp(String dbURL, String dptcod, String dptnam, String dptdir, String tel, String dptmrk) {
		// Writes only name, director, phone and marker; the mail, fax and customer manager columns
		// keep their values.
		DBQuery.update("usr", dbURL, "update ta_dptcod set c_dptnam = ?, c_dptdir = ?, c_tel = ?, c_dptmrk = ? where c_dptcod = ?", dptnam, dptdir,
				tel, dptmrk, dptcod);
	}

	/** 连同邮件管理人、传真管理人、客户管理人、传真号码 */
	public void updOneDtp(String dbURL, String dptcod, String dptnam, String dptdir, String tel, String dptmrk, String mailadmin, String faxadmin,
			String cltmag, String faxnum) {
		// Reuses the four-column update, then writes the remaining four columns in a second
		// statement for the same code.
		updOneDtp(dbURL, dptcod, dptnam, dptdir, tel, dptmrk);
		DBQuery.update("usr", dbURL, "update ta_dptcod set c_mailadmin = ?, c_faxadmin = ?, c_cltmag = ?, c_faxnum = ? where c_dptcod = ?", mailadmin,
				faxadmin, cltmag, faxnum, dptcod);
	}

	/** 删除部门；部门有人员或下级部门时不删，返回false */
	public boolean delOneDpt(String dbURL, String dptcod) {
		// One query covers both blockers: staff assigned directly to dptcod, and any department
		// whose code starts with dptcod but is not dptcod itself, that is, a sub-department. Staff
		// in sub-departments need no separate test because their sub-department already blocks the
		// delete.
		if (DBQuery.getOne("usr", dbURL, "select 1 from ta_stfcod where c_dptnum = ? union select 1 from ta_dptcod where c_dptcod like ? and c_dptcod <> ?",
				dptcod, dptcod + "%", dptcod) != null) return false;
		// Removes only the department row; the check above ensures nothing hangs under it.
		delOneDptFld(dbURL, dptcod);
		return true;
	}

	/** 部门树：dptcod、dptnam，按编码排列 */
	public Document getAllDptLstForSel(String dbURL) {
		return DBQuery.getXml("usr", dbURL, "select c_dptcod, c_dptnam from ta_dptcod order by c_dptcod");
	}

	/** 部门树上新增root的下级节点，返回新节点编码 */
	public String addOneDptFld(String dbURL, String root) {
		// The new node gets a placeholder name and marker "N", with all other fields empty;
		// savOneDptFld can rename it.
		return addDpt(dbURL, root, "新部门", "", "", "N", "", "", "", "");
	}

	/** 部门树节点改名 */
	public String savOneDptFld(String dbURL, String root, String dptnam) {
		// Only the name changes; the code, and so the node's place in the tree, stays.
		DBQuery.update("usr", dbURL, "update ta_dptcod set c_dptnam = ? where c_dptcod = ?", dptnam, root);
		return root;
	}

	public void delOneDptFld(String dbURL, String root) {
		// This delete has no checks; delOneDpt is the variant that refuses departments with staff
		// or sub-departments.
		DBQuery.update("usr", dbURL, "delete from ta_dptcod where c_dptcod = ?", root);
	}

	/** 客户管理人为stfnam的部门编码，以";"分隔 */
	public String getDptCltMag(String dbURL, String stfnam) {
		StringBuffer sb = new StringBuffer();
		// The c_cltmag <> '' test keeps an empty stfnam from matching departments that have no
		// manager.
		for (Object row : DBQuery.getRows("usr", dbURL, "select c_dptcod from ta_dptcod where c_cltmag = ? and c_cltmag <> '' order by c_dptcod", stfnam)) {
			// A separator goes before every code except the first. Example: matches 0001 and
			// 00010002 give "0001;00010002"; no match gives "".
			sb.append(sb.length() == 0 ? "" : ";").append(((ArrayList) row).get(0));
		}
		return sb.toString();
	}

	/** 各部门（以";"分隔）及其下级部门的人员编码，形如 'S0001','S0002' */
	public String getStfStrByMoreDptnum(String dbURL, String dptcods) {
		StringBuffer sb = new StringBuffer();
		// Each entry is trimmed and used as a prefix, so it covers the department and all its
		// descendants.
		for (String dptcod : dptcods.split(";")) {
			for (Object row : DBQuery.getRows("usr", dbURL, "select c_stfcod from ta_stfcod where c_dptnum like ? order by c_stfcod", dptcod.trim() + "%")) {
				String stf = "'" + ((ArrayList) row).get(0) + "'";
				// The quoted form is searched in the buffer so staff already added are skipped,
				// which happens when one listed department lies under another. Example:
				// "0001;00010002" finds S0005 under both, but it is added only once.
				if (sb.indexOf(stf) < 0) sb.append(sb.length() == 0 ? "" : ",").append(stf);
			}
		}
		return sb.toString();
	}

	/** 部门root及其下级部门的人员（分页） */
	public Document getPrtStf(String dbURL, String root, int pageCount, int pageIndex) {
		// The left join keeps staff whose department code has no ta_dptcod row; their department
		// name is null.
		return DBQuery.getPageXml("usr", dbURL, "select s.c_stfcod, s.c_stfnam, s.c_dptnum, d.c_dptnam, s.c_dut, s.c_sex, s.c_tel, s.c_eml, s.c_mrk"
				+ " from ta_stfcod s left join ta_dptcod d on d.c_dptcod = s.c_dptnum where s.c_dptnum like ? order by s.c_stfcod", pageCount, pageIndex,
				root + "%");
	}

	/** 部门root及其下级部门的人员，供选择 */
	public Document getPrtStf(String dbURL, String root) {
		// STFSEL ends in "where ", so only the condition and the order are appended; its quoted
		// aliases keep the mixed-case names Stfnum and Stfnam.
		return DBQuery.getXml("usr", dbURL, STFSEL + "c_dptnum like ? order by c_stfcod", root + "%");
	}

	/** 按帮助码（人员编码开头或姓名中的字）选择人员 */
	public Document findPrtStfByHlpmrk(String dbURL, String hlpmrk) {
		// The code test is a case-insensitive prefix match and the name test is a substring match.
		// Example: "ab" matches code "AB12" and any name containing "ab".
		return DBQuery.getXml("usr", dbURL, STFSEL + "upper(c_stfcod) like upper(?) or c_stfnam like ? order by c_stfcod", hlpmrk + "%",
				"%" + hlpmrk + "%");
	}

	/** 一个人员，元素名带c_（含用户名c_usrid） */
	public Document getOneStf(String dbURL, String stfcod) {
		// The scalar subquery adds usrid, the smallest user ID linked to this staff member, or
		// null when there is none.
		Document doc = DBQuery.getXml("usr", dbURL,
				"select s.*, (select min(u.c_id) from ts_usr u where u.c_stfnum = s.c_stfcod) as usrid from ta_stfcod s where s.c_stfcod = ?", stfcod);
		// Every child element of each row gets a "c_" prefix, so the usrid alias reaches callers
		// as c_usrid.
		for (Iterator it = doc.selectNodes("ent/row/*").iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			e.setName("c_" + e.getName());
		}
		return doc;
	}

	/** 新增人员；有用户名usrid时同时新增用户（口令密文pwd） */
	public void addOneStf(String dbURL, String stfcod, String stfnam, String usrid, String dptnum, String idcard, String dut, String sex, String nat,
			String kng, String eml, String tel, String mbl, String add, String pstcod, java.sql.Date jondat, java.sql.Date birday, String mrk,
			String pwd, String p20, String p21, String p22, String p23, String p24, String p25, String p26, String p27, String p28, String p29,
			String p30, String p31, String p32, String p33, String p34, String p35, String p36, String p37, String p38, String p39, String p40,
			String p41, String p42, String p43, String p44, String p45, String p46, String p47, String p48, String p49, String p50, String p51,
			String p52) {
		// The staff row starts with c_giveout 'N'; SetFlgGiveoutByStfnum sets it to 'Y'.
		DBQuery.update("usr", dbURL, "insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum, c_idcard, c_dut, c_sex, c_nat, c_kng, c_eml, c_tel, c_mbl,"
				+ " c_add, c_pstcod, c_jondat, c_birday, c_mrk, c_giveout) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N')", stfcod, stfnam,
				dptnum, idcard, dut, sex, nat, kng, eml, tel, mbl, add, pstcod, jondat, birday, mrk);
		// The login user goes to the "enter" pool. It is keyed by the trimmed usrid, named after
		// the staff member and linked back through c_stfnum; a null or blank usrid adds no user.
		if (usrid != null && !usrid.trim().equals("")) DBQuery.update("enter", dbURL,
				"insert into ts_usr (c_id, c_name, c_pwd, c_stfnum) values (?, ?, ?, ?)", usrid.trim(), stfnam, pwd, stfcod);
	}

	/** 修改人员；用户usrid的姓名、口令密文pwd、人员编码随之改写 */
	public void updOneStf(String dbURL, String stfcod, String stfnam, String usrid, String dptnum, String idcard, String dut, String sex, String nat,
			String kng, String eml, String tel, String mbl, String add, String pstcod, java.sql.Date jondat, java.sql.Date birday, String mrk,
			String pwd, String p20, String p21, String p22, String p23, String p24, String p25, String p26, String p27, String p28, String p29,
			String p30, String p31, String p32, String p33, String p34, String p35, String p36, String p37, String p38, String p39, String p40,
			String p41, String p42, String p43, String p44, String p45, String p46, String p47, String p48, String p49, String p50, String p51,
			String p52) {
		// The staff code is the key and stays; every other listed column is overwritten with the
		// values passed, nulls included.
		DBQuery.update("usr", dbURL, "update ta_stfcod set c_stfnam = ?, c_dptnum = ?, c_idcard = ?, c_dut = ?, c_sex = ?, c_nat = ?, c_kng = ?,"
				+ " c_eml = ?, c_tel = ?, c_mbl = ?, c_add = ?, c_pstcod = ?, c_jondat = ?, c_birday = ?, c_mrk = ? where c_stfcod = ?", stfnam, dptnum,
				idcard, dut, sex, nat, kng, eml, tel, mbl, add, pstcod, jondat, birday, mrk, stfcod);
		// Matches the user by usrid exactly as given; when no user has that ID, nothing changes
		// and no user is created.
		DBQuery.update("enter", dbURL, "update ts_usr set c_name = ?, c_pwd = ?, c_stfnum = ? where c_id = ?", stfnam, pwd, stfcod, usrid);
	}

	/** 删除人员及其用户（连同用户权限） */
	public void delSomStf(String dbURL, String[] stfcods) {
		for (int i = 0; i < stfcods.length; i++) {
			// Order matters: permissions are found through ts_usr by staff number, so they must go
			// before the user rows, and the users go before the staff row they point to.
			DBQuery.update("enter", dbURL, "delete from ts_usrprm where c_usr_id in (select c_id from ts_usr where c_stfnum = ?)", stfcods[i]);
			DBQuery.update("enter", dbURL, "delete from ts_usr where c_stfnum = ?", stfcods[i]);
			DBQuery.update("usr", dbURL, "delete from ta_stfcod where c_stfcod = ?", stfcods[i]);
		}
	}

	/** 标记人员已分配传真号或邮箱 */
	public void SetFlgGiveoutByStfnum(String stfcod) {
		// Uses the tenantID field instead of a parameter, so setService must already have been
		// called on this instance.
		DBQuery.update("usr", tenantID, "update ta_stfcod set c_giveout = 'Y' where c_stfcod = ?", stfcod);
	}

	/** 地区（分页），innum为地区内码开头 */
	public Document getAllReg(String dbURL, int pageCount, int pageIndex, String innum) {
		// Inner codes are prefixes of their descendants' codes, so innum selects a region subtree,
		// and ordering by inner code lists each parent before its children; an empty innum lists
		// all regions.
		return DBQuery.getPageXml("usr", dbURL, "select * from ta_regcod where c_reginnum like ? order by c_reginnum", pageCount, pageIndex, innum + "%");
	}

	/** 全部地区：regnum、regnumnam、reginnum，按内码排列 */
	public Document getAllRegNumAndNam(String dbURL) {
		// The alias hands the name column to callers as c_regnumnam.
		return DBQuery.getXml("usr", dbURL, "select c_regnum, c_regnam as c_regnumnam, c_reginnum from ta_regcod order by c_reginnum");
	}

	public Document getOneReg(String dbURL, String regnum) {
		return DBQuery.getXml("usr", dbURL, "select * from ta_regcod where c_regnum = ?", regnum);
	}

	public String getOneReginnum(String dbURL, String regnum) {
		String innum = DBQuery.getOne("usr", dbURL, "select c_reginnum from ta_regcod where c_regnum = ?", regnum);
		// An unknown region yields "" instead of null.
		return innum == null ? "" : innum;
	}

	public boolean hasExistofRegnum(String dbURL, String regnum) {
		return DBQuery.getOne("usr", dbURL, "select 1 from ta_regcod where c_regnum = ?", regnum) != null;
	}

	public boolean hasExistofRegmotnum(String dbURL, String regmotnum) {
		// A mother region is simply a region, so the same existence check serves.
		return hasExistofRegnum(dbURL, regmotnum);
	}

	/** 新增地区（内码由CodSetSes.regsyn生成） */
	public void addOneReg(String dbURL, String regnum, String regnam, String regmotnum) {
		// Stores only code, name and mother; the inner code and end flag are not set here.
		DBQuery.update("usr", dbURL, "insert into ta_regcod (c_regnum, c_regnam, c_regmotnum) values (?, ?, ?)", regnum, regnam, regmotnum);
	}

	/** 修改地区（代码可改，下级地区随之），重建内码及母地区的末级标志 */
	public void updOneReg(String dbURL, String regnum, String oldnum, String regnam, String regmotnum) {
		// The old mother must be read before the update overwrites c_regmotnum, so that both the
		// old and the new mother can have their end flags reset.
		String oldmot = DBQuery.getOne("usr", dbURL, "select c_regmotnum from ta_regcod where c_regnum = ?", oldnum);
		DBQuery.update("usr", dbURL, "update ta_regcod set c_regnum = ?, c_regnam = ?, c_regmotnum = ? where c_regnum = ?", regnum, regnam, regmotnum,
				oldnum);
		// Children still pointing to oldnum move to the new code, so the subtree stays attached
		// when the code changes; when regnum equals oldnum nothing changes.
		DBQuery.update("usr", dbURL, "update ta_regcod set c_regmotnum = ? where c_regmotnum = ?", regnum, oldnum);
		// REGSYN renumbers the inner codes. Top regions (no mother) get 0001, 0002 and so on in
		// code order, and each child gets its mother's inner code plus its own four-digit rank
		// among its siblings. Example: roots A and B become 0001 and 0002, and B's children B1 and
		// B2 become 00020001 and 00020002.
		DBQuery.update("usr", dbURL, REGSYN);
		// The old mother may have lost its last child and the new mother may have gained its
		// first.
		setEndlbl(dbURL, oldmot, regmotnum);
	}

	/** 删除地区；有下级地区时不删，返回false */
	public boolean delOneReg(String dbURL, String regnum) {
		if (DBQuery.getOne("usr", dbURL, "select 1 from ta_regcod where c_regmotnum = ?", regnum) != null) return false;
		// The mother is read before the delete, because afterwards the row is gone.
		String regmotnum = DBQuery.getOne("usr", dbURL, "select c_regmotnum from ta_regcod where c_regnum = ?", regnum);
		DBQuery.update("usr", dbURL, "delete from ta_regcod where c_regnum = ?", regnum);
		// The same code is passed twice because only one mother is affected; inner codes of the
		// remaining siblings are not renumbered here.
		setEndlbl(dbURL, regmotnum, regmotnum);
		return true;
	}

	/** 按有无下级地区重设两个地区的末级标志 */
	private void setEndlbl(String dbURL, String regnum1, String regnum2) {
		// The flag is 'N' when some region names this one as its mother, otherwise 'Y'. A null
		// code matches no row, so a missing mother of a top-level region is simply skipped.
		DBQuery.update("usr", dbURL, "update ta_regcod r set c_endlbl = case when exists (select 1 from ta_regcod s where s.c_regmotnum = r.c_regnum)"
				+ " then 'N' else 'Y' end where c_regnum in (?, ?)", regnum1, regnum2);
	}
}
