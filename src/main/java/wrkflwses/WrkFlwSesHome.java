package wrkflwses;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WrkFlwSesHome extends EJBHome {

	/**
	 * Container factory for a WrkFlwSes remote reference; fails with CreateException.
	 */
	public WrkFlwSes create() throws CreateException, RemoteException;
}
