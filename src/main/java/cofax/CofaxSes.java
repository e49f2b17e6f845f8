/*
 * Remote interface of the CoFax session bean, obtained from CofaxSesHome.create(): each method
 * runs one step of the fax exchange for the given tenant.
 */
package cofax;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface CofaxSes extends EJBObject {

	public void copyFaxFile(String tenantID) throws RemoteException;

	public void copyPrintFile(String tenantID) throws RemoteException;

	public void getFaxSendStatus(String tenantID) throws RemoteException;

	public void importFax(String tenantID) throws RemoteException;

	public void printFax(String tenantID) throws RemoteException;

	public void sendFax(String tenantID) throws RemoteException;

	public void updateFaxSendStatus(String tenantID) throws RemoteException;
}
