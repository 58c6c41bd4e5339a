package com.aspose.pdf;

/** Stand-in for the commercial PDF library's vertical alignments (see Stamp). */
public final class VerticalAlignment {

    public static final int Top = 1;
    public static final int Bottom = 3;

    private VerticalAlignment() {
    }
}
