/*
 * Text column metadata adds an optional default value to the shared settings. The default is
 * absent until the builder supplies one.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import java.util.Optional;

public class TextColumnMetadata extends AColumnMetadata {

   /**
    * The field stays null unless the builder sets it, and setting it to null also leaves
    * defaultValue() empty.
    */
   private String defaultValue;

   public Optional<String> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, TextColumnMetadata> {

      public Builder(final String columnName) {
         super(new TextColumnMetadata(), columnName);
      }

      public Builder defaultValue(final String value) {
         this.result.defaultValue = value;
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
