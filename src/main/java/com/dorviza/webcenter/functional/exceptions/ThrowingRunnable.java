package com.dorviza.webcenter.functional.exceptions;

/**
 * A Runnable whose body may throw a checked exception; run() rethrows it wrapped in a
 * RuntimeException (unchecked exceptions pass unchanged).
 */
@FunctionalInterface
public interface ThrowingRunnable extends Runnable {

	void runThrows() throws Exception;

	@Override
	default void run() {
		try {
			runThrows();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
