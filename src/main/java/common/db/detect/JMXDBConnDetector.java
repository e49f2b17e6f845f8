/*
 * Checks data source pools over JMX: cachingDetect looks up the RMI JMX adaptor through JNDI at a
 * fixed local naming URL and stores it under the data source name, isCached tests for that entry,
 * and isOverLoad reads the pool's available connection count through it. cachingDetect must run
 * first for a name, or isOverLoad returns false. The cache is a WeakHashMap, so an entry may
 * vanish once its key string is no longer strongly referenced elsewhere.
 */
package common.db.detect;

import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class JMXDBConnDetector implements DBConnDetector {

	static Properties pro = new Properties(); 
    static
    {
    	pro.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory"); 
    	pro.setProperty("java.naming.provider.url", "jnp://localhost:1099");
    	pro.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
    }
    
    private Map<String, RMIAdaptor> cacheDetect = new WeakHashMap<String, RMIAdaptor>();
    InitialContext initialCtx;
    
	/*
	 * 缓存检测对象(non-Javadoc)
	 * @see common.db.detect.DBConnDetector#cachingDetect(java.lang.String)
	 */
	public void cachingDetect(String dataSourceName) {
		try {
			System.err.println("缓存检测对象");
			// The context is built on each call and closed in the finally block, so no JNDI
			// context is kept between calls.
			if(initialCtx==null)
				initialCtx=new InitialContext(pro); 
			
		    RMIAdaptor serverAdaptor = (RMIAdaptor) initialCtx.lookup("jmx/rmi/RMIAdaptor");
		    cacheDetect.put(dataSourceName, serverAdaptor);
		} catch (NamingException e) {
			e.printStackTrace();
		} finally{
			try {
				if(initialCtx!=null){
					initialCtx.close();
					initialCtx = null;
				}
			} catch (NamingException e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see common.db.detect.DBConnDetector#isCached(java.lang.String)
	 */
	public boolean isCached(String dataSourceName) {
		return cacheDetect.containsKey(dataSourceName);
	}

	/*
	 * (non-Javadoc)
	 * @see common.db.detect.DBConnDetector#isOverLoad(java.lang.String)
	 */
	public boolean isOverLoad(String dataSourceName) {
	    Object newOne;
	    RMIAdaptor serverAdaptor = cacheDetect.get(dataSourceName);
	    try{
		    if(serverAdaptor!=null){
			    ObjectName name = new ObjectName("jboss.jca:name=jdbc/" + dataSourceName + ",service=ManagedConnectionPool");  
			    newOne = serverAdaptor.getAttribute(name, "AvailableConnectionCount");  
			    String After_loadMBean=newOne.toString().trim();
			    // Only an exact count of "0" gives false here; any other count gives true, while a
			    // missing adaptor or any exception also gives false.
			    if("0".equals(After_loadMBean))
			    	return false;
		    }
		    else
		    	return false;
	    }catch (Exception e){
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;
	}
}
