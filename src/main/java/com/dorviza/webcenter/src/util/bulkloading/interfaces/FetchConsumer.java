package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/**
 * Receives the value of a FetchResult once it is resolved. An exception thrown here goes to the
 * error targets of that FetchResult.
 */
@FunctionalInterface
public interface FetchConsumer<T> {

	void withResult(T item) throws Exception;
}
