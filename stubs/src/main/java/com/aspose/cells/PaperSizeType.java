package com.aspose.cells;

/** Stand-in for the commercial spreadsheet library's paper sizes (see Workbook): the ISO A sizes the report sets. */
public final class PaperSizeType {

    public static final int PAPER_A_2 = 2;
    public static final int PAPER_A_3 = 3;
    public static final int PAPER_A_4 = 4;
    public static final int PAPER_A_5 = 5;
    public static final int PAPER_A_6 = 6;

    private PaperSizeType() {
    }
}
