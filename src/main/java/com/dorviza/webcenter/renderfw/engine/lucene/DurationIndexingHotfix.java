/*
 * Reads a JVM system property to decide whether the duration indexing fix is on; it is off when
 * the property is unset or set to anything but "true" in any letter case.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

public final class DurationIndexingHotfix {

  private static final String DURATION_INDEXING_FIX_PROPERTY =
      "esko.wcr.hf202507069.duration_indexing_fix";

  private DurationIndexingHotfix() {}

  public static boolean isEnabled() {
    return Boolean.getBoolean(DURATION_INDEXING_FIX_PROPERTY);
  }
}
