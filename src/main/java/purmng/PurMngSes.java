/*
 * Remote business interface for purchase orders. It covers order headers, goods lines keyed by
 * purchase order, sales order, goods code and required date, and numbered payments per order.
 * Queries return dom4j Documents, while add, update and bulk-delete calls change rows. Importing
 * from plans takes two calls: getPrtPurOrdSouDta lists open plan quantities, then
 * savPurOrdGooFrmPla saves one chosen plan into an order line.
 */
package purmng;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Vector;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface PurMngSes extends EJBObject {

	public void addOnePurOrd(String purordnum, String splnum, String splnam, String dlvadd, Timestamp orddat, String purmannam, String conart, String oprnam, String not, String billtype, String goodstype, String deptcode, String deptname, Timestamp dlvdate) throws RemoteException;

	public void addOnePurOrdFnd(String purordnum, Timestamp paydat, Double payamt, String oprnam, String not) throws RemoteException;

	public void addOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat, String goonam, String goodes, String othunt, Double basqty, String basunt, String untrat, Double purpri, Double puramt, String clsnum, Timestamp dlvdat, Double refpurpri, String oprnam, String ordthncls, String not) throws RemoteException;

	public void delSomPurOrd(String[] str_purordnum) throws RemoteException;

	/**
	 * result holds the payment sequence numbers to remove from the one order.
	 */
	public void delSomPurOrdFnd(String purordnum, Integer[] result) throws RemoteException;

	/**
	 * params is a flat list of four-value keys: purchase order, sales order, goods code, required
	 * date.
	 */
	public void delSomPurOrdGoo(Vector params) throws RemoteException;

	public Document getAllPurOrd(String where) throws RemoteException;

	public Document getOnePurOrd(String purordnum) throws RemoteException;

	public Document getOnePurOrdFnd(String purordnum, Integer paytim) throws RemoteException;

	public Document getOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat) throws RemoteException;

	public Document getPrtPurOrdFnd(String purordnum) throws RemoteException;

	/**
	 * flag is not used by the bean's query.
	 */
	public Document getPrtPurOrdGoo(String purordnum, String flag) throws RemoteException;

	public Document getPrtPurOrdSouDta() throws RemoteException;

	/**
	 * Sum of goods-line amounts minus sum of payments; an order with neither gives 0.
	 */
	public double getRemPurOrdFndAmt(String purordnum) throws RemoteException;

	/**
	 * row is a positional vector of 17 values. A line with the same key already on the order is
	 * increased instead of duplicated.
	 */
	public void savPurOrdGooFrmPla(Vector row) throws RemoteException;

	/**
	 * A null billtype, goodstype, deptcode, deptname or dlvdate leaves the stored value unchanged.
	 */
	public void updOnePurOrd(String purordnum, String splnum, String splnam, String dlvadd, Timestamp orddat, String purmannam, String conart, String oprnam, String not, String billtype, String goodstype, String deptcode, String deptname, Timestamp dlvdate) throws RemoteException;

	public void updOnePurOrdFnd(String purordnum, Integer pay_tim, Timestamp paydat, Double payamt, String oprnam, String not) throws RemoteException;

	public void updOnePurOrdGoo(String purordnum, String salordnum, String goocod, Timestamp forrecdat, String goonam, String goodes, String othunt, Double basqty, String basunt, String untrat, Double purpri, Double puramt, String clsnum, Timestamp dlvdat, Double refpurpri, String oprnam, String ordthncls, String not) throws RemoteException;
}
