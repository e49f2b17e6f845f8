/*
 * Fetches shared data through remote session beans found in JNDI. Each method looks up a home
 * object, narrows it to its home interface, creates a bean and forwards the call. The home Class
 * objects are loaded by name once and kept in static fields. Any failure is logged and rethrown as
 * an unchecked EJBException whose message comes from ExceptionHandle.
 */
package common.data;

import common.log.Logger;

import doclib.ExceptionHandle;

import enterepknl.ModSes;
import enterepknl.ModSesHome;
import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * 通过EJB获取公共数据
 */
public class Data {

	/**
	 * Each field starts null, is filled by Class.forName on first use, and is reused afterwards.
	 * If two threads race, both only store the same Class.
	 */
	static Class modSesHomeClass;
	static Class optSesEJBHomeClass;
	static Class usrPrmSesEJBHomeClass;
	public Data() {
	}

	/**
	 * Returns the result of ModSes.getColPrpViaModNum for the given database URL, module ID and
	 * flag.
	 */
	public static ArrayList getNamByMod(String dbURL,String modID, int flag) {
		Logger log = new Logger();
		try {
			Context initial = new InitialContext();
			Object objref = initial.lookup("ModSes");
			Class cls = modSesHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("enterepknl.ModSesHome");
                } catch (ClassNotFoundException e) {
                    // NoClassDefFoundError is an Error, not an Exception, so it passes the catch
                    // below without being logged or wrapped.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                modSesHomeClass = cls;
            }
			ModSesHome modSesHome = (ModSesHome)
			PortableRemoteObject.narrow(objref, cls);
			ModSes modSes = modSesHome.create();
			return modSes.getColPrpViaModNum(dbURL, modID, flag);

		} catch (Exception ex) {
			// Lookup, narrowing, bean creation and the remote call all end up here when they fail.
			log.writeLog(Logger.ERROR, "", "", "common.data.Data",
					"getNamByMod", ex.getMessage());
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
	}

	/**
	 * Follows the same lookup path as getNamByMod and returns the string from ModSes.getOneModCst.
	 */
	public static String getOneModCst(String dbURL,String modID, int flag) {
		Logger log = new Logger();
		try {
			Context initial = new InitialContext();
			Object objref = initial.lookup("ModSes");
			Class cls = modSesHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("enterepknl.ModSesHome");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                modSesHomeClass = cls;
            }
			ModSesHome modSesHome = (ModSesHome)
			PortableRemoteObject.narrow(objref, cls);
			ModSes modSes = modSesHome.create();
			return modSes.getOneModCst(dbURL, modID, 0);

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "common.data.Data",
					"getOneModCst", ex.getMessage());
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
	}

	/**
	 * Points the option bean at dbURL with service "common", then reads the CHINAEXCELVERSION
	 * option value.
	 */
	public static String getChinaExcelRevision(String dbURL) {
		Logger log = new Logger();
		try {
			Context initial = new InitialContext();
			Object obj = initial.lookup("OptSesEJB");
			Class cls = optSesEJBHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("enterepknl.OptSesEJBHome");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                optSesEJBHomeClass = cls;
            }
			OptSesEJBHome optSesEJBHome = (OptSesEJBHome)
            PortableRemoteObject.narrow(obj, cls);
			OptSesEJB optSesEJB = optSesEJBHome.create();
			optSesEJB.setService(dbURL, "", "common");
			String optValue = optSesEJB.getOptVal(dbURL,"CHINAEXCELVERSION");
			// An option that is null or empty becomes "0", so callers always get a non-empty
			// string.
			if (optValue == null || optValue.equals(""))
				return "0";
			return optValue;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "common.data.Data",
					"getChinaExcelRevision", ex.getMessage());
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
	}

	/**
	 * Same as the one-argument form, with an empty database URL.
	 */
	public static String getChinaExcelRevision() {
		Logger log = new Logger();
		return getChinaExcelRevision("");
	}

	/**
	 * Builds HTML option tags from the pairs returned by getInvCfmPrm for inUser. The option whose
	 * value equals inDefault is marked selected.
	 */
	public static String getWahOpt(String dbURL,String inUser, String inDefault) {
		Logger log = new Logger();
	    String strReturn = "";
		try {
			UsrPrmSesEJBHome usrPrmSesEJBHome = null;
			UsrPrmSesEJB usrPrmSesEJB = null;

			try {
				Context initial = new InitialContext();
				Object objref = initial.lookup("UsrPrmSesEJB");

				Class cls = usrPrmSesEJBHomeClass;
                if (cls == null) {
                    try {
                        cls = Class.forName("enterepknl.UsrPrmSesEJBHome");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    usrPrmSesEJBHomeClass = cls;
                }
				usrPrmSesEJBHome = (UsrPrmSesEJBHome)
				PortableRemoteObject.narrow(objref, cls);
			} catch (Exception ex) {
				log.writeLog(Logger.ERROR, "", "", "common.data.Data",
						"getWahOpt", ex.getMessage());
				 // This SQLException is caught by the outer handler, so a lookup failure is logged
				 // twice and still leaves as an EJBException.
				 throw new SQLException("1::::::::::::::::" + ex.toString());
			}

			usrPrmSesEJB = usrPrmSesEJBHome.create();
			usrPrmSesEJB.setService(dbURL, "", "");
			ArrayList list = usrPrmSesEJB.getInvCfmPrm(dbURL,inUser);
			// With no rows, the result is the empty string.
			if(list == null || list.size() ==0 ){
		          return  strReturn;
			}
			// 列表按 值、文本 成对排列
			for(int i=0;i<list.size();i+=2){
			     String strValue = "";
			     String strText = "";
			     // A list of odd size makes get(i+1) throw on the last pass, and the outer catch
			     // turns that into an EJBException.
			     strValue = list.get(i).toString().trim();
			     strText = list.get(i+1).toString().trim();
			     String strSelect = "";
			     // The value is trimmed but inDefault is not, so "W1" matches the value " W1 "
			     // while the default " W1" does not.
			     if(strValue.equals(inDefault))
		    		  strSelect = "selected";
             // For the list ["W1","Main","W2","Spare"] with inDefault "W2", this produces <option
             // value="W1" >Main</option> and then <option value="W2" selected>Spare</option>.
             strReturn = strReturn +
		               "<option value=\"" + strValue + "\" "
		               +  strSelect +
		               ">" + strText + "</option>\n";
			}

		} catch (Exception ex) {
				log.writeLog(Logger.ERROR, "", "", "common.data.Data",
						"getWahOpt", ex.getMessage());
				String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
				throw new EJBException(error);
		}
		return strReturn;
	}

}
