/*
 * Holds a pair of document version states, one from before a change and one from after it.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.webcenter.src.root.DocVersion;

public class DocVersionMapper
{
  private final DocVersion beforeChanges;
  private final DocVersion afterChanges;

  /**
   * Note the argument order: the after-changes version comes first and the before-changes version
   * second.
   */
  public DocVersionMapper(final DocVersion afterChanges, final DocVersion beforeChanges)
  {
    this.beforeChanges = beforeChanges;
    this.afterChanges = afterChanges;
  }

  public DocVersion getDocVersionBeforeChanges()
  {
    return this.beforeChanges;
  }

  public DocVersion getDocVersionAfterChanges()
  {
    return this.afterChanges;
  }
}
