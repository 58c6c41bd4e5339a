package com.dorviza.webcenter.license.module;

import com.dorviza.webcenter.src.root.AccessControlObject;

/**
 * Counts the users that currently use an action of a licensed module.
 */
@FunctionalInterface
public interface LicenseCountProvider {
    int count(AccessControlObject aco, ModuleAction action);
}
