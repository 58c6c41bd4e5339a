package com.aspose.cells;

/** Stand-in for the commercial spreadsheet library's row-fitting options (see Worksheet.autoFitRows): the values the report sets. */
public class AutoFitterOptions {

    private boolean autoFitMergedCells;
    private int autoFitMergedCellsType;

    public void setAutoFitMergedCells(boolean autoFitMergedCells) {
        this.autoFitMergedCells = autoFitMergedCells;
    }

    public void setAutoFitMergedCellsType(int type) {
        this.autoFitMergedCellsType = type;
    }
}
