/*
 * Stand-in for JBoss AS 4.2 (see Server): the JMX view of a connection pool,
 * as jboss.jca:name=jdbc/<pool>,service=ManagedConnectionPool shows it.
 */
package jboss;

public interface ManagedConnectionPoolMBean {

	int getAvailableConnectionCount();

	int getInUseConnectionCount();

	long getConnectionCreatedCount();

	long getConnectionDestroyedCount();

	int getMaxConnectionsInUseCount();

	void start() throws Exception;

	void stop() throws Exception;
}
