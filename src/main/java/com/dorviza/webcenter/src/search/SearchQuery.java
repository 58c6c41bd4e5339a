package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.renderfw.queryparser.QNode;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Optional;
import java.util.Vector;

/**
 * One node of an index query as the query builders make it and the search engines read it. The
 * type tells the kind of node (a text query on a field, AND, OR, AND NOT, a numeric comparison
 * and so on), the operator the comparison or logic, and a logic node holds its operands.
 */
public class SearchQuery implements Serializable, Comparable<SearchQuery> {

    private static final long serialVersionUID = 1L;

    private int type;
    private int operator;
    private String fieldName;
    private String fieldNameForEmptyChecks;
    private String value;
    private QNode queryNode;
    private boolean tokenized;
    private Vector<SearchQuery> operands;
    private boolean supportsComplexPhrases;
    private String joinFromFieldName;
    private String joinToFieldName;
    private String childIndexName;
    private Vector<SearchQuery> children;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The field that empty and not-empty checks look at, or null to use the field name. */
    public String getFieldNameForEmptyChecks() {
        return fieldNameForEmptyChecks;
    }

    public void setFieldNameForEmptyChecks(String fieldNameForEmptyChecks) {
        this.fieldNameForEmptyChecks = fieldNameForEmptyChecks;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public QNode getQueryNode() {
        return queryNode;
    }

    public void setQueryNode(QNode queryNode) {
        this.queryNode = queryNode;
    }

    public void setQueryNode(Optional<QNode> queryNode) {
        this.queryNode = queryNode.orElse(null);
    }

    public boolean isTokenized() {
        return tokenized;
    }

    public void setTokenized(boolean tokenized) {
        this.tokenized = tokenized;
    }

    public Vector<SearchQuery> getOperands() {
        return operands;
    }

    public void setOperands(Vector<SearchQuery> operands) {
        this.operands = operands;
    }

    public boolean supportsComplexPhrases() {
        return supportsComplexPhrases;
    }

    public void setSupportsComplexPhrases(boolean supportsComplexPhrases) {
        this.supportsComplexPhrases = supportsComplexPhrases;
    }

    /** A join query matches items whose join-from field equals the join-to field of the children. */
    public String getJoinFromFieldName() {
        return joinFromFieldName;
    }

    public void setJoinFromFieldName(String joinFromFieldName) {
        this.joinFromFieldName = joinFromFieldName;
    }

    public String getJoinToFieldName() {
        return joinToFieldName;
    }

    public void setJoinToFieldName(String joinToFieldName) {
        this.joinToFieldName = joinToFieldName;
    }

    /** The index the children of a join query run on. */
    public String getChildIndexName() {
        return childIndexName;
    }

    public void setChildIndexName(String childIndexName) {
        this.childIndexName = childIndexName;
    }

    public Vector<SearchQuery> getChildren() {
        return children;
    }

    public void setChildren(Vector<SearchQuery> children) {
        this.children = children;
    }

    /**
     * A copy whose operand and child lists, and the queries in them, are new, so changing the copy
     * leaves this query as it is. The parsed query node is shared.
     */
    public SearchQuery deepCopy() {
        SearchQuery copy = new SearchQuery();
        copy.type = type;
        copy.operator = operator;
        copy.fieldName = fieldName;
        copy.fieldNameForEmptyChecks = fieldNameForEmptyChecks;
        copy.value = value;
        copy.queryNode = queryNode;
        copy.tokenized = tokenized;
        copy.supportsComplexPhrases = supportsComplexPhrases;
        copy.joinFromFieldName = joinFromFieldName;
        copy.joinToFieldName = joinToFieldName;
        copy.childIndexName = childIndexName;
        copy.operands = copyAll(operands);
        copy.children = copyAll(children);
        return copy;
    }

    /**
     * By field name (nodes without one first), then by operator, as the numeric range builders
     * pair a field's "from" (operator 2) with its "to" (operator 3).
     */
    @Override
    public int compareTo(SearchQuery other) {
        return Comparator.comparing(SearchQuery::getFieldName, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparingInt(SearchQuery::getOperator).compare(this, other);
    }

    private static Vector<SearchQuery> copyAll(Vector<SearchQuery> queries) {
        if (queries == null) {
            return null;
        }
        Vector<SearchQuery> copies = new Vector<SearchQuery>();
        for (SearchQuery query : queries) {
            copies.add(query == null ? null : query.deepCopy());
        }
        return copies;
    }
}
