/*
 * Remote interface for goods master data, with CodSetSesFBean providing methods of the same names.
 * addOneGooCod and updOneGooCod pass all 82 ta_goocod columns by position. The other methods look
 * up, list, number and reprice goods, and getGooInfoForSelGrid picks which grid columns to show.
 */
package codsetf;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface CodSetSesF extends EJBObject {

	/**
	 * Parameters map one by one, in order, to CodSetSesFBean.COLS; creman fills c_creman.
	 */
	public void addOneGooCod(String goonum, String clsnum, String goonam, String goodes, String basunt, String othunt, String hlpmrk, String goothncls, BigDecimal lenrat, BigDecimal refpurpri, BigDecimal refsalpri, String drwnum, Double perwgh, Double pervol, Double wllthn, Double pubdifmin, Double pubdifmax, Double ratval, String qlyprt, String mrk, String creman, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20, String c_ex21, String c_ex22, String c_ex23, String c_ex24, String c_ex25, String c_ex26, String c_ex27, String sampleprice, String moq, String moqprice, String qty20, String qty40, String qty40h, String refsalpri3, String splnum, String splgoonum, String largeqprice, String splmoq, String periods, String splnam, String packmode, String c_ex30, String c_ex31, String c_ex32, String c_ex33, String c_ex34, String c_ex35, String c_ex36, String c_ex37, String c_ex38, String c_ex39, String c_salpri1cursys, String c_salpri2cursys, String c_salpri3cursys, String brand, String estandard, String epackmode, String cisampleprice, String wahnum, String splgoonam, String splquotedate) throws RemoteException;

	/**
	 * Each number also loses its ta_goount unit rows.
	 */
	public void delSomGooCod(String[] goonums) throws RemoteException;

	/**
	 * Returns null when the goods number does not exist; otherwise the map holds the keys clsnum
	 * and clsnam.
	 */
	public HashMap getClsInfoByGoonum(String goonum) throws RemoteException;

	/**
	 * Example: class "A1" whose highest numeric suffix is 12 yields "A10013".
	 */
	public String getCurGooCod(String clsnum) throws RemoteException;

	/**
	 * strWhere is appended verbatim after the help-code condition and replaces the default
	 * ordering.
	 */
	public Document getGoocodByhelpmarkDeskDecr(String asp_cod, String helpmark, int pageCount, int pageIndex, String usrid, String stfnum, String controlflag, String strWhere) throws RemoteException;

	/**
	 * The "Record" key holds one row per item; only the class, help code and supplier arguments
	 * filter it.
	 */
	public HashMap getGooInfoForSel(String clsnum, String gesnum, String hlpmrk, String stfnum, String controlflag, String splnum, String inpriceflg, String outpriceflg, String stockflg) throws RemoteException;

	/**
	 * Returns strstatus, from 1 to 8, derived from the three "Y" flags.
	 */
	public HashMap getGooInfoForSelGrid(String inpriceflg, String outpriceflg, String stockflg) throws RemoteException;

	public Document getOneGooCod(String goonum) throws RemoteException;

	public Vector getPriceInfo(String root) throws RemoteException;

	/**
	 * A blank root lists all classes, and a blank zybj skips the c_mrk filter.
	 */
	public Document getPrtGooCodBydeskDecr(String asp_cod, String root, String zybj, int pageCount, int pageIndex, String strWhere, String controlflag, String usrid, String stfnum) throws RemoteException;

	/**
	 * Returns "" unless p2 is "add" and the number already exists.
	 */
	public String gooNamdupchk(String goonum, String p2) throws RemoteException;

	/**
	 * strprice must be "1", "2" or "3"; any other value returns false without an update.
	 */
	public boolean handlePrice(String usrid, String root, String strprice, String price) throws RemoteException;

	/**
	 * Here lenrat comes after the two prices, unlike in addOneGooCod. goonum selects the row and
	 * is itself left unchanged.
	 */
	public void updOneGooCod(String goonum, String newclsnum, String goonam, String goodes, String basunt, String othunt, String hlpmrk, String goothncls, BigDecimal refpurpri, BigDecimal refsalpri, BigDecimal lenrat, String drwnum, Double perwgh, Double pervol, Double wllthn, Double pubdifmin, Double pubdifmax, Double ratval, String qlyprt, String mrk, String updman, String c_ex1, String c_ex2, String c_ex3, String c_ex4, String c_ex5, String c_ex6, String c_ex7, String c_ex8, String c_ex9, String c_ex10, String c_ex11, String c_ex12, String c_ex13, String c_ex14, String c_ex15, String c_ex16, String c_ex17, String c_ex18, String c_ex19, String c_ex20, String c_ex21, String c_ex22, String c_ex23, String c_ex24, String c_ex25, String c_ex26, String c_ex27, String sampleprice, String moq, String moqprice, String qty20, String qty40, String qty40h, String refsalpri3, String splnum, String splgoonum, String largeqprice, String splmoq, String periods, String splnam, String packmode, String c_ex30, String c_ex31, String c_ex32, String c_ex33, String c_ex34, String c_ex35, String c_ex36, String c_ex37, String c_ex38, String c_ex39, String c_salpri1cursys, String c_salpri2cursys, String c_salpri3cursys, String brand, String estandard, String epackmode, String cisampleprice, String wahnum, String splgoonam, String splquotedate) throws RemoteException;
}
