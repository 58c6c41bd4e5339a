/*
 * Sealed contract shared by the typed column classes: each one exposes its metadata and its path,
 * and the default methods derive the parent table and the names from them.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.AColumnMetadata;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

public sealed interface IColumn<T, M extends AColumnMetadata> extends IPathProvider<T>
        permits BinaryColumn, BooleanColumn, DoubleColumn, IntColumn, ObjectIDColumn, ShortColumn, StringColumn, TextColumn, TimestampColumn {

    M getMetadata();

    default WRelationalPath<?> getParent() {
        // Casts the path's parent to WRelationalPath. The shown column constructors always build
        // the path with one as its parent.
        return (WRelationalPath<?>) getPath().getMetadata().getParent();
    }

    default String columnName() {
        return getMetadata().columnName();
    }

    default String qualifiedName() {
        // Joins table name and column name with a dot, so table ORDERS with column ID gives
        // ORDERS.ID.
        return getParent().getTableName() + "." + columnName();
    }

}
