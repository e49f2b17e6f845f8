/*
 * Remote business interface for stock. It reads current stock for selection, for price adjustment
 * and as single rows, and lists initial stock by page. Its writes add, update or delete initial
 * stock together with current stock, batch-adjust prices, limits and locations, and record
 * stocktake differences. Queries return dom4j Documents.
 */
package recissinv;

import java.rmi.RemoteException;
import java.util.Vector;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface InvMngSes extends EJBObject {

	public void addOneChkDif(String chknum, String wahnum, String goonum, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double invpri, Double invamt, String wahnam, java.sql.Date chkdat, String trkthn, String clsnum, String gooloc, String difmrk, String apppsn, String wahpsn, String opr, String not) throws RemoteException;

	/**
	 * qty is in the entered unit; multiplied by untrat, it becomes the base quantity added to
	 * current stock.
	 */
	public void addOneIniAndNowInv(String wahnum, String goonum, String goonam, String goodes, String basunt, Double qty, String untrat, Double invpri, Double invamt, Double invmax, Double invmin, String wahnam, String trkthn, String invmrk, String clsnum, String gooloc, String stfnam) throws RemoteException;

	public void delSomIniInv(String wahnum, String[] str_goonum) throws RemoteException;

	public Document getOneIniInv(String wahnum, String goonum) throws RemoteException;

	public Document getOneNowInv(String wahnum, String goonum) throws RemoteException;

	/**
	 * The page size and page index are passed through to paged XML retrieval.
	 */
	public Document getPrtIniInv(String wahnum, int myPageCountI, int myPageIndexI) throws RemoteException;

	public Document getPrtNowInvForPriAdj(String wahnum, String clsnum) throws RemoteException;

	public Document getPrtNowInvForSel(String wahnum, String clsnum) throws RemoteException;

	public void updOneIniAndNowInv(String wahnum, String goonum, String goonam, String goodes, String basunt, Double qty, String untrat, Double invpri, Double invamt, Double invmax, Double invmin, String wahnam, String trkthn, String invmrk, String clsnum, String gooloc, String stfnam) throws RemoteException;

	/**
	 * The bean reads indexes 0 to 5: warehouse, goods, price, upper limit, lower limit, location.
	 */
	public void updSomNowInvForPriAdj(Vector vct) throws RemoteException;
}
