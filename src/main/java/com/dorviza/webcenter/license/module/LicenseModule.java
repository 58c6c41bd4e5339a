package com.dorviza.webcenter.license.module;

/**
 * A module of the product that the installed licence holds, as LicenseModuleFactory creates it.
 */
public interface LicenseModule {
}
