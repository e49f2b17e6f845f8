/*
 * Keeps an in-memory set of fax message IDs already received, so callers can skip duplicates. The
 * static block runs once, when the class is initialized. It looks up OptSesEJB to read the FaxUser
 * option and loads every non-empty c_msg_id from ts_fax rows in folder '接收传真'. The list is stored
 * under that FaxUser value. Both instance methods hold the shared ReentrantLock while they read or
 * change the map.
 */
package common.fax;

import common.db.DBConnectionManager;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class UIDForFax {
    //缓存从ts_fax表获取的uid
    private static Map<String, ArrayList> cacheUID = new HashMap<String, ArrayList>();
    private static UIDForFax uidfax = new UIDForFax();
    private static String faxUser = "";
    private static DBConnectionManager manager = DBConnectionManager.getInstance();
    private static ReentrantLock lock = new ReentrantLock();

    static {
        // Pooled connection, returned to the manager in finally even when the lookup fails.
        Connection conn = manager.getConnection();
        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("OptSesEJB");
            OptSesEJBHome optSesEJBHome = (OptSesEJBHome) PortableRemoteObject
                                          .narrow(objref, OptSesEJBHome.class);
            OptSesEJB optSesEJB = optSesEJBHome.create();

            faxUser = optSesEJB.getOptVal("", "FaxUser");

            PreparedStatement pst = conn
                                    .prepareStatement("select c_msg_id from ts_fax where c_folder='接收传真' and c_msg_id is not null and c_msg_id<>'' ");
            ResultSet result = pst.executeQuery();
            ArrayList<String> list = new ArrayList<String>();
            while (result.next()) {
                list.add(result.getString("c_msg_id"));
            }
            // If any earlier step throws, no key is stored. isReceived then always returns false
            // and addAbsentUID does nothing.
            cacheUID.put(faxUser, list);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                manager.freeConnection(conn);
            }
        }
    }

    public static UIDForFax getSingleton() {
        return uidfax;
    }

    /**
     * Returns true only when faxAdd is a cached key and its list already holds uid.
     */
    public boolean isReceived(String faxAdd, String uid) {
        try {
            lock.lock();
            if (!cacheUID.containsKey(faxAdd)) {
                return false;
            }
            return cacheUID.get(faxAdd).contains(uid);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Appends uid only under an existing key and only if it is not already present. An unknown
     * faxAdd is ignored, not added.
     */
    public void addAbsentUID(String faxAdd, String uid) {
        try {
            lock.lock();
            if (cacheUID.containsKey(faxAdd)) {
                if (!cacheUID.get(faxAdd).contains(uid)) {
                    cacheUID.get(faxAdd).add(uid);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
