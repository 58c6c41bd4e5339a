/*
 * Pairs an int value with a label as an immutable SDK value; of() is a shortcut that runs the
 * Builder with both fields. The Builder fills a private instance and build() returns a copy, and
 * equality, hash and toString use both fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

/**
 * A coded value with its label.
 */
public class Code implements SDKData {

    private int value;
    private String label;

    protected Code() {
    }

    public int value() {
        return value;
    }

    public String label() {
        return label;
    }

    public static Code of(int value, String label) {
        // Code.of(3, "Open") equals builder().value(3).label("Open").build(); a null label is kept
        // as null.
        return builder().value(value).label(label).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Code instance = new Code();

        public Builder value(int value) {
            instance.value = value;
            return this;
        }

        public Builder label(String label) {
            instance.label = label;
            return this;
        }

        public Code build() {
            return instance.copy();
        }
    }

    private Code copy() {
        Code copy = new Code();
        copy.value = value;
        copy.label = label;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Code other)) return false;
        // Two codes with the same value but different labels are not equal.
        return Objects.equals(value, other.value)
                && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, label);
    }

    @Override
    public String toString() {
        return "Code" + toJSON();
    }
}
