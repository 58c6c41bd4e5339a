/*
 * Guice module that adds to the database loader bindings the caller's EjbSetup, the user identity
 * named "user", and the VDP permission check that reads both.
 */
package com.dorviza.webcenter.src.vdp;

import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.inject.loader.db.DBLoaderModule;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

public class VDPDBModule extends DBLoaderModule {
    private final EjbSetup setup;
    private final String userIdentity;

    public VDPDBModule(AppContext ctx, EjbSetup setup, String userIdentity) {
        super(ctx);

        this.setup = setup;
        this.userIdentity = userIdentity;
    }

    @Override
    protected void configure() {
        // Keeps the DBLoaderModule bindings, built from the AppContext given to the constructor.
        super.configure();

        bind(EjbSetup.class).toInstance(setup);

        bind(String.class).annotatedWith(Names.named("user")).toInstance(userIdentity);

        // One EJbVDPPermissionCheck per injector, so every lookup through it uses the setup and
        // identity bound here.
        bind(IVDPPermissionCheck.class).to(EJbVDPPermissionCheck.class).in(Scopes.SINGLETON);
    }
}
