/*
 * Static lookup helpers over JDBC. Every method borrows a connection from the shared
 * DBConnectionManager, runs one parameterized query, and in finally closes the statement and frees
 * the connection. The pool is "enterentsoft" with an empty tenant for the central tables, or
 * "enter" with the tenant ID for tenant tables. Errors are printed to stderr and become false,
 * null or "" depending on the method.
 */
package common;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;

import taldedex.EntSys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p>Description: 应用中心接口</p>
 */


public class  TheAppIDVerifier {

  /**
   * Fetched once when the class loads and used by every method.
   */
  static DBConnectionManager manager = DBConnectionManager.getInstance();

  //应用ID验证
  public static boolean isAppIder( String tenantID,Object appId) {
    // Returned only when appId is null or after an SQLException; a found or missing row returns
    // directly from the try.
    boolean fla = false; // false 此appId不存在  true 此appId存在
    Connection cnn = null;
    PreparedStatement pst = null;
    String sql1 = null;
    try {
      // Returns before any connection is borrowed, so finally has nothing to close or free.
      if (appId == null)
        return fla;
      // Online mode reads ts_app from the central pool; otherwise the tenant's own pool is used.
      if(EntSys.getSysOnline())
          cnn = manager.getConnection("enterentsoft","");
      else
          cnn = manager.getConnection("enter",tenantID);
      sql1 = "select * from ts_app where c_appid = ? ";
      pst = cnn.prepareStatement(sql1);
      // A non-String appId throws ClassCastException, which is not caught here and reaches the
      // caller after finally frees the connection.
      pst.setString(1, (String) appId);
      //执行SQL语句返回结果
      ResultSet resultSet = pst.executeQuery();
            // Only existence counts; any matching row gives true.
            if (resultSet.next())
                return true;
            else
                return false;
      }catch (SQLException e) {
                System.err.println("TheAppIDVerifier.isAppIder() AppID异常");
                System.err.println("TheAppIDVerifier.isAppIder()." +
                                   e.getMessage());
            } finally {
                if (pst != null) {
                    try {
                        pst.close();
                    } catch (SQLException e) {}
                }
                if (cnn != null)
                    manager.freeConnection(cnn);
            }
            return fla;
        }

        //根据客户代码取得对应的公司ID
        public static String getCorpIdByAspCod(String tenantID) {
            Connection cnn = null;
            PreparedStatement pst = null;
            String sql1 = null;
            try {
                // An empty code returns null without a query; a null code is not caught by this
                // check.
                if("".equals(tenantID))
                    return null;
                // Always the central pool, whatever the online mode.
                cnn = manager.getConnection("enterentsoft","");
                sql1 = "select * from ts_asp where c_aspcod = ? ";
                pst = cnn.prepareStatement(sql1);
                pst.setString(1, tenantID);
                //执行SQL语句返回结果
                ResultSet resultSet = pst.executeQuery();
                // Returns c_id of the first matching row; no match or an SQLException gives null.
                if (resultSet.next())
                   return resultSet.getString("c_id");
                else
                   return null;
            } catch (SQLException e) {

                System.err.println(
                    "TheAppIDVerifier.getCorpIdByAspCod()." + e.getMessage());
                return null;
            } finally {
                if (pst != null) {
                    try {
                        pst.close();
                    } catch (SQLException e) {}
                }
                if (cnn != null)
                    manager.freeConnection(cnn);
            }

        }



        //ECP 账号验证  一  若返回值为null 即失败
        public static String usrIDECPAcctTrans(String tenantID,String ecpAcct) {
            Connection cnn = null;
            PreparedStatement pst = null;
            String sql1 = null;
            try {
                // Always the tenant's own pool.
                cnn = manager.getConnection("enter",tenantID);
                sql1 = "select c_id from ts_usrECP where c_ecpid = ? ";
                pst = cnn.prepareStatement(sql1);
                pst.setString(1, ecpAcct);
                //执行SQL语句返回结果
                ResultSet resultSet = pst.executeQuery();
                // The first matching row's c_id; null means no such ECP account or a query error.
                if (resultSet.next())
                    return resultSet.getString("c_id");
                else
                    return null;
            } catch (SQLException e) {

                System.err.println(
                    "TheAppIDVerifier.usrIDECPAcctTrans()." + e.getMessage());
                return null;
            } finally {
                if (pst != null) {
                    try {
                        pst.close();
                    } catch (SQLException e) {}
                }
                if (cnn != null)
                    manager.freeConnection(cnn);
            }

        }

        //ECP 账号验证   二   传入 MD5后账号在库中验证  返回库中正确的未经MD5加密的账号
        public static String MD5Match(String tenantID,String md5_usr_id) {

            Connection cnn = null;
            PreparedStatement pst = null;
            try {
                cnn = manager.getConnection("enter",tenantID);
                String sql = "select c_ecpid from ts_usrECP where c_idmd5 = ? ";
                pst = cnn.prepareStatement(sql);
                // String.valueOf turns a null argument into the text "null", so the query then
                // searches for that literal.
                pst.setString(1, String.valueOf(md5_usr_id));
                //执行SQL语句返回结果
                ResultSet resultSet = pst.executeQuery();
                // No row, a null column, or any exception all return "", so callers cannot tell
                // them apart.
                if (resultSet.next()) {
                    String ecpId = resultSet.getString(1);
                    return ecpId == null ? "" : ecpId;
                }
                return "";
            } catch (Exception e) {
                System.err.println(
                    "TheAppIDVerifier.MD5Match()." + e.getMessage());
                return "";
            } finally {
                if (pst != null) {
                    try {
                        pst.close();
                    } catch (SQLException e) {}
                }
                if (cnn != null)
                    manager.freeConnection(cnn);
            }
        }
  	
    /**
     * Returns c_key and c_appwebadd joined by ";", for example "abc;/app"; a null column is
     * appended as the text "null".
     */
    public static String getAppInfo(String tenantID,String appId) {

        Connection cnn = null;
        PreparedStatement pst = null;
        String sql1 = null,info = "";
        ResultSet resultSet=null;
        try {
            // A null appId skips the query and returns "", as does a missing row or an
            // SQLException.
            if (appId != null){
                if(EntSys.getSysOnline())
                    cnn = manager.getConnection("enterentsoft","");
                else
                    cnn = manager.getConnection("enter",tenantID);
                sql1 = "select c_key,c_appwebadd from ts_app where c_appid = ? ";
                pst = cnn.prepareStatement(sql1);
                pst.setString(1, appId);
                //执行SQL语句返回结果
                resultSet = pst.executeQuery();
                if (resultSet.next()) {
                    info += resultSet.getString(1)+";";
                    info += resultSet.getString(2);
                }
            }
          }catch (SQLException e) {
                    System.err.println("TheAppIDVerifier.getAppInfo() AppID异常");
                    System.err.println("TheAppIDVerifier.getAppInfo()." +
                                    e.getMessage());
            } finally {
                // The result set is closed here before the statement and the connection are
                // released.
                if(resultSet!=null) {
                    try {resultSet.close();} catch(SQLException se){}
                }
                if (pst != null) {
                    try {
                        pst.close();
                    } catch (SQLException e) {}
                }
                if (cnn != null)
                    manager.freeConnection(cnn);
            }
            return info;
    }


}
