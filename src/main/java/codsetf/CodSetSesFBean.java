package codsetf;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class CodSetSesFBean implements SessionBean {

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}
}
