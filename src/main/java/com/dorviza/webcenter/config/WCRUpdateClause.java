package com.dorviza.webcenter.config;

import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ParamExpression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLSerializer;
import com.querydsl.sql.dml.AbstractSQLUpdateClause;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Extension of {@link AbstractSQLUpdateClause} with support for logging via the {@link #loggCallback()}
 */
public class WCRUpdateClause extends AbstractSQLUpdateClause<WCRUpdateClause> implements ILoggingProvider {

    public WCRUpdateClause(Supplier<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration, entity);
    }

    /**
     * One handler per clause, so the callback reports only this clause's statements.
     */
    private final LogHandler logHandler = new LogHandler();

    @Override
    protected SQLSerializer createSerializer() {
        // true marks this as DML serialization.
        return new NoNewlineSerializerWithLoggingSupport(logHandler, configuration, true);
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
        return logHandler::toString;
    }

    /**
     * Custom implementation with {@link IPathProvider}
     * To be used with constants.
     * @param state the updated state
     * @return the update clause
     */
    public <T> WCRUpdateClause set(IPathProvider<T> column, T state) {
        // The constant is bound as a parameter; the column only supplies the path and fixes the
        // value type.
        return super.set(column.getPath(), state);
    }

    /**
     * Custom implementation with {@link IPathProvider}
     * To be used with variables.
     * @param expression the updated expression
     * @return the update clause
     */
    public <T> WCRUpdateClause set(IPathProvider<T> column, Expression<? extends T> expression) {
        // The expression is serialized into the SET part, e.g. another column or a computed value.
        return super.set(column.getPath(), expression);
    }

    /**
     * Custom set method for BooleanColumns
     * @param column the BooleanColumn
     * @param state the true/false value as a boolean
     * @return the update clause
     */
    public WCRUpdateClause set(BooleanColumn column, boolean state) {
        // Booleans are stored as a short, true as 1 and false as 0, matching the insert clause.
        return super.set(column.getPath(), state ? (short) 1 : (short) 0);
    }

    /**
     * Custom setNull method with {@link IPathProvider}
     * @param column the path that should be set to null
     * @return the update clause
     */
    public WCRUpdateClause setNull(IPathProvider<?> column) {
        // Sets only the column given; other assignments in this clause stay as they are.
        return super.setNull(column.getPath());
    }
}
