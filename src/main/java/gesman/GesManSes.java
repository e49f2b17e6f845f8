/*
 * Remote interface of the customer management bean: it moves idle customers to the public pool,
 * assigns fax numbers and mail addresses to staff, files faxes and mails under a customer's
 * tracking, and lists staff.
 */
package gesman;

import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.EJBObject;

public interface GesManSes extends EJBObject {

	public void clientToPublic(String TenantID, String strdate) throws RemoteException;

	public void faxDeploy(String p1, String stfnumber, String faxnumber, String faxno, String all, String p6) throws RemoteException;

	public void faxManageAddtrk(String gesnumber, String id, String faxnumber) throws RemoteException;

	public Collection getAllStfcod(String asp_cod) throws RemoteException;

	public void mailDeploy(String p1, String stfnumber, String mailfrom, String gesmail, String all, String p6) throws RemoteException;

	public void mailManageAddtrkByAll(String gesnumber, String id, String all, String mailfrom, String strate) throws RemoteException;
}
