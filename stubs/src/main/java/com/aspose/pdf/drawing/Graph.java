package com.aspose.pdf.drawing;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the commercial PDF library's drawing area on a page (see com.aspose.pdf.Document): its size, shapes and layer. */
public class Graph {

    private final double width;
    private final double height;
    private final List<Line> shapes = new ArrayList<>();
    private int zIndex;

    public Graph(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public List<Line> getShapes() {
        return shapes;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
