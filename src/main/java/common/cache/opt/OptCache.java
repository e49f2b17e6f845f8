/*
 * Base for the option caches. It loads one tenant's option data from the database and an EJB, then
 * passes it to subclasses through hooks called in a fixed order: hookMethod for each option,
 * hookFinished once per user, and finished once per tenant. The "admin" user receives the defaults
 * taken from ts_opt. Other users receive their overrides from ts_optusrset. Subclasses build their
 * stores from these calls and answer getVal and notifyOptVal from them.
 */
package common.cache.opt;

import common.cache.BaseCache;
import common.db.DBConnectionManager;
import common.utils.ServiceCache;
import common.utils.Utils;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * <p>Title: 人员属性缓存解析</p>
 *
 * <p>Description: 这里是一个抽象类，是对于子类接口的统一处理。</p>
 *
 * 流程：使用process调用generateAllConfigInfo方法初始化缓存，然后通过getVal获取人员的属性值，通过notifyOptVal更新属性值。
 */
public abstract class OptCache implements BaseCache<OptValDTO,String> {

    /**
     * @see common.cache.BaseCache#getVal(Object)
     * @param object OptValDTO
     * @return String
     */
    public abstract String getVal(OptValDTO object);

    /**
     * @see common.cache.BaseCache#notifyOptVal(Object)
     * @param object OptValDTO
     */
    public abstract void notifyOptVal(OptValDTO object);

    /**
     * This is the only public way to load a tenant, and it runs synchronously on the caller's
     * thread.
     */
    public void process(String tenantID) {
        generateAllConfigInfo(tenantID);
    }

    /**
     * hook method:一次项属性值的设置
     * @param usr_id String
     * @param optId String
     * @param optVal String
     */
    protected abstract void hookMethod(final String usr_id, final String optId,
                                       final String optVal);

    /**
     * generateAllConfigInfo
     * 这个方法包括:
     * 1、配置表数据的使用；
     * 2、人员表数据的使用；
     * 3、人员的属性值表数据的使用。
     */
    private void generateAllConfigInfo(String tenantID) {
        DBConnectionManager manager = DBConnectionManager.getInstance();
        Connection connection = null;
        PreparedStatement cs = null;
        ResultSet rs = null;
        String sql = "";
        try {
            // The tenant id selects both the pooled connection and the schema prefix of each table
            // name.
            connection = manager.getConnection("enter", tenantID);
            sql = "select * from " + tenantID + ".ts_opt";
            cs = connection.prepareStatement(sql);
            rs = cs.executeQuery();
            //所有人默认的配置信息
            String curVal = null;
            String dftVal = null;
            // Each ts_opt row becomes a default, stored under the user "admin".
            while (rs.next()) {
                curVal = rs.getString("c_curval");
                dftVal = Utils.nullToSpace(rs.getString("c_dft"));
                // The value is the trimmed c_curval when present, otherwise c_dft; for example,
                // c_curval null and c_dft "5" give "5", and c_curval " 3 " gives "3".
                hookMethod("admin", Utils.nullToSpace(rs.getString("c_id")), //admin是默认的ID
                           curVal == null ? dftVal : curVal.trim());
            }
            rs.close();
            cs.close();
            //默认配置处理完毕，进行新的hook method!
            hookFinished("admin");

            //通过用户ID获得人员列表的信息
            ServiceCache service = ServiceCache.getInstance();
            // The user list comes from a remote session bean looked up through ServiceCache, not
            // from this connection.
            OptSesEJBHome optHome = (OptSesEJBHome)service.getEJBHome(
                    OptSesEJB.class, OptSesEJBHome.class);
            OptSesEJB optSesEJB = optHome.create();
            // Each element's toString is used as the user id for the override query.
            Vector vector = optSesEJB.getAllUsrID(tenantID);
            int i = 0, j = vector.size();
            while (i < j) {
                String usr_id = Utils.nullToSpace(vector.get(i).toString());

                sql =
                        "select * from " + tenantID +
                        ".ts_optusrset where c_usr_id = ? ";
                // A new statement is prepared for each user and closed below, before the next
                // user's query.
                cs = connection.prepareStatement(sql);
                cs.setString(1, usr_id);
                rs = cs.executeQuery();
                //配置的信息
                String tmpOptId = null;
                String tmpVal = null;
                // Each row is one override, c_opt_id to c_optset, reported for this user.
                while (rs.next()) {
                    tmpOptId = Utils.nullToSpace(rs.getString("c_opt_id"));
                    tmpVal = Utils.nullToSpace(rs.getString("c_optset"));
                    hookMethod(usr_id, tmpOptId, tmpVal);
                }
                rs.close();
                cs.close();
                //已经处理完毕，进行新的hook method!
                hookFinished(usr_id);
                i = i + 2;
            }
            // Reached only when every query succeeds; after an exception, the hooks already called
            // stay buffered in the subclass and nothing is published.
            finished(tenantID);
        } catch (SQLException e) {
            // Walks the chain of SQLExceptions and prints every Throwable that each one's iterator
            // yields.
            SQLException sqlex = e;
            do {
                for (Iterator iter = sqlex.iterator();
                     iter.hasNext();
                        ) {
                    Throwable t = (Throwable)iter.next();
                    System.out.println("    Cause:" + t);
                }
                sqlex = sqlex.getNextException();
            } while (sqlex != null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the last result set and statement and returns the connection to the manager;
            // any error during cleanup is ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (cs != null) {
                    cs.close();
                }
                manager.freeConnection(connection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * hook method:一次人员处理完毕
     * @param usr_id String
     */
    protected abstract void hookFinished(final String usr_id);

    /**
     * hook method:全部人员以及配置的处理完毕
     */
    protected abstract void finished(final String tenantID);

    private void generateAllConfigInfoMock(String tenantID) {
        //所有人默认的配置信息
        String curVal = "3.1415";
        String dftVal = "3.1416677";
        hookMethod(tenantID + "admin", Utils.nullToSpace("1"),
                   curVal == null ? dftVal : curVal.trim());
        hookFinished(tenantID + "admin");

        //通过用户ID获得人员列表的信息
        Vector vector = new Vector();
        vector.add("testusra" + tenantID);
        vector.add("testusra" + tenantID);
        vector.add("testusrb" + tenantID);
        vector.add("testusrb" + tenantID);
        int j = vector.size();
        for (int i = 0; i < j; i = i + 2) {
            String usr_id = Utils.nullToSpace(vector.get(i).toString());
            //配置的信息
            String tmpOptId = null;
            String tmpVal = null;
            tmpOptId = Utils.nullToSpace(tenantID + "4,151" +
                                         System.currentTimeMillis() + i);
            tmpVal = Utils.nullToSpace(tenantID + "4.979" + i);
            hookMethod(usr_id, tmpOptId, tmpVal);
            hookFinished(usr_id);
        }
        finished(tenantID);
    }
}
