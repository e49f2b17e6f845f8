package common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Base of the web tests: the web app of src/main/webapp (same web.xml, same stubs/jetty-env.xml)
 * in an embedded Jetty at /entsoft, once per test run, and a browser-like client with its own session.
 */
public abstract class WebCase {

	/**
	 * Zero until the server has started; startWebApp uses it as its run-once flag.
	 */
	private static int port;

	/** the web app, whose class loader gives its naming context java:comp */
	protected static WebAppContext app;

	protected static synchronized void startWebApp() throws Exception {
		if (port != 0) return;
		// Port 0 lets the system choose a free port, which is read back after start.
		Server server = new Server(0);
		app = new WebAppContext("src/main/webapp", "/entsoft");
		// Classes on the test class path win over WEB-INF. The tests and the web app therefore
		// share one copy of each class and its static state, such as caches and pools.
		app.setParentLoaderPriority(true);
		EnvConfiguration env = new EnvConfiguration();
		// The JNDI entries come from stubs/jetty-env.xml. This configuration and PlusConfiguration
		// must stay in the list for java:comp/env lookups to work.
		env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
		app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new MetaInfConfiguration(),
				new FragmentConfiguration(), env, new PlusConfiguration(), new JettyWebXmlConfiguration() });
		// The Jasper initializer and the JarScanner attribute are what the JSP engine needs to
		// serve the pages.
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.setAttribute("org.apache.tomcat.JarScanner", new StandardJarScanner());
		// Runs the container initializers set above when the context starts.
		app.addBean(new ServletContainerInitializersStarter(app), true);
		server.setHandler(app);
		server.start();
		// The port the connector actually bound.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** A client with its own cookies (session); logged in as the seeded administrator by login(). */
	public static class Browser {
		private String cookie;
		public int status;
		public String location;
		public boolean gzip;
		public String encoding;

		public Browser login(String usr, String pwd) throws Exception {
			post("/ep/logonctr.jsp", "usr_id", usr, "password", pwd);
			return this;
		}

		public String get(String path) throws Exception {
			return send("GET", path, null);
		}

		/** POST of name/value pairs; a String[] value posts the name once per element */
		public String post(String path, Object... params) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				Object v = params[i + 1];
				for (Object one : v instanceof Object[] ? (Object[]) v : new Object[] { v }) {
					if (body.length() > 0) body.append('&');
					body.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(one), "UTF-8"));
				}
			}
			return send("POST", path, body.toString());
		}

		private String send(String method, String path, String body) throws Exception {
			// Starts the app on first use, so a Browser also works in a class without the
			// @BeforeClass.
			startWebApp();
			HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/entsoft" + path).openConnection();
			// Redirects are not followed, so status and location report the 302 itself.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(method);
			if (cookie != null) con.setRequestProperty("Cookie", cookie);
			if (gzip) con.setRequestProperty("Accept-Encoding", "gzip");
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			status = con.getResponseCode();
			location = con.getHeaderField("Location");
			String setCookie = con.getHeaderField("Set-Cookie");
			// Only the name=value part is kept. getHeaderField gives a single Set-Cookie value, so
			// one cookie is tracked.
			if (setCookie != null) cookie = setCookie.split(";")[0];
			encoding = con.getContentEncoding();
			// Bodies of status 400 and up come from the error stream, which can be null.
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			// The body is unzipped only when the server marked it gzip.
			if (in != null && "gzip".equals(encoding)) in = new GZIPInputStream(in);
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(page);
				in.close();
			}
			// Pages are always decoded as UTF-8, whatever charset the response names.
			return page.toString("UTF-8");
		}
	}

	/** The administrator of the seed, logged in. */
	protected static Browser admin() throws Exception {
		return new Browser().login("admin", "admin");
	}

	/** The first column of the first row of a query, null when there is none. */
	protected static String one(String query) throws Exception {
		List<List<String>> rows = sql(query);
		return rows.isEmpty() ? null : rows.get(0).get(0);
	}

	/** Waits up to 15 s until a query gives the expected value (for background threads). */
	protected static void waitFor(String query, String expected) throws Exception {
		// Up to 150 polls 100 ms apart, about 15 s. The final assertion reports the last value
		// seen.
		for (int i = 0; i < 150 && !expected.equals(one(query)); i++) Thread.sleep(100);
		org.junit.Assert.assertEquals(expected, one(query));
	}

	/** Sets the current value of an option (null: back to its default). */
	protected static void opt(String id, String val) throws Exception {
		// Values are pasted into the SQL unescaped, so an id or value must not contain a quote.
		sql("update ts_opt set c_curval = " + (val == null ? "null" : "'" + val + "'") + " where c_id = '" + id + "'");
	}

	/** The path of the view a page shows. */
	protected static String view(String page) {
		// (?s) lets . match across lines. A page without that h1 is returned whole.
		return page.replaceAll("(?s).*<h1 id=\"view\">([^<]*)</h1>.*", "$1");
	}

	/** The page's text with the escaped XML and HTML it shows unescaped. */
	protected static String x(String page) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return page.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** Rows of a query on the database of stubs/jboss.properties, each a list of column texts. */
	protected static List<List<String>> sql(String query) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// A statement without a result set, such as an update, gives an empty list.
			if (!st.execute(query)) return rows;
			ResultSet rs = st.getResultSet();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				// Every column is read as text; SQL null stays null.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	private static Connection connect() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new java.io.FileInputStream("stubs/jboss.properties")) {
			p.load(in);
		}
		return DriverManager.getConnection("jdbc:postgresql://" + p.getProperty("db.host") + ":" + p.getProperty("db.port") + "/"
				+ p.getProperty("db.name"), p.getProperty("db.user"), p.getProperty("db.password"));
	}
}
