/*
 * Defines three document-copy choices, each pairing a short code with a label equal to its
 * constant name, and maps a stored short code back to its choice through valueOf(short).
 */
package com.dorviza.webcenter.enums;

public enum CopyDocOption {
    COPY_ALL_DOCS((short) 0, "COPY_ALL_DOCS"),
    COPY_APPROVED_DOCS((short)1, "COPY_APPROVED_DOCS"),
    COPY_NO_DOCS((short)2, "COPY_NO_DOCS");

    private final short value;
    private final String label;

    CopyDocOption(final short value, final String label) {
        this.value = value;
        this.label = label;
    }

    public short getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public static CopyDocOption valueOf(final short type) {
        switch (type) {
            // Code 0 and any unmatched code, such as -1 or 7, fall through to COPY_ALL_DOCS; only
            // 1 and 2 pick another choice.
            case 0:
            default:
                return COPY_ALL_DOCS;
            case 1:
                return COPY_APPROVED_DOCS;
            case 2:
                return COPY_NO_DOCS ;
        }
    }
}
