/*
 * Remote interface for users and permissions: logon, permission checks, password and user lookups,
 * permission group members, warehouses a user may confirm, and PDA session control that detects a
 * second login and logs out idle PDA users. setService binds the bean to a tenant.
 */
package enterepknl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import javax.ejb.EJBObject;

public interface UsrPrmSesEJB extends EJBObject {

	public ArrayList getInvCfmPrm(String dbURL, String inUser) throws RemoteException;

	public Vector getSubPrmGrpOrUsrDtl(String asp_cod, String type, Character p3) throws RemoteException;

	public HashMap getUsrinfBystfnum(String p1, String c_stfnum) throws RemoteException;

	public Collection getUsrLstActive(String p1) throws RemoteException;

	public Collection getUsrPwd(String p1, String id2) throws RemoteException;

	public boolean havPrm(String dbURL, String usr_id, String mod_id) throws RemoteException;

	public boolean ifLoginAgain(String p1, String usrid, String sessionid) throws RemoteException;

	public Collection logon(String p1, String usr_id, String password) throws RemoteException;

	public void pdaUsrAutoCheckout(String p1) throws RemoteException;

	public void setService(String p1, String p2, String p3) throws RemoteException;
}
