/*
 * Wraps pooled JDBC access for session beans: the pool-and-tenant methods take a connection from
 * DBConnectionManager, run a PreparedStatement with positional parameters, and free the connection
 * in finally. Results come back as trimmed strings, either as row lists or as XML. The Connection
 * overloads leave the connection to the caller, for transactions run as begin, then queries or
 * updates on that connection, then commit, then end in a finally block. SQL failures are logged
 * and thrown as EJBException.
 */
package common.db;

import common.log.Logger;

import doclib.ExceptionHandle;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import javax.ejb.EJBException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 会话Bean的数据访问：参数化SQL，查询结果为XML（根ent，每条记录一个row，列名去掉c_为元素名）或行列表
 */
public class DBQuery {

	private static DBConnectionManager manager = DBConnectionManager.getInstance();

	private static Logger log = new Logger();

	/** 查询结果XML */
	public static Document getXml(String pool, String tenantID, String sql, Object... params) {
		Document doc = DocumentHelper.createDocument();
		addRows(doc.addElement("ent"), pool, tenantID, sql, params);
		return doc;
	}

	/** 分页查询结果XML（pageIndex从1开始），ent/count为总行数 */
	public static Document getPageXml(String pool, String tenantID, String sql, int pageCount, int pageIndex, Object... params) {
		Document doc = DocumentHelper.createDocument();
		Element ent = doc.addElement("ent");
		// The count wraps the query as a derived table with the same parameters, so sql must be
		// valid as a subquery.
		ArrayList count = getRows(pool, tenantID, "select count(*) from (" + sql + ") as t", params);
		ent.addElement("count").addText(((ArrayList) count.get(0)).get(0).toString());
		Object[] all = new Object[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = Integer.valueOf(pageCount);
		// Offset is (pageIndex-1)*pageCount, e.g. 20 per page and page 3 give limit 20 offset 40;
		// a pageIndex below 1 counts as 1.
		all[params.length + 1] = Integer.valueOf((Math.max(pageIndex, 1) - 1) * pageCount);
		addRows(ent, pool, tenantID, sql + " limit ? offset ?", all);
		return doc;
	}

	/** 查询结果：每行一个ArrayList（值为字符串，null为""） */
	public static ArrayList getRows(String pool, String tenantID, String sql, Object... params) {
		Connection con = manager.getConnection(pool, tenantID);
		try {
			return getRows(con, sql, params);
		} finally {
			manager.freeConnection(con);
		}
	}

	/** 第一行第一列，无记录时为null */
	public static String getOne(String pool, String tenantID, String sql, Object... params) {
		ArrayList rows = getRows(pool, tenantID, sql, params);
		// A null column reads as "" through text(), so null here only means no row.
		return rows.isEmpty() ? null : (String) ((ArrayList) rows.get(0)).get(0);
	}

	public static int update(String pool, String tenantID, String sql, Object... params) {
		Connection con = manager.getConnection(pool, tenantID);
		try {
			return update(con, sql, params);
		} finally {
			manager.freeConnection(con);
		}
	}

	/**
	 * Uses the caller's connection and does not free it.
	 */
	public static ArrayList getRows(Connection con, String sql, Object... params) {
		PreparedStatement ps = null;
		try {
			ps = prepare(con, sql, params);
			// Closing the statement in finally also closes this ResultSet.
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			ArrayList rows = new ArrayList();
			while (rs.next()) {
				ArrayList row = new ArrayList();
				for (int i = 1; i <= n; i++) row.add(text(rs.getObject(i)));
				rows.add(row);
			}
			return rows;
		} catch (Exception ex) {
			throw error(sql, ex);
		} finally {
			close(ps);
		}
	}

	public static int update(Connection con, String sql, Object... params) {
		PreparedStatement ps = null;
		try {
			ps = prepare(con, sql, params);
			return ps.executeUpdate();
		} catch (Exception ex) {
			throw error(sql, ex);
		} finally {
			close(ps);
		}
	}

	/** 事务开始：取连接并关闭自动提交 */
	public static Connection begin(String pool, String tenantID) {
		Connection con = manager.getConnection(pool, tenantID);
		try {
			// If auto-commit cannot be turned off, the connection goes back to the pool before the
			// error is thrown.
			con.setAutoCommit(false);
		} catch (Exception ex) {
			manager.freeConnection(con);
			throw error("begin", ex);
		}
		return con;
	}

	public static void commit(Connection con) {
		try {
			con.commit();
		} catch (Exception ex) {
			throw error("commit", ex);
		}
	}

	/** 事务结束：未提交的修改回滚，归还连接 */
	public static void end(Connection con) {
		try {
			// The rollback discards anything not committed, and auto-commit is restored so the
			// pooled connection returns in its default mode; errors are only logged, so the
			// connection is still freed.
			con.rollback();
			con.setAutoCommit(true);
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "common.db.DBQuery", "end", ex.getMessage());
		}
		manager.freeConnection(con);
	}

	private static void addRows(Element ent, String pool, String tenantID, String sql, Object[] params) {
		Connection con = manager.getConnection(pool, tenantID);
		PreparedStatement ps = null;
		try {
			ps = prepare(con, sql, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Element row = ent.addElement("row");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String name = md.getColumnLabel(i);
					// Labels lose a leading c_, e.g. c_usr becomes the element usr; other labels
					// stay as they are.
					row.addElement(name.startsWith("c_") ? name.substring(2) : name).addText(text(rs.getObject(i)));
				}
			}
		} catch (Exception ex) {
			throw error(sql, ex);
		} finally {
			close(ps);
			manager.freeConnection(con);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		// Parameters bind by position from 1, so their order and count must match the ? marks.
		for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
		return ps;
	}

	private static String text(Object value) {
		if (value == null) return "";
		// toPlainString avoids exponents, e.g. 1E+3 becomes 1000; the trim on other values also
		// strips padding from fixed-width char columns.
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return value.toString().trim();
	}

	private static EJBException error(String sql, Exception ex) {
		log.writeLog(Logger.ERROR, "", "", "common.db.DBQuery", sql, ex.getMessage());
		// Returned for the caller to throw, so each catch block ends in throw error(...).
		return new EJBException(ExceptionHandle.exceptionHandle(3, ex.getMessage()));
	}

	private static void close(PreparedStatement ps) {
		try {
			if (ps != null) ps.close();
		} catch (Exception ex) {
		}
	}
}
