/*
 * Caches per-tenant (ASP) settings in a static map shared by all callers. setEntAsp fills it in
 * one of two ways. In online mode it reads the ts_asp table and stores, for each tenant, a nested
 * map of code, pool name and two paths, keyed by the tenant code. Offline it reads xy.properties
 * from the working directory and stores the two paths flat at the top level. putOneAsp refreshes
 * or drops a single tenant, and the getters read the map in the same two shapes, so setEntAsp must
 * run before they return values.
 */
package taldedex;

import common.db.DBManipulation1;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * 将各asp账套的信息放入hashmap，使用hashmap方式获取多账套的信息。
 */
public class EntAsp {

	/**
	 * Holds either tenant code to nested map (online) or the flat keys entsoftPath and
	 * enterdocPath (offline). The getters read the shape that matches the current mode.
	 */
	private static HashMap hmAsp = new HashMap();

	private EntAsp() {

	}
	/**
	 * 放入各Asp的entsoftpath、enterdocpath、connectionpool
	 */
	public static void setEntAsp() {

		//定义数据库操作对象
		DBManipulation1 dbManipulation = null;
		//定义sql语句
		String strSql = "";
		//初始化在线asp信息
		ArrayList al_Tmp = new ArrayList();
		//定义封装每个asp信息的临时arraylist对象
		ArrayList al_Tmp2 = new ArrayList();
		//定义asp信息的变量
		String aspcod = "";
		String connectionPool = "";
		String entsoftPath = "";
		String enterdocPath = "";
		try {
			if(EntSys.getSysOnline()){
				dbManipulation = new DBManipulation1("enterentsoft", "");
				// Only tenants with use status U, A or M and a created database are loaded.
				// Existing entries for other tenants are not cleared.
				strSql = "select c_aspcod,c_connectionPool,c_entsoftPath,c_enterdocPath from ts_asp where c_usestalbl in ('U','A','M') and c_createdbflg='Y'";
				al_Tmp = dbManipulation.execSQL(strSql, 4);
				Iterator it = al_Tmp.iterator();
				while (it.hasNext()) {
					HashMap hm = new HashMap();
					al_Tmp2 = (ArrayList) it.next();
					// Null columns become empty strings and values are trimmed, so the trimmed
					// code becomes the map key.
					aspcod = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
					connectionPool = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
					entsoftPath = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
					enterdocPath = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();
					hm.put("aspcod", aspcod);
					hm.put("connectionPool", connectionPool);
					hm.put("entsoftPath", entsoftPath);
					hm.put("enterdocPath", enterdocPath);
					hmAsp.put(aspcod, hm);
				}
			}else{
				Properties prop = new Properties();
				String parampath = System.getProperty("user.dir") + File.separator + "xy.properties";
				Enumeration propNames = null;
				InputStream is = null;
				is = new FileInputStream(parampath);
				prop.load(is);
				if (is!=null) is.close();
				propNames = prop.propertyNames();
				// Only the two path keys are read. If either is missing, its empty default is
				// stored.
				while (propNames.hasMoreElements()) {
					String name = (String) propNames.nextElement();
					if (name.equals("entsoftpath")){
						entsoftPath=prop.getProperty("entsoftpath"); 
					}
					if (name.equals("enterdocpath")){
						enterdocPath=prop.getProperty("enterdocpath"); 
					}
				}
				hmAsp.put("entsoftPath", entsoftPath);
				hmAsp.put("enterdocPath", enterdocPath);
			}
		} catch (Exception ex) {
			System.out.println("EntAsp setEntAsp() 出现错误！");
		} finally {
			try {
				// In offline mode no database object is created, so this call throws and the empty
				// catch drops the exception.
				dbManipulation.disConnect();
			} catch (Exception e) {

			}
		}
	}
	//获取一个asp的信息，asp不存在时将其移除
	public static void putOneAsp(String asp_cod) {
		//定义数据库操作对象
		DBManipulation1 dbManipulation = null;
		//定义sql语句
		String strSql = "";
		//初始化在线asp信息
		ArrayList al_Tmp = new ArrayList();
		//定义封装每个asp信息的临时arraylist对象
		ArrayList al_Tmp2 = new ArrayList();
		//定义asp信息的变量
		String aspcod = "";
		String connectionPool = "";
		String entsoftPath = "";
		String enterdocPath = "";
		try {
			dbManipulation = new DBManipulation1("enterentsoft", "");
			if (EntSys.getSysOnline()) {
				//转义单引号，防止sql注入
				String safeAspCod = (asp_cod == null) ? null : asp_cod.replace("'", "''");
				strSql = new StringBuffer(
						"select c_aspcod,c_connectionPool,c_entsoftPath,c_enterdocPath from ts_asp where c_aspcod='").append(
						safeAspCod).append("' and c_usestalbl in ('U','A')").toString();
				al_Tmp = dbManipulation.execSQL(strSql, 4);
				Iterator it = al_Tmp.iterator();
				if (it.hasNext()) {
					HashMap hm = new HashMap();
					al_Tmp2 = (ArrayList) it.next();
					aspcod = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
					connectionPool = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
					entsoftPath = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
					enterdocPath = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();
					hm.put("aspcod", aspcod);
					hm.put("connectionPool", connectionPool);
					hm.put("entsoftPath", entsoftPath);
					hm.put("enterdocPath", enterdocPath);
					hmAsp.put(aspcod, hm);
				} else {
					// Removes the entry under the code as given, while loads key the map by the
					// trimmed database value.
					hmAsp.remove(asp_cod);
				}
			}
		} catch (Exception ex) {
			System.out.println("EntAsp putOneAsp() 出现错误！");
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {

			}
		}
	}

	public static HashMap getHmAsp() {
		return hmAsp;
	}

	public static Iterator getAllTenantIdList() {
		Iterator it = null;
		String c_aspcod = "";
		try {
			if (EntSys.getSysOnline() && hmAsp != null) {
				ArrayList al_Tmp = new ArrayList();
				Object[] obj = hmAsp.keySet().toArray();
				for (int i = 0; i < obj.length; i++) {
					c_aspcod = ((String) ((HashMap) hmAsp.get(obj[i])).get(
							"aspcod"));
					c_aspcod = (c_aspcod == null) ? ""
							: c_aspcod.trim();
					// Skips entries whose code is entsoft, dbo or DBA. The method returns null in
					// offline mode.
					if (c_aspcod.equals("entsoft")
							|| c_aspcod.equals("dbo")
							|| c_aspcod.equals("DBA")) {
					} else {
						al_Tmp.add((String) ((HashMap) hmAsp.get(obj[i]))
								.get("aspcod"));
					}
				}
				it = al_Tmp.iterator();
			}
		} catch (Exception ex) {
			System.out.println("EntAsp setEntAsp() 出现错误！");
		}
		return it;
	}

	public static String getConnectionPool(String tenantID) {
		String connectionPool = "";
		if (EntSys.getSysOnline()) {
			if (hmAsp.get(tenantID) != null){
				connectionPool = ((String) ((HashMap) hmAsp.get(tenantID)).get(
						"connectionPool"));
			}
		} else {
			// Offline there is no per-tenant pool, so the result is empty.
			connectionPool="";
		}
		return connectionPool;
	}

	public static String getEntsoftPath(String tenantID) {
		String entsoftPath = "";
		if (EntSys.getSysOnline()) {
			if (hmAsp.get(tenantID) != null){
				entsoftPath = (String) ((HashMap) hmAsp.get(tenantID)).get(
						"entsoftPath");
			}
		} else {
			// Offline the tenant is ignored and the flat path from xy.properties is returned; this
			// is null if setEntAsp has not loaded it.
			entsoftPath = (String) hmAsp.get("entsoftPath");
		}
		return entsoftPath;
	}

	public static String getEnterdocPath(String tenantID) {
		String enterdocPath = "";
		if (EntSys.getSysOnline()) {
			if (hmAsp.get(tenantID) != null){
				enterdocPath = (String) ((HashMap) hmAsp.get(tenantID)).get(
						"enterdocPath");
			}
		} else {
			enterdocPath = (String) hmAsp.get("enterdocPath");
		}
		return enterdocPath;
	}
}
