/*
 * A Future that always reports done and not cancelled. Each get, timed or not, runs the subclass's
 * call on the calling thread, so repeated gets repeat the work. Any exception is wrapped in
 * ExecutionException, and the timeout is ignored.
 */
package com.dorviza.webcenter.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class FakeFuture<V> implements Future<V>, Callable<V> {

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }

    @Override
    public V get() throws ExecutionException {
        try {
            return call();
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }
}
