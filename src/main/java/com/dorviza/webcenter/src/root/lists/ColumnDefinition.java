package com.dorviza.webcenter.src.root.lists;

/**
 * One column of a list as the configuration comparison sees it: its position in the column info
 * XML, the input column it is read from, the list column it is stored in and whether it is part
 * of the unique ID of a row.
 */
public class ColumnDefinition implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final int index;
    private final String inputColumn;
    private final String listColumn;
    private final boolean unique;

    public ColumnDefinition(int index, String inputColumn, String listColumn, boolean unique) {
        this.index = index;
        this.inputColumn = inputColumn;
        this.listColumn = listColumn;
        this.unique = unique;
    }

    public int getIndex() {
        return index;
    }

    public String getInputColumn() {
        return inputColumn;
    }

    public String getListColumn() {
        return listColumn;
    }

    public boolean isUnique() {
        return unique;
    }
}
