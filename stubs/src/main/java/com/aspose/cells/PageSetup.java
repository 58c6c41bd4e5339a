package com.aspose.cells;

/**
 * Stand-in for the commercial spreadsheet library's page setup of a sheet (see Workbook): it holds
 * the values the report sets, for a renderer this build does not have.
 */
public class PageSetup {

    private int orientation = PageOrientationType.PORTRAIT;
    private int paperSize = PaperSizeType.PAPER_A_4;
    private int fitToPagesWide = 1;
    private int fitToPagesTall = 1;
    private double topMargin;
    private double bottomMargin;
    private double leftMargin;
    private double rightMargin;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public void setFitToPagesWide(int pages) {
        this.fitToPagesWide = pages;
    }

    public void setFitToPagesTall(int pages) {
        this.fitToPagesTall = pages;
    }

    public void setTopMargin(double margin) {
        this.topMargin = margin;
    }

    public void setBottomMargin(double margin) {
        this.bottomMargin = margin;
    }

    public void setLeftMargin(double margin) {
        this.leftMargin = margin;
    }

    public void setRightMargin(double margin) {
        this.rightMargin = margin;
    }
}
