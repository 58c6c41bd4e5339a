package com.aspose.pdf;

/** Stand-in for the commercial PDF library's stamp placed on a page (see Document): its alignment and margins. */
public abstract class Stamp {

    private int horizontalAlignment = HorizontalAlignment.Left;
    private int verticalAlignment = VerticalAlignment.Top;
    private double leftMargin;
    private double rightMargin;
    private double topMargin;
    private double bottomMargin;

    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(int alignment) {
        this.verticalAlignment = alignment;
    }

    public void setLeftMargin(double margin) {
        this.leftMargin = margin;
    }

    public void setRightMargin(double margin) {
        this.rightMargin = margin;
    }

    public void setTopMargin(double margin) {
        this.topMargin = margin;
    }

    public void setBottomMargin(double margin) {
        this.bottomMargin = margin;
    }
}
