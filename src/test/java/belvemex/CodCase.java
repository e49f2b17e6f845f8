package belvemex;

import common.WebCase;

/** Base of the code-setting tests: the plain view's text with the XML it shows unescaped. */
public abstract class CodCase extends WebCase {

	protected static String x(String page) {
		return page.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	protected static String one(String query) throws Exception {
		return sql(query).get(0).get(0);
	}
}
