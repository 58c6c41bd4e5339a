/*
 * Binary column metadata carries only the shared name, description and nullable settings, and it
 * comes from the builder that the static factory returns.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

public class BinaryColumnMetadata extends AColumnMetadata {

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, BinaryColumnMetadata> {

      public Builder(final String columnName) {
         super(new BinaryColumnMetadata(), columnName);
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
