/*
 * String column metadata adds an optional default value, a declared size and a separate Oracle
 * size to the shared settings. It also keeps a deprecated sub-type flag for NCHAR columns. Sizes
 * start at -1, which marks them as unset. The Oracle size falls back to three times the declared
 * size unless the builder set its own Oracle size.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import com.dorviza.wcr.qdsl.core.enums.ColumnType;

import java.util.Optional;

public class StringColumnMetadata extends AColumnMetadata {

   private String defaultValue;
   /**
    * -1 marks the size as unset, and size() returns it unchanged.
    */
   private int size = -1;
   private ColumnType subType;
   private int oracleSize = -1;

   public Optional<String> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public int size() {
      return this.size;
   }

   public int oracleSize() {
      // An explicit non-negative Oracle size wins. Otherwise size 100 yields 300, and an unset
      // size yields -3.
      return this.oracleSize >= 0 ? this.oracleSize : this.size * 3;
   }

   //<editor-fold defaultstate="collapsed" desc="Deprecated">
   @Deprecated
   public boolean isNChar() {
      // Reports true only when asNChar was called on the builder, because subType is otherwise
      // null.
      return this.subType != null && this.subType == ColumnType.NCHAR;
   }
   //</editor-fold>

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, StringColumnMetadata> {

      public Builder(final String columnName) {
         super(new StringColumnMetadata(), columnName);
      }

      @Deprecated
      public Builder asNChar() {
         this.result.subType = ColumnType.NCHAR;
         return this;
      }

      public Builder defaultValue(final String value) {
         this.result.defaultValue = value;
         return this;
      }

      public Builder size(final int value) {
         // The size is stored as given with no range check, and it also drives oracleSize() when
         // no Oracle size was set.
         this.result.size = value;
         return this;
      }

      public Builder oracleSize(final int value) {
         // Any value of zero or more overrides the derived size, while a negative value restores
         // the fallback of three times the size.
         this.result.oracleSize = value;
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
