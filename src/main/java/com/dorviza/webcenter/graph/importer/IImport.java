package com.dorviza.webcenter.graph.importer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.Optional;

/**
 * Import contract for one entity type: hooks the dependency importer calls around importing the
 * dependents of an entity, before the entity itself is saved.
 * @param <T> the entity type
 */
public interface IImport<T> {

	/**
	 * Called once per source reference, with the existing target data if any, before its
	 * dependents are imported.
	 */
	default void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<T>> existingData, DependencyImporter importer) {
	}

	/**
	 * Called after the dependents were imported: maps the ids the data refers to onto the target
	 * system.
	 */
	void afterImportDependents(EntityReference sourceReference, T data, DependencyImporter importer);

	/**
	 * The root entity a dependent (non-root) reference is imported within; empty when there is none.
	 */
	default Optional<EntityReference> getSourceContext(EntityReference sourceReference, DependencyImporter importer) {
		return Optional.empty();
	}

	/**
	 * Whether an existing target object may be overwritten by the source data.
	 */
	default boolean acceptImportUpdate(T data, T existing, DependencyImporter importer) {
		return true;
	}
}
