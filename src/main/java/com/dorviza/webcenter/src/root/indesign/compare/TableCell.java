/*
 * Holds one table cell's position, spans and, in the order they were added, its paragraphs;
 * DiffingEngine.textOf reads the row, col and paragraph texts to build the cell's line of
 * comparison text.
 */
package com.dorviza.webcenter.src.root.indesign.compare;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a Table: its position, spans and the paragraphs in it.
 */
public class TableCell {
    private final int id;
    private final int row;
    private final int col;
    private final int rowspan;
    private final int colspan;
    /**
     * Filled through addParagraph or through the list getParagraphs returns; the order of
     * additions is the order textOf joins the texts in.
     */
    private final List<Paragraph> paragraphs = new ArrayList<>();

    /**
     * A cell without an id (id 0), as ICXML cells are built.
     */
    public TableCell(int row, int col, int rowspan, int colspan) {
        this(0, row, col, rowspan, colspan);
    }

    public TableCell(int id, int row, int col, int rowspan, int colspan) {
        this.id = id;
        this.row = row;
        this.col = col;
        this.rowspan = rowspan;
        this.colspan = colspan;
    }

    public int getCellId() { return id; }
    public int getRow() { return row; }
    public int getCol() { return col; }
    public int getRowspan() { return rowspan; }
    public int getColspan() { return colspan; }

    /**
     * Returns the field itself, so a caller's changes to this list change the cell.
     */
    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public void addParagraph(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    @Override
    public String toString() {
        // Shows the paragraph count, not the paragraph texts.
        return "TableCell{row=" + row + ", col=" + col + ", paragraphs=" + paragraphs.size() + "}";
    }
}
