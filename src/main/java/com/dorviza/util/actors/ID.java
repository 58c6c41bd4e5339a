package com.dorviza.util.actors;

import java.io.Serializable;
import java.util.UUID;

/**
 * A random identifier, unique for all practical purposes; it names actors and sessions, also
 * across remote calls.
 */
public final class ID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID value;

    private ID(UUID value) {
        this.value = value;
    }

    public static ID newRandomID() {
        return new ID(UUID.randomUUID());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ID id && value.equals(id.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
