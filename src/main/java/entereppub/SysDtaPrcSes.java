/*
 * Remote interface with one method that backs up a tenant's data for a user.
 */
package entereppub;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface SysDtaPrcSes extends EJBObject {

	public void sysDtaBak(String p1, String p2) throws RemoteException;
}
