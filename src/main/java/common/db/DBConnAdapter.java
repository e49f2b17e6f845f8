/*
 * Base class for connection managers. Its constructor loads a properties file from the classpath
 * root directory into the protected properties field. The DBConnManager methods do nothing here,
 * and getConnection returns null unless a subclass overrides it.
 */
package common.db;

import common.exception.AppException;
import common.log.Logger;
import common.utils.ConstTable;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Properties;

public abstract class DBConnAdapter implements DBConnManager {
	protected Properties properties = null;
	private Logger logger = null;

	public DBConnAdapter() throws Exception {
		this.logger = new Logger();
		init();
	}

	private void init() throws Exception {
		String dbPropertiesPath = null;
		this.properties = new Properties();
		try {
			// 获得property文件的路径及文件名
			dbPropertiesPath = getClass().getResource("/").getPath();
			dbPropertiesPath = dbPropertiesPath.replace('/', File.separatorChar) + File.separatorChar
					+ ConstTable.DB_PROPERTIES + ".properties";

			// 装载property文件
			File dbPropertiesFile = new File(dbPropertiesPath);
			this.properties.load(new FileInputStream(dbPropertiesFile));
		} catch (Exception e) {
			// Any load failure is logged and rethrown as an AppException that wraps the cause, so
			// construction fails.
			this.logger.writeLog(Logger.ERROR, "", "", "common.db.DBConnAdapter", "init()", e.getMessage());
			AppException exp = new AppException();
			exp.setOriginalException(e);
			throw exp;
		}
	}

	public Connection getConnection(String poolName) throws Exception {
		return null;
	}

	public void releaseConnection(String poolName, Connection con)
			throws Exception {
	}

	public void releasePool() throws Exception {
	}
}
