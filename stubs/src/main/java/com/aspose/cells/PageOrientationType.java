package com.aspose.cells;

/** Stand-in for the commercial spreadsheet library's page orientations (see Workbook). */
public final class PageOrientationType {

    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;

    private PageOrientationType() {
    }
}
