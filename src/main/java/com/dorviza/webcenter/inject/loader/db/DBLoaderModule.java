/*
 * Guice module that binds each loader interface to its database-backed implementation, on top of
 * the AppContext bindings from the parent module. Every binding is singleton-scoped, so one loader
 * object per interface is shared by all injections from the same injector.
 */
package com.dorviza.webcenter.inject.loader.db;

import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.loader.db.AttributeDBLoader;
import com.dorviza.webcenter.graph.loader.db.CategoryDBLoader;
import com.dorviza.webcenter.graph.loader.db.DocumentDBLoader;
import com.dorviza.webcenter.graph.loader.db.DocumentVersionDBLoader;
import com.dorviza.webcenter.graph.loader.db.ProjectDBLoader;
import com.dorviza.webcenter.inject.AppContextModule;
import com.dorviza.webcenter.inject.loader.IDocumentVersionAttributeLoader;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Scopes;

public class DBLoaderModule extends AppContextModule {

	public DBLoaderModule(AppContext ctx) {
		super(ctx);
	}

	@Override
	protected void configure() {
		// Calling the parent first keeps its bindings, which supply the AppContext that
		// AbstractDBLoader injects into each loader.
		super.configure();
		// Singleton scope makes each loader shared across callers, so loaders should hold no
		// per-call state beyond their injected fields.
		bind(IDocumentVersionLoader.class).to(DocumentVersionDBLoader.class).in(Scopes.SINGLETON);
		bind(IProjectLoader.class).to(ProjectDBLoader.class).in(Scopes.SINGLETON);
		bind(ICategoryLoader.class).to(CategoryDBLoader.class).in(Scopes.SINGLETON);
		bind(IDocumentLoader.class).to(DocumentDBLoader.class).in(Scopes.SINGLETON);
		bind(IAttributeLoader.class).to(AttributeDBLoader.class).in(Scopes.SINGLETON);
		// These two implementations live in this package and get their DB helpers and the optional
		// filter predicate from this same injector.
		bind(IProjectDocLoader.class).to(ProjectDocDBLoader.class).in(Scopes.SINGLETON);
		bind(IDocumentVersionAttributeLoader.class).to(DocumentVersionAttributeDBLoader.class).in(Scopes.SINGLETON);
	}
}
