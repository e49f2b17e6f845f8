/*
 * Local session interface exposing one call that applies due retail price adjustments.
 */
package good;

import javax.ejb.EJBLocalObject;

public interface RegulatePriceSesLocal extends EJBLocalObject {

	public void updGoocodPrice();
}
