/*
 * Remote EJB interface for finished-goods receipts: save a receipt with its lines, test whether a
 * receipt number exists, and read one receipt; signatures match RecMngSesBean.
 */
package recissinv;

import java.rmi.RemoteException;
import java.util.Vector;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface RecMngSes extends EJBObject {

	public String addOrrUpdSomPrdRec(String c_recnum, String c_wahnum, java.sql.Date c_recdat, String c_wahnam, String c_recdptnum, String c_recdptnam, String c_bnspsn, String c_chkpsn, String c_wahpsn, String c_opr, String c_recmrk, Vector proMSN) throws RemoteException;

	public String getExistRecnumPrd(String c_recnum) throws RemoteException;

	public Document getOneRecPrd(String recnum) throws RemoteException;
}
