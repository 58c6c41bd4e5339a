/*
 * Boolean column metadata adds a default value to the shared settings. The builder can change that
 * default but never clear it.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import java.util.Optional;

public class BooleanColumMetadata extends AColumnMetadata {

   /**
    * The field starts at false and the builder sets it only from a primitive boolean, so
    * defaultValue() is never empty and reports false unless set otherwise.
    */
   private Boolean defaultValue = false;

   public Optional<Boolean> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, BooleanColumMetadata> {

      public Builder(final String columnName) {
         super(new BooleanColumMetadata(), columnName);
      }

      @Override
      protected Builder builder() {
         return this;
      }

      public Builder defaultValue(final boolean state) {
         // The primitive boolean is autoboxed into the Boolean field.
         this.result.defaultValue = state;
         return this;
      }
   }
}
