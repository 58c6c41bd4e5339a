/*
 * Holds one Future in a public final field, typed so that callers keep its concrete type.
 */
package com.dorviza.webcenter.async;

import java.util.concurrent.Future;

/**
 * simply wraps a future
 */
public class FutureWrapper<T extends Future<?>> {

    public final T future;

    public FutureWrapper(T future) {
        this.future = future;
    }
}
