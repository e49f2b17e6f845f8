/*
 * Local home interface whose create method yields a RegulatePriceSesLocal session object.
 */
package good;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RegulatePriceSesLocalHome extends EJBLocalHome {

	public RegulatePriceSesLocal create() throws CreateException;
}
