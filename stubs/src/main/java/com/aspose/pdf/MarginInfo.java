package com.aspose.pdf;

/** Stand-in for the commercial PDF library's margins (see Document): left, bottom, right and top, in points. */
public class MarginInfo {

    private final double left;
    private final double bottom;
    private final double right;
    private final double top;

    public MarginInfo(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }
}
