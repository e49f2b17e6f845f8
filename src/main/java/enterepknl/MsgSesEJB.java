/*
 * Remote interface for sending a message to a user, in a ten- and an eleven-argument form, and for
 * turning pending SMS replies into messages.
 */
package enterepknl;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface MsgSesEJB extends EJBObject {

	public void msgSnd(String p1, String p2, String p3, String p4, String c_id, String p6, String p7, String p8, String p9, String p10) throws RemoteException;

	public void msgSnd(String tenantID, String p2, String p3, String p4, String strUsrName, String p6, String p7, String p8, String p9, String p10, String p11) throws RemoteException;

	public void replySMS() throws RemoteException;
}
