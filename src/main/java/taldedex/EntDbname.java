/*
 * Reads the dbname entry from xy.properties in the working directory and returns it, or an empty
 * string when the entry is absent. Any failure becomes an EJBException carrying the message from
 * ExceptionHandle.
 */
package taldedex;

import doclib.ExceptionHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.EJBException;

public class EntDbname {
	/**
	 * A private method with the class's name, not a constructor, so it can be reached only from
	 * inside this class.
	 */
	private String EntDbname() {
		String strdbname="";
		try{
			Properties prop = new Properties();
			String parampath = System.getProperty("user.dir") + File.separator + "xy.properties";
			FileInputStream fileIn  = new FileInputStream(parampath);
			InputStream is = fileIn;
			prop.load(is);
			if (is!=null) is.close();
			//loop through all the properties in xy.properties
			Enumeration propNames = prop.propertyNames();
			while(propNames.hasMoreElements()){
				String name = (String) propNames.nextElement();
				if (name.equals("dbname"))strdbname=prop.getProperty("dbname"); 
			}
			return strdbname;
		}catch (Exception ex) {
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
	}

}
