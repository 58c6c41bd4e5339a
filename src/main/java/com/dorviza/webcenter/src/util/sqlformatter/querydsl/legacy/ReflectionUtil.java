package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.Templates;
import com.querydsl.sql.SQLServer2012Templates;
import com.querydsl.sql.SQLTemplates;

import java.lang.reflect.Field;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Util class for reflection
 *
 */
public class ReflectionUtil {

	private ReflectionUtil() {
	}

	private static void replaceNewlinesWithSpaceInPrivateFields(final Templates templates, final Class<?> clazz) {
		// walks up the class hierarchy, since getDeclaredFields only covers the given class
		for (final Field field : clazz.getDeclaredFields()) {
			// Only fields whose type can hold a String are changed, and this includes static
			// fields.
			handleField(templates, field, String.class, value -> value.replace('\n', ' '));
		}
		final Class<?> parentClazz = clazz.getSuperclass();
		if (parentClazz != null) {
			replaceNewlinesWithSpaceInPrivateFields(templates, parentClazz);
		}
	}

	/**
	 * Replaces all \n by ' ' in the String fields of the given SqlTemplate
	 *
	 * @param templatesSupplier
	 *            sqltemplate to change
	 * @return the changed sqltemplate
	 */
	public static SQLTemplates replaceNewLinesWithSpaceInPrivateFields(final Supplier<SQLTemplates> templatesSupplier) {
		final SQLTemplates templates = templatesSupplier.get();
		replaceNewlinesWithSpaceInPrivateFields(templates, templates.getClass());
		return templates;
	}

	private static <T> void handleField(final Object obj, final Field field, final Class<T> valueClazz,
			final UnaryOperator<T> valueConverter) {
		// Skips fields whose declared type cannot hold a String.
		if (!field.getType().isAssignableFrom(valueClazz)) {
			return;
		}
		// The original accessible flag is put back in the finally block, even when access fails.
		final boolean accessible = field.isAccessible();
		try {
			field.setAccessible(true);
			final Object fieldValue = field.get(obj);
			// Null fields are left as they are.
			if (fieldValue != null) {
				final T value = valueClazz.cast(fieldValue);
				field.set(obj, valueConverter.apply(value));
			}
		} catch (final IllegalAccessException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"Incorrect usage of the ReflectionUtil",
					e);
		} finally {
			field.setAccessible(accessible);
		}
	}

	/*** Overrides the {@link SQLServer2012Templates#topTemplate} ***/
	static void replaceSqlServerTopTemplate(final SQLServer2012Templates template) {
		try {
			// topTemplate is a private field, so it is replaced through reflection
			final Field field = SQLServer2012Templates.class.getDeclaredField("topTemplate");
			// The new template ignores the field's previous value.
			handleField(template, field, String.class, val -> "top ({0s}) ");

		} catch (NoSuchFieldException | SecurityException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"Incorrect usage of the ReflectionUtil",
					e);
		}
	}

}
