/*
 * Caches the rows of ts_authentication in memory, keyed by the trimmed c_urlkey. Before reading,
 * it gives the entersoft-sid row a fresh NEWID() value. The lookup and update methods ignore their
 * tenantID argument and act on one map.
 */
package common.cache.urlfilter;

import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UrlFilterLoad {

	/**
	 * The map is static, so creating another UrlFilterLoad replaces the contents that every
	 * instance shares.
	 */
	private static Map<String, UrlFilterDTO> urlCache;
	
	static final DBConnectionManager manager=DBConnectionManager.getInstance();
	
	public UrlFilterLoad(){
		urlCache = new HashMap<String, UrlFilterDTO>();
	}	
	
	
	/**
	 * Runs the update first so that the select reads the newly generated entersoft-sid parameter.
	 * Each row overwrites any earlier entry that has the same trimmed key.
	 */
	void loadUrlFilterData() {
		Connection conn = null;
		PreparedStatement pst = null;
		PreparedStatement updatePst=null;
		ResultSet rst = null;
		
		String sql = "";
		try {
			conn = manager.getConnection("enter","");

				sql = "update ts_authentication set c_parameter=NEWID()  where c_urlkey='entersoft-sid'";
				updatePst = conn.prepareStatement(sql);
				updatePst.executeUpdate();
				
				sql = "select c_urlkey,c_parameter from ts_authentication";
	
				
				pst = conn.prepareStatement(sql);
				rst = pst.executeQuery();
						UrlFilterDTO dto=null;
				while (rst.next()) {
					    dto = new UrlFilterDTO();
						dto.setUrlkey(rst.getString("c_urlkey"));
						dto.setParameter(rst.getString("c_parameter"));
						// The map key is trimmed but the DTO keeps the untrimmed c_urlkey. For
						// example, "abc " is stored under "abc".
						urlCache.put(rst.getString("c_urlkey").trim(), dto);
					}

		} catch (SQLException e) {
			// After an SQLException, only the message is printed. Rows read before the failure
			// stay in the cache.
			System.err.println( "UrlFilterLoad.loadUrlFilterData()." + e.getMessage());
		} finally {
			try {
				if (updatePst != null)
					updatePst.close();
				if (rst != null)
					rst.close();
				if (pst != null)
					pst.close();
				if (conn != null)
					manager.freeConnection(conn);
			} catch (SQLException ex) {

			}
		}
	}

	/**
	 * Keys must match the trimmed database value exactly.
	 */
	public synchronized boolean isExistUrl(String tenantID, String url) {
		return urlCache.containsKey(url);
	}

	public synchronized void removeUrl(String tenantID, String url) {
		urlCache.remove(url);
	}

	public synchronized void addUrlFilter(String tenantID, String url,
			UrlFilterDTO dto) {
		urlCache.put(url, dto);
	}

	public synchronized UrlFilterDTO getUrlFilter(String tenantID, String url) {
		return urlCache.get(url);
	}
	
}
