package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.src.search.SortingCriteria.SortingType;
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

    /**
     * The sort type the search engines get: whole numbers and dates sort as long, decimals as
     * double, the rest as string; null for a type that cannot be sorted.
     */
    public SortingType getSearchEngineSortType() {
        if (luceneSortType == null) {
            return null;
        }
        switch (luceneSortType) {
            case INT: case LONG: return SortingType.LONG;
            case FLOAT: case DOUBLE: return SortingType.DOUBLE;
            default: return SortingType.STRING;
        }
    }

    public String getJsName() {
        return jsName;
    }

    public String getColumnClass() {
        return columnClass;
    }
}
