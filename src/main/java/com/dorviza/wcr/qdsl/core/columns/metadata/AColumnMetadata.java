/*
 * Holds the attributes shared by every column's metadata: its name, an optional description and
 * whether it is nullable. The fields are set only through package-private setters, which the
 * generic builder calls. Each concrete subclass's builder creates one metadata instance up front,
 * fills it through chained calls and hands it out from build. The self-typed builder lets the
 * shared description and nullable steps return the concrete builder, so calls to subclass-specific
 * steps can follow them.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import java.util.Optional;

public abstract class AColumnMetadata {

   private String name;
   private String description;
   /**
    * The nullable flag defaults to false; a column is nullable only after the builder's nullable
    * step is called.
    */
   private boolean nullable;

   //<editor-fold desc="Getters">
   public String columnName() {
      return this.name;
   }

   public Optional<String> description() {
      return Optional.ofNullable(this.description);
   }

   public boolean nullable() {
      return this.nullable;
   }
   //</editor-fold>

   //<editor-fold desc="Setters">
   void setColumnName(final String name) {
      this.name = name;
   }

   void setDescription(final String description) {
      this.description = description;
   }

   void setNullable(final boolean state) {
      this.nullable = state;
   }
   //</editor-fold>

   //<editor-fold desc="Builder">
   public static abstract class ABuilder<T extends ABuilder<?, M>, M extends AColumnMetadata> {

      /**
       * A builder fills exactly one instance, which its subclass constructor creates before
       * passing it in here.
       */
      protected final M result;

      public ABuilder(final M result, final String columnName) {
         this.result = result;
         result.setColumnName(columnName);
      }

      public final T description(final String description) {
         this.result.setDescription(description);
         // The subclass returns this from builder, which gives the chain the concrete builder
         // type.
         return this.builder();
      }

      public final T nullable() {
         this.result.setNullable(true);
         return this.builder();
      }

      // mandatory step, builder pattern
      protected abstract T builder();

      public final M build() {
         // Returns the same instance the builder filled, not a copy, so builder calls made after
         // build still change the metadata already handed out.
         return this.result;
      }
   }
   //</editor-fold>
}
