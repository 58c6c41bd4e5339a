/*
 * Describes a case-insensitive string column for query building. The constructors attach a
 * QueryDSL string path to the parent relational path, named by the metadata's column name. The
 * filter methods turn Java values into QueryDSL predicates on that path. The binding methods
 * produce field definitions that carry values between objects and the column. The enum links store
 * an enum as its constant name and read that name back into a constant.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.StringColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.BindingLink;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.templates.ExtendedOps;
import com.dorviza.wcr.qdsl.core.utils.ValidationUtils;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class StringColumn implements ICreateBinding<String>, IEqualFilter<String>,
      INullFilter, IColumn<String, StringColumnMetadata> {

   private final StringPath path;

   private final StringColumnMetadata metadata;

   public StringColumn(final WRelationalPath<?> parent, final String property) {
      this(parent, StringColumnMetadata.builder(property).build());
   }

   public StringColumn(final WRelationalPath<?> parent, final StringColumnMetadata metadata) {
      this.path = Expressions.stringPath(parent, metadata.columnName());
      this.metadata = metadata;
   }

   @Override
   public StringColumnMetadata getMetadata() {
      return this.metadata;
   }

   @Override
   public Path<String> getPath() {
      return this.path;
   }

   //<editor-fold desc="enum helpers">
   <E extends Enum<E>> String readEnum(final Enum<E> eResult) {
      // Stores an enum as its constant name, so a constant named ACTIVE is written as the string
      // "ACTIVE". A null enum stays null.
      return eResult == null ? null : eResult.name();
   }

   <E extends Enum<E>> E writeEnum(final Class<E> enumClass, final String value) {
      // Only values that ValidationUtils.checkForValue accepts reach Enum.valueOf, and those yield
      // null otherwise. Enum.valueOf matches the exact, case-sensitive name and throws
      // IllegalArgumentException for an unknown name.
      return ValidationUtils.checkForValue(value) ? Enum.valueOf(enumClass, value) : null;
   }
   //</editor-fold>

   @Override
   public <S> FieldDefinition<S, String> createField(final Function<S, String> getter,
         final BiConsumer<S, String> setter, final String name) {
      return new FieldDefinition<>(String.class, name, getter, setter);
   }

   //<editor-fold desc="Enum links">
   public <S, E extends Enum<E>> BindingLink<S, String> link(final Class<E> enumClass,
         final Function<S, E> get, final BiConsumer<S, E> set, final String alias) {

      // Wraps the enum getter and setter in string-typed accessors, so the binding sees a String
      // column while the object keeps its enum type.
      final FieldDefinition<S, String> field =
            new FieldDefinition<>(String.class, alias, (S data) -> this.readEnum(get.apply(data)),
                  (S data, String sResult) -> set.accept(data, this.writeEnum(enumClass, sResult)));

      return this.link(field);
   }

   public <S, E extends Enum<E>> BindingLink<S, String> link(final Class<E> enumClass,
         final Function<S, E> get, final BiConsumer<S, E> set) {
      // The default alias is the path's own name, which the constructor took from the metadata's
      // column name.
      return this.link(enumClass, get, set, this.path.getMetadata().getName());
   }
   //</editor-fold>

   public BooleanExpression eq(final StringColumn column) {
      // Column-to-column comparison ignores case, which matches the string overload of eq.
      return this.path.equalsIgnoreCase(column.getPath());
   }

   public BooleanExpression eq(final ObjectIDColumn column) {
      return this.path.equalsIgnoreCase(column.getPath());
   }

   @Override
   public BooleanExpression eq(final String right) {
      // A null argument becomes IS NULL, because an equality against NULL would match no rows.
      return right == null ? this.path.isNull() : this.path.equalsIgnoreCase(right);
   }

   @Override
   public BooleanExpression ne(final String right) {
      // Mirrors eq: a null argument becomes IS NOT NULL. Any other value uses the custom
      // case-insensitive not-equal operator against a constant.
      return right == null ?
            this.path.isNotNull() :
            Expressions.booleanOperation(ExtendedOps.NE_IGNORE_CASE,
                  this.path, Expressions.constant(right));
   }

   public BooleanExpression startsWith(final String right) {
      // Both prefix and pattern matching ignore case. For like, the caller supplies any wildcards
      // in the pattern.
      return this.path.startsWithIgnoreCase(right);
   }

   public BooleanExpression like(final String right) {
      return this.path.likeIgnoreCase(right);
   }

   @Override
   public BooleanExpression isNotNull() {
      return this.path.isNotNull();
   }

   @Override
   public BooleanExpression isNull() {
      return this.path.isNull();
   }
}
