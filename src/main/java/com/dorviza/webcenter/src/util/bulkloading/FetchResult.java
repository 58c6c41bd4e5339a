package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A value that becomes available later, when the FetchHandler that queued its load runs.
 * Consumers run as soon as the value is there (at once if it already is); an exception thrown by
 * a consumer, or the failure of the load, goes to the error targets (errorsBubbleTo, errorsHandle,
 * errorsSkip). Only the first error is kept and passed on. A result that already holds an error
 * runs no more consumers.
 */
public class FetchResult<T> {

	private static final Logger log = LogMgr.getLogger(FetchResult.class);

	private boolean resolved;
	private T value;
	private Exception error;
	private List<FetchConsumer<? super T>> consumers = new ArrayList<>();
	private List<FetchErrorHandler> errorHandlers = new ArrayList<>();

	public FetchResult() {
	}

	/**
	 * An already resolved result without value: a place to collect errors, or to start a chain.
	 */
	public static FetchResult<Void> nop() {
		FetchResult<Void> result = new FetchResult<>();
		result.resolve();
		return result;
	}

	/**
	 * The value, or the error thrown. Fails if the result is still open.
	 */
	T get() throws Exception {
		if (error != null) {
			throw error;
		}
		if (!resolved) {
			throw new IllegalStateException("FetchResult is not resolved");
		}
		return value;
	}

	public void resolve() {
		resolve((T) null);
	}

	/**
	 * Sets the value and runs the consumers. A second resolve is ignored.
	 */
	public void resolve(T item) {
		if (resolved) {
			return;
		}
		resolved = true;
		value = item;
		if (error != null) {
			return;
		}
		List<FetchConsumer<? super T>> waiting = consumers;
		consumers = new ArrayList<>();
		for (FetchConsumer<? super T> consumer : waiting) {
			if (error != null) {
				return;
			}
			runConsumer(consumer);
		}
	}

	/**
	 * Takes over the value and the errors of another result.
	 */
	public void resolve(FetchResult<T> other) {
		other.errorsBubbleTo(this).consume(this::resolve);
	}

	/**
	 * Fails the result: the error goes to every error target. Only the first error counts.
	 */
	public void resolveWithException(Exception e) {
		if (error != null) {
			return;
		}
		error = e;
		consumers.clear();
		List<FetchErrorHandler> handlers = errorHandlers;
		errorHandlers = new ArrayList<>();
		for (FetchErrorHandler handler : handlers) {
			handler.handleError(e);
		}
	}

	public FetchResult<T> consume(FetchConsumer<? super T> consumer) {
		if (error != null) {
			return this;
		}
		if (resolved) {
			runConsumer(consumer);
		} else {
			consumers.add(consumer);
		}
		return this;
	}

	/**
	 * Adds this result to a list of loads (that the caller then waits for); returns this.
	 */
	public FetchResult<T> addTo(Collection<? super FetchResult<T>> results) {
		results.add(this);
		return this;
	}

	/**
	 * Errors of this result fail the target as well.
	 */
	public FetchResult<T> errorsBubbleTo(final FetchResult<?> target) {
		return errorsHandle(e -> target.resolveWithException(e));
	}

	public FetchResult<T> errorsHandle(FetchErrorHandler handler) {
		if (error != null) {
			handler.handleError(error);
		} else {
			errorHandlers.add(handler);
		}
		return this;
	}

	/**
	 * An error of this result only closes the slot, so the side effects after it still run.
	 */
	public FetchResult<T> errorsSkip(final FetchSideEffectOrder.InOrder inOrder) {
		return errorsHandle(e -> {
			log.log(Level.FINE, "Skipped after fetch error", e);
			inOrder.markUsed();
		});
	}

	private void runConsumer(FetchConsumer<? super T> consumer) {
		try {
			consumer.withResult(value);
		} catch (Exception e) {
			resolveWithException(e);
		}
	}
}
