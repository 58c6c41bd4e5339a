/*
 * A Querydsl SQL update clause that records its SQL and parameter bindings in a per-instance
 * LogHandler and adds setters that take column wrappers. Serializers come from the injected
 * SerializerConstructor with forData set to true. Each column argument is unwrapped through
 * getPath before it reaches the superclass.
 */
package com.dorviza.wcr.qdsl.core.query;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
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

public class WCRUpdateClause extends AbstractSQLUpdateClause<WCRUpdateClause>
    implements ILoggingProvider {

  private final LogHandler logHandler = new LogHandler();
  private final SerializerConstructor serializerConstructor;

  public WCRUpdateClause(Supplier<Connection> connection, Configuration configuration,
      RelationalPath<?> entity, SerializerConstructor serializerConstructor) {
    super(connection, configuration, entity);
    this.serializerConstructor = serializerConstructor;
  }

  @Override
  protected SQLSerializer createSerializer() {
    return serializerConstructor.create(logHandler, configuration, true);
  }

  @Override
  protected void setParameters(PreparedStatement stmt, List<?> objects, List<Path<?>> constantPaths,
      Map<ParamExpression<?>, ?> params) {
    super.setParameters(stmt, objects, constantPaths, params);
    // Each call on the same statement adds another parameter set, which LogHandler then prints as
    // batches.
    logHandler.addParametersToStatement(stmt, objects);
  }

  @Override
  public Supplier<String> logCallback() {
    return logHandler::toString;
  }

  public <T> WCRUpdateClause set(IPathProvider<T> column, T state) {
    // Binds the value to the unwrapped path; a null state goes to the superclass unchanged.
    return super.set(column.getPath(), state);
  }

  public <T> WCRUpdateClause set(IPathProvider<T> column, Expression<? extends T> expression) {
    return super.set(column.getPath(), expression);
  }

  /** Booleans are stored as 1 or 0 */
  public WCRUpdateClause set(BooleanColumn column, boolean state) {
    // Uses the same short encoding as the insert clause's boolean setter, so rows written by
    // inserts and updates hold the same value for true.
    return super.set(column.getPath(), state ? (short) 1 : (short) 0);
  }

  public WCRUpdateClause setNull(IPathProvider<?> column) {
    // Unwraps the column's path and sets that column to SQL NULL through the superclass.
    return super.setNull(column.getPath());
  }
}
