package common.db;

import common.exception.AppException;
import common.log.Logger;
import common.utils.Utils;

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
 * Runs single SQL through prepared statements. disConnect hands the connection back to the manager
 * instead of closing it.
 */
public class DBManipulation1 {
	private Connection con;
	private PreparedStatement stmt;
	private ResultSet rs;
	/**
	 * Shared by all instances and obtained when the class is first loaded.
	 */
	private static DBConnectionManager manager = DBConnectionManager.getInstance();

	private Hashtable exectimes = new Hashtable();
	private Hashtable results = new Hashtable();
	private int maxDbLine = 100000000;
	private int maxHashSize = 1000;

	private DataSource dradeTia = null;

	private Logger logger = new Logger();

	/**
	 * The connection is chosen by database name and tenant.
	 */
	public DBManipulation1(String databaseName, String tenantID) throws Exception {
        con = manager.getConnection(databaseName, tenantID);
	}

	public DBManipulation1(String poolName) throws Exception {
        con = manager.getConnection(poolName);
	}
	
	public DBManipulation1(DataSource  dataSource) throws Exception {
		dradeTia = dataSource;
	}

	/**
	 * Disconnect the DBManipulation1
	 * 
	 * @return void
	 */
	public void disConnect() throws Exception {
		try {
			if (con != null) {
				manager.freeConnection(con);
			}
		} catch (Exception e) {
			logger.writeLog("ERROR", "", "",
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
			stmt = con.prepareStatement(strSql);
			rs = stmt.executeQuery();
		
			while (rs.next() && al.size() < maxDbLine) {
				ArrayList rowStr = new ArrayList();
				for (int i = 0; i < colVal; i++) {
					rowStr.add(Utils.nullToSpace(rs.getString(i + 1)));
				}
				al.add(rowStr);
			}
		} catch (Exception e) {
			// The log records the SQL text; the cause message travels in the exception.
			logger.writeLog("ERROR", "", "",
					"common.db.DBManipulation",
					"execSQL()", "SQL=" + strSql );
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			// The time stamp puts a tab between the date and the time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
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
			if (stime != null)
				checkFlg = (System.currentTimeMillis() - stime >= timeout * 1000L);

			ArrayList al = (ArrayList) results.get(strSql);
			if (al == null || checkFlg) {
				al = execSQL(strSql, colVal);
				if (timeout > 0) {
					// Clears everything once maxHashSize entries are present, even for a refresh.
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
			// With 10 rows, startRow 3 and rowCount 4 return rows 3 to 6. rowCount 0 returns the
			// rest. An out-of-range startRow returns an empty array.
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
				for (int j = 0; j < rowStr.size(); j++) {
					arrayRet[i - startRow][j] = (String) rowStr.get(j);
				}
			}
			
			return arrayRet;
		} catch (Exception ex) {
			logger.writeLog("ERROR", "", "",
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
			stmt = con.prepareStatement(strSql);
			stmt.executeUpdate();
		} catch (Exception e) {
			resultFlag = false;
			logger.writeLog("ERROR", "", "",
					"common.db.DBManipulation",
					"execUpdate()", e.getMessage());
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss:SSS");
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
			stmt = con.prepareStatement(strSql);
			resultCount = stmt.executeUpdate();
		} catch (Exception e) {
			resultCount = 0;
			logger.writeLog("ERROR", "", "",
					"common.db.DBManipulation",
					"execUpdate('')", e.getMessage());
			AppException exp = new AppException();
			exp.setErrorSQL(strSql);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss:SSS");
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
		Statement stmt2 = null;
		try {
			stmt2 = con.createStatement();
			for (int i = 0; i < strSql.length; i++) {
				num = i;
				stmt2.executeUpdate(strSql[i]);
			}
		} catch (Exception e) {
			resultFlag = false;
			logger.writeLog("ERROR", "", "",
					"common.db.DBManipulation",
					"execUpdate()", e.getMessage());
			AppException exp = new AppException();
			exp.setErrorSQL(strSql[num]);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss:SSS");
			exp.setErrorTime(dateFormat.format(new Date()));
			exp.setErrorContext(e.getMessage());
			exp.setOriginalException(e);
			throw exp;
		} finally {
			if (stmt2 != null)
				stmt2.close();
		}
		return resultFlag;
	}
}
