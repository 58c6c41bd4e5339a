package com.dorviza.webcenter.renderfw.queryparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base of the visitors that transform a query tree: each method returns the node to put in
 * place of the visited one. Groups and NOT nodes are rebuilt from their transformed children,
 * leaves are kept as they are; subclasses override the nodes they change.
 */
public abstract class QTreeTransformVisitorBase<T> implements QTreeVisitor<T, QNode>
{
    @Override
    public QNode visitBoolGroup(QBoolGroup group, T data)
    {
        List<QNode> children = new ArrayList<>(group.children.size());
        for (QNode child : group.children)
        {
            children.add(child.visit(this, data));
        }
        return new QBoolGroup(group.start, group.end, group.op, children);
    }

    @Override
    public QNode visitNot(QNot not, T data)
    {
        Optional<QNode> left = not.left.map(node -> node.visit(this, data));
        List<QNode> right = new ArrayList<>(not.right.size());
        for (QNode node : not.right)
        {
            right.add(node.visit(this, data));
        }
        return new QNot(not.start, not.end, left, right);
    }

    @Override
    public QNode visitTerm(QTerms term, T data)
    {
        return term;
    }

    @Override
    public QNode visitIdTerm(QIdTerm term, T data)
    {
        return term;
    }

    @Override
    public QNode visitI18nTags(QI18nTags tags, T data)
    {
        return tags;
    }

    @Override
    public QNode visitEmpty(QEmpty e, T data)
    {
        return e;
    }

    @Override
    public QNode visitQuoted(QQuoted q, T data)
    {
        return q;
    }
}
