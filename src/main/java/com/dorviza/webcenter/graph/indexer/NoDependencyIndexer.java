package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.importer.IImport;

/**
 * Indexer and importer of an entity type that refers to no other entity: it is indexed as a node
 * of its own and imported as it is, through the saver bound for its type.
 * @param <T> the entity type
 */
public abstract class NoDependencyIndexer<T> implements IIndex<T>, IImport<T> {

	private final EntityTypeHandler<T> handler;

	protected NoDependencyIndexer(EntityTypeHandler<T> handler) {
		this.handler = handler;
	}

	@Override
	public EntityReference getReference(T data) {
		return handler.reference(data);
	}

	@Override
	public void indexDependencies(T data, EntityReference ref, DependencyIndexer indexer) {
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, T data, DependencyImporter importer) {
	}
}
