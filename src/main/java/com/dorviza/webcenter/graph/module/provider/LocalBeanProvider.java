/*
 * Guice provider that, on every get() call, returns whatever LocalBeanFinder.find yields for the
 * class stored at construction.
 */
package com.dorviza.webcenter.graph.module.provider;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.google.inject.Provider;

public class LocalBeanProvider<T> implements Provider<T> {

    private final Class<T> clazz;

    public LocalBeanProvider(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T get() {
        return LocalBeanFinder.find(clazz);
    }
}
