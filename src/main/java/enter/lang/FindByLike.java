/*
 * Runs raw SQL text and hands back the live ResultSet. The connection comes either from the pooled
 * manager's "usr" pool or from a DataSource found by JNDI name. The connection and statement of
 * the latest query are kept in fields, so closecon must be called after each query once the caller
 * has finished reading the results.
 */
package enter.lang;

import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class FindByLike {
    Connection    connection=null;
	Statement     statement =null;
	DBConnectionManager manager=null;
	public FindByLike(){
		manager=DBConnectionManager.getInstance();
	}
	public ResultSet query(String sql)throws Exception {
        connection=manager.getConnection("usr");
		statement=connection.createStatement();
        return statement.executeQuery(sql);
	}
	public void closecon() throws Exception{
		try{
			statement.close();
			connection.close();
		}catch (Exception ex) {
			throw new EJBException(ex.toString());
			}
		}
	public ResultSet entsysQuery(String ds, String sql)throws Exception {
	    DataSource entSys = null;
        try {
            Context ctx = new InitialContext();
            entSys = (DataSource)ctx.lookup(ds);
        } catch (Exception ex) {
            throw new EJBException(ex.toString());
        }
		// Overwrites the fields set by any earlier query, so closecon only closes the most recent
		// connection and statement.
		connection=entSys.getConnection();
		statement=connection.createStatement();
        return statement.executeQuery(sql);
	}
}
