/*
 * Remote interface exposing the count of users currently online.
 */
package enterepknl;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface SysInfSes extends EJBObject {

	public int getonloginusrnum(String dbURL) throws RemoteException;
}
