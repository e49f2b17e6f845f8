/*
 * Backs CodSetSes with direct SQL through DBQuery on the "usr" database. It covers contract
 * articles, warehouses, sales outlets and their warehouse links, customers, suppliers, stock,
 * goods categories and units. Most calls use tenant "", while the department, region and staff
 * calls take the tenant as their first argument, and getStfnumByUsrId reads the "enter" database.
 * New article and outlet numbers come from nextNum, and help-code searches wrap the term with like
 * and match it with ilike.
 */
package codset;

import common.db.DBQuery;

import enterepusr.DradeTiaSesBean;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 代码设置：合同条款、仓库、销售网点及其仓库、客户、供应商、现有库存商品、商品类别、商品单位
 */
public class CodSetSesBean implements SessionBean {

	/**
	 * The customer list and the supplier list SPL have the same nine-column shape, so documents
	 * from either carry the same fields in this order.
	 */
	private static final String GES = "select c_gesnum, c_gesnam, c_reg, c_add, c_tratel, c_conman, c_contel, c_eml, c_hlpmrk from tba_gescod";

	/**
	 * Appended after an existing where condition; it adds one more ? for the staff number and
	 * counts only assignments with c_hismrk 'Y'.
	 */
	private static final String USRGES = " and c_gesnum in (select c_gesnum from tba_usrges where c_hismrk = 'Y' and c_stfnum = ?)";

	private static final String SPL = "select c_splnum, c_splnam, c_reg, c_add, c_tratel, c_conman, c_contel, c_eml, c_hlpmrk from tba_splcod";

	/**
	 * Row lists from getPrtSalCod and getOneSalCod use this column order, from index 0 (number) to
	 * 17 (usage flag).
	 */
	private static final String SAL = "select c_salnum, c_salnam, c_reg, c_add, c_pos, c_tratel, c_conman, c_condut, c_contel, c_conmbl,"
			+ " c_eml, c_ecopro, c_bnkacc, c_opnbnk, c_taxnum, c_hlpmrk, c_oth, c_uselbl from ta_salcod";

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
		// Null becomes ""; any other value is trimmed.
		tenantID = dbURL == null ? "" : dbURL.trim();
	}

	/** 新增部门：上级部门sel（空时为根部门0000）的下级 */
	public void addOneDpt(String dbURL, String dptnam, String dptdir, String tel, String dptmrk, String sel, String mailadmin, String faxadmin,
			String cltmag, String faxnum) {
		// The parent number is trimmed before it is passed on.
		DradeTiaSesBean.addDpt(dbURL, sel == null || sel.trim().equals("") ? "0000" : sel.trim(), dptnam, dptdir, tel, dptmrk, mailadmin, faxadmin,
				cltmag, faxnum);
	}

	/** 按地区母码重建地区内码 */
	public void regsyn(String dbURL) {
		DBQuery.update("usr", dbURL, DradeTiaSesBean.REGSYN);
	}

	/** 地区regnum的母地区不再是末级 */
	public void setSuperior(String dbURL, String regnum) {
		// If regnum has no row, the subquery yields null and no row changes.
		DBQuery.update("usr", dbURL, "update ta_regcod set c_endlbl = 'N' where c_regnum = (select c_regmotnum from ta_regcod where c_regnum = ?)", regnum);
	}

	/** 下一个编号：现有纯数字编号的最大值加1，补零到width位 */
	private String nextNum(String table, String col, int width) {
		// Only all-digit values count, via the ~ regex match, so codes containing letters never
		// raise the maximum.
		String max = DBQuery.getOne("usr", "", "select max(" + col + "::numeric) from " + table + " where " + col + " ~ '^[0-9]+$'");
		// Example: a maximum of 37 gives "0038" at width 4, and no digit-only rows gives "0001". A
		// value wider than width, such as 10000, is kept unpadded.
		String num = String.valueOf(max == null || max.equals("") ? 1 : Long.parseLong(max) + 1);
		while (num.length() < width) num = "0" + num;
		return num;
	}

	/** 帮助码查询：包含即可，不分大小写 */
	private String like(String hlpmrk) {
		// Null or blank input gives "%%", which matches every non-null help code.
		return "%" + (hlpmrk == null ? "" : hlpmrk.trim()) + "%";
	}

	// ---------- 合同条款 ----------

	public Document getAllConArt(int pageCount, int pageIndex) {
		return DBQuery.getPageXml("usr", "", "select c_artcod, c_artnam, c_arttxt, c_not from ta_conart order by c_artcod", pageCount, pageIndex);
	}

	public Document getAllConArtForSel() {
		return DBQuery.getXml("usr", "", "select c_artcod, c_artnam, c_arttxt from ta_conart order by c_artcod");
	}

	public Document getOneConArt(String artcod) {
		return DBQuery.getXml("usr", "", "select c_artcod, c_artnam, c_arttxt, c_not from ta_conart where c_artcod = ?", artcod);
	}

	public void addOneConArt(String artnam, String arttxt, String not) {
		DBQuery.update("usr", "", "insert into ta_conart (c_artcod, c_artnam, c_arttxt, c_not) values (?, ?, ?, ?)",
				nextNum("ta_conart", "c_artcod", 4), artnam, arttxt, not);
	}

	public void updOneConArt(String artcod, String artnam, String arttxt, String not) {
		DBQuery.update("usr", "", "update ta_conart set c_artnam = ?, c_arttxt = ?, c_not = ? where c_artcod = ?", artnam, arttxt, not, artcod);
	}

	public void delSomConArt(String[] str_artcod) {
		// A null array deletes nothing.
		for (int i = 0; str_artcod != null && i < str_artcod.length; i++) {
			DBQuery.update("usr", "", "delete from ta_conart where c_artcod = ?", str_artcod[i]);
		}
	}

	// ---------- 仓库 ----------

	/** 全部仓库：ent/row/wahnum、wahnam */
	public Document getAllWahCod() {
		return DBQuery.getXml("usr", "", "select c_wahnum, c_wahnam from ta_wahcod order by c_wahnum");
	}

	public Document getAllWahCod(int pageCount, int pageIndex) {
		return DBQuery.getPageXml("usr", "", "select c_wahnum, c_wahnam, c_loc, c_dir, c_tel, c_viewman from ta_wahcod order by c_wahnum",
				pageCount, pageIndex);
	}

	public Document getOneWahCod(String wahnum) {
		return DBQuery.getXml("usr", "", "select c_wahnum, c_wahnam, c_loc, c_dir, c_tel, c_viewman from ta_wahcod where c_wahnum = ?", wahnum);
	}

	public void addOneWahCod(String wahnum, String wahnam, String loc, String dir, String tel, String viewman) {
		DBQuery.update("usr", "", "insert into ta_wahcod (c_wahnum, c_wahnam, c_loc, c_dir, c_tel, c_viewman) values (?, ?, ?, ?, ?, ?)",
				wahnum, wahnam, loc, dir, tel, viewman);
	}

	public void updOneWahCod(String wahnum, String wahnam, String loc, String dir, String tel, String viewman) {
		DBQuery.update("usr", "", "update ta_wahcod set c_wahnam = ?, c_loc = ?, c_dir = ?, c_tel = ?, c_viewman = ? where c_wahnum = ?",
				wahnam, loc, dir, tel, viewman, wahnum);
	}

	public void delSomWahCod(String[] str_wahnum) {
		for (int i = 0; str_wahnum != null && i < str_wahnum.length; i++) {
			// The links in ta_salwah are removed before the warehouse itself.
			DBQuery.update("usr", "", "delete from ta_salwah where c_wahnum = ?", str_wahnum[i]);
			DBQuery.update("usr", "", "delete from ta_wahcod where c_wahnum = ?", str_wahnum[i]);
		}
	}

	// ---------- 销售网点 ----------

	/** 地区的销售网点：每个网点一个ArrayList（编号、名称、地区、地址……使用标志）；唯一调用处传(1,1)，两个int不限定结果 */
	public ArrayList getPrtSalCod(String reg, int p2, int p3) {
		// Each row follows the SAL column order.
		return DBQuery.getRows("usr", "", SAL + " where c_reg = ? order by c_salnum", reg);
	}

	/** 一个网点的各列（同getPrtSalCod的一行），无此网点时为空 */
	public ArrayList getOneSalCod(String salnum) {
		ArrayList rows = DBQuery.getRows("usr", "", SAL + " where c_salnum = ?", salnum);
		// Only the first row is returned, and an empty list when nothing matches.
		return rows.isEmpty() ? new ArrayList() : (ArrayList) rows.get(0);
	}

	public void addOneSalCod(String salnam, String reg, String add, String pos, String tratel, String conman, String condut, String contel,
			String conmbl, String eml, String ecopro, String bnkacc, String opnbnk, String taxnum, String hlpmrk, String oth, String uselbl) {
		DBQuery.update("usr", "", "insert into ta_salcod (c_salnum, c_salnam, c_reg, c_add, c_pos, c_tratel, c_conman, c_condut, c_contel,"
				+ " c_conmbl, c_eml, c_ecopro, c_bnkacc, c_opnbnk, c_taxnum, c_hlpmrk, c_oth, c_uselbl) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				nextNum("ta_salcod", "c_salnum", 4), salnam, reg, add, pos, tratel, conman, condut, contel, conmbl, eml, ecopro, bnkacc, opnbnk,
				taxnum, hlpmrk, oth, uselbl);
	}

	public void updOneSalCod(String salnum, String salnam, String reg, String add, String pos, String tratel, String conman, String condut,
			String contel, String conmbl, String eml, String ecopro, String bnkacc, String opnbnk, String taxnum, String hlpmrk, String oth,
			String uselbl) {
		DBQuery.update("usr", "", "update ta_salcod set c_salnam = ?, c_reg = ?, c_add = ?, c_pos = ?, c_tratel = ?, c_conman = ?, c_condut = ?,"
				+ " c_contel = ?, c_conmbl = ?, c_eml = ?, c_ecopro = ?, c_bnkacc = ?, c_opnbnk = ?, c_taxnum = ?, c_hlpmrk = ?, c_oth = ?,"
				+ " c_uselbl = ? where c_salnum = ?", salnam, reg, add, pos, tratel, conman, condut, contel, conmbl, eml, ecopro, bnkacc, opnbnk,
				taxnum, hlpmrk, oth, uselbl, salnum);
	}

	public void delOneSalCod(String salnum) {
		DBQuery.update("usr", "", "delete from ta_salwah where c_salnum = ?", salnum);
		// The outlet's warehouse links are removed before the outlet row.
		DBQuery.update("usr", "", "delete from ta_salcod where c_salnum = ?", salnum);
	}

	/** 网点的仓库：每个一个ArrayList（仓库编号、名称） */
	public ArrayList getPrtSalWah(String salnum) {
		return DBQuery.getRows("usr", "", "select s.c_wahnum, w.c_wahnam from ta_salwah s left join ta_wahcod w on w.c_wahnum = s.c_wahnum"
				+ " where s.c_salnum = ? order by s.c_wahnum", salnum);
	}

	public void addOneSalWah(String salnum, String wahnum) {
		// on conflict do nothing turns a duplicate pair into a no-op rather than an error, when a
		// unique constraint covers the pair.
		DBQuery.update("usr", "", "insert into ta_salwah (c_salnum, c_wahnum) values (?, ?) on conflict do nothing", salnum, wahnum);
	}

	public void delOneSalWah(String salnum, String wahnum) {
		DBQuery.update("usr", "", "delete from ta_salwah where c_salnum = ? and c_wahnum = ?", salnum, wahnum);
	}

	// ---------- 客户、供应商 ----------

	public Document getGesCodByHlpmrk(String hlpmrk) {
		return DBQuery.getXml("usr", "", GES + " where c_hlpmrk ilike ? order by c_gesnum", like(hlpmrk));
	}

	/** 按帮助码查人员负责的客户 */
	public Document getGesCodByHlpmrk(String hlpmrk, String stfcod) {
		// Parameters bind in order: the help pattern first, then the staff number for USRGES.
		return DBQuery.getXml("usr", "", GES + " where c_hlpmrk ilike ?" + USRGES + " order by c_gesnum", like(hlpmrk), stfcod);
	}

	public Document getPrtGesCodForSel(String reg) {
		return DBQuery.getXml("usr", "", GES + " where c_reg = ? order by c_gesnum", reg);
	}

	/** 地区中人员负责的客户 */
	public Document getPrtGesCodForSel(String reg, String stfcod) {
		return DBQuery.getXml("usr", "", GES + " where c_reg = ?" + USRGES + " order by c_gesnum", reg, stfcod);
	}

	public Document getSplCodByHlpmrk(String hlpmrk) {
		return DBQuery.getXml("usr", "", SPL + " where c_hlpmrk ilike ? order by c_splnum", like(hlpmrk));
	}

	public Document getPrtSplCodForSel(String reg) {
		return DBQuery.getXml("usr", "", SPL + " where c_reg = ? order by c_splnum", reg);
	}

	// ---------- 商品 ----------

	/** 仓库现有库存中按帮助码（及类别标志）查商品 */
	public Document findByHlpmrkAndClslblFromNowinv(String helpmark, String clslbl, String wahnum) {
		String sql = "select n.c_goonum, n.c_goonam, n.c_goodes, n.c_clsnum, n.c_basunt, n.c_basqty, n.c_invpri, n.c_invamt, n.c_gooloc,"
				+ " n.c_trkthn from tbg_nowinv n join ta_goocod g on g.c_goonum = n.c_goonum left join ta_goocls c on c.c_clsnum = g.c_clsnum"
				+ " where n.c_wahnum = ? and g.c_hlpmrk ilike ?";
		// A blank flag means no category filter. Otherwise the condition on the left-joined c also
		// drops goods that have no category row.
		if (clslbl == null || clslbl.trim().equals("")) {
			return DBQuery.getXml("usr", "", sql + " order by n.c_goonum", wahnum, like(helpmark));
		}
		return DBQuery.getXml("usr", "", sql + " and c.c_clslbl = ? order by n.c_goonum", wahnum, like(helpmark), clslbl.trim());
	}

	public Document getAllGooClsNumAndNam() {
		return DBQuery.getXml("usr", "", "select c_clsnum, c_clsnam from ta_goocls order by c_clsnum");
	}

	/** 商品的单位：“单位,小数位数,换算率”以“;”连接，按换算率排列；基本单位不在ta_goount中时以换算率1列入 */
	public String getGooCodUntStr(String goonum) {
		// The union adds the base unit with 0 decimals and rate 1 only when ta_goount lacks it.
		// order by 3, 1 sorts by rate, then by unit.
		ArrayList rows = DBQuery.getRows("usr", "", "select c_unt, c_declen, c_untrat from ta_goount where c_goonum = ?"
				+ " union select c_basunt, 0, 1 from ta_goocod where c_goonum = ? and c_basunt not in (select c_unt from ta_goount where c_goonum = ?)"
				+ " order by 3, 1", goonum, goonum, goonum);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);
			// Rates print without trailing zeros, so "12.000" becomes "12" and "0.5000" becomes
			// "0.5".
			sb.append(i == 0 ? "" : ";").append(row.get(0)).append(",").append(row.get(1)).append(",")
					.append(new BigDecimal((String) row.get(2)).stripTrailingZeros().toPlainString());
		}
		return sb.toString();
	}

	/** 用户对应的人员：编号、姓名 */
	public ArrayList getStfnumByUsrId(String asp_cod, String usr_id) {
		// Reads the "enter" database of tenant asp_cod; the left join keeps users that have no
		// staff record.
		ArrayList rows = DBQuery.getRows("enter", asp_cod,
				"select u.c_stfnum, s.c_stfnam from ts_usr u left join ta_stfcod s on s.c_stfcod = u.c_stfnum where u.c_id = ?", usr_id);
		// Returns [staff number, staff name], or an empty list for an unknown user.
		return rows.isEmpty() ? new ArrayList() : (ArrayList) rows.get(0);
	}
}
