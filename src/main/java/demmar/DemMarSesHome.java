/*
 * Home interface whose create() returns a DemMarSes remote reference.
 */
package demmar;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DemMarSesHome extends EJBHome {

	public DemMarSes create() throws CreateException, RemoteException;
}
