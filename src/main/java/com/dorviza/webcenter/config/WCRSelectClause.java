package com.dorviza.webcenter.config;

import com.dorviza.webcenter.core.ABaseCTE;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ParamExpression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.SQLSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Extension of {@link AbstractSQLQuery} with support for logging via the {@link #loggCallback()}
 */
public class WCRSelectClause<T> extends AbstractSQLQuery<T, WCRSelectClause<T>> implements ILoggingProvider {

    /**
     * The handler is transient and not part of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    public WCRSelectClause(Supplier<Connection> connProvider,
                           Configuration configuration) {
        super(connProvider, configuration);
    }

    public WCRSelectClause(Connection connection, Configuration configuration, QueryMetadata clone) {
        super(connection, configuration, clone);
    }

    @Override
    public <U> WCRSelectClause<U> select(Expression<U> expr) {
        // Changes the projection of this instance. The cast only retypes it, so earlier references
        // see the new projection too.
        queryMixin.setProjection(expr);
        @SuppressWarnings("unchecked") // This is the new type.
        WCRSelectClause<U> newType = (WCRSelectClause<U>) this;
        return newType;
    }

    @Override
    public WCRSelectClause<Tuple> select(Expression<?>... exprs) {
        // Several expressions give Tuple rows; the same instance is returned retyped.
        queryMixin.setProjection(exprs);
        @SuppressWarnings("unchecked") // This is the new type.
        WCRSelectClause<Tuple> newType = (WCRSelectClause<Tuple>) this;
        return newType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public WCRSelectClause<T> clone(Connection connection) {
        // The copy gets cloned metadata and its own new handler, so its log does not include this
        // query's statements.
        WCRSelectClause<T> q = new WCRSelectClause<>(connection, getConfiguration(), getMetadata().clone());
        // Copies the remaining query state from this instance onto the copy.
        q.clone(this);
        return q;
    }

    private final transient LogHandler logHandler = new LogHandler();

    @Override
    protected SQLSerializer createSerializer() {
        // false marks this as a select, not DML.
        return new NoNewlineSerializerWithLoggingSupport(logHandler, configuration, false);
    }

    @Override
    protected void setParameters(PreparedStatement stmt, List<?> objects, List<Path<?>> constantPaths, Map<ParamExpression<?>, ?> params) {
        // Parameters are recorded only after super binds them; a failed bind logs nothing for that
        // statement.
        super.setParameters(stmt, objects, constantPaths, params);
        logHandler.addParametersToStatement(stmt, objects);
    }

    @Override
    public Supplier<String> loggCallback() {
        return this.logHandler::toString;
    }

    /**
     * Custom typesafe groupBy with {@link IPathProvider} T
     * @param column to groupBy on
     * @return the query clause
     */
    public WCRSelectClause<T> groupBy(IPathProvider<?> column) {
        // Delegates to the path-based groupBy and returns this for chaining.
        groupBy(column.getPath());
        return this;
    }

    /**
     * Adds the given CTE definition with its columns and query to this query.
     *
     * @param factory used to build the query of the CTE
     * @param cteDefinition the CTE to add
     * @return the query clause
     */
    public WCRSelectClause<T> with(WCRQueryFactory factory, ABaseCTE cteDefinition) {
        // The CTE's query is built with the given factory, so it uses that factory's configuration
        // and connection supplier.
        return with(cteDefinition, cteDefinition.cteColumns()).as(cteDefinition.query(factory));
    }
}
