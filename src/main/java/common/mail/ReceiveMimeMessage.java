/*
 * Wraps one received MimeMessage: getFrom, getSubject and getMailSize read it directly, while
 * getMailContent and saveAttachMent walk its part tree and fill bodyText and attachmentFileName.
 * Call setAttachPath before saving, and run those two walks before reading getBodyText and
 * getAttachmentFileName; both buffers keep growing across calls.
 */
package common.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 解析接收的邮件：发件人、主题、正文、大小、附件（保存到指定目录）
 */
public class ReceiveMimeMessage {

	private MimeMessage mimeMessage;
	private String attachPath = "";
	private StringBuffer bodyText = new StringBuffer();
	private StringBuffer attachmentFileName = new StringBuffer();

	public ReceiveMimeMessage(MimeMessage mimeMessage) {
		this.mimeMessage = mimeMessage;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

	public String getFrom() throws MessagingException {
		javax.mail.Address[] from = mimeMessage.getFrom();
		if (from == null || from.length == 0) return "";
		// Only the first From address is used, and it must be an InternetAddress.
		String addr = ((InternetAddress) from[0]).getAddress();
		return addr == null ? "" : addr;
	}

	public String getSubject() throws MessagingException {
		String subject = mimeMessage.getSubject();
		return subject == null ? "" : subject;
	}

	public int getMailSize() throws MessagingException {
		return mimeMessage.getSize();
	}

	public String getBodyText() {
		return bodyText.toString();
	}

	public String getAttachmentFileName() {
		return attachmentFileName.toString();
	}

	/**
	 * 取邮件正文（text/plain，或无plain时的text/html）
	 */
	public void getMailContent(Part part) throws MessagingException, IOException {
		if (part.isMimeType("text/plain") && !isAttachment(part)) {
			bodyText.append((String) part.getContent());
		} else if (part.isMimeType("text/html") && !isAttachment(part)) {
			// HTML is taken only while no text has been collected, so a plain part that comes
			// first wins.
			if (bodyText.length() == 0) bodyText.append((String) part.getContent());
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				getMailContent(multipart.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			// Embedded messages are searched too, and their text is appended to the same buffer.
			getMailContent((Part) part.getContent());
		}
	}

	/**
	 * 保存附件，文件名以";"连接
	 */
	public void saveAttachMent(Part part) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart mpart = mp.getBodyPart(i);
				// Any part with a file name counts as an attachment; only parts inside a multipart
				// are checked, so a single-part message saves nothing.
				if (isAttachment(mpart)) {
					// decodeText turns MIME encoded-word file names back into readable text.
					saveFile(MimeUtility.decodeText(mpart.getFileName()), mpart.getInputStream());
				} else if (mpart.isMimeType("multipart/*")) {
					saveAttachMent(mpart);
				}
			}
		} else if (part.isMimeType("message/rfc822")) {
			saveAttachMent((Part) part.getContent());
		}
	}

	private boolean isAttachment(Part part) throws MessagingException {
		return part.getFileName() != null;
	}

	private void saveFile(String fileName, InputStream in) throws IOException {
		fileName = new File(fileName).getName(); // 只取文件名，不出附件目录
		File dir = new File(attachPath);
		if (!dir.exists()) dir.mkdirs();
		// An existing file with the same name is overwritten.
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
		} finally {
			out.close();
			in.close();
		}
		// Names are joined with ;, e.g. a.pdf then b.doc give a.pdf;b.doc.
		if (attachmentFileName.length() > 0) attachmentFileName.append(";");
		attachmentFileName.append(fileName);
	}
}
