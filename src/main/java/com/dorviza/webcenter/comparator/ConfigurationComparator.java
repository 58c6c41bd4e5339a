package com.dorviza.webcenter.comparator;

/**
 * Compares two configuration objects of one type. Each specific comparator implements compare by
 * testing the properties it knows and calling its handle...Difference methods for those that
 * differ; what a difference does (record it, write history) is up to the implementation.
 * @param <T> the compared type
 */
public interface ConfigurationComparator<T> {

	void compare(T obj1, T obj2);
}
