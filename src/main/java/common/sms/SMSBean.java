/*
 * Sends and collects SMS messages through two JDBC databases configured from a properties file
 * loaded in the constructor. "entsrv.*" keys reach the client account table and "entsms.*" keys
 * reach the message tables. sendSMS and recSMS first check the client ID and password with
 * verifyClient and go on only on status "U", then look up the client's short number. Sending
 * inserts one row into em_tran; receiving reads unflagged rows of em_mo_tran into XML and then
 * flags them. Each helper opens and closes its own connection.
 */
package common.sms;

import common.utils.Utils;
import common.xml.XmlManage;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;

public class SMSBean {

	/**
	 * Loaded once by the constructor. If loading fails the error is printed and every property
	 * stays null, so the connection helpers print errors and return null.
	 */
	Properties propsSMS = new Properties();

	public SMSBean() {
		try {
			propsSMS.load(new FileInputStream(
					"c:/jb3-tom4/bin/entsms.properties"));
		} catch (IOException io) {
			System.out.println(new StringBuffer("IOException:").append(
					io.getMessage()).toString());
		}
	}

	/**
	 * Prints the XML received for short number "9", then each row's UserID, Msg and Phone, and the
	 * row count.
	 */
	public static void main(String args[]) {

		SMSBean smsBean = new SMSBean();

		java.util.Date tdDate = new Date();

		String strYear = null;
		String strMonth = null;
		Document doc = smsBean.getRecMsgs("9");
		System.out.println(doc.asXML());
		List list = doc.selectNodes("//row");
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Element eleRow = (Element) iter.next();
			System.out.println(eleRow.element("UserID").getStringValue());
			System.out.println(eleRow.element("Msg").getStringValue());
			System.out.println(eleRow.element("Phone").getStringValue());

		}
		System.out.println(list.size());

	}

	public String sendSMS(String strClientID, String strPWD, String strUsrID,
			String strMSG, String strPhone) {

		try {

			String strRt = verifyClient(strClientID, strPWD);
			System.out.println(new StringBuffer("strRt=")
					.append(strRt).toString());
			// Any other status goes back to the caller as is: "F" when no account matches, or null
			// when the check query failed.
			if (!"U".equals(strRt)) {
				return strRt;
			}

			String strShortNum = getShortNum(strClientID);
			if (strShortNum == null)
				strShortNum = "";
			// The callback is the short number followed by the user ID. For example, "12" and
			// "3456" give "123456"; a null short number counts as "".
			String strCallBack = new StringBuffer(
					String.valueOf(strShortNum)).append(strUsrID).toString();
			System.out.println(new StringBuffer("strCallBack=")
					.append(strCallBack).toString());
			System.out.println(new StringBuffer("strMsg=")
					.append(strMSG).toString());

			// Only an insert count of exactly 1 reports success; any exception also yields
			// "FAILURE".
			if (addOneMessage(strMSG, strPhone, strCallBack) == 1) {
				return "SUCCESS";
			} else {
				return "FAILURE";
			}
		} catch (Exception e) {
			return "FAILURE";
		}

	}

	public Document recSMS(String strClientID, String strPWD) {
		Document doc = null;
		try {
			String strRt = verifyClient(strClientID, strPWD);
			if (!"U".equals(strRt)) {

				// Returns null for a client that fails verification; an SQLException also leaves
				// the result null.
				return null;

			}

			String strShortNum = getShortNum(strClientID);
			doc = getRecMsgs(strShortNum);
		} catch (SQLException e) {
		}

		return doc;

	}

	private Document getRecMsgs(String strShortNum) {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		Document doc = null;
		XmlManage xmlManage = new XmlManage();
		String strSMSNum = null;
		String strPrefix = null;

		strSMSNum = getSMSNum();
		// A row matches when tran_phone is the smsnum property plus the short number, followed by
		// exactly four more characters, since each "_" in LIKE matches one character.
		strPrefix = new StringBuffer(
				String.valueOf(strSMSNum)).append(strShortNum).toString();

		String strSQL = null;
		String strTableName = null;
		java.util.Date tdDate = new Date();
		String strYear = null;
		String strMonth = null;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		strYear = Integer.toString((tdDate.getYear() + 1900));
		strMonth = Utils.rightOfStr(new StringBuffer("00").append(Integer.toString(tdDate.getMonth())) .toString(), 2);
		strTableName="em_mo_tran";
		strSQL = new StringBuffer("select * from ").append(strTableName)
				.append(" where tran_phone like '").append(strPrefix).append(
						"____' and ifnull(tran_etc1,'')='' ").toString();

		doc = xmlManage.createDocument();
		try {
			con = getSMSDBCon();
			st = con.createStatement();
			rs = st.executeQuery(strSQL);
			Element eleRoot = xmlManage.addRootElement(doc, "data");
			while (rs.next()) {
				// Those last four characters of the phone become the UserID.
				String strUserID = Utils.rightOfStr(rs
						.getString("tran_phone"), 4);
				String strCallBack = rs.getString("tran_callback");
				String strMsg = rs.getString("tran_msg");
				String strSendDate = dateFormat.format(rs
						.getTimestamp("tran_date"));
				// Re-reads the message's ISO-8859-1 bytes as GBK to restore Chinese text.
				strMsg = new String(strMsg.getBytes("ISO-8859-1"), "gbk");
				// Each row becomes <row> under the <data> root, with UserID, Phone taken from
				// tran_callback, Msg, and SendDate as "yyyy/MM/dd HH:mm:ss".
				Element eleRow = xmlManage.addElement("row",eleRoot,"");
				xmlManage.addElement("UserID", eleRow, strUserID);
				xmlManage.addElement("Phone", eleRow, strCallBack);
				xmlManage.addElement("Msg", eleRow, strMsg);
				xmlManage.addElement("SendDate", eleRow, strSendDate);
			}

			rs.close();
			st.close();
			st = con.createStatement();

			// Uses the same filter and sets tran_etc1 to '1', so rows already returned are not
			// read again.
			strSQL = new StringBuffer("update ").append(strTableName).append(
					" set tran_etc1='1' where  tran_phone like '").append(
					strPrefix).append("____' and ifnull(tran_etc1,'')=''")
					.toString();

			st.executeUpdate(strSQL);
			st.close();
		} catch (SQLException sE) {
			System.out.println(new StringBuffer("getRecMsgs<se>")
					.append(sE.getMessage()).toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer("getRecMsgs<e>")
					.append(e.getMessage()).toString());
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
			}
		}
		return doc;
	}

	private int addOneMessage(String strMSG, String strPhone, String strCallBack) {
		Connection con = null;
		Statement st = null;
		String strSQL = null;
		// tran_pr is null, tran_status is '1', and tran_date comes from the database's sysdate().
		strSQL = new StringBuffer("insert into em_tran(" + "tran_pr,"
				+ "\ttran_phone," + "\ttran_callback," + "\ttran_status,"
				+ "\ttran_date,"
				+ "\ttran_msg) " + "values (" + "null,"
				+ "\t\t'").append(strPhone).append("','").append(strCallBack)
				.append(
						"','1',sysdate(), '"
						)
				.append(strMSG).append("'").append(")").toString();

		// 将指定的数据插入到em_tran中
		try {
			con = getSMSDBCon();
			st = con.createStatement();
			// Turns the GBK bytes of the statement into one ISO-8859-1 character each. This
			// mirrors the decoding done in getRecMsgs.
			strSQL = new String( strSQL.getBytes("gbk"),"ISO-8859-1");
			int intRt = st.executeUpdate(strSQL);
			st.close();
System.out.println("3");
System.out.println("intRt="+intRt);
			// Returns 1 only when exactly one row was inserted; every other outcome returns -1.
			if (intRt == 1) {
				return 1;
			} else {
				return -1;
			}

		} catch (SQLException se) {
			System.out.println("se:" + se.getMessage());
			return -1;
		} catch (Exception e) {
			System.out.println("e:" + e.getMessage());
			return -1;
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				System
						.out.println(new StringBuffer(
								"SMSBean---->addOneMessage:").append(strSQL)
								.toString());
			}
		}
	}

		private String verifyClient(String strClientID, String strPWD)
			throws SQLException {
		PreparedStatement st = null;
		Connection con = null;
		ResultSet rs = null;
		String strSQL = "";
		String strUseStatus = null;

		try {
			// Matches the account on both clientid and pwd.
			strSQL = "select usestatus from smsnoconfigure where clientid=? and pwd=?";
			con = getSRVDBCon();
			st = con.prepareStatement(strSQL);
			st.setString(1, strClientID);
			st.setString(2, strPWD);
			rs = st.executeQuery();
			// An account with no row gets "F". Any exception is printed rather than thrown and
			// leaves the result null.
			if (rs.next()) {
				strUseStatus = rs.getString("usestatus");
			} else {
				System.out.println("帐号校验不通过!");
				strUseStatus = "F";
			}
			st.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("SMSBean---->verifyClient:")
					.append(strSQL).toString());

		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				System.out.println(new StringBuffer(
						"SMSBean---->verifyClient:").append(e.getMessage())
						.toString());
			}
		}
		return (strUseStatus);
	}

	private String getShortNum(String strClientID) throws SQLException {
		PreparedStatement st = null;
		Connection con = null;
		ResultSet rs = null;
		String strNo = null;
		String strSQL = "";
		try {
			// Returns "F" when the client ID has no row and null when the query fails.
			strSQL = "select no from smsnoconfigure where clientid=?";

			con = getSRVDBCon();
			st = con.prepareStatement(strSQL);
			st.setString(1, strClientID);
			rs = st.executeQuery();
			if (rs.next()) {
				strNo = rs.getString("no");
			} else {
				System.out.println(new StringBuffer("ID为").append(strClientID)
						.append("的客户不存在！").toString());
				strNo = "F";
			}

		} catch (Exception e) {
			System.out.println(new StringBuffer("SMSBean---->getShortNum:")
					.append(strSQL).toString());

		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				System.out.println(new StringBuffer("SMSBean---->getShortNum:")
						.append(e.getMessage()).toString());
			}
		}
		return (strNo);
	}

	private Connection getSMSDBCon() {
		String driverName = propsSMS.getProperty("entsms.drivers");
		String userName = propsSMS.getProperty("entsms.user");
		String userPasswd = propsSMS.getProperty("entsms.password");
		String url = propsSMS.getProperty("entsms.url");

		Connection con = null;

		try {
			// Loads the JDBC driver named in the properties. Any failure is printed and the method
			// returns null.
			Class.forName(driverName).newInstance();
			con = (Connection) DriverManager.getConnection(url, userName,
					userPasswd);

		} catch (Exception e) {
			System.out.println(new StringBuffer("getSMSDBCon=").append(
					e.getMessage()).toString());
		}

		return con;

	}

	private Connection getSRVDBCon() {
		Connection conn = null;// 连接类实例

		String driverName = propsSMS.getProperty("entsrv.drivers");
		String userName = propsSMS.getProperty("entsrv.user");
		String userPasswd = propsSMS.getProperty("entsrv.password");
		String url = propsSMS.getProperty("entsrv.url");

		try {
			Class.forName(driverName).newInstance();
			conn = (Connection) DriverManager.getConnection(url, userName,
					userPasswd);
		} catch (Exception e) {
			System.out.println(new StringBuffer("getSRVDBCon=").append(
					e.getMessage()).toString());
		}

		return conn;

	}

	private String getSMSNum() {

		// Prefix placed before the short number in incoming phone numbers; null if the property is
		// absent.
		String strSmsNum = propsSMS.getProperty("smsnum");
		return strSmsNum;

	}
}
