/*
 * Caches a set for each tenant of the lowercased addresses in ts_rejectmailadd, loaded by init or
 * on the first isReject for that tenant; both public methods lock the class.
 */
package common.cache.mail;

import common.db.DBQuery;

import taldedex.EntAsp;
import taldedex.EntSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 拒收邮件地址缓存：ts_rejectmailadd中的发件人，其邮件不保存
 */
public class RejectMailAdd {
	private static HashMap hmReject = new HashMap();

	public static synchronized void init() {
		hmReject = new HashMap();
		if (EntSys.getSysOnline()) {
			Iterator itList = EntAsp.getAllTenantIdList();
			while (itList.hasNext()) load((String) itList.next());
		} else {
			load("");
		}
	}

	/**
	 * A failed query is printed and an empty set is stored, so no sender of that tenant is
	 * rejected until init runs again.
	 */
	private static HashSet load(String tenantID) {
		HashSet hs = new HashSet();
		try {
			for (Object row : DBQuery.getRows("enter", tenantID, "select lower(c_mailadd) from ts_rejectmailadd")) {
				hs.add(((ArrayList) row).get(0));
			}
		} catch (Exception e) {
			System.err.println("RejectMailAdd.load():" + e.getMessage());
		}
		hmReject.put(tenantID, hs);
		return hs;
	}

	/** 发件人是否拒收 */
	public static synchronized boolean isReject(String tenantID, String mailAdd) {
		HashSet hs = (HashSet) hmReject.get(tenantID);
		if (hs == null) hs = load(tenantID);
		// Trims and lowercases the sender to match the lowercased entries; a null sender is not
		// rejected.
		return mailAdd != null && hs.contains(mailAdd.trim().toLowerCase());
	}
}
