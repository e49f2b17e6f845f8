/*
 * Stand-in for JBoss Cache (org.jboss.cache): a node of the in-memory tree,
 * holding its own key/value data and its children by name.
 */
package org.jboss.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Node<K, V> {
	final Map<K, V> data = new ConcurrentHashMap<K, V>();
	final Map<String, Node<K, V>> children = new LinkedHashMap<String, Node<K, V>>();

	public synchronized Node<K, V> addChild(Fqn fqn) {
		Node<K, V> node = this;
		for (String name : fqn.elements) {
			Node<K, V> child = node.children.get(name);
			if (child == null) {
				child = new Node<K, V>();
				node.children.put(name, child);
			}
			node = child;
		}
		return node;
	}

	synchronized Node<K, V> find(Fqn fqn) {
		Node<K, V> node = this;
		for (String name : fqn.elements) {
			node = node.children.get(name);
			if (node == null) return null;
		}
		return node;
	}

	public V put(K key, V value) {
		return data.put(key, value);
	}

	public V get(K key) {
		return data.get(key);
	}

	public String toString() {
		return data + (children.isEmpty() ? "" : children.toString());
	}
}
