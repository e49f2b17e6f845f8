/*
 * Remote interface for a module's column list and its custom value, the latter offered both as a
 * record and as a bare string through two getOneModCst overloads.
 */
package enterepknl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;
import javax.ejb.EJBObject;

public interface ModSes extends EJBObject {

	public ArrayList getColPrpViaModNum(String dbURL, String modID, int flag) throws RemoteException;

	public Vector getOneModCst(String dbURL, String modID) throws RemoteException;

	public String getOneModCst(String dbURL, String modID, int flag) throws RemoteException;
}
