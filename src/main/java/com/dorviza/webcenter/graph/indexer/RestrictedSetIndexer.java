/*
 * Works like NoDependencyIndexer but written out directly: the reference comes from the restricted
 * set handler, and both the indexing and the after-import hook do nothing. The other IImport hooks
 * keep their defaults, so an existing target restricted set is accepted for overwrite.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.src.root.RestrictedSet;

/**
 * A restricted set depends on nothing; it is imported as it is.
 */
public class RestrictedSetIndexer implements IIndex<RestrictedSet>, IImport<RestrictedSet> {

	@Override
	public EntityReference getReference(RestrictedSet data) {
		return EntityTypes.restrictedSet.reference(data);
	}

	/**
	 * No edges are added, so a restricted set is only reached through links such as those
	 * AttributeIndexer makes.
	 */
	@Override
	public void indexDependencies(RestrictedSet data, EntityReference ref, DependencyIndexer indexer) {
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, RestrictedSet data, DependencyImporter importer) {
	}
}
