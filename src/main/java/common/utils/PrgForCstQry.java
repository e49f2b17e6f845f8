/*
 * Builds the extra SQL conditions that limit which records a logged-in user may query, and the
 * staff list a download screen may offer, from the user's permissions and department. A static
 * initializer looks up three session beans through JNDI once per class load and keeps them in
 * static fields that every method shares; if it fails, the stack trace is printed and the beans
 * not yet created stay null. The public entry points gather the user id, staff code and name from
 * the HTTP session or a CodSetSes bean, and getGescodConstraint then picks between no limit, the
 * department's staff or the user's own staff code.
 */
package common.utils;

import codset.CodSetSes;
import codset.CodSetSesHome;

import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import gesman.GesManSes;
import gesman.GesManSesHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * ギアの照会の機能を提供する。ログイン者グループによる、ギア照会権限を設ける。
 *
 */
public class PrgForCstQry {

	/**
	 * Set once by the static block and used by all methods without a new lookup; a bean left null
	 * by a failed lookup makes later calls throw NullPointerException.
	 */
	static UsrPrmSesEJB usrPrmSesEJB = null; 
	static DradeTiaSes dradeTiaSes = null;
	static GesManSes gesManSes = null;

	static {
		try {
			GesManSesHome gesManSesHome=null;
			InitialContext  initial=new InitialContext();
			Object objref = initial.lookup("GesManSes");	
			gesManSesHome=(GesManSesHome)PortableRemoteObject.
							narrow(objref,GesManSesHome.class); 
			gesManSes = gesManSesHome.create();
			
			UsrPrmSesEJBHome usrPrmSesEJBHome = null;						
			objref=initial.lookup("UsrPrmSesEJB");						
			usrPrmSesEJBHome=(UsrPrmSesEJBHome)PortableRemoteObject.
							narrow(objref,UsrPrmSesEJBHome.class);		
			usrPrmSesEJB=usrPrmSesEJBHome.create();	
			
			DradeTiaSesHome dradeTiaSesHome = null;
			objref=initial.lookup("DradeTiaSes");						
			dradeTiaSesHome=(DradeTiaSesHome)PortableRemoteObject.
							narrow(objref,DradeTiaSesHome.class);		
			dradeTiaSes=dradeTiaSesHome.create();	
		} catch (Exception  ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * ギア照会の権限をチェック &取得
	 * 
	 * @param requestをセットする。
	 * @return 制限 SQL文
	 * @exception Exception
	 *                   fr: 例外が発生した場合
	 */
	static public String getCustomQryPrilege(String asp_cod, HttpServletRequest  request) throws Exception {
		// Missing stfcod or stfnam attributes become empty strings; usr_id is taken as is and may
		// be null.
		HttpSession	session=request.getSession();
		String usr_id = (String)session.getAttribute("usr_id");
		String stfnum = "";
		if (session.getAttribute("stfcod") != null) {
			stfnum = session.getAttribute("stfcod").toString();
		}
		String stfnam = "";
		if (session.getAttribute("stfnam") != null) {
			stfnam = session.getAttribute("stfnam").toString();
		}
		return getGescodConstraint(asp_cod, usr_id, stfnum, stfnam);
	}

	/**
	 * ギア照会の権限をチェック &取得
	 * 
	 * @param asp_cod、usr_id,stfnum（ログイン担当者コード）stfnam(ログイン担当者名前)をセットする。
	 * @return 制限 SQL文
	 * @exception RemoteException
	 *                   fr: 例外が発生した場合
	 */
	private static String getGescodConstraint(String asp_cod, String usr_id, String stfnum, String stfnam) throws RemoteException {
		asp_cod = tenantIDNull(asp_cod);//権限をチェック&取得(担当者の使い権限をセットする。)
		boolean flag = isManagerForGiven(asp_cod, usr_id, "watalltrk");
		String dptcod = "";
		dptcod = dradeTiaSes.getDptCltMag(asp_cod, stfnam);
		String constr = "";

		// A 'watalltrk' holder gets an empty condition and so sees all records; otherwise a
		// non-empty department code widens the list to the department's staff, and failing both,
		// the user's own staff code is used. Each non-empty result starts with " and", so it must
		// be appended after an existing WHERE clause.
		if (flag) {
			//権限'watalltrk'のログイン者：全ギアを照会可能
			constr = "";
		} else if(!"".equals(dptcod))
		{
			//ログイン者にdepartment(group)を引き受けている場合：自分のgroup内の全ギアを照会可能
			String strsftnum = dptMultiLevel(asp_cod,stfnum,dptcod);
			// The tenant code is the schema prefix: with asp_cod "A1" the subquery reads
			// A1.tba_usrges, limited to rows whose c_hismrk is 'Y'.
			constr = " and   c_gesnum in (select c_gesnum from " + asp_cod + ".tba_usrges where c_hismrk='Y' and c_stfnum in ( " +strsftnum+" ))";
		}else{
			//上記以外の場合：自分のギアのみ照会可能
			constr = " and   c_gesnum in (select c_gesnum from " + asp_cod + ".tba_usrges "+
					 "where c_hismrk='Y' and c_stfnum='"+stfnum+"')";
		}
		return constr;		
	}

	/**
     * departmentの下にdepartmentある場合、最下のdepartmentのスタッフ番号を探す
     * 
     * @param asp_cod、stfnum（ログイン担当者コード）dptcod(ログイン担当者のgroupコード)をセットする。
     * @return "'S0001','S0002'"←形式
     */
	private static String dptMultiLevel(String asp_cod, String stfnum, String dptcod) throws RemoteException {
		// The bean returns staff codes as a quoted, comma-separated list; the login staff code is
		// appended only when its quoted form is missing, so "'S0002','S0003'" with S0001 gives
		// "'S0002','S0003','S0001'", and an empty list gives "'S0001'".
		String strsftnum = dradeTiaSes.getStfStrByMoreDptnum(asp_cod,dptcod);
		if("".equals(strsftnum))
		{
			strsftnum ="'"+stfnum+"'";
		}else if(!strsftnum.contains("'"+stfnum+"'")){
			strsftnum=strsftnum+",'"+stfnum+"'";
		}
		return strsftnum;
	}
	
	/**
	 * ギア照会の権限をチェック &取得
	 * 
	 * @param asp_cod,usr_idを指定する。
	 * @return 制限 SQL文
	 * @exception Exception
	 *                   fr: 例外が発生した場合
	 */
	public static String getCustomQryPrilege(String asp_cod, String usr_id) throws Exception {
		asp_cod = tenantIDNull(asp_cod);	
		String stfnum = "";
		String stfnam = "";

		// CodSetSes is looked up on every call rather than kept in a static field.
		InitialContext initial = new InitialContext();
		CodSetSesHome codSetSesHome = null;
		CodSetSes codSetSesEJB = null;
		//担当者名（Stfnam）、担当者コード（Stfnum）を取得
		Object objref = initial.lookup("CodSetSes");
		codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(objref,CodSetSesHome.class);
		codSetSesEJB = codSetSesHome.create();
		ArrayList<String> stfLst = codSetSesEJB.getStfnumByUsrId(asp_cod, usr_id);
		// A non-empty list must hold the staff number at index 0 and the name at index 1; with no
		// entries both stay empty.
		if (stfLst.size() > 0) {
			stfnum = stfLst.get(0);
			stfnam = stfLst.get(1);
		}
		
		return getGescodConstraint(asp_cod, usr_id, stfnum, stfnam);
	}

	/**
	 * 	Spl照会の権限をチェック &取得
	 * 
	 * @param asp_cod,usr_idを指定する。
	 * @return 制限 SQL文
	 * @exception Exception
	 *                   fr: 例外が発生した場合
	 */
	public static String getSplQryPrilege(String asp_cod, String usr_id) throws Exception {
		String stfid = "";
		// The active user list is flat: the staff id is read two positions after the matching
		// usr_id entry, and an unknown user leaves stfid empty.
		ArrayList usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));//スタッフIDを求める。

		if (usrLst.contains(usr_id)){
			stfid = (String)usrLst.get(usrLst.indexOf(usr_id)+2);
		}
	
		boolean Splcontroller = isManagerForGiven(asp_cod, usr_id, "splcontroller");//権限チェック
		String sqlConstraint = "";
		// Without 'splcontroller', the four patterns match stfid only as a whole item of the
		// comma-separated c_usrspl: "S01" matches "S01", "S01,X", "X,S01" and "X,S01,Y".
		if (!Splcontroller){
			sqlConstraint = " and  (c_usrspl like '%,"+stfid+"' or c_usrspl like '%,"+stfid+",%' or c_usrspl like '"+stfid+",%' or c_usrspl = '"+stfid+"')";
		}
		
		return sqlConstraint;
	}

	/**
	 * 	Download Quick画面用　の制限条件
	 * 
	 * @param asp_cod,request、制限条件をセットする。
	 * @return 権限フラグと照会可能なスタッフ（コード、名前）のVector
	 * @exception Exception
	 *                   fr: 例外が発生した場合
	 */
	static public Vector getStfInfo(String asp_cod, HttpServletRequest request) throws Exception {
		HttpSession	session=request.getSession();
		String usr_id = (String)session.getAttribute("usr_id");
		asp_cod = tenantIDNull(asp_cod);//権限をチェック&取得(担当者の使い権限をセットする。)
		boolean flag = isManagerForGiven(asp_cod, usr_id, "watalltrk");//権限をチェック	
		String dptcod = "";//department(group)コードをセットする。
		// String.valueOf turns a missing attribute into the text "null" rather than null.
		String stfnam = String.valueOf(session.getAttribute("stfnam"));
		dptcod = dradeTiaSes.getDptCltMag(asp_cod, stfnam);//getDptCltMag
		Vector usr_vector = null;

		// usr_vector alternates staff code and name; for managers it holds whatever getAllStfcod
		// returns.
		if (flag) {
			//権限'watalltrk'のログイン者：全ギアを照会可能
			usr_vector = new Vector(gesManSes.getAllStfcod(asp_cod));//全スッタッフを含む
		} else {
			//権限'watalltrk'が無い
			usr_vector = new Vector();
			if(!"".equals(dptcod)){
				//ログイン者にdepartment(group)を引き受けている場合：自分のgroup内の全ギアを照会可能
				StringTokenizer st=new StringTokenizer(dptcod,";");
				while (st.hasMoreTokens()) {
					String onedpt = st.nextToken();
					Document XMLDAT = null;
					XMLDAT = dradeTiaSes.getPrtStf(asp_cod,onedpt);
					Element docroot = XMLDAT.getRootElement();
					Iterator it=docroot.elementIterator("row");
					while(it.hasNext()){
						Element chroot=(Element)it.next();
						usr_vector.add(chroot.elementText("Stfnum"));
						usr_vector.add(chroot.elementText("Stfnam"));
					}
				}
			}else{
				//上記以外の場合：自分のギアのみ照会可能
				usr_vector.add((String)session.getAttribute("stfcod"));
				usr_vector.add((String)session.getAttribute("stfnam"));
			}
		}
		// The result is a two-item Vector: the manager flag as the string "true" or "false", then
		// the staff Vector.
		Vector vct = new Vector();
		vct.add(String.valueOf(flag));
		vct.add(usr_vector);
		return vct;
	}
	
	private static String tenantIDNull(String asp_cod){
		// Null or empty tenant codes fall back to "DBA".
		if(null == asp_cod || "".equals(asp_cod)){
			asp_cod = "DBA";
		}
		return asp_cod;
	}
	
	private static boolean isManagerForGiven(String asp_cod, String usr_id, String type) throws RemoteException{
		boolean flag = false;
		// The bean returns the users ('U') holding the given permission; the user counts as a
		// manager only if usr_id appears in that Vector.
		Vector v = (Vector) usrPrmSesEJB.getSubPrmGrpOrUsrDtl(asp_cod, type, new Character('U'));
		if(v.contains(usr_id)){
			flag = true;
		}
		return flag;
	}
}
