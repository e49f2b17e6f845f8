/*
 * Stand-in for JBoss AS 4.2 (see Server): the jmx/rmi/RMIAdaptor bound in JNP. It is a
 * serializable proxy of RMIAdaptor that sends each MBeanServerConnection call over RMI to
 * the platform MBean server of the JVM that runs the stand-in.
 */
package jboss;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServerConnection;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class JmxInvoker implements InvocationHandler, Serializable {

	/** The remote side: one generic call of an MBeanServerConnection method. */
	public interface Target extends Remote {
		Object invoke(String method, Class<?>[] types, Object[] args) throws Exception;
	}

	static class PlatformTarget implements Target {
		public Object invoke(String method, Class<?>[] types, Object[] args) throws Exception {
			try {
				return MBeanServerConnection.class.getMethod(method, types).invoke(ManagementFactory.getPlatformMBeanServer(), args);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}
	}

	private static PlatformTarget exported;

	private final Target target;

	private JmxInvoker(Target target) {
		this.target = target;
	}

	static synchronized RMIAdaptor export() throws RemoteException {
		exported = new PlatformTarget();
		Target stub = (Target) UnicastRemoteObject.exportObject(exported, 0);
		return (RMIAdaptor) Proxy.newProxyInstance(RMIAdaptor.class.getClassLoader(), new Class[] { RMIAdaptor.class }, new JmxInvoker(stub));
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
		return target.invoke(m.getName(), m.getParameterTypes(), args);
	}
}
