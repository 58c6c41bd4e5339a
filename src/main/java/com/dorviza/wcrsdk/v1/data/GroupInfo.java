/*
 * Carries an id and a name, both set only through the nested Builder; build() returns a copy, so
 * the builder can be reused without changing results already built. Both getters return the raw
 * value, null when it was never set.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class GroupInfo implements SDKData {

    private String id;
    private String name;

    /**
     * Protected, so code outside the package and its subclasses has to go through the Builder.
     */
    protected GroupInfo() {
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
        private final GroupInfo instance = new GroupInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public GroupInfo build() {
            return instance.copy();
        }
    }

    private GroupInfo copy() {
        GroupInfo copy = new GroupInfo();
        copy.id = id;
        copy.name = name;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null or for anything that is not a GroupInfo; a subclass instance with
        // the same id and name compares equal.
        if (!(o instanceof GroupInfo other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GroupInfo" + toJSON();
    }
}
