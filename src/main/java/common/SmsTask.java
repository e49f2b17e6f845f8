/*
 * A TimerTask that, each time the timer fires it, asks the message session bean to reply to SMS
 * messages. The constructor looks up MsgSesEJB through JNDI; naming, create and remote failures
 * are caught with no output, leaving msgSesEJB null.
 */
package common;

import enterepknl.MsgSesEJB;
import enterepknl.MsgSesEJBHome;
import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.rmi.RemoteException;
import java.util.TimerTask;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;

public class SmsTask extends TimerTask {
	ServletContext servletContext = null;

	MsgSesEJBHome msgSesEJBHome =null;
	MsgSesEJB msgSesEJB     = null;

	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB optSesEJB = null;


	//Constructor
	public SmsTask(ServletContext context) {
		try {
			Context initial = new InitialContext();
			Object objRef = initial.lookup("MsgSesEJB");
			msgSesEJBHome = (MsgSesEJBHome)
			PortableRemoteObject.narrow(objRef, MsgSesEJBHome.class);
			msgSesEJB = msgSesEJBHome.create();
		} catch (NamingException ne){
		} catch (CreateException ce){
		} catch (RemoteException re){
		}

		// Set after the lookup, so the context is stored even when the lookup failed.
		this.servletContext = context;
	}


    public void run() {
				try{
				// A RemoteException is only printed; run returns normally, and the timer fires it
				// again on its next period.
				msgSesEJB.replySMS();
				}
				catch(RemoteException re){
					System.out.println(re.getMessage());
				}
	}//end run
}
