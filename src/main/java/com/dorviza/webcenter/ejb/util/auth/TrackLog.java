package com.dorviza.webcenter.ejb.util.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines log level used for tracking main method log statements.
 * @see WCRAuthorisationValidator
 */
@Inherited
@Target({ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackLog
{
   String value();
}
