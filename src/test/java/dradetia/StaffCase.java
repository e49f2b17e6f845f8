package dradetia;

import common.WebCase;

/** Base of the dradetia tests: reading the plain view. */
public abstract class StaffCase extends WebCase {

	/** the text of request attribute name on the page, unescaped */
	static String dd(String page, String name) {
		int i = page.indexOf("<dd id=\"" + name + "\">");
		if (i < 0) return null;
		// Content ends at the first </dd> after the tag, so markup nested in the dd cuts it short.
		return x(page.substring(page.indexOf('>', i) + 1, page.indexOf("</dd>", i)));
	}
}
