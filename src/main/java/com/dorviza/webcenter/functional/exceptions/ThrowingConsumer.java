package com.dorviza.webcenter.functional.exceptions;

import java.util.function.Consumer;

/**
 * A Consumer whose body may throw a checked exception; accept() rethrows it wrapped in a
 * RuntimeException (unchecked exceptions pass unchanged).
 */
@FunctionalInterface
public interface ThrowingConsumer<T> extends Consumer<T> {

	void acceptThrows(T t) throws Exception;

	@Override
	default void accept(T t) {
		try {
			acceptThrows(t);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
