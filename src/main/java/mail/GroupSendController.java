/*
 * Background Runnable that turns pending group mails into individual queued mails and hands them
 * to the mail bean. The constructor looks up both beans through JNDI. run fixes the polling
 * interval once, then loops until setStart(false). On each pass it pauses five minutes when the
 * SYSTEMLIGHT option is Y or R; otherwise it processes every tenant in online mode, or the empty
 * tenant. It always sleeps tim seconds between passes.
 */
package mail;

import common.db.DBQuery;

import taldedex.EntAsp;
import taldedex.EntSys;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

/**
 * 营销管理的批量发邮件线程：待发的群发邮件（tba_grpmail）按收件人（tba_grpmailto）各生成一封待发邮件，经邮件Bean发送
 */
public class GroupSendController implements Runnable {
	/**
	 * Loop flag read by run. setStart(false) ends the loop only after the current pass and its
	 * sleep finish.
	 */
	private boolean isStart = true;

	/**
	 * Seconds between passes, set once at the start of run.
	 */
	private int tim;

	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB optSesEJB = null;

	MailInfSesLocalHome mailInfSesLocalHome = null;
	MailInfSesLocal mailInfSesLocal = null;

	public GroupSendController() {
		// If any lookup or create fails, the error is only printed and the later fields stay null.
		// Calls through them then fail inside run, where they are caught and printed on every
		// pass.
		try {
			Context initial = new InitialContext();
			Object objref = initial.lookup("MailInfSesLocal");
			mailInfSesLocalHome = (MailInfSesLocalHome) PortableRemoteObject.narrow(objref, MailInfSesLocalHome.class);
			mailInfSesLocal = mailInfSesLocalHome.create();

			Object obj = initial.lookup("OptSesEJB");
			optSesEJBHome = (OptSesEJBHome) PortableRemoteObject.narrow(obj, OptSesEJBHome.class);
			optSesEJB = optSesEJBHome.create();
		} catch (Exception ee) {
			System.out.println("GroupSendController occur errors1:" + ee.getMessage());
		}
	}

	public void run() {
		try {
			// Online mode uses a fixed 200 seconds. Otherwise the MAILSENDINTERVAL option is used,
			// and blank or unparsable values fall back to 200.
			String tmpTim = EntSys.getSysOnline() ? "200" : optSesEJB.getOptVal("", "MAILSENDINTERVAL");
			tim = Integer.parseInt(tmpTim == null || tmpTim.trim().equals("") ? "200" : tmpTim.trim());
		} catch (Exception e) {
			tim = 200;
			System.out.println("GroupSendController occur errors2:" + e.getMessage());
		}

		while (isStart) {
			try {
				String strSystemLight = optSesEJB.getOptVal("", "SYSTEMLIGHT");
				if (strSystemLight.equals("Y") || strSystemLight.equals("R")) {
					System.out.println("SystemLight=" + strSystemLight + " 群发邮件线程sleep 5分钟...");
					Thread.sleep(300000);
				} else if (EntSys.getSysOnline()) {
					// Tenants are processed in turn. Because the catch is outside this loop, an
					// exception for one tenant skips the remaining tenants for this pass.
					Iterator itList = EntAsp.getAllTenantIdList();
					while (itList.hasNext()) {
						groupSend((String) itList.next());
					}
				} else {
					groupSend("");
				}
			} catch (Exception ee) {
				System.out.println("GroupSendController occur errors3:" + ee.getMessage());
			} finally {
				try {
					// Runs after every pass, including failed ones and the five-minute pause, so
					// with tim 200 a busy-light pause lasts 500 seconds.
					Thread.sleep(tim * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 待发的群发邮件放入邮件发送队列，然后发送 */
	private void groupSend(String tenantID) {
		// Each pending mail (status 0) is claimed by switching it to 1 only while it is still 0.
		// An update count of 1 means this pass owns it, and a mail claimed elsewhere since the
		// select is skipped.
		ArrayList rows = DBQuery.getRows("enter", tenantID, "select c_id from tba_grpmail where c_status = '0' order by c_id");
		for (Object row : rows) {
			Integer id = Integer.valueOf((String) ((ArrayList) row).get(0));
			if (DBQuery.update("enter", tenantID, "update tba_grpmail set c_status = '1', c_snddat = getdate() where c_id = ? and c_status = '0'", id) == 1) {
				// Copies the sender, subject, content and attachment into one ts_mail row per
				// recipient in tba_grpmailto, with type S and status 0. A mail with no recipients
				// produces no rows.
				DBQuery.update("enter", tenantID, "insert into ts_mail (c_type, c_mailadd, c_usr_id, c_to, c_subject, c_content, c_attach, c_status)"
						+ " select 'S', g.c_mailadd, g.c_usr_id, t.c_to, g.c_subject, g.c_content, g.c_attach, '0' from tba_grpmail g"
						+ " join tba_grpmailto t on t.c_grpid = g.c_id where g.c_id = ?", id);
			}
		}
		// The mail bean is called once per tenant whenever pending rows were found, even if every
		// claim was lost.
		if (!rows.isEmpty()) mailInfSesLocal.sendMail(tenantID);
	}

	public void setStart(boolean inStart) {
		isStart = inStart;
	}
}
