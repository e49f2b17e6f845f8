/*
 * Stores, removes and reads per-user values as attributes of the HttpSession passed in; the object
 * itself holds nothing.
 */
package common.utils;

import javax.servlet.http.HttpSession;

/**
 * 用户信息（保存在session中）
 */
public class GlobalInfo {

	public void setUserProfile(String key, Object value, HttpSession session) {
		session.setAttribute(key, value);
	}

	public void removeUserProfile(String key, HttpSession session) {
		session.removeAttribute(key);
	}

	public Object getUserProfile(String key, HttpSession session) {
		return session.getAttribute(key);
	}
}
