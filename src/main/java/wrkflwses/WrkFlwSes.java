/*
 * Remote interface whose calls reach the workflow session bean; each method may throw
 * RemoteException.
 */
package wrkflwses;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface WrkFlwSes extends EJBObject {

	public void bnsFlwReaTimCtr(String p1) throws RemoteException;

	/**
	 * By position, p4, p5, p6, p8 and p9 arrive in the bean as modid, hdlusr, act, not and stp.
	 */
	public void excModBtwWrkFlw(String CST_ID, String usr_id, String usrnam, String p4, String p5, String p6, String ordnum, String p8, int p9) throws RemoteException;

	public void setService(String CST_ID, String remoteAddr, String usr_id) throws RemoteException;

	public void TreadRun(String p1) throws RemoteException;
}
