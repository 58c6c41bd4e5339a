/*
 * A Querydsl SQL insert clause with the same logging hooks as the delete and update clauses, plus
 * setters that accept column wrappers. Each column argument is unwrapped through getPath. A
 * non-null object ID string must pass a format check before it is bound, and booleans are written
 * as short values.
 */
package com.dorviza.wcr.qdsl.core.query;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.utils.ValidationUtils;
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

public class WCRInsertClause extends AbstractSQLInsertClause<WCRInsertClause>
    implements ILoggingProvider {

  private final LogHandler logHandler = new LogHandler();
  private final SerializerConstructor serializerConstructor;

  public WCRInsertClause(Supplier<Connection> connection, Configuration configuration,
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
    logHandler.addParametersToStatement(stmt, objects);
  }

  @Override
  public Supplier<String> logCallback() {
    return logHandler::toString;
  }

  public <T> WCRInsertClause set(IPathProvider<T> column, T state) {
    // Binds the value to the column's unwrapped path and leaves any conversion to the superclass.
    return super.set(column.getPath(), state);
  }

  public <T> WCRInsertClause set(IPathProvider<T> column, Expression<? extends T> expression) {
    // Lets a column take an expression, typed to T or a subtype, instead of a constant value.
    return super.set(column.getPath(), expression);
  }

  public WCRInsertClause set(ObjectIDColumn column, String id) {
    // A null id skips the check and goes to the superclass unchanged. Any non-null string that
    // fails ValidationUtils.isIDFormat throws before the clause is changed.
    if (id != null && !ValidationUtils.isIDFormat(id)) {
      throw new IllegalArgumentException("%s is not a valid ID".formatted(id));
    }
    return super.set(column.getPath(), id);
  }

  /** Booleans are stored as 1 or 0 */
  public WCRInsertClause set(BooleanColumn column, boolean state) {
    // A primitive boolean argument selects this overload rather than the generic set, because it
    // applies without boxing.
    return super.set(column.getPath(), state ? (short) 1 : (short) 0);
  }

  public WCRInsertClause setNull(IPathProvider<?> column) {
    // Unwraps the column and sets it to null directly, so the ID format check in the
    // ObjectIDColumn setter does not apply.
    return super.setNull(column.getPath());
  }
}
