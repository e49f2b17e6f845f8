/*
 * Loads every option value of one tenant into a nested map: tenant ID, then "admin" or a user ID,
 * then option ID, then value. process reads the system rows of the tenant's ts_opt table under
 * "admin". It then calls processUsrOpt, which gets user IDs from the OptSesEJB session bean and
 * reads each user's rows from ts_optusrset. The merged map is stored under the tenant ID and
 * exposed by getResult. Both methods borrow connections from the shared DBConnectionManager.
 */
package common.opt;

import common.db.DBConnectionManager;
import common.utils.ServiceCache;
import common.utils.Utils;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * this class is to get the OptVal of All users and sys.
 */

public class OptValList {

    //constructor
    public OptValList(String tenantId) {
		tenantID = tenantId;
		optVal = new HashMap();
	}

    /**
     * The no-argument form targets tenant "DBA".
     */
    public OptValList() {
		this("DBA");
	}

    public void process()  {
        String sql = null;
        Connection connection = null;
        Statement cs = null;
        ResultSet  rs = null;
        Map  sysValPair = new HashMap();
        try {
			connection = manager.getConnection("enter", tenantID );
            sql =new StringBuilder().append("select * from ").append(tenantID).append(".ts_opt").toString();
            cs = connection.createStatement();
            rs = cs.executeQuery(sql);
            //init admin system Opt
            while (rs.next()) {
              String curVal = rs.getString("c_curval");
              String dftVal = Utils.nullToSpace(rs.getString("c_dft"));
              // An option maps to its trimmed c_curval, or to the default when c_curval is null.
              // For example, c_curval null and c_dft "Y" gives "Y".
              sysValPair.put(Utils.nullToSpace(rs.getString("c_id")),(curVal==null)?Utils.nullToSpace(dftVal):curVal.trim());
            }//while
            Map  sysOpt = new HashMap();
            sysOpt.put("admin",sysValPair);
            //init all users Opt
            sysOpt.putAll(processUsrOpt());
            // Reached only when both reads succeed, so a failure leaves optVal without this
            // tenant.
            optVal.put(tenantID,sysOpt);
        } catch (Exception e){
            System.err.println(new StringBuilder().append("OptValList.process().").append(sql).toString());
		} finally {
			try {
                if ( rs != null )
                   rs.close();
                if ( cs != null )
                   cs.close();
                if ( connection != null ) 
			       manager.freeConnection("enter"+tenantID,connection);
		    } catch (Exception e) {
                // Only a failure while closing is rethrown, as EJBException.
                throw new EJBException(e.getMessage());
			}
        }
    }

	private Map<String, Map<String, String>> processUsrOpt() throws Exception {
		Map usrOptMap = new HashMap();
		//access EJB to get User ID
        ServiceCache service = ServiceCache.getInstance();
		OptSesEJBHome optSesEJBHome = (OptSesEJBHome)service.getEJBHome(OptSesEJB.class,OptSesEJBHome.class);
		OptSesEJB  optSesEJB = optSesEJBHome.create();
		//access EJB to get User ID
		Vector vector = optSesEJB.getAllUsrID(tenantID);

        //access  database to get every user's different opt
 		Connection connection = null;
		String sql = "";
		try {
			connection = manager.getConnection("enter", tenantID );
			int j = vector.size();
			// Only every second entry is read as a user ID. For a vector of size 5, i takes 0, 2
			// and 4.
			for(int i=0; i < j; i+=2) {
                Map  usrSetPair = new HashMap();
                sql = new StringBuilder().append("select * from ").append(tenantID).append(".ts_optusrset where c_usr_id = '").append(Utils.nullToSpace(vector.get(i).toString())).append("' ").toString();
                Statement cs = connection.createStatement();
                ResultSet rs = cs.executeQuery(sql);
                String tmpOptId = null;
                String tmpVal = null;
                while(rs.next()) {
                    tmpOptId = Utils.nullToSpace(rs.getString("c_opt_id"));
                    tmpVal = Utils.nullToSpace(rs.getString("c_optset"));
                    usrSetPair.put(tmpOptId, tmpVal);
                } //while
                // Each user's statement and result set are closed before the next user, while one
                // connection serves the whole loop.
                rs.close();
                cs.close();
                usrOptMap.put(Utils.nullToSpace(vector.get(i).toString()),usrSetPair);
            } //for
            return usrOptMap;
		} catch(Exception ex) {
            System.err.println(new StringBuilder().append("OptValList.processUsrOpt().").append(sql).toString());
			// Rethrown as EJBException, which process catches and logs.
			throw new EJBException(ex.getMessage());
	    } //catch
		finally {
			try {
				if ( connection != null )
				      manager.freeConnection("enter"+tenantID, connection);
			} catch(Exception e){}
	    } //finally
	}

	public Map<String,Map<String,Map<String,String>>> getResult(){
		return optVal ;
	}

    final String tenantID;
    /**
     * Empty until process succeeds.
     */
    final Map<String,Map<String,Map<String,String>>>  optVal ;
    static final DBConnectionManager  manager = DBConnectionManager.getInstance();

	}
