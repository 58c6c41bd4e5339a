package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/**
 * Receives the error of a FetchResult instead of passing it on.
 */
@FunctionalInterface
public interface FetchErrorHandler {

	void handleError(Exception e);
}
