/*
 * Describes a Timestamp column for query building. The constructors attach a QueryDSL date-time
 * path to the parent relational path, named by the metadata's column name. The column supplies
 * equality, range comparisons, null checks and sort orders. It can also compare with another
 * timestamp column or with a query that yields a Timestamp. createField builds a Timestamp field
 * definition for carrying values between objects and the column.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.TimestampColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICompareOperator;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.interfaces.ISortable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.Expressions;

import java.sql.Timestamp;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class TimestampColumn implements ICreateBinding<Timestamp>, IEqualFilter<Timestamp>,
      ICompareOperator<Timestamp>, ISortable<Timestamp>, INullFilter,
      IColumn<Timestamp, TimestampColumnMetadata> {

   private final DateTimePath<Timestamp> path;
   private final TimestampColumnMetadata metadata;

   public TimestampColumn(final WRelationalPath<?> parent, final String property) {
      this(parent, TimestampColumnMetadata.builder(property).build());
   }

   public TimestampColumn(final WRelationalPath<?> parent, final TimestampColumnMetadata metadata) {
      // A date-time path, not a plain comparable path, is what provides goe, loe and ordering on
      // the Timestamp values.
      this.path = Expressions.dateTimePath(Timestamp.class, parent, metadata.columnName());
      this.metadata = metadata;
   }

   @Override
   public TimestampColumnMetadata getMetadata() {
      return this.metadata;
   }

   @Override
   public Path<Timestamp> getPath() {
      return this.path;
   }

   @Override
   public <S> FieldDefinition<S, Timestamp> createField(final Function<S, Timestamp> getter,
         final BiConsumer<S, Timestamp> setter, final String name) {
      return new FieldDefinition<>(Timestamp.class, name, getter, setter);
   }

   @Override
   public BooleanExpression eq(final Timestamp right) {
      // Null maps to IS NULL, because an equality against NULL would match no rows.
      return right == null ? this.path.isNull() : this.path.eq(right);
   }

   @Override
   public BooleanExpression ne(final Timestamp right) {
      // Null maps to IS NOT NULL, which keeps ne the logical opposite of eq.
      return right == null ? this.path.isNotNull() : this.path.ne(right);
   }

   @Override
   public BooleanExpression gt(final Timestamp right) {
      // The range comparisons have no null branch and pass the argument directly to QueryDSL.
      return this.path.gt(right);
   }

   @Override
   public BooleanExpression gte(final Timestamp right) {
      // gte and lte map to QueryDSL's goe and loe, which are greater-or-equal and less-or-equal.
      return this.path.goe(right);
   }

   @Override
   public BooleanExpression lt(final Timestamp right) {
      return this.path.lt(right);
   }

   @Override
   public BooleanExpression lte(final Timestamp time) {
      return this.path.loe(time);
   }

   @Override
   public OrderSpecifier<Timestamp> asc() {
      // Ascending order puts nulls first and descending order puts them last, so nulls always sort
      // as if they were the earliest timestamps.
      return this.path.asc().nullsFirst();
   }

   @Override
   public OrderSpecifier<Timestamp> desc() {
      return this.path.desc().nullsLast();
   }

   @Override
   public BooleanExpression isNotNull() {
      return this.path.isNotNull();
   }

   @Override
   public BooleanExpression isNull() {
      return this.path.isNull();
   }

   //<editor-fold desc="Other functions">
   public BooleanExpression eq(final TimestampColumn right) {
      return this.path.eq(right.getPath());
   }

   public BooleanExpression lt(final TimestampColumn right) {
      return this.path.lt(right.getPath());
   }

   public BooleanExpression eq(final WCRQuery<Timestamp> right) {
      // Compares the column with the single value that the given query produces, which is for use
      // as a subquery in a predicate.
      return this.path.eq(right);
   }
   //</editor-fold>
}
