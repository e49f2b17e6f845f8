/*
 * Holds the settings of one mailbox as plain strings, with no checks or conversion: department
 * code and name, address, POP server, user and password, delete flag, strMailBakDay, and POP SSL
 * flag and port. Callers fill it through the setters and read it back through the getters.
 */
package common.mail;

public class MailBoxParamDTO {
	public String getStrDeptCode() {
		return strDeptCode;
	}
	public void setStrDeptCode(String strDeptCode) {
		this.strDeptCode = strDeptCode;
	}
	public String getStrDeptNam() {
		return strDeptNam;
	}
	public void setStrDeptNam(String strDeptNam) {
		this.strDeptNam = strDeptNam;
	}
	public String getStrMailAdd() {
		return strMailAdd;
	}
	public void setStrMailAdd(String strMailAdd) {
		this.strMailAdd = strMailAdd;
	}
	public String getStrPopServer() {
		return strPopServer;
	}
	public void setStrPopServer(String strPopServer) {
		this.strPopServer = strPopServer;
	}
	public String getStrMailUsr() {
		return strMailUsr;
	}
	public void setStrMailUsr(String strMailUsr) {
		this.strMailUsr = strMailUsr;
	}
	/**
	 * Returns the password exactly as it was set.
	 */
	public String getStrMailPwd() {
		return strMailPwd;
	}
	public void setStrMailPwd(String strMailPwd) {
		this.strMailPwd = strMailPwd;
	}
	public String getStrMailDelFlg() {
		return strMailDelFlg;
	}
	public void setStrMailDelFlg(String strMailDelFlg) {
		this.strMailDelFlg = strMailDelFlg;
	}
	public String getStrMailBakDay() {
		return strMailBakDay;
	}
	public void setStrMailBakDay(String strMailBakDay) {
		this.strMailBakDay = strMailBakDay;
	}
	/**
	 * No field has an initializer and there is only the default constructor, so any getter returns
	 * null until its setter runs.
	 */
	private String strDeptCode;
	private String strDeptNam;
	private String strMailAdd;
	private String strPopServer;
	private String strMailUsr;
	private String strMailPwd;
	private String strMailDelFlg;
	private String strMailBakDay;
    private String c_mailpopsslflg;
    private String c_mailpopport;
	/**
	 * The SSL flag and port are kept as strings, so a caller that needs a boolean or a number must
	 * parse them; nothing here checks their values.
	 */
	public String getC_mailpopsslflg() {
		return c_mailpopsslflg;
	}
	public void setC_mailpopsslflg(String cMailpopsslflg) {
		c_mailpopsslflg = cMailpopsslflg;
	}
	public String getC_mailpopport() {
		return c_mailpopport;
	}
	public void setC_mailpopport(String cMailpopport) {
		c_mailpopport = cMailpopport;
	}
}
