/*
 * Abstract base of the query tree: each node keeps start and end positions, dispatches to a typed
 * visitor and renders itself as text.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public abstract class QNode
{

    public final int start, end;

    public QNode(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    public abstract <T, R> R visit(QTreeVisitor<T, R> visitor, T data);
    public abstract String toDebugString();
    public abstract String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized);
    /**
     * Renders a whole tree, with ROOT priority as the outer context.
     */
    public String toNiceString(boolean fieldTokenized)
    {
        return this.toNiceString(QueryOperatorPriority.ROOT, fieldTokenized);
    }
}
