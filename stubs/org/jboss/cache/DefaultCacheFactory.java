/*
 * Stand-in for JBoss Cache (org.jboss.cache): makes a local cache.
 */
package org.jboss.cache;

import org.jboss.cache.config.Configuration;

public class DefaultCacheFactory {

	public <K, V> Cache<K, V> createCache(Configuration cfg) {
		// Ignores cfg, unlike JBoss Cache, which builds the cache from this configuration.
		return new Cache<K, V>();
	}
}
