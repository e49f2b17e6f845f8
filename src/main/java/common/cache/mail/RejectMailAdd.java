package common.cache.mail;

/**
 * 拒收邮件地址缓存
 */
public class RejectMailAdd {

	public static void init() {
	}
}
