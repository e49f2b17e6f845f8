/*
 * Shares one eagerly created instance over a static concurrent map from user id to the timestamp
 * of its latest add. Entries are keyed by user id alone: the tenant argument is not stored, so one
 * id under two tenants shares a single entry.
 */
package common.batch;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UsrOnLineQueue {

    static UsrOnLineQueue online = new UsrOnLineQueue();
    
    static ConcurrentHashMap<String , Timestamp> allQueue = new ConcurrentHashMap<String, Timestamp>();
    
    public static synchronized UsrOnLineQueue getInstatce(){
    	return online;
    }
    public void addQueue(String tenantID , String usr_id){
    	allQueue.put(usr_id, new Timestamp(new Date().getTime()));
    }
    
    public void removeQueue(String tenantID , String usr_id){
    	allQueue.remove(usr_id);
    }
    
    public Set<Map.Entry<String , Timestamp>> iteratorContent(){
    	return allQueue.entrySet();
    }
}
