/*
 * Describes one field of an object: its class, name, getter and setter. setValue accepts an
 * untyped value and checks its class before calling the setter. map builds a field of another type
 * over the same getter and setter.
 */
package com.dorviza.webcenter.core;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.function.BiConsumer;
import java.util.function.Function;

public record FieldDefinition<S, V>(
        Class<V> fieldClass,
        String name,
        Function<S, V> getter,
        BiConsumer<S, V> setter) {

    public FieldDefinition {
        if (!StringUtils.checkForValue(name)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No name specified");
        }
    }

    /**
     * Null is passed straight to the setter without a class check; any other value must be an
     * instance of fieldClass, so a Long for an Integer field throws.
     */
    void setValue(S source, Object value) {
        if (value == null) {
            setter().accept(source, null);
            return;
        }

        if (!fieldClass.isAssignableFrom(value.getClass())) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Programming mistake, value %s is not assignable to class %s", value.getClass(), fieldClass));
        }
        set(source, fieldClass.cast(value));
    }

    private void set(S source, V value) {
        setter.accept(source, value);
    }

    V getValue(S object) {
        return getter.apply(object);
    }

    /**
     * The new field keeps this name; reading applies readValue to the original getter's result,
     * writing converts with writeValue and then calls the original setter.
     */
    public <T> FieldDefinition<S, T> map(Class<T> otherClass, Function<V, T> readValue, Function<T, V> writeValue) {
        return new FieldDefinition<S, T>(otherClass, name, (data) -> {
            var value = getValue(data);
            return readValue.apply(value);
        }, (data, value) -> {
            var toSet = writeValue.apply(value);
            set(data, toSet);
        });
    }
}
