package common.cache.msg;

/**
 * 消息缓存
 */
public class MsgCache {

	public static void init() {
	}
}
