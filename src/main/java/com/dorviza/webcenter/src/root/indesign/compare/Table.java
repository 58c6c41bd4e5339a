/*
 * Table read from either source, holding its size, an id and a growing list of positioned cells
 * that addCell fills as a parser walks the markup.
 */
package com.dorviza.webcenter.src.root.indesign.compare;

import java.util.ArrayList;
import java.util.List;

public class Table implements DiffContent {
    private final int id;
    private final int rows;
    private final int cols;
    private final List<TableCell> cells;

    /**
     * The ICXML parser uses this form, so its tables always get id 0.
     */
    @SuppressWarnings("unused")
    public Table(int rows, int cols) {
        this.id = 0;
        this.rows = rows;
        this.cols = cols;
        this.cells = new ArrayList<>();
    }

    public Table(int id, int rows, int cols) {
        this.id = id;
        this.rows = rows;
        this.cols = cols;
        this.cells = new ArrayList<>();
    }

    @SuppressWarnings("unused")
    public int getRowCount() {
        return rows;
    }

    @SuppressWarnings("unused")
    public int getTableId() {
        return id;
    }

    @SuppressWarnings("unused")
    public int getColumnCount() {
        return cols;
    }

    /**
     * Returns the backing list itself, so changes made through it alter the table.
     */
    public List<TableCell> getCells() {
        return cells;
    }

    public void addCell(TableCell cell) {
        cells.add(cell);
    }

    @Override
    public String toString() {
        // Shows only the cell count, not the cell contents.
        return "Table{rows=" + rows + ", cols=" + cols + ", cells=" + cells.size() + "}";
    }

    @Override
    public String getType() {
        return "table";
    }
}
