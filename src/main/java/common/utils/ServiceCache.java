/*
 * Process-wide singleton that looks up EJB home objects through JNDI and keeps each one, keyed by
 * the remote interface's simple class name, so a later request for it skips the lookup.
 */
package common.utils;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * EJB Home的缓存（JNDI名为组件接口的类名）
 */
public class ServiceCache {

	private static ServiceCache instance = new ServiceCache();

	private Map<String, Object> homes = new HashMap<String, Object>();

	private ServiceCache() {
	}

	public static ServiceCache getInstance() {
		return instance;
	}

	/**
	 * Synchronized so concurrent callers do one lookup per name; if lookup or narrow throws,
	 * nothing is stored and the NamingException reaches the caller.
	 */
	public synchronized Object getEJBHome(Class remote, Class home) throws NamingException {
		String name = remote.getSimpleName();
		Object obj = homes.get(name);
		if (obj == null) {
			obj = PortableRemoteObject.narrow(new InitialContext().lookup(name), home);
			homes.put(name, obj);
		}
		return obj;
	}
}
