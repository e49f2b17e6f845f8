/*
 * Links customer email addresses to system users when no mapping exists yet. It gathers (customer
 * number, email) pairs from tba_gescod and its left-joined tba_gesconman rows. For each pair it
 * asks entsp_tsmailusr_findusridbymail whether the address is already mapped. If not, it maps each
 * staff number in tba_usrges for that customer to a user ID and registers the address for every
 * user ID found. Two connections are used: dbm for plain SQL and conn for stored procedures. Both
 * are closed in finally.
 */
package common.fax;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.EJBException;

public class GesCodEmlUpd {

	DBConnectionManager manager = DBConnectionManager.getInstance();
	
	public void GesCodEmlUpdInfo() {
		DBManipulation1 dbm = null;
		Connection conn = null;
		ArrayList al_Tmp = null;
		ArrayList al_Tmp1 = null;
		ArrayList al_Tmp2 = null;
		// Flat list of alternating entries, customer number then email, read two at a time in the
		// second loop.
		Vector vct = new Vector();
		try {
			dbm = new DBManipulation1("usr");
			conn = manager.getConnection("enter");
			String strSql = "SELECT g.c_eml,g.c_gesothereml,c.c_eml,c.c_othereml,g.c_gesnum"
							+ " FROM  tba_gescod as g left join tba_gesconman as c "
							+ "  on g.c_gesnum =c.c_gesnum";

			al_Tmp = dbm.execSQL(strSql, 5);

			for (Iterator it = al_Tmp.iterator(); it.hasNext();) {
				al_Tmp2 = (ArrayList) it.next();
				String c_gesnum = "";
				// Null columns become empty strings so the equals checks below never meet null.
				if (al_Tmp2.get(4) == null) {
					c_gesnum = "";
				} else {
					c_gesnum = al_Tmp2.get(4).toString().trim();
				}

				 
				String ges_eml = "";
				if (al_Tmp2.get(0) == null) {
					ges_eml = "";
				} else {
					ges_eml = al_Tmp2.get(0).toString().trim();
				}
				// Each row can add up to four pairs, one per non-blank address column. Duplicates
				// across rows are kept, so the same address may be checked more than once.
				if(!ges_eml.equals("")){
					vct.add(c_gesnum);
					vct.add(ges_eml);
				}
 

				String ges_gesothereml = "";
				if (al_Tmp2.get(1) == null) {
					ges_gesothereml = "";
				} else {
					ges_gesothereml = al_Tmp2.get(1).toString().trim();
				}
				if(!ges_gesothereml.equals("")){
					vct.add(c_gesnum);
					vct.add(ges_gesothereml);
				}
 

				String con_eml = "";
				if (al_Tmp2.get(2) == null) {
					con_eml = "";
				} else {
					con_eml = al_Tmp2.get(2).toString().trim();
				}
				if(!con_eml.equals("")){
					vct.add(c_gesnum);
					vct.add(con_eml);
				}
 

				String con_othereml = "";
				if (al_Tmp2.get(3) == null) {
					con_othereml = "";
				} else {
					con_othereml = al_Tmp2.get(3).toString().trim();
				}
				if(!con_othereml.equals("")){
					vct.add(c_gesnum);
					vct.add(con_othereml);
				}
 
			}
		 
			
			String c_usrid = "";
			for (int i = 0; i < vct.size(); i += 2) {
	
				String gesnum = vct.get(i).toString().trim();
				String eml = vct.get(i + 1).toString().trim();
				//根据email找usrid
				CallableStatement csUsr = conn.prepareCall("{call DBA.entsp_tsmailusr_findusridbymail(?)}");
				csUsr.setString(1, eml);
				ResultSet rsUsr = csUsr.executeQuery();
				
				// Only addresses with no existing user mapping go on to the staff lookup.
				if (!rsUsr.next()) {//找不到则继续
					System.out.println("客户代码="+gesnum);
					System.out.println("客户eml地址="+eml);
					
					strSql = "select c_stfnum from tba_usrges where c_gesnum='" + gesnum + "'";
					al_Tmp1 = dbm.execSQL(strSql, 1);
					c_usrid = "";
					if (al_Tmp1.size() > 0) {
						// One addbymail call is made per staff row that resolves to a user ID. For
						// example, two such staff numbers register the same address twice, once
						// for each user.
						for (int j = 0; j < al_Tmp1.size(); j++) {
							CallableStatement cs = conn.prepareCall("{call DBA.entsp_tsusr_findUsridByStfid(?)}");
							cs.setString(1, ((ArrayList) al_Tmp1.get(j)).get(0).toString().trim());
							ResultSet rs = cs.executeQuery();
			 
							if (rs.next()) {
								c_usrid= rs.getString("c_id");
							} else {
								c_usrid = "";
							}
							cs.close();
							

							if(!c_usrid.equals("")){
								CallableStatement cs1 = conn.prepareCall("{call DBA.entsp_tsmailusr_addbymail(?,?,?)}");
								cs1.setString(1, eml);
								cs1.setString(2, "");
								cs1.setString(3, c_usrid);
								cs1.executeUpdate();
								cs1.close();
							}
							
						}

					} 
			 		 
				} 
				rsUsr.close();
				csUsr.close();
				
			}
			
			
		} catch (Exception ex) {
			// The first failure stops all remaining pairs and is rethrown with its message only.
			throw new javax.ejb.EJBException(ex.getMessage());
		} finally {
			try {
				dbm.disConnect();
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
				throw new javax.ejb.EJBException(ex.getMessage());
			}

		}
	}

	public static void main(String[] args) {

	

	}

}
