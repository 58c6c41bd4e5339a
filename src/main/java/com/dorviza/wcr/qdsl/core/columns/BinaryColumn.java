/*
 * Wraps a QueryDSL byte[] path under a parent relational path and pairs it with column metadata.
 * Its only filters are null checks, and its field binding passes byte arrays through without
 * conversion.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.BinaryColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimplePath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class BinaryColumn implements ICreateBinding<byte[]>, INullFilter,
        IColumn<byte[], BinaryColumnMetadata> {

    private final SimplePath<byte[]> path;
    private final BinaryColumnMetadata metadata;

    public BinaryColumn(WRelationalPath<?> parent, String property) {
        // Builds default metadata from the property name alone through the metadata builder.
        this(parent, BinaryColumnMetadata.builder(property).build());
    }

    public BinaryColumn(WRelationalPath<?> parent, BinaryColumnMetadata metadata) {
        // The path takes its name from metadata.columnName(), so the metadata decides the
        // identifier used in generated SQL.
        this.path = Expressions.path(byte[].class, parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public Path<byte[]> getPath() {
        return path;
    }

    @Override
    public BinaryColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <S> FieldDefinition<S, byte[]> createField(Function<S, byte[]> getter, BiConsumer<S, byte[]> setter, String name) {
        return new FieldDefinition<>(byte[].class, name, getter, setter);
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

}
