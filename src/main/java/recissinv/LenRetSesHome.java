/*
 * EJB home interface whose create gives the LenRetSes remote object.
 */
package recissinv;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LenRetSesHome extends EJBHome {

	public LenRetSes create() throws CreateException, RemoteException;
}
