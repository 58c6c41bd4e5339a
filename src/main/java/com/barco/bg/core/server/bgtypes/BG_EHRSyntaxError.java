package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * Thrown when a human-readable BG stream does not hold the text its reader expects.
 */
public class BG_EHRSyntaxError extends IOException {
    private static final long serialVersionUID = 1L;

    public BG_EHRSyntaxError(String msg) {
        super(msg);
    }
}
