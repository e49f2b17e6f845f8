/*
 * Keeps workflow tasks in ts_wrkflwtsk, moving each between waiting (W) and assigned (A).
 * excModBtwWrkFlw inserts a task, TreadRun gives waiting tasks to the least-loaded user holding
 * the module permission, and bnsFlwReaTimCtr sends assigned tasks whose handler lost that
 * permission back to W, so a later TreadRun reassigns them. setService stores the caller IP that
 * inserts record, so call it first or c_subip gets "".
 */
package wrkflwses;

import common.db.DBQuery;

import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 工作流：业务提交时记录待办任务（ts_wrkflwtsk），分派等待中的任务，实时控制已分派的任务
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
		// A null or blank handler makes the task waiting, with c_hdlusr and c_asgdat left null.
		boolean wait = hdlusr == null || hdlusr.trim().equals("");
		DBQuery.update("enter", dbURL, "insert into ts_wrkflwtsk (c_modid, c_act, c_bnsnum, c_subusr, c_subusrnam, c_subip, c_sta, c_hdlusr,"
				+ " c_not, c_stp, c_subdat, c_asgdat) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, getdate(), " + (wait ? "null" : "getdate()") + ")",
				modid, act, bnsnum, usr_id, usrnam, ip, wait ? "W" : "A", wait ? null : hdlusr, not, Integer.valueOf(stp));
	}

	/**
	 * 分派等待中的任务（W）：给有该模块权限的用户中已分派未完成任务最少的一个
	 */
	public void TreadRun(String dbURL) {
		// Waiting tasks are handled oldest id first.
		for (Object o : DBQuery.getRows("enter", dbURL, "select c_tskid, c_modid from ts_wrkflwtsk where c_sta = 'W' order by c_tskid")) {
			ArrayList row = (ArrayList) o;
			// Users are ranked by their current count of A tasks, ties by user id; the count is
			// re-read per task, so with u1 at 2 and u2 at 1, u2 gets the first task and u1 the
			// next.
			String hdlusr = DBQuery.getOne("enter", dbURL, "select p.c_usr_id from ts_usrprm p where p.c_mod_id = ? order by"
					+ " (select count(*) from ts_wrkflwtsk t where t.c_hdlusr = p.c_usr_id and t.c_sta = 'A'), p.c_usr_id limit 1", row.get(1));
			// With no permitted user the task stays W for a later run.
			if (hdlusr != null) {
				// Requiring c_sta = 'W' again leaves alone a task whose state changed after the
				// select.
				DBQuery.update("enter", dbURL, "update ts_wrkflwtsk set c_sta = 'A', c_hdlusr = ?, c_asgdat = getdate() where c_tskid = ? and c_sta = 'W'",
						hdlusr, Integer.valueOf((String) row.get(0)));
			}
		}
	}

	/**
	 * 流程实时控制：已分派的任务（A），其处理人已无该模块权限（或已删除）时退回等待，重新分派
	 */
	public void bnsFlwReaTimCtr(String dbURL) {
		// A deleted user has no ts_usrprm rows, so not exists also matches their tasks.
		DBQuery.update("enter", dbURL, "update ts_wrkflwtsk t set c_sta = 'W', c_hdlusr = null, c_asgdat = null where c_sta = 'A'"
				+ " and not exists (select 1 from ts_usrprm p where p.c_usr_id = t.c_hdlusr and p.c_mod_id = t.c_modid)");
	}
}
