package com.aspose.cells;

/** Stand-in for the commercial spreadsheet library's choice of sheets to save (see Workbook): their indexes. */
public class SheetSet {

    private final int[] indexes;

    public SheetSet(int[] indexes) {
        this.indexes = indexes.clone();
    }
}
