/*
 * Pairs each value type with a Lucene sort type, a name string read by getJsName and the CSS
 * classes for its table column; all three are fixed per constant and only read back.
 */
package com.dorviza.webcenter.search.fields;

import org.apache.lucene.search.SortField.Type;

public enum DataTypeEnum {
    
    FLOAT(Type.FLOAT,"float","td-number"), INT(Type.INT,"int","td-number"), DATE(Type.LONG,"date","td-date"), TEXT(Type.STRING,"string",""), 
    /**
     * LETTERNUMBER sorts as INT yet has the name "string"; NONE has a null sort type and empty
     * strings, so callers of getLuceneSortType must allow for null.
     */
    STATUS(Type.STRING, "string", "td-centered"), LETTERNUMBER(Type.INT,"string",""), NONE(null,"","");
    private Type lucenesorttype;
    private String jsName;
    private String columnClass;
    private DataTypeEnum(Type lucenesorttype,String jsName, String columnClass) {
        this.lucenesorttype = lucenesorttype;
        this.jsName=jsName;
        this.columnClass=columnClass;
    }
    
    public Type getLuceneSortType() {
        return lucenesorttype;
    }
    
    public String getJsName() {
        return jsName;
    }
    
    /**
     * CSS classes to apply to a column with this data type 
     * @return the CSS classes of the column
     */
    public String getColumnClass() {
        return columnClass;
    }
}
