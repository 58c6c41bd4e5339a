/*
 * Short column metadata adds two optional settings to the shared ones: a default value and a
 * constraint listing the allowed values. Both stay empty until the builder sets them. The builder
 * takes the allowed values as ints and narrows each one to a short before it builds the
 * constraint.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

import com.dorviza.wcr.qdsl.core.tables.data.QConstraint;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ShortColumnMetadata extends AColumnMetadata {

   private Short defaultValue;
   /**
    * The constraint stays null unless restrictValues is called, which leaves constraint() empty.
    */
   private QConstraint<Short> constraint;

   public Optional<Short> defaultValue() {
      return Optional.ofNullable(this.defaultValue);
   }

   public Optional<QConstraint<Short>> constraint() {
      return Optional.ofNullable(this.constraint);
   }

   public static Builder builder(final String name) {
      return new Builder(name);
   }

   public static class Builder extends ABuilder<Builder, ShortColumnMetadata> {

      public Builder(final String columnName) {
         super(new ShortColumnMetadata(), columnName);
      }

      public Builder defaultValue(final short value) {
         this.result.defaultValue = value;
         return this;
      }

      /**
       * The name may be null. A second call replaces the earlier constraint rather than adding to
       * it. Passing no values gives a constraint with an empty list.
       */
      public Builder restrictValues(final @Nullable String name, final int... values) {
         final List<Short> vals = new ArrayList<>();
         // The narrowing cast keeps only the low 16 bits, so 40000 becomes -25536 with no error.
         // Values from -32768 to 32767 pass through unchanged.
         for (final int v : values) vals.add((short) v);
         this.result.constraint = new QConstraint<>(name, vals);
         return this;
      }

      @Override
      protected Builder builder() {
         return this;
      }
   }
}
