package cofax;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface CofaxSes extends EJBObject {

	public void copyFaxFile(String p1) throws RemoteException;

	public void copyPrintFile(String p1) throws RemoteException;

	public void getFaxSendStatus(String p1) throws RemoteException;

	public void importFax(String p1) throws RemoteException;

	public void printFax(String p1) throws RemoteException;

	public void sendFax(String p1) throws RemoteException;

	public void updateFaxSendStatus(String p1) throws RemoteException;
}
