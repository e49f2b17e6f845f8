/*
 * Helpers over dom4j for building a document: create it, add its root, then append named child
 * elements carrying text.
 */
package common.xml;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlManage {

	public Document createDocument() {
		return DocumentHelper.createDocument();
	}

	public Element addRootElement(Document doc, String name) {
		return doc.addElement(name);
	}

	public Element addElement(String name, Element parent, String text) {
		Element e = parent.addElement(name);
		// A null text becomes an empty string before it reaches dom4j.
		e.addText(text == null ? "" : text);
		return e;
	}
}
