/*
 * A plain enumeration of data feature flags; the constants carry no fields or behaviour.
 */
package com.dorviza.wcr.qdsl.core.enums;

public enum DataFeature {
  MUTABLE, UPPERCASE, CASE_INSENSITIVE
}
