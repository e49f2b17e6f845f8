/*
 * Drives workflow dispatch and control and the PDA online tracking against the database. A thread
 * is run on a daemon thread through runUntil, which polls a query with waitFor and then stops the
 * thread. Tasks are seeded straight into ts_wrkflwtsk with task and read back with tasks. One test
 * calls the workflow session bean from JNDI in place of the threads, so dispatch and control run
 * synchronously.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.batch.UsrOnLineQueue;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import wrkflwses.WrkFlwSes;
import wrkflwses.WrkFlwSesHome;

/** B6, B7 (workflow), B10: workflow dispatch and control, PDA logout, login-again check and heartbeats. */
public class WorkflowThreadTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/** runs a thread (as the listener would) until query gives expected, then stops it */
	static void runUntil(Runnable thread, String query, String expected) throws Exception {
		Thread t = new Thread(thread);
		// A daemon thread does not keep the test JVM alive if it ignores the stop request.
		t.setDaemon(true);
		t.start();
		try {
			// The wait is up to 15 s; a timeout fails the assertion, and the finally still stops
			// the thread.
			waitFor(query, expected);
		} finally {
			// setStart(boolean) is found by reflection so any thread class having it can be
			// passed. A Runnable without that method throws NoSuchMethodException here.
			thread.getClass().getMethod("setStart", boolean.class).invoke(thread, false);
			// The interrupt wakes the thread from a sleep so it sees the cleared start flag.
			t.interrupt();
		}
	}

	static void task(String bnsnum, String modid, String sta, String hdlusr) throws Exception {
		// A null hdlusr writes SQL null, not the text 'null', which is how unassigned W tasks
		// appear in tasks.
		sql("insert into ts_wrkflwtsk (c_modid, c_act, c_bnsnum, c_sta, c_hdlusr, c_subdat) values ('" + modid + "', 'submit', '" + bnsnum
				+ "', '" + sta + "', " + (hdlusr == null ? "null" : "'" + hdlusr + "'") + ", getdate())");
	}

	static String tasks(String bnsnums) throws Exception {
		// Rows come in task id order, that is insertion order, as [[c_sta, c_hdlusr], ...].
		return sql("select c_sta, c_hdlusr from ts_wrkflwtsk where c_bnsnum in (" + bnsnums + ") order by c_tskid").toString();
	}

	@Test
	public void dispatchAssignsSubmittedOrderAndLogsOutIdlePda() throws Exception {
		sql("insert into tbj_salord (c_ordnum, c_salman, c_orddat) values ('WF11-1', 'S0001', '2026-05-01')");
		sql("insert into tbj_salordgoo (c_ordnum, c_goocod, c_dlvdat, c_qty) values ('WF11-1', 'G1', '2026-05-01', 2)");
		admin().post("/belvemex/j0303", "act", "doAud", "ordnum", "WF11-1");
		// Auditing the order through its page creates a single task in W state.
		assertEquals("W", one("select c_sta from ts_wrkflwtsk where c_bnsnum = 'WF11-1'"));
		// The two PDA users are idle 30 and 5 minutes; only the first is logged out below.
		sql("insert into ts_usronl (c_usrnum, c_pdaonline, c_pdadate) values ('pda11old', 'Y', getdate() - interval '30 minutes'),"
				+ " ('pda11new', 'Y', getdate() - interval '5 minutes')");

		// The thread is stopped as soon as pda11old turns N; dispatch of WF11-1 is checked after
		// it.
		runUntil(new BnsFlwReaTimCtrRun(), "select c_pdaonline from ts_usronl where c_usrnum = 'pda11old'", "N");
		assertEquals("Y", one("select c_pdaonline from ts_usronl where c_usrnum = 'pda11new'"));
		// the handler holds the approval module
		assertEquals("[[A, t, t]]", sql("select c_sta, c_hdlusr in (select c_usr_id from ts_usrprm where c_mod_id = 'J0304'),"
				+ " c_asgdat is not null from ts_wrkflwtsk where c_bnsnum = 'WF11-1'").toString());
	}

	@Test
	public void controlPassReturnsTasksOfHandlersWithoutTheModule() throws Exception {
		sql("insert into ts_usrprm (c_usr_id, c_mod_id) values ('wf11a', 'W11'), ('wf11b', 'W11')");
		task("WF11-C1", "W11", "A", "wf11b");
		task("WF11-C2", "W11", "A", "gone11");
		// wf11b loses the module after taking WF11-C1, and gone11 never held it. The control pass
		// returns both tasks to W with no handler.
		sql("delete from ts_usrprm where c_usr_id = 'wf11b'");
		runUntil(new BnsFlwThread(), "select c_sta from ts_wrkflwtsk where c_bnsnum = 'WF11-C1'", "W");
		assertEquals("[[W, null], [W, null]]", tasks("'WF11-C1', 'WF11-C2'"));
	}

	@Test
	public void dispatchRules() throws Exception {
		// to the holder of the module with the fewest open tasks; a module nobody holds waits
		sql("insert into ts_usrprm (c_usr_id, c_mod_id) values ('wf11c', 'W12'), ('wf11d', 'W12')");
		// wf11c already has one open task.
		task("WF11-R0", "W12", "A", "wf11c");
		task("WF11-R1", "W12", "W", null);
		// With two holders, R1 goes to wf11d (no open tasks). R2 then meets a tie at one task each
		// and goes to wf11c, as the assertion shows.
		task("WF11-R2", "W12", "W", null);
		// No one holds W12X, so R3 stays waiting with no handler.
		task("WF11-R3", "W12X", "W", null);
		// The bean's home is looked up by the plain name WrkFlwSes in the default initial context.
		WrkFlwSes ses = ((WrkFlwSesHome) new InitialContext().lookup("WrkFlwSes")).create();
		ses.TreadRun("");
		assertEquals("[[A, wf11c], [A, wf11d], [A, wf11c], [W, null]]", tasks("'WF11-R0', 'WF11-R1', 'WF11-R2', 'WF11-R3'"));
		ses.bnsFlwReaTimCtr("");
		// wf11c still holds W12, so the control pass leaves R2 assigned.
		assertEquals("A", one("select c_sta from ts_wrkflwtsk where c_bnsnum = 'WF11-R2'"));
	}

	@Test
	public void pdaLoginAgainAndHeartbeats() throws Exception {
		sql("insert into ts_usr (c_id, c_name, c_pwd, c_stfnum, c_wahnum) values ('pda11', 'PDA', md5('pw'), 'S0001', 'W01')");
		Browser pda = new Browser().login("pda11", "pw");
		pda.get("/pda/main.jsp");
		// Logging in and one PDA page mark the user online with a current c_pdadate.
		assertEquals("[[Y, t]]", sql("select c_pdaonline, c_pdadate > getdate() - interval '1 minute' from ts_usronl where c_usrnum = 'pda11'").toString());
		// the same user on a second device while the first is online
		Browser other = new Browser().login("pda11", "pw");
		assertTrue(other.get("/pda/main.jsp").contains("<dd id=\"again\">true</dd>"));
		// Only the device that logged in later sees the again flag.
		assertTrue(!pda.get("/pda/main.jsp").contains("again"));

		// logged out for idling, then a request's heartbeat reaches ts_usronl
		sql("update ts_usronl set c_pdaonline = 'N', c_pdadate = getdate() - interval '1 hour' where c_usrnum = 'pda11'");
		pda.get("/pda/list.jsp");
		UsrOnLineQueue.getInstatce().addQueue("", "pda11");
		new BatchUpdateThread();
		// The expected "YY" joins c_pdaonline and c_onllbl, so both must turn Y.
		waitFor("select c_pdaonline || c_onllbl from ts_usronl where c_usrnum = 'pda11'", "YY");
		assertEquals("t", one("select c_pdadate > getdate() - interval '1 minute' and c_rfhdat > getdate() - interval '1 minute'"
				+ " from ts_usronl where c_usrnum = 'pda11'"));
	}
}
