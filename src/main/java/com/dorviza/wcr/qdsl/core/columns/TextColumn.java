/*
 * Describes a text column for query building that, unlike the string column, offers only null
 * checks as filters. Its path is a QueryDSL string path under the parent relational path, named by
 * the metadata's column name. createField builds a String-typed field definition from a getter, a
 * setter and a name. A deprecated method still allows a case-insensitive comparison with a string
 * column.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.TextColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class TextColumn implements ICreateBinding<String>, INullFilter,
      IColumn<String, TextColumnMetadata> {

   private final StringPath path;

   private final TextColumnMetadata metadata;

   public TextColumn(final WRelationalPath<?> parent, final String property) {
      this(parent, TextColumnMetadata.builder(property).build());
   }

   public TextColumn(final WRelationalPath<?> parent, final TextColumnMetadata metadata) {
      // The path name comes from the metadata, so the two constructors differ only in whether the
      // caller supplies extra metadata.
      this.path = Expressions.stringPath(parent, metadata.columnName());
      this.metadata = metadata;
   }

   @Override
   public TextColumnMetadata getMetadata() {
      return this.metadata;
   }

   @Override
   public Path<String> getPath() {
      return this.path;
   }

   @Override
   public <S> FieldDefinition<S, String> createField(final Function<S, String> getter,
         final BiConsumer<S, String> setter, final String name) {
      return new FieldDefinition<>(String.class, name, getter, setter);
   }

   @Override
   public BooleanExpression isNotNull() {
      return this.path.isNotNull();
   }

   @Override
   public BooleanExpression isNull() {
      return this.path.isNull();
   }

   //<editor-fold desc="Deprecated">
   @Deprecated
   public BooleanExpression eq(final StringColumn path) {
      // This parameter is a column, named path, and it shadows the field only in name. this.path
      // still refers to this column's own path.
      return this.path.equalsIgnoreCase(path.getPath());
   }
   //</editor-fold>
}
