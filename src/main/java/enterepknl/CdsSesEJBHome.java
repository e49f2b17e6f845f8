/*
 * Home interface; create() gives a CdsSesEJB remote reference.
 */
package enterepknl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CdsSesEJBHome extends EJBHome {

	public CdsSesEJB create() throws CreateException, RemoteException;
}
