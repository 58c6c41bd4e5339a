/*
 * Double column metadata adds an optional default value to the shared settings. The default is
 * absent until the builder supplies one.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import java.util.Optional;

public class DoubleColumnMetadata extends AColumnMetadata {

   /**
    * The field stays null unless defaultValue is called, so an empty Optional means the column has
    * no default.
    */
   private Double defaultValue;

   public Optional<Double> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, DoubleColumnMetadata> {

      public Builder(final String columnName) {
         super(new DoubleColumnMetadata(), columnName);
      }

      public Builder defaultValue(final double value) {
         // The primitive double is autoboxed, so once this is called the default can never be
         // empty again.
         this.result.defaultValue = value;
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
