/*
 * Timestamp column metadata adds a flag to the shared settings, and only the builder can switch
 * that flag on. The flag records whether the column defaults to the current date.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

public final class TimestampColumnMetadata extends AColumnMetadata {

   /**
    * The flag starts false, and the builder offers no way to turn it off again once set.
    */
   private boolean defaultCurrentDate;

   public boolean defaultCurrentDate() {
      return this.defaultCurrentDate;
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, TimestampColumnMetadata> {

      public Builder(final String columnName) {
         super(new TimestampColumnMetadata(), columnName);
      }

      public Builder defaultCurrentDate() {
         this.result.defaultCurrentDate = true;
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
