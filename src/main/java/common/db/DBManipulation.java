package common.db;

import common.exception.AppException;
import common.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.sql.DataSource;

/**
 * Holds one connection for the life of the object. Statement and result set live in fields and are
 * replaced by each call, so an instance runs one call at a time.
 */
public class DBManipulation {
	private String poolName;
	private Connection con;
	private Statement stmt;
	private PreparedStatement pStmt;
	private ResultSet rs;
	private DBConnectionManager manager;

	/**
	 * Last run time in milliseconds per SQL text. It is paired with results, and the two are
	 * always cleared together.
	 */
	private Hashtable exectimes = new Hashtable();
	private Hashtable results = new Hashtable();
	/**
	 * Row cap for every read: collection stops once this many rows are kept.
	 */
	private int maxDbLine = 100000000;
	private int maxHashSize = 1000;

	private DataSource dradeTia = null;

	private Logger logger = new Logger();

	/**
	 * Constructor
	 * 
	 * @param poolName
	 *            : name of the connection pool
	 * @throws Exception
	 *             when no connection can be obtained
	 */
	public DBManipulation(String poolName) throws Exception {
		// The connection is taken from the named pool at construction and kept until disConnect.
		manager = DBConnectionManager.getInstance();
        con = manager.getConnection(poolName);
	}
	
	public DBManipulation(DataSource  dataSource) throws Exception {
		dradeTia = dataSource;
	}

	/**
	 * Disconnect the DBManipulation
	 * 
	 * @return void
	 */
	public void disConnect() throws Exception {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"disConnect()", e.getMessage());
			throw e;
		}
	}

	/**
	 * Set max length of database operation return array
	 * 
	 * @param maxDbLine
	 */
	public void setMaxDbLine(int maxDbLine) {
		this.maxDbLine = maxDbLine;
	}

	/**
	 * Set max cache size of database operation return array
	 * 
	 * @param maxHashSize
	 */
	public void setMaxHashSize(int maxHashSize) {
		this.maxHashSize = maxHashSize;
	}

	/**
	 * To run the SQL,return ArrayList of rows, reading colVal columns of
	 * each row
	 * 
	 * @param strSql
	 *            SQL string
	 * @param colVal
	 *            column count
	 * @return ArrayList array list
	 */
	public ArrayList execSQL(String strSql, int colVal) throws Exception {
		ArrayList al = new ArrayList();
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(strSql);
		
			String tmpStr = null;
			// rs.next() is evaluated before the size check, so one row past the cap is fetched but
			// not kept.
			while (rs.next() && al.size() < maxDbLine) {
				ArrayList rowStr = new ArrayList();
				for (int i = 0; i < colVal; i++) {
					tmpStr = rs.getString(i + 1);
					// convert the null string to ""
					rowStr.add((tmpStr == null) ? "" : tmpStr);
				}
				al.add(rowStr);
			}
		} catch (Exception e) {
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execSQL()", e.getMessage());
			// The failure is rethrown with the SQL text, a millisecond time stamp and the cause
			// attached.
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
			// The result set is closed before its statement, on success and on failure.
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		return al;
		
	}

	/**
	 * To run the SQL,return String[][],Use for the statistic query
	 * 
	 * @param strSql
	 *            SQL string
	 * @param colVal
	 *            column count
	 * @param startRow
	 *            Start row
	 * @param rowCount
	 *            Fetch row Count
	 * @param timeout
	 *            cache time (second)
	 * @return String[][] Object Array
	 */
	public String[][] execSQL(String strSql, int colVal, int startRow,
			int rowCount, long timeout) throws Exception {
		try {
			boolean checkFlg = false;
			Long stime = (Long) exectimes.get(strSql);
			// An entry goes stale after timeout seconds. With timeout 30, an entry stored at 0 ms
			// is reused until 29999 ms.
			if (stime != null)
				checkFlg = (System.currentTimeMillis() - stime >= timeout * 1000L);

			ArrayList al = (ArrayList) results.get(strSql);
			if (al == null || checkFlg) {
				long startTime = System.currentTimeMillis();
				al = execSQL(strSql, colVal);
				long sqltime = (System.currentTimeMillis() - startTime);
				// A timeout of zero or less runs the query without storing it.
				if (timeout > 0) {
					// The whole cache is dropped rather than one entry. With 1000 entries present,
					// the next store, even a refresh, empties it first.
					if (results.size() >= maxHashSize) {
						exectimes.clear();
						results.clear();
					}
					results.put(strSql, al);
					exectimes.put(strSql, new Long(System.currentTimeMillis()));
				}
			}

			// to cal the rowcount
			int rowMax = rowCount;
			// With 10 rows, startRow 3 and rowCount 4 return rows 3 to 6. rowCount 0 returns all 7
			// rows from startRow. A startRow outside 0..9 returns an empty array.
			if (startRow >= 0 && startRow < al.size()) {
				rowMax = al.size() - startRow;
				if (rowCount != 0 && rowMax > rowCount) {
					rowMax = rowCount;
				}
			} else {
				rowMax = 0;
			}
			// to define the returned object
			String[][] arrayRet = new String[rowMax][colVal];
			for (int i = startRow; i < al.size() && i < (startRow + rowMax); i++) {
				ArrayList rowStr = (ArrayList) al.get(i);
				// Copies only as many cells as the cached row holds, so cells beyond a shorter row
				// stay null.
				for (int j = 0; j < rowStr.size(); j++) {
					arrayRet[i - startRow][j] = (String) rowStr.get(j);
				}
			}
			
			return arrayRet;
		} catch (Exception ex) {
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execSQL()", ex.getMessage());
			return null;
		}
	}

	/**
	 * To run the update('delete \ insert \ alter') SQL
	 * 
	 * @param strSql
	 *            SQL string,for example: DELETE from tableName WHERE condition
	 * @return boolean
	 * @throws Exception
	 *             AppException on failure
	 */
	public boolean execUpdate(String strSql) throws Exception {
		boolean resultFlag = true;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(strSql);
		} catch (Exception e) {
			resultFlag = false;
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execUpdate('')", e.getMessage());
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
			if (stmt != null)
				stmt.close();
		}
		return resultFlag;
	}

	/**
	 * To run the update('delete \ insert \ alter') SQL return updated number
	 * 
	 * @param strSql
	 *            SQL string,for example: DELETE from tableName WHERE condition
	 * @return int
	 * @throws Exception
	 *             AppException on failure
	 */
	public int execUpdateEx(String strSql) throws Exception {
		int resultCount = 0;
		try {
			stmt = con.createStatement();
			resultCount = stmt.executeUpdate(strSql);
		} catch (Exception e) {
			resultCount = 0;
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execUpdate('')", e.getMessage());
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
			if (stmt != null)
				stmt.close();
		}
		return resultCount;
	}

	/**
	 * To run the update('delete \ insert \ alter') SQLs
	 * 
	 * @return boolean
	 * @throws Exception
	 *             AppException on failure
	 */
	public boolean execUpdate(String[] strSql) throws Exception {
		boolean resultFlag = true;
		int num = 0;
		try {
			con.setAutoCommit(false);
			stmt = con.createStatement();
			for (int i = 0; i < strSql.length; i++) {
				num = i;
				stmt.executeUpdate(strSql[i]);
			}
			con.commit();
		} catch (Exception e) {
			resultFlag = false;
			con.rollback();
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execUpdate()", e.getMessage());
			AppException exp = new AppException();
			// num holds the index of the statement that was running when the failure occurred.
			exp.setErrorSQL(strSql[num]);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
			// Auto-commit is restored whether the batch committed or rolled back.
			con.setAutoCommit(true);
			if (stmt != null)
				stmt.close();
		}
		return resultFlag;
	}

	/**
	 * To run for delete and excute the select SQL
	 * 
	 * @return ArrayList array list
	 * @throws Exception
	 *             AppException on failure
	 */
	public ArrayList execUpdateSelect(String[] strSql, int colVal)
			throws Exception {
		ArrayList al = new ArrayList();
		int num = 0;
		try {
			con.setAutoCommit(false);
			stmt = con.createStatement();
			for (int i = 0; i < strSql.length - 1; i++) {
				num = i;
				stmt.executeUpdate(strSql[i]);
			}

			num = strSql.length - 1;
			rs = stmt.executeQuery(strSql[strSql.length - 1]);

			String tmpStr = null;
			while (rs.next() && al.size() < maxDbLine) {
				ArrayList rowStr = new ArrayList();
				for (int i = 0; i < colVal; i++) {
					tmpStr = rs.getString(i + 1);
					// convert the null string to ""
					rowStr.add((tmpStr == null) ? "" : tmpStr);
				}
				al.add(rowStr);
			}
			stmt.close();
			con.commit();
			con.close();
			rs = null;
		} catch (Exception e) {
			al = null;
			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBManipulation",
					"execUpdateSelect()", e.getMessage());
			// Undoes every update run so far in this call.
			con.rollback();
			AppException exp = new AppException();
			exp.setErrorSQL(strSql[num]);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		}

		return al;

	}

	public static void main(String[] args) {
	}
}
