/*
 * Represents an AND or OR group of child query nodes and renders it back to query text. toString
 * and toDebugString always bracket the children joined by the operator. toNiceString drops a
 * single child's group and brackets only when the context requires it. The factories set positions
 * to zero, and the word-list factories turn each word into a plain term, returning empty for an
 * empty collection.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class QBoolGroup extends QNode
{

    public static enum Operator
    {
        AND,
        OR
    };

    public final Operator op;
    public final List<QNode> children;

    public QBoolGroup(int start, int end, Operator op, List<QNode> children)
    {
        super(start, end);
        this.op = op;
        this.children = children;
    }

    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitBoolGroup(this, data);
    }

    @Override
    public String toString()
    {
        return "("+children.stream().map(child -> {return child.toString();}).collect(Collectors.joining(" "+op.toString()+" "))+")";
    }

    @Override
    public String toDebugString()
    {
        return "("+children.stream().map(child -> {return child.toDebugString();}).collect(Collectors.joining(" "+op.toString()+" "))+")";
    }

    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        // A one-child group renders as that child with the caller's priority, so no operator or
        // brackets appear.
        if (children.size() == 1)
        {
            return children.get(0).toNiceString(operatorPriority, fieldTokenized);
        }

        QueryOperatorPriority myPriority = op == Operator.AND ? QueryOperatorPriority.AND : QueryOperatorPriority.OR;
        // Brackets appear when this group's priority value is at least the enclosing one's; the
        // children then get this group's priority as their context.
        boolean addBrackets = myPriority.priority >= operatorPriority.priority;

        return (addBrackets ? "(" : "") + 
            children.stream().map(child -> {return child.toNiceString(myPriority, fieldTokenized);}).collect(Collectors.joining(" "+op.toString()+" "))
            + (addBrackets ? ")" : "");
    }

    public static QBoolGroup createOr(List<QNode> children)
    {
        return new QBoolGroup(0,0, Operator.OR, children);
    }

    public static QBoolGroup createAnd(List<QNode> children)
    {
        return new QBoolGroup(0,0, Operator.AND, children);
    }

    public static Optional<QNode> createOrWordList(Collection<String> words)
    {
        if (words.size() == 0) 
            return Optional.empty();
        // Each word becomes one trimmed literal term, so wildcard characters in it are escaped
        // rather than active.
        return Optional.of(createOr(words.stream().map(word -> QTerms.createFromText(word)).collect(Collectors.toList())));
    }
    
    public static Optional<QNode> createAndWordList(Collection<String> words)
    {
        if (words.size() == 0) 
            return Optional.empty();
        return Optional.of(createAnd(words.stream().map(word -> QTerms.createFromText(word)).collect(Collectors.toList())));
    }
}
