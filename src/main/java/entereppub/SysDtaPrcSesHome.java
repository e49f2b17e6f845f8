/*
 * Home interface whose create() returns a SysDtaPrcSes remote reference.
 */
package entereppub;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SysDtaPrcSesHome extends EJBHome {

	public SysDtaPrcSes create() throws CreateException, RemoteException;
}
