/*
 * Indexes groups without adding any graph edges: indexing only loads the group's admin rights
 * through loader, and nothing is done after dependents are imported.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.src.root.Group;
import com.google.inject.Inject;

public class GroupIndexer implements IIndex<Group>, IImport<Group> {

	@Inject
	protected IGroupLoader groupLoader;

	/**
	 * Used by indexDependencies for the admin-rights load.
	 */
	@Inject
	private IGroupLoader loader;
	 
	@Override
	public EntityReference getReference(Group data) {
		return EntityTypes.group.reference(data);
	}

	@Override
	public void indexDependencies(Group data, EntityReference ref, DependencyIndexer indexer) {
		// No dependency is linked here; the loader call is the only work done.
		loader.loadAdminRights(data);
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, Group data, DependencyImporter importer) {
	}

}
