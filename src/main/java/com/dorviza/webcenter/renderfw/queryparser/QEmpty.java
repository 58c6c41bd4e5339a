/*
 * Placeholder node for an empty query element; every text form renders the keyword EMPTY, and
 * create builds one at position zero. A visitor receives it through visitEmpty.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QEmpty extends QNode
{

    public QEmpty(int start, int end)
    {
        super(start, end);
    }

    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitEmpty(this, data);
    }

    @Override
    public String toString()
    {
        return "EMPTY";
    }

    @Override
    public String toDebugString()
    {
        return "EMPTY";
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        return "EMPTY";
    }

    public static QEmpty create()
    {
        return new QEmpty(0,0);
    }
}
