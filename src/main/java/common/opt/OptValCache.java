/*
 * Static facade over one shared BaseCache of option values. init builds the cache through
 * CacheFactory and has it process tenant "DBA". After that, getOptVal looks values up and
 * notifyOptVal pushes new ones, each wrapping tenant, user and option IDs in an OptValDTO. init
 * must run before any lookup, since optCache stays null until then.
 */
package common.opt;

import common.cache.BaseCache;
import common.cache.CacheFactory;
import common.cache.opt.OptValDTO;

public class OptValCache {

    private final static OptValCache valCache = new OptValCache();
    private static BaseCache<OptValDTO, String> optCache;

    public static void init(){
        optCache = CacheFactory.createOptCache("");
    	System.out.println("线下模式，正在初始化OptValCache...");
    	optCache.process("DBA");
    	System.out.println("OptValCache初始化完成!");
    }

    private OptValCache(){
    }

    public static OptValCache getInstance(){
        return valCache;
    }

	public String getOptVal(String tenantID, String usr_id, String opt_id) {
		OptValDTO parameter = new OptValDTO(tenantID,usr_id,opt_id);
		return optCache.getVal(parameter);
	}

	public void notifyOptVal(String tenantID, String usr_id, String opt_id,String curVal) {
		setMapVal(tenantID, usr_id, opt_id, curVal);
	}

    /**
     * Set the current optVal for a user's opt.
     */
    private void setMapVal(String tenantID, String usr_id, String opt_id,String curVal) {
		// Unlike the three-argument DTO used for lookups, this one also carries the new value.
		OptValDTO parameter = new OptValDTO(tenantID, usr_id, opt_id, curVal);
		optCache.notifyOptVal(parameter);
	}
}
