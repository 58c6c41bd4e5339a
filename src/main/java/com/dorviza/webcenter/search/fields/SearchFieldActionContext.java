package com.dorviza.webcenter.search.fields;

/**
 * This enum identifies the current action regarding an item given to a {@link ValidatorAPI}.
 */
public enum SearchFieldActionContext {
  /**
   * Tells a validator whether the item is being added or updated.
   */
  ADD, UPDATE,

  /**
   * The item is one of the rows of a results table, for the actions run on selected rows.
   */
  TABLE
}
