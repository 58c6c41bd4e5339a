/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorviza.webcenter.jboss;

public class JBossPackageAccess {
}
