package common.cache.mail;

/**
 * 新邮件通知缓存
 */
public class MailNotice {

	public static void init() {
	}
}
