/*
 * Keeps the same per-tenant user option values as the JBoss version, but in an in-memory
 * three-level HashMap. Data is loaded through the inherited process and hook calls. Options are
 * buffered per user, then per tenant, and finally published into the static map by finished.
 * getVal and notifyOptVal read and write that map with the same fallback to the "admin" user.
 */
package common.cache.opt;

import common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 功能:
 * 测试类
 * 设计缺陷如下：数据定义最初不能为空，实际应该为三级结构
 */
public class MapOptCache extends OptCache {
    /**
     * Levels run tenant, then user, then option id to value; static, so it is shared by all
     * instances, and reprocessing a tenant replaces its whole entry.
     */
    static HashMap<String, Map<String, Map<String, String>>> optVal = new HashMap();

    public MapOptCache() {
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
        // A null or blank tenant falls back to "DBA".
        if (tenantID == null || "".equals(tenantID.trim())) {
            tenantID = "DBA"; //未指定租户时使用默认租户
        }
        String tempVal = null;

        // A missing tenant or user makes getMapVal throw NullPointerException; the catch retries
        // with "admin", and an exception from that retry is not caught.
        try {
            usr_id = Utils.nullToSpace(usr_id);
            if (!"admin".equalsIgnoreCase(usr_id)) {
                tempVal = getMapVal(tenantID, usr_id, opt_id);
            }
            if (tempVal == null || "".equals(tempVal.trim()) ||
                "admin".equalsIgnoreCase(usr_id)) {
                //如果个人的配置没有设置，就取管理员的！
                tempVal = getMapVal(tenantID, "admin", opt_id);
            }
        } catch (NullPointerException nuex) {
            //如果个人的配置没有设置，就取管理员的！
            tempVal = getMapVal(tenantID, "admin", opt_id);
        }
        return tempVal;
    }

    /**
     * @see common.cache.BaseCache#notifyOptVal(Object)
     * @param object OptValDTO
     */
    public void notifyOptVal(OptValDTO object) {
        setMapVal(object.getTenantId(), object.getUsrId(), object.getOptId(),
                  object.getValue());
    }

    /**
     * Holds one user's options until hookFinished; a duplicate optId keeps the last value.
     */
    Map<String, String> sysValPair = new HashMap();
    /**
     * Maps user id to that user's option map, filled across hookFinished calls for one tenant.
     */
    Map<String, Map<String, String>> sysOpt = new HashMap();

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
        sysValPair.put(optId, optVal);
    }

    /**
     * hook method:一次人员处理完毕
     * @param usr_id String
     */
    protected void hookFinished(final String usr_id) {
        // Copied before clearing so each user keeps a separate map.
        HashMap tempMap = new HashMap();
        tempMap.putAll(sysValPair);
        sysOpt.put(usr_id, tempMap);
        sysValPair.clear();
    }

    /**
     * hook method:全部人员以及配置的处理完毕
     */
    protected void finished(final String tenantID) {
        // Copying and clearing lets the same instance process another tenant without mixing users.
        HashMap tempMap = new HashMap();
        tempMap.putAll(sysOpt);
        optVal.put(tenantID, tempMap);
        sysOpt.clear();
    }

    /**
     * 功能用于获得接点值
     * @param tenantID String
     * @param usr_id String
     * @param optId String
     * @return String
     */
    private String getMapVal(String tenantID, String usr_id, String optId) {
        // Throws NullPointerException when the tenant was never processed or the user has no
        // entry.
        Map<String, Map<String, String>> usrMap = optVal.get(tenantID);
        Map tempMap = usrMap.get(usr_id);
        return (String)tempMap.get(optId);
    }

    /**
     * 设置值
     * @param tenantID String
     * @param usrId String
     * @param optId String
     * @param value String
     */
    private void setMapVal(String tenantID, String usrId, String optId,
                           String value) {
        // The tenant must already have been loaded by process; otherwise tenantMap is null.
        Map<String, Map<String, String>> tenantMap = optVal.get(tenantID);
        Map<String, String> usrMap = (Map)tenantMap.get(usrId);
        // A user seen for the first time gets a new map registered under the tenant.
        if (usrMap == null) {
            usrMap = new HashMap();
            usrMap.put(optId, value);
            tenantMap.put(usrId, usrMap);
        }
        usrMap.put(optId, value);
    }

    /**
     * junit测试
     * @throws Exception
     */
    @Test
    public void
            testMapValue() throws Exception {
        // Needs the database and the EJB service; the new instance for "JCA" still sees "DBA"
        // because optVal is static.
        MapOptCache cache = new MapOptCache();
        cache.process("DBA"); //初始化应用程序组第一个租户
        System.out.println(cache.optVal);
        cache = new MapOptCache();
        cache.process("JCA"); //初始化第二个租户
        System.out.println(cache.optVal);
        cache.notifyOptVal(new OptValDTO("DBA", "DBAadmin", "1", "9987"));
        System.out.println(cache.optVal);
        System.out.println(cache.getVal(new OptValDTO("DBA", "DBAadmin", "1")));
        System.out.println(cache.getVal(new OptValDTO("JCA", "DBAadmin", "1")));
    }
}
