/*
 * Generates the next document number for a coding-rule type. The rule row is read through a stored
 * procedure on the pool named "enter" plus the ASP code. The number is built from the row's mode,
 * rule, prefix, length and year width, and the new counter is written back with the current time.
 * The ASP code is a static field set by setService, so it must be set before getBillNumSe is used.
 * The result is a Vector holding the mode letter and then the value.
 */
package taldedex;

import common.db.DBConnectionManager;
import common.log.Logger;
import common.utils.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public class BillNum {
 
	static Logger log =new Logger();
	static DBConnectionManager manager=DBConnectionManager.getInstance();
	String strCommonIP="";
	String strCommonUser="";
	String strCommondbURL="";
	/**
	 * Static, unlike the other fields, so the last setService call on any instance chooses the
	 * tenant pool for every later number request.
	 */
	static String strAspcod="";
	
	public void setService(String dbURL,String inIP,String inUser,String aspcod){
		try{
			strCommonIP =inIP;
			strCommonUser =inUser;
			strCommondbURL=dbURL;
			strAspcod=aspcod;
		}catch(Exception e){
			log.writeLog("ERROR",strCommonIP,strCommonUser,"BillNum","setService()",e.getMessage());
		}
	}
	
	/**
	 * Synchronized on the class, so the read, increment and update of a counter do not interleave
	 * within this JVM. Exceptions are printed and swallowed. The result is null if the failure
	 * comes before the Vector is created, and may be empty if it comes after.
	 */
	public static synchronized Vector getBillNumSe(String type){
		Vector vct = null;  
		Connection conn=null;
		ResultSet    rs=null;
		CallableStatement cs=null;
		Timestamp oprTim=new Timestamp(System.currentTimeMillis());
		String strTim="";
		String genmode="",rule="",maxdate="",maxnum="",length="",remark="";
		String prefix="";//前缀
		String yearlength="";//年份位数
		String strnum="";
		//-----------------------------------------
		int inyear=0,inmon=0,indate=0;
		String strmon="";
		String strdate="";
		String strd="";
		//-----------------------------------------
		try {
			conn = manager.getConnection("enter"+strAspcod);
			cs = conn.prepareCall("{call DBA.entsp_tscodingrule_findBytype(?)}");
			cs.setString(1,type);
			rs = cs.executeQuery();
			// Only the first row counts. With no row every field stays null and the defaults below
			// apply: mode H, rule I, length 4, year width 4.
			if (rs.next()) {
				genmode   	 = rs.getString("c_genmode");
				rule     	 = rs.getString("c_rule");
				maxdate      = rs.getString("c_maxdate");
				maxnum       = rs.getString("c_maxnum");
				length       = rs.getString("c_length");
				remark       = rs.getString("c_remark");
				prefix       = rs.getString("c_prefix");
				yearlength   = rs.getString("c_yearlength");
			}

				genmode   	 = Utils.nullToDefault(genmode,"H");
			    rule     	 = Utils.nullToDefault(rule,"I");
				maxdate      = Utils.nullToDefault(maxdate,"");
				maxdate      = Utils.emptyStrReturn10LengthTimestamp(maxdate);
				maxnum       = Utils.nullToDefault(maxnum,"0");
				int inlength = 0;
				length       = Utils.nullToDefault(length,"4");
				//-----------------------------------------------------------------
					Integer ilength = Integer.valueOf(length);
					inlength = ilength.intValue();
				//-----------------------------------------------------------------
				remark       = Utils.nullToDefault(remark,"");
				prefix       = Utils.nullToDefault(prefix,"");
				yearlength   = (yearlength == null || yearlength.trim().equals(""))?"4":yearlength.trim();
				int yearlen  = Integer.valueOf(yearlength).intValue();
				//-----------------------------------------------------------------
				Date d=new Date();
				//-----------------------------------------------------------------
				inyear= d.getYear()+1900;
				inmon=  d.getMonth()+1;
				indate= d.getDate();
				strmon=(inmon>9)?String.valueOf(inmon):"0"+String.valueOf(inmon);
				strdate=(indate>9)?String.valueOf(indate):"0"+String.valueOf(indate);
				// Builds the date part. A width under 2 keeps the last two digits of the year, 2
				// or 3 keeps that many trailing digits, and 4 or more keeps the full year;
				// two-digit month and day follow.
				if(yearlen<2){
					strd=String.valueOf(String.valueOf(inyear).substring(2,4))+strmon+strdate;
				}else if(yearlen>=2 && yearlen<4){
					strd=String.valueOf(String.valueOf(inyear).substring(4-yearlen,4))+strmon+strdate;
				}else{
					strd=String.valueOf(String.valueOf(inyear))+strmon+strdate;
				}
				//从maxdate中取出所需要的年月日
				String maxdate_string  = null;
				// maxdate_string has the two-digit-year form yyMMdd. It comes from today when
				// maxdate is empty, or from a yyyy-MM-dd value by character positions, so it can
				// be found inside a stored number whatever year width strd used.
				if( maxdate.equals("") && maxdate.length()<=9 )
				{
					maxdate_string = String.valueOf(String.valueOf(inyear).substring(2,4))+strmon+strdate;
				}else{
					maxdate_string = String.valueOf(maxdate.substring(2,4))+	String.valueOf(maxdate.substring(5,7))+String.valueOf(maxdate.substring(8,10));
				}
				//----------------------------------------------------------------
				//修改时间只修改到天上面。
				strTim = oprTim.toString().trim();  //2004-12-18 10:32:13.41100
				strTim = Utils.emptyStrReturn10LengthTimestamp(strTim);  //2004-12-18
				//----------------------------------------------------------------
				int i=0;
				vct=new Vector();
				String maxnume="";
				int ek=0;
				//生成单号的方式为"A"的情况下
				if ("A".equals(genmode)) {
					//当前编号为按照日期为单位的编号
					if("D".equals(rule)){
						//判断最大的更新时间是否和现在的时间一样;如果一样，取出已经有的值，自动加1
							if (maxdate.equals(strTim)){
								// The stored counter has no prefix and starts with strd, so the
								// six date characters after the match are skipped, leaving the
								// sequence. E.g. with year width 4 the stored yyyyMMdd0007 has
								// yyMMdd at index 2, substring(8) gives "0007", and with length 4
								// the result is prefix+strd+"0008".
								int dateindex = maxnum.indexOf(maxdate_string);  //dateindex是日期在最大编号中的位置
								if( dateindex != -1 ) {
									maxnume = maxnum.substring(dateindex+6, maxnum.length());
								 }else if( inlength > 0  ){
								  // If the date is absent, a string of zeros of the configured
								  // length parses as 0, so numbering goes on from 1. With length 0
								  // the empty string fails to parse, and the handler ends the call
								  // without an update.
								  for(int j=0;j<inlength; j++){ maxnume += "0";  } 	
								}
								//----------------------------------------------------------------
								Integer inmaxnum = Integer.valueOf(maxnume);
								i = inmaxnum.intValue();
								i++;
								strnum = String.valueOf(i);
								ek=strnum.length();
								if(inlength > ek) 
									{ for(int p=0;p<inlength-ek;p++){strnum="0"+strnum;}
									}	           	
	            	            strnum=prefix+strd+strnum;
							}else{  
								  //-----------------------------------------------------------------
								  if(inlength>0){
								  	  // First number of a new day: length-1 zeros and then 1, e.g.
								  	  // length 4 gives strd+"0001".
								  	  for(int j=1;j<inlength;j++){ strd=strd + "0"; 	}
								  }
							      //-----------------------------------------------------------------
                                  strnum=prefix+strd+"1";
							  }
						}else{  
						
						//按照连续的方式编号
							//----------------------------------------------------------------
							//新增代表实例（1）
							if (("I".equals(rule)) && !prefix.equals("") && (maxnum.length()>8)){maxnum="0";}
							//----------------------------------------------------------------
							Integer inmaxnum = Integer.valueOf(maxnum);
							i = inmaxnum.intValue();
							i = i + 1;					
							strnum = String.valueOf(i);
							// Left-pads with zeros up to the configured length. A longer number is
							// kept whole, e.g. with length 3 the value 1000 stays 1000.
							int k = inlength - strnum.length();
							if( k > 0 ) {
								for(int j = 0; j < k; j++) { strnum = "0" + strnum; }
							}
							//----------------------------------------------------------------
							//新增代表实例（2）
							if (("I".equals(rule)) && !prefix.equals("")) strnum= prefix + strnum;
							//----------------------------------------------------------------
						}
					//当前编号为按照日期为单位的编号------------------------------  end
					vct.add("A");
					vct.add(strnum);
				} else if ("H".equals(genmode)) {
						 vct.add("H");
						 vct.add(prefix);
					// Modes H and Z return at once without touching the stored counter.
					return vct;
				}else if ("Z".equals(genmode)) {
						 vct.add("Z");
						 vct.add("1");
					return vct;
				}
				// The prefix is removed before saving, so the stored counter is the plain value
				// that the next call increments.
				if(!prefix.equals("")){ strnum=strnum.substring(prefix.length());}
			if(strnum!=null) {
					cs = conn.prepareCall("{call DBA.entsp_tscodingrule_update(?,?,?)}");
					cs.setString(1,type);
					cs.setTimestamp(2,oprTim);
					cs.setString(3,strnum);
					cs.executeUpdate();
				}
		} catch (SQLException se) {
			System.out.println("se:"+se.getMessage());
		} catch (Exception ee) {
			System.out.println("ee:"+ee.getMessage());
		}finally{
			try{
				if (rs!=null)	rs.close();
				if (cs!=null)	cs.close();
				manager.freeConnection(conn);
			}catch (SQLException se) {
				System.out.println(se.getMessage());
			} catch (Exception ee) {
				System.out.println(ee.getMessage());
			}
		}
		return vct;
	}
}
