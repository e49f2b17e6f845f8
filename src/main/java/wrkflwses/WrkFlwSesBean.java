package wrkflwses;

import common.db.DBQuery;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 工作流：业务提交时记录待办任务（ts_wrkflwtsk）
 */
public class WrkFlwSesBean implements SessionBean {

	String tenantID = "";

	String ip = "";

	String usr = "";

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
		tenantID = dbURL == null ? "" : dbURL.trim();
		this.ip = ip;
		this.usr = usr;
	}

	/**
	 * 把业务（单号bnsnum）提交到模块modid的流程：记录一个任务。未指定处理人hdlusr时为等待分派（W），否则为已分派（A）
	 */
	public void excModBtwWrkFlw(String dbURL, String usr_id, String usrnam, String modid, String hdlusr, String act, String bnsnum, String not, int stp) {
		boolean wait = hdlusr == null || hdlusr.trim().equals("");
		DBQuery.update("enter", dbURL, "insert into ts_wrkflwtsk (c_modid, c_act, c_bnsnum, c_subusr, c_subusrnam, c_subip, c_sta, c_hdlusr,"
				+ " c_not, c_stp, c_subdat, c_asgdat) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, getdate(), " + (wait ? "null" : "getdate()") + ")",
				modid, act, bnsnum, usr_id, usrnam, ip, wait ? "W" : "A", wait ? null : hdlusr, not, Integer.valueOf(stp));
	}
}
