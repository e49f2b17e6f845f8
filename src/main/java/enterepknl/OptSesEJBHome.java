/*
 * Home interface whose create() returns an OptSesEJB remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OptSesEJBHome extends EJBHome {

	public OptSesEJB create() throws CreateException, RemoteException;
}
