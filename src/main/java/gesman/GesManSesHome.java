/*
 * Remote EJB home interface whose create method returns a GesManSes session object.
 */
package gesman;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GesManSesHome extends EJBHome {

	public GesManSes create() throws CreateException, RemoteException;
}
