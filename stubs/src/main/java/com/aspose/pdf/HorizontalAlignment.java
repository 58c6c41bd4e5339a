package com.aspose.pdf;

/** Stand-in for the commercial PDF library's horizontal alignments (see Stamp). */
public final class HorizontalAlignment {

    public static final int Left = 1;
    public static final int Right = 3;

    private HorizontalAlignment() {
    }
}
