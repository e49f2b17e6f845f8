/*
 * EJB home interface whose create gives the IssMngSes remote object.
 */
package recissinv;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IssMngSesHome extends EJBHome {

	public IssMngSes create() throws CreateException, RemoteException;
}
