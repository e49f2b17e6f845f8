/*
 * Home interface the container uses to create FndMngSes remote session beans.
 */
package fndmng;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FndMngSesHome extends EJBHome {

	public FndMngSes create() throws CreateException, RemoteException;
}
