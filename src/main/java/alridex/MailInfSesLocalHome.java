/*
 * Local EJB home whose create() returns the MailInfSesLocal session interface.
 */
package alridex;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface MailInfSesLocalHome extends EJBLocalHome {

	public MailInfSesLocal create() throws CreateException;
}
