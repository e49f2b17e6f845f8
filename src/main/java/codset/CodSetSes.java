/*
 * Remote business interface for code setup; CodSetSesBean supplies methods of the same names.
 * Methods that take asp_cod treat it as the tenant id, and the queries return dom4j documents or
 * row lists.
 */
package codset;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface CodSetSes extends EJBObject {

	public void addOneConArt(String artnam, String arttxt, String not) throws RemoteException;

	public void addOneDpt(String asp_cod, String dptnam, String dptdir, String phone, String mrk, String sel, String p7, String p8, String p9, String p10) throws RemoteException;

	/**
	 * There is no number parameter, because the bean assigns the next four-digit outlet number.
	 */
	public void addOneSalCod(String salnam, String reg, String add, String pos, String tratel, String conman, String condut, String contel, String conmbl, String eml, String ecopro, String bnkacc, String opnbnk, String taxnum, String hlpmrk, String oth, String uselbl) throws RemoteException;

	public void addOneSalWah(String salnum, String wahnum) throws RemoteException;

	public void addOneWahCod(String wahnum, String wahnam, String loc, String dir, String tel, String viewman) throws RemoteException;

	/**
	 * Takes a single outlet number despite its name, and also drops that outlet's warehouse links.
	 */
	public void delOneSalCod(String salnums) throws RemoteException;

	/**
	 * The second argument is one warehouse number.
	 */
	public void delOneSalWah(String salnum, String salWahNums) throws RemoteException;

	public void delSomConArt(String[] str_artcod) throws RemoteException;

	public void delSomWahCod(String[] str_wahnum) throws RemoteException;

	/**
	 * A blank clslbl drops the category filter.
	 */
	public Document findByHlpmrkAndClslblFromNowinv(String helpmark, String clslbl, String wahnum) throws RemoteException;

	public Document getAllConArt(int pageCount, int pageIndex) throws RemoteException;

	public Document getAllConArtForSel() throws RemoteException;

	public Document getAllGooClsNumAndNam() throws RemoteException;

	public Document getAllWahCod() throws RemoteException;

	public Document getAllWahCod(int pageCount, int pageIndex) throws RemoteException;

	public Document getGesCodByHlpmrk(String hlpmrk) throws RemoteException;

	public Document getGesCodByHlpmrk(String hlpmrk, String stfcod) throws RemoteException;

	/**
	 * Example result: "PCS,0,1;BOX,0,12", ordered by conversion rate.
	 */
	public String getGooCodUntStr(String goonum) throws RemoteException;

	public Document getOneConArt(String artcod) throws RemoteException;

	/**
	 * Columns follow the SAL list in CodSetSesBean; the list is empty when the outlet is not
	 * found.
	 */
	public ArrayList getOneSalCod(String salnum) throws RemoteException;

	public Document getOneWahCod(String wahnum) throws RemoteException;

	public Document getPrtGesCodForSel(String reg) throws RemoteException;

	public Document getPrtGesCodForSel(String reg, String stfcod) throws RemoteException;

	public Collection getPrtSalCod(String root, int p2, int p3) throws RemoteException;

	public Collection getPrtSalWah(String salnum) throws RemoteException;

	public Document getPrtSplCodForSel(String reg) throws RemoteException;

	public Document getSplCodByHlpmrk(String hlpmrk) throws RemoteException;

	/**
	 * Returns the staff number and name for the user, or an empty list.
	 */
	public ArrayList getStfnumByUsrId(String asp_cod, String usr_id) throws RemoteException;

	/**
	 * Rebuilds region codes within the tenant given by asp_cod.
	 */
	public void regsyn(String asp_cod) throws RemoteException;

	/**
	 * The bean keeps only the trimmed first argument, as its tenant id.
	 */
	public void setService(String asp_cod, String p2, String p3) throws RemoteException;

	/**
	 * dc_id is the region whose parent region gets c_endlbl set to 'N'.
	 */
	public void setSuperior(String asp_cod, String dc_id) throws RemoteException;

	public void updOneConArt(String artcod, String artnam, String arttxt, String not) throws RemoteException;

	public void updOneSalCod(String salnum, String salnam, String reg, String add, String pos, String tratel, String conman, String condut, String contel, String conmbl, String eml, String ecopro, String bnkacc, String opnbnk, String taxnum, String hlpmrk, String oth, String uselbl) throws RemoteException;

	public void updOneWahCod(String wahnum, String wahnam, String loc, String dir, String tel, String viewman) throws RemoteException;
}
