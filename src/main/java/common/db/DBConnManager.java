/*
 * Contract for taking a connection from a named pool, returning it, and releasing the pool.
 */
package common.db;

import java.sql.Connection;

public interface DBConnManager {
	public abstract Connection getConnection(String poolName) throws Exception;

	public abstract void releaseConnection(String poolName, Connection conn)
			throws Exception;

	public abstract void releasePool() throws Exception;
}
