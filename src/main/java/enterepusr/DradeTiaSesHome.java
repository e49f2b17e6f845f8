/*
 * Home interface through which the container creates DradeTiaSes remote session beans.
 */
package enterepusr;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DradeTiaSesHome extends EJBHome {

	public DradeTiaSes create() throws CreateException, RemoteException;
}
