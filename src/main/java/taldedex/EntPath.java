/*
 * Loads xy.properties from the working directory once into an instance field and offers lookups of
 * the jbosspath and entsoftpath entries. A load failure is printed and leaves the properties
 * empty, so both lookups then return empty strings.
 */
package taldedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 路径控制
 */
public class EntPath {
	Properties prop=new Properties();
	/**
	 * The constructor and both lookups are private, so only code within this class can create or
	 * query an instance.
	 */
	private EntPath() {
		try{
			//读入路径信息
			String parampath = System.getProperty("user.dir") + File.separator + "xy.properties";
			FileInputStream fileIn  = new FileInputStream(parampath);
			InputStream is = fileIn;
			prop.load(is);
			if (is!=null) is.close();
		}catch (Exception ex) {
			System.out.println("taldedex-->EntPath-->EntPath()-->error:"+ex.getMessage());
		}
	}
	
	/**
	 * 获取jboss目录
	 */
	private String getJbossPath() {
		String strjbosspath="";
		try{
			//loop through all the properties 
			Enumeration propNames = prop.propertyNames();
			// Scans every name rather than calling getProperty directly. The result is the same
			// value, or empty when the key is missing.
			while(propNames.hasMoreElements()){
				String name = (String) propNames.nextElement();
				if (name.equals("jbosspath"))strjbosspath=prop.getProperty("jbosspath"); 
			}
		}catch (Exception ex) {
			System.out.println("taldedex-->EntPath-->getJbossPath()-->error:"+ex.getMessage());
		}
		return strjbosspath;
	}
	
	/**
	 * 获取entsoft目录
	 */
	private String getEntsoftPath() {
		String strentsoftpath="";
		try{
			//loop through all the properties 
			Enumeration propNames = prop.propertyNames();
			while(propNames.hasMoreElements()){
				String name = (String) propNames.nextElement();
				if (name.equals("entsoftpath"))strentsoftpath=prop.getProperty("entsoftpath"); 
			}
		}catch (Exception ex) {
			System.out.println("taldedex-->EntPath-->getEntsoftPath()-->error:"+ex.getMessage());
		}
		return strentsoftpath;
	}
	
}
