package com.dorviza.util;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A mutable set of bits held in an int. Flags are masks: add sets all bits of the mask and has
 * tells whether all of them are set.
 */
public final class BitFlag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AtomicInteger value;

    private BitFlag(int value) {
        this.value = new AtomicInteger(value);
    }

    public static BitFlag of(int value) {
        return new BitFlag(value);
    }

    public int getValue() {
        return value.get();
    }

    public void add(int flag) {
        value.getAndUpdate(v -> v | flag);
    }

    public boolean has(int flag) {
        return (value.get() & flag) == flag;
    }

    @Override
    public String toString() {
        return Integer.toBinaryString(value.get());
    }
}
