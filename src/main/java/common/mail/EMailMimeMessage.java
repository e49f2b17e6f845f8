/*
 * MimeMessage whose Message-ID header is overwritten with a caller-set value each time its headers
 * are updated.
 */
package common.mail;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class EMailMimeMessage extends MimeMessage {
	private String MessageID;
	
	public EMailMimeMessage(Session session) {
		super(session);
	}
	
	@Override
	protected void updateHeaders() throws MessagingException {
		// Runs after the superclass sets its own Message-ID, so setMessageID must be called before
		// changes are saved.
		super.updateHeaders();
		setHeader("Message-ID",MessageID);
	}

	public void setMessageID(String messageID) {
	    MessageID          = messageID;
	}
}
