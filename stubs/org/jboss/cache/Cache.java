/*
 * Stand-in for JBoss Cache (org.jboss.cache): a local in-memory tree cache.
 */
package org.jboss.cache;

public class Cache<K, V> {
	private final Node<K, V> root = new Node<K, V>();

	public void create() {
	}

	public Node<K, V> getRoot() {
		return root;
	}

	public Node<K, V> getNode(String fqn) {
		return root.find(Fqn.fromString(fqn));
	}

	public String toString() {
		return root.toString();
	}
}
