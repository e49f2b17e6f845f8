/*
 * Remote EJB home whose create() hands clients a CodSetSes reference.
 */
package codset;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CodSetSesHome extends EJBHome {

	public CodSetSes create() throws CreateException, RemoteException;
}
