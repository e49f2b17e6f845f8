/*
 * Remote EJB home interface whose create method returns a PurMngSes session object.
 */
package purmng;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PurMngSesHome extends EJBHome {

	public PurMngSes create() throws CreateException, RemoteException;
}
