/*
 * Local home interface the container uses to create FaxInfSesLocal session beans.
 */
package faxlib;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FaxInfSesLocalHome extends EJBLocalHome {

	public FaxInfSesLocal create() throws CreateException;
}
