package com.dorviza.util.unit;

/**
 * Binary units of data size.
 */
public enum ByteUnit {
    MiB(1024L * 1024L),
    GiB(1024L * 1024L * 1024L);

    private final long bytes;

    ByteUnit(long bytes) {
        this.bytes = bytes;
    }

    /**
     * The number of bytes in amount of this unit.
     */
    public long toBytes(long amount) {
        return Math.multiplyExact(amount, bytes);
    }
}
