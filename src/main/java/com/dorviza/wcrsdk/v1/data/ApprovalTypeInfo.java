/*
 * Holds one approval type as an immutable SDK value built through its Builder, which writes into a
 * private instance and hands out a copy on build(). All six getters return the stored value
 * directly: string fields are null when never set, and the two int fields are 0. Equality and hash
 * cover every field.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class ApprovalTypeInfo implements SDKData {

    private String id;
    private String typeName;
    private String name;
    /**
     * Zero unless set, so an unset order cannot be told apart from an explicit 0.
     */
    private int displayOrder;
    private int level;
    private String icon;

    protected ApprovalTypeInfo() {
    }

    public String id() {
        return id;
    }

    public String typeName() {
        return typeName;
    }

    public String name() {
        return name;
    }

    public int displayOrder() {
        return displayOrder;
    }

    public int level() {
        return level;
    }

    public String icon() {
        return icon;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApprovalTypeInfo instance = new ApprovalTypeInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder typeName(String typeName) {
            instance.typeName = typeName;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder displayOrder(int displayOrder) {
            instance.displayOrder = displayOrder;
            return this;
        }

        public Builder level(int level) {
            instance.level = level;
            return this;
        }

        public Builder icon(String icon) {
            instance.icon = icon;
            return this;
        }

        public ApprovalTypeInfo build() {
            // Copying lets the Builder keep being changed after build() without touching the
            // returned value.
            return instance.copy();
        }
    }

    private ApprovalTypeInfo copy() {
        ApprovalTypeInfo copy = new ApprovalTypeInfo();
        copy.id = id;
        copy.typeName = typeName;
        copy.name = name;
        copy.displayOrder = displayOrder;
        copy.level = level;
        copy.icon = icon;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApprovalTypeInfo other)) return false;
        // Objects.equals boxes the int fields, and for two ints this gives the same result as ==.
        return Objects.equals(id, other.id)
                && Objects.equals(typeName, other.typeName)
                && Objects.equals(name, other.name)
                && Objects.equals(displayOrder, other.displayOrder)
                && Objects.equals(level, other.level)
                && Objects.equals(icon, other.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, typeName, name, displayOrder, level, icon);
    }

    @Override
    public String toString() {
        // Prints the class name followed directly by the JSON form. For an empty builder the JSON
        // holds just displayOrder and level, both 0, since null strings are left out and ints are
        // always written.
        return "ApprovalTypeInfo" + toJSON();
    }
}
