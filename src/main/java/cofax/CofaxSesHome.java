/*
 * Home interface whose create() returns a CofaxSes remote session object.
 */
package cofax;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CofaxSesHome extends EJBHome {

	public CofaxSes create() throws CreateException, RemoteException;
}
