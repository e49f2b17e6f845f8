/*
 * Keeps one shared HisLoad in a static field, built on first use by init or getHisLoadInstance,
 * which run its two loads in the same order; removeHisLoad drops it so the next call rebuilds it
 * from the database.
 */
package common.history;

/**
 * 缓存历史数据库信息类.
 *
 */
public class HisCache {
	/** 缓存信息对象. */
	private static HisLoad hisload = null;
	
	/**
	 * 防止生成一个实例.
	 */
	private HisCache() { }
	
	/**
	 * 缓存历史数据库数据,已缓存则不再重复缓存.
	 */
	public static void init() {
		if (HisCache.hisload == null) {
			System.out.println("开始缓存历史数据库数据");			
			HisCache.hisload = new HisLoad();		
			HisCache.hisload.initHisDBCache();
			HisCache.hisload.initHmRealTab();
			System.out.println("缓存历史数据库数据结束");
		}
	}
	
	/**
	 * 获得缓存的历史数据库的信息.
	 * 
	 * @return 返回缓存的HisLoad信息
	 */
	public static HisLoad getHisLoadInstance() {
		// Builds the instance the same way init does, without the console messages, so callers
		// need not call init first.
		if (HisCache.hisload == null) {
			HisCache.hisload = new HisLoad();
			HisCache.hisload.initHisDBCache();
			HisCache.hisload.initHmRealTab();
		}
		
		return HisCache.hisload;
	}
	
	/**
	 * 删除所有的缓存信息.
	 */
	public static void removeHisLoad() {
		HisCache.hisload = null;
	}
}
