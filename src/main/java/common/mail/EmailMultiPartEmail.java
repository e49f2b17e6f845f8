/*
 * Overrides message creation so that a Message-ID in the headers map is passed to an
 * EMailMimeMessage through setMessageID. Without that header, the library's default message is
 * built.
 */
package common.mail;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.MultiPartEmail;

/**
 * 带附件的邮件；头域中指定的Message-ID在发送时保留
 */
public class EmailMultiPartEmail extends MultiPartEmail {

	protected MimeMessage createMimeMessage(Session session) {
		String id = headers.get("Message-ID");
		if (id == null) return super.createMimeMessage(session);
		EMailMimeMessage message = new EMailMimeMessage(session);
		message.setMessageID(id);
		return message;
	}
}
