/*
 * Handles each request it receives in three stages: a signature check for URIs registered in
 * UrlFilterCache, a login check that redirects requests whose session has no usr_id, and optional
 * GZIP compression of the response body. Three static lists, filled once in the static block and
 * only read afterward, decide which exact URIs and which lower-cased suffixes skip the login check
 * and which suffixes skip compression. For URIs containing /pda, it also sets an inactivity
 * timeout read from OptSesEJB, checks for a second login through UsrPrmSesEJB and adds the user to
 * PdaUsrOnLineQueue. Compression then decides how the chain's output is sent.
 */
package filter;

import common.batch.PdaUsrOnLineQueue;
import common.cache.urlfilter.UrlFilterCache;
import common.cache.urlfilter.UrlFilterDTO;

import taldedex.MD5;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jboss.remoting.transport.coyote.ClientAbortException;

/**
 * 
 * servlet filter: URL signature check, session check and GZIP compression
 */

public class PurFilter extends HttpServlet implements Filter {

	/**
	 * Set by init and cleared by destroy; doFilter reads it only in its catch blocks to log
	 * failures to the servlet context.
	 */
	private FilterConfig filterConfig;

	// 例外URL List
	private static final List<String> listExptUrl = new ArrayList<String>();

	/**
	 * Lower-cased suffixes whose responses are sent uncompressed even when the client accepts
	 * gzip.
	 */
	private static final List<String> listWiztGZIP = new ArrayList<String>();

	/**
	 * Suffixes exempt from the login check, matched against the text from the URI's last dot, so
	 * /img/a.PNG counts as .png.
	 */
	private static final List<String> listExptFilTyp = new ArrayList<String>();

	static {
		listExptFilTyp.add(".gif");
		listExptFilTyp.add(".bmp");
		listExptFilTyp.add(".js");
		listExptFilTyp.add(".jpg");
		listExptFilTyp.add(".css");
		listExptFilTyp.add(".html");
		listExptFilTyp.add(".htm");
		listExptFilTyp.add(".cab");
		listExptFilTyp.add(".png");
		listExptFilTyp.add(".swf");

		// 登录画面Sessionチェックを除外するURLを設定する。
		listExptUrl.add("/index.jsp");
		listExptUrl.add("/entsoft/index.jsp");
		listExptUrl.add("/entsoft/ep/logonctr.jsp");
		listExptUrl.add("/entsoft_en/ep/logonctr.jsp");
		listExptUrl.add("/entsoft/ep/logon.jsp");
		listExptUrl.add("/entsoft/ep/z0011.jsp");
		listExptUrl.add("/entsoft/ep/z0011_btm.jsp");
		listExptUrl.add("/entsoft/module/recSMS.jsp");
		listExptUrl.add("/entsoft/module/sendSMS.jsp");
		listExptUrl.add("/entsoft/ep/message.jsp");
		// 智能手机checklogin.jsp
		listExptUrl.add("/entsoft/pda/checklogin.jsp");
		listExptUrl.add("/entsoft_en/pda/checklogin.jsp");
		listExptUrl.add("/entsoft/ep/logondocctr.jsp");

		listExptUrl.add("/HireAccInfoForAspAction.entasp");
		listExptUrl.add("/entsoft/HireAccInfoForAspAction.entasp");
		listExptUrl.add("/entsoft/ep/logonSaaS.jsp");
		// 呼び出しユーザ画面のSession切れのチェックを除外するURLを設定する。
		listExptUrl.add("/muser/muser.dat");


		// ceuserのmainページ
		listExptUrl.add("/ceuser/ceuser.dat");

		// ecp外部用接続許可URL
		listExptUrl.add("/entsoft/ecp/ecpLogin.jsp");
		listExptUrl.add("/ecp/ecpLogin.jsp");

		// 機会情報メール受信
		listExptUrl.add("/entsoft/AirLoginServlet.entcrm");

		// 企業ポータルメール受信
		listExptUrl.add("/entsoft/ep/LogInAction.entcrm");

		// 外部用サイト
		listExptUrl.add("/entsoft/supplier/LogInAction.entweb");

		// タイマーの受付けを除外する
		listExptUrl.add("/entsoft/EtAction.entcrm");
		// EDITOR JSP 除外
		listExptUrl.add("/entsoft/entereditor/jsp/fileupload.jsp");
		listExptUrl.add("/entsoft_en/entereditor/jsp/fileupload.jsp");


		// webservice除外
		listExptUrl.add("/services/entsoftInterface");
		// List.contains compares whole URIs, so this exempts only the bare root and not /entsoft/
		// or any path under it.
		listExptUrl.add("/");

/**  GZIP変換を行わない拡張子リストを設定する*/
		//画像GIF
		listWiztGZIP.add(".gif");
		//画像BMP
		listWiztGZIP.add(".bmp");
		//画像JPG
		listWiztGZIP.add(".jpg");
		//イストレール
		listWiztGZIP.add(".cab");
		//画像PNG
		listWiztGZIP.add(".png");
		//画像ICO
		listWiztGZIP.add(".ico");

		// These three only skip compression; .dat also covers exempt pages such as
		// /muser/muser.dat, whose output is therefore sent unzipped.
		listWiztGZIP.add(".xml");
		listWiztGZIP.add(".srv");
		listWiztGZIP.add(".dat");

	}



	/** 
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 * 
	 * 初期化
	 */
	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
	}

	/** 
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		this.filterConfig = null;
	}


	/**
	 *	インターセプターChain ロジック
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// getSession(true) creates a session when none exists, so session is never null below; a
		// fresh session simply has no usr_id.
		HttpSession session = httpRequest.getSession(true);
		String url = httpRequest.getRequestURI();
		String contextPath = httpRequest.getContextPath();
		String pdaURL = "";
		int intLastdotPos = url.lastIndexOf(".");
		int intLength = url.length();
		String strSuffix = null;

		// For /entsoft/ep/main.JSP the suffix becomes .jsp; for /entsoft/ep there is no dot and
		// strSuffix stays null.
		if (intLastdotPos > 0) {
			strSuffix = url.substring(intLastdotPos, intLength).toLowerCase();
		}

		try {
			// Must run before any parameter is read below, so mid and the signed parameter are
			// decoded as UTF-8.
			httpRequest.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//URLフィルター
		if(UrlFilterCache.getInstance("").isExistUrl("", url)){

			// The cached entry names the request parameter that carries the signed value; the
			// entry keyed entersoft-sid supplies the prefix fed to the hash.
			UrlFilterDTO dto = UrlFilterCache
					.getInstance("").getUrlFilter("", url);
			String mid = httpRequest.getParameter("mid");
			String pid = httpRequest.getParameter(dto.getParameter());
			String sid = UrlFilterCache
			.getInstance("").getUrlFilter("", "entersoft-sid").getParameter();
			pid=pid==null?"":pid;
			mid=mid==null?"":mid;
			try {
				// Rejects only when pid is present and MD5.MD5StrEncodeToStr of sid followed by
				// pid differs from mid; a request without the parameter passes, and so does one
				// whose hashing throws, since those exceptions are only printed.
				if(!pid.equals("")&&!(MD5.MD5StrEncodeToStr(sid+pid)).equals(mid)){

					httpResponse.sendRedirect(request.getScheme() + "://"
							+ request.getServerName() + ":"
							+ request.getServerPort() + contextPath
							+ "/ep/error.html?info=Invalid request");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		// セッションチェック
		try {
			// session中で設定したusr_idが存在なかったらログイン画面に遷移
			if (session.getAttribute("usr_id") == null
					&& !listExptUrl.contains(url) && (strSuffix == null || !listExptFilTyp.contains(strSuffix))) {

				System.out.println("URL=" + httpRequest.getRequestURI());
				/*
				 * 智能手机   Sessionが切れた場合の処理
				 * */

				if (url.indexOf("/pda/") > -1) {
					// For /entsoft/pda/menu.jsp this gives /entsoft/pda/index.html; outside /pda/
					// pdaURL stays empty and the redirect goes to the server root.
					pdaURL = url.substring(0, url.lastIndexOf("/"));
					pdaURL = pdaURL + "/index.html";
				}
				httpResponse.sendRedirect(request.getScheme() + "://"
						+ request.getServerName() + ":"
						+ request.getServerPort() + pdaURL);

				return;
			} else {
				// Reached both by logged-in users and by exempt URLs; the plain substring test
				// also matches any path segment starting with pda.
				if (url.contains("/pda")) {//如果为智能手机URL，则进行相关操作
					// 得到管理者设定的自动登出时间（分钟）

					Context initial = new InitialContext();
					Object obj = initial.lookup("OptSesEJB");
					OptSesEJBHome optSesEJBHome = (OptSesEJBHome) PortableRemoteObject
							.narrow(obj, OptSesEJBHome.class);
					OptSesEJB optSesEJB = optSesEJBHome.create();

					obj = initial.lookup("UsrPrmSesEJB");
					UsrPrmSesEJBHome usrPrmSesHome = (UsrPrmSesEJBHome) PortableRemoteObject
							.narrow(obj, UsrPrmSesEJBHome.class);
					UsrPrmSesEJB usrPrmSes = usrPrmSesHome.create();
					// The 20-minute default stays when the option cannot be parsed; an option of
					// 30 gives 30 * 60 = 1800 seconds below.
					int optval = 20;
					try {
						optval = Integer.parseInt(optSesEJB.getOptVal("", "SETPDAAUTOCHECKOUT"));
					} catch (NumberFormatException nfex) {
						;//拋出異常的話不處理直接用定義的值20
					}
					String usrid = (String) session.getAttribute("usr_id");
					// Timeout, duplicate-login check and queue apply only to a non-empty usr_id,
					// so exempt /pda pages reached before login skip them.
					if (usrid != null && !usrid.equals("")) {
						session.setMaxInactiveInterval(optval * 60);
						if (url.contains("main.jsp")) {//判斷用戶是否在別處的地方已有登录,已有登录则提示
							String sessionid = session.getId();
							if (usrPrmSes.ifLoginAgain("", usrid, sessionid)) {
								httpRequest.setAttribute("again", "true");
								// adminctr.jsp resolves relative to the current request path, so
								// it must sit beside main.jsp; the return keeps the chain from
								// running.
								httpRequest.getRequestDispatcher("adminctr.jsp").forward(httpRequest, httpResponse);
								return;
							}
						}
						if (!url.contains("checklogin.jsp")) {
							PdaUsrOnLineQueue.getInstance().addQueue(usrid); //把此用戶加入到队列中
						}
					}
				}
				// GZIP変換（対象外の拡張子、未対応のクライアントはそのまま）
				if (!gzipble(httpRequest) || (strSuffix != null && listWiztGZIP.contains(strSuffix))) {
					filterChain.doFilter(request, response);
					return;
				} else {
					// The chain writes into the wrapper instead of the real response, so the full
					// body is known before headers and length are set.
					Wrapper wrapper = new Wrapper(httpResponse);
					filterChain.doFilter(request, wrapper);

					byte gzipData[] = gzip(wrapper.getResponseData());
					httpResponse.addHeader("Content-Encoding", "gzip");
					//IE7互換モードを指定
					httpResponse.addHeader("X-UA-Compatible", "IE=EmulateIE7");

					// Content-Length is the compressed size, not the size the chain produced.
					httpResponse.setContentLength(gzipData.length);
					ServletOutputStream output = httpResponse
							.getOutputStream();

					try {
						output.write(gzipData);
						output.flush();
					} catch (ClientAbortException e) {
						e.printStackTrace();
						return;
					} catch (SocketException se) {
						se.printStackTrace();
						return;
					} finally {
						if (output != null) {
							output.close();
						}
					}
				}
			}
		} catch (ServletException sx) {
			// Failures from any stage, including the EJB lookups and create calls, end here and
			// are logged by message only; the response stays as far as it got.
			filterConfig.getServletContext().log(sx.getMessage());
		} catch (IOException iox) {
			filterConfig.getServletContext().log(iox.getMessage());
		} catch (Exception e) {
			filterConfig.getServletContext().log(e.getMessage());
		}
	}

	/**
	 * EncodingがGzipをサポートされるかの判断を行う。
	 * 
	 * @param httpRequest EncodingがGzipをサポートされるかの判断を行う。
	 * @return GZIP=True UnGZIP=false
	 */
	private boolean gzipble(HttpServletRequest httpRequest) {
		// true : Gzip変換する false : Gzip変換しない

		String acceptEncoding = httpRequest.getHeader("Accept-Encoding");
		// A missing header means no compression; otherwise the lower-cased header is searched as
		// plain text, so any value containing gzip qualifies.
		if (acceptEncoding == null) {
			return false;
		} else {
			acceptEncoding = acceptEncoding.toLowerCase();
			if ((!acceptEncoding.contains("x-gzip"))
					&& (!acceptEncoding.contains("gzip"))) {
				return false;
			}
			return true;
		}
	}

	private byte[] gzip(byte[] data) {
		// 10240 is only the starting buffer size; the buffer grows as data is written.
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(10240);
		GZIPOutputStream output = null;
		try {
			output = new GZIPOutputStream(byteOutput);
			output.write(data);
		} catch (IOException e) {
			System.out.println("IOException " + "in PurFilter");
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					// close finishes the GZIP stream and writes its trailer, so toByteArray must
					// come after it or the data would be truncated.
					output.close();
				} catch (IOException e) {
					System.out.println("IOException " + "in PurFilter");
					e.printStackTrace();
				}
			}
		}

		// After an IOException this returns whatever was compressed so far, which may be empty.
		return byteOutput.toByteArray();
	}
}
