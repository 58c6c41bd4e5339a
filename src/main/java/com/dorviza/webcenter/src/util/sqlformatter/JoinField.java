/*
 * Holds one joined table as plain properties: its name, alias, join type and a list of field
 * pairs. Values are stored and returned without validation, and no SQL is built here.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;

/**
 * Describes a table joined into a query.
 *
 */
public class JoinField
{
    private String table;
    private String as;
    private String leftfield;
    private String rightfield;

    /**
     * Starts at 0, which equals JOIN_INNER, so a join whose type is never set reads as inner.
     */
    private short joinType;
    private List<Pair<String, String>> joinList;

    public static final short JOIN_INNER = 0;
    public static final short JOIN_LEFT  = 1;
    public static final short JOIN_RIGHT = 2;

    public String getTable()
    {
        return table;
    }
    public void setTable(String table)
    {
        this.table = table;
    }
    public String getAs()
    {
        return as;
    }
    public void setAs(String as)
    {
        this.as = as;
    }

    public void setMultiFieldList(List<Pair<String, String>> fields)
    {
        // Keeps the given list reference itself, so later changes by the caller show through
        // getMultiFieldList.
        joinList = fields;
    }

    public List<Pair<String, String>> getMultiFieldList()
    {
        return joinList;
    }

    public short getJoinType()
    {
        return joinType;
    }

    public void setJoinType(short joinType)
    {
        this.joinType = joinType;
    }
}
