package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.google.inject.AbstractModule;

/**
 * Makes the indexer that creates the injector available to the loaders and indexers it builds.
 */
public class DependencyIndexerBindingModule extends AbstractModule {

	private final DependencyIndexer indexer;

	public DependencyIndexerBindingModule(DependencyIndexer indexer) {
		this.indexer = indexer;
	}

	@Override
	protected void configure() {
		bind(DependencyIndexer.class).toInstance(indexer);
	}
}
