/*
 * Remote interface for organization data held per tenant. It covers departments (department
 * folders, lists, paging under a parent department, details and updates), Reg records (add,
 * update, delete, existence checks and paged lists), and staff (add, update, delete, lookup by
 * help mark or department). Most methods take the tenant string as their first argument, and
 * setService binds the bean to a tenant. Staff records are passed as long positional parameter
 * lists rather than as objects.
 */
package enterepusr;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;
import org.dom4j.Document;

public interface DradeTiaSes extends EJBObject {

	public String addOneDptFld(String p1, String root) throws RemoteException;

	public void addOneReg(String asp_cod, String dc_id, String dc_name, String select) throws RemoteException;

	/**
	 * Fifty-two positional parameters: fifteen strings, the two java.sql.Date values at positions
	 * 16 and 17, then thirty-five more strings; nothing names them, so callers must keep exactly
	 * this order.
	 */
	public void addOneStf(String p1, String id, String name, String id2, String dptnum, String id3, String statue, String gender, String nation, String knolodge, String email, String phtone, String id4, String address, String id5, java.sql.Date birthday2, java.sql.Date birthday, String p18, String p19, String p20, String p21, String p22, String p23, String p24, String p25, String p26, String p27, String p28, String p29, String p30, String p31, String p32, String p33, String p34, String p35, String p36, String p37, String p38, String p39, String p40, String p41, String p42, String p43, String p44, String p45, String p46, String p47, String p48, String p49, String p50, String p51, String p52) throws RemoteException;

	public boolean delOneDpt(String asp_cod, String str_dptcod) throws RemoteException;

	public void delOneDptFld(String p1, String root) throws RemoteException;

	public boolean delOneReg(String asp_cod, String str_artcod) throws RemoteException;

	/**
	 * Takes an array of codes, so several staff records are removed in one remote call; it returns
	 * nothing, unlike delOneDpt and delOneReg, which return a boolean.
	 */
	public void delSomStf(String p1, String[] str_artcod) throws RemoteException;

	public Document findPrtStfByHlpmrk(String p1, String hlpmrk) throws RemoteException;

	public Document getAllDptLstForSel(String p1) throws RemoteException;

	/**
	 * Takes the paging arguments pageCount and pageIndex plus a strwhere string.
	 */
	public Document getAllReg(String asp_cod, int pageCount, int pageIndex, String strwhere) throws RemoteException;

	public Document getAllRegNumAndNam(String asp_cod) throws RemoteException;

	public String getDptCltMag(String asp_cod, String stfnam) throws RemoteException;

	/**
	 * Paged with the same pageCount and pageIndex pair as getAllReg, within the department given
	 * by dptcod.
	 */
	public Document getDptLstByMotDpt(String asp_cod, String dptcod, int pageCount, int pageIndex) throws RemoteException;

	public Document getOneDpt(String asp_cod, String dptid) throws RemoteException;

	public Document getOneReg(String asp_cod, String regnum) throws RemoteException;

	public String getOneReginnum(String asp_cod, String dc_id) throws RemoteException;

	public Document getOneStf(String p1, String dpt) throws RemoteException;

	public Document getPrtStf(String asp_cod, String onedpt) throws RemoteException;

	/**
	 * Overload of getPrtStf: the two-argument form takes a department, and this form adds
	 * pageCount and pageIndex.
	 */
	public Document getPrtStf(String p1, String rootValue, int pageCount, int pageIndex) throws RemoteException;

	public String getStfStrByMoreDptnum(String asp_cod, String dptcod) throws RemoteException;

	public boolean hasExistofRegmotnum(String asp_cod, String select) throws RemoteException;

	public boolean hasExistofRegnum(String asp_cod, String dc_id) throws RemoteException;

	public String savOneDptFld(String p1, String root, String changevalue) throws RemoteException;

	/**
	 * Unlike most methods here, it takes no tenant argument, only the staff number.
	 */
	public void SetFlgGiveoutByStfnum(String stfnumber) throws RemoteException;

	public void setService(String asp_cod, String p2, String p3) throws RemoteException;

	public void updOneDtp(String asp_cod, String id, String dptnam, String director, String phone, String checkbox) throws RemoteException;

	/**
	 * Extends the six-argument overload with mail admin, fax admin, client manager and fax number
	 * fields.
	 */
	public void updOneDtp(String asp_cod, String id, String dptnam, String director, String phone, String checkbox, String c_mailadmin, String c_faxadmin, String clientmanager, String c_faxnnum) throws RemoteException;

	public void updOneReg(String asp_cod, String dc_id, String old_id, String dc_name, String select) throws RemoteException;

	/**
	 * Same 52-slot order as addOneStf, with position 19 named pwd; the two Date values again sit
	 * at positions 16 and 17.
	 */
	public void updOneStf(String p1, String id, String name, String id2, String dptnum, String id3, String statue, String gender, String nation, String knolodge, String email, String phtone, String id4, String address, String id5, java.sql.Date birthday2, java.sql.Date birthday, String p18, String pwd, String p20, String p21, String p22, String p23, String p24, String p25, String p26, String p27, String p28, String p29, String p30, String p31, String p32, String p33, String p34, String p35, String p36, String p37, String p38, String p39, String p40, String p41, String p42, String p43, String p44, String p45, String p46, String p47, String p48, String p49, String p50, String p51, String p52) throws RemoteException;
}
