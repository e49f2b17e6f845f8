/*
 * Builds a map for each tenant from receiver to the count of ts_msg rows with c_readflg N. When
 * EntSys.getSysOnline() is true this covers every tenant, and otherwise only the empty tenant ID.
 */
package common.cache.msg;

import common.db.DBQuery;

import taldedex.EntAsp;
import taldedex.EntSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 消息缓存：每个用户未读的消息数（ts_msg）
 */
public class MsgCache {
	private static HashMap hmMsg = new HashMap();

	public static synchronized void init() {
		hmMsg = new HashMap();
		if (EntSys.getSysOnline()) {
			Iterator itList = EntAsp.getAllTenantIdList();
			while (itList.hasNext()) load((String) itList.next());
		} else {
			load("");
		}
	}

	private static void load(String tenantID) {
		HashMap hm = new HashMap();
		try {
			for (Object row : DBQuery.getRows("enter", tenantID,
					"select c_receiver, count(*) from ts_msg where c_readflg = 'N' group by c_receiver")) {
				hm.put(((ArrayList) row).get(0), Integer.valueOf((String) ((ArrayList) row).get(1)));
			}
		} catch (Exception e) {
			// The tenant still gets an empty map, so init goes on to the remaining tenants.
			System.err.println("MsgCache.load():" + e.getMessage());
		}
		hmMsg.put(tenantID, hm);
	}
}
