/*
 * Keeps per-tenant user option values in a JBoss Cache tree, with each user's options stored as
 * key/value data on the node /tenant/opt/user. The inherited process method loads a tenant and
 * calls hookMethod for each option, hookFinished after each user and finished once at the end;
 * finished then writes the buffered maps into the cache. notifyOptVal updates one value later on,
 * and getVal reads it back, falling back to the "admin" node. The static cache is shared by every
 * instance, so tenants loaded through different instances can all be read from any of them.
 */
package common.cache.opt;

import common.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jboss.cache.Cache;
import org.jboss.cache.DefaultCacheFactory;
import org.jboss.cache.Fqn;
import org.jboss.cache.Node;
import org.jboss.cache.config.Configuration;
import org.junit.Test;

public class JBossOptCache extends OptCache {
    /**
     * One cache for the whole class, holding all tenants side by side under their own top-level
     * node.
     */
    public static Cache<String, String> cache = null;

    static {
        Configuration cfg =
            new Configuration();
        // LOCAL mode keeps the tree in this JVM only, with no replication to other nodes.
        cfg.setCacheMode(Configuration.CacheMode.LOCAL);
        cache =
                new DefaultCacheFactory().<String, String>createCache(cfg);
        // The cache is created once, at class load, before any instance can read or write it.
        cache.create(); 
    } 

    /**
     * @see common.cache.BaseCache#getVal(Object)
     * @param object OptValDTO
     * @return String
     */
    public String getVal(OptValDTO object) {
        String tenantID = object.getTenantId();
        String usr_id = object.getUsrId();
        String opt_id = object.getOptId();
        // A null or blank tenant falls back to "DBA", so such requests read that tenant's data.
        if (tenantID == null || "".equals(tenantID.trim())) {
            tenantID = "DBA"; //未指定租户时使用默认租户
        }
        String tempVal = null;

        // When the user has no node, getNodeVal throws NullPointerException, and the catch reads
        // the admin node instead; if the admin node is missing too, that second exception is not
        // caught.
        try {
            usr_id = Utils.nullToSpace(usr_id);
            // The admin user skips the personal lookup and reads the admin node directly below.
            if (!"admin".equalsIgnoreCase(usr_id)) {
                tempVal = getNodeVal(tenantID, usr_id, opt_id);
            }
            // A null or blank personal value also falls back to admin, so an empty override never
            // hides the default.
            if (tempVal == null || "".equals(tempVal.trim()) ||
                "admin".equalsIgnoreCase(usr_id)) {
                //如果个人的配置没有设置，就取管理员的！
                tempVal = getNodeVal(tenantID, "admin", opt_id);
            }
        } catch (NullPointerException nuex) {
            //如果个人的配置没有设置，就取管理员的！
            tempVal = getNodeVal(tenantID, "admin", opt_id);
        }
        return tempVal;
    }

    /**
     * @see common.cache.BaseCache#notifyOptVal(Object)
     * @param object OptValDTO
     */
    public void notifyOptVal(OptValDTO object) {
        setNodeVal(object.getTenantId(), object.getUsrId(), object.getOptId(),
                   object.getValue());
    }

    /**
     * Buffers one user's options between hookFinished calls; a later put with the same optId
     * replaces the earlier one, so the last row read wins.
     */
    Map<String,String> sysValPair=new LinkedHashMap<String, String>();
     /**
      * Maps user id to that user's option map; it is filled across all users and only written into
      * the cache by finished.
      */
     Map<String,Map<String,String>> sysOpt=new LinkedHashMap<String,Map<String,String>>();
    /**
     * hook method:一次项属性值的设置
     * @param usr_id String
     * @param optId String
     * @param optVal String
     */
    protected void hookMethod(final String usr_id, final String optId,
                              final String optVal) {
      //设置属性值
        //情景：1,1,3,4,5,1,3,4，则HASH表后面的1会覆盖前面的1，删除前面的1
        sysValPair.put(optId,optVal);
    }

    /**
     * hook method:一次人员处理完毕
     * @param usr_id String
     */
    protected void hookFinished(final String usr_id) {
        // A copy is stored because sysValPair is cleared and reused for the next user.
        HashMap tempMap = new HashMap();
        tempMap.putAll( sysValPair);
        sysOpt.put(usr_id,tempMap);
        sysValPair.clear();
    }

    /**
     * hook method:全部人员以及配置的处理完毕
     */
    protected void finished(final String tenantID) {
        //set the nodes under the root node.
        Node<String, String> rootNode = cache.getRoot();
        Iterator<Map.Entry<String,Map<String,String>>> it=sysOpt.entrySet().iterator();
        while(it.hasNext())
        {
          Map.Entry<String,Map<String,String>> oneUsrEntry= it.next();
          // For example, tenant "DBA" and user "u1" give the path /DBA/opt/u1.
          Fqn fqn=Fqn.fromString("/" +tenantID +"/opt/"+ oneUsrEntry.getKey());
          Iterator<Map.Entry<String,String>> it2=oneUsrEntry.getValue().entrySet().iterator();
          while(it2.hasNext())
          {
            Map.Entry<String,String> keyVal=it2.next();
            // addChild is called for each option, so a user with an empty map gets no node and
            // getVal later falls back to admin for them.
            Node<String,String> optNode=rootNode.addChild(fqn);//包括创建的逻辑！
            optNode.put(keyVal.getKey(),keyVal.getValue());
          }
        }
    }

    /**
     * 功能用于获得接点值
     * @param tenantID String
     * @param usr_id String
     * @param optId String
     * @return String
     */
    private String getNodeVal(String tenantID, String usr_id, String optId) {
        // JBoss getNode returns null for a missing path, so node.get then throws the
        // NullPointerException that getVal relies on.
        Node node = cache.getNode("/" + tenantID + "/opt/" + usr_id);
        return (String)node.get(optId);
    }

    /**
     * 设置接点值
     * @param tenantID String
     * @param usrId String
     * @param optId String
     * @param value String
     */
    private void setNodeVal(String tenantID, String usrId, String optId,
                            String value) {
        // The first write for a user creates the node under the root before the value is stored.
        if (cache.getNode("/" + tenantID + "/opt/" + usrId) == null) {
            Fqn fqn=Fqn.fromString("/" + tenantID + "/opt/" + usrId);
            Node<String,String> rootNode=cache.getRoot();
            Node<String,String> subOpt=rootNode.addChild(fqn);
            subOpt.put(optId,value);      
        }
       cache.getNode("/" + tenantID + "/opt/" + usrId).put(optId,value);
    }
    
//junit测试---Start
    @Test
    public void main() {
        // Needs the tenants' database and the EJB service; because the cache is static, the fresh
        // instance for "JCA" still sees "DBA".
        JBossOptCache cache = new JBossOptCache();
        cache.process("DBA"); //初始化应用程序组第一个租户
        System.out.println(cache.cache);
        cache = new JBossOptCache();
        cache.process("JCA"); //初始化第二个租户
        System.out.println(cache.cache);
        cache.notifyOptVal(new OptValDTO("DBA", "DBAadmin", "1", "9987"));
        System.out.println(cache.cache);
        System.out.println(cache.getVal(new OptValDTO("DBA", "DBAadmin", "1")));
        System.out.println(cache.getVal(new OptValDTO("JCA", "JCAadmin", "1")));
    }
//junit测试---End    
}
