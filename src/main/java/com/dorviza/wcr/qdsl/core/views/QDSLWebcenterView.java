/*
 * Base for database views defined as Querydsl queries: a subclass names the table whose name the
 * view takes and writes the select text, and createViewStatement joins them into one create view
 * statement. The injected databaseType picks the Querydsl configuration for query(), is handed to
 * the list builder, and sets schema and function-name casing in buildFunction, so it must be set
 * before any of these run. The remaining helpers give subclasses short names for constants,
 * aliases, case builders, aggregates and coalesce.
 */
package com.dorviza.wcr.qdsl.core.views;

import com.dorviza.wcr.qdsl.core.DBType;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.views.builder.ExpressionListBuilder;
import com.dorviza.wcr.qdsl.core.views.builder.FlexibleCaseBuilder;
import com.dorviza.wcr.qdsl.core.views.builder.FlexibleEqCaseBuilder;
import com.dorviza.wcr.qdsl.core.views.expressions.CoalesceExpression;
import com.dorviza.wcr.qdsl.core.views.expressions.ConstantNumberExpression;
import com.dorviza.wcr.qdsl.core.views.expressions.ConstantStringExpression;
import com.dorviza.wcr.qdsl.core.views.expressions.CurrentDate;
import com.dorviza.wcr.qdsl.core.views.expressions.ExpressionUtils;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.dorviza.wcr.qdsl.core.views.expressions.WStringPath;
import com.google.common.annotations.VisibleForTesting;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.NullExpression;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.WindowOver;

import jakarta.inject.Inject;

public abstract class QDSLWebcenterView {

    @Inject
    protected DBType databaseType;

    protected abstract WRelationalPath<?> getTable();

    public String createViewStatement() {
        StringBuilder b = new StringBuilder();

        // For table ORDERS with suffix _T the result is "create view ORDERS_T\r\nas\r\n" followed
        // by the subclass's select text, with CRLF line breaks.
        b.append("create view ").append(getName());
        b.append("\r\n").append("as").append("\r\n");
        b.append(selectDefinition());

        return b.toString();
    }


    /**
     * Empty by default, so the view takes the table's own name; tests set a suffix to create views
     * under separate names.
     */
    private String testSuffix = "";
    public String getName() {
        WRelationalPath<?> table = getTable();
        return table.getTableName() + testSuffix;
    }

    @VisibleForTesting
    public void setTestingSuffix(String suffix) {
        testSuffix = suffix;
    }

    public abstract String selectDefinition();

    protected ConstantStringExpression constant(String value) {
        return new ConstantStringExpression(value);
    }

    protected <T> Expression<T> alias(Expression<T> exp, String alias) {
        return Expressions.as(exp, alias);
    }

    protected NumberExpression<Integer> constant(int value) {
        return new ConstantNumberExpression(value);
    }

    protected ExpressionListBuilder list() {
        return new ExpressionListBuilder(databaseType);
    }

    protected FlexibleCaseBuilder caseBuilder() {
        return new FlexibleCaseBuilder();
    }

    protected FlexibleEqCaseBuilder caseBuilder(Expression switchExpression) {
        return new FlexibleEqCaseBuilder(switchExpression);
    }

    protected FlexibleEqCaseBuilder caseBuilder(IPathProvider switchExpression) {
        return caseBuilder(switchExpression.getPath());
    }

    protected WCRQuery<?> query() {
        final WCRQuery<?> result = new WCRQuery<>(databaseType.configuration());
        // Literals are written into the SQL text instead of bind parameters, since a view
        // definition is plain text that cannot carry parameter values.
        result.setUseLiterals(true);
        return result;
    }

    protected WCRQuery<?> unionAll(SubQueryExpression<?> left, SubQueryExpression<?> right) {
        WCRQuery query = query();
        // Both subqueries go into one array, so the resulting query combines exactly these two
        // parts with union all.
        query.unionAll(new SubQueryExpression[]{left, right});
        return query;
    }

    protected <T> NullExpression<T> nullValue() {
        return Expressions.nullExpression();
    }

	private String formatFunctionName(String name) {
		// This switch has no default branch, so adding a DBType constant fails compilation here
		// until a case is added for it.
		return switch (databaseType) {
			case ORACLE -> name.toUpperCase(); // stored function names are uppercase
			case POSTGRESQL -> name.toLowerCase(); // stored function names are lowercase
			case SQLSERVER -> name; //different naming for each function
		};
	}

    private String getSchema() {
		return switch (databaseType) {
			case POSTGRESQL, SQLSERVER -> "webcenter";
			case ORACLE -> "WEBCENTER";
		};
	}

    /**
     * Builds a Querydsl template with numbered placeholders; buildFunction("getLabel", 2) gives
     * WEBCENTER.GETLABEL({0}, {1}) on Oracle and webcenter.getlabel({0}, {1}) on PostgreSQL, while
     * args of 0 gives empty parentheses.
     */
    protected String buildFunction(String functionName, int args) {
        StringBuilder fnCall = new StringBuilder();
        fnCall.append(getSchema()).append('.');
        fnCall.append(formatFunctionName(functionName));
        fnCall.append("(");
        for ( int i = 0; i < args; i++ ) {
            // The separator goes before every argument but the first, so no trailing comma is
            // left.
            if ( i > 0 ) {
                fnCall.append(", ");
            }
            fnCall.append('{').append(Integer.toString(i)).append('}');
        }
        fnCall.append(")");
        return fnCall.toString();
    }

    protected StringPath alias(String alias) {
        return new WStringPath(alias);
    }

    /**
     * The IPathProvider overloads unwrap the path and delegate, so both forms produce the same
     * aggregate.
     */
    protected WindowOver min(IPathProvider exp) {
        return min(exp.getPath());
    }

    /**
     * Returns a WindowOver so callers can either use a plain aggregate or append an over clause.
     */
    protected WindowOver min(Expression exp) {
        return SQLExpressions.min(exp);
    }

    protected <T> WindowOver<T> max(IPathProvider<T> exp) {
        return max(exp.getPath());
    }

    protected WindowOver max(Expression exp) {
        return SQLExpressions.max(exp);
    }

    protected Expression<Long> count() {
        return SQLExpressions.count();
    }

    protected Expression<Long> count(Expression<?> exp) {
        return SQLExpressions.count(exp);
    }

    protected CoalesceExpression coalesce(Object... arguments) {
        return new CoalesceExpression(ExpressionUtils.asExpressions(arguments));
    }

    protected CurrentDate getDate() {
        return new CurrentDate();
    }

    /**
     * The select-all wildcard, used for selecting every column.
     */
    protected Expression all() {
        return SQLExpressions.all;
    }

}
