/*
 * Data holder for a URL filter entry: a key that can only be set, and a parameter with getter and
 * setter.
 */
package common.cache.urlfilter;

public class UrlFilterDTO {

	private String urlkey;
	private String parameter;

	public void setUrlkey(String urlkey) {
		this.urlkey = urlkey;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
