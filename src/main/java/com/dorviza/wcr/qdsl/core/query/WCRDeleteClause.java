/*
 * A Querydsl SQL delete clause that records its SQL and bound parameters in a LogHandler it owns.
 * Serializers come from the injected SerializerConstructor with forData set to true. Each
 * parameter binding is copied into the handler, and logCallback exposes the handler's rendering as
 * a lazy supplier.
 */
package com.dorviza.wcr.qdsl.core.query;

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

public class WCRDeleteClause extends AbstractSQLDeleteClause<WCRDeleteClause>
    implements ILoggingProvider {

  /**
   * Each clause owns its own handler, so its log covers only the statements this instance
   * produced.
   */
  private final LogHandler logHandler = new LogHandler();
  private final SerializerConstructor serializerConstructor;

  public WCRDeleteClause(Supplier<Connection> connection, Configuration configuration,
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
    // Parameters are recorded only after the superclass has bound them, so a bind that throws
    // never reaches the log.
    logHandler.addParametersToStatement(stmt, objects);
  }

  @Override
  public Supplier<String> logCallback() {
    return logHandler::toString;
  }
}
