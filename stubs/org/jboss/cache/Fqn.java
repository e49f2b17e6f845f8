/*
 * Stand-in for JBoss Cache (org.jboss.cache), which no registry serves:
 * only what common.cache.opt.JBossOptCache calls. A fully qualified name: the path of a node.
 */
package org.jboss.cache;

import java.util.ArrayList;
import java.util.List;

public class Fqn {
	final List<String> elements = new ArrayList<String>();

	public static Fqn fromString(String path) {
		Fqn fqn = new Fqn();
		for (String s : path.split("/")) {
			if (s.length() > 0) fqn.elements.add(s);
		}
		return fqn;
	}

	public String toString() {
		return "/" + String.join("/", elements);
	}
}
