/*
 * Remote EJB interface for lending goods out of a warehouse, returning them, and listing lendings
 * not yet fully returned; each signature matches the LenRetSesBean method of the same name.
 * Quantities and prices are boxed Doubles and dates are Timestamps.
 */
package recissinv;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface LenRetSes extends EJBObject {

	public void addOneGooLen(String wahnum, String wahnam, String clsnum, String goonum, String goonam, String goodes, String basunt, Double lenpri, Double lenamt, Double lenqty, String trkthn, Double lenrat, String usedirnum, String usedirnam, String lendptnum, String lendptnam, Timestamp lendat, String apppsn, String wahpsn, String lenpsn, String opr) throws RemoteException;

	public void addOneGooRet(String sernum, String wahnum, String wahnam, String lenpsn, Timestamp retdat, Double retqty, String trkthn, String rettyp, String wahpsn, String opr) throws RemoteException;

	public Document getPrtLenDtaViaWahAndPsn(String lenwahnum, String lenpsn) throws RemoteException;
}
