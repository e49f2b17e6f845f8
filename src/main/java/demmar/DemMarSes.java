/*
 * Remote interface for reading an order's plan rows as XML and regenerating that plan for a user.
 */
package demmar;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface DemMarSes extends EJBObject {

	public Document getPlaViaCnd(String ordnum, String purmrk) throws RemoteException;

	public void makPlaAndRetPla(String ordnum, String userid) throws RemoteException;
}
