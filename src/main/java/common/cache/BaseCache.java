/*
 * Contract implemented by caches such as JBossOptCache: value lookup by key, plus per-key and
 * per-tenant hooks.
 */
package common.cache;

public interface BaseCache<K, V> {

	public V getVal(K key);

	public void notifyOptVal(K key);

	public void process(String tenantID);
}
