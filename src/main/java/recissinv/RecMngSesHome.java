/*
 * EJB home interface whose create gives the RecMngSes remote object.
 */
package recissinv;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RecMngSesHome extends EJBHome {

	public RecMngSes create() throws CreateException, RemoteException;
}
