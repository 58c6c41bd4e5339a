/*
 * Creates the logging query clauses and passes each one the shared configuration, connection
 * supplier and serializer constructor. Every call builds a new clause instance, so a clause and
 * its log handler are never shared between two queries.
 */
package com.dorviza.wcr.qdsl.core.query;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;

import java.sql.Connection;
import java.util.function.Supplier;

public class WCRQueryFactory {

  private final Configuration configuration;
  private final Supplier<Connection> connectionSupplier;
  private final SerializerConstructor serializerConstructor;

  public WCRQueryFactory(Configuration configuration, Supplier<Connection> connectionSupplier, SerializerConstructor serializerConstructor) {
    this.configuration = configuration;
    this.connectionSupplier = connectionSupplier;
    this.serializerConstructor = serializerConstructor;
  }

  public WCRInsertClause insert(RelationalPath<?> path) {
    return new WCRInsertClause(connectionSupplier, configuration, path, serializerConstructor);
  }

  public WCRUpdateClause update(RelationalPath<?> path) {
    return new WCRUpdateClause(connectionSupplier, configuration, path, serializerConstructor);
  }

  public WCRDeleteClause delete(RelationalPath<?> path) {
    return new WCRDeleteClause(connectionSupplier, configuration, path, serializerConstructor);
  }

  public WCRSelectClause<?> query() {
    // Returns a wildcard-typed select that has no projection yet; a later select call fixes its
    // type.
    return new WCRSelectClause<>(connectionSupplier, configuration, serializerConstructor);
  }

  public <T> WCRSelectClause<T> select(Expression<T> expr) {
    // The projection is set on the clause that query() just created, and the same instance comes
    // back under the new type.
    return query().select(expr);
  }
  
  public <T> WCRSelectClause<T> select(IPathProvider<T> path) {
      // Unwraps the column's path so that a column wrapper can be selected directly.
      return query().select(path.getPath());
    }
}
