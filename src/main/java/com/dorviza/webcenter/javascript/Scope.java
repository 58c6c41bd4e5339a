package com.dorviza.webcenter.javascript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that can be applied to methods within an API to indicate the execution context for the relevant API element 
 * 
 *
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Scope {
	/**
	 * The context in which the annotated method is offered. Methods without this annotation are
	 * listed for every context.
	 */
	APIContext value();
}
