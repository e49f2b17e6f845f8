/*
 * Exports every table in the connection's current schema to CSV through PostgreSQL COPY, using the
 * driver's CopyManager. It takes a pooled connection, creates a timestamped folder under the
 * tenant's document path, lists the tables through JDBC metadata, and streams each table into its
 * own file. Any exception is logged and rethrown as an EJBException carrying a message from
 * ExceptionHandle, and the connection is returned to the pool in every case.
 */
package entereppub;

import common.db.DBConnectionManager;
import common.log.Logger;

import doclib.ExceptionHandle;

import taldedex.EntAsp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.postgresql.PGConnection;
import org.postgresql.copy.CopyManager;

/**
 * 系统数据维护：数据备份
 */
public class SysDtaPrcSesBean implements SessionBean {

	Logger log = new Logger();

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	/**
	 * 数据备份：租户数据库每个表的数据写为文档目录下 backup/yyyyMMddHHmmss/表名.csv（首行为列名）
	 */
	public void sysDtaBak(String dbURL, String usr) {
		DBConnectionManager manager = DBConnectionManager.getInstance();
		Connection con = manager.getConnection("usr", dbURL);
		try {
			File dir = new File(EntAsp.getEnterdocPath(dbURL) + File.separator + "backup" + File.separator
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			// The result of mkdirs is not checked; if the folder is missing, opening the first
			// file throws and the whole backup fails through the catch below.
			dir.mkdirs();
			// unwrap succeeds only when the pooled connection is, or wraps, a PostgreSQL
			// connection; otherwise it throws and the backup fails.
			CopyManager copy = con.unwrap(PGConnection.class).getCopyAPI();
			String schema = con.getSchema();
			// "%" matches every table name, and the "TABLE" type filter leaves out views and other
			// object types.
			ResultSet rs = con.getMetaData().getTables(null, schema, "%", new String[] { "TABLE" });
			while (rs.next()) {
				String table = rs.getString("TABLE_NAME");
				OutputStream out = new FileOutputStream(new File(dir, table + ".csv"));
				try {
					// Schema and table names are double-quoted so that names with mixed case keep
					// their case in the COPY statement.
					copy.copyOut("copy \"" + schema + "\".\"" + table + "\" to stdout with (format csv, header)", out);
				} finally {
					// Closing in finally releases the file handle even when the copy fails; files
					// already written stay on disk.
					out.close();
				}
			}
			rs.close();
		} catch (Exception e) {
			log.writeLog(Logger.ERROR, "", usr, "entereppub.SysDtaPrcSesBean", "sysDtaBak", e.getMessage());
			throw new EJBException(ExceptionHandle.exceptionHandle(3, e.getMessage()));
		} finally {
			manager.freeConnection(con);
		}
	}
}
