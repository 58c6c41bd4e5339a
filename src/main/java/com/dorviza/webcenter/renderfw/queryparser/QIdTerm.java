/*
 * Node carrying a raw identifier string that every text form returns unchanged, with no escaping
 * and no brackets, whatever the caller's operator priority is.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QIdTerm extends QNode
{

    public final String tid;

    public QIdTerm(int start, int end, String tid)
    {
        super(start, end);
        this.tid = tid;
    }

    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitIdTerm(this, data);
    }

    @Override
    public String toString()
    {
        return this.tid;
    }

    @Override
    public String toDebugString()
    {
        return this.tid;
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        return this.tid;
    }
}
