/*
 * Stand-in for the generated client of the entsoft fax web service (net.entsoft):
 * each operation is an HTTP POST to the service address, form fields "op" and "arg0".."argN",
 * and the reply body is the result.
 */
package net.entsoft;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EntFaxWebServiceClient {

	public EntFaxWebServicePortType getEntFaxWebServiceHttpPort(final String address) {
		return new EntFaxWebServicePortType() {
			public String querySingleFax(String faxID) {
				return call(address, "querySingleFax", faxID);
			}

			public String receiveFax(String user, String faxAdd, String weekDiff) {
				return call(address, "receiveFax", user, faxAdd, weekDiff);
			}

			public String doWebServiceAction(String xml) {
				return call(address, "doWebServiceAction", xml);
			}
		};
	}

	static String call(String address, String op, String... args) {
		try {
			StringBuilder body = new StringBuilder("op=").append(op);
			for (int i = 0; i < args.length; i++) {
				body.append("&arg").append(i).append('=').append(URLEncoder.encode(args[i] == null ? "" : args[i], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException("fax web service " + address + ": " + e.getMessage(), e);
		}
	}
}
