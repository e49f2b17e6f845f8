/*
 * Manages named JDBC connection pools built from the inherited properties. The constructor counts
 * itself as a client, registers each driver class from a comma-separated list, and creates one
 * DBConnectionPool for every property key ending in ".url". getConnection and releaseConnection
 * find the pool by name and delegate to it. The driver list and the pool map are static and shared
 * by all instances, so a second construction registers the drivers again and replaces pools that
 * have the same names. releasePool decrements the client count and deregisters drivers only when
 * the count reaches zero.
 */
package common.db;

import common.exception.AppException;
import common.log.Logger;
import common.utils.ConstTable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class DBHandPoolManager extends DBConnAdapter
{
    private static DBHandPoolManager instance;
    /**
     * Number of managers constructed minus calls to release. Drivers are deregistered only by the
     * release call that brings it to zero.
     */
    private static int clients;

    /**
     * Every driver registered by loadDrivers across all instances, kept so that release can
     * deregister them.
     */
    private static Vector drivers = new Vector();

    private String userName;
    private String userPassword;
    private String dbUrl;
    private String poolName;
    /**
     * Pool name to DBConnectionPool, shared by every instance.
     */
    private static Hashtable pools = new Hashtable();
    private Logger logger = null;

    public DBHandPoolManager() throws Exception
    {
        // The count is raised before the drivers load, so a constructor that then throws still
        // counts as a client.
        clients++;
        
        logger = new Logger();
        try
        {
            //装入驱动
            this.loadDrivers(properties);
            //创建连接池
            this.createPools(properties);
        }
        catch(Exception e)
        {
           logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                              "DBHandPoolManager()", e.getMessage());
           throw e;
        }

    }

    //装入驱动
    private void loadDrivers(Properties p) throws Exception
    {
        // The driver key must be present, because a null value makes the StringTokenizer
        // constructor throw. For example, "a.Driver, b.Driver" yields two trimmed class names. The
        // first class that fails to load throws AppException, and any later classes are not
        // registered.
        String driverClasses = (String)p.get(ConstTable.DB_HANPOOL_DRIVER);
        StringTokenizer st = new StringTokenizer(driverClasses, ",");
        Driver driver;
        while (st.hasMoreElements())
        {
            String driverClass = st.nextToken().trim();

            try
            {
                driver = (Driver)Class.forName(driverClass).newInstance();

                DriverManager.registerDriver(driver);

                drivers.addElement(driver);
            }
            catch (Exception e)
            {
                logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                              "loadDrivers()", e.getMessage());
                e.printStackTrace();

                AppException exp = new AppException();
                exp.setOriginalException(e);

                throw exp;
            }
        }
    }

    //获取连接池属性
    private void createPools(Properties props)
    throws Exception
    {
        Enumeration propNames = props.propertyNames();
        while(propNames.hasMoreElements())
        {
            String name = (String)propNames.nextElement();

            // Example: for the key "db.pool.main.url", poolNamePrex is "db.pool.main" and poolName
            // is "main". The user, password and maxCon values are then read from
            // "db.pool.main.user", "db.pool.main.password" and "db.pool.main.maxCon".
            if(name.endsWith(".url"))
            {
                String poolNamePrex = name.substring(0, name.lastIndexOf("."));
                String poolName = poolNamePrex.substring(poolNamePrex.lastIndexOf(".") + 1);

                String url = props.getProperty(poolNamePrex + ".url");
                if(url == null)
                {
                    continue;
                }
                url = url.trim();

                String user = props.getProperty(poolNamePrex + ".user");
                String password = props.getProperty(poolNamePrex + ".password");
                // A missing maxCon defaults to "0", which the pool treats as no limit. A value
                // that does not parse, such as "ten", also becomes 0.
                String strMaxConn = props.getProperty(poolNamePrex + ".maxCon", "0");
                // A missing user or password aborts all of createPools. Pools created for keys
                // enumerated earlier stay in the map.
                if((user == null) ||(password == null) )
                {
                    AppException exp = new AppException("createPools发生错误");

                    throw exp;
                }

                //去掉多余的空格
                user = user.trim();
                password = password.trim();

                if(strMaxConn != null)
                {
                    strMaxConn = strMaxConn.trim();
                }

                //数字转换,无法解析时取0
                int max = 0;

                try
                {
                    max = Integer.parseInt(strMaxConn);
                }
                catch (NumberFormatException e)
                {
                    logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                                  "createPools()", e.getMessage());
                    max = 0;
                }

                //创建该数据库连接池
                DBConnectionPool pool = new DBConnectionPool(poolName, url, user, password, max);

                // Replaces any pool already stored under the same name, including one created by
                // an earlier instance.
                pools.put(poolName, pool);
            }
        }
    }

    /**
     * Returns a connection without waiting. null covers three cases: an unknown pool name, a pool
     * at its maxCon limit, and any exception, which is logged rather than thrown.
     */
    public Connection getConnection(String poolName) throws Exception
    {
        try
        {
            DBConnectionPool pool = (DBConnectionPool)pools.get(poolName);

            if(pool != null)
            {
                return pool.getConnection();
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                          "getConnection()", ex.getMessage());
            return null;
        }
    }

    /**
     * Same as the single-argument version, but waits up to timeout milliseconds for a connection
     * to be freed before giving up with null.
     */
    public Connection getConnection(String poolName, long timeout) throws Exception
    {
        try
        {
            DBConnectionPool pool = (DBConnectionPool)pools.get(poolName);

            if(pool != null)
            {
                return pool.getConnection(timeout);
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                          "getConnection()", ex.getMessage());
            return null;
        }
    }

    /**
     * Decrements the shared counter and returns unless this was the last client. It only
     * deregisters drivers; the pools and their idle connections stay in the map.
     */
    private synchronized void release() throws Exception
    {
        //" 0个线程使用该连接池 "
        if(--clients != 0)
        {
            return;
        }

        Enumeration allDrivers = drivers.elements();

        while (allDrivers.hasMoreElements())
        {
            Driver driver = (Driver)allDrivers.nextElement();

            try
            {
                DriverManager.deregisterDriver(driver);
            }
            catch (SQLException e)
            {
                logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                              "release()", e.getMessage());
                // The first deregistration error is rethrown, and the drivers after it stay
                // registered.
                throw e;
            }

        }

    }

    /**
     * The connection is returned to the named pool for reuse, not closed. If the name is unknown,
     * the connection is left untouched and nothing is reported.
     */
    public void releaseConnection(String poolName, Connection con)
    {
        try
        {

            DBConnectionPool pool = (DBConnectionPool)pools.get(poolName);
            if(pool != null)
            {
                pool.freeConnection(con);
            }
        }
        catch(Exception ex)
        {
            logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                          "releaseConnection()", ex.getMessage());
        }
    }

    public void releasePool() throws Exception
    {
        this.release();
    }

    /**
     * Holds one pool's idle connections in freeConnections and counts lent ones in checkOut. Every
     * public method is synchronized on the pool, so the vector and the counter change together.
     * freeConnection calls notifyAll to wake threads blocked in the timed getConnection.
     */
    class DBConnectionPool
    {
        //已借出的连接数
        private int checkOut;
        //可供使用的连接
        private Vector freeConnections = new Vector();
        //最大连接,0表示不限
        private int maxCon; 
        private String userName;
        private String userPassword;
        private String dbUrl;
        private String poolName;

        /**
         * The manager checks that user and password are non-null before calling, since trim here
         * would throw on null.
         */
        private DBConnectionPool(String poolName, String dbUrl,
                                 String userName, String userPassword, int maxCon)
        {
            this.poolName = poolName.trim();
            this.dbUrl = dbUrl.trim();
            this.userName = userName.trim();
            this.userPassword = userPassword.trim();
            this.maxCon = maxCon;
        }

        //释放连接,一定要用的的时候再调用
        public synchronized void freeConnection(Connection con)
        {
            try
            {
                // Put the connection at the end of the Vector
                freeConnections.addElement(con);
                checkOut--;
                notifyAll();
            }
            catch(Exception ex)
            {
                logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                              "freeConnection()", ex.getMessage());
            }
        }

        /**
         * Takes the oldest idle connection first, so idle connections are reused in turn. A
         * connection found closed, or whose check throws, is dropped and the method calls itself
         * to try the next one. With nothing idle it opens a new connection if under the limit;
         * otherwise it returns null. For example, with maxCon 2, checkOut 2 and no idle
         * connections, the result is null.
         */
        public synchronized Connection getConnection() throws Exception
        {
            Connection con = null;

            if (freeConnections.size() > 0)
            {
                // Pick the first Connection in the Vector
                // to get round-robin usage
                con = (Connection)freeConnections.firstElement();
                freeConnections.removeElementAt(0);
                try
                {
                    if (con.isClosed())
                    {
                        //如果获取的链接是关闭的,递归重新获取连接
                        // try again recursively
                        con = getConnection();

                    }
                }
                catch (SQLException e)
                {
                    logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                                  "getConnection()", e.getMessage());
                    con = getConnection();
                }
            }
            else if (maxCon == 0 || checkOut < maxCon)
            {
                con = newConnection();
            }

            if (con != null)
            {
                checkOut++;
            }

            return con;
        }

        /**
         * wait releases the pool's monitor, which lets freeConnection run while this thread
         * sleeps. The deadline is measured from the first attempt. For example, with timeout 5000,
         * a thread woken after 1000 ms that loses the connection to another thread retries, but
         * returns null once 5000 ms have passed in total.
         */
        public synchronized Connection getConnection(long timeout) throws Exception
        {
            long startTime = System.currentTimeMillis();
            Connection con;

            for(;;)
            {
                if((con = getConnection()) != null)
                {
                    return con;
                }

                try
                {
                    //等待连接被释放
                    wait(timeout);
                }
                catch (InterruptedException e)
                {
                    logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                                  "getConnection()", e.getMessage());
                    AppException exp = new AppException();
                    exp.setOriginalException(e);

                    throw exp;
                }

                if((System.currentTimeMillis() - startTime) >= timeout)
                {
                    return null;
                }
            }
        }

        /**
         * Closes only idle connections; those currently lent out are not touched. The first close
         * failure throws AppException before the vector is cleared.
         */
        public synchronized void release() throws Exception
        {
            Enumeration allConnections = freeConnections.elements();

            while(allConnections.hasMoreElements())
            {
                Connection con = (Connection)allConnections.nextElement();

                try
                {
                    con.close();
                }
                catch (SQLException e)
                {
                    logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                                  "release()", e.getMessage());
                    AppException exp = new AppException();
                    exp.setOriginalException(e);

                    throw exp;
                }
            }

            freeConnections.removeAllElements();
        }

        /**
         * Uses the pool's credentials unless userName is null. A driver failure is wrapped in
         * AppException and propagates out of getConnection.
         */
        private Connection newConnection() throws Exception
        {
            Connection con = null;
            try
            {
                if (userName == null)
                {
                    con = DriverManager.getConnection(dbUrl);
                }
                else
                {
                    con = DriverManager.getConnection(dbUrl, userName, userPassword);
                }
            }
            catch (Exception e)
            {
                logger.writeLog(Logger.ERROR, "", "", "common.db.DBHandPoolManager",
                              "newConnection()", e.getMessage());

                AppException exp = new AppException();
                exp.setOriginalException(e);

                throw exp;
            }

            return con;
        }
    }
}
