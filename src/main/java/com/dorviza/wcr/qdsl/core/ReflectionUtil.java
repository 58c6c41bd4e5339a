/*
 * Gets an SQLTemplates object from a supplier and, through reflection, rewrites each non-null
 * String field declared on its class and on each superclass, replacing every newline character
 * with a space. The rewritten templates object is returned for use in a Configuration.
 */
package com.dorviza.wcr.qdsl.core;

import com.querydsl.core.types.Templates;
import com.querydsl.sql.SQLTemplates;

import java.lang.reflect.Field;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ReflectionUtil {

    private ReflectionUtil() {

    }

    public static SQLTemplates replaceNewLinesWithSpaceInPrivateFields(Supplier<SQLTemplates> templatesSupplier) {
        SQLTemplates templates = templatesSupplier.get();
        replaceNewlinesWithSpaceInPrivateFields(templates, templates.getClass());
        return templates;
    }

    /**
     * Handles the fields declared directly on clazz, then recurses into the superclass until
     * getSuperclass returns null above Object, so inherited template strings are rewritten too.
     */
    private static void replaceNewlinesWithSpaceInPrivateFields(Templates templates, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            handleField(templates, field, String.class, value -> value.replace('\n', ' '));
        }
        Class<?> parentClazz = clazz.getSuperclass();
        if (parentClazz != null) {
            replaceNewlinesWithSpaceInPrivateFields(templates, parentClazz);
        }
    }

    /**
     * Returns early for fields whose type is not assignable to valueClazz, which for String means
     * only String fields. Null values are left unchanged, so the converter never receives null.
     */
    private static <T> void handleField(Object templates, Field field, Class<T> valueClazz,
            UnaryOperator<T> valueConverter) {
        if (!valueClazz.isAssignableFrom(field.getType())) {
            return;
        }
        // The earlier accessibility flag is saved here and restored in finally, so the field is
        // left as it was found even when get or set throws.
        boolean accessible = field.isAccessible();
        try {
            field.setAccessible(true);
            Object fieldValue = field.get(templates);
            if (fieldValue != null) {
                T value = valueClazz.cast(fieldValue);
                field.set(templates, valueConverter.apply(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Incorrect usage of the ReflectionUtil", e);
        } finally {
            field.setAccessible(accessible);
        }
    }

}
