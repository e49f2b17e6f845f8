/*
 * Loads a properties file from the classpath root and reads a pool class name from it. It then
 * builds an instance of that class by reflection and hands it out as the shared DBConnManager.
 * newInistance creates the single factory, whose constructor runs init to fill the static
 * properties and class name. getDBConnManager then turns that name into a manager and keeps it
 * once it is non-null. All of this state is static, so every caller within one class loader sees
 * the same factory and manager.
 */
package common.db;

import common.exception.AppException;
import common.log.Logger;
import common.utils.ConstTable;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class DBPoolFactory {
	private static DBPoolFactory dbPoolFactory = null;
	private static DBConnManager dbConnManager = null;
	private static Properties properties = new Properties();
	private static String dbPoolClass = null;
	

   private Logger logger=null;
	
	
	private DBPoolFactory() throws Exception{
		//create logger
		logger = new Logger();
		init();
	}
	
	private void init() throws Exception{
		String dbPropertiesPath = null;
		try{
		    // getResource("/") yields the classpath root path, and slashes are swapped for the OS
		    // separator. For example, on Windows "/app/classes/" becomes "\app\classes\", and then
		    // a separator, the configured name and ".properties" are appended.
		    dbPropertiesPath = this.getClass().getResource("/").getPath();
			//replace '/' with the separator char of the OS
			dbPropertiesPath = new StringBuffer(dbPropertiesPath.replace('/',File.separatorChar)).append(File.separatorChar).append(ConstTable.DB_PROPERTIES).append(".properties").toString();
			// load properties file 
			File dbPropertiesFile = new File(dbPropertiesPath);
			new FileInputStream(dbPropertiesFile);
			properties.load(new FileInputStream(dbPropertiesFile));
			
       		// If the key is absent, getProperty returns null and trim throws a
       		// NullPointerException. That exception is caught below and wrapped in an AppException.
       		dbPoolClass = properties.getProperty(ConstTable.DB_POOL_CLASSNAME).trim();
   		}catch(Exception e){
   			logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBPoolFactory",
					"init()",e.getMessage());
			AppException exp =new AppException();
			exp.setOriginalException(e);
			throw exp;
		}
	}
	
	private DBConnManager findDBConnManager() throws Exception{
		DBConnManager dbManager = null;
		Object obj = null;
        // With no class name configured, null is returned and dbConnManager stays null, so the
        // next getDBConnManager call tries again.
        if (dbPoolClass == null || dbPoolClass.length() == 0)
        	return dbManager;
        try{
        	obj = Class.forName(dbPoolClass).newInstance();
        	// A class that is not a DBConnManager yields null instead of an exception, and the
        	// static field is left as it was.
        	if(!(obj instanceof DBConnManager))
        		return dbManager;
        	dbConnManager = (DBConnManager)obj;
        }catch(Exception e){
        	logger.writeLog(Logger.ERROR, "", "",
					"common.db.DBPoolFactory",
					"findDBConnManager()",e.getMessage());
			AppException exp =new AppException();
			exp.setOriginalException(e);
			throw exp;
        }
        
    	return dbConnManager;
	}
	
	public DBConnManager getDBConnManager() throws Exception{
		if(dbConnManager == null){
			try{
		       dbConnManager = findDBConnManager();
		    }catch(Exception e){
		    	logger.writeLog(Logger.ERROR, "", "",
						"common.db.DBPoolFactory",
						"findDBConnManager()",e.getMessage());
				throw e;
		    }
		}
		return dbConnManager;
	}
	
	/**
	 * Only the first call constructs the factory and loads the properties; later calls return the
	 * same object.
	 */
	public static DBPoolFactory newInistance() throws Exception
	{
		if(dbPoolFactory == null){
			dbPoolFactory = new DBPoolFactory();
		}
		return dbPoolFactory;
	}
	
}
