package com.dorviza.webcenter.config;

import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ParamExpression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLSerializer;
import com.querydsl.sql.dml.AbstractSQLInsertClause;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Extension of {@link AbstractSQLInsertClause} with support for logging via the {@link #loggCallback()}
 */
public class WCRInsertClause extends AbstractSQLInsertClause<WCRInsertClause> implements ILoggingProvider {

    public WCRInsertClause(Supplier<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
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
     * Custom typesafe set method with {@link IPathProvider}
     * @return the insert clause
     */
    public <T> WCRInsertClause set(IPathProvider<T> column, T state) {
        // The value is bound as is; the column only supplies the path and fixes the value type.
        return super.set(column.getPath(), state);
    }

    /**
     * Custom typesafe set method with {@link IPathProvider} and {@link Expression}
     * @return the insert clause
     */
    public <T> WCRInsertClause set(IPathProvider<T> column, Expression<? extends T> expression) {
        return super.set(column.getPath(), expression);
    }

    /**
     * Custom set method for ObjectIDColumns
     * @param column the of type ObjectIDColumn
     * @param id a String that must represent a valid ID
     * @return the insert clause
     */
    public WCRInsertClause set(ObjectIDColumn column, String id) {
        // Null passes through and is stored as NULL. Any other value must pass
        // IdGenerator.isIDFormat, or nothing is set.
        if (id != null && !IdGenerator.isIDFormat(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "%s is not a valid ID".formatted(id));
        }
        return super.set(column.getPath(), id);
    }

    /**
     * Custom set method for BooleanColumns
     * @param column the BooleanColumn
     * @param state the true/false value as a boolean
     * @return the insert clause
     */
    public WCRInsertClause set(BooleanColumn column, boolean state) {
        // Booleans are stored as a short, true as 1 and false as 0, not as an SQL boolean.
        return super.set(column.getPath(), state ? (short) 1 : (short) 0);
    }


    /**
     * Custom setNull method with {@link IPathProvider}
     * @param column the path that should be set to null
     * @return the insert clause
     */
    public WCRInsertClause setNull(IPathProvider<?> column) {
        // Sets only the column given; other columns keep whatever was set before.
        return super.setNull(column.getPath());
    }
}
