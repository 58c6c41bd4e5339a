/*
 * Int column metadata adds an optional default value to the shared settings. The default is absent
 * until the builder supplies one.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import java.util.Optional;

public class IntColumnMetadata extends AColumnMetadata {

   /**
    * The field stays null unless defaultValue is called, so an empty Optional means the column has
    * no default.
    */
   private Integer defaultValue;

   public Optional<Integer> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, IntColumnMetadata> {

      public Builder(final String columnName) {
         super(new IntColumnMetadata(), columnName);
      }

      public Builder defaultValue(final int value) {
         // The primitive int is autoboxed into the Integer field, and a later call replaces any
         // earlier default.
         this.result.defaultValue = value;
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
