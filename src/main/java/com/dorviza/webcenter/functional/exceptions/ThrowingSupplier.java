package com.dorviza.webcenter.functional.exceptions;

import java.util.function.Supplier;

/**
 * A Supplier whose body may throw a checked exception; get() rethrows it wrapped in a
 * RuntimeException (unchecked exceptions pass unchanged).
 */
@FunctionalInterface
public interface ThrowingSupplier<T> extends Supplier<T> {

	T getThrows() throws Exception;

	@Override
	default T get() {
		try {
			return getThrows();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
