/*
 * Keeps static JNDI DataSource references so that callers can fetch one by a short key string.
 * There is a default pair, 19 numbered pairs ("dradeTia" and "entSys" for each key), and an "sms"
 * source. setdbURL, which the no-arg constructor runs, reads the property names from a properties
 * file at a fixed path and stores them in the shared pools vector. For each recognised name it
 * looks up the two DataSources whose JNDI names are built from that key. getdbURLUsr and
 * getdbURLSys map a key back to the stored field and fall back to the default pair. Every field is
 * static, so the getters return null until some instance has done the lookups.
 */
package common.db;

import common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBDataSources
{
    /**
     * Default pair, filled from the JNDI names without a numeric suffix; both getters also return
     * these for any key they do not recognise.
     */
    private static DataSource dradeTia = null;
    private static DataSource entSys = null;

    /**
     * Each numbered field N is looked up as "java:/dradetia" + N or "java:/entsys" + N, and only
     * when the key N appears in the properties file.
     */
    private static DataSource dradeTia1 = null;
    private static DataSource entSys1 = null;

    private static DataSource dradeTia2 = null;
    private static DataSource entSys2 = null;
    
    private static DataSource dradeTia3 = null;
    private static DataSource entSys3 = null;
    
    private static DataSource dradeTia4 = null;
    private static DataSource entSys4 = null;
    private static DataSource dradeTia5 = null;
    private static DataSource entSys5 = null;
    private static DataSource dradeTia6 = null;
    private static DataSource entSys6 = null;
    private static DataSource dradeTia7 = null;
    private static DataSource entSys7 = null;
    private static DataSource dradeTia8 = null;
    private static DataSource entSys8 = null;
    private static DataSource dradeTia9 = null;
    private static DataSource entSys9 = null;
    private static DataSource dradeTia10 = null;
    private static DataSource entSys10 = null;
    private static DataSource dradeTia11 = null;
    private static DataSource entSys11 = null;
    private static DataSource dradeTia12 = null;
    private static DataSource entSys12 = null;
    private static DataSource dradeTia13 = null;
    private static DataSource entSys13 = null;
    private static DataSource dradeTia14 = null;
    private static DataSource entSys14 = null;
    private static DataSource dradeTia15 = null;
    private static DataSource entSys15 = null;
    private static DataSource dradeTia16 = null;
    private static DataSource entSys16 = null;
    private static DataSource dradeTia17 = null;
    private static DataSource entSys17 = null;
    private static DataSource dradeTia18 = null;
    private static DataSource entSys18 = null;
    private static DataSource dradeTia19 = null;
    private static DataSource entSys19 = null;
    
    /**
     * Trimmed property names from the last successful load, in the order Properties enumerates
     * them, which is hash order rather than file order. The vector is cleared at the start of each
     * load and shared by all instances.
     */
    private static Vector pools = new Vector();
    
    /**
     * Assigned by setSMSDataSource or at the end of setdbURL; it keeps its previous value when a
     * lookup fails.
     */
    private static DataSource sms = null;
    private static DataSource smsD = null;
    
    /**
     * Lookup failures are logged inside setdbURL, so this constructor returns normally even when
     * no DataSource could be found.
     */
    public DBDataSources() throws Exception
    {
        setdbURL();
    }
    
    /**
     * The int argument is not read. This constructor only reloads the pools names and does no JNDI
     * lookups, so the static DataSource fields keep whatever an earlier setdbURL stored. pools is
     * cleared only after the file has loaded and the InitialContext has been created; if either
     * step fails, the old names stay.
     */
    public DBDataSources(int i) throws Exception
    {
        String dbPropertiesPath = null;

        Properties properties = new Properties();
        try
        {
        	new Logger();
        	dbPropertiesPath = "c:/jb3-tom4/bin/DataSource.properties";
            File dbPropertiesFile = new File(dbPropertiesPath);
            properties.load(new FileInputStream(dbPropertiesFile));
            
            Enumeration propNames = properties.propertyNames();

            new InitialContext();
            String name;
            pools.clear();
            while(propNames.hasMoreElements())
            {
                name = (String)propNames.nextElement();
                pools.add(name.trim());               
               
            }
        }
        catch (Exception e)
        {
            Logger log = new Logger();
            
        	log.writeLog(Logger.ERROR, "DataSource", "DataSource" ,
                    "DBDataSources", "setdbURL",
                    e.getMessage());
        }	
    	
    }

    /**
	 * @return Returns the pools.
	 */
	public Vector getPools() {
		// Returns the shared static vector itself, so a later load changes what the caller holds.
		return pools;
	}
	
    public DataSource getSmsDataSource()
    {
    	return sms;
    }
    
    public DataSource getSmsDDataSource()
    {
    	return smsD;
    }
    
    /**
     * Matches the key with "literal".equals(key), so a null key is allowed and falls through to
     * the default. For example, "7" returns dradeTia7, while "20" or null returns dradeTia. The
     * result is null if the matching lookup never ran or failed.
     */
    public DataSource getdbURLUsr(String dbURL)
    {    
    	if("ent".equals(dbURL))
    	{
    		return dradeTia;
    	}
    	else if("1".equals(dbURL))
    	{
    		return dradeTia1;
    	}
    	else if("2".equals(dbURL))
    	{
    		return dradeTia2;
    	}
    	else if("3".equals(dbURL))
    	{
    		return dradeTia3;
    	}
    	else if("4".equals(dbURL))
    	{
    		return dradeTia4;
    	}
    	else if("5".equals(dbURL))
    	{
    		return dradeTia5;
    	}
    	else if("6".equals(dbURL))
    	{
    		return dradeTia6;
    	}
    	else if("7".equals(dbURL))
    	{
    		return dradeTia7;
    	}
    	else if("8".equals(dbURL))
    	{
    		return dradeTia8;
    	}
    	else if("9".equals(dbURL))
    	{
    		return dradeTia9;
    	}
    	else if("10".equals(dbURL))
    	{
    		return dradeTia10;
    	}
    	else if("11".equals(dbURL))
    	{
    		return dradeTia11;
    	}
    	else if("12".equals(dbURL))
    	{
    		return dradeTia12;
    	}
    	else if("13".equals(dbURL))
    	{
    		return dradeTia13;
    	}
    	else if("14".equals(dbURL))
    	{
    		return dradeTia14;
    	}
    	else if("15".equals(dbURL))
    	{
    		return dradeTia15;
    	}
    	else if("16".equals(dbURL))
    	{
    		return dradeTia16;
    	}
    	else if("17".equals(dbURL))
    	{
    		return dradeTia17;
    	}
    	else if("18".equals(dbURL))
    	{
    		return dradeTia18;
    	}
    	else if("19".equals(dbURL))
    	{
    		return dradeTia19;
    	}
        return dradeTia;
    }
    
    /**
     * Opens a new physical connection through the JDBC-ODBC bridge to the ODBC source "sms",
     * bypassing JNDI entirely. Any failure, including a driver class that cannot be loaded, is
     * swallowed and null is returned. The caller owns the connection and must close it.
     */
    public Connection getSMSConnection()
    { 
		try
		{		
		    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		    String url = "jdbc:odbc:" + "sms";
		    Connection con = DriverManager.getConnection(url);
		    return con;
		}
		catch(Exception e){}
		return null;
    }
    
    /**
     * Looks up only the sms source. On failure it prints a message and leaves sms unchanged.
     */
    public void setSMSDataSource()
    {
    	try
    	{
            Context ctx = new InitialContext();
        	sms = (DataSource)ctx.lookup("java:/sms");
        	System.out.println("sms=" + sms);
    	}
    	catch(Exception e)
    	{
    		System.out.println("setSMSDataSource error!!!!!!!!!!!!!!");
    	}    	

    }
    
    public DataSource getSMSDataSource()
    {        	    	
    	return sms;
    }
    
    /**
     * Same key mapping as getdbURLUsr but over the entSys fields; for example, "12" returns
     * entSys12 and an unknown key returns entSys.
     */
    public DataSource getdbURLSys(String dbURL)
    {
    	if("ent".equals(dbURL))
    	{
    		return entSys;
    	}
    	else if("1".equals(dbURL))
    	{
    		return entSys1;
    	}
    	else if("2".equals(dbURL))
    	{
    		return entSys2;
    	}
    	else if("3".equals(dbURL))
    	{
    		return entSys3;
    	}
    	else if("4".equals(dbURL))
    	{
    		return entSys4;
    	}
    	else if("5".equals(dbURL))
    	{
    		return entSys5;
    	}
    	else if("6".equals(dbURL))
    	{
    		return entSys6;
    	}
		else if("7".equals(dbURL))
		{
			return entSys7;
		}
		else if("8".equals(dbURL))
		{
			return entSys8;
		}
		else if("9".equals(dbURL))
		{
			return entSys9;
		}
		else if("10".equals(dbURL))
		{
			return entSys10;
		}
		else if("11".equals(dbURL))
		{
			return entSys11;
		}
		else if("12".equals(dbURL))
		{
			return entSys12;
		}
		else if("13".equals(dbURL))
		{
			return entSys13;
		}
		else if("14".equals(dbURL))
		{
			return entSys14;
		}
		else if("15".equals(dbURL))
		{
			return entSys15;
		}
		else if("16".equals(dbURL))
		{
			return entSys16;
		}
		else if("17".equals(dbURL))
		{
			return entSys17;
		}
		else if("18".equals(dbURL))
		{
			return entSys18;
		}
		else if("19".equals(dbURL))
		{
			return entSys19;
		}
        return entSys;
    }
        
    /**
     * Loads the file, records every name in pools, then does two JNDI lookups per recognised name.
     * The first exception anywhere ends the loop: names enumerated after it are neither added to
     * pools nor looked up, while fields already set keep their values.
     */
    public void setdbURL()
    {
        Vector vConn = new Vector();
        //数据库配置文件
        String dbPropertiesPath = null;

        Properties properties = new Properties();
        Context ctx = null;
        try
        {
        	// Fixed absolute path. If the file is missing, FileInputStream throws before pools is
        	// cleared, so the previous names and DataSources remain.
        	dbPropertiesPath = "c:/jb3-tom4/bin/DataSource.properties";
            File dbPropertiesFile = new File(dbPropertiesPath);
            properties.load(new FileInputStream(dbPropertiesFile));
            
            Enumeration propNames = properties.propertyNames();          
            ctx = new InitialContext();            
            String name;
            pools.clear();
            while(propNames.hasMoreElements())
            {
                name = (String)propNames.nextElement();
                // pools receives the trimmed name, but the comparisons below use the raw name. For
                // example, a key " 3" is listed as "3" yet matches no branch.
                pools.add(name.trim());
                
                // A name that matches no branch is still listed in pools but causes no lookup.
                if("enter".equals(name))
                {
                	dradeTia = (DataSource)ctx.lookup("java:/dradetia");
                	entSys = (DataSource)ctx.lookup("java:/entsys");
             
                }
                else if("1".equals(name))
                {
                	// The JNDI name is the prefix plus the key, so key "1" looks up
                	// "java:/dradetia1" and "java:/entsys1".
                	dradeTia1 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys1 = (DataSource)ctx.lookup("java:/entsys" + name);
 
                }
                else if("2".equals(name))
                {
                	dradeTia2 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys2 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("3".equals(name))
                {
                	dradeTia3 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys3 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("4".equals(name))
                {
                	dradeTia4 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys4 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("5".equals(name))
                {
                	dradeTia5 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys5 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("6".equals(name))
                {
                	dradeTia6 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys6 = (DataSource)ctx.lookup("java:/entsys" + name);
                }   
                else if("7".equals(name))
                {
                	dradeTia7 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys7 = (DataSource)ctx.lookup("java:/entsys" + name);
                }          
                else if("8".equals(name))
                {
                	dradeTia8 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys8 = (DataSource)ctx.lookup("java:/entsys" + name);
                }   
                else if("9".equals(name))
                {
                	dradeTia9 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys9 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("10".equals(name))
                {
                	dradeTia10 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys10 = (DataSource)ctx.lookup("java:/entsys" + name);
                }   
                else if("11".equals(name))
                {
                	dradeTia11 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys11 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("12".equals(name))
                {
                	dradeTia12 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys12 = (DataSource)ctx.lookup("java:/entsys" + name);
                }  
                else if("13".equals(name))
                {
                	dradeTia13 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys13 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("14".equals(name))
                {
                	dradeTia14 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys14 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("15".equals(name))
                {
                	dradeTia15 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys15 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("16".equals(name))
                {
                	dradeTia16 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys16 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("17".equals(name))
                {
                	dradeTia17 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys17 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("18".equals(name))
                {
                	dradeTia18 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys18 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
                else if("19".equals(name))
                {
                	dradeTia19 = (DataSource)ctx.lookup("java:/dradetia" + name);
                	entSys19 = (DataSource)ctx.lookup("java:/entsys" + name);
                }
            }
            
        }
        catch (Exception e)
        {
            Logger log = new Logger();
            
        	log.writeLog(Logger.ERROR, "DataSource", "DataSource" ,
                    "DBDataSources", "setdbURL",
                    e.getMessage());
        }
        
        // Kept in its own try so that the sms lookup is attempted even when the loop above stopped
        // early. Any failure here is ignored and sms keeps its previous value.
        try
        {
        	sms = (DataSource)ctx.lookup("java:/sms");
        }
        catch(Exception e){}
    }
}
