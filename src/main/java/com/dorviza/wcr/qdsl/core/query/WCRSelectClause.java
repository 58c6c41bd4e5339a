/*
 * A Querydsl SQL select query that logs its SQL and parameters through a LogHandler and accepts
 * column wrappers. The projection setters retype this same instance instead of copying it. clone
 * rebuilds the query on another connection with copied metadata and the same serializer
 * constructor. Its serializers are created with forData set to false.
 */
package com.dorviza.wcr.qdsl.core.query;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.tables.ABaseCTE;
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

public class WCRSelectClause<T> extends AbstractSQLQuery<T, WCRSelectClause<T>>
    implements ILoggingProvider {

  private static final long serialVersionUID = 1L;
  /**
   * transient keeps the handler out of the query's Java serialization.
   */
  private final transient LogHandler logHandler = new LogHandler();
  private final SerializerConstructor serializerConstructor;

  public WCRSelectClause(Supplier<Connection> connProvider,
      Configuration configuration, SerializerConstructor serializerConstructor) {
    super(connProvider, configuration);
    this.serializerConstructor = serializerConstructor;
  }

  public WCRSelectClause(Connection connection,
      Configuration configuration, QueryMetadata clone,
      SerializerConstructor serializerConstructor) {
    super(connection, configuration, clone);
    this.serializerConstructor = serializerConstructor;
  }

  @Override
  public <U> WCRSelectClause<U> select(Expression<U> expr) {
    // The projection is stored in this query's metadata and this object is returned under the new
    // type parameter. Any earlier reference typed with the old T now points at the retyped query.
    queryMixin.setProjection(expr);
    @SuppressWarnings("unchecked") // This is the new type.
    WCRSelectClause<U> newType = (WCRSelectClause<U>) this;
    return newType;
  }

  @Override
  public WCRSelectClause<Tuple> select(Expression<?>... exprs) {
    // Several expressions become a Tuple projection on this same instance.
    queryMixin.setProjection(exprs);
    @SuppressWarnings("unchecked") // This is the new type.
    WCRSelectClause<Tuple> newType = (WCRSelectClause<Tuple>) this;
    return newType;
  }

  @Override
  public WCRSelectClause<T> clone(Connection connection) {
    // The copy gets a fresh LogHandler from its field initialiser, so entries already logged here
    // do not carry over. Only the configuration, the cloned metadata and the serializer
    // constructor are passed in.
    WCRSelectClause<T> q = new WCRSelectClause<T>(connection, getConfiguration(),
        getMetadata().clone(), serializerConstructor);
    // Copies further superclass state from this query into the new one.
    q.clone(this);
    return q;
  }

  protected SQLSerializer createSerializer() {
    return serializerConstructor.create(logHandler, configuration, false);
  }

  @Override
  protected void setParameters(PreparedStatement stmt, List<?> objects,
      List<Path<?>> constantPaths, Map<ParamExpression<?>, ?> params) {
    super.setParameters(stmt, objects, constantPaths, params);
    logHandler.addParametersToStatement(stmt, objects);
  }

  @Override
  public Supplier<String> logCallback() {
    return logHandler::toString;
  }

  public WCRSelectClause<T> groupBy(IPathProvider<?> column) {
    // Unwraps the column's path before grouping and returns this query for chaining.
    super.groupBy(column.getPath());
    return this;
  }

  @SuppressWarnings("unchecked")
  public WCRSelectClause<T> with(WCRQueryFactory factory,
      ABaseCTE cteDefinition) {
    // Declares cteDefinition, with the columns from cteColumns, as a WITH entry whose body is the
    // query the definition builds from the given factory.
    return with(cteDefinition, cteDefinition.cteColumns())
        .as(cteDefinition.query(factory));
  }
}
