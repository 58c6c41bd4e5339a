/*
 * Supplies a value through a single method that may throw a checked exception.
 */
package com.dorviza.webcenter.functional;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Exception;
}
