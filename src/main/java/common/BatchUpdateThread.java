/*
 * Runs a background loop that copies queued user last-seen times into ts_usronl every four
 * seconds. Each pass borrows one "enter" connection and batches one update per UsrOnLineQueue
 * entry, setting the refresh time and online flag. It then reuses that connection for a second
 * batch from PdaUsrOnLineQueue. Constructing the object is enough to start it.
 */
package common;

import common.batch.PdaUsrOnLineQueue;
import common.batch.UsrOnLineQueue;
import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 功能：开通线程，负责将队列中的登录时间更新到表中
 */
public class BatchUpdateThread implements Runnable {
	DBConnectionManager manager = DBConnectionManager.getInstance();
	
	/**
	 * The constructor starts the thread on this instance, so each new BatchUpdateThread adds
	 * another polling loop over the same queues.
	 */
	public BatchUpdateThread() {
		System.out.println("启动批量跟新SQL线程");
		new Thread(this).start();
	}

	@Override
	public void run() {
		while (true) {
			Connection con = null;
			PreparedStatement cs = null;
			try {
				boolean nTest = false;
				UsrOnLineQueue usrOnlLine = UsrOnLineQueue.getInstatce();

				con = manager.getConnection("enter", "DBA");
				cs = con
						.prepareStatement("UPDATE ts_usronl SET c_rfhdat = ? ,c_onllbl = ? WHERE c_usrnum = ? ");

				for (Map.Entry<String, Timestamp> keyVal : usrOnlLine
						.iteratorContent()) {
					cs.setTimestamp(1, keyVal.getValue());
					cs.setString(2, "Y");
					cs.setString(3, keyVal.getKey());
					cs.addBatch();
					// 删除队列中的数据
					usrOnlLine.removeQueue("DBA", keyVal.getKey());
					nTest = true;
				}
				
				// When the queue was empty the batch is skipped, so an idle pass sends no SQL.
				if (nTest) {
					cs.executeBatch();
				}
				
				nTest = false;
				PdaUsrOnLineQueue pdaQueue = PdaUsrOnLineQueue.getInstance();
				String sql = "update ts_usronl set c_pdaonline = ?, c_pdadate=? where c_usrnum = ?" ;
				// The first statement is closed here because the finally block only closes
				// whichever statement cs holds at the end.
				cs.close();
				cs = con.prepareStatement(sql) ;
				for(Map.Entry<String, Date> entry : pdaQueue.iteratorUsr()) {
					cs.setString(1, "Y");
					cs.setTimestamp(2, new Timestamp(entry.getValue().getTime()));
					cs.setString(3, entry.getKey());
					cs.addBatch();
					pdaQueue.removeQueue(entry.getKey());
					nTest = true;
				}
				
				if (nTest) {
					cs.executeBatch() ;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if (cs != null)
						cs.close();
					if (con != null)
						manager.freeConnection("enter", con);
				} catch (SQLException exsql) {
				}
			}
			// 休眠
			try {
				// The sleep sits outside the try, so a failed pass still waits 4 seconds before
				// retrying.
				TimeUnit.SECONDS.sleep(4); // 睡眠4s
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
