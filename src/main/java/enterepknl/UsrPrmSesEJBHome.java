/*
 * Home interface whose create() returns a UsrPrmSesEJB remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UsrPrmSesEJBHome extends EJBHome {

	public UsrPrmSesEJB create() throws CreateException, RemoteException;
}
