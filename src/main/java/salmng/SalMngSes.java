/*
 * Remote EJB interface for sales orders: the order header, its goods lines keyed by order, goods
 * code and delivery date, and manual advance payments numbered within each order. Each signature
 * matches the SalMngSesBean method of the same name, where the SQL and the column order live.
 */
package salmng;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface SalMngSes extends EJBObject {

	/**
	 * The twenty c_ex values fill extension columns c_ex1 to c_ex20 in that order.
	 */
	public void addOneSalOrd(String ordnum, String gesnum, Double ordamt, String dlvdat, String dlvadd, String stlway, String gatsta, String sndsta, String orddat, String salmannam, String saltyp, String dlvtyp, String curtyp, String taxmrk, String gesordnum, String conart, String oprnam, String not, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) throws RemoteException;

	public void addOneSalOrdFnd(String ordnum, Timestamp recdat, Double amt, String oprnam, String not) throws RemoteException;

	/**
	 * Here dlvdat, forrecdat and untrat are Strings and the sizes Doubles, whereas updOneSalOrdGoo
	 * takes Timestamps, a Double rate and String sizes; untrat must parse as a number.
	 */
	public void addOneSalOrdGoo(String ordnum, String goocod, String dlvdat, String goonam, String goodes, String othunt, Double othqty, String basunt, String untrat, Double pri, Double amt, String oprnam, String ordthncls, String not, String clsnum, String forrecdat, String packge, Double len, Double wid, Double het, Double vol, String mrktxt, String mrkpic, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) throws RemoteException;

	public void delSomSalOrd(String[] str_salOrd) throws RemoteException;

	/**
	 * Each Integer is a c_rectim payment number within the order.
	 */
	public void delSomSalOrdFnd(String ordnum, Integer[] result) throws RemoteException;

	/**
	 * Each code removes every delivery-date line of that goods in the order.
	 */
	public void delSomSalOrdGoo(String ordnum, String[] str_goocod) throws RemoteException;

	/**
	 * pageCount and pageIndex are passed straight to the paging query.
	 */
	public Document getAllSalOrd(String audmrk, int pageCount, int pageIndex) throws RemoteException;

	public Document getOneSalOrd(String ordnum) throws RemoteException;

	public Document getOneSalOrdFnd(String ordnum, Integer rectim) throws RemoteException;

	public Document getOneSalOrdGoo(String ordnum, String goocod, Timestamp dlvdat) throws RemoteException;

	public Document getPrtSalOrdFnd(String ordnum) throws RemoteException;

	/**
	 * A flag of "1" keeps only lines not yet fully received.
	 */
	public Document getPrtSalOrdGoo(String ordnum, String flag) throws RemoteException;

	/**
	 * Order amount minus all recorded payments, or 0 when the query gives nothing.
	 */
	public double getRemSalOrdFndAmt(String ordnum) throws RemoteException;

	public Document getSalOrdbyStfnam(String stfnum, String audmrk, int pageCount, int pageIndex) throws RemoteException;

	/**
	 * A cnd of "1" lists only submitted orders; any other value, null included, lists all.
	 */
	public Document getSalOrdNumViaCnd(String cnd) throws RemoteException;

	/**
	 * Returns "Y" on success, "N" when the new number exists or the old one does not.
	 */
	public String newSalordFromOld(String oldOrdnum, String newOrdnum) throws RemoteException;

	public void setOrdSubmit(String ordnum) throws RemoteException;

	/**
	 * Same field order as addOneSalOrd, with ordnum used only to find the row.
	 */
	public void updOneSalOrd(String ordnum, String gesnum, Double ordamt, String dlvdat, String dlvadd, String stlway, String gatsta, String sndsta, String orddat, String salmannam, String saltyp, String dlvtyp, String curtyp, String taxmrk, String gesordnum, String conart, String oprnam, String not, String ex1, String ex2, String ex3, String ex4, String ex5, String ex6, String ex7, String ex8, String ex9, String ex10, String ex11, String ex12, String ex13, String ex14, String ex15, String ex16, String ex17, String ex18, String ex19, String ex20) throws RemoteException;

	public void updOneSalOrdFnd(String ordnum, Integer rec, Timestamp recdat, Double amt, String oprnam, String not) throws RemoteException;

	/**
	 * Blank size strings are stored as 0; the class code and mark picture cannot be changed here.
	 */
	public void updOneSalOrdGoo(String ordnum, String goocod, Timestamp dlvdat, String goonam, String goodes, String othunt, Double othqty, String basunt, Double untrat, Double pri, Double amt, String oprnam, String ordthncls, String not, Timestamp forrecdat, String pkg, String len, String wid, String het, String vol, String mrktxt, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20) throws RemoteException;
}
