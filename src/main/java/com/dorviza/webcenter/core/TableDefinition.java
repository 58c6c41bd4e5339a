/*
 * Maps one Java class to a set of Querydsl column paths in both directions. For reads, getArgs
 * exposes the columns as a projection, and Querydsl hands each row's values back in that order to
 * newInstance, which builds the object and applies each link's setter by position. For writes,
 * createMap (the Mapper side) reads every link's getter into a path-to-value map. The builder's
 * call order fixes the column order, and paths and bindingLinks must keep the same order.
 */
package com.dorviza.webcenter.core;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.annotations.VisibleForTesting;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.FactoryExpressionBase;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Visitor;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.Mapper;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class TableDefinition<T> extends FactoryExpressionBase<T> implements Mapper<T> {
    private static final long serialVersionUID = 1L;
    private final Class<T> type;
    private final List<Expression<?>> paths;
    private final transient List<ColumnBindingLink<T, ?>> bindingLinks;

    /**
     * Registers the id, deleted and last-modified columns first, so they sit at positions 0 to 2
     * of every projection built this way. The deleted flag goes through the Short-backed bool
     * converter.
     */
    public static <T extends BaseObject> TableDefinitionBuilder<T> builder(Class<T> type, RelationalPath<?> table) {
        TableDefinitionBuilder<T> builder = new TableDefinitionBuilder<>(type);
        builder.string((StringPath) BaseColumns.id(table).getPath(), BaseObject::getObjectID, BaseObject::setObjectID);
        builder.bool((NumberPath<Short>) BaseColumns.deleted(table).getPath(), BaseObject::isDeleted, BaseObject::setDeleted);
        builder.timestamp((DateTimePath<Timestamp>) BaseColumns.lastModified(table).getPath(), BaseObject::getModTimeStamp, BaseObject::setModTimeStamp);
        return builder;
    }

    /**
     * Starts with no columns, so this suits classes that are not BaseObject.
     */
    public static <T> TableDefinitionBuilder<T> customBuilder(Class<T> type) {
        return new TableDefinitionBuilder<>(type);
    }

    public TableDefinition(Class<T> type, List<ColumnBindingLink<T, ?>> bindingLinks) {
        super(type);
        this.type = type;
        // Derived once from the links, in the same order, so index i of getArgs always matches
        // index i of bindingLinks.
        paths = bindingLinks.stream().map(ColumnBindingLink::path).collect(Collectors.toList());
        this.bindingLinks = bindingLinks;
    }

    @Override
    public List<Expression<?>> getArgs() {
        return paths;
    }

    @Override
    @Nullable
    public T newInstance(Object... values) {

        T instance;
        try {
            // Requires a public no-argument constructor, since getConstructor finds only public
            // ones. Any reflection failure is rethrown as WebCenterRemoteException.
            instance = type.getConstructor().newInstance();
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Programmer mistake the class " + type + " does not have empty constructor");
        }

        // values[i] is applied through link i. For example, with links id, deleted, modified,
        // values ("a", (short) 1, ts) give id "a", deleted true and modified ts. Values must come
        // in getArgs order.
        for (int i = 0; i < values.length; i++) {
            var link = bindingLinks.get(i);
            link.setValue(instance, values[i]);
        }
        return instance;
    }

    @VisibleForTesting
    public T forTesting(Map<Path<?>, Object> test) {
        // Orders the map's values by link, so any path missing from the map is set to null.
        return newInstance(bindingLinks.stream().map(k -> test.get(k.path())).toArray());
    }


    @SuppressWarnings("unchecked")
    @Override
    public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
        // Presents this object to the visitor as the expression itself, which lets the visitor
        // treat it as a factory expression.
        return v.visit(this, context);
    }

    @Override
    public Map<Path<?>, Object> createMap(RelationalPath<?> path, T object) {
        Map<Path<?>, Object> map = new HashMap<>();
        for (var link : bindingLinks) {
            var value = link.getValue(object);
            // Strings that StringUtils.checkForValue rejects are stored as null instead of their
            // text.
            if (value instanceof String && !StringUtils.checkForValue((String) value)) {
                value = null;
            }
            // Two links on the same path throw instead of letting the second value silently
            // replace the first.
            if (map.containsKey(link.path())) {
                throw new IllegalStateException("Duplicate key " + link.path());
            }
            map.put(link.path(), value);
        }
        return map;
    }
}
