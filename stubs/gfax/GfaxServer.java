/*
 * Stand-in for the GFAX internet fax provider (gfax.cn) that common.fax.MyFaxBean uses: its query service
 * http://www.gfax.cn/queryinterface/querytask2.php. The provider's mail gateway is a mail server on this machine
 * (GreenMail, SMTP 25, POP3 110): a fax to send is a mail from the account to outfax@gfax.cn (subject: the number,
 * the file attached, Message-ID: the fax's id); new faxes come to the account's box from server@gfax.cn.
 * MYFAX (myfax.cn) is the same gateway with outfax@myfax.cn and server@myfax.cn; MyFaxBean queries GFAX only.
 * A query (POST message-id, userid, timestamp, check = md5(userid + password + timestamp)) is answered from the
 * outfax box: status 0 sent, or 1 when the subject is no fax number. Settings: stubs/gfax.properties
 * (the names point here through stubs/hosts). Run alone: java gfax.GfaxServer
 */
package gfax;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

public class GfaxServer {

	static final Properties settings = new Properties();

	static HttpServer http;

	public static synchronized void start() throws Exception {
		if (http != null) return;
		InputStream in = new FileInputStream("stubs/gfax.properties");
		settings.load(in);
		in.close();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty("http.port"))), 0);
		http.createContext("/queryinterface/querytask2.php", GfaxServer::query);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	static void query(HttpExchange ex) {
		try {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1").split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			String user = form.get("userid"), id = form.get("message-id");
			String pwd = settings.getProperty("account." + user);
			StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gfaxroot>");
			if (pwd == null || id == null || !md5(user + pwd + form.get("timestamp")).equals(form.get("check"))) {
				reply.append("<result>1</result><count>0</count>");
			} else {
				String items = faxItems(user, id);
				reply.append("<result>0</result><count>").append(items.isEmpty() ? 0 : 1).append("</count>").append(items);
			}
			byte[] body = reply.append("</gfaxroot>").toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/** the faxitem of the fax that user sent with that Message-ID, or "" */
	static String faxItems(String user, String id) throws Exception {
		Properties p = new Properties();
		p.put("mail.pop3.port", settings.getProperty("pop3.port"));
		Store store = Session.getInstance(p).getStore("pop3");
		store.connect(settings.getProperty("pop3.host"), settings.getProperty("outfax"), settings.getProperty("account." + settings.getProperty("outfax")));
		try {
			Folder box = store.getFolder("INBOX");
			box.open(Folder.READ_ONLY);
			for (Message m : box.getMessages()) {
				String[] mid = m.getHeader("Message-ID");
				if (mid == null || !mid[0].equals(id) || !user.equalsIgnoreCase(((InternetAddress) m.getFrom()[0]).getAddress())) continue;
				String no = m.getSubject();
				boolean ok = no != null && no.matches("\\d{3,20}");
				return "<faxitem><faxno>" + (no == null ? "" : no.replace("&", "&amp;").replace("<", "&lt;")) + "</faxno><status>" + (ok ? "0" : "1")
						+ "</status><description>" + (ok ? "发送成功" : "号码错误") + "</description><messageid>" + id + "</messageid></faxitem>";
			}
			return "";
		} finally {
			store.close();
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
