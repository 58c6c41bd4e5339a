package com.dorviza.webcenter.license.module;

import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Creates the module of the given type when the installed licence holds it; without that licence
 * there is no module.
 */
public final class LicenseModuleFactory {

    private LicenseModuleFactory() {
    }

    public static Optional<LicenseModule> createModule(AppContext ctx, LicenseMgr.ModuleType type) {
        if (type == LicenseMgr.ModuleType.STRUCTURED_CONTENT && LicenseMgr.hasStructuredContentLicense()) {
            return Optional.of(LicenseMgr.hasConcurrentLicenses()
                    ? new StructuredContentConcurrentModule(ctx)
                    : new StructuredContentBaseModule(ctx));
        }
        return Optional.empty();
    }
}
