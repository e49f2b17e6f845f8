/*
 * Loads history-database settings from two tables over a pooled connection into three static maps,
 * so every HisLoad instance reads the same data. The constructor replaces all three maps with
 * empty ones, so creating an instance clears what earlier ones loaded. initHisDBCache and
 * initHmRealTab then fill the maps, and they must run before the getters return anything.
 */
package common.history;

import common.db.DBConnectionManager;
import common.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 装载历史数据类.
 *
 */
public class HisLoad {
	
	/** 缓存历史数据库连接串的id,conpool. */
	private static Map<String, String> hisDBCache;
	/** 缓存历史数据库的数据. */
	private static Map<String, ArrayList> hisDBAllCache;
	/** 缓存ID,实时表,重命名表. */
	private static Map<String, HashMap<String, String>> realTabCache;
    /**数据库连接管理器. */
	static final DBConnectionManager manager = DBConnectionManager.getInstance(); 
	
	/**
	 * 比较简单,只是new几个MAP.
	 */
	public HisLoad() {
		HisLoad.hisDBCache = new HashMap<String, String>();
		HisLoad.hisDBAllCache = new HashMap<String, ArrayList>();
		HisLoad.realTabCache = new HashMap<String, HashMap<String, String>>();
	}
	
	/**
	 * 将历史数据连接池放入内存.
	 */
	void initHisDBCache() {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		con = HisLoad.manager.getConnection("enter","");
		
		try {						
			ArrayList<ArrayList<String>> al = new ArrayList<ArrayList<String>>();
			st = con.createStatement();
			// Rows come newest c_date first, so allData keeps that order; if a c_id appears twice,
			// hisDBCache keeps the conpool of the later, older row, while allData keeps both
			// entries.
			sql = "select c_id,c_name,c_hisconpool,c_date from ts_historydb "
					+ "where c_valid = 'Y' order by c_date desc";
			rs = st.executeQuery(sql);
			while(rs.next()) {
				// Each allData entry is a two-element list, with the id at index 0 and the name at
				// index 1; the pool goes only to hisDBCache.
				ArrayList<String> al_tmp = new ArrayList<String>();
				String c_id = Utils.nullToSpace(rs.getString("c_id"));
				String c_name = Utils.nullToSpace(rs.getString("c_name"));
				String c_hisconpool = Utils.nullToSpace(rs.getString("c_hisconpool")).trim();
				String c_date = Utils.nullToSpace(rs.getString("c_date"));
				al_tmp.add(c_id);
				al_tmp.add(c_name);	
				al.add(al_tmp);
				al_tmp = null;
				HisLoad.hisDBCache.put(c_id, c_hisconpool);				
			}	
			// Runs only if the whole result set is read; after an SQLException allData stays
			// absent and getAllHisDb returns null, though ids read before the failure remain in
			// hisDBCache.
			HisLoad.hisDBAllCache.put("allData", al);
		} catch(SQLException se) {
			System.err.println("HisLoad-->initHisDBCache-->error:sql=" + sql);
		} finally {
			try {
				rs.close();
				st.close();
				con.close();
			} catch (Exception e) {}					
		}
	}
	
	/**
	 * 将历史数据表放到内存.
	 */
	void initHmRealTab() {
		HashMap<String, String> hm = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		PreparedStatement st2 = null;
		ResultSet rs2 = null;
		String sql = null;
		String sql2 = null;
		
		con = HisLoad.manager.getConnection("enter","");		
		try {						
			st = con.createStatement();

			//id列表			
			sql = "select DISTINCT c_id from ts_historytable ";
			rs = st.executeQuery(sql);
			while(rs.next()) {
				hm = new HashMap<String, String>();
				String c_id = Utils.nullToSpace(rs.getString("c_id"));
				
				sql2 = "select c_table,c_rename "
						+ "from ts_historytable "
						+ "where c_id=? ";	
				st2 = con.prepareStatement(sql2);
				st2.setString(1, c_id);
				rs2 = st2.executeQuery();
				while (rs2.next()) {
					String c_table = rs2.getString("c_table");
					// Non-null names are trimmed and null ones go through Utils.nullToSpace; if an
					// id lists the same table twice, the later row's rename wins.
					c_table = (c_table == null) ? Utils.nullToSpace(c_table) : c_table.trim();
					String c_rename = rs2.getString("c_rename");
					c_rename = (c_rename == null) ? Utils.nullToSpace(c_rename) : c_rename.trim();
					hm.put(c_table, c_rename);
				}
				
				HisLoad.realTabCache.put(c_id, hm);
				try {
					rs2.close();
					st2.close();
				} catch (Exception e) {}
			}	
		} catch(SQLException se) {
			System.err.println("HisLoad-->getRealTabByIdAndTab-->error: sql=" + sql);
		} finally {
			try {
				rs.close();
				st.close();
				con.close();
			} catch (Exception e) {}						
		}		
	}
	
	/**
	 * 根据ID取得历史数据库连接池.
	 * @param c_id ID
	 * @return 返回历史数据库连接池
	 */
	public String getHisDbById(String c_id) {
		return HisLoad.hisDBCache.get(c_id);
	}
	
	/**
	 * 根据ID和表取得该历史数据库中该表的重命名.
	 * @param c_id ID
	 * @param tab 表名称
	 * @return 返回实时表的重命名
	 */
	public String getRealTabByIdAndTab(String c_id, String tab) {
		// An unknown id returns null directly, while a known id with a missing table passes null
		// through Utils.nullToSpace.
		if (HisLoad.realTabCache.get(c_id) != null) {		
			return Utils.nullToSpace(HisLoad.realTabCache.get(c_id).get(tab));
		} else {
			return null;
		}
	}
	
	/**
	 * 返回所有历史数据库数据.
	 * @return 历史数据库数据
	 */
	public ArrayList getAllHisDb() {
		// Null until initHisDBCache reads its whole result or putDBAllCache is called.
		return HisLoad.hisDBAllCache.get("allData");
	}	
	
	/**
	 * 放入数据库编号和名称.
	 * @param al 数据库的编号和名称
	 */
	public void putDBAllCache(ArrayList<ArrayList<String>> al) {
		HisLoad.hisDBAllCache.put("allData", al);
	}
	
	/**
	 * 放入id,conpool.
	 * @param c_id ID
	 * @param c_hisconpool 历史数据库的连接池
	 */
	public void putDBCache(String c_id, String c_hisconpool) {				
		HisLoad.hisDBCache.put(c_id, c_hisconpool);
	}
		
	/**
	 * 放入c_id,c_table,c_rename.
	 * @param c_id ID
	 * @param tab 表名称
	 * @param realTab 实时表的重命名
	 */
	public void putRealTabCache(String c_id, String tab, String realTab) {		
		// Replaces the id's whole table map with a one-entry map, so renames loaded earlier for
		// other tables of that id are dropped.
		HashMap<String, String> map = new HashMap<String, String>();		
		map.put(tab, realTab);
		HisLoad.realTabCache.put(c_id, map);
	}
}
