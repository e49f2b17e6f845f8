/*
 * Looks up a screen's custom page name in xy.properties in the working directory, reading the file
 * again on each call; a missing key or any read failure returns "".
 */
package foreignbean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 画面的定制页面（xy.properties中 画面ID=页面名），未定制时返回空串，使用缺省页面
 */
public class Interfaceconfig {

	public String GetInterfaceconfig(String tenantID, String formID) {
		try {
			Properties prop = new Properties();
			InputStream is = new FileInputStream(System.getProperty("user.dir") + File.separator + "xy.properties");
			prop.load(is);
			is.close();
			return prop.getProperty(formID, "");
		} catch (Exception ex) {
			return "";
		}
	}
}
