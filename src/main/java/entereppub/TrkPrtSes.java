/*
 * Remote interface for ticket print settings: read all of them, read one by ticket number, and
 * update one ticket's name, rows, mode, mark and row/column fields.
 */
package entereppub;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface TrkPrtSes extends EJBObject {

	public Document getAllTktPrtSet() throws RemoteException;

	public Document getOneTktPrtSet(String tktnum) throws RemoteException;

	public void updOneTktPrtSet(String tktnum, String tktnam, String tktrow, String tktmod, String nstmrk, String rowcol) throws RemoteException;
}
