/*
 * Result of a VDP job; UNKNOWN, the default when none is stored, has no output tag.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

public enum VDPResultState {
    UNKNOWN,
    OK,
    WARNINGS,
    ERRORS
}
