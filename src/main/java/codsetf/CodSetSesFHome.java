/*
 * EJB home interface whose create() returns a CodSetSesF remote session object.
 */
package codsetf;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CodSetSesFHome extends EJBHome {

	public CodSetSesF create() throws CreateException, RemoteException;
}
