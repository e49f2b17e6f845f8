/*
 * Home interface whose create() returns a TrkPrtSes remote reference.
 */
package entereppub;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TrkPrtSesHome extends EJBHome {

	public TrkPrtSes create() throws CreateException, RemoteException;
}
