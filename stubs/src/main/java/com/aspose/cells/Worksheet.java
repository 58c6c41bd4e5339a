package com.aspose.cells;

/**
 * Stand-in for the commercial spreadsheet library's worksheet (see Workbook): its name, index and
 * page setup. Fitting row heights is the renderer's work and leaves the rows as they are.
 */
public class Worksheet {

    private final String name;
    private final int index;
    private final PageSetup pageSetup = new PageSetup();

    Worksheet(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public PageSetup getPageSetup() {
        return pageSetup;
    }

    public void autoFitRows(AutoFitterOptions options) throws Exception {
    }
}
