package com.aspose.pdf.drawing;

/** Stand-in for the commercial PDF library's line shape (see Graph): its points as x1, y1, x2, y2, ... */
public class Line {

    private final float[] positions;

    public Line(float[] positions) {
        this.positions = positions.clone();
    }
}
