/*
 * Rejects a stateful bean class that does not declare a no-argument release() carrying the @Remove
 * annotation, by throwing IllegalStateException.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import jakarta.ejb.Remove;

import java.lang.reflect.Method;

public class StatefulBeanCheck {

	public static <T> void checkIsValidStatefulBean(Class<T> statefulBeanClass) {
		try {
			// getDeclaredMethod sees only methods declared on this class itself, so a release()
			// inherited from a superclass fails the check.
			Method releaseMethod = statefulBeanClass.getDeclaredMethod("release");
			if (releaseMethod.getAnnotation(Remove.class) == null) {
				throw new IllegalStateException(statefulBeanClass.getName()
						+ ": The release() method implemented in a stateful CrawlLoader bean did not have the right @Remove annotation. This would cause memory leaks.");
			}

		} catch (NoSuchMethodException | SecurityException e) {
			throw new IllegalStateException(statefulBeanClass.getName()
					+ ": No release() method implemented in a stateful CrawlLoader bean. This would cause memory leaks.");
		}
	}

}
