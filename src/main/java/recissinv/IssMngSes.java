/*
 * Remote business interface for issue documents. Sales issues and use issues are each added or
 * updated in one call that carries header fields and a Vector of lines and returns a String. Other
 * calls check an issue number, read one issue, and read issue data for a sales order and warehouse
 * as dom4j Documents.
 */
package recissinv;

import java.rmi.RemoteException;
import java.util.Vector;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface IssMngSes extends EJBObject {

	public String addOrrUpdSomSalIss(String c_issnum, String c_wahnum, java.sql.Date makdat, java.sql.Date issdat, String c_ivcnum, String c_wahnam, String c_gesnum, String c_gesnam, String c_apppsn, String c_bnspsn, String c_wahpsn, String c_opr, String c_issmrk, Vector proMSN) throws RemoteException;

	/**
	 * Unlike the sales variant, this one also takes supplier, sales order, bill type and a status
	 * string.
	 */
	public String addOrrUpdSomUseIss(String c_issnum, String c_wahnum, String c_usedirnum, String c_usedirnam, java.sql.Date c_makdat, java.sql.Date c_issdat, String c_gisnum, String c_wahnam, String c_usedptnum, String c_usedptnam, String c_apppsn, String c_usepsn, String c_wahpsn, String c_opr, String c_issmrk, String c_splnum, String c_splname, String c_salordnum, String c_billtype, Vector proMSN, String status) throws RemoteException;

	public String getExistIssnum(String c_issnum) throws RemoteException;

	public Document getOneIssnum(String issnum) throws RemoteException;

	public Document getSalIssDtaViaSalOrdNum(String salordnum, String wahnum) throws RemoteException;
}
