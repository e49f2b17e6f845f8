/*
 * Home interface whose create() returns a MsgSesEJB remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MsgSesEJBHome extends EJBHome {

	public MsgSesEJB create() throws CreateException, RemoteException;
}
