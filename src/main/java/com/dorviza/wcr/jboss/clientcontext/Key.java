package com.dorviza.wcr.jboss.clientcontext;

import java.io.Serializable;

/**
 * A key of the request context. Each key is a subclass of its own, held by the class that owns
 * the slot; keys are equal when their classes are, so a key still finds its slot after the context
 * was serialized to another server.
 */
public abstract class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public final boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public final int hashCode() {
        return getClass().getName().hashCode();
    }
}
