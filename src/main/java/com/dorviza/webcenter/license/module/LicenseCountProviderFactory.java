package com.dorviza.webcenter.license.module;

import java.util.Optional;

/**
 * Gives the count provider of a licence module, when the module's licence counts current use.
 */
public interface LicenseCountProviderFactory {
    Optional<LicenseCountProvider> get(LicenseModule licenseModule);
}
