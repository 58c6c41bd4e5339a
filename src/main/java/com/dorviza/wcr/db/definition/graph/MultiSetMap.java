/*
 * Maps each key to a set of values, so adding the same value twice under one key keeps a single
 * copy.
 */
package com.dorviza.wcr.db.definition.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MultiSetMap<K, V> {
	private Map<K, Set<V>> values = new HashMap<>();

	public void add(K key, V value) {
		values.computeIfAbsent(key, k -> new HashSet<>()).add(value);
	}

	/**
	 * Returns the live set for a known key, or an immutable empty set otherwise, never null.
	 */
	public Collection<V> get(K key) {
		var result = values.get(key);
		return result == null ? Collections.emptySet() : result;
	}

}
