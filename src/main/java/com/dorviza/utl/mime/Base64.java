package com.dorviza.utl.mime;

/**
 * Base64 text of bytes (standard alphabet, padded, no line breaks), as MIME bodies and the DAM and
 * CHILI requests carry it.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
