/*
 * Reads, for one tenant, the message ids already known for each mail address plus two extra id
 * lists, each through its own pooled connection. getUIDList gathers them into one map: each
 * address from ts_mailparam maps to its ids from ts_mail, and the keys INFORMAL_MAIL and SEND_MAIL
 * hold failed-receive uids and sent message ids. In online mode table names take the tenant id as
 * schema prefix, and otherwise DBA. Query errors are printed, and the list gathered so far is
 * returned.
 */
package common.mail;

import common.db.DBConnectionManager;
import common.opt.OptValCache;
import common.utils.Utils;

import taldedex.EntSys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class UIDLoad {
	public UIDLoad(){}

	public HashMap getUIDList(String tenantID){
		HashMap hm = new HashMap();
		Vector vctMailAdd = this.getMailAddList(tenantID);
		for(int i = 0; i < vctMailAdd.size(); i ++){
			String mailAdd = (String)vctMailAdd.get(i);
			Vector vctUIDs = this.getUIDs(mailAdd,tenantID);
			hm.put(mailAdd, vctUIDs);
		}
		
		// These fixed keys share the map with the address keys, so an address equal to either
		// would be replaced.
		hm.put("INFORMAL_MAIL", this.getRejectRecMail(tenantID));
		hm.put("SEND_MAIL", this.getSendMail(tenantID));
									
		return hm;
	}

	private Vector getMailAddList(String tenantID){
		Vector vct = new Vector();
		
		Connection conSys = null;
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		DBConnectionManager manager = DBConnectionManager.getInstance();
		conSys = manager.getConnection("enter",tenantID);
		
		try{
			st = conSys.createStatement();
			if(EntSys.getSysOnline()){
				sql = "select c_mailadd from "+tenantID+".ts_mailparam";					
			}else{
				sql = "select c_mailadd from DBA.ts_mailparam";
			}
			rs = st.executeQuery(sql);
			String mailadd;
			// Addresses are added as they are read, with nulls kept and duplicates not removed.
			while(rs.next()){
				mailadd = rs.getString("c_mailadd");
				vct.add(mailadd);
			}
		}catch(SQLException se){
			System.err.println("getMailAddList:"+se.getMessage());
		}finally{
			try{
				rs.close();
				st.close();
				conSys.close();
			}catch(Exception e){}
		}
		return vct;
	}
	/**
	*取接收失败邮件的UID列表
	*/
	private Vector getRejectRecMail(String tenantID){
		Vector rejectMail=new Vector();		
		String sql = "";
		ResultSet rs3 = null;
		Statement st3 = null;
		Connection conSys = null;
		DBConnectionManager manager = DBConnectionManager.getInstance();
		
		try {
			conSys = manager.getConnection("enter",tenantID);
			st3 = conSys.createStatement();
			if(EntSys.getSysOnline()){
				sql = "SELECT c_uid FROM " + tenantID + ".ts_mailfailuid ";
			}else{
				sql = "SELECT c_uid FROM DBA.ts_mailfailuid ";
			}
			rs3 = st3.executeQuery(sql);
			while(rs3.next()){
				rejectMail.add(Utils.nullToSpace(rs3.getString("c_uid")));
			}
		} catch(Exception e) {
		    System.err.println("UIDLoad.getRejectMail()."+e.getMessage());
		}finally{
			try{
				if(rs3!=null){
					rs3.close();
				}
				if(st3!=null){
					st3.close();
				}
				// This method and getSendMail return the connection with freeConnection, whereas
				// the others call close on it.
				manager.freeConnection(conSys);
			}catch(SQLException se){}
		}
		return rejectMail;
	}	
	/**
	*查看发送邮件
	*/
	private Vector getSendMail(String tenantID){
		Vector sendMail=new Vector();		
		String sql = "";
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection conSys = null;
		DBConnectionManager manager = DBConnectionManager.getInstance();
		
		try {
			conSys = manager.getConnection("enter",tenantID);
			OptValCache optVal = OptValCache.getInstance();		
			String replicationMailFlg = optVal.getOptVal(tenantID,"admin","REPLICATIONGMAILFLG");
			String replicationMailParam = optVal.getOptVal(tenantID,"admin","REPLICATIONGMAILPARAM");
			// The query runs only when the flag is Y and the param splits into exactly eight
			// semicolon-separated parts, the first of which is the replication address. For
			// example, a;b;c;d;e;f;g;h gives address a, while a;b;c gives an empty list.
			// String.split drops trailing empty parts, so a value ending in empty fields counts
			// fewer than eight.
			String[] rmp = replicationMailParam.split(";");					
			if(rmp.length==8&&replicationMailFlg.equals("Y")){
				String repmailadd=rmp[0];
				// This table is always read from DBA, even in online mode.
				sql = "SELECT c_msgid FROM DBA.ts_sendmailid "
					  +"where c_repmailadd=? ";
				st = conSys.prepareStatement(sql);
				st.setString(1, repmailadd);
				rs = st.executeQuery();
				while(rs.next()){
					sendMail.add(Utils.nullToSpace(rs.getString("c_msgid")));
				}					
			}
		} catch(Exception e) {
		    System.err.println("UIDLoad.getSendMail()."+e.getMessage());
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(st!=null){
					st.close();
				}
				manager.freeConnection(conSys);
			}catch(SQLException se){}
		}
		return sendMail;
	}	
	private Vector getUIDs(String mailAdd,String tenantID){
		Vector vct = new Vector();
		
		Connection con = null;
		PreparedStatement st=null;
		ResultSet rs=null;
		String sql=null;
		
		DBConnectionManager manager = DBConnectionManager.getInstance();
		con = manager.getConnection("enter",tenantID);		
		try{
			if(EntSys.getSysOnline()){
				// Excludes empty ids, the literal msg-id, and rows whose c_cacheflag is 1; isnull
				// treats a null flag as empty, so those rows stay in.
				sql="select distinct c_msg_id from "+tenantID+".ts_mail where c_mailadd=?"
						+ " and c_msg_id<>'' and c_msg_id<>'msg-id'"
						+ " and isnull(c_cacheflag,'')<>'1'";
			}else{
				sql="select distinct c_msg_id from DBA.ts_mail where c_mailadd=?"
						+ " and c_msg_id<>'' and c_msg_id<>'msg-id'"
						+ " and isnull(c_cacheflag,'')<>'1'";
			}
			st=con.prepareStatement(sql);
			st.setString(1, mailAdd);
			rs = st.executeQuery();			
			while(rs.next()){
				String msgid = Utils.nullToSpace(rs.getString("c_msg_id"));
				vct.add(msgid);
			}			
		}catch(SQLException se){
			System.err.println("getUIDs:"+se.getMessage());
		}finally{
			try{
				rs.close();
				st.close();
				con.close();
			}catch(Exception e){}		
		}
		return vct;
	}
}
