package com.dorviza.webcenter.search.fields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ids in the order they were appended. An id appended again keeps its first place.
 */
public class FixedOrder implements Iterable<String>, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> ids = new ArrayList<String>();
	private final Map<String, Integer> orderById = new HashMap<String, Integer>();

	public void append(String id) {
		if (!orderById.containsKey(id)) {
			orderById.put(id, ids.size());
			ids.add(id);
		}
	}

	/** The place of the id, counted from 0, or Integer.MAX_VALUE for an id never appended. */
	public int getOrderOfId(String id) {
		Integer order = orderById.get(id);
		return order == null ? Integer.MAX_VALUE : order;
	}

	@Override
	public Iterator<String> iterator() {
		return ids.iterator();
	}
}
