/*
 * Runtime-retained marker for methods, carrying one BaseRecord subclass that reflection can read.
 */
package com.dorviza.wcr.sso.mgmt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SuppliesIDFor {
    
    Class<? extends BaseRecord<?,?>> value();

}
