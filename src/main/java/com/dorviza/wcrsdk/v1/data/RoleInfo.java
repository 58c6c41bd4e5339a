/*
 * Carries an id and a name, both set only through the nested Builder. build() returns a copy, so
 * the builder can be reused without changing results already built. Both getters return the raw
 * value, null when it was never set.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class RoleInfo implements SDKData {

    private String id;
    private String name;

    /**
     * Protected, so code outside the package and its subclasses has to obtain instances through
     * the Builder.
     */
    protected RoleInfo() {
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RoleInfo instance = new RoleInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public RoleInfo build() {
            return instance.copy();
        }
    }

    private RoleInfo copy() {
        RoleInfo copy = new RoleInfo();
        copy.id = id;
        copy.name = name;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null or for anything that is not a RoleInfo; a subclass instance with
        // the same id and name compares equal.
        if (!(o instanceof RoleInfo other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "RoleInfo" + toJSON();
    }
}
