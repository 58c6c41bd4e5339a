package com.dorviza.webcenter.config;

import com.dorviza.webcenter.core.columns.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;

import java.sql.Connection;
import java.util.function.Supplier;

/**
 * Every method returns a new clause sharing this configuration and connection supplier, so clauses
 * are never reused across statements.
 */
public class WCRQueryFactory {

    private final Configuration configuration;
    private final Supplier<Connection> connectionSupplier;

    public WCRQueryFactory(Configuration configuration, Supplier<Connection> connectionSupplier) {
        this.configuration = configuration;
        this.connectionSupplier = connectionSupplier;
    }

    /**
     * Get a new insert clause with already set Configuration and Connection
     * @param path which should be inserted to
     * @return the insert clause
     */
    public WCRInsertClause insert(RelationalPath<?> path) {
        // The connection is taken from the supplier when the clause runs, not here.
        return new WCRInsertClause(connectionSupplier, configuration, path);
    }

    /**
     * Get a new update clause with already set Configuration and Connection
     * @param path which should be updated
     * @return the update clause
     */
    public WCRUpdateClause update(RelationalPath<?> path) {
        return new WCRUpdateClause(connectionSupplier, configuration, path);
    }

    /**
     * Get a new delete clause with already set Configuration and Connection
     * @param path which should be deleted in
     * @return the delete clause
     */
    public WCRDeleteClause delete(RelationalPath<?> path) {
        return new WCRDeleteClause(connectionSupplier, configuration, path);
    }

    /**
     * Get a new query clause with already set Configuration and Connection
     * @return the query clause
     */
    public WCRSelectClause<?> query() {
        // The wildcard type is replaced by the projection set through select.
        return new WCRSelectClause<>(connectionSupplier, configuration);
    }

    /**
     * Like {@link WCRQueryFactory#query()}
     */
    public <T> WCRSelectClause<T> select(Expression<T> expr) {
        // Shortcut for query().select(expr); the same new instance is returned, retyped to the
        // projection.
        return query().select(expr);
    }

    /**
     * Like {@link WCRQueryFactory#query()}
     */
    public <T> WCRSelectClause<T> select(IPathProvider<T> path) {
        // Projects the column's path, so the result type is the column's value type.
        return query().select(path.getPath());
    }
}
