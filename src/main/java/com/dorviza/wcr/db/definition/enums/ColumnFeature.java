/*
 * Properties a column may carry: nullable, primary key or unique.
 */
package com.dorviza.wcr.db.definition.enums;

public enum ColumnFeature {
        Nullable, PrimaryKey, Unique
}
