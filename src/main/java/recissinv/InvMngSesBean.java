package recissinv;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;

/**
 * 库存管理：现有库存（tbg_nowinv）
 */
public class InvMngSesBean implements SessionBean {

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

	/** 仓库中某类别的现有库存（供选择） */
	public Document getPrtNowInvForSel(String wahnum, String clsnum) {
		return DBQuery.getXml("usr", "", "select c_goonum, c_goonam, c_goodes, c_clsnum, c_basunt, c_basqty, c_invpri, c_invamt, c_gooloc, c_trkthn"
				+ " from tbg_nowinv where c_wahnum = ? and c_clsnum = ? order by c_goonum", wahnum, clsnum);
	}
}
