/*
 * Remote interface for a code's detail list and for one detail's self-defined value looked up by
 * name.
 */
package enterepknl;

import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.EJBObject;

public interface CdsSesEJB extends EJBObject {

	public Collection cdsDtlGetLst(String p1, String p2) throws RemoteException;

	public String getOneCdsDtlSlfDefVal(String tenantID, String p2, String p3) throws RemoteException;
}
