/*
 * Hands out connections from a container-managed DataSource found through JNDI, and closes them on
 * release.
 */
package common.db;

import common.exception.AppException;
import common.log.Logger;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

class DBServerPoolManager extends DBConnAdapter{

	private static DBServerPoolManager instance = null;
	private static Context context = null;
	private static DataSource dataSource = null;
	
	private Logger logger = null;
	

	public DBServerPoolManager() throws Exception{
		//create logger
		logger = new Logger();
		
	}
	public Connection getConnection(String poolName) throws Exception
	{
     	Connection con = null;
    	try{
    		// The InitialContext is created on first use and kept in a static field for every
    		// instance.
    		if(context == null)
            context = new InitialContext();
            // The lookup runs on each call, so pool "enter" resolves to "java:comp/env/enter". The
            // resolved DataSource overwrites the shared static field.
            dataSource = (DataSource)context.lookup(new StringBuffer("java:comp/env/").append(poolName).toString());
            con = dataSource.getConnection();
    	}catch(Exception e){
    		con = null;
    		logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBServerPoolManager",
					"getConnection()",e.getMessage());
			AppException exp =new AppException();
			exp.setOriginalException(e);
			throw exp;
    	}
    	return con;
	}
	
	public void releaseConnection(String poolName,Connection con) throws Exception{
		con.close();
	}
}
