package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial spreadsheet library's sheet list (see Workbook): the sheets in
 * workbook order, found by index or by exact name.
 */
public class WorksheetCollection {

    private final List<Worksheet> sheets = new ArrayList<>();

    void add(Worksheet worksheet) {
        sheets.add(worksheet);
    }

    public Worksheet get(int index) {
        return sheets.get(index);
    }

    /** The sheet of that name, or null when the workbook has none. */
    public Worksheet get(String name) {
        return sheets.stream().filter(sheet -> sheet.getName().equals(name)).findFirst().orElse(null);
    }

    public int getCount() {
        return sheets.size();
    }
}
