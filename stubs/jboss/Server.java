/*
 * Stand-in for JBoss AS 4.2, the host program the web app ran in (not rebuilt here).
 * Called from stubs/jetty-env.xml before the web app's listeners are made, it gives the
 * code what it looked up in JBoss:
 *  - DataSources java:/jdbc/<name> on real pools of the PostgreSQL database that
 *    stubs/jboss.properties names (and the pools' other names there);
 *  - the session beans of WEB-INF/ejb-jar.xml, each home bound under its ejb-name;
 *  - the JMX pool MBeans, reached as jmx/rmi/RMIAdaptor through a JNP naming server
 *    (jboss:jnpserver) on jnp://localhost:<jnp.port>.
 */
package jboss;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jnp.interfaces.Naming;
import org.jnp.interfaces.NamingParser;
import org.jnp.server.Main;
import org.jnp.server.NamingBean;
import org.jnp.server.NamingServer;

public class Server {

	private static Main jnp;

	public static synchronized void start(ServletContext servletContext) throws Exception {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(new File("stubs", "jboss.properties"));
		settings.load(in);
		in.close();
		InitialContext ctx = new InitialContext();
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		for (String name : settings.getProperty("datasources").split(",")) {
			ManagedConnectionPool pool = new ManagedConnectionPool();
			pool.setDriverClassName("org.postgresql.Driver");
			pool.setUrl("jdbc:postgresql://" + settings.getProperty("db.host") + ":" + settings.getProperty("db.port") + "/"
					+ settings.getProperty("db.name"));
			pool.setUsername(settings.getProperty("db.user"));
			pool.setPassword(settings.getProperty("db.password"));
			pool.setMaxTotal(Integer.parseInt(settings.getProperty("pool.max")));
			pool.addConnectionProperty("stringtype", "unspecified");
			bind(ctx, "java:/jdbc/" + name, pool);
			ObjectName oname = new ObjectName("jboss.jca:name=jdbc/" + name + ",service=ManagedConnectionPool");
			if (mbeans.isRegistered(oname)) mbeans.unregisterMBean(oname);
			mbeans.registerMBean(pool, oname);
		}
		// more JNDI names of those pools (name=pool), as JBoss deployed them for common.db.DBDataSources
		for (String alias : settings.getProperty("datasource.aliases", "").split(",")) {
			if (alias.contains("=")) bind(ctx, "java:/" + alias.split("=")[0], ctx.lookup("java:/jdbc/" + alias.split("=")[1]));
		}
		deploy(ctx, servletContext.getResourceAsStream("/WEB-INF/ejb-jar.xml"));
		if (jnp == null) startJnp(Integer.parseInt(settings.getProperty("jnp.port")));
	}

	/** Deploys the session beans of an ejb-jar.xml: ejb-name is the JNDI name. */
	static void deploy(Context ctx, InputStream ejbJar) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Element beans = new SAXReader().read(ejbJar).getRootElement().element("enterprise-beans");
		// Only session beans are deployed; entity and message-driven beans in the file are
		// skipped, where JBoss deploys them too.
		for (Object o : beans.elements("session")) {
			Element session = (Element) o;
			// When a bean has both, only the remote home is bound here, where JBoss binds the
			// local home too.
			String home = session.elementTextTrim(session.element("home") != null ? "home" : "local-home");
			String component = session.elementTextTrim(session.element("remote") != null ? "remote" : "local");
			Class<?> homeClass = loader.loadClass(home);
			Object homeProxy = Proxy.newProxyInstance(loader, new Class[] { homeClass },
					new BeanHome(loader.loadClass(component), loader.loadClass(session.elementTextTrim("ejb-class"))));
			bind(ctx, session.elementTextTrim("ejb-name"), homeProxy);
		}
	}

	private static void startJnp(int port) throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "localhost");
		final NamingServer root = new NamingServer();
		jnp = new Main();
		jnp.setNamingInfo(new NamingBean() {
			public Naming getNamingInstance() {
				return root;
			}
		});
		jnp.setBindAddress("localhost");
		jnp.setRmiBindAddress("localhost");
		jnp.setPort(port);
		jnp.start();
		NamingParser parser = new NamingParser();
		root.createSubcontext(parser.parse("jmx"));
		root.createSubcontext(parser.parse("jmx/rmi"));
		root.bind(parser.parse("jmx/rmi/RMIAdaptor"), JmxInvoker.export(), RMIAdaptor.class.getName());
	}

	private static void bind(Context ctx, String name, Object obj) throws NamingException {
		subcontext(ctx, name.substring(0, Math.max(name.lastIndexOf('/'), 0)));
		ctx.rebind(name, obj);
	}

	private static void subcontext(Context ctx, String name) throws NamingException {
		if (name.length() == 0 || name.endsWith(":")) return;
		try {
			ctx.lookup(name);
		} catch (NameNotFoundException e) {
			subcontext(ctx, name.substring(0, Math.max(name.lastIndexOf('/'), 0)));
			ctx.createSubcontext(name);
		}
	}
}
