/*
 * Stand-in for the entsoft fax web service (EnterCRMInterface/services/EntFaxWebService) that
 * common.fax.FaxWSAssembly reaches through the net.entsoft client at FAX_SERVER_ADD (the file
 * <jbosspath>jb3-tom4/bin/xy.properties, here c:/jb3-tom4/bin/xy.properties): a small fax exchange in memory.
 *  - doWebServiceAction(<fax><faxadd>from</faxadd><faxno>to</faxno><title/></fax>): sends the fax, answers
 *    <result><code>0</code><faxid>id</faxid></result> (code 1 and <msg> when the XML is not such a fax);
 *  - querySingleFax(id): <result><code>0</code><fax>..<status>3 sent | 2 failed (no 3-20 digit number)</status></fax></result>;
 *  - receiveFax("enterfax", faxAdd, weeks): the faxes sent to faxAdd within those weeks.
 * Run alone: java net.entsoft.EntFaxWebService
 */
package net.entsoft;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import taldedex.EntSys;

public class EntFaxWebService {

	static HttpServer http;

	static final List<Element> faxes = new ArrayList<Element>();

	public static synchronized void start() throws Exception {
		if (http != null) return;
		EntSys.setEntSys();
		Properties prop = new Properties();
		InputStream in = new FileInputStream(EntSys.getJbossPath() + "jb3-tom4/bin/xy.properties");
		prop.load(in);
		in.close();
		URL url = new URL(prop.getProperty("FAX_SERVER_ADD") + "EnterCRMInterface/services/EntFaxWebService");
		http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		http.createContext(url.getPath(), EntFaxWebService::call);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	static void call(HttpExchange ex) {
		try {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			Document reply = answer(form.get("op"), form.get("arg0"), form.get("arg1"), form.get("arg2"));
			byte[] body = reply.getRootElement().asXML().getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static synchronized Document answer(String op, String arg0, String arg1, String arg2) {
		Document doc = DocumentHelper.createDocument();
		Element result = doc.addElement("result");
		Element code = result.addElement("code").addText("0");
		if ("doWebServiceAction".equals(op)) {
			Element fax;
			try {
				fax = DocumentHelper.parseText(arg0).getRootElement();
			} catch (Exception e) {
				fax = null;
			}
			if (fax == null || !fax.getName().equals("fax") || fax.elementTextTrim("faxno") == null) {
				code.setText("1");
				result.addElement("msg").addText("not a fax");
				return doc;
			}
			fax = fax.createCopy();
			fax.addElement("faxid").addText(String.valueOf(faxes.size() + 1));
			fax.addElement("status").addText(fax.elementTextTrim("faxno").matches("\\d{3,20}") ? "3" : "2");
			fax.addElement("time").addText(String.valueOf(System.currentTimeMillis()));
			faxes.add(fax);
			result.addElement("faxid").addText(fax.elementText("faxid"));
		} else if ("querySingleFax".equals(op)) {
			int id = arg0 != null && arg0.trim().matches("\\d+") ? Integer.parseInt(arg0.trim()) : 0;
			if (id < 1 || id > faxes.size()) code.setText("1");
			else result.add(faxes.get(id - 1).createCopy());
		} else if ("receiveFax".equals(op) && "enterfax".equals(arg0)) {
			long since = System.currentTimeMillis() - Long.parseLong(arg2.trim()) * 7 * 24 * 3600 * 1000;
			for (Element fax : faxes) {
				if (fax.elementTextTrim("faxno").equals(arg1) && fax.elementText("status").equals("3") && Long.parseLong(fax.elementText("time")) >= since)
					result.add(fax.createCopy());
			}
		} else {
			code.setText("1");
		}
		return doc;
	}
}
