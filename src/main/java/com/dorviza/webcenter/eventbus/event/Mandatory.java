/*
 * Runtime marker that EBEvent reads by reflection, once per event, to require a field to be
 * non-null before dispatch.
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
public @interface Mandatory {
    // Fields that share one group name need only one non-null value among them. Without a group
    // name, the field on its own must be set.
    String groupName() default "";
}
