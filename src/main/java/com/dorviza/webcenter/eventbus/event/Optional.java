/*
 * Runtime marker placed on event fields that may stay null. EBEvent's null check reads only
 * Mandatory, so fields marked this way pass it unchecked.
 */
package com.dorviza.webcenter.eventbus.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(value = {ElementType.TYPE, ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Optional {
}
