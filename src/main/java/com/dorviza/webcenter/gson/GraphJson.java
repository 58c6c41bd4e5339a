package com.dorviza.webcenter.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field for the configuration-graph JSON written through GSONProvider: a field with
 * exclude = true is left out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GraphJson {

	boolean exclude() default false;
}
