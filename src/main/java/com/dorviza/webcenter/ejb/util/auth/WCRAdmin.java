package com.dorviza.webcenter.ejb.util.auth;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * WebCenter remote validation to check for administrative permissions.
 *
 */
@Inherited
@Target({ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface WCRAdmin
{
	/** The flexible admin rights the annotated bean or method is about. */
	FlexibleAdminRight[] value() default {};
}
