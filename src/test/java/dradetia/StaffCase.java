package dradetia;

import common.WebCase;

/** Base of the dradetia tests: reading the plain view. */
public abstract class StaffCase extends WebCase {

	/** the text of request attribute name on the page, unescaped */
	static String dd(String page, String name) {
		int i = page.indexOf("<dd id=\"" + name + "\">");
		if (i < 0) return null;
		String s = page.substring(page.indexOf('>', i) + 1, page.indexOf("</dd>", i));
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	static String view(String page) {
		return page.substring(page.indexOf("<h1 id=\"view\">") + 14, page.indexOf("</h1>"));
	}

	static String one(String query) throws Exception {
		return sql(query).get(0).get(0);
	}
}
