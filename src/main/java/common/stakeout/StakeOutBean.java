/*
 * Imports mail for each monitored mailbox listed in ts_stakeout of the empty tenant. Each row goes
 * to MailInfSesLocal.importMailByStakeOut with the owner user, host:port, address, password and
 * row ID.
 */
package common.stakeout;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

import common.db.DBQuery;
import common.log.Logger;

import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * 监控数据获取
 */
public class StakeOutBean {

	Logger log = new Logger();

	/** 导入每个监控邮箱（ts_stakeout）的新邮件，邮件归其负责人 */
	public void GetAllStakeOutInfo() throws Exception {
		Object objref = new InitialContext().lookup("MailInfSesLocal");
		MailInfSesLocal mailInfSes = ((MailInfSesLocalHome) PortableRemoteObject.narrow(objref, MailInfSesLocalHome.class)).create();
		for (Object o : DBQuery.getRows("enter", "", "select c_id, c_usr_id, c_mailpopadd, c_mailpopport, c_mailadd, c_mailpsw"
				+ " from ts_stakeout order by c_id")) {
			ArrayList row = (ArrayList) o;
			// Each mailbox is tried on its own, so a failure is logged with its address and the
			// rest still run; a failed bean lookup above stops the whole call.
			try {
				mailInfSes.importMailByStakeOut("", (String) row.get(1), row.get(2) + ":" + row.get(3), (String) row.get(4), (String) row.get(5),
						(String) row.get(0));
			} catch (Exception e) {
				log.writeLog(Logger.ERROR, "", "", "common.stakeout.StakeOutBean", "GetAllStakeOutInfo " + row.get(4), e.getMessage());
			}
		}
	}
}
