/*
 * Hands out unpooled JDBC connections taken straight from DriverManager, using a driver class,
 * URL, user and password read from the inherited properties. The constructor runs initialize,
 * which checks these settings and registers one driver instance. After that, getConnection opens a
 * new connection on every call whatever pool name is passed. releaseConnection closes a
 * connection, and releasePool deregisters the driver registered at start-up.
 */
package common.db;

import common.exception.AppException;
import common.log.Logger;
import common.utils.ConstTable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

// jdbc驱动和直接连接方式管理
class DBDirectConnManager extends DBConnAdapter
{
    private String driverClass = null;    
    private String dbUrl = null;
    private String userName = null;
    private String userPassword = null;
        
    private Driver driver = null;
    private Logger logger = null;
    
    public DBDirectConnManager() throws Exception
    {
        logger = new Logger();
        this.initialize();
    }
    
    /**
     * The driver key may be absent, in which case the ConstTable default class is used. The URL,
     * user and password are required, and a missing one throws AppException. All values are
     * trimmed before use.
     */
    private void initialize() throws Exception
    {
        driverClass = properties.getProperty(ConstTable.DB_NOPOOL_DRIVER);
        if (driverClass == null)
        {
            driverClass = ConstTable.DB_NOPOOL_DEFAULTDRIVER; 
        } 
        else
        {
            driverClass = driverClass.trim();
        }
        
        dbUrl = properties.getProperty(ConstTable.DB_NOPOOL_DBURL);
        userName = properties.getProperty(ConstTable.DB_NOPOOL_USER);
        userPassword = properties.getProperty(ConstTable.DB_NOPOOL_USEPASSWORD);
        
        if (dbUrl == null)
        {
        	logger.writeLog(Logger.ERROR, "", "", "common.db.DBDirectConnManager",
                          "initialize()", "");
            AppException exp = new AppException("initialize发生错误"); 
            throw exp;                        
        }
        else
        {
            dbUrl = dbUrl.trim();
            //若有用户名密码，则去空格，否则报错
            if ((userName != null) && (userPassword != null))
            {
               userName = userName.trim();
               userPassword = userPassword.trim();
            }
            else
            {
            	logger.writeLog(Logger.ERROR, "", "", "common.db.DBDirectConnManager",
                              "initialize()", "");
                AppException exp = new AppException("initialize发生错误"); 
                throw exp;                        
            }
            
            try
            {
                // The driver instance is kept in a field so that releasePool can deregister
                // exactly this object.
                driver = (Driver)Class.forName(driverClass).newInstance();
                DriverManager.registerDriver(driver);
            }
            catch (Exception e)
            {
            	logger.writeLog(Logger.ERROR, "", "", "common.db.DBDirectConnManager",
                              "initialize()", "");
                AppException exp = new AppException(); 
                exp.setOriginalException(e);
                throw exp;            
            }           
        }
    }
       
    /**
     * poolName is not used. Each call creates a new physical connection, which the caller must
     * hand back through releaseConnection so that it gets closed.
     */
    public  Connection getConnection(String poolName) throws Exception
    {
                
        Connection con = null;

        try
        {
            con = DriverManager.getConnection(dbUrl, userName, userPassword);
            logger.writeLog(Logger.ERROR, "", "", "common.db.DBDirectConnManager",
                              "getConnection()", "");
        }
        catch (Exception e)
        {
        	logger.writeLog(Logger.ERROR, "", "", "common.db.DBDirectConnManager",
                    "getConnection()", "");

            con = null;

            AppException exp = new AppException();
            exp.setOriginalException(e);

            throw exp;
        }

        return con;
    }    
        
    public void releaseConnection(String poolName, Connection con)
        throws Exception
    {
        // Closes the physical connection; a null con throws NullPointerException.
        con.close();    
    }
    
    public void releasePool() throws Exception
    {
        // Connections opened after this call depend on some other registered driver accepting the
        // URL.
        DriverManager.deregisterDriver(driver);
    }
}
