/*
 * EJB home interface whose create gives the MovTrfSes remote object.
 */
package recissinv;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MovTrfSesHome extends EJBHome {

	public MovTrfSes create() throws CreateException, RemoteException;
}
