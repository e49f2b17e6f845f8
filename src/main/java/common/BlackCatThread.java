/*
 * Runs a maintenance loop gated by the SYSTEMLIGHT option read through OptSesEJB. Before 6 o'clock
 * it runs the OnedayOnce job, and when no user is logged in it sets the light to Y. It then walks
 * the ts_mailparam mailboxes that are due, except gmail addresses. For each one it fetches the
 * POP3 UIDL list over a plain or SSL socket and passes the message ids to
 * MailInfSesLocal.updCacheflag, then sets the light back to G. Per-mailbox progress is written to
 * ts_mailparam by updMailAddDealflag. The socket and its two streams are instance fields that
 * mailDeal opens and the POP helper methods read.
 */
package common;

import blackcat.OnedayOnce;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.SysInfSes;
import enterepknl.SysInfSesHome;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.net.SocketFactory;
import javax.rmi.PortableRemoteObject;

import alridex.MailInfSesLocal;
import alridex.MailInfSesLocalHome;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlackCatThread implements Runnable {

	/**
	 * Read only at the top of each pass, so setStart(false) lets the current pass, including its
	 * sleeps, finish first.
	 */
	private boolean isStart;
	private String strSystemLight;

	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB optSesEJB = null;
	SysInfSesHome sysinfSesHome = null;
	SysInfSes sysinfSes = null;
	MailInfSesLocalHome mailInfSesLocalHome = null;
	MailInfSesLocal mailInfSesLocal = null;
	DBConnectionManager manager = DBConnectionManager.getInstance();
	static final Logger log = LoggerFactory.getLogger(BlackCatThread.class); // 日志

	/**
	 * Connection state for one mailbox at a time: mailDeal assigns these, and issueCommand,
	 * readResponse and readMultilineResponse use them.
	 */
	Socket socket = null;
	DataInputStream input = null;
	PrintWriter output = null;

	/**
	 * 构造函数
	 */
	public BlackCatThread() {
		this.isStart = true;
		// If any lookup or create fails, the exception is only printed and the remaining bean
		// fields stay null.
		try {
			Context ctx = new InitialContext();
			Object obj = ctx.lookup("OptSesEJB");
			this.optSesEJBHome = (OptSesEJBHome) PortableRemoteObject.narrow(
					obj, OptSesEJBHome.class);
			this.optSesEJB = this.optSesEJBHome.create();

			ctx = new InitialContext();
			obj = ctx.lookup("SysInfSes");
			this.sysinfSesHome = (SysInfSesHome) PortableRemoteObject.narrow(
					obj, SysInfSesHome.class);
			this.sysinfSes = this.sysinfSesHome.create();

			ctx = new InitialContext();
			obj = ctx.lookup("MailInfSesLocal");
			this.mailInfSesLocalHome = (MailInfSesLocalHome) PortableRemoteObject
					.narrow(obj, MailInfSesLocalHome.class);
			this.mailInfSesLocal = this.mailInfSesLocalHome.create();

		} catch (Exception ee) {
			System.out.println("BlackCatThread BlackCatThread() occur errors:"
					+ ee.getMessage());
		}
	}

	/**
	 * 接口实现
	 */
	public void run() {
		while (true) {
			if (!this.isStart) {
				break;
			}
			try {
				System.out.println("BlackCatThread启动...");

				this.strSystemLight = this.optSesEJB.getOptVal("", "SYSTEMLIGHT");
				if (this.strSystemLight.equals("G")) { // 绿灯
					System.out.println("systemLight为绿灯BlackCat进入工作状态...");

					Date now = new Date();
					DateFormat dt; // 日期格式化类
					// The hour is the text before the first colon of the default-locale time
					// format, e.g. "03:15:00" gives 3, which is below 6, so the night branch runs.
					dt = DateFormat.getTimeInstance(); // 取得小时,分钟,秒部分.
					String strdt = dt.format(now);
					int h = Integer
							.valueOf(strdt.substring(0, strdt.indexOf(":")));
					if (h < 6) { // 未到早上6点,进行夜间工作.
						System.out.println("现在为6点前，BlackCat进入夜间工作状态..."
								+ h + "点");
						
						// 缓存处理表中msgid
						this.onedayOnce();

						// Counts logged-in users; a result below 1 means the mailbox work may run.
						int intOnloginusrnum = this.sysinfSes
								.getonloginusrnum("");

						if (intOnloginusrnum < 1) { // 没有人在线,黑猫要工作咯
							System.out.println("无人在线，BlackCat要工作了...");
							// The light is Y while the mailboxes are processed. mailMsgidCacheDeal
							// catches its own exceptions, so the reset to G below still runs after
							// a failure there.
							this.optSesEJB.setOptCurVal("", "SYSTEMLIGHT", "Y");

							// 处理事项s
							this.mailMsgidCacheDeal();
							// 处理事项e

							// 处理完毕后,修改为工作状态.
							this.optSesEJB.setOptCurVal("", "SYSTEMLIGHT", "G");

							System.out.println("BlackCatThread结束本次夜间工作!");

							// 一次等待一小时
							Thread.sleep(1000 * 60 * 60L);
						} else {
							System.out.println("有人在线，BlackCat暂停20分钟...");
							// 有人在线,暂停20分钟
							Thread.sleep(1000 * 60 * 20L);
						}
					}
					else { // 白天,6点以后
						System.out.println("现在为6点后，BlackCat进入白天工作状态..."
								+ h + "点");
						
						// 一次等待两小时
						System.out.println("BlackCatThread结束本次白天工作!");
						// Pause lengths per cycle: one hour after night work, 20 minutes when
						// users are online or the light is Y, two hours by day, each followed by
						// the one-minute pause in finally.
						Thread.sleep(1000 * 60 * 60 * 2L);
					}
				} else if (this.strSystemLight.equals("Y")) { // 黄灯
					System.out.println("systemLight为黄灯BlackCat暂停20分钟...");
					// 暂停20分钟
					Thread.sleep(1000 * 60 * 20L);
				} else {
					// Any value other than G or Y ends the loop. The finally pause still runs, and
					// the break happens on the next check of isStart.
					System.out.println("systemLight为红灯BlackCat停止工作...");
					this.setStart(false);
				}
			} catch (Exception ee) {
				System.out.println("BlackCatThread run() occur errors:"
						+ ee.getMessage());
			} finally {
				// 处理一次等待1分钟
				try {
					Thread.sleep(1000 * 60L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * 功能:对ts_msgid缓存处理
	 */
	private String onedayOnce() {
		// Failures are only printed and "1" is returned either way, so the night work always
		// continues after this step.
		try {
			OnedayOnce onedayOnce = new OnedayOnce();
			onedayOnce.doOnedayOnce();
			return "1";
		} catch (Exception ee) {
			System.err.println("BlackCatThread onedayOnce() occur errors:"
					+ ee.getMessage());
			return "1";
		}
	}

	/**
	 * 功能:邮箱中邮件msgid缓存处理
	 */
	private String mailMsgidCacheDeal() {
		Connection connection = null;
		java.sql.Statement cs = null;
		ResultSet rs = null;
		String strSql = "";

		String mailUser = ""; // 邮件用户名
		String mailPassword = ""; // 邮件密码
		String mailPop = ""; // POP服务器地址
		String mailPort = ""; // 服务端口号
		String mailpopsslflg = "" ; // 是否加密
		String strMailDealflg = ""; // 处理结果标志

		try {
			// 思路：
			// 1.向数据表中请求已设置自动处理缓存的邮箱地址。
			// 2.循环对邮箱中邮件msgid缓存处理。如果失败，更新处理标志，继续循环下一行。

			connection = manager.getConnection("enter", "");
			cs = connection.createStatement();
			// 超过间隔时间、lastdealtime为空或flag不为1时，都需要重新处理。
			strSql = "SELECT c_mailadd,c_mailpsw,c_mailpopadd,c_mailpopport,c_mailpopsslflg FROM ts_mailparam "
					+ "where (getdate()-c_lastdealtime)>(select cast(opt.c_curval as numeric)*interval '1' day from ts_opt as opt where opt.c_id='MSGIDCACHEINTERVALTIME') "
					+ "or c_lastdealtime is null or isnull(c_dealflag,'')<>'1'";
			rs = cs.executeQuery(strSql);
			while (rs.next()) { // 循环对邮箱中邮件msgid缓存处理。
				// NULL columns become empty strings, so later trim and equals calls get a string.
				mailUser = (rs.getString("c_mailadd")==null)?"":rs.getString("c_mailadd").trim() ;
				mailPassword = (rs.getString("c_mailpsw")==null)?"":rs.getString("c_mailpsw").trim();
				mailPop = (rs.getString("c_mailpopadd")==null)?"":rs.getString("c_mailpopadd").trim();
				mailPort = (rs.getString("c_mailpopport")==null)?"":rs.getString("c_mailpopport").trim();
				mailpopsslflg = (rs.getString("c_mailpopsslflg")==null)?"":rs.getString("c_mailpopsslflg").trim();

				if (mailUser.indexOf("@gmail") != -1) { //gmail邮箱暂不处理
					continue;
				}

				System.out.println("BlackCat开始对邮箱" + mailUser + "进行缓存优化处理");

				// 更新邮箱中处理flag，0-开始处理
				this.updMailAddDealflag("", mailUser, "0", "0");

				// 处理
				strMailDealflg = this.mailDeal(mailUser, mailPassword, mailPop,
						mailPort,mailpopsslflg);

				// 更新邮箱中处理flag，1-处理成功，0-处理失败
				if (strMailDealflg.equals("1")) {
					// "1","1" stores success and stamps c_lastdealtime. The failure call below
					// leaves the old time, and its flag 0 makes the mailbox due again.
					this.updMailAddDealflag("", mailUser, "1", "1");
				} else {
					this.updMailAddDealflag("", mailUser, "0", "0");
				}

				System.out.println("BlackCat完成对邮箱" + mailUser + "的优化处理！");
			}

			return "1";
		} catch (Exception ee) {
			System.out
					.println("Error!!!!!! BlackCatThread mailMsgidCacheDeal() occur errors:"
							+ "strSql=" + strSql + " " + ee.getMessage());
			return "1";
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (cs != null)
					cs.close();
				if (connection != null) {
					manager.freeConnection("enter", connection);
				}
			} catch (SQLException se) {
				System.out
						.println("Error!!!!!! BlackCatThread mailMsgidCacheDeal() finally occur error:"
								+ se.getMessage());
			}
		}
	}

	/**
	 * 功能:POP对邮件msgid缓存处理。
	 * 
	 * @return "1"-处理成功, "0"-处理失败
	 */
	private String mailDeal(String username, String password, String popAddr,
			String port,String mailpopsslflg) {

		String strtmp = "";
		String popType = "";
		JSONObject jsmsgid = null;
		Vector vmsgid = null;

		// 是否需要ssl加密,默认为N
		mailpopsslflg = (mailpopsslflg==null)?"N":mailpopsslflg.trim() ;
			
		try {
			jsmsgid = new JSONObject();
			vmsgid = new Vector();


			// 初始化连接
			int iPort = Integer.parseInt(port);
			if (mailpopsslflg.equals("N") ) { // 非加密
				this.socket = new Socket();
			} else if (mailpopsslflg.equals("Y")) { // 加密
				System.out.println("邮箱" + username + "进行了SSL加密！" + "popAddr="
						+ popAddr + ";iPort=" + iPort);
				String sfClass = "javax.net.ssl.SSLSocketFactory";
				// getDefault is static, so the receiver passed to invoke is ignored and the
				// default SSL factory comes back.
				Class clsSockFact = Class.forName(sfClass);
				Method mthGetDefault = clsSockFact.getMethod("getDefault");

				SocketFactory sf = (SocketFactory) mthGetDefault
						.invoke(new Object());
				this.socket = sf.createSocket();
			}
			// Reads time out after 600000 ms (10 minutes); the connect below times out after
			// 200000 ms (200 seconds).
			this.socket.setSoTimeout(600000);
			this.socket.connect(new InetSocketAddress(popAddr, iPort), 200000);
			this.input = new DataInputStream(new BufferedInputStream(
					this.socket.getInputStream()));
			this.output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(this.socket.getOutputStream(),
							"iso-8859-1")));
			// A null command sends nothing and only reads the server greeting line.
			this.simpleCommand(null);

			// The CAPA listing is read and discarded, so that the next reply read is the one for
			// USER.
			this.multilineCommand("CAPA");

			boolean b = this.login(username, password);
			if (b) {
				this.simpleCommand("STAT");
				this.simpleCommand("NOOP");
				this.simpleCommand("NOOP");
				// simpleCommand consumes the +OK status line of UIDL, and readMultilineResponse
				// then collects the listing lines.
				this.simpleCommand("UIDL");
				InputStream in = this.readMultilineResponse();

				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				String line = null;

				while ((line = br.readLine()) != null) {
					int i;
					// A line "1 abc" gives i = 1: parseInt checks "1" and "abc" is stored. A
					// non-numeric prefix throws, and the whole mailbox returns "0".
					if ((i = line.indexOf(' ')) >= 1 && i < line.length()) {
						// 校验消息序号为数字
						Integer.parseInt(line.substring(0, i));
						String tmp = line.substring(i + 1);
						vmsgid.add(tmp);
					}
				}
				// 缓存msgid入表
				this.mailInfSesLocal.updCacheflag("", username, vmsgid);
			}
		} catch (Exception e) {
			System.out.println("BlackCatThread mailDeal()在处理" + username
					+ "邮箱时 occur errors:" + e.getMessage());
			return "0";
		} finally {
			try {
				// A close failure returns "0" even after a successful fetch.
				this.socket.close();
			} catch (IOException cex) {
				System.out.println("BlackCatThread mailDeal() finally 发生异常!"
						+ cex.getMessage());
				return "0";
			}
		}
		return "1";
	}

	/**
	 * 流操作
	 * 
	 * @param cmd
	 * @return
	 * @throws IOException
	 */
	private boolean simpleCommand(String cmd) throws IOException {
		this.issueCommand(cmd);
		boolean b = this.readResponse();
		return b;
	}

	private void multilineCommand(String cmd) throws IOException {
		this.issueCommand(cmd);
		boolean b = this.readResponse();
		if (b) {
			this.readMultilineResponse();
		}
	}

	private void issueCommand(String cmd) {
		String line = "";
		if (cmd != null) {
			cmd = cmd + "\r\n";
			this.output.print(cmd);
			this.output.flush();
		}
	}

	/**
	 * Returns true only for a +OK line; -ERR or any other text gives false. End of stream throws
	 * EOFException, and on a timeout the socket is closed and the exception is rethrown.
	 */
	private boolean readResponse() throws IOException {
		boolean b = false;
		String line = null;
		try {
			line = this.input.readLine();
		} catch (InterruptedIOException iioex) {
			try {
				this.socket.close();
			} catch (IOException ex) {
			}
			throw iioex;
		}
		if (line == null) {
			throw new EOFException("EOF on socket");
		}
		if (line.startsWith("+OK")) {
			b = true;
		} else if (line.startsWith("-ERR")) {
			b = false;
		}
		return b;
	}

	/**
	 * PASS is sent only if USER was accepted; the result is the last reply's status.
	 */
	private boolean login(String user, String password) throws IOException {
		boolean b = false;
		b = this.simpleCommand("USER " + user);
		if (!b) {
			return b;
		}
		b = this.simpleCommand("PASS " + password);
		if (!b) {
			return b;
		}
		return b;
	}

	/**
	 * A dot at the start of a line followed by CR ends the reply, and the trailing LF is consumed,
	 * so the terminator is not kept. A stuffed line "..x" drops its first dot and yields ".x".
	 */
	private InputStream readMultilineResponse() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		int lastb = '\n'; // most recent character read
		try { // read a byte at a time until find terminating "\r\n.\r\n"
			while ((b = this.input.read()) >= 0) {
				if (lastb == '\n' && b == '.') {
					b = this.input.read();
					if (b == '\r') {
						b = this.input.read();
						break;
					}
				}
				buf.write(b);
				lastb = b;
			}
		} catch (InterruptedIOException iioex) {
			try {
				this.socket.close();
			} catch (IOException ex) {
			}
			throw iioex;
		}
		// b is negative only when the stream ended before the terminator; after the break it holds
		// the final LF.
		if (b < 0) {
			throw new EOFException("EOF on socket");
		}
		byte bytes[] = buf.toByteArray();

		ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
		return bai;
	}

	/**
	 * 更新邮箱中处理flag。
	 * 
	 * @throws EJBException
	 */
	public void updMailAddDealflag(String tenantID, String mailAdd,
			String dealflag, String lastdealtime) throws EJBException {
		DBManipulation1 dbManipulation = null;
		String sql = "";
		try {
			dbManipulation = new DBManipulation1("enter", tenantID); // 数据库操作

			mailAdd = (mailAdd == null) ? "" : mailAdd.trim(); // 邮箱地址
			dealflag = (dealflag == null) ? "" : dealflag.trim(); // 优化flag
			lastdealtime = (lastdealtime == null) ? "" : lastdealtime.trim(); // 最后操作时间
			// Single quotes in the address are doubled. A lastdealtime of "1" sets c_lastdealtime
			// to getdate(); any other value keeps the stored time.
			sql = "update ts_mailparam set c_dealflag='"
					+ dealflag+ "'" // 处理成功:1
					+ ",c_lastdealtime=(case when '"
					+ lastdealtime 	+ "'='1' then getdate() else c_lastdealtime end)" // 优化成功:1-更新时间,
					+ " where c_mailadd='" + mailAdd.replace("'", "''") + "'";
			dbManipulation.execUpdate(sql);
		} catch (Exception e) {
			System.out
					.println("BlackCatThread updMailAddDealflag() occur errors sql:"
							+ sql + e.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
				System.out
						.println("BlackCatThread updMailAddDealflag() finally 发生异常!"
								+ e.getMessage());
			}
		}
	}

	/**
	 * Only changes the flag that run checks at the top of its next pass.
	 */
	public void setStart(boolean inStart) {
		this.isStart = inStart;
	}
}
