/*
 * Turns a parsed query tree into WHERE-clause calls on a SqlFormatter, visiting nodes depth first.
 * The Integer passed down is the connector that joins a node's conditions to the previous ones (1
 * AND, 2 OR), so each node writes with the connector its parent chose. Text terms are compared
 * against the configured field names, id terms against ID, and tags against the label tag field.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.database;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QIdTerm;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeVisitor;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.src.util.sqlformatter.SqlFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * QueryToSqlFormatterVisitor converts QTerm Objects to SQL equivalent
 *
 */
public class QueryToSqlFormatterVisitor implements QTreeVisitor<Integer, Void> {

    /**
     * A term containing any of these characters is sent with the wildcard operator code in
     * visitTerm.
     */
    private static final List<String> wildcards = new ArrayList<>(Arrays.asList("*", "?"));
    private SqlFormatter formatter;
    private List<String> fieldNames;
    private String labelTagFieldName;

    /**
     * Constructs the visitor with provided SqlFormatter
     * @param f SqlFormatter
     */
    public QueryToSqlFormatterVisitor(SqlFormatter f, List<String> fieldNames, String labelTagFieldName) {
        this.fieldNames = fieldNames;
        this.formatter = f;
        this.labelTagFieldName = labelTagFieldName;
    }


    public void transform(Optional<QNode> queryNode, Integer firstGrouping) {
        if (queryNode.isPresent()) {
            queryNode.get().visit(this, firstGrouping);
        }
    }

    /**
     * The group's brackets use the connector handed in by the parent, while the children are
     * joined by the group's own operator; a OR b nested under AND therefore emits AND ( a OR b ).
     */
    @Override
    public Void visitBoolGroup(QBoolGroup node, Integer con) {

        // connector 1 = AND, 2 = OR
        int connector = node.op == QBoolGroup.Operator.AND ? 1 : 2;
        // grouping 1 = open bracket, 2 = close bracket
        formatter.addGroupingWhereField((short) 1, con);
        // no more checks in this for int connector if the operator is AND he will use AND all the way in, etc..
        for (QNode child : node.children) {
            child.visit(this, connector);
        }
        formatter.addGroupingWhereField((short) 2, con);

        return null;
    }

    @Override
    public Void visitEmpty(QEmpty node, Integer con) {
        // Nothing to do
        return null;
    }

    @Override
    public Void visitNot(QNot node, Integer connector) {
        if (node.left.isPresent()) {
            // The positive part is always attached with AND, whatever connector the NOT node
            // received.
            node.left.get().visit(this, 1);
        }
        // Each excluded item gets NOT plus its own bracket pair joined with AND, and inside it
        // uses the NOT node's incoming connector; left x with right items y and z emits x, NOT ( y
        // ), NOT ( z ).
        for (QNode n : node.right) {
            formatter.addNotWhereField();
            // Opening bracket for group of NOT
            formatter.addGroupingWhereField((short) 1, 1);
            // item are added inside the NOT group
            n.visit(this, connector);
            formatter.addGroupingWhereField((short) 2, 1);
        }
        return null;
    }

    /**
     * With one field the value becomes a single condition using the caller's connector; with
     * several, the per-field conditions are ORed inside brackets that carry the connector, e.g.
     * fields TITLE and NAME under AND give AND ( TITLE OR NAME ). An empty list takes the second
     * branch and writes only the brackets.
     */
    private void addWhereClause(short stringOperator, String value, int connector) {

        if (fieldNames.size() == 1) {
            formatter.addStringWhereField(value, fieldNames.get(0), stringOperator, (short) 4, connector, (short) 0);
        }
        else {
            // Add ()
            formatter.addGroupingWhereField((short) 1, connector);
            // then OR for all searchFields
            for (String field : fieldNames) {
                formatter.addStringWhereField(value, field, stringOperator, (short) 4,
                        2, (short) 0);
            }
            // Close ()
            formatter.addGroupingWhereField((short) 2, connector);
        }
    }

    @Override
    public Void visitQuoted(QQuoted node, Integer connector) {
        // All double quotes are removed, so the phrase is matched as plain text with operator 1.
        String value = node.toString().replace("\"", "");
        addWhereClause((short) 1, value, connector);
        return null;
    }

    @Override
    public Void visitTerm(QTerms term, Integer connector) {
        String text = "";
        // The pattern pieces are joined without separators; joined text containing * or ? uses
        // operator 10 instead of 1, so pieces foo and * give foo* with 10.
        for (int i = 0; i < term.pattern.length; i++) {
            text += term.pattern[i].text;
        }
        boolean valueContainsWildCards = wildcards.stream().parallel().anyMatch(text::contains);
        addWhereClause(valueContainsWildCards ? (short) 10 :
                (short) 1, text, connector);
        return null;
    }

    @Override
    public Void visitIdTerm(QIdTerm node, Integer connector) {
        // Only the id part of the typed id text is kept and compared against the ID column.
        String value = TypedIdEncoding.extractId(node.toString());
        formatter.addStringWhereField(value, "ID", (short) 1, (short) -1, connector, (short) 0);

        return null;
    }

    @Override
    public Void visitI18nTags(QI18nTags node, Integer connector) {
        // All tags of the node go into one set condition on the label tag field.
        formatter.addStringSetWhereField(Arrays.asList(node.tags), labelTagFieldName, connector,
                (short) 0, (short) -1);
        return null;
    }
}
