/*
 * Stand-in for JBoss Cache (org.jboss.cache): the cache configuration; only local mode exists here.
 */
package org.jboss.cache.config;

public class Configuration {

	/**
	 * Unlike this stub, JBoss Cache also has replication and invalidation modes.
	 */
	public enum CacheMode { LOCAL }

	private CacheMode cacheMode = CacheMode.LOCAL;

	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}
}
