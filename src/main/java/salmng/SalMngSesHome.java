/*
 * EJB home interface whose create() hands out a SalMngSes remote reference.
 */
package salmng;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SalMngSesHome extends EJBHome {

	public SalMngSes create() throws CreateException, RemoteException;
}
