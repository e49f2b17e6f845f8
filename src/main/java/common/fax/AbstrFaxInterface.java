/*
 * Checks whether a fax number belongs to a known record, and declares the send, receive and query
 * operations that concrete fax handlers must supply. isGesFax opens one DBManipulation1 connection
 * for the tenant. It then queries two tables in turn, tba_gescod and tba_gesconman, and returns on
 * the first row found. The connection is closed in the finally block whatever the outcome.
 */
package common.fax;

import common.db.DBManipulation1;
import common.utils.Utils;

import taldedex.EntSys;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstrFaxInterface {
    abstract void sendFax(String s_tenantid, String nFaxChannel, String filepath, java.sql.Timestamp SendTime,
                          String c_id, String c_name, String TelNumberDes, String strMsgDes, String filename);

    abstract void receiveFax(String s_tenantid, String nFaxChannel, String filepath);

    public abstract void querySingleFax(String s_tenantid, String nFaxChannel, String filepath, String TelNumberSrc,
                                        String strMsgSrc, String strMsgID);

    /**
     * Returns true if strFax1 equals c_tratel or appears inside c_ex5 in tba_gescod, or equals
     * c_confax in tba_gesconman. Any exception yields false.
     */
    protected boolean isGesFax(String s_tenantid, String strFax1) {
        DBManipulation1 dbm = null;
        ArrayList al_Tmp = new ArrayList();
        // When the system is offline and no tenant is given, the "DBA" tenant is used.
        if (!EntSys.getSysOnline() && (s_tenantid == null || s_tenantid.equals(""))) {
            s_tenantid = "DBA";
        }

        try {
            dbm = new DBManipulation1("usr", s_tenantid);
            String strSql = "select * from tba_gescod as cc where cc.c_tratel='" +
                            common.utils.Utils.pasteStr(strFax1) + "' or cc.c_ex5 like '%" +
                            common.utils.Utils.pasteStr(strFax1) + "%'";
            al_Tmp = dbm.execSQL(strSql, 36);
            // The loop body returns at once, so it only tests whether any row came back.
            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {
                return true;
            }
            strSql = "select * from tba_gesconman as cc where cc.c_confax='" +
                     common.utils.Utils.pasteStr(strFax1) + "'";
            al_Tmp = dbm.execSQL(strSql, 29);
            for (Iterator itr = al_Tmp.iterator(); itr.hasNext(); ) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                dbm.disConnect();
            } catch (Exception ex) {}
        }
        return false;
    }
}
