/*
 * Produces the next mail number for a tenant. It reads the stored counter for type MailId from the
 * tenant's ts_codingrule table, increments it, writes it back with the current time, and returns
 * it prefixed with "A". Because the method is synchronized, calls in one JVM cannot interleave
 * between the read and the update. An error before the number is built returns an empty string,
 * while an error during the update still returns the number.
 */
package taldedex;

import common.db.DBConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class MailBillNum
{


  //取得下一个邮件编号，并回写到编码规则表
  public static synchronized String getBillNum(String tenantID)
  {
	  
    DBConnectionManager manager = DBConnectionManager.getInstance();
    Connection conn=null;
    ResultSet rs = null;
    Statement cs = null;
    Timestamp oprTim = new java.sql.Timestamp(System.currentTimeMillis());
    String maxnum="";
    String strnum = "";
    int i=0;
    String  sql="";
	// When offline with no tenant, the DBA schema is used. The tenant value also serves as the
	// schema name in both statements.
	if (!EntSys.getSysOnline() && (tenantID==null || tenantID.equals("")))
	{
		tenantID="DBA";
	}
     try
     {

       conn = manager.getConnection("enter",tenantID);
       sql=" select c_maxnum from "+tenantID+".ts_codingrule where c_type = 'MailId'";
       cs = conn.createStatement();
       rs = cs.executeQuery(sql);
       if(rs.next()){
    	   maxnum=rs.getString("c_maxnum");
       }  
       rs.close();
       cs.close(); 
       // A missing row or a blank value starts the counter at 0, so the first number is A1.
       if(maxnum!=null&&!"".equals(maxnum)){
    	   maxnum = maxnum.trim(); 
       }    
       else{
    	   maxnum = "0";
       }
       // Strips leading zeros but keeps at least one digit. For example, "0041" becomes "41", the
       // result is A42, and "42" is stored unpadded.
       while(maxnum.length()>1&&maxnum.indexOf("0") == 0){
	  		maxnum  = maxnum.substring(1);
   	   }
     // A non-numeric value throws NumberFormatException. It is caught below, so nothing is written
     // and an empty string is returned.
     Integer inmaxnum  = Integer.valueOf(maxnum);
	 i = inmaxnum.intValue(); i++;
     strnum=String.valueOf(i);
	 strnum="A"+strnum; 
     if(strnum!=null){
       cs = conn.createStatement();
       // Stores the number without the "A" prefix.
       sql = "update "+tenantID+".ts_codingrule set c_maxdate = '"+oprTim+"'," +
         		"c_maxnum = '"+strnum.substring(1,strnum.length())+"' where c_type = 'MailId' " ;
       cs.executeUpdate(sql);
       cs.close();
     }    
     }
     catch (SQLException se)
     {
       System.err.println("MailBillNum-->getBillNum:-->error="+sql);
       se.printStackTrace();
     }
     catch (Exception ee)
     {
       System.err.println("MailBillNum-->getBillNum1:"+ee.getMessage());
       ee.printStackTrace();
     } finally{
         try{
            if (rs != null)
	              rs.close();
            if (cs != null)
	              cs.close();
            manager.freeConnection("enter"+tenantID,conn);
	        } catch(SQLException se){
            System.out.println(se.getMessage());
	        } catch(Exception ee){
	            System.out.println(ee.getMessage());
	        }
       }

    return strnum;
  }

}
