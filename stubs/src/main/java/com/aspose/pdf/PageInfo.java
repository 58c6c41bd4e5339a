package com.aspose.pdf;

/** Stand-in for the commercial PDF library's page size and margins (see Document), in points; A4 unless set. */
public class PageInfo {

    private double width = 595;
    private double height = 842;
    private MarginInfo margin = new MarginInfo(0, 0, 0, 0);

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }
}
