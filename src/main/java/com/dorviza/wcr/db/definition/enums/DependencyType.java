/*
 * Kinds of database object that a dependency can point to.
 */
package com.dorviza.wcr.db.definition.enums;

public enum DependencyType {
    TABLE,
    VIEW,
    VIRTUAL,
    FUNCTION
}
