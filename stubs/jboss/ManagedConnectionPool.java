/*
 * Stand-in for JBoss AS 4.2 (see Server): a DataSource pool (commons-dbcp2) with the
 * counters that JBoss's ManagedConnectionPool MBean reports.
 */
package jboss;

import java.sql.Connection;
import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.dbcp2.BasicDataSource;

public class ManagedConnectionPool extends BasicDataSource implements ManagedConnectionPoolMBean {

	private int maxInUse;

	public Connection getConnection() throws SQLException {
		Connection con = super.getConnection();
		maxInUse = Math.max(maxInUse, getNumActive());
		return con;
	}

	public int getAvailableConnectionCount() {
		return isClosed() ? 0 : getMaxTotal() - getNumActive();
	}

	public int getInUseConnectionCount() {
		return getNumActive();
	}

	public long getConnectionCreatedCount() {
		return getConnectionPool() == null ? 0 : getConnectionPool().getCreatedCount();
	}

	public long getConnectionDestroyedCount() {
		return getConnectionPool() == null ? 0 : getConnectionPool().getDestroyedCount();
	}

	public int getMaxConnectionsInUseCount() {
		return maxInUse;
	}

	public void stop() throws SQLException {
		close();
	}

	/** The MBean stays registered while the pool is stopped (BasicDataSource would unregister it on close). */
	public ObjectName preRegister(MBeanServer server, ObjectName name) {
		return name;
	}
}
