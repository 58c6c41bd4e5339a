/*
 * Records and rewrites the dependencies of a global preferences record by handing it to one of two
 * nested handlers, chosen by the record's preference type. During indexing, general preferences go
 * to the general handler, and their rejection-reasons list ID is also checked against the
 * indexer's failed lookups so that this record is added as a source of a matching failed list
 * lookup. Doc types go to the doc-types handler. During import, the same type checks send the data
 * to each handler's afterImportDependents.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.indexer.nested.DocTypesHandler;
import com.dorviza.webcenter.graph.indexer.nested.GeneralPreferencesHandler;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.google.inject.Inject;

public class GlobalPreferenceIndexer implements IIndex<GlobalPreferences>, IImport<GlobalPreferences> {

	@Inject
	private GeneralPreferencesHandler generalPrefrenceHandler;

	@Inject
	private DocTypesHandler docTypesHandler;

	@Override
	public EntityReference getReference(GlobalPreferences data) {
		return EntityTypes.globalPreferences.reference(data);
	}

	@Override
	public void indexDependencies(GlobalPreferences data, EntityReference ref, DependencyIndexer indexer) {
		
		// Both the type check and the non-null check must pass. A record of another type, or one
		// without a general preferences payload, gets no dependencies from this branch.
		if (GlobalPreferenceType.GENERAL_PREFERENCES.equals(data.getPreferenceType()) && data.getGeneralPreferences() != null) {
			generalPrefrenceHandler.indexDependencies(data.getGeneralPreferences(), ref, indexer);
			// The child reference carries a null key and only the list ID, with type LIST so the
			// type guard in updateFailedLookupSource passes. When checkForValue treats the missing
			// key as empty, the match falls to the ID branch, so any failed lookup whose target ID
			// equals this list ID gains ref as a source.
			updateFailedLookupSource(EntityType.LIST, ref, new EntityReference(null, EntityType.LIST, data.getGeneralPreferences().getApprovalReasonsForRejectionListID()), indexer);
		}
		
		if (GlobalPreferenceType.DOC_TYPES.equals(data.getPreferenceType()) && data.getDocTypes() != null) {
			docTypesHandler.indexDependencies(data.getDocTypes(), ref, indexer);
		}
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, GlobalPreferences data, DependencyImporter importer){
		// These are the same two branches as in indexing, so each handler rewrites only the
		// payload type it indexed.
		if (GlobalPreferenceType.GENERAL_PREFERENCES.equals(data.getPreferenceType()) && data.getGeneralPreferences() != null) {
			generalPrefrenceHandler.afterImportDependents(sourceReference, data.getGeneralPreferences(), importer);
		}
		
		if (GlobalPreferenceType.DOC_TYPES.equals(data.getPreferenceType()) && data.getDocTypes() != null) {
			docTypesHandler.afterImportDependents(sourceReference, data.getDocTypes(), importer);
		}
	}
}
