/*
 * Remote interface for system options and per-user option settings: reading and writing an
 * option's current value, a user's value with fallback, the user list, and binding the bean to a
 * tenant.
 */
package enterepknl;

import java.rmi.RemoteException;
import java.util.Vector;
import javax.ejb.EJBObject;

public interface OptSesEJB extends EJBObject {

	public Vector getAllUsrID(String tenantID) throws RemoteException;

	public String getOptUsrSet(String dbURL, String usr_id, String p3) throws RemoteException;

	public String getOptVal(String p1, String p2) throws RemoteException;

	public void setOptCurVal(String p1, String p2, String p3) throws RemoteException;

	public void setService(String dbURL, String p2, String p3) throws RemoteException;
}
