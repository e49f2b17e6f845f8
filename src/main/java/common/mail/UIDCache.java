/*
 * Caches message ids by mail address for each tenant, built from UIDLoad and held in a static map
 * keyed by tenant id. init must run before getInstance, since only init creates that map.
 */
package common.mail;

import taldedex.EntAsp;
import taldedex.EntSys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class UIDCache {
	private static HashMap hmUIDCache;
	private HashMap hmUIDs = null;
	
	private UIDLoad uidLoad = new UIDLoad();
	
	private UIDCache(String tenantID){
		hmUIDs = uidLoad.getUIDList(tenantID);
	}
	
	public static void init(){
		hmUIDCache = new HashMap();
		// In online mode every tenant is loaded up front; otherwise a single cache is stored under
		// the empty tenant id.
		if(EntSys.getSysOnline()){
			Iterator itList = EntAsp.getAllTenantIdList();
			while(itList.hasNext()){
				String tenantID = (String)itList.next();
				UIDCache uidCache = new UIDCache(tenantID);
				hmUIDCache.put(tenantID,uidCache);
			}		
		}else{
			System.out.println("正在初始化UIDCache...");
			UIDCache uidCache = new UIDCache("");
			hmUIDCache.put("",uidCache);			
			System.out.println("UIDCache初始化完成!");
		}
	}
	
	public static UIDCache getInstance(String tenantID){
		if(hmUIDCache.get(tenantID)==null){
			UIDCache uidCache = new UIDCache(tenantID);
			hmUIDCache.put(tenantID,uidCache);
		}
		return (UIDCache)hmUIDCache.get(tenantID);
	}		
	
	public void add(String mailAdd,String uid){
		Vector vct;
		// Creates the address's list on first use; the same uid can be added more than once.
		if(hmUIDs.get(mailAdd)==null){
			vct = new Vector();
			hmUIDs.put(mailAdd,vct);
		}else{
			vct = (Vector)hmUIDs.get(mailAdd);
		}
		vct.add(uid);
	}
	
	public void delete(String mailAdd,String uid){
		Vector vct = (Vector)hmUIDs.get(mailAdd);
		if(vct==null){
			return;
		}
		// Removes only the first matching uid.
		vct.removeElement(uid);
	}
	
	public int search(String mailAdd,String uid){
		Vector vct = (Vector)hmUIDs.get(mailAdd);
		if(vct==null){
			return -1;
		}
		// Returns -1 both when the address has no list and when the uid is absent.
		return vct.indexOf(uid);
	}
}
