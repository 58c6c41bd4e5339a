/*
 * Delete clause whose serializer and parameter binding both feed one LogHandler, so loggCallback
 * can later render the executed SQL with its bound values.
 */
package com.dorviza.webcenter.config;

import com.querydsl.core.types.ParamExpression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLSerializer;
import com.querydsl.sql.dml.AbstractSQLDeleteClause;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Extension of {@link AbstractSQLDeleteClause} with support for logging via the {@link #loggCallback()}
 */
public class WCRDeleteClause extends AbstractSQLDeleteClause<WCRDeleteClause> implements ILoggingProvider {

    public WCRDeleteClause(Supplier<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration, entity);
    }

    /**
     * One handler per clause, shared by every serializer this clause creates.
     */
    private final LogHandler logHandler = new LogHandler();

    @Override
    protected SQLSerializer createSerializer() {
        // true marks the serialization as DML.
        return new NoNewlineSerializerWithLoggingSupport(logHandler, configuration, true);
    }

    @Override
    protected void setParameters(PreparedStatement stmt, List<?> objects, List<Path<?>> constantPaths, Map<ParamExpression<?>, ?> params) {
        // Parameters are recorded after binding, against the query last serialized.
        super.setParameters(stmt, objects, constantPaths, params);
        logHandler.addParametersToStatement(stmt, objects);
    }

    @Override
    public Supplier<String> loggCallback() {
        // The text is built only when the supplier is called, and throws if nothing has been
        // serialized yet.
        return logHandler::toString;
    }
}
