/*
 * Guice module that layers an instance binding for the given EjbSetup on top of whatever the
 * parent AppContextModule binds for the same AppContext.
 */
package com.dorviza.webcenter.inject;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

public class EjbContextModule extends AppContextModule {

    private final EjbSetup setup;

    public EjbContextModule(EjbSetup setup, AppContext ctx) {
        super(ctx);
        this.setup = setup;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(EjbSetup.class).toInstance(setup);
    }
}
