/*
 * Exercises each connection manager of common.db against the same user database, checking each
 * connection by reading the seeded administrator's name. The JMX tool DataSourceManger is run
 * through its main method. Its console output is captured so the test can tell whether it
 * restarted the pools. The restart test shrinks the container's pool so that no connection is
 * free, and restores it afterwards.
 */
package common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.WebCase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** H7: the other connection managers of common.db and the JMX pool restart. */
public class DBManagersTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/** the administrator's name through the connection, which is then closed */
	private static String admin(Connection con) throws Exception {
		// Binding con to c in try-with-resources closes the passed connection after the read, so
		// callers hand it over. With no row, getString fails rather than returning null.
		try (Connection c = con; ResultSet rs = c.createStatement().executeQuery("select c_name from ts_usr where c_id = 'admin'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void connectionFromEachManager() throws Exception {
		// the factory makes the manager that db.properties names
		DBConnManager direct = DBPoolFactory.newInistance().getDBConnManager();
		assertTrue(direct instanceof DBDirectConnManager);
		assertEquals("系统管理员", admin(direct.getConnection("usr")));

		DBHandPoolManager hand = new DBHandPoolManager();
		Connection con = hand.getConnection("enter");
		hand.releaseConnection("enter", con);
		// A released connection is handed out again as the same object; admin then closes it.
		assertSame(con, hand.getConnection("enter"));
		assertEquals("系统管理员", admin(con));
		// An unknown pool name yields null rather than an exception.
		assertNull(hand.getConnection("nopool"));

		// the container's DataSource java:comp/env/<pool> of the web app (its resource references)
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		try {
			assertEquals("系统管理员", admin(new DBServerPoolManager().getConnection("jdbc/usr")));
		} finally {
			Thread.currentThread().setContextClassLoader(DBManagersTest.class.getClassLoader());
		}

		// DataSource.properties lists the companies; enter is java:/dradetia and java:/entsys
		DBDataSources sources = new DBDataSources();
		// Copying into an ArrayList lets the pool names compare with a List whatever collection
		// getPools returns.
		assertEquals(List.of("enter"), new ArrayList(sources.getPools()));
		assertEquals("系统管理员", admin(sources.getdbURLUsr("enter").getConnection()));
		assertEquals("系统管理员", admin(sources.getdbURLSys("enter").getConnection()));

		DBManipulation dbm = new DBManipulation("usr");
		assertTrue(dbm.execUpdate("insert into ts_historytable (c_id, c_table, c_rename) values ('DM13', 't1', 'r1'), ('DM13', 't2', 'r2')"));
		// This execSQL form returns a list of rows with the given number of columns.
		assertEquals("[[t1, r1], [t2, r2]]", dbm.execSQL("select c_table, c_rename from ts_historytable where c_id = 'DM13' order by 1", 2).toString());
		// With these arguments, the first cell of the returned array holds t2, the second row in
		// order.
		assertEquals("t2", dbm.execSQL("select c_table from ts_historytable where c_id = 'DM13' order by 1", 1, 1, 5, 0)[0][0]);
		dbm.disConnect();
	}

	private static String restart() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before it is read; the finally restores
		// System.out even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			DataSourceManger.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void jmxRestartsPoolsOnlyWhenNoConnectionIsFree() throws Exception {
		// While connections are free, the tool does not report a restart.
		assertFalse(restart().contains("op SUCCESS"));
		BasicDataSource usr = (BasicDataSource) new InitialContext().lookup("java:/jdbc/usr");
		int max = usr.getMaxTotal();
		Connection held = null;
		String out;
		try {
			// A maximum of one more than the active connections lets exactly one more be taken,
			// leaving none free.
			usr.setMaxTotal(usr.getNumActive() + 1);
			held = usr.getConnection();
			out = restart();
		} finally {
			// The maximum and the held connection are restored in finally so later tests keep a
			// working pool.
			usr.setMaxTotal(max);
			if (held != null) held.close();
		}
		assertTrue(out, out.contains("avlide============0") && out.contains("op SUCCESS"));
		// After the restart the container pool is still open, and the DBConnectionManager
		// singleton still returns working connections.
		assertFalse(usr.isClosed());
		assertEquals("系统管理员", admin(DBConnectionManager.getInstance().getConnection("usr")));
	}
}
