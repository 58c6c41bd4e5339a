package com.dorviza.util;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public final class Bytes {

    private Bytes() {
    }

    /**
     * A new array holding length bytes of source from offset on.
     */
    public static byte[] copy(byte[] source, int offset, int length) {
        return Arrays.copyOfRange(source, offset, offset + length);
    }
}
