/*
 * Shared constants: connection pool names, the property file and keys read when setting up
 * database pools, the fallback JDBC driver class for unpooled connections, error message keys, and
 * placeholder labels written to logs when the caller's IP, user, menu or method is not known.
 */
package common.utils;

import java.util.Hashtable;

public class ConstTable {

	//数据库连接池
	public static final String DB_POOLNAME = "usr";
	public static final String DB_DRADETIA = "usr";
	public static final String DB_ERROR = "DB_ERROR";
	public static final long QUERY_TIMEOUT = 60;

	//DBPoolFactory的配置文件（db.properties）及其键
	public static final String DB_PROPERTIES = "db";
	public static final String DB_POOL_CLASSNAME = "poolclassname";
	public static final String DB_NOPOOL_DRIVER = "driver";
	public static final String DB_NOPOOL_DEFAULTDRIVER = "org.postgresql.Driver";
	public static final String DB_NOPOOL_DBURL = "dburl";
	public static final String DB_NOPOOL_USER = "user";
	public static final String DB_NOPOOL_USEPASSWORD = "password";
	public static final String DB_HANPOOL_DRIVER = "drivers";

	//错误信息
	public static final String ERRORLIST_KEY = "ERRORLIST";
	public static final String ERROR_MESSAGE_PROPERTIES = "errormessage";
	/**
	 * One Hashtable instance shared across the JVM; final fixes only the reference, so any caller
	 * can still add or remove entries.
	 */
	public static final Hashtable MESSAGE_HHASHTABLE = new Hashtable();

	//日志
	public static final String UNKNOW_IP = "unknown ip";
	public static final String UNKNOW_USER = "unknown user";
	public static final String UNKNOW_MENU = "unknown menu";
	public static final String UNKNOW_METHOD = "unknown method";
}
