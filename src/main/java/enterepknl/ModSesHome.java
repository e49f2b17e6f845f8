/*
 * Home interface whose create() returns a ModSes remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ModSesHome extends EJBHome {

	public ModSes create() throws CreateException, RemoteException;
}
