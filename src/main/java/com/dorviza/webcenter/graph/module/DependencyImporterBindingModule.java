package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.google.inject.AbstractModule;

/**
 * Makes the importer that creates the injector available to the loaders and savers it builds.
 */
public class DependencyImporterBindingModule extends AbstractModule {

	private final DependencyImporter importer;

	public DependencyImporterBindingModule(DependencyImporter importer) {
		this.importer = importer;
	}

	@Override
	protected void configure() {
		bind(DependencyImporter.class).toInstance(importer);
	}
}
