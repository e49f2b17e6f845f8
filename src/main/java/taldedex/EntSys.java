/*
 * Holds system settings in static fields: setEntSys reads the sysonline and jbosspath keys from
 * xy.properties in the working directory, and the getters return the last values read, or the
 * defaults (offline, empty path) until a read succeeds; sysRegister is never reassigned here.
 */
package taldedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统信息：云平台标志、注册状态、jboss目录（读自xy.properties）
 */
public class EntSys {

	private static boolean sysOnline = false;

	//产品注册状态：Y已注册，N未注册，O已过期；本安装没有注册信息
	private static String sysRegister = "N";

	private static String jbossPath = "";

	private EntSys() {
	}

	public static void setEntSys() {
		try {
			Properties prop = new Properties();
			String parampath = System.getProperty("user.dir") + File.separator + "xy.properties";
			InputStream is = new FileInputStream(parampath);
			prop.load(is);
			is.close();
			// Only an exact "Y" after trimming means online; a missing key reads as "N".
			sysOnline = "Y".equals(prop.getProperty("sysonline", "N").trim());
			jbossPath = prop.getProperty("jbosspath", "").trim();
		} catch (Exception ex) {
			// A missing file or read failure only prints the message, so earlier values stay in
			// place.
			System.out.println("taldedex-->EntSys-->setEntSys()-->error:" + ex.getMessage());
		}
	}

	public static boolean getSysOnline() {
		return sysOnline;
	}

	public static String getSysRegister() {
		return sysRegister;
	}

	public static String getJbossPath() {
		return jbossPath;
	}
}
