package com.dorviza.webcenter.vdp.permission;

/**
 * Enum describing the different VDP permission types, and their resulting value.
 */
public enum VDPPermissionType {

    /**
     * The user/group has VIEW permission.
     */
    VIEW((short) 1),

    /**
     * The user/group has ADD permission.
     */
    ADD((short) 2),

    /**
     * The user/group has CHECKOUT permission.
     */
    CHECKOUT((short) 5),

    /**
     * The user/group has DOWNLOAD permission.
     */
    DOWNLOAD((short) 7);

    private final int flag;
    private final short original;

    VDPPermissionType(short original) {
        this.original = original;
        // Each type gets its own bit, e.g. CHECKOUT 5 gives 32 and DOWNLOAD 7 gives 128, so the
        // flags can be OR-ed together. Values must stay unique and below 31.
        this.flag = 1 << original;
    }

    /**
     * Gets the flag of this permission type.
     *
     * @return The flag present in the aggregated flag.
     */
    public int getFlag() {
        return flag;
    }

    /**
     * Gets the original value of this permission type.
     *
     * @return The original value.
     */
    public short getValue() {
        return this.original;
    }

}
