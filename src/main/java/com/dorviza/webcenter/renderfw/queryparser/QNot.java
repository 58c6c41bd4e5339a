/*
 * Exclusion node: an optional positive left part, then a list of parts that are each prefixed with
 * NOT. toString and toDebugString bracket each part and the whole. toNiceString renders the
 * children with NOT priority and brackets the whole only when the context requires it.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class QNot extends QNode
{

    public final Optional<QNode> left;
    public final List<QNode> right;

    public QNot(int start, int end, Optional<QNode> left, List<QNode> right)
    {
        super(start,end);
        this.left = left;
        this.right = right;
    }


    @Override
    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data)
    {
        return visitor.visitNot(this, data);
    }

    @Override
    public String toString()
    {
        // Example: left a with right b and c gives ((a) NOT (b) NOT (c)); with no left part it
        // gives (NOT (b) NOT (c)).
        return "("+(left.isPresent() ? ("("+left.get().toString()+") ") : "")
            +right.stream().map(n -> {return "NOT ("+n.toString()+")";}).collect(Collectors.joining(" "))+")";
    }

    @Override
    public String toDebugString()
    {
        return "("+(left.isPresent() ? ("("+left.get().toDebugString()+") ") : "")
            +right.stream().map(n -> {return "NOT ("+n.toDebugString()+")";}).collect(Collectors.joining(" "))+")";
    }


    @Override
    public String toNiceString(QueryOperatorPriority operatorPriority, boolean fieldTokenized)
    {
        // Brackets appear when NOT's priority value is at least the enclosing one's, the same rule
        // QBoolGroup uses.
        boolean addBrackets = QueryOperatorPriority.NOT.priority >= operatorPriority.priority;

        return (addBrackets ? "(" : "")
            +(left.isPresent() ? (left.get().toNiceString(QueryOperatorPriority.NOT, fieldTokenized)+" ") : "")
            +right.stream().map(
                n -> {return "NOT "+n.toNiceString(QueryOperatorPriority.NOT, fieldTokenized);}).collect(Collectors.joining(" "))
            +(addBrackets ? ")" : "");
    }
}
