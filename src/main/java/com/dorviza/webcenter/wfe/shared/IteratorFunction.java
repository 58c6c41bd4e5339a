/*
 * Callback taking two arguments that may throw any checked exception.
 */
package com.dorviza.webcenter.wfe.shared;

@FunctionalInterface
public interface IteratorFunction<M, N> {
    void iterate(M m, N n) throws Exception;
}
