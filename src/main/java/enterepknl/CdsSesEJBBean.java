/*
 * Reads code details from ts_cdsdtl in the "enter" pool for the tenant string passed to each call;
 * nothing is kept between calls.
 */
package enterepknl;

import common.db.DBQuery;

import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 代码（ts_cds、ts_cdsdtl）
 */
public class CdsSesEJBBean implements SessionBean {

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

	/** 代码明细：每项依次为代码、名称、自定义值、顺序号 */
	public ArrayList cdsDtlGetLst(String dbURL, String cdsId) {
		ArrayList al = new ArrayList();
		// Rows are flattened into one list, four values per detail, so detail i sits at positions
		// 4i to 4i+3; an unknown code id gives an empty list.
		for (Object row : DBQuery.getRows("enter", dbURL,
				"select c_id, c_name, c_slfdefval, c_ord from ts_cdsdtl where c_cdsid = ? order by c_ord, c_id", cdsId)) {
			al.addAll((ArrayList) row);
		}
		return al;
	}

	/** 名称为name的代码明细的自定义值 */
	public String getOneCdsDtlSlfDefVal(String dbURL, String cdsId, String name) {
		// A null result is returned as an empty string.
		String val = DBQuery.getOne("enter", dbURL, "select c_slfdefval from ts_cdsdtl where c_cdsid = ? and c_name = ?", cdsId, name);
		return val == null ? "" : val;
	}
}
