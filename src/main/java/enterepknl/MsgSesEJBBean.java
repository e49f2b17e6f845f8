/*
 * Writes user messages as rows in ts_msg and converts SMS replies fetched from the gateway into
 * such messages. The ten-argument send forwards to the eleven-argument one, which is the only
 * method that inserts. replySMS reads the gateway credentials from system options, maps each reply
 * to a user and stores it through that same send.
 */
package enterepknl;

import common.db.DBQuery;
import common.sms.SMSBean;

import java.util.Iterator;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 消息：发给用户的消息（ts_msg），短信回复转为消息
 */
public class MsgSesEJBBean implements SessionBean {

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	/** 发消息给用户receiver，标题title */
	public void msgSnd(String dbURL, String msgtyp, String sndtyp, String sender, String receiver, String content, String p7, String p8,
			String p9, String title) {
		// Supplies an empty p10 so the title lands in the last parameter of the full form.
		msgSnd(dbURL, msgtyp, sndtyp, sender, receiver, content, p7, p8, p9, "", title);
	}

	/** 发消息给用户receiver（p7-p10为附加信息，不保存），标题title */
	public void msgSnd(String dbURL, String msgtyp, String sndtyp, String sender, String receiver, String content, String p7, String p8,
			String p9, String p10, String title) {
		// Only message type, send type, sender, receiver, content and title reach the table.
		DBQuery.update("enter", dbURL, "insert into ts_msg (c_msgtyp, c_sndtyp, c_sender, c_receiver, c_content, c_title) values (?, ?, ?, ?, ?, ?)",
				msgtyp, sndtyp, sender, receiver, content, title);
	}

	/**
	 * 取短信网关中本公司（选项SMSCLIENTID、SMSPASSWORD）的待取短信回复，存为发给用户的消息：
	 * 回复号码末4位为用户的短信回复号（ts_usrsms），发送人为回复的手机号
	 */
	public void replySMS() {
		Document doc = new SMSBean().recSMS(opt("SMSCLIENTID"), opt("SMSPASSWORD"));
		// A null document from recSMS ends the run without any database work.
		if (doc == null) return;
		for (Iterator it = doc.selectNodes("//row").iterator(); it.hasNext();) {
			Element row = (Element) it.next();
			// When no ts_usrsms row matches, the raw UserID from the reply is used as the receiver
			// so the reply is still stored.
			String usr = DBQuery.getOne("enter", "", "select c_usr_id from ts_usrsms where c_smsusrid = ?", row.elementText("UserID"));
			msgSnd("", "L", "M", row.elementText("Phone"), usr == null ? row.elementText("UserID") : usr, row.elementText("Msg"), "", "", "", "",
					"短信回复");
		}
	}

	private String opt(String optId) {
		// Same rule as OptSesEJBBean.getOptVal: the current value when set, otherwise the default.
		return DBQuery.getOne("enter", "", "select isnull(c_curval, c_dft) from ts_opt where c_id = ?", optId);
	}
}
