/*
 * Remote EJB interface for moving goods between warehouses in two steps: an issue out of the
 * sending warehouse, a later receipt into the receiving one, plus a list of issues still awaiting
 * receipt. Signatures match the MovTrfSesBean methods of the same name.
 */
package recissinv;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface MovTrfSes extends EJBObject {

	public void addOneMovTrfIss(String movnum, String goonum, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double issqty, String trkthn, Double movpri, Double movamt, Timestamp issdat, String recwahnum, String recwahnam, String isswahnum, String isswahnam, String clsnum, String apppsn, String udtpsn, String wahpsn, String opr, String not) throws RemoteException;

	public void addOneMovTrfRec(String movnum, String goonum, String othunt, Double othqty, String basunt, String untrat, String trkthn, Double movpri, Double movamt, Timestamp recdat, String opr, String not) throws RemoteException;

	public Document getPrtMovTrfIssViaRecWah(String wahnum) throws RemoteException;
}
