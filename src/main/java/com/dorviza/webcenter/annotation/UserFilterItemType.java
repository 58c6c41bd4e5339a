/*
 * Three constants, USER, GROUP and ROLE, with no fields or behavior.
 */
package com.dorviza.webcenter.annotation;

public enum UserFilterItemType {

    USER,
    GROUP,
    ROLE;
}
