/*
 * Remote interface of the funds session bean. It lists receivables and payables that still have a
 * balance, optionally filtered by partner, staff member and due-date range; it lists a customer's
 * recorded receipts or a supplier's recorded payments; and it adds or rewrites those records.
 * Every method can throw RemoteException as a remote EJB call.
 */
package fndmng;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface FndMngSes extends EJBObject {

	/**
	 * The payment side takes boxed Integer and Double, so nulls can be passed; the receipt side
	 * uses primitives.
	 */
	public void addSomShdPayFndEnl(String purordnum, Integer paytim, String splnum, String splnam, Double shdpayfnd, Timestamp shdpaydat, Double nowpayfnd, String ivcnum, String purmannam, String opr, String not) throws RemoteException;

	public void addSomShdRecFndEnl(String ordnum, int rectim, String gesnum, String gesnam, double shdrecfnd, Timestamp shdrecdat, double nowrecfnd, String ivcnum, String salpsn, String opr, String not) throws RemoteException;

	public Document getPrtShdPayFndViaCal() throws RemoteException;

	public Document getPrtShdPayFndViaSpl(String splnum) throws RemoteException;

	public Document getPrtShdRecFndViaCal() throws RemoteException;

	public Document getPrtShdRecFndViaGes(String gesnum) throws RemoteException;

	public Document getSomShdPayFndCalDtaViaCnd(String splnum, String purmannam, Timestamp strdat_new, Timestamp stpdat_new) throws RemoteException;

	public Document getSomShdRecFndCalDtaViaCnd(String gesnum, String salpsn, Timestamp strdat_new, Timestamp stpdat_new) throws RemoteException;

	public void updSomShdPayFndEnl(String sernum, Double nowpayfnd_old, String ivcnum, String opr, String not) throws RemoteException;

	public void updSomShdRecFndEnl(String sernum, Double nowrecfnd_old, String ivcnum, String opr, String not) throws RemoteException;
}
