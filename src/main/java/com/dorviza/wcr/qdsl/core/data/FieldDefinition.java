/*
 * Describes one named, typed field of a source object through a getter and a setter, and checks
 * values at runtime before writing them. A value that arrives as a plain Object is either written
 * as null or class-checked and cast to the field class. map derives a field of another type that
 * keeps the same name and converts the value on every read and write.
 */
package com.dorviza.wcr.qdsl.core.data;

import com.dorviza.wcr.qdsl.core.utils.ValidationUtils;

import java.util.function.BiConsumer;
import java.util.function.Function;

public record FieldDefinition<S, V>(
    Class<V> fieldClass, String name,
    Function<S, V> getter, BiConsumer<S, V> setter) {

  public FieldDefinition {
    // Construction fails unless the name passes ValidationUtils.checkForValue, so every
    // definition, including those that map produces, carries a checked name.
    if (!ValidationUtils.checkForValue(name)) {
      throw new NullPointerException("No name specified");
    }
  }

  void setValue(S source, Object value) {
    if (value == null) {
      setter().accept(source, null);
      return;
    }
    // Subclasses are accepted: an Integer value passes for a Number field class, but a String
    // value for an Integer field class throws here before the setter runs.
    if (!fieldClass.isAssignableFrom(value.getClass())) {
      throw new IllegalStateException("Programming mistake, value %s is not assignable to class %s"
          .formatted(value.getClass(), fieldClass));
    }
    set(source, fieldClass.cast(value));
  }

  private void set(S source, V castedValue) {
    setter.accept(source, castedValue);
  }

  V getValue(S object) {
    return getter.apply(object);
  }

  /**
   * The new field reads through this getter and then readValue, and writes through writeValue and
   * then this setter. The write skips this field's class check because writeValue already returns
   * a V.
   */
  public <T> FieldDefinition<S, T> map(Class<T> otherClass, Function<V, T> readValue,
      Function<T, V> writeValue) {
    return new FieldDefinition<>(otherClass, name, data -> {
      V value = getValue(data);
      return readValue.apply(value);
    }, (data, value) -> {
      V toSet = writeValue.apply(value);
      set(data, toSet);
    });
  }
}
