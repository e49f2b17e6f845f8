/*
 * Session bean with empty lifecycle callbacks and one operation that applies due retail price
 * adjustments to goods in a single SQL statement on the usr pool.
 */
package good;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 商品调价：到生效日期的零售价调整（ta_goopriadj）写入商品的参考售价（ta_goocod.c_refsalpri）
 */
public class RegulatePriceSesLocalBean implements SessionBean {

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

	/** 商品零售价固定化：已生效的待调整均标为已生效，每个商品取其中生效日期最晚的一条 */
	public void updGoocodPrice() {
		// The CTE marks every waiting ('W') adjustment whose effective date has passed as done
		// ('D') and returns those rows. The outer update then sets each affected good's reference
		// price from the returned row with the latest effective date, with ties going to the
		// highest id. Example: due rows dated the 1st and the 5th leave the 5th's price.
		DBQuery.update("usr", "", "with a as (update ta_goopriadj set c_sta = 'D', c_dondat = getdate() where c_sta = 'W' and c_effdat <= getdate()"
				+ " returning c_goonum, c_newpri, c_effdat, c_id) update ta_goocod g set c_refsalpri = (select a.c_newpri from a"
				+ " where a.c_goonum = g.c_goonum order by a.c_effdat desc, a.c_id desc limit 1) where c_goonum in (select c_goonum from a)");
	}
}
