package com.dorviza.webcenter.license.module;

import com.dorviza.webcenter.src.util.AppContext;

/**
 * The structured content module under a concurrent licence: its seats are counted against the
 * editor sessions in use.
 */
public class StructuredContentConcurrentModule extends StructuredContentBaseModule {

    public StructuredContentConcurrentModule(AppContext ctx) {
        super(ctx);
    }

    @Override
    public LicenseModel getLicenseModel() {
        return LicenseModel.CONCURRENT;
    }
}
