/*
 * The four icon states that the factory maps to panel subclasses.
 */
package com.dorviza.webcenter.hotfixui.ui.animatedicons;

public enum AnimatedIconEnum {
  TODO, WORKING, SUCCESS, FAILURE
}
