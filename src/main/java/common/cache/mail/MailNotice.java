/*
 * Keeps a map for each tenant from user ID to that user's count of unread received mails. The map
 * is loaded from ts_mail by init or on first use, and add then raises the counts in memory. All
 * three public methods lock the class, so reads and updates of the shared map are serialized.
 */
package common.cache.mail;

import common.db.DBQuery;

import taldedex.EntAsp;
import taldedex.EntSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 新邮件通知缓存：每个用户（邮箱所属用户）未读的新邮件数
 */
public class MailNotice {
	/**
	 * Tenant ID to a HashMap of user ID to Integer count.
	 */
	private static HashMap hmNotice = new HashMap();

	public static synchronized void init() {
		hmNotice = new HashMap();
		if (EntSys.getSysOnline()) {
			Iterator itList = EntAsp.getAllTenantIdList();
			while (itList.hasNext()) load((String) itList.next());
		} else {
			load("");
		}
	}

	/**
	 * A failed query is only printed, and the empty map is still stored, so that tenant shows only
	 * counts added later until the next init.
	 */
	private static HashMap load(String tenantID) {
		HashMap hm = new HashMap();
		try {
			for (Object row : DBQuery.getRows("enter", tenantID,
					"select c_usr_id, count(*) from ts_mail where c_type = 'R' and c_status = '0' and c_usr_id is not null group by c_usr_id")) {
				hm.put(((ArrayList) row).get(0), Integer.valueOf((String) ((ArrayList) row).get(1)));
			}
		} catch (Exception e) {
			System.err.println("MailNotice.load():" + e.getMessage());
		}
		hmNotice.put(tenantID, hm);
		return hm;
	}

	private static HashMap get(String tenantID) {
		HashMap hm = (HashMap) hmNotice.get(tenantID);
		return hm == null ? load(tenantID) : hm;
	}

	/** 用户的新邮件数 */
	public static synchronized int getNewMailNum(String tenantID, String usr_id) {
		Integer num = (Integer) get(tenantID).get(usr_id);
		return num == null ? 0 : num.intValue();
	}

	/** 邮箱收到新邮件：通知邮箱所属用户 */
	public static synchronized void add(String tenantID, String usr_id, int num) {
		// Blank users are ignored; otherwise num is added to the current count, e.g. 2 cached plus
		// 3 stores 5.
		if (usr_id == null || usr_id.equals("")) return;
		get(tenantID).put(usr_id, Integer.valueOf(getNewMailNum(tenantID, usr_id) + num));
	}
}
