package com.dorviza.webcenter.renderfw.queryparser.translators;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QTreeTransformVisitorBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Normalizes a query tree after it was built or transformed: removed (null) nodes are dropped, a
 * group inside a group of the same operator is merged into it, a group left with one child is
 * replaced by that child and an empty one is removed, and a NOT left with nothing to negate is
 * replaced by its positive part.
 */
public class QueryCleanupVisitor extends QTreeTransformVisitorBase<Void>
{
    private static final QueryCleanupVisitor INSTANCE = new QueryCleanupVisitor();

    public static Optional<QNode> cleanup(Optional<QNode> tree)
    {
        return tree.map(node -> node.visit(INSTANCE, null));
    }

    @Override
    public QNode visitBoolGroup(QBoolGroup group, Void data)
    {
        List<QNode> children = new ArrayList<>(group.children.size());
        for (QNode child : group.children)
        {
            QNode cleaned = child == null ? null : child.visit(this, data);
            if (cleaned instanceof QBoolGroup inner && inner.op == group.op)
            {
                children.addAll(inner.children);
            }
            else if (cleaned != null)
            {
                children.add(cleaned);
            }
        }
        if (children.isEmpty())
        {
            return null;
        }
        return children.size() == 1 ? children.get(0) : new QBoolGroup(group.start, group.end, group.op, children);
    }

    @Override
    public QNode visitNot(QNot not, Void data)
    {
        Optional<QNode> left = not.left.map(node -> node.visit(this, data));
        List<QNode> right = new ArrayList<>(not.right.size());
        for (QNode node : not.right)
        {
            QNode cleaned = node == null ? null : node.visit(this, data);
            if (cleaned != null)
            {
                right.add(cleaned);
            }
        }
        if (right.isEmpty())
        {
            return left.orElse(null);
        }
        return new QNot(not.start, not.end, left, right);
    }
}
