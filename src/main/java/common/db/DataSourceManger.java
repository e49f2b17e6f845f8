/*
 * Command-line check that connects to a JBoss naming service and fetches the JMX RMI adaptor. It
 * prints the connection counters of one managed connection pool. When that pool reports fewer than
 * one available connection, it stops and restarts that pool and then a second pool, and re-reads
 * the counters.
 */
package common.db;

import java.util.Properties;

import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class DataSourceManger {

	public static void main(String[] args) {
		try{
		// These three properties select the JNP naming context factory and the naming server that
		// the InitialContext talks to.
		Properties pro = new Properties();
		pro.setProperty("java.naming.factory.initial",
			"org.jnp.interfaces.NamingContextFactory");
		pro.setProperty("java.naming.provider.url", "jnp://localhost:1099");
		pro.setProperty("java.naming.factory.url.pkgs",
			"org.jboss.naming:org.jnp.interfaces");
		InitialContext ic = new InitialContext(pro);
		RMIAdaptor server = (RMIAdaptor) ic.lookup("jmx/rmi/RMIAdaptor");

		// The counters are read only from this pool; the second name below is only restarted.
		ObjectName name = new ObjectName(
			"jboss.jca:name=jdbc/usr,service=ManagedConnectionPool");
		ObjectName lname = new ObjectName(
		"jboss.jca:name=jdbc/enter,service=ManagedConnectionPool");		
		// getAttribute returns an Object, so each counter is turned into a String for printing
		// and, for this one, later parsing.
		String AvailableConnectionCount = server
				.getAttribute(name, "AvailableConnectionCount").toString();
		System.out.println("===========avlide============"+AvailableConnectionCount);
		String InUseConnectionCount = server.getAttribute(name,
				"InUseConnectionCount").toString();
		System.out.println("===========InUseConnectionCount============"+InUseConnectionCount);
		String ConnectionCreatedCount = server.getAttribute(name,
		"ConnectionCreatedCount").toString();
		System.out.println("===========ConnectionCreatedCount============"+ConnectionCreatedCount);
		String ConnectionDestroyedCount = server.getAttribute(name,
		"ConnectionDestroyedCount").toString();
		System.out.println("===========ConnectionDestroyedCount============"+ConnectionDestroyedCount);
		  ConnectionDestroyedCount = server.getAttribute(name,
		"ConnectionDestroyedCount").toString();
		System.out.println("===========ConnectionDestroyedCount============"+ConnectionDestroyedCount);

		String MaxConnectionsInUseCount = server.getAttribute(name,
		"MaxConnectionsInUseCount").toString();
		System.out.println("===========MaxConnectionsInUseCount============"+MaxConnectionsInUseCount);		
		// One empty array serves as both the parameter values and the signature, since stop and
		// start take no arguments.
		String argTypes[] = new String[0];
		int i = 0;
		// A value that is not an integer throws NumberFormatException, which reaches the catch at
		// the end.
		i = Integer.parseInt(AvailableConnectionCount);
		
		Object opReturn = null;
		// restart both pools when no connection is available
		if ((i) < 1) {
			StringBuffer sb = new StringBuffer();
			sb.append("oper before DataSource Pool info : rn");
			sb.append("AvailableConnectionCount="
					+ AvailableConnectionCount);
			sb.append("InUseConnectionCount="
					+ InUseConnectionCount);
			sb.append("ConnectionCreatedCount="
					+ ConnectionCreatedCount);
			sb.append("ConnectionDestroyedCount="
					+ ConnectionDestroyedCount);
			sb.append("rn");
			// Each pool is stopped before it is started, and the first pool is handled completely
			// before the second.
			opReturn = server.invoke(name, "stop", argTypes, argTypes);
			opReturn = server.invoke(name, "start", argTypes, argTypes);
			opReturn = server.invoke(lname, "stop", argTypes, argTypes);
			opReturn = server.invoke(lname, "start", argTypes, argTypes);
			
			// After the restart the counters are read again for the "after" part of the summary.
			AvailableConnectionCount = server
					.getAttribute(name, "AvailableConnectionCount").toString();
			InUseConnectionCount = server.getAttribute(name,
					"InUseConnectionCount").toString();
			ConnectionCreatedCount = server.getAttribute(name,
					"ConnectionCreatedCount").toString();
			ConnectionDestroyedCount = server.getAttribute(name,
					"ConnectionDestroyedCount").toString();
			ConnectionDestroyedCount = server.getAttribute(name,
			"ConnectionDestroyedCount").toString();

			sb.append("oper afer DataSource Pool info :rn");
			sb.append("AvailableConnectionCount="
					+ AvailableConnectionCount);
			sb.append("InUseConnectionCount="
					+ InUseConnectionCount);
			sb.append("ConnectionCreatedCount="
					+ ConnectionCreatedCount);
			sb.append("ConnectionDestroyedCount="
					+ ConnectionDestroyedCount);
			System.out.println("===========op SUCCESS============");
		}}
		catch(Exception ex){
			// Any naming, JMX or parsing failure is only printed, so main still returns normally.
			ex.printStackTrace();}
	}

}
