/*
 * Key actions from NONE to DEFAULT, as plain constants with no behaviour.
 */
package com.dorviza.wcr.qdsl.core.enums;

public enum KeyAction {
  NONE, RESTRICT, CASCADE, NULL, DEFAULT
}
