/*
 * Reads module data from the "enter" pool: column numbers and names, and the module's custom-value
 * row, each flattened into a single list. Each call runs one query and no state is kept between
 * calls.
 */
package enterepknl;

import common.db.DBQuery;

import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 模块的定制值（ts_modcst）与列属性（ts_modcolprp）
 */
public class ModSesBean implements SessionBean {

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

	/** 模块的列：列编号、列名称依次排列；flag为1时只取显示的列 */
	public ArrayList getColPrpViaModNum(String dbURL, String modID, int flag) {
		ArrayList al = new ArrayList();
		// The "? = 0 or" guard lets one statement serve both cases: flag 0 returns every column,
		// while 1, or any other nonzero value such as 2, keeps only columns with c_shwflg = 1.
		for (Object row : DBQuery.getRows("enter", dbURL, "select c_colnum, c_colnam from ts_modcolprp where c_modnum = ?"
				+ " and (? = 0 or c_shwflg = 1) order by c_ord, c_colnum", modID, Integer.valueOf(flag))) {
			al.addAll((ArrayList) row);
		}
		return al;
	}

	/** 启用的模块：模块编号、名称、定制值；未启用时为空 */
	public Vector getOneModCst(String dbURL, String modID) {
		Vector v = new Vector();
		for (Object row : DBQuery.getRows("enter", dbURL, "select c_modnum, c_modnam, c_cstval from ts_modcst where c_modnum = ?", modID)) {
			v.addAll((ArrayList) row);
		}
		return v;
	}

	/** 模块的定制值，未启用时为空串 */
	public String getOneModCst(String dbURL, String modID, int flag) {
		// Same row as the Vector overload but only its value, with null returned as an empty
		// string.
		String val = DBQuery.getOne("enter", dbURL, "select c_cstval from ts_modcst where c_modnum = ?", modID);
		return val == null ? "" : val;
	}
}
