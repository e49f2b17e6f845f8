/*
 * Maintains goods records in ta_goocod and reads their classes from ta_goocls through DBQuery on
 * the "usr" database. Inserts and updates are built from the COLS list, so the value arrays must
 * follow its order exactly. List queries join LST with PUR or NOPUR depending on whether
 * controlflag is "Y", which blanks the purchase price and supplier fields for other callers. The
 * two paged lists use the caller's tenant, and every other call uses tenant "".
 */
package codsetf;

import common.db.DBQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 商品档案（ta_goocod）及商品类别（ta_goocls）
 */
public class CodSetSesFBean implements SessionBean {

	/** 新增、修改的82个参数依次对应的列（第21个：新增为c_creman，修改为c_updman） */
	private static final String[] COLS = ("c_goonum,c_clsnum,c_goonam,c_goodes,c_basunt,c_othunt,c_hlpmrk,c_goothncls,c_lenrat,c_refpurpri,"
			+ "c_refsalpri,c_drwnum,c_perwgh,c_pervol,c_wllthn,c_pubdifmin,c_pubdifmax,c_ratval,c_qlyprt,c_mrk,c_creman,"
			+ "c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10,c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,"
			+ "c_ex20,c_ex21,c_ex22,c_ex23,c_ex24,c_ex25,c_ex26,c_ex27,c_sampleprice,c_moq,c_moqprice,c_qty20,c_qty40,c_qty40h,c_refsalpri3,"
			+ "c_splnum,c_splgoonum,c_largeqprice,c_splmoq,c_periods,c_splnam,c_packmode,c_ex30,c_ex31,c_ex32,c_ex33,c_ex34,c_ex35,c_ex36,"
			+ "c_ex37,c_ex38,c_ex39,c_salpri1cursys,c_salpri2cursys,c_salpri3cursys,c_brand,c_estandard,c_epackmode,c_cisampleprice,c_wahnum,"
			+ "c_splgoonam,c_splquotedate").split(",");

	/** 列表的列；无进货权限（controlflag非"Y"）时进货价和供应商为空 */
	private static final String LST = "select c_goonum, c_clsnum, c_goonam, c_goodes, c_basunt, c_othunt, c_hlpmrk, c_goothncls, c_lenrat,"
			+ " c_refsalpri, c_refsalpri3, c_salpri1cursys, c_salpri2cursys, c_salpri3cursys, c_mrk, c_brand, c_wahnum, ";

	/**
	 * The full purchase columns, used only when controlflag is "Y". LST ends with a comma, so
	 * either tail completes the select.
	 */
	private static final String PUR = "c_refpurpri, c_splnum, c_splnam, c_splgoonum from ta_goocod";

	/**
	 * Uses the same four column names with empty literals, so the result has the same shape
	 * without purchase data.
	 */
	private static final String NOPUR = "'' as c_refpurpri, '' as c_splnum, '' as c_splnam, '' as c_splgoonum from ta_goocod";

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

	public void addOneGooCod(String goonum, String clsnum, String goonam, String goodes, String basunt, String othunt, String hlpmrk,
			String goothncls, BigDecimal lenrat, BigDecimal refpurpri, BigDecimal refsalpri, String drwnum, Double perwgh, Double pervol,
			Double wllthn, Double pubdifmin, Double pubdifmax, Double ratval, String qlyprt, String mrk, String creman, String c_ex1,
			String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10,
			String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18,
			String c_ex19, String c_ex20, String c_ex21, String c_ex22, String c_ex23, String c_ex24, String c_ex25, String c_ex26,
			String c_ex27, String sampleprice, String moq, String moqprice, String qty20, String qty40, String qty40h, String refsalpri3,
			String splnum, String splgoonum, String largeqprice, String splmoq, String periods, String splnam, String packmode, String c_ex30,
			String c_ex31, String c_ex32, String c_ex33, String c_ex34, String c_ex35, String c_ex36, String c_ex37, String c_ex38,
			String c_ex39, String c_salpri1cursys, String c_salpri2cursys, String c_salpri3cursys, String brand, String estandard,
			String epackmode, String cisampleprice, String wahnum, String splgoonam, String splquotedate) {
		Object[] val = { goonum, clsnum, goonam, goodes, basunt, othunt, hlpmrk, goothncls, lenrat, refpurpri, refsalpri, drwnum, perwgh,
				pervol, wllthn, pubdifmin, pubdifmax, ratval, qlyprt, mrk, creman, c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8,
				c_ex9, c_ex10, c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20, c_ex21, c_ex22, c_ex23, c_ex24,
				c_ex25, c_ex26, c_ex27, sampleprice, moq, moqprice, qty20, qty40, qty40h, refsalpri3, splnum, splgoonum, largeqprice, splmoq,
				periods, splnam, packmode, c_ex30, c_ex31, c_ex32, c_ex33, c_ex34, c_ex35, c_ex36, c_ex37, c_ex38, c_ex39, c_salpri1cursys,
				c_salpri2cursys, c_salpri3cursys, brand, estandard, epackmode, cisampleprice, wahnum, splgoonam, splquotedate };
		// Builds one "?" per column: 82 placeholders for the 82 values.
		StringBuffer qs = new StringBuffer("?");
		for (int i = 1; i < COLS.length; i++) qs.append(", ?");
		// The array is passed as the parameter list, so val[i] binds to COLS[i].
		DBQuery.update("usr", "", "insert into ta_goocod (" + String.join(", ", COLS) + ") values (" + qs + ")", val);
	}

	/** 修改：三个价格参数的次序与新增不同（进货价、售价、lenrat） */
	public void updOneGooCod(String goonum, String newclsnum, String goonam, String goodes, String basunt, String othunt, String hlpmrk,
			String goothncls, BigDecimal refpurpri, BigDecimal refsalpri, BigDecimal lenrat, String drwnum, Double perwgh, Double pervol,
			Double wllthn, Double pubdifmin, Double pubdifmax, Double ratval, String qlyprt, String mrk, String updman, String c_ex1,
			String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10,
			String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18,
			String c_ex19, String c_ex20, String c_ex21, String c_ex22, String c_ex23, String c_ex24, String c_ex25, String c_ex26,
			String c_ex27, String sampleprice, String moq, String moqprice, String qty20, String qty40, String qty40h, String refsalpri3,
			String splnum, String splgoonum, String largeqprice, String splmoq, String periods, String splnam, String packmode, String c_ex30,
			String c_ex31, String c_ex32, String c_ex33, String c_ex34, String c_ex35, String c_ex36, String c_ex37, String c_ex38,
			String c_ex39, String c_salpri1cursys, String c_salpri2cursys, String c_salpri3cursys, String brand, String estandard,
			String epackmode, String cisampleprice, String wahnum, String splgoonam, String splquotedate) {
		// goonum is left off the front and appended last for the where clause. lenrat sits eighth
		// so that it lines up with c_lenrat, even though the parameter list puts it after the
		// prices.
		Object[] val = { newclsnum, goonam, goodes, basunt, othunt, hlpmrk, goothncls, lenrat, refpurpri, refsalpri, drwnum, perwgh,
				pervol, wllthn, pubdifmin, pubdifmax, ratval, qlyprt, mrk, updman, c_ex1, c_ex2, c_ex3, c_ex4, c_ex5, c_ex6, c_ex7, c_ex8,
				c_ex9, c_ex10, c_ex11, c_ex12, c_ex13, c_ex14, c_ex15, c_ex16, c_ex17, c_ex18, c_ex19, c_ex20, c_ex21, c_ex22, c_ex23, c_ex24,
				c_ex25, c_ex26, c_ex27, sampleprice, moq, moqprice, qty20, qty40, qty40h, refsalpri3, splnum, splgoonum, largeqprice, splmoq,
				periods, splnam, packmode, c_ex30, c_ex31, c_ex32, c_ex33, c_ex34, c_ex35, c_ex36, c_ex37, c_ex38, c_ex39, c_salpri1cursys,
				c_salpri2cursys, c_salpri3cursys, brand, estandard, epackmode, cisampleprice, wahnum, splgoonam, splquotedate, goonum };
		StringBuffer set = new StringBuffer("c_upddat = localtimestamp");
		// The loop starts at index 1 so that c_goonum is never rewritten, and it swaps c_creman
		// for c_updman. That gives 81 set placeholders plus one for the key.
		for (int i = 1; i < COLS.length; i++) set.append(", ").append(COLS[i].equals("c_creman") ? "c_updman" : COLS[i]).append(" = ?");
		DBQuery.update("usr", "", "update ta_goocod set " + set + " where c_goonum = ?", val);
	}

	public void delSomGooCod(String[] goonums) {
		for (int i = 0; goonums != null && i < goonums.length; i++) {
			// The unit rows are deleted first, then the goods row.
			DBQuery.update("usr", "", "delete from ta_goount where c_goonum = ?", goonums[i]);
			DBQuery.update("usr", "", "delete from ta_goocod where c_goonum = ?", goonums[i]);
		}
	}

	/** 新增时商品编号已存在则返回说明，否则返回"" */
	public String gooNamdupchk(String goonum, String mode) {
		// Only "add" mode checks; any other mode, including null, returns "" at once.
		if ("add".equals(mode) && DBQuery.getOne("usr", "", "select c_goonam from ta_goocod where c_goonum = ?", goonum) != null) {
			return "商品编号" + goonum + "已存在";
		}
		return "";
	}

	/** 类别中下一个商品编号：类别号加顺序号（至少4位） */
	public String getCurGooCod(String clsnum) {
		// SQL substr is 1-based, so from points at the first character after the class code.
		// Example: class "A1" with "A10012" present gives suffix 12 and returns "A10013"; with no
		// numeric suffix yet it returns "A10001".
		int from = clsnum.length() + 1;
		String max = DBQuery.getOne("usr", "", "select max(substr(c_goonum, ?)::numeric) from ta_goocod where c_goonum like ? and substr(c_goonum, ?) ~ '^[0-9]+$'",
				from, clsnum + "%", from);
		String num = String.valueOf(max == null || max.equals("") ? 1 : Long.parseLong(max) + 1);
		while (num.length() < 4) num = "0" + num;
		return clsnum + num;
	}

	/** 一个商品的各列，另加类别名称clsnam */
	public Document getOneGooCod(String goonum) {
		// g.* returns every ta_goocod column, with c_clsnam appended; the left join keeps goods
		// whose class row is missing.
		return DBQuery.getXml("usr", "", "select g.*, c.c_clsnam from ta_goocod g left join ta_goocls c on c.c_clsnum = g.c_clsnum where g.c_goonum = ?",
				goonum);
	}

	/** 商品的类别：clsnum、clsnam；无此商品时为null */
	public HashMap getClsInfoByGoonum(String goonum) {
		ArrayList rows = DBQuery.getRows("usr", "", "select g.c_clsnum, c.c_clsnam from ta_goocod g left join ta_goocls c on c.c_clsnum = g.c_clsnum"
				+ " where g.c_goonum = ?", goonum);
		// null, not an empty map, signals an unknown goods number.
		if (rows.isEmpty()) return null;
		HashMap hm = new HashMap();
		hm.put("clsnum", ((ArrayList) rows.get(0)).get(0));
		hm.put("clsnam", ((ArrayList) rows.get(0)).get(1));
		return hm;
	}

	/** 类别（root为空时全部）中的商品，zybj非空时只取使用标志c_mrk等于它的；strWhere为调用者的排序子句 */
	public Document getPrtGooCodBydeskDecr(String asp_cod, String root, String zybj, int pageCount, int pageIndex, String strWhere,
			String controlflag, String usrid, String stfnum) {
		ArrayList par = new ArrayList();
		// where 1 = 1 lets each optional filter be appended with "and".
		String sql = LST + ("Y".equals(controlflag) ? PUR : NOPUR) + " where 1 = 1";
		if (root != null && !root.equals("")) {
			sql += " and c_clsnum = ?";
			par.add(root);
		}
		if (zybj != null && !zybj.equals("")) {
			sql += " and c_mrk = ?";
			par.add(zybj);
		}
		// A non-blank strWhere is appended as is, so it must carry its own leading space and order
		// by; a blank one orders by goods number.
		sql += strWhere == null || strWhere.trim().equals("") ? " order by c_goonum" : strWhere;
		return DBQuery.getPageXml("usr", asp_cod, sql, pageCount, pageIndex, par.toArray());
	}

	/** 按帮助码（包含即可，不分大小写）查商品 */
	public Document getGoocodByhelpmarkDeskDecr(String asp_cod, String helpmark, int pageCount, int pageIndex, String usrid, String stfnum,
			String controlflag, String strWhere) {
		String sql = LST + ("Y".equals(controlflag) ? PUR : NOPUR) + " where c_hlpmrk ilike ?";
		sql += strWhere == null || strWhere.trim().equals("") ? " order by c_goonum" : strWhere;
		// A null help code becomes "%%", which lists every item with a non-null help code.
		return DBQuery.getPageXml("usr", asp_cod, sql, pageCount, pageIndex, "%" + (helpmark == null ? "" : helpmark.trim()) + "%");
	}

	/** 类别中各商品的三种售价：每个商品一个ArrayList（编号、售价1、售价2、售价3） */
	public Vector getPriceInfo(String root) {
		// An unknown class yields an empty Vector.
		return new Vector(DBQuery.getRows("usr", "", "select c_goonum, c_salpri1cursys, c_salpri2cursys, c_salpri3cursys from ta_goocod"
				+ " where c_clsnum = ? order by c_goonum", root));
	}

	/** 把类别中全部商品的第strprice（1、2、3）种售价设为price，有商品被修改时返回true */
	public boolean handlePrice(String usrid, String root, String strprice, String price) {
		// This check matters because strprice is concatenated into the column name: "2" targets
		// c_salpri2cursys.
		if (!"1".equals(strprice) && !"2".equals(strprice) && !"3".equals(strprice)) return false;
		// Returns true when at least one row changed; a class with no goods returns false.
		return DBQuery.update("usr", "", "update ta_goocod set c_salpri" + strprice + "cursys = ?, c_upddat = localtimestamp where c_clsnum = ?",
				price, root) > 0;
	}

	/**
	 * 选择表格显示哪些可选列（进货价、售价、库存，参数为"Y"时显示）：strstatus 1全部 2无售价 3无进货价 4只有库存 5无库存 6只有进货价 7只有售价 8都不显示
	 */
	public HashMap getGooInfoForSelGrid(String inpriceflg, String outpriceflg, String stockflg) {
		boolean in = "Y".equals(inpriceflg), out = "Y".equals(outpriceflg);
		// The value starts at 1 when stock is "Y" and at 5 otherwise. It then adds 0 for both
		// prices, 1 for purchase only, 2 for sale only and 3 for neither. Example: stock "N",
		// purchase "Y", sale "N" gives 5 + 1 = 6, purchase price only.
		int status = ("Y".equals(stockflg) ? 1 : 5) + (in && out ? 0 : in ? 1 : out ? 2 : 3);
		HashMap hm = new HashMap();
		hm.put("strstatus", String.valueOf(status));
		return hm;
	}

	/**
	 * 供选择的商品（按类别、帮助码、供应商，空的条件不限）：Record为每个商品一个ArrayList，
	 * 0编号 1名称 2描述 3基本单位 4进货价（controlflag非"Y"时为空） 5售价 6库存数量（各仓库合计） 7行ID（编号） 8类别
	 */
	public HashMap getGooInfoForSel(String clsnum, String gesnum, String hlpmrk, String stfnum, String controlflag, String splnum,
			String inpriceflg, String outpriceflg, String stockflg) {
		ArrayList par = new ArrayList();
		// coalesce makes the stock sum 0 for items that have no tbg_nowinv rows.
		String sql = "select g.c_goonum, g.c_goonam, g.c_goodes, g.c_basunt, " + ("Y".equals(controlflag) ? "g.c_refpurpri" : "''")
				+ ", g.c_refsalpri, (select coalesce(sum(n.c_basqty), 0) from tbg_nowinv n where n.c_goonum = g.c_goonum), g.c_goonum, g.c_clsnum"
				+ " from ta_goocod g where 1 = 1";
		if (clsnum != null && !clsnum.equals("")) {
			sql += " and g.c_clsnum = ?";
			par.add(clsnum);
		}
		if (hlpmrk != null && !hlpmrk.equals("")) {
			sql += " and g.c_hlpmrk ilike ?";
			// The help code is trimmed and matched as any substring, ignoring case.
			par.add("%" + hlpmrk.trim() + "%");
		}
		if (splnum != null && !splnum.equals("")) {
			sql += " and g.c_splnum = ?";
			par.add(splnum);
		}
		HashMap hm = new HashMap();
		// Parameters bind in the order their conditions were appended.
		hm.put("Record", DBQuery.getRows("usr", "", sql + " order by g.c_goonum", par.toArray()));
		return hm;
	}
}
