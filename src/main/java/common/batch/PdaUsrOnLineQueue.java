/*
 * Keeps one lazily created, process-wide map from user id to the time that id was last added; a
 * repeated addQueue overwrites the time, and iteratorUsr returns the map's live entry set, not a
 * copy.
 */
package common.batch;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PdaUsrOnLineQueue {

	
	private static PdaUsrOnLineQueue pdaonline = null;
	
	private ConcurrentHashMap<String, Date> pdaQueue = new ConcurrentHashMap<String , Date>();
	
	private PdaUsrOnLineQueue(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized PdaUsrOnLineQueue getInstance(){
		if(pdaonline == null){
			pdaonline = new PdaUsrOnLineQueue();
		}
		return pdaonline;
	}
	
	
	
	public void removeQueue(String usrid){
		pdaQueue.remove(usrid);
	}
	
	public void addQueue(String usrid){		
		pdaQueue.put(usrid, new Date());
	}
	
	public Set<Map.Entry<String , Date>> iteratorUsr(){
		return pdaQueue.entrySet();
	}
}
