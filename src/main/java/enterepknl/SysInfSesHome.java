/*
 * Home interface whose create() returns a SysInfSes remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SysInfSesHome extends EJBHome {

	public SysInfSes create() throws CreateException, RemoteException;
}
