/*
 * Home interface whose create() returns a LogManSesEJB remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LogManSesEJBHome extends EJBHome {

	public LogManSesEJB create() throws CreateException, RemoteException;
}
