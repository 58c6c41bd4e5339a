/*
 * Wraps a single long value, set through the nested Builder; build() returns a copy. equals and
 * hashCode depend on that value alone.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

/**
 * A point in time as epoch milliseconds.
 */
public class Timestamp implements SDKData {

    /**
     * Primitive, so a Timestamp built without calling value() holds 0.
     */
    private long value;

    protected Timestamp() {
    }

    public long value() {
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Timestamp instance = new Timestamp();

        public Builder value(long value) {
            instance.value = value;
            return this;
        }

        public Timestamp build() {
            return instance.copy();
        }
    }

    private Timestamp copy() {
        Timestamp copy = new Timestamp();
        copy.value = value;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Timestamp other)) return false;
        // Compares the boxed Long values, which gives the same result as comparing the two longs
        // with ==.
        return Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Objects.hash of one long is 31 plus Long.hashCode, so a value of 5 gives 31 + 5 = 36.
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "Timestamp" + toJSON();
    }
}
