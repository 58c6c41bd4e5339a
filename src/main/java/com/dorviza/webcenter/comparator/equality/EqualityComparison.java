package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.ConfigurationComparator;

/**
 * Tells whether two objects differ: each handler of the specific comparator only sets isDifferent.
 */
public abstract class EqualityComparison<T> implements ConfigurationComparator<T> {

	protected final T obj1;
	protected final T obj2;
	protected boolean isDifferent = false;

	protected EqualityComparison(T obj1, T obj2) {
		this.obj1 = obj1;
		this.obj2 = obj2;
	}

	public boolean areDifferent() {
		isDifferent = false;
		compare(obj1, obj2);
		return isDifferent;
	}
}
