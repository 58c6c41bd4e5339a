/*
 * Entry points that each run a query which a caller-supplied function builds from a
 * WCRQueryFactory. Insert, update, delete and count return a long. select returns a list, and
 * selectOne and selectFirst return optionals.
 */
package com.dorviza.wcr.qdsl.core.query;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface IWCRQuery {

  long insert(Function<WCRQueryFactory, WCRInsertClause> builder);

  long update(Function<WCRQueryFactory, WCRUpdateClause> builder);

  <T> List<T> select(Function<WCRQueryFactory, WCRSelectClause<T>> builder);

  <T> Optional<T> selectOne(Function<WCRQueryFactory, WCRSelectClause<T>> builder);

  <T> Optional<T> selectFirst(Function<WCRQueryFactory, WCRSelectClause<T>> builder);

  <T> long count(Function<WCRQueryFactory, WCRSelectClause<T>> builder);

  long delete(Function<WCRQueryFactory, WCRDeleteClause> builder);
}
