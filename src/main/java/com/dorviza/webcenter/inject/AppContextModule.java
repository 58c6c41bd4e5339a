package com.dorviza.webcenter.inject;

import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.AbstractModule;

/**
 * Binds the AppContext the injected loaders work in; the modules for the EJB setup and the database loaders
 * add their bindings to it.
 */
public class AppContextModule extends AbstractModule {

	private final AppContext ctx;

	public AppContextModule(AppContext ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void configure() {
		bind(AppContext.class).toInstance(ctx);
	}
}
