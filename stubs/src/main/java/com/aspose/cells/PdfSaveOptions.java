package com.aspose.cells;

/** Stand-in for the commercial spreadsheet library's PDF save options (see Workbook): the values the report sets. */
public class PdfSaveOptions {

    private boolean onePagePerSheet;
    private SheetSet sheetSet;

    public void setOnePagePerSheet(boolean onePagePerSheet) {
        this.onePagePerSheet = onePagePerSheet;
    }

    public void setSheetSet(SheetSet sheetSet) {
        this.sheetSet = sheetSet;
    }
}
