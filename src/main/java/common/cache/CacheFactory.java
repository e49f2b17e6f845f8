/*
 * Returns a new JBossOptCache on each call, whatever tenant ID is given.
 */
package common.cache;

import common.cache.opt.JBossOptCache;
import common.cache.opt.OptValDTO;

public class CacheFactory {

	public static BaseCache<OptValDTO, String> createOptCache(String tenantID) {
		return new JBossOptCache();
	}
}
