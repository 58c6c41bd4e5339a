/*
 * Wraps a string ID as an SDK value whose equality, hash and string form are those of the string
 * itself.
 */
package com.dorviza.wcrsdk.core.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;

import java.util.Objects;

/**
 * The ID of an entity as the SDK methods take it.
 */
public final class ObjectID implements SDKData {

    private final String id;

    private ObjectID(String id) {
        // A null id fails here with a NullPointerException whose message is "id", so id() never
        // returns null.
        this.id = Objects.requireNonNull(id, "id");
    }

    public static ObjectID of(String id) {
        return new ObjectID(id);
    }

    public String id() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectID other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
