/*
 * Binds one column path to a property of a source class through a getter and setter, with the
 * column's Java class. TableDefinition calls setValue when building objects from rows and getValue
 * when building column maps.
 */
package com.dorviza.webcenter.core;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.Path;

import java.util.function.BiConsumer;
import java.util.function.Function;

record ColumnBindingLink<T, V>(Class<T> source, Path<V> path, Class<V> type, Function<T, V> getter,
                               BiConsumer<T, V> setter) {
    /**
     * Null goes straight to the setter. A value whose class is the declared type or a subtype is
     * cast and set. Any other value throws; for example, an Integer given to a Short link is
     * rejected rather than converted.
     */
    void setValue(T object, Object value) {
        if (value == null) {
            setter.accept(object, null);
        } else if (type.isAssignableFrom(value.getClass())) {
            setter.accept(object, type.cast(value));
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("Programming mistake, value %s is not assignable to class %s", value.getClass(), type));
        }
    }

    V getValue(T object) {
        return getter.apply(object);
    }
}
