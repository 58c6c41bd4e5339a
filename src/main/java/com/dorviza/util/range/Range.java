/*
 * Holds an immutable closed range of ints; the constructor orders the two ends, so new Range(5, 1)
 * covers 1 to 5.
 */
package com.dorviza.util.range;

import java.io.Serializable;

/**
 * A closed range of whole numbers, from and to included.
 */
public final class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int from;
    private final int to;

    public Range(int from, int to) {
        this.from = Math.min(from, to);
        this.to = Math.max(from, to);
    }

    public boolean contains(int value) {
        return from <= value && value <= to;
    }

    @Override
    public String toString() {
        // A single value prints as "5", a wider range as "1-5".
        return from == to ? Integer.toString(from) : from + "-" + to;
    }
}
