/*
 * Marker annotation for types, retained at runtime so reflection can detect it on a class.
 */
package com.dorviza.webcenter.javascript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposeScripting {
}
