/*
 * Remote interface declaring no business methods beyond those of EJBObject.
 */
package enterepknl;

import javax.ejb.EJBObject;

public interface LogManSesEJB extends EJBObject {
}
