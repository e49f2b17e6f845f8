/*
 * Single shared source of JDBC connections, taken from JNDI DataSources named "java:/jdbc/" plus a
 * pool name. Each DataSource is cached in a static map after its first lookup. A detector is
 * consulted before each connection to register the name and to refuse requests. A tracker counts
 * connections as they are handed out and as they are closed through freeConnection. Failures reach
 * callers as NullPointerException with a message.
 */
package common.db;

import common.db.detect.ConnInfoTrack;
import common.db.detect.DBConnDetector;
import common.db.detect.JMXDBConnDetector;
import common.utils.Utils;

import taldedex.EntAsp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnectionManager {

	private static InitialContext initial;

	private static final String DEFAULT_POOL = "enter";

	/**
	 * Keyed by the exact pool name, for example "enter", "usr" or a database name plus a tenant
	 * pool suffix. An entry is dropped when getting a connection from it fails.
	 */
	private static Map<String, DataSource> cacheMap = new ConcurrentHashMap<String, DataSource>();

	/**
	 * Guards the check-then-lookup-then-put in cachingOneDatasource.
	 */
	private static ReentrantLock sychroLock = new ReentrantLock();

	private static Logger loggerWriter = Logger.getLogger(DBConnectionManager.class.getSimpleName());

	private static DBConnectionManager instance = new DBConnectionManager(); // 注意，唯一实例

	private DBConnDetector detect = new JMXDBConnDetector();

	private ConnInfoTrack track  = new ConnInfoTrack();

	public static synchronized DBConnectionManager getInstance() {
		return instance;
	}

	private DBConnectionManager() {
	}

	public Connection getConnection() {

		return getConnection(DEFAULT_POOL);
	}

	/**
	 * Tenants "DBA" and "dbo" count as no tenant. The key is databaseName plus the pool from
	 * EntAsp; for example, "usr" with pool "01" looks up java:/jdbc/usr01.
	 */
	public Connection getConnection(String databaseName, String tenantID) {

		Connection con=null;	
		String c_connectionPool="";
		
		databaseName =  Utils.nullToSpace(databaseName);
		tenantID =  Utils.nullToSpace(tenantID);
		
		if("DBA".equals(tenantID) ||"dbo".equals(tenantID))
			tenantID="";
		
		c_connectionPool=EntAsp.getConnectionPool(tenantID);
		c_connectionPool =  Utils.nullToSpace(c_connectionPool);
		int i=0;
		// Retries while the connection is closed or isClosed throws. Because i reaches 5 on the
		// sixth failed pass, there are at most six attempts, and the last connection is returned
		// even if it is closed. Exceptions thrown by cachingDataSource are not caught here.
		while(true){
			con=cachingDataSource(databaseName+c_connectionPool);	
			try {
	            if(con.isClosed())
	            	freeConnection(con);
	            else 
	            	break;
            } catch (SQLException e) {
	            e.printStackTrace();
            }
		System.out.print("获取第"+(i+1)+"次连接失败！");
		if(i++==5)//重试达到上限时跳出
		{
			break;
		}
		}
		return con;
	}

	/**
	 * 按名称获取连接，名称包含enter时使用enter数据源，否则使用usr数据源
	 * 
	 * @param name
	 * @return
	 */
	public Connection getConnection(String name) {
		name =  Utils.nullToSpace(name);
		// Any name containing "enter" maps to "enter", and every other name, including null, maps
		// to "usr"; for example, "enterprise" gives "enter".
		name = name.contains(DEFAULT_POOL) ? DEFAULT_POOL : "usr";
		return cachingDataSource(name);
	}

	/**
	 * Null is ignored. If close fails, the causes are printed and finishOneRecord is not called.
	 */
	public synchronized void freeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
				track.finishOneRecord();
			}
		} catch (SQLException e) {
			SQLException sqlex = e;
			loggerWriter.error("Error occurs , closing the connection ");
			for (; sqlex != null; sqlex = sqlex.getNextException())
				for (Throwable t : sqlex) {
					System.out.println("    Cause:" + t);
				}
		}
	}

	/**
	 * The name is not used.
	 */
	public void freeConnection(String name, Connection con) {
		freeConnection(con);
	}

	/**
	 * 自动缓存数据源并获取连接
	 */
	private synchronized Connection cachingDataSource(String name) {
		if (!detect.isCached(name)) {
			detect.cachingDetect(name);
		}
		// When isOverLoad returns false, the request is refused before any connection is taken.
		if (!detect.isOverLoad(name)) {
			track.printDebugInfo();
			throw new NullPointerException("系统正忙，稍后再试"); //限流
		}

		// 查找缓存数据源
		try {
			if (cacheMap.containsKey(name)) {
				DataSource ds = cacheMap.get(name);
				if (ds != null) {
					track.record();
					return ds.getConnection();
				}
			}
			// 缓存数据源
			return cachingOneDatasource(name);
		} catch (SQLException e) { //取得连接时发生异常
			// Dropping the entry makes the next call look the DataSource up again.
			if (cacheMap.containsKey(name)) {
				cacheMap.remove(name); // 删除不可用的数据源
			}

			SQLException sqlex = e;
			for (; sqlex != null; sqlex = sqlex.getNextException())
				for (Throwable t : sqlex) {
					System.out.println("    Cause:" + t);
				}
			track.printDebugInfo();
			throw new NullPointerException("系统无法获取连接..."+"java:/jdbc/" + name); // 缺省异常处理
		} catch (NamingException e) {
			if (cacheMap.containsKey(name)) {
				cacheMap.remove(name); // 删除不可用的数据源
			}
			e.printStackTrace();
			track.printDebugInfo();
			throw new NullPointerException("系统无法获取连接..."+"java:/jdbc/" + name);
		} finally{
			// Closes the shared context left by the most recent lookup, on every call, even when
			// this call made no lookup.
			if (initial != null) {
	            try {
	                initial.close();
                } catch (NamingException e) {
                	loggerWriter.error("initialContext关闭异常");
	                e.printStackTrace();
                }
            }
		}
	}

	/**
	 * The map is checked again under the lock. The DataSource is cached before getConnection runs,
	 * so if that call fails, the entry stays until the caller's catch removes it.
	 */
	private Connection cachingOneDatasource(String name) throws SQLException,NamingException {
		try {
			sychroLock.lock();
			Connection conn = null;
			if (!cacheMap.containsKey(name)) { // 缓存单个数据源
				initial = new InitialContext();
				DataSource newDataSource = (DataSource) initial.lookup("java:/jdbc/" + name);
				cacheMap.put(name, newDataSource);
				loggerWriter.info("	 缓存 数据源 " + name);
				conn = newDataSource.getConnection();
			} else {
				conn = cacheMap.get(name).getConnection();
			}
			track.record();
			return conn;
		} finally {
			sychroLock.unlock();
		}
	}
}
