/*
 * Maps between table rows and bean instances through an ordered list of binding links, each
 * pairing a query path with a field's getter and setter. A Builder collects the links, and build()
 * fixes them. The same order serves as the projection argument list from getArgs, so newInstance
 * receives row values position by position. For writes, createMap reads each link's getter into a
 * path-keyed map. builder() starts with the shared BaseObject columns, and extend copies an
 * existing definition's links into a builder for a subtype.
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
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.Mapper;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Defines how to map certain table rows to certain java instances.
 *
 * @param <T> the bean to map
 */
public class MappingDefinition<T> extends FactoryExpressionBase<T> implements Mapper<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Paths taken from the links in the same order, so index i here and index i in bindingLinks
     * describe the same column.
     */
    private final List<Expression<?>> paths;
    /**
     * Transient, so Java serialization keeps only paths and this field is null on a deserialized
     * copy.
     */
    private final transient List<BindingLink<T, ?>> bindingLinks;

    MappingDefinition(Class<T> type, List<BindingLink<T, ?>> bindingLinks) {
        super(type);
        this.paths = bindingLinks.stream().map(BindingLink::path).collect(Collectors.toList());
        // Wrapped as unmodifiable so callers of getBindings cannot reorder or add links.
        this.bindingLinks = Collections.unmodifiableList(bindingLinks);
    }

    @Override
    public List<Expression<?>> getArgs() {
        return paths;
    }

    public List<BindingLink<T, ?>> getBindings() {
        return bindingLinks;
    }

    /**
     * Reflectively calls the public no-argument constructor, then hands values[i] to the setter of
     * the i-th link, so values must follow getArgs order. Any exception while finding or running
     * that constructor becomes a WebCenterRemoteException with the illegal-state tag.
     */
    @Override
    public @Nullable T newInstance(Object... values) {
        T instance;
        try {
            instance = getType().getConstructor().newInstance();
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Programmer mistake the class " + getType() + " does not have empty constructor");
        }
        for (int i = 0; i < values.length; i++) {
            var link = bindingLinks.get(i);
            link.setValue(instance, values[i]);
        }
        return instance;
    }

    /**
     * Builds an instance from a path-keyed map by listing the map's values in link order; a path
     * missing from the map contributes null at its position.
     */
    @VisibleForTesting
    public T forTesting(Map<Path<?>, Object> test) {
        return newInstance(bindingLinks.stream()
                .map(k -> test.get(k.path())).toArray());
    }

    @Override
    public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
        return v.visit(this, context);
    }

    /**
     * Reads every link's value from object into a map keyed by path. String values that
     * StringUtils.checkForValue rejects are stored as null. Two links on the same path throw
     * IllegalStateException instead of one silently overwriting the other.
     */
    @Override
    public Map<Path<?>, Object> createMap(RelationalPath<?> path, T object) {
        Map<Path<?>, Object> map = new HashMap<>();
        for (BindingLink<T, ?> link : bindingLinks) {
            Object value = link.getValue(object);
            if (value instanceof String sVal) {
                if (!StringUtils.checkForValue(sVal)) {
                    value = null;
                }
            }
            if (map.containsKey(link.path())) {
                throw new IllegalStateException("Duplicate key " + link.path());
            }
            map.put(link.path(), value);
        }
        return map;
    }

    public static <T> Builder<T> customBuilder(Class<T> type) {
        return new Builder<>(type);
    }

    /**
     * Puts the id, deleted and last-modified columns of table first, so callers only add their own
     * links after these three.
     */
    public static <T extends BaseObject> Builder<T> builder(Class<T> type, RelationalPath<?> table) {
        var builder = new Builder<>(type);
        builder.add(BaseColumns.id(table).link(BaseObject::getObjectID, BaseObject::setObjectID));
        builder.add(BaseColumns.deleted(table).link(BaseObject::isDeleted, BaseObject::setDeleted));
        builder.add(BaseColumns.lastModified(table).link(BaseObject::getModTimeStamp, BaseObject::setModTimeStamp));
        return builder;
    }

    /**
     * Create a builder for an inherited class.
     *
     * @param type type of the class
     * @param <V>  the class or subclass
     * @return a builder with all links present for the subclass
     */
    public <V extends T> Builder<V> extend(Class<V> type) {
        // Links are reused unchanged; they target accessors of T, which V inherits, so the
        // unchecked cast inside Builder.add holds.
        Builder<V> builder = new Builder<>(type);

        for (var binding : bindingLinks) {
            builder.add(binding);
        }

        return builder;
    }

    /**
     * Mutable collector of links; add returns this for chaining, and the order of add calls
     * decides the column order of the built definition.
     */
    public static class Builder<T> {

        private final Class<T> type;
        private final List<BindingLink<T, ?>> bindingLinks;

        Builder(Class<T> type) {
            this.bindingLinks = new ArrayList<>();
            this.type = type;
        }

        /**
         * Sound because a link that accepts any supertype of T can read from and write to a T.
         */
        @SuppressWarnings("unchecked")
        public Builder<T> add(BindingLink<? super T, ?> link) {
            this.bindingLinks.add((BindingLink<T, ?>) link);
            return this;
        }

        public MappingDefinition<T> build() {
            return new MappingDefinition<>(type, bindingLinks);
        }
    }

}
