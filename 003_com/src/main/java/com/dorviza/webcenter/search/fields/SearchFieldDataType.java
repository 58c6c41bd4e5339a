package com.dorviza.webcenter.search.fields;

import org.apache.lucene.search.SortField.Type;

/**
 * The data type of a search field: how the index sorts it, the type name the front end gets and
 * the CSS class of its table cells.
 */
public enum SearchFieldDataType {

    FLOAT(Type.FLOAT, "float", "td-number"), INT(Type.INT, "int", "td-number"), DATE(Type.LONG, "date", "td-date"),
    DURATION(Type.LONG, "int", "td-number"), TEXT(Type.STRING, "string", ""), STATUS(Type.STRING, "string", "td-centered"),
    LETTERNUMBER(Type.INT, "string", ""), NONE(null, "", "");

    private final Type luceneSortType;
    private final String jsName;
    private final String columnClass;

    private SearchFieldDataType(Type luceneSortType, String jsName, String columnClass) {
        this.luceneSortType = luceneSortType;
        this.jsName = jsName;
        this.columnClass = columnClass;
    }

    public Type getLuceneSortType() {
        return luceneSortType;
    }

    public String getJsName() {
        return jsName;
    }

    public String getColumnClass() {
        return columnClass;
    }
}
