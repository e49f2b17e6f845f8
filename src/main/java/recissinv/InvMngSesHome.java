/*
 * Remote EJB home interface whose create method returns an InvMngSes session object.
 */
package recissinv;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InvMngSesHome extends EJBHome {

	public InvMngSes create() throws CreateException, RemoteException;
}
