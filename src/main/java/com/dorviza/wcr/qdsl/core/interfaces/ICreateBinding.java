/*
 * Builds BindingLinks that join this provider's path with a field definition, built either from
 * getter and setter lambdas or passed in ready-made. Implementers supply createField. The link
 * overloads differ only in where the field name comes from: a given alias, the path's own name, or
 * the definition passed in.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.dorviza.wcr.qdsl.core.data.BindingLink;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface ICreateBinding<T> extends IPathProvider<T> {

  <S> FieldDefinition<S, T> createField(Function<S, T> getter, BiConsumer<S, T> setter, String alias);

  default <S> BindingLink<S, T> link(Function<S, T> getter, BiConsumer<S, T> setter, String alias) {
    // The alias becomes the FieldDefinition name, so a value that fails the record's name check
    // makes the link call throw.
    return new BindingLink<>(getPath(),
        createField(getter, setter, alias));
  }

  /** Uses the path name as field name */
  default <S> BindingLink<S, T> link(Function<S, T> getter, BiConsumer<S, T> setter) {
    return new BindingLink<>(getPath(),
        createField(getter, setter, getPath().getMetadata().getName()));
  }

  /** Simple link with given definition */
  default <S> BindingLink<S, T> link(FieldDefinition<S, T> definition) {
    return new BindingLink<>(getPath(), definition);
  }
}
